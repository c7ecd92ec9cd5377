/*
 * Scrolls the credit lines upward 3 pixels every 100 ms on its own thread until a key is pressed
 * or the last line rises above the vertical centre, then calls KfaMIDlet.quitGame, after a
 * two-second hold in the latter case. paint both lays out the lines and detects the end,
 * signalling run through the static scrollState and holdMs.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class CreditsCanvas extends javax.microedition.lcdui.Canvas
           implements Runnable 
{
	/**
	 * A leading space adds 7 pixels of gap above a line, and two leading spaces add 14, on top of
	 * the usual 14-pixel step.
	 */
	public static final String[] CREDITS = {
	   "Créditos", 
	   " Programador: ",
 	   "Alex Doe",
	   " Traducción: ",
	   "Jordan Kay / Team Ridge",
	   "Diseñadores: ",
	   "Sam Roe",
	   "Técnicos: ",
	   "Alex Doe",
	   "Sam Roe",
	   "Probador: ",
	   "Chris Poe",
	   " Dirección: ",
	   "Pat Moe",
	   " Productor: ",
	   "Lee Fox",
	   "  ",
	   "  © Acme Games, 2003  ",
	   "All Rights Reserved"};

	/**
	 * A positive value keeps run scrolling; keyPressed sets 0 and paint sets -1 at the end, and
	 * either one stops the loop.
	 */
	static int scrollState = 1;
	static int holdMs;
	static int screenWidth;
	static int screenHeight;
	static int centerX;
	static int centerY;
	// scroll position
	static int textY;
	
	public CreditsCanvas()
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
	    textY = 50;
		(new Thread(this)).start();
	}

	protected void paint(Graphics g) 
	{
	   // draw our own background
	   g.setColor(0xffffff);
	   g.fillRect(0, 0, screenWidth, screenHeight);
	   g.setColor(0);
	   int cursorY = textY;
	   int testY;
	   int creditCount = CREDITS.length;
	   for (int line = 0; line < creditCount; ++line) 
	   {
	      // Example: with textY 50 the first line sits at 64, and the next, which starts with one
	      // space, at 64 + 14 + 7 = 85.
	      testY = cursorY + 3 + 9 + 2;
	      //increase by 14
	      if (CREDITS[line].charAt(0) == ' ')         
	      {
             if (CREDITS[line].charAt(1) == ' ') 
             {
	            testY += 14;
	         }
	         else 
	         {
	            testY += 7;
	         }
	      }
	      cursorY = testY;
	      //check if it is visible
	      if ((cursorY > -9 - 2 - 3) 
	         & (cursorY < screenHeight)) 
	      {
	         g.drawString(CREDITS[line], centerX, cursorY,
	                      javax.microedition.lcdui.Graphics.TOP |
	                      javax.microedition.lcdui.Graphics.HCENTER);    
	      }
	      if ((line == creditCount - 1) && (cursorY < centerY)) 
	      {
	         scrollState = -1;
	         holdMs = 2000;
	      }
	   }
	}

	protected void keyPressed(int keyCode) 
	{
	   scrollState = 0;
	}

	public void run() 
	{
	   holdMs = 0;
	   while (scrollState > 0) 
	   {
	   	   textY -= 3;
           repaint();
           serviceRepaints();
	        
           try
		       {
		          Thread.sleep(100);
		       }
		       catch (Exception e) 
		       {
		       }
	   }
	   if (holdMs > 0) 
	   {
	      try 
	      {
	         Thread.sleep(holdMs);
	      }
	      catch (Exception e) 
	      {
	         // just exit
	      }
	   }
	   scrollState = 0;
	   KfaMIDlet.quitGame();
	}
}
