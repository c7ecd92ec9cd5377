/*
 * Wraps one media Player for the game's music. load closes any previous player and opens the named
 * file; play starts it only if that load succeeded; stop acts only after play, as tracked by
 * playState.
 */
package app.game;

import com.siemens.mp.media.Manager;
import com.siemens.mp.media.MediaException;
import com.siemens.mp.media.Player;
import com.siemens.mp.media.PlayerListener;

import java.io.IOException;

public class MusicPlayer implements PlayerListener
{
	Player player;
	int playState;
	boolean loaded;

	public MusicPlayer()
	{
		playState = 0;
		loaded = false;
	}

	public int getDuration()
	{
		return (int)player.getDuration();
	}

	public void load(String file)
	{
		try
		{
			// loaded stays false if opening fails, so a later play does nothing.
			loaded = false;
			if (player != null)
				player.close();
			player = Manager.createPlayer(file);
			player.addPlayerListener(this);
			loaded = true;
		}
		catch (IOException e)
		{
			System.out.println("file open error:" + e);
		}
		catch (MediaException me)
		{
			System.out.println(me.toString());
			me.printStackTrace();
		}
	}

	public void play()
	{
		// Returns when the last load failed.
		if (!loaded)
			return;
		playState = 1;
		try
		{
			player.start();
		}
		catch (MediaException exception)
		{
			exception.printStackTrace();
		}
	}

	public void stop()
	{
		// Skips stopping when play has not been called since the last stop.
		if (playState == 0)
		{
			return;
		}
		else
		{
			playState = 0;
			try
			{
				player.stop();
			}
			catch (MediaException exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Player events are received and ignored.
	 */
	public void playerUpdate(Player mediaplayer, String mediaplayerevent, Object obj)
	{

	}
}
