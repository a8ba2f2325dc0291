/*
 * Holds shared objects in static fields so any class can reach them without passing them around;
 * most fields start null.
 */
package com.gmail.zokoira.openglrenderer;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Global {
	public static Context context;
	public static boolean isDebuggable = false;
	public static GL10 gl = null;
	public static Random rand = new Random(System.currentTimeMillis());
	public static MyRenderer renderer = null;
	public static SoundSE se = null;
	public static SoundBGM bgm = null;
	public static ParticleSystem particle = null;
	public static MultiTouchPool touch = null;
	public static VirtualPad pad = null;
	public static Animation anm = null;
	
	public static void hitSe(int soundId, float lvol, float rvol) {
		// Returns quietly when no sound player is set, so callers need no null check of their own.
		if (se == null) return;
		se.play(soundId, lvol, rvol);
	}
}
