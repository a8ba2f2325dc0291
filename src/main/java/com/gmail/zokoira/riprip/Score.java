/*
 * Keeps the best score and level reached in static fields and writes both to shared preferences
 * when either rises.
 */
package com.gmail.zokoira.riprip;

import android.content.Context;
import android.content.SharedPreferences;

import com.gmail.zokoira.openglrenderer.Global;

public class Score {
	//ハイスコアの変更
	public static void scoreUpdate(int highScore, int maxLevel){
		//更新したかどうか
		boolean isUpdated = false;
		//スコア
		if(Score.smHighScore < highScore){
			// Each best is raised on its own: a stored 120 against 100 stays 120, while level 3
			// going to 5 still saves both.
			Score.smHighScore = highScore;
			isUpdated = true;
		}
		//レベル
		if(Score.smMaxLevel < maxLevel){
			Score.smMaxLevel = maxLevel;
			isUpdated = true;
		}
		//更新していたら外部ファイルに保存
		if(isUpdated && Global.context != null){
			SharedPreferences pref = Global.context.getSharedPreferences(Config.PREF_FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(Config.PREF_KEY_HIGH_SCORE, Score.smHighScore);
			editor.putInt(Config.PREF_KEY_MAX_LEVEL, Score.smMaxLevel);
			editor.commit();
		}

	}
	
	//過去最高スコア
	public static int smHighScore;
	//過去最高レベル
	public static int smMaxLevel;

}
