/*
 * Describes each robot animation as a numbered JPEG sequence in the app assets, plus optional
 * sounds tied to particular frames. Static factories build every instance. PaintView asks for the
 * frame count and the asset path of each frame. It calls playSound with each frame number as it
 * advances, and stopSound when a non-looping run ends. Sounds go out through the shared SoundMan,
 * which must already be initialized.
 */
package com.obdera.times.robot.all.g2d;

import com.obdera.times.robot.all.SoundMan;

public class Animation {

	private Animation() {
		mFrameOffset = 0;
	}
	
	private int mTotalFrames = 0;
	
	/**
	 * Added to the frame number before the path is formatted, so a sequence can start partway into
	 * an image folder.
	 */
	private int mFrameOffset = 0;
	
	/**
	 * A String.format pattern that takes one integer; %03d pads it to three digits.
	 */
	private String mAssetPath;
	
	/**
	 * Frame numbers that trigger a sound, in ascending order and paired by index with mSounds;
	 * both arrays are null for silent animations.
	 */
	private int[] mKeyFrames = null; 
	
	private int[] mSounds = null;

	public int getTotalFrames() { return mTotalFrames; }
	
	/**
	 * Example: the pattern "head/motou%03d.jpg" with frame 7 and offset 0 gives
	 * "head/motou007.jpg".
	 */
	public String getImagePath(int no) {
		return String.format(mAssetPath, no+mFrameOffset);
	}
	
	/**
	 * Index of the next key frame to wait for. It is never reset, so hearing the sounds from the
	 * first one again needs a new instance from a factory.
	 */
	private int mCurSound = 0;
	
	public void playSound(int frameNo) {
		if (mKeyFrames==null) return;
		// Only a frame equal to the pending key frame fires, so frames must be fed one by one in
		// order. A call that passes the pending key frame leaves that sound, and every later one,
		// unplayed.
		if (mKeyFrames[mCurSound]==frameNo) {
			SoundMan.getMan().play(mSounds[mCurSound]);
			mCurSound++;
			// The index is clamped to the last entry instead of running off the array. Example
			// with get_TouchHead, key frames {1, 21}: frame 1 plays ID_MOT_NAODAIDIAOGE and the
			// index moves to 1. Frame 21 plays ID_MOT_NINGNAODAI, and the index reaches 2 and
			// falls back to 1, so only a later frame 21 could fire again.
			if (mCurSound>=mSounds.length) mCurSound = mSounds.length-1;
		}
	}
	
	/**
	 * Calls SoundMan stop once for each sound the animation holds; a silent animation returns at
	 * once.
	 */
	public void stopSound() {
		if (mSounds==null) return;
		for (int i=0; i<mSounds.length; i++) {
			SoundMan.getMan().stop();
		}
	}

	static public Animation get_Blank() {
		Animation retval = new Animation();
		// One frame from the prologue folder and no sounds, so its only image is kaichang000.jpg.
		retval.mTotalFrames = 1;
		retval.mAssetPath = "prologue/kaichang%03d.jpg";
		return retval;
	}
	
	static public Animation get_Prologue() {
		Animation retval = new Animation();
		retval.mTotalFrames = 41;
		retval.mAssetPath = "prologue/kaichang%03d.jpg";
		// The three prologue sounds play in turn at frames 0, 10 and 32 of the 41.
		retval.mKeyFrames = new int[] { 0, 10, 32 };
		retval.mSounds = new int[] { SoundMan.ID_PRO_ZUZHUANG, SoundMan.ID_PRO_LUODI, SoundMan.ID_PRO_SHENYIN };
		return retval;
	}
	
	static public Animation get_Idle1() {
		Animation retval = new Animation();
		retval.mTotalFrames = 10;
		retval.mAssetPath = "idle1/kongxian1%03d.jpg";
		return retval;
	}
	
	static public Animation get_Idle2() {
		Animation retval = new Animation();
		retval.mTotalFrames = 21;
		retval.mAssetPath = "idle2/kongxian2%03d.jpg";
		return retval;
	}
	
