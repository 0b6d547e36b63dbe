package com.obdera.times.robot.all;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obdera.times.robot.all.g2d.Animation;
import com.obdera.times.robot.all.g2d.PaintView;

import java.io.ByteArrayOutputStream;

public class MainActivity extends Activity implements PaintView.Listener {

	public final static int STATE_BLANK = 0;
	public final static int STATE_PROLOGUE = 1;
	public final static int STATE_IDLE = 2;
	/** A touch, swipe or action button, played once. */
	public final static int STATE_PLAY = 3;
	public final static int STATE_DARK = 4;
	public final static int STATE_DARK_MODE = 5;
	public final static int STATE_LIGHT = 6;
	public final static int STATE_LISTEN = 7;
	public final static int STATE_SPEAK = 8;

	/** SoundPool loads asynchronously, so the blank frame shows this long before the prologue. */
	final static long LOAD_SPAN = 1000;
	/** Idling longer than this puts the robot to sleep. */
	final static long SLEEP_SPAN = 30000;
	/** The robot stops listening after this long without a loud chunk. */
	final static long QUIET_SPAN = 1000;

	/** The voice is recorded at RATE and played back at SPEAK_RATE, so it comes back higher. */
	final static int RATE = 8000, SPEAK_RATE = 12000;
	/** A chunk with a 16-bit sample above this is loud. */
	final static int LOUD = 3000;

	PaintView mView;

	private boolean mIdle2 = false;

	private float mDownX, mDownY;

	private Ear mEar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoundMan.getMan().initialize(this);
		setContentView(R.layout.main);
		mView = new PaintView(this, this);
		((FrameLayout) findViewById(R.id.frame)).addView(mView, 0);
		mView.playAnimation(Animation.get_Blank(), STATE_BLANK);
		if (!canRecord()) requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (canRecord()) {
			mEar = new Ear();
			mEar.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mEar != null) mEar.mRun = false;
		mEar = null;
	}

	private boolean canRecord() {
		return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Called on the view's thread when a one-shot animation has played its last frame. A blank
	 * left as it is starts over.
	 */
	@Override
	public void onAnimationEnd() {
		switch (mView.getState()) {
		case STATE_BLANK:
			if (mView.isExpired(LOAD_SPAN)) mView.playAnimation(Animation.get_Prologue(), STATE_PROLOGUE);
			break;
		case STATE_IDLE:
			if (mView.isExpired(SLEEP_SPAN)) mView.playAnimation(Animation.get_Dark(), STATE_DARK);
			else idle();
			break;
		case STATE_DARK:
			mView.playAnimation(Animation.get_DarkMode(), STATE_DARK_MODE, true, false);
			break;
		default:
			idle();
		}
	}

	/** Both idle animations play under STATE_IDLE, so the idle timer keeps counting. */
	private void idle() {
		mIdle2 = !mIdle2;
		mView.playAnimation(mIdle2 ? Animation.get_Idle2() : Animation.get_Idle1(), STATE_IDLE);
	}

	/** Touches, swipes and buttons play only while the robot idles. */
	private void play(Animation animation) {
		if (mView.getState() == STATE_IDLE) mView.playAnimation(animation, STATE_PLAY);
	}

	/** PaintView hands its touches on. A move of over a quarter of the width is a swipe. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			if (Math.abs(dx) > PaintView.mWidth / 4 && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
				play(dx > 0 ? Animation.get_TurnLeft() : Animation.get_TurnRight());
			} else {
				tap(mDownX, mDownY);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void tap(float x, float y) {
		int state = mView.getState();
		if (state == STATE_DARK || state == STATE_DARK_MODE) {
			mView.playAnimation(Animation.get_Light(), STATE_LIGHT);
		} else if (y < PaintView.mHeight / 3) {
			play(Animation.get_TouchHead());
		} else if (y < PaintView.mHeight * 2 / 3) {
			play(Animation.get_TouchBelly());
		} else {
			play(x < PaintView.mWidth / 2 ? Animation.get_TouchFeet() : Animation.get_TouchFeet2());
		}
	}

	/** The buttons' android:onClick. */
	public void onAction(View button) {
		int id = button.getId();
		if (id == R.id.magnet) play(Animation.get_Action1());
		else if (id == R.id.fly) play(Animation.get_Action2());
		else if (id == R.id.guitar) play(Animation.get_Action3());
		else if (id == R.id.ring_toss) play(Animation.get_Action4());
		else if (id == R.id.football) play(Animation.get_Action5());
	}

	/**
	 * Reads the microphone while the activity is resumed. A loud chunk while idling starts the
	 * listening, and every chunk heard then is kept; after QUIET_SPAN without a loud one the robot
	 * says the kept voice back, and the microphone waits meanwhile.
	 */
	private class Ear extends Thread {
		volatile boolean mRun = true;

		@Override
		public void run() {
			int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			byte[] chunk = new byte[size];
			ByteArrayOutputStream kept = new ByteArrayOutputStream();
			rec.startRecording();
			while (mRun) {
				int n = rec.read(chunk, 0, chunk.length);
				if (n <= 0) break;
				int state = mView.getState();
				if ((state == STATE_IDLE || state == STATE_LISTEN) && loud(chunk, n)) {
					mView.playAnimation(Animation.get_Listen(), STATE_LISTEN, true, true);
					state = STATE_LISTEN;
				}
				if (state != STATE_LISTEN) {
					kept.reset();
				} else if (!mView.isExpired(QUIET_SPAN)) {
					kept.write(chunk, 0, n);
				} else {
					speak(kept.toByteArray());
					kept.reset();
				}
			}
			rec.stop();
			rec.release();
		}

		private boolean loud(byte[] pcm, int n) {
			for (int i = 0; i + 1 < n; i += 2) {
				if (Math.abs((short) ((pcm[i + 1] << 8) | (pcm[i] & 0xff))) > LOUD) return true;
			}
			return false;
		}

		private void speak(byte[] voice) {
			mView.playAnimation(Animation.get_Speak(), STATE_SPEAK, true, false);
			AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SPEAK_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, voice.length, AudioTrack.MODE_STATIC);
			track.write(voice, 0, voice.length);
			track.play();
			SystemClock.sleep(voice.length / 2 * 1000L / SPEAK_RATE);
			track.release();
			idle();
		}
	}
}
