/*
 * Plays a short intro animation on a 100 ms tick: five sprites cut from two images move into
 * place, and from tick 11 a centred beat image appears. The constructor resets the static tick and
 * stop flags and starts the timing thread; release stops that thread, waits for it, and drops the
 * images and sprites.
 */
package com.pellevel.sprite;

import javax.microedition.lcdui.Graphics;

public class FightCanvas extends javax.microedition.lcdui.Canvas
           implements Runnable 
{
	
	// Display Image
	private static javax.microedition.lcdui.Image kickerImage;
	private static javax.microedition.lcdui.Image beatImage;
	private static javax.microedition.lcdui.Image beatFlashImage;
	private static javax.microedition.lcdui.Image baseImage;
	// Sprite Objects
	private static FrameSprite[] sprites = new FrameSprite[5];
	// Animation offset variables
	private static final int[][] deltaX1 =
	{
	   null,
	   { -10, -10, -10, -10 },
	   {-10, -10, -10},
	   {-10, -10},
	   {-10},
	};
	/**
	 * Each sprite has one row, with phase 1 played once and then phase 2 looped. Sprite 0 drops 20
	 * pixels; sprites 1 to 4 slide left 10 pixels a frame for 4, 3, 2 and 1 frames, then bob on an
	 * 8-frame cycle that nets zero.
	 */
	private static final int[][] deltaY1 =
	{
	   {0, 10, 10},
	   null,
	   null,
	   null,
	   null,
	};
	private static final int[][] deltaX2 =
	{
	   null,
	   null,
	   null,
	   null,
	   null,
	};
	private static final int[][] deltaY2 =
	{
	   null,
	   {-1, -1, 1, 1, 1, 1, -1, -1},
	   {-1, -1, 1, 1, 1, 1, -1, -1},
	   {-1, -1, 1, 1, 1, 1, -1, -1},
	   {-1, -1, 1, 1, 1, 1, -1, -1},
	};
	// Sprite start time measured in ticks
	private static final int[] startTimes = {0,  2,  5,  8, 11};
	private static int stepMs = 50;
	// number of ticks run so far
	private static int tick = 0;
	// size
	private static int width;
	private static int height;
	private static int centerX;
	// run control
	private static boolean stopRequested = false;
	private static boolean stopped = false;
	private static int mode = 0;

	public FightCanvas(int gameMode)
	{
		// Sprites 1 to 4 take bands of the character image stacked from its top: heights 9, 12, 9
		// and 9 give bands starting at 0, 9, 21 and 30.
		int[] charaHeights = 
	         {9, 12, 9, 9};
		int anchorY = 0;
		//constructor
		try 
		{
			baseImage = javax.microedition.lcdui.Image.createImage("/res/m.png");
			kickerImage = javax.microedition.lcdui.Image.createImage("/res/agus.png");
			beatImage = javax.microedition.lcdui.Image.createImage("/res/t0.png");
			mode = gameMode;
			if(gameMode != 0)
			{
				beatFlashImage = javax.microedition.lcdui.Image.createImage("/res/t1.png");
			}
		}
		catch (Exception e) 
		{
		}
		sprites[0] = new FrameSprite(baseImage, 9, -12);
		sprites[1] = new FrameSprite(kickerImage, 91, 19);
		sprites[2] = new FrameSprite(kickerImage, 91, 19);
		sprites[3] = new FrameSprite(kickerImage, 92, 19);
		sprites[4] = new FrameSprite(kickerImage, 92, 19);
		for (int i = 0; i < 5; ++i) 
		{
		   sprites[i].setDeltas(deltaX1[i], deltaY1[i], deltaX2[i], deltaY2[i]);
		   if (i == 0) 
		   {
		      sprites[i].setAnchorAndClip(0, 0,
		                   39, 20);
		   }
		   else 
		   {
		      sprites[i].setAnchorAndClip(0, anchorY,
		                   8, charaHeights[i - 1]);
		      anchorY += charaHeights[i - 1];
		   }
		}
		width = getWidth();
		height = getHeight();
		centerX = width/2;
		// A canvas made after another was released starts its own run from tick 0.
		stopRequested = false;
		stopped = false;
		tick = 0;
		(new Thread(this)).start();

	}
	
	public void release()
	{
	      stopRequested = true;
	      // Polls every 50 ms until run has left its loop, so the images are dropped only after
	      // its last paint.
	      while (!stopped) 
	      {
	         try 
	         {
	            Thread.sleep(50);
	         }
	         catch (Exception e) 
	         {
	            // keep trying
	         }
	      }
	      baseImage = null;
	      kickerImage = null;
	      beatImage = null;
	      beatFlashImage = null;
	      for(int i = 0; i < 5 ; i++)
	      {
	    	  sprites[i] = null;
	      }
	}
	public void paint(Graphics g)
	{
	   g.setColor(0xffffff);
	   g.fillRect(0, 0, width, height);
	   // The background and beat images come before the sprites, because each sprite draw narrows
	   // the clip and leaves it narrowed.
	   if (tick > 10) 
	   {
	      g.setColor(0);
	      g.drawImage(beatImage, centerX, 40, Graphics.TOP|Graphics.HCENTER);
	      // At 100 ms a tick, the flash shows for four ticks in every eight.
	      if (mode != 0 && (tick % 8) < 4) 
		      {
		         g.drawImage(beatFlashImage, width, 53, Graphics.TOP|Graphics.RIGHT);
		      }
	      }

	   for (int i = 0; i < 5; ++i) 
	   {
	      // A sprite first draws at its tick in startTimes, and its frame counter advances only
	      // when it is drawn, so each sequence starts from then.
	      if (tick >= startTimes[i]) 
	      {
	         sprites[i].draw(g);
	      }
	   }      
	}
	
	public void run() 
	{
		while (!stopRequested) 
		{
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e) 
			{
			}
			tick += 1;
		}
		stopped = true;
	}

}