	static public Animation get_Listen() {
		Animation retval = new Animation();
		retval.mTotalFrames = 1;
		// The path has no format specifier, and String.format ignores the extra argument, so every
		// frame resolves to this one file.
		retval.mAssetPath = "listen/ting000.jpg";
		return retval;
	}
	
	static public Animation get_Speak() {
		Animation retval = new Animation();
		retval.mTotalFrames = 9;
		retval.mAssetPath = "speak/shuo%03d.jpg";
		return retval;
	}
	
	static public Animation get_TouchFeet() {
		Animation retval = new Animation();
		retval.mTotalFrames = 13;
		retval.mAssetPath = "feet/mojiao%03d.jpg";
		retval.mKeyFrames = new int[] { 1 };
		retval.mSounds = new int[] { SoundMan.ID_MZJ_MO };
		return retval;
	}
	
	static public Animation get_TouchFeet2() {
		Animation retval = new Animation();
		retval.mTotalFrames = 17;
		retval.mAssetPath = "feet2/mojiao2%03d.jpg";
		retval.mKeyFrames = new int[] { 1 };
		retval.mSounds = new int[] { SoundMan.ID_MYJ_MO };
		return retval;
	}
	
	static public Animation get_TouchHead() {
		Animation retval = new Animation();
		retval.mTotalFrames = 29;
		retval.mAssetPath = "head/motou%03d.jpg";
		retval.mKeyFrames = new int[] { 1, 21 };
		retval.mSounds = new int[] { SoundMan.ID_MOT_NAODAIDIAOGE, SoundMan.ID_MOT_NINGNAODAI };
		return retval;
	}
	
	static public Animation get_Action1() {
		Animation retval = new Animation();
		retval.mTotalFrames = 126;
		retval.mAssetPath = "action1/citie%03d.jpg";
		// Nine key frames are paired with nine sounds. The last key frame, 125, is the final frame
		// of the 126 (0 to 125). ID_CIT_ZHUANGXIANGZI and ID_CIT_ERCIXIANG each appear twice.
		retval.mKeyFrames = new int[] { 1, 17, 19, 22, 48, 67, 94, 105, 125 };
		retval.mSounds = new int[] { 
				SoundMan.ID_CIT_CITIEFEI, 
				SoundMan.ID_CIT_ZA,
				SoundMan.ID_CIT_ZHUANGXIANGZI,
				SoundMan.ID_CIT_LUODI,
				SoundMan.ID_CIT_ZHUANGXIANGZI,
				SoundMan.ID_CIT_BACITIE,
				SoundMan.ID_CIT_ERCIXIANG,
				SoundMan.ID_CIT_ERCIXIANG,
				SoundMan.ID_CIT_RENG
		};
		return retval;
	}
	
	static public Animation get_Action2() {
		Animation retval = new Animation();
		retval.mTotalFrames = 111;
		retval.mAssetPath = "action2/fei%03d.jpg";
		// The first sound waits until frame 16, and key frame 110 is the last of the 111 frames.
		retval.mKeyFrames = new int[] { 16, 28, 38, 51, 59, 83, 105, 110 };
		retval.mSounds = new int[] { 
				SoundMan.ID_FEI_FEIYIKAISHI, 
				SoundMan.ID_FEI_FEI,
				SoundMan.ID_FEI_KONGZHONGPENGZHUANG,
				SoundMan.ID_FEI_DIAODISHANG,
				SoundMan.ID_FEI_CHUAIZI,
				SoundMan.ID_FEI_BACHUAIZI,
				SoundMan.ID_FEI_BAKAICHUAIZI,
				SoundMan.ID_FEI_BOLISUI
		};
		return retval;
	}
	
	static public Animation get_Action3() {
		Animation retval = new Animation();
		retval.mTotalFrames = 94;
		retval.mAssetPath = "action3/tanjita%03d.jpg";
		retval.mKeyFrames = new int[] { 2, 30, 42, 55, 70, 90 };
		retval.mSounds = new int[] { 
				SoundMan.ID_TAN_ZOULU, 
				SoundMan.ID_TAN_NINGJITA,
				SoundMan.ID_TAN_SHIYIN,
				SoundMan.ID_TAN_TANJITA,
				SoundMan.ID_TAN_DIYIGEDIAO,
				SoundMan.ID_TAN_DIERGEDIAO
		};
		return retval;
	}
	
