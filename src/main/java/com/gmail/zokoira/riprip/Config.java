/*
 * Loads saved settings from the app's private SharedPreferences into the sound players, the
 * Tutorial flags and the Score statics, and can clear that store. Initialize does nothing when
 * Global.context is null.
 */
package com.gmail.zokoira.riprip;

import android.content.Context;
import android.content.SharedPreferences;

import com.gmail.zokoira.openglrenderer.Global;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class Config {

	// 定数
	// file name
	public static final String PREF_FILE_NAME = "com.example.riprip.PREF_FILE_NAME";
	// key
	public static final String PREF_KEY_SE_VOLUME = "SE_VOLUME";
	public static final String PREF_KEY_BGM_VOLUME = "BGM_VOLUME";
	public static final String PREF_KEY_TUTORIAL = "TUTORIAL_%02d";
	public static final String PREF_KEY_HIGH_SCORE = "HIGH_SCORE";
	public static final String PREF_KEY_MAX_LEVEL = "MAX_LEVEL";
	
	// 変数
	private MyGameThread mGameThread;

	public static void Initialize() {
		
		if(Global.context != null){
	    	SharedPreferences pref = Global.context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

			if(Global.se != null){
				Global.se.setVolume(pref.getFloat(PREF_KEY_SE_VOLUME, 0.8f));
			}
			if(Global.bgm != null){
				Global.bgm.setVolume(pref.getFloat(PREF_KEY_BGM_VOLUME, 0.8f));
			}
			for(int i=0; i<Tutorial.GUIDE_MAX; i++){
				// Keys run TUTORIAL_00, TUTORIAL_01 and so on; Locale.US keeps the digits ASCII. A
				// missing key reads as false.
				Tutorial.flag[i] = pref.getBoolean(String.format(Locale.US, PREF_KEY_TUTORIAL, i), false);
			}
			Score.smHighScore = pref.getInt(PREF_KEY_HIGH_SCORE, 0);
			Score.smMaxLevel = pref.getInt(PREF_KEY_MAX_LEVEL, 0);
		}
	}
	
	public static void DataReset(){
		if(Global.context != null){
	    	// The commit clears the file on disk, but values already loaded stay in memory until
	    	// Initialize runs again and reads the defaults.
	    	Global.context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		}

	}
	
	public Config(MyGameThread gameThread){
		mGameThread = gameThread;
	}
	
	public void draw(GL10 gl){
	}

	public void update(){
	}
	
}
