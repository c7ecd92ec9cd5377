/*
 * Stand-in for the Siemens phone's own media API (com.siemens.mp.media), which no registry
 * serves. It opens a sound file of the program and hands it on to the host's MIDP media player.
 */
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

public class Manager
{
	/**
	 * Opens a MIDI file that lies at the root of the program's jar.
	 */
	public static Player createPlayer(String file) throws IOException, MediaException
	{
		InputStream in = Manager.class.getResourceAsStream("/" + file);
		if (in == null)
		{
			throw new IOException("no such file: " + file);
		}
		try
		{
			return new Player(javax.microedition.media.Manager.createPlayer(in, "audio/midi"));
		}
		catch (javax.microedition.media.MediaException e)
		{
			throw new MediaException(e.getMessage());
		}
	}
}
