/*
 * Stand-in for the Siemens phone's own media API (com.siemens.mp.media), which no registry
 * serves. It forwards to the host's MIDP player and hands its events on with this Player.
 */
package com.siemens.mp.media;

import java.util.Vector;

public class Player implements javax.microedition.media.PlayerListener
{
	private javax.microedition.media.Player player;
	private Vector listeners = new Vector();

	Player(javax.microedition.media.Player host)
	{
		player = host;
		player.addPlayerListener(this);
	}

	public long getDuration()
	{
		return player.getDuration();
	}

	public void addPlayerListener(PlayerListener listener)
	{
		listeners.addElement(listener);
	}

	public void start() throws MediaException
	{
		try
		{
			player.start();
		}
		catch (javax.microedition.media.MediaException e)
		{
			throw new MediaException(e.getMessage());
		}
	}

	public void stop() throws MediaException
	{
		try
		{
			// The host closes its player at the end of the music, and a closed player can't stop.
			if (player.getState() != javax.microedition.media.Player.CLOSED)
			{
				player.stop();
			}
		}
		catch (javax.microedition.media.MediaException e)
		{
			throw new MediaException(e.getMessage());
		}
	}

	public void close()
	{
		player.close();
	}

	public void playerUpdate(javax.microedition.media.Player host, String event, Object data)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			((PlayerListener)listeners.elementAt(i)).playerUpdate(this, event, data);
		}
	}
}