	static public Animation get_Action4() {
		Animation retval = new Animation();
		retval.mTotalFrames = 113;
		retval.mAssetPath = "action4/taoquan%03d.jpg";
		retval.mKeyFrames = new int[] { 2, 21, 67, 74, 103, 107 };
		retval.mSounds = new int[] { 
				SoundMan.ID_TAO_ZOULU, 
				SoundMan.ID_TAO_ZUO,
				SoundMan.ID_TAO_RENG,
				SoundMan.ID_TAO_TAOSHANG,
				SoundMan.ID_TAO_WUPINDIAOLUO,
				SoundMan.ID_TAO_ZAYUN
		};
		return retval;
	}
	
	static public Animation get_Action5() {
		Animation retval = new Animation();
		retval.mTotalFrames = 113;
		retval.mAssetPath = "action5/football%03d.jpg";
		retval.mKeyFrames = new int[] { 4, 9, 37, 50, 78, 96, 106 };
		retval.mSounds = new int[] { 
				SoundMan.ID_TIQ_ZHUANGQIANG,
				SoundMan.ID_TIQ_QIULUODI,
				SoundMan.ID_TIQ_RENGQIU,
				SoundMan.ID_TIQ_DIAOQIU,
				SoundMan.ID_TIQ_SHIJIANBIANMAN,
				SoundMan.ID_TIQ_QIUZHA,
				SoundMan.ID_TIQ_QIUSAQI
		};
		return retval;
	}
	
	static public Animation get_TouchBelly() {
		Animation retval = new Animation();
		retval.mTotalFrames = 11;
		retval.mAssetPath = "belly/moduzi%03d.jpg";
		retval.mKeyFrames = new int[] { 1 };
		retval.mSounds = new int[] { SoundMan.ID_DUZ_NINGDUZI };
		return retval;
	}
	
	static public Animation get_Dark() {
		Animation retval = new Animation();
		retval.mTotalFrames = 9;
		retval.mAssetPath = "dark/bianhei%03d.jpg";
		return retval;
	}
	
	static public Animation get_DarkMode() {
		Animation retval = new Animation();
		// Shows only the last three images of the dark folder: frames 0 to 2 map to bianhei006.jpg
		// through bianhei008.jpg, the tail of the nine-frame get_Dark sequence.
		retval.mFrameOffset = 6;
		retval.mTotalFrames = 3;
		retval.mAssetPath = "dark/bianhei%03d.jpg";
		return retval;
	}
	
	static public Animation get_Light() {
		Animation retval = new Animation();
		retval.mTotalFrames = 9;
		retval.mAssetPath = "light/bianliang%03d.jpg";
		return retval;
	}
	
	static public Animation get_TurnLeft() {
		Animation retval = new Animation();
		retval.mTotalFrames = 15;
		retval.mAssetPath = "turnr/youhuaping%03d.jpg";
		// Same key frames and sounds as get_TurnRight; they fire at frames 1, 8 and 10.
		retval.mKeyFrames = new int[] { 1, 8, 10 };
		retval.mSounds = new int[] { SoundMan.ID_HUP_TANHUANG, SoundMan.ID_HUP_TAN, SoundMan.ID_HUP_ZHUANTOU };
		return retval;
	}
	
	static public Animation get_TurnRight() {
		Animation retval = new Animation();
		retval.mTotalFrames = 16;
		retval.mAssetPath = "turnl/zuohuaping%03d.jpg";
		retval.mKeyFrames = new int[] { 1, 8, 10 };
		retval.mSounds = new int[] { SoundMan.ID_HUP_TANHUANG, SoundMan.ID_HUP_TAN, SoundMan.ID_HUP_ZHUANTOU };
		return retval;
	}
	
}
