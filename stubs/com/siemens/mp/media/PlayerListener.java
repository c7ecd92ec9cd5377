/*
 * Stand-in for the Siemens phone's own media API (com.siemens.mp.media), which no registry
 * serves.
 */
package com.siemens.mp.media;

public interface PlayerListener
{
	void playerUpdate(Player player, String event, Object data);
}
