/*
 * Render loop for a PaintView: each tick locks the surface canvas, advances and draws one frame,
 * posts it, then sleeps for the rest of a 120 ms slot. Calling setRunning(false) from another
 * thread ends the loop.
 */
package com.obdera.times.robot.all.g2d;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class ViewThread extends Thread
{
	private SurfaceHolder mHolder;
	private PaintView mPanel;
	private volatile boolean mRun = false;

	public ViewThread(PaintView panel) {
		mPanel = panel;
		mHolder = mPanel.getHolder();
	}
	public void setRunning(boolean run) { mRun = run; }

	public void run() {
		while (mRun) {
			long started = System.currentTimeMillis();
			Canvas c = mHolder.lockCanvas();
			if (c!=null) {
				mPanel.nextFrame();
				mPanel.doDraw(c);
				mHolder.unlockCanvasAndPost(c);
			}
			long elapsed = System.currentTimeMillis() - started;
			// A tick that takes 30 ms sleeps for 90 ms; one that takes over 120 ms skips the
			// sleep, so the rate is at most about 8 frames per second.
			long stop = 120L - elapsed;
			if (stop>0) {
				try {
					Thread.sleep(stop);
				} catch (InterruptedException ex) { }
			}
		}
	}
}
