package com.pellevel.screen;

import javax.microedition.lcdui.Graphics;

/**
 * Transition between two images: a band of the second image opens from a start line, a step
 * up and down at a time, until it covers the first. Then the next screen is made current and
 * the SwitchWnd is told.
 */
public class SwitchScreen extends javax.microedition.lcdui.Canvas
           implements Runnable 
{
	private javax.microedition.lcdui.Displayable next;
	private javax.microedition.lcdui.Image fromImage;
	private javax.microedition.lcdui.Image toImage;
	private SwitchWnd wnd;
	private javax.microedition.midlet.MIDlet midlet;
	private int startLine;
	private int step;
	private int pauseMs;
	// half height of the band drawn so far
	private int band;

	public SwitchScreen(javax.microedition.lcdui.Displayable nextScreen, int mode, int line, int stepArg, int pause,
	           javax.microedition.lcdui.Image from, javax.microedition.lcdui.Image to, SwitchWnd wndArg,
	           javax.microedition.midlet.MIDlet midletArg)
	{
		// Only mode 0, the opening band, is drawn, so mode is not kept.
		next = nextScreen;
		startLine = line;
		step = stepArg;
		pauseMs = pause;
		fromImage = from;
		toImage = to;
		wnd = wndArg;
		midlet = midletArg;
		band = 0;
	}

	protected void showNotify()
	{
		(new Thread(this)).start();
	}

	protected void paint(Graphics g)
	{
		g.drawImage(fromImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, startLine - band, getWidth(), band * 2);
		g.drawImage(toImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void run() 
	{
		while (startLine - band > 0 || startLine + band < getHeight())
		{
			band += step;
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(pauseMs);
			}
			catch (Exception e) 
			{
			}
		}
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(next);
		wnd.startGame();
	}
}
