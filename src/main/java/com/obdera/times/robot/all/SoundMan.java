/*
 * Loads a fixed list of raw sound resources into one SoundPool and plays them by index, through a
 * single lazily created shared instance. Callers get the instance with getMan, call initialize
 * once with a Context, then call play or stop; until initialize runs the pool is null. The public
 * ID constants are positions in Res and in mSoundIDs, so all three must stay in the same order.
 */
package com.obdera.times.robot.all;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundMan {

	/**
	 * The order of this array defines the indices: it holds 45 entries, numbered 0 to 44. For
	 * example ID_CIT_BACITIE is 3, and Res[3] is R.raw.cit_bacitie. Adding a sound means appending
	 * it here and adding a constant with the next number.
	 */
	private final static int[] Res = {
		R.raw.pro_zuzhuang, R.raw.pro_luodi, R.raw.pro_shenyin,
		R.raw.cit_bacitie, R.raw.cit_citiefei,
		R.raw.cit_ercixiang, R.raw.cit_luodi, R.raw.cit_reng, R.raw.cit_za, R.raw.cit_zhuangxiangzi,
		R.raw.fei_bachuaizi, R.raw.fei_bakaichuaizi, R.raw.fei_bolisui, R.raw.fei_chuaizi,
		R.raw.fei_diaodishang, R.raw.fei_fei, R.raw.fei_feiyikaishi, R.raw.fei_kongzhongpengzhuang,
		R.raw.tan_diergediao, R.raw.tan_diyigediao, R.raw.tan_ningjita, R.raw.tan_shiyin, R.raw.tan_tanjita, R.raw.tan_zoulu,
		R.raw.tao_zoulu, R.raw.tao_zuo, R.raw.tao_reng, R.raw.tao_taoshang, R.raw.tao_wupindiaoluo, R.raw.tao_zayun,
		R.raw.tiq_diaoqiu, R.raw.tiq_qiuluodi, R.raw.tiq_qiusaqi, R.raw.tiq_qiuzha, R.raw.tiq_rengqiu, R.raw.tiq_shijianbianman, R.raw.tiq_zhuangqiang,
		R.raw.duz_ningduzi, R.raw.mot_naodaidiaoge, R.raw.mot_ningnaodai, R.raw.mzj_mo, R.raw.myj_mo,
		R.raw.hup_tan, R.raw.hup_tanhuang, R.raw.hup_zhuantou,
	};

	 public final static int ID_PRO_ZUZHUANG = 0;
	 public final static int ID_PRO_LUODI = 1;
     public final static int ID_PRO_SHENYIN = 2;

     public final static int ID_CIT_BACITIE = 3;
     public final static int ID_CIT_CITIEFEI = 4;
     public final static int ID_CIT_ERCIXIANG = 5;
     public final static int ID_CIT_LUODI = 6;
     public final static int ID_CIT_RENG = 7;
     public final static int ID_CIT_ZA = 8;
     public final static int ID_CIT_ZHUANGXIANGZI = 9;

     public final static int ID_FEI_BACHUAIZI = 10;
     public final static int ID_FEI_BAKAICHUAIZI = 11;
     public final static int ID_FEI_BOLISUI = 12;
     public final static int ID_FEI_CHUAIZI = 13;
     public final static int ID_FEI_DIAODISHANG = 14;
     public final static int ID_FEI_FEI = 15;
     public final static int ID_FEI_FEIYIKAISHI = 16;
     public final static int ID_FEI_KONGZHONGPENGZHUANG = 17;

     public final static int ID_TAN_DIERGEDIAO = 18;
     public final static int ID_TAN_DIYIGEDIAO = 19;
     public final static int ID_TAN_NINGJITA = 20;
     public final static int ID_TAN_SHIYIN = 21;
     public final static int ID_TAN_TANJITA = 22;
     public final static int ID_TAN_ZOULU = 23;

     public final static int ID_TAO_ZOULU = 24;
     public final static int ID_TAO_ZUO = 25;
     public final static int ID_TAO_RENG = 26;
     public final static int ID_TAO_TAOSHANG = 27;
     public final static int ID_TAO_WUPINDIAOLUO = 28;
     public final static int ID_TAO_ZAYUN = 29;

     public final static int ID_TIQ_DIAOQIU = 30;
     public final static int ID_TIQ_QIULUODI = 31;
     public final static int ID_TIQ_QIUSAQI = 32;
     public final static int ID_TIQ_QIUZHA = 33;
     public final static int ID_TIQ_RENGQIU = 34;
     public final static int ID_TIQ_SHIJIANBIANMAN = 35;
     public final static int ID_TIQ_ZHUANGQIANG = 36;

     public final static int ID_DUZ_NINGDUZI = 37;

     public final static int ID_MOT_NAODAIDIAOGE = 38;
     public final static int ID_MOT_NINGNAODAI = 39;
     public final static int ID_MZJ_MO = 40;
     public final static int ID_MYJ_MO = 41;

     public final static int ID_HUP_TAN = 42;
     public final static int ID_HUP_TANHUANG = 43;
     public final static int ID_HUP_ZHUANTOU = 44;

	 private static SoundMan mThis = null;
	 
	 /**
	  * Sound IDs returned by SoundPool.load, each at the same index as its resource in Res; all
	  * zero until initialize runs.
	  */
	 private int [] mSoundIDs = new int[Res.length];
	 
	 private SoundPool mSP = null;
	 
	 private SoundMan() { }
	 
	 public static SoundMan getMan() {
		 if (mThis==null) mThis = new SoundMan();
		 return mThis;
	 }
	 
	 public void initialize(Context context) {
		 // The pool allows only one stream at a time, so starting any sound takes over the stream
		 // already in use.
		 mSP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		 for (int i=0; i<Res.length; i++) {
			 // SoundPool loads asynchronously, so a sound played before its load completes may not
			 // be heard.
			 mSoundIDs[i] = mSP.load(context, Res[i], 0);
		 }
		 mSP.setVolume(0, 1.0f, 1.0f);
	 }

	 public void play(int idx) {
		 mSP.stop(0);
		 // Plays at full volume on both channels, with priority 1, no looping (loop 0) and normal
		 // rate. idx must be 0 to 44, or the array lookup throws.
		 mSP.play(mSoundIDs[idx], 1.0f, 1.0f, 1, 0, 1.0f);
	 }
	 
	 public void stop() {
		 // Starts the first sound at zero volume; with a one-stream pool, this silent stream
		 // replaces any sound that was audible.
		 mSP.play(mSoundIDs[0], 0, 0, 1, 0, 1.0f);
		 mSP.stop(0);
	 }
	 
}
