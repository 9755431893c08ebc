/*
 * Queues run codes and shows one image per code at the run position for two seconds each. paint
 * takes the next code once the previous one has expired, so callers enqueue codes and paint every
 * frame. loadFrames must run before a code is shown, and again after clearQueue, which drops the
 * frames.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.torsato.cricket.ScreenLayout;

public final class RunAnimation
{

	public RunAnimation()
	{
		pending = new Vector();
		ready = true;
		currentCode = 0;
	}

	public final void enqueue(int i)
	{
		pending.addElement(new Integer(i));
	}

	public final void clearQueue()
	{
		pending.removeAllElements();
		frames = null;
		currentCode = 0;
	}

	public final void loadFrames()
	{
	    try {
		frames = new Image[5];
          for (int i = 0; i < frames.length; i++) {
            frames[i] = Image.createImage("/Run_" + (i + 1) + ".png");
			}
		}
	 catch(Exception exception)
		{
		exception.printStackTrace();
		}
	}

	public final void paint(Graphics g)
	{
		if(currentCode == 0 && ready)
			if(pending.size() > 0)
			{
				startTime = System.currentTimeMillis();
				currentCode = ((Integer)pending.elementAt(0)).intValue();
				pending.removeElementAt(0);
			}
		// Each queued run image stays on screen for two seconds
		if(startTime + 2000L < System.currentTimeMillis())
		{
			ready = true;
			currentCode = 0;
		}
		if(currentCode != 0)
		{
			Image anim = null;
			switch(currentCode)
			{
			case -1: 
				anim = frames[4];
				break;

			case 1:
				anim = frames[0];
				break;

			case 2:
				anim = frames[1];
				break;

			case 4:
				anim = frames[2];
				break;

			case 6:
				anim = frames[3];
				break;

			case 0:
			case 3:
			case 5:
			}
			if(anim != null)
				g.drawImage(anim, ScreenLayout.runImageX - (anim.getWidth() >> 1), ScreenLayout.runImageY - (anim.getHeight() >> 1), 0);
		}
	}

	private Vector pending;
	private boolean ready;
	private Image frames[];
	private long startTime;
	private int currentCode;
}
