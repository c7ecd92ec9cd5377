package com.pellevel.screen;

/**
 * Told by SwitchScreen when its transition is over and the next screen is shown.
 */
public interface SwitchWnd
{
	public void startGame();
}
