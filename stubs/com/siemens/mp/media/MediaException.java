/*
 * Stand-in for the Siemens phone's own media API (com.siemens.mp.media), which no registry
 * serves.
 */
package com.siemens.mp.media;

public class MediaException extends Exception
{
	public MediaException(String message)
	{
		super(message);
	}
}
