/*
 * Loads a fixed list of sound effects into one SoundPool at construction and plays them by index.
 * The caller's per-channel volume is scaled by the instance volume set through setVolume.
 */
package com.gmail.zokoira.openglrenderer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.gmail.zokoira.riprip.R;

//
//	SEクラス
//
public class SoundSE
{
	private float				mVolume;
	private SoundPool 			mSoundPool;
	private int 				mpHitSound[];
	private static SoundSE		smpSoundSE = null;
	
	public void setVolume( float v )
	{
		mVolume = v;
	}
	public float getVolume()
	{
		return mVolume;
	}
	
	public SoundSE( Context context )
	{
		int lResId[] =
		{
			R.raw.puyon1,
			R.raw.step_into1,
			R.raw.punch_middle2,
			R.raw.kick_low1,
			R.raw.rustling_of_clothes2,
			R.raw.gum1,
			R.raw.element_wind03,
			R.raw.bomb2,
			R.raw.monster_footstep1,
			R.raw.paper_take2,
			R.raw.sit1,
			R.raw.strike1,
			R.raw.jump_cute1,
		};
		
		mVolume	= 1.f;
		mpHitSound = new int[lResId.length];

		// SE生成
		mSoundPool = new SoundPool( lResId.length, AudioManager.STREAM_MUSIC, 0 );
		for ( int i = 0; i < lResId.length; i++ )
		{
			// Sample ids are stored in lResId order, so an effect's position in that list is its
			// seid.
			mpHitSound[i] = mSoundPool.load( context, lResId[i], 1 );
		}
	}

	// 再生
	public void play( int seid, float lvol, float rvol )
	{
		// Out-of-range indices are ignored instead of throwing.
		if	(
				( seid < 0 )||
				( seid >= mpHitSound.length )
			)
		{
			return;
		}
		// Priority 1, no looping, normal rate; e.g. lvol 0.8 with volume 0.5 plays at 0.4.
		mSoundPool.play( mpHitSound[seid], lvol * mVolume, rvol * mVolume, 1, 0, 1.0f );
	}
}
