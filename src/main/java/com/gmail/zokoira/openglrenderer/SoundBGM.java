package com.gmail.zokoira.openglrenderer;

import android.content.Context;
import android.media.MediaPlayer;

import com.gmail.zokoira.riprip.R;

//
//	BGMクラス
//
public class SoundBGM
{
	private int 		mBgmId;
	private MediaPlayer mPlayer;
	private float		mVolume;					// ssVolume * mVolume
	private float		mSsVolume;					// 最後に渡されたssVolume
	private Context		mContext;

	public void setVolume( float v )
	{
		mVolume = v;
	}
	public float getVolume()
	{
		return mVolume;
	}
	
	public SoundBGM( Context context )
	{
		mContext = context;
		mBgmId = -1;
		mVolume	= 1.f;
		mSsVolume = 1.f;
		mPlayer = null;
	}
	
	// ファイルからロード
	private void load( int id )
	{
		// The BGM id indexes this table, so only 0 and 1 are valid. Other values throw.
		int rid[] =
		{
			R.raw.necropolitan,
			R.raw.retro_necro,
		};

		// 一度解放
		if ( null != mPlayer )
		{
			mPlayer.release();
		}
		mPlayer = null;

		// ロード
		mBgmId = id;
		mPlayer = MediaPlayer.create( mContext, rid[id] );
		mPlayer.setLooping( true );
	}
	
	// プレイヤー解放
	private void release()
	{
		// 解放
		if ( null != mPlayer )
		{
			mPlayer.release();
		}
		mPlayer = null;
	}
	
	// 再生
	public void start( int id, float ssVolume )
	{
		mSsVolume = ssVolume;
		// 停止
		if ( id == -1 )
		{
			mBgmId = id;	//-1
			stop();
			release();
		}
		else
		{
			// ロード済み
			if ( mBgmId == id )
			{
				// Same track: only the volume is updated, and playback resumes from where it was
				// paused rather than from the start.
				float volume = ssVolume * mVolume;
				mPlayer.setVolume( volume, volume );
				if ( mPlayer.isPlaying() == false )
				{
					mPlayer.start();
				}
			}
			else
			{
				// 解放
				stop();
				release();

				// ロード
				load( id );

				// 再生
				float volume = ssVolume * mVolume;
				mPlayer.setVolume( volume, volume );
				mPlayer.seekTo( 0 );
				mPlayer.start();
			}
		}
	}
	
	// 再開
	public void restart()
	{
		// 初期起動されていない
		if ( mBgmId == -1 )
		{
			// mBgmId is -1 before the first start and after stop, so there is nothing to resume.
			return;
		}

		// もう一度再生 (at the scene volume it was last started with)
		start( mBgmId, mSsVolume );
	}
	
	// 一時停止
	public void pause()
	{
		// 無ければ何もしない
		if ( null == mPlayer )
		{
			return;
		}
		
		// ポーズ
		if ( mPlayer.isPlaying() == false )
		{
			return;
		}
		mPlayer.pause();
	}
	
	// 中断
	public void stop()
	{
		// 無ければ何もしない
		if ( null == mPlayer )
		{
			return;
		}
		// 停止
		if ( mPlayer.isPlaying() == false )
		{
			return;
		}
		
		// Only a playing track is stopped. A paused one keeps its id, so restart resumes it, while
		// after a stop the next start reloads.
		mBgmId = -1;
		mPlayer.stop();
		// A stopped MediaPlayer has to be prepared again before start; this prepare runs
		// asynchronously.
		mPlayer.prepareAsync();		// 再使用のため準備し直す
	}
}
