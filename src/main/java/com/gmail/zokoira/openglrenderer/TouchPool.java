/*
 * Tracks one touch pointer over time. set stores the current input, and update, run once per
 * frame, pushes it into an eight-slot ring buffer. The trigger, held and release queries compare
 * the newest slot with the one before it, and two released frames in a row reset everything.
 */
package com.gmail.zokoira.openglrenderer;

class TouchPool
{
	static public final int	INDEX_NUM = 8;
	
	private boolean		mNowFlag;
	private int			mId;
	private float		mNowX;
	private float		mNowY;
	private int			mIndex;
	private int			mCount;
	private boolean		mFlag[];
	private float		mX[];
	private float		mY[];

	public TouchPool()
	{
		mFlag = new boolean[INDEX_NUM];
		mX = new float[INDEX_NUM];
		mY = new float[INDEX_NUM];
		
		init();
	}
	
	// 取得
	public int getId()
	{
		return mId;
	}
	public boolean getFlag()
	{
		return mNowFlag;
	}
	public float getX()
	{
		return mNowX;
	}
	public float getY()
	{
		return mNowY;
	}
	public boolean getFlagTrg()
	{
		// Previous slot with wrap-around, e.g. mIndex 0 gives 7; true only on the first pressed
		// frame after a released one.
		int i = mIndex - 1;
		if ( i < 0 ) i += INDEX_NUM;
		if 	(
				( mFlag[mIndex] )&&
				( !mFlag[i] )
			)
		{
			return true;
		}
		return false;
	}
	public boolean getFlagCnt()
	{
		// True while the newest and the previous frames are both pressed.
		int i = mIndex - 1;
		if ( i < 0 ) i += INDEX_NUM;
		if 	(
				( mFlag[mIndex] )&&
				( mFlag[i] )
			)
		{
			return true;
		}
		return false;
	}
	public boolean getFlagUp()
	{
		// True on the first released frame after a pressed one.
		int i = mIndex - 1;
		if ( i < 0 ) i += INDEX_NUM;
		if 	(
				( !mFlag[mIndex] )&&
				( mFlag[i] )
			)
		{
			return true;
		}
		return false;
	}
	
	// 初期化
	public void init()
	{
		int i;
		
		mCount = 0;
		mIndex = 0;
		mId = -1;
		mNowFlag = false;
		mNowX = 0.f;
		mNowY = 0.f;
		for ( i = 0; i < INDEX_NUM; i++ )
		{
			mFlag[i] = false;
			mX[i] = 0.f;
			mY[i] = 0.f;
		}
	}
	
	// セット
	public void set( boolean flag, int id, float x, float y )
	{
		// Only records the input; the queries change after update pushes it.
		mId = id;
		mNowFlag = flag;
		mNowX = x;
		mNowY = y;
	}
	
	public void update()
	{
		int i;
		
		// i keeps the slot before the advance, and mIndex wraps, e.g. 7 becomes 0.
		i = mIndex++;
		if ( mIndex >= INDEX_NUM )
		{
			mIndex -= INDEX_NUM;
		}
		mFlag[mIndex] = mNowFlag;
		mX[mIndex] = mNowX;
		mY[mIndex] = mNowY;
		
		// カウント
		if ( mNowFlag )
		{
			// Counts pressed frames since the last reset.
			mCount++;
		}
		
		// ID解放
		if ( ( mFlag[i] == false )&&( mFlag[mIndex] == false ) )
		{
			// Two released frames in a row clear the buffer and set the id to -1, so getFlagUp is
			// true for only one frame per release.
			init();
		}
	}
}
