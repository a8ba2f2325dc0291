/*
 * Tests each frame whether any touch point falls inside a rectangular or circular on-screen
 * button, and keeps the last POOL_MAX results in a ring buffer. The constructor registers the
 * button with VirtualPad, whose update calls update here. That update moves the ring index forward
 * before writing, so the plain getters read the newest frame, while the press, hold and release
 * getters compare it with the slot before it.
 */
package com.gmail.zokoira.openglrenderer;

 public class VirtualButton {

// パブリック変数
	//	pub
		public static final int POOL_MAX = 4;	//ボタンのタッチ情報のログ用バッファ数

	//	enum
		public enum TYPE{
			RECTANGLE, CIRCLE
		}

// パブリック関数

//コンストラクタ
//前提
//		なし
//目的
//		ＶＰａｄへの追加
//		パラメーター設定
//		変数初期化
	public VirtualButton(TYPE type, float posX, float posY, float sizeX, float sizeY) {
		VirtualPad.add(this);

		mCount = 0;
		mIndex = 0;
		for (int i = 0; i < POOL_MAX; i++) {
			mTouched[i] = false;
			mTouchX[i] = 0;
			mTouchY[i] = 0;
		} 

		mPosX  = posX;
		mPosY  = posY;
		mSizeX = sizeX;
		mSizeY = sizeY;
		mType  = type;
	}

//取得系
	public float 		getPosX()       {return mPosX;}
	public float 		getPosY()       {return mPosY;}
	public float 		getSizeX()      {return mSizeX;}
	public float 		getSizeY()      {return mSizeY;}
	public boolean 	getTouched()    {return mTouched[mIndex];}
	public float 		getTouchX()     {return mTouchX[mIndex];}
	public float 		getTouchY()     {return mTouchY[mIndex];}
	/**
	 * This is true only on the first frame of a press: the button is touched now and was not
	 * touched the frame before. The previous slot wraps around, so with POOL_MAX 4 and mIndex 0 it
	 * is slot 3.
	 */
	public boolean 	getTouchedTrg() {
		int old_index = mIndex - 1;
		if (old_index < 0) {
			old_index += POOL_MAX;
		}
		return (mTouched[mIndex] && !mTouched[old_index]);
	}
	/**
	 * This is true while the button stays touched across two frames in a row.
	 */
	public boolean 	getTouchedCnt() {
		int old_index = mIndex - 1;
		if (old_index < 0) {
			old_index += POOL_MAX;
		}
		return (mTouched[mIndex] && mTouched[old_index]);
	}
	/**
	 * This is true only on the frame the touch is released.
	 */
	public boolean 	getTouchedUp()  {
		int old_index = mIndex - 1;
		if (old_index < 0) {
			old_index += POOL_MAX;
		}
		return (!mTouched[mIndex] && mTouched[old_index]);
	}

//更新
//目的
//		ボタンがタッチされたかチェック
	public void update() {   
			mIndex++;
			if (mIndex >= POOL_MAX) {
				mIndex -= POOL_MAX;
			}

		int touch_num = Global.touch.getTouchNum();
		int[] id = Global.touch.getTouchId();
		boolean touched = false;
		float touch_x;
		float touch_y;

		touch_x = 0;
		touch_y = 0;
			for (int i = 0; i < touch_num; i++) {
				float raw_x = Global.touch.getXtoId(id[i]);
				float raw_y = Global.touch.getYtoId(id[i]);
				// The offsets are measured from the button centre. If no touch hits, the offsets
				// of the last touch checked are kept, and they stay 0,0 when there are no touches.
				touch_x = raw_x - mPosX;
				touch_y = raw_y - mPosY;

				switch (mType) {
				case RECTANGLE:{
					// Position is the centre and size is the full width and height, so the half
					// sizes give the edges; a touch exactly on an edge counts as outside.
					float size_x = mSizeX / 2;
					float size_y = mSizeY / 2;
					if (mPosX - size_x < raw_x && mPosX + size_x > raw_x
					&&  mPosY - size_y < raw_y && mPosY + size_y > raw_y) {
						touched = true;
					}else{
						touched = false;
					}
					break;
				}
				case CIRCLE:
					// For a circle, mSizeX is the radius and mSizeY is not used.
					if (touch_x * touch_x + touch_y * touch_y < mSizeX * mSizeX) {
						touched = true;
					}else {
						touched = false;
					}
					break;
				default:
					touched = false;
					break;
				}
				// The first touch that hits wins, so its offsets are the ones stored.
				if (touched) {
					break;
				}
			}
		
		mTouched[mIndex] = touched;
		mTouchX[mIndex] = touch_x;
		mTouchY[mIndex] = touch_y;

		// mCount holds how many frames in a row the button has been touched, and drops to 0 on any
		// untouched frame.
		if (mTouched[mIndex]) {
		    ++mCount;
		}else{
		    mCount = 0;
		}
	}


// メンバ変数
	private float   mPosX;
	private float   mPosY;
	private float   mSizeX;
	private float   mSizeY;
	private TYPE     mType;
	private boolean[] mTouched = new boolean[POOL_MAX];
	private float  [] mTouchX  = new float  [POOL_MAX];
	private float  [] mTouchY  = new float  [POOL_MAX];
	private int     mIndex;
	private int     mCount;
}
