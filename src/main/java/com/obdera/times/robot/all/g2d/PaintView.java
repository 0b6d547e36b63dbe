/*
 * A SurfaceView that shows one Animation at a time, drawing its current frame stretched over the
 * whole surface. While the surface exists, a ViewThread calls nextFrame and then doDraw on each
 * tick, and callers swap animations with playAnimation. The view's own lock guards the animation,
 * frame index, flags and timer that those threads share. mState and mLastPlay let callers measure,
 * through isExpired, how long the view has stayed in one state.
 */
package com.obdera.times.robot.all.g2d;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedInputStream;

public class PaintView extends SurfaceView implements SurfaceHolder.Callback {
	
	private ViewThread mThread;
	
	private Listener mListener = null;
	
	public interface Listener {
		void onAnimationEnd();
	}
		
	private Animation mAnimation = null;
	
	private AssetManager mAm;
	
	/**
	 * Index of the frame to draw next, from 0 to the frame count minus 1.
	 */
	private Integer mCurrentFrame= 0;
	
	/**
	 * These are static, so every PaintView shares the size from the last surface change; both are
	 * 0 before the first one.
	 */
	public static float mWidth, mHeight;
	private Paint mPaint = new Paint();
		
	public PaintView(Context context, Listener listener) {
		super(context);
		mListener = listener;
		getHolder().addCallback(this);
	    mThread = new ViewThread(this);
	    mPaint.setColor(Color.WHITE);
	    mAm = context.getAssets();
	}
	
	public void doDraw(Canvas canvas) {
		synchronized (this) {
			Bitmap bmp = loadImage(mCurrentFrame);
			if (bmp!=null) {
				RectF rect = new RectF(0, 0, mWidth, mHeight);
				canvas.drawBitmap(bmp, null, rect, null);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mThread.isAlive()) {
			// A finished Thread cannot be started again, so each new surface gets a fresh one. The
			// thread built in the constructor only gives these isAlive checks something to query.
			mThread = new ViewThread(this);
			mThread.setRunning(true);
			mThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mThread.isAlive()) {
			// The loop ends after its current tick; this method does not wait for it.
			mThread.setRunning(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) {
		}
		return super.onTouchEvent(event);
	}

	public void nextFrame() {
		synchronized (this) {
	    	if (mAnimation!=null && bRunning) {
	    		mAnimation.playSound(mCurrentFrame);
	    		mCurrentFrame++;
	    		// Passing the last frame wraps the index to 0. A looping run simply repeats; a
	    		// non-looping one reports its end and keeps running from frame 0 unless the
	    		// listener starts another animation.
	    		if (mCurrentFrame >= mAnimation.getTotalFrames()) {
	    			mCurrentFrame = 0;
	    			if (!bLoop) {
	    				// This runs on the drawing thread with the view locked. A playAnimation
	    				// call made here re-enters the same lock, and has already replaced
	    				// mAnimation by the time stopSound runs.
	    				mListener.onAnimationEnd();
	    				mAnimation.stopSound();
	    			}
	    		}
	    	}
		}
	}
	
	private boolean bRunning = false, bLoop = false;
	private int mState = -1;
	private long mLastPlay = 0;
	
	public void playAnimation(Animation animation, int state) {
		synchronized (this) {
			mAnimation = animation;
			mCurrentFrame = 0;
			bRunning = true;
			bLoop = false;
			// The timer restarts only when the state changes; replaying the same state keeps the
			// old start time.
			if (mState!=state) mLastPlay = System.currentTimeMillis();
			mState = state;
		}
	}

	public void playAnimation(Animation animation, int state, boolean bLoop, boolean bResetTimer) {
		synchronized (this) {
			mAnimation = animation;
			mCurrentFrame = 0;
			bRunning = true;
			this.bLoop = bLoop;
			if (mState!=state || bResetTimer) mLastPlay = System.currentTimeMillis();
			mState = state;
		}
	}

	public boolean isExpired(long span) {
		// Example: a state entered at 10000 ms, checked at 15500 ms with a span of 5000, gives
		// 5500 > 5000, so the result is true.
		return (System.currentTimeMillis() - mLastPlay)>span;
	}
	
	public int getState() { return mState; }
	
	private Bitmap loadImage(int no) {
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(mAm.open(mAnimation.getImagePath(no)));
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in!=null) in.close();
			} catch (Exception e) { }
		}
		return null;
	}

}
