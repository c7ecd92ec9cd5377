/*
 * Moves one sprite and draws a clipped region of its image; each draw applies the next offset and
 * advances the frame. Phase-1 offsets play once, then phase-2 offsets repeat. setDeltas and
 * setAnchorAndClip must be called before the first draw.
 */
package com.pellevel.sprite;

public class FrameSprite 
{
	
    private int x;
    private int y;
    private int frame;

    private int[] deltaX1;
    private int[] deltaY1;
    private int[] deltaX2;
    private int[] deltaY2;
    
    private int anchorX;
    private int anchorY;
    private int clipWidth;
    private int clipHeight;

    private int phase1Length;
    private int phase2Length;

    private javax.microedition.lcdui.Image image;

    public FrameSprite(javax.microedition.lcdui.Image imageArg, int xd, int yd) 
    {
    	//construct a frame sprite object
        image	= imageArg;
        frame	= 0;
        phase1Length = 0;
        phase2Length = 0;
        x = xd;
        y = yd;
        
    }

    /**
     * Set the (matched) pairs of arrays determining animation.
     */
    public void setDeltas(int[] dx1, int[] dy1, int[] dx2, int[] dy2) 
    {
        deltaX1 = dx1;
        deltaY1 = dy1;
        deltaX2 = dx2;
        deltaY2 = dy2;
        // Each phase's length comes from its X array, or from its Y array when X is null; a phase
        // with both null keeps its previous length, which is 0 from the constructor.
        if (deltaX1 != null) 
        {
            phase1Length = deltaX1.length;
        }
        else if (deltaY1 != null) 
        {
            phase1Length = deltaY1.length;
        }
        if (deltaX2 != null) 
        {
            phase2Length = deltaX2.length;
        }
        else if (deltaY2 != null) 
        {
            phase2Length = deltaY2.length;
        }
    }

    /**
     * Set anchor point and clip region.
     */
    public void setAnchorAndClip(int ax, int ay, int cw, int ch) 
    {
        anchorX	 = ax;
        anchorY	 = ay;
        clipWidth	 = cw;
        clipHeight = ch;
    }

    /**
     * Draw the next frame in the sequence.
     */
    public void draw(javax.microedition.lcdui.Graphics g) 
    {
        if (frame < phase1Length) 
        {
        	//Phase 1
            if (deltaX1 != null) 
            {
                x += deltaX1[frame];
            }
	        if (deltaY1 != null) 
            {
	            y += deltaY1[frame];
	        }
        }
        else 
        {
        	//Phase 2
            int	f = (frame - phase1Length);
            // Example: with 4 phase-1 and 8 phase-2 offsets, frames 4 to 11 use offsets 0 to 7,
            // and frame 12 wraps back to frame 4.
            if (f >= phase2Length) 
            {
                f = 0;
                frame = phase1Length; //start repeated sequence of phase 2
            }
        	if (deltaX2 != null) 
            {
	            	x += deltaX2[f];
	        }
            if (deltaY2 != null) 
            {
	            y += deltaY2[f];
	        }
        }
        //draw the clipped frame
        g.setClip(x, y, clipWidth, clipHeight);
        // The clip is set at (x, y) and the image is shifted by the anchor, so the region starting
        // at (anchorX, anchorY) lands there; the clip is left set for the caller.
        g.drawImage(image, x - anchorX, y - anchorY, 
            javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        frame++;
        
    }
}
