/*
 * Tests drive MainActivity without real time or a real surface: build() creates and sizes it,
 * age() rewinds PaintView's private timer by reflection so each isExpired check fires at once, and
 * tick() steps frames by hand. assertShows() compares the drawn middle pixel with an asset's, and
 * heard() counts SoundPool plays that are audible. Every test but the first calls start() to reach
 * idle. The talk test alone runs the real Ear thread against a shadowed microphone and waits on
 * the clock.
 */
package com.obdera.times.robot.all;

import static com.obdera.times.robot.all.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.obdera.times.robot.all.g2d.PaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

/** Runs the app the way a user does: MainActivity, its PaintView's frames, its sounds and its touches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private PaintView mView;

	private void build() {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mView = mActivity.mView;
		// The test calls surfaceChanged itself, with the view's own size, before any frame is
		// stepped.
		mView.surfaceChanged(mView.getHolder(), 0, mView.getWidth(), mView.getHeight());
	}

	/** Builds MainActivity, lets the sounds load and plays the prologue into idle. */
	private void start() throws Exception {
		build();
		// With the blank aged past LOAD_SPAN, one tick moves it to the prologue. The next 41 ticks
		// play the prologue into idle, so 42 in all.
		age(LOAD_SPAN);
		tick(42);
		assertEquals(STATE_IDLE, mView.getState());
	}

	/** Moves PaintView's timer back, as if ms had passed. */
	private void age(long ms) throws Exception {
		Field last = PaintView.class.getDeclaredField("mLastPlay");
		last.setAccessible(true);
		// The extra 100 ms puts the timer past the span. For example, age(1000) moves mLastPlay
		// back 1100 ms, so isExpired(1000) holds.
		last.setLong(mView, last.getLong(mView) - ms - 100);
	}

	/** What ViewThread does each frame, without the surface. */
	private void tick(int frames) {
		for (int i = 0; i < frames; i++) mView.nextFrame();
	}

	/** Plays the rest of a one-shot animation. */
	private void playOut(int state) {
		assertEquals(state, mView.getState());
		// The 200-frame bound makes a stuck animation fail the assertion below instead of looping
		// forever.
		for (int i = 0; i < 200 && mView.getState() == state; i++) tick(1);
		assertEquals(STATE_IDLE, mView.getState());
	}

	/** The middle pixel PaintView draws now is that of the asset. */
	private void assertShows(String asset) throws Exception {
		int w = mView.getWidth(), h = mView.getHeight();
		Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mView.doDraw(new Canvas(drawn));
		Bitmap frame = BitmapFactory.decodeStream(mActivity.getAssets().open(asset));
		// The asset name is the failure message, so a mismatch names the frame that was expected.
		assertEquals(asset, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2), drawn.getPixel(w / 2, h / 2));
	}

	private ShadowSoundPool soundPool() throws Exception {
		Field sp = SoundMan.class.getDeclaredField("mSP");
		sp.setAccessible(true);
		return shadowOf((SoundPool) sp.get(SoundMan.getMan()));
	}

	/** SoundMan.stop() plays at volume 0: count only the plays that are heard. */
	private long heard(int res) throws Exception {
		return soundPool().getResourcePlaybacks(res).stream().filter(p -> p.leftVolume > 0).count();
	}

	private void touch(float x0, float y0, float x1, float y1) {
		// There is one down and one up and no moves. Equal points make a tap, and a horizontal gap
		// over a quarter of the width makes a swipe.
		mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void startPlaysBlankThenPrologueWithSoundsThenIdles() throws Exception {
		build();
		age(-LOAD_SPAN); // as if the blank had only begun, however long the build took
		tick(5);
		assertEquals(STATE_BLANK, mView.getState());
		assertShows("prologue/kaichang000.jpg");
		// This cancels the earlier age(-LOAD_SPAN) and ages further: mLastPlay ends 1200 ms back,
		// past LOAD_SPAN.
		age(2 * LOAD_SPAN);
		tick(1);
		assertEquals(STATE_PROLOGUE, mView.getState());
		int[] sounds = { R.raw.pro_zuzhuang, R.raw.pro_luodi, R.raw.pro_shenyin };
		int[] frames = { 0, 10, 32 };
		int next = 0;
		for (int frame = 0; frame < 41; frame++) {
			tick(1);
			// Each sound is heard exactly once, from its own frame on. After frame 10, pro_luodi
			// counts 1 while pro_shenyin stays 0 until frame 32.
			for (int s = 0; s < 3; s++) assertEquals("sound " + s + " after frame " + frame, s < next || (s == next && frame == frames[s]) ? 1 : 0, heard(sounds[s]));
			if (next < 3 && frame == frames[next]) next++;
		}
		assertEquals(STATE_IDLE, mView.getState());
		// The first idle() flips mIdle2 to true, so Idle2 plays first. When it ends 21 frames
		// later, the toggle picks Idle1.
		assertShows("idle2/kongxian2000.jpg");
		tick(21);
		assertShows("idle1/kongxian1000.jpg");
	}

	@Test
	public void tapsPlayTheTouchedPartThenIdle() throws Exception {
		start();
		float w = mView.getWidth(), h = mView.getHeight();
		// The taps land in the top third (head), the middle third (belly), and the left and right
		// halves of the bottom third (the two feet).
		float[][] taps = { { w / 2, h / 6 }, { w / 2, h / 2 }, { w / 4, h * 3 / 4 }, { w * 3 / 4, h * 3 / 4 } };
		String[] assets = { "head/motou000.jpg", "belly/moduzi000.jpg", "feet/mojiao000.jpg", "feet2/mojiao2000.jpg" };
		int[] sounds = { R.raw.mot_naodaidiaoge, R.raw.duz_ningduzi, R.raw.mzj_mo, R.raw.myj_mo };
		for (int i = 0; i < 4; i++) {
			touch(taps[i][0], taps[i][1], taps[i][0], taps[i][1]);
			assertShows(assets[i]);
			tick(2);
			assertEquals(1, heard(sounds[i]));
			playOut(STATE_PLAY);
		}
	}

	@Test
	public void swipesTurnThenIdle() throws Exception {
		start();
		float w = mView.getWidth(), y = mView.getHeight() / 2;
		// dx is 3w/5, positive and over w/4, so this plays get_TurnLeft, whose frames sit under
		// turnr.
		touch(w / 5, y, w * 4 / 5, y);
		assertShows("turnr/youhuaping000.jpg");
		playOut(STATE_PLAY);
		touch(w * 4 / 5, y, w / 5, y);
		assertShows("turnl/zuohuaping000.jpg");
		playOut(STATE_PLAY);
	}

	@Test
	public void buttonsPlayTheActionsThenIdle() throws Exception {
		start();
		int[] buttons = { R.id.magnet, R.id.fly, R.id.guitar, R.id.ring_toss, R.id.football };
		String[] assets = { "action1/citie000.jpg", "action2/fei000.jpg", "action3/tanjita000.jpg",
				"action4/taoquan000.jpg", "action5/football000.jpg" };
		for (int i = 0; i < 5; i++) {
			mActivity.findViewById(buttons[i]).performClick();
			assertShows(assets[i]);
			playOut(STATE_PLAY);
		}
		assertEquals(1, heard(R.raw.tiq_qiusaqi));
	}

	@Test
	public void idlingLongFallsAsleepAndATapWakes() throws Exception {
		start();
		// Both idles run under STATE_IDLE, so the timer is not reset between them. Half a span is
		// not enough here; the second half brings it past SLEEP_SPAN.
		age(SLEEP_SPAN / 2);
		tick(21);
		assertEquals(STATE_IDLE, mView.getState());
		age(SLEEP_SPAN / 2);
		tick(10);
		assertEquals(STATE_DARK, mView.getState());
		assertShows("dark/bianhei000.jpg");
		// After Dark ends, DarkMode plays under a loop flag, so it is still showing 30 frames on.
		// Any tap then plays Light.
		tick(9);
		assertEquals(STATE_DARK_MODE, mView.getState());
		assertShows("dark/bianhei006.jpg");
		tick(30);
		assertEquals(STATE_DARK_MODE, mView.getState());
		touch(10, 10, 10, 10);
		assertShows("light/bianliang000.jpg");
		playOut(STATE_LIGHT);
	}

	/**
	 * This is written by the test thread and read by the thread that pulls from the shadowed
	 * microphone, so it is volatile.
	 */
	private volatile boolean mTalking = false;

	@Test
	public void talkListensThenSaysItBackHigher() throws Exception {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Odd bytes are the high halves of little-endian samples. 0x40 there gives 0x4000
				// = 16384, above LOUD (3000), so the chunk is loud.
				for (int i = offset; i < offset + size; i++) data[i] = (byte) (mTalking && i % 2 == 1 ? 0x40 : 0);
				// The short sleep paces each read like a real microphone, so the Ear loop does not
				// spin.
				try { Thread.sleep(5); } catch (InterruptedException e) { }
				return size;
			}
		});
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		int[] rate = new int[1];
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// speak() sets STATE_SPEAK before writing the track, so this holds when the data
			// arrives.
			assertEquals(STATE_SPEAK, mView.getState());
			rate[0] = format.getSampleRate();
			said.write(data, 0, data.length);
		});
		start();
		// Silent chunks must leave the robot idle.
		Thread.sleep(300);
		assertEquals(STATE_IDLE, mView.getState());
		mTalking = true;
		waitFor(STATE_LISTEN);
		assertShows("listen/ting000.jpg");
		// After about 100 ms of loud chunks comes silence. Once QUIET_SPAN passes, the kept voice
		// is said back and idle() follows.
		Thread.sleep(100);
		mTalking = false;
		waitFor(STATE_IDLE);
		assertEquals(SPEAK_RATE, rate[0]);
		assertTrue(SPEAK_RATE > RATE);
		// ISO-8859-1 maps each byte to one char. The index is above 0 because byte 0 is a zero low
		// half.
		assertTrue(said.toString("ISO-8859-1").indexOf(0x40) > 0);
		// Pausing clears mRun, so the Ear thread stops reading and releases the recorder.
		mController.pause();
	}

	private void waitFor(int state) throws InterruptedException {
		// This waits at most 500 × 10 ms, about five seconds.
		for (int i = 0; i < 500 && mView.getState() != state; i++) Thread.sleep(10);
		assertEquals(state, mView.getState());
	}
}
