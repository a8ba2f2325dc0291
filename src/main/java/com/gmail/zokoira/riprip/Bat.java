/*
 * Models a bat that carries an item. generate starts it flying from a position along a fixed angle
 * and speed, update moves it by one frame, and draw renders the carried item beneath the bat
 * sprite taken from the shared animation. In STATE_DEAD, draw skips the bat and update only
 * advances its animation. Calling setState with STATE_AWAY and a frame count makes the bat fly off
 * and die when that count is reached.
 */
package com.gmail.zokoira.riprip;

import com.gmail.zokoira.openglrenderer.Animation;
import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.GraphicUtil;
import com.gmail.zokoira.openglrenderer.MyRenderer;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Bat {

	// 定数
	// state
	public static final byte STATE_DEAD = 0;
	public static final byte STATE_FLY = 1;
	public static final byte STATE_AWAY = 2;

	// item
	public static final byte ITEM_CANDY = 0;
	public static final byte ITEM_CLOCK = 1;
	public static final byte ITEM_MEAT = 2;
	public static final byte ITEM_BOMB = 3;
	public static final byte ITEM_NUM = ITEM_BOMB + 1;

	// angle
	public static final float ANGLE_RIGHT = 0.0f;
	public static final float ANGLE_DOWN = (float) Math.PI / 2;
	public static final float ANGLE_LEFT = (float) Math.PI;
	public static final float ANGLE_UP = -(float) Math.PI / 2;

	//
	public static final float VERTICAL_MOVE = 1.5f;// 縦移動しやすさ

	// 変数
	// Animation
	private Animation.Parameter mAnmPrm = (new Animation()).new Parameter();
	// pos
	private float mPosX;
	private float mPosY;
	// item
	private byte mItem; // アイテム  キャンディ  時計   肉 爆弾
	// state
	private byte mState;
	// count
	private short mCount;
	private short mCountMax;
	// paramater
	private float mAngle;
	private float mSpeed;
	private float mMove;
	private static Random rand;

// 関数
	// pos
	public float getX() {
		return mPosX;
	}

	public float getY() {
		return mPosY;
	}

	public void setPos(float x, float y) {
		mPosX = x;
		mPosY = y;
	}

	// itme
	public byte getItem() {
		return mItem;
	}

	// state
	public byte getState() {
		return mState;
	}

	public void setState(byte state, short count) {
		mState = state;
		mCount = 0;
		mCountMax = count;
	}

//コンストラクタ
//前提
//目的
//		変数初期化
	public Bat() {
		reset();
	}

	public void reset() {
		// state
		mItem = 0;
		mState = STATE_DEAD;
		mCount = 0;
		mCountMax = 0;
		// pos
		mPosX = 0;
		mPosY = 0;
		// paramater
		mAngle = 0;
		mSpeed = 1;
		mMove = 0;
		// Animation
		mAnmPrm.setId(0, 1.f);
	}

	public void generate(byte item, float x, float y, float angle, float speed) {
		mItem = item;
		mState = STATE_FLY;
		mCount = 0;
		// mCountMax is the length of one bobbing cycle in frames.
		mCountMax = 120; // 4 * 30
		mPosX = x;
		mPosY = y;
		mAngle = angle;
		mSpeed = speed;
		mMove = VERTICAL_MOVE;
	}

	public void update() {
		rand = Global.rand;

		if (Global.anm != null) {
			Global.anm.update(mAnmPrm);
		}

		switch (mState) {
		case STATE_FLY:
			// mCount runs from 1 to 120 and then wraps back to 1, so the bobbing repeats.
			mCount++;
			if (mCount > mCountMax) {
				mCount -= mCountMax;
			}
			// In the first half of the cycle mMove drops by 0.05 a frame, and in the second half
			// it rises, clamped to ±VERTICAL_MOVE. Starting at 1.5, it reaches -1.45 by frame 59,
			// so the bat drifts down and up on top of its straight flight.
			mMove += ((mCount < mCountMax / 2) ? -0.05f : 0.05f);
			if (mMove > VERTICAL_MOVE) {
				mMove = VERTICAL_MOVE;
			}
			if (mMove < -VERTICAL_MOVE) {
				mMove = -VERTICAL_MOVE;
			}

			mPosX += (float) Math.cos(mAngle) * mSpeed;
			mPosY += (float) Math.sin(mAngle) * mSpeed;
			mPosY += mMove;
			// 画面エッジチェック
			if (mPosX < -64 || mPosX > 320) {
				mState = STATE_DEAD;
			}
			break;
		case STATE_AWAY:
			// mCount is compared before it is incremented, so the bat moves for exactly mCountMax
			// frames after setState.
			if (mCount == mCountMax) {
				mState = STATE_DEAD;
			} else {
				mCount++;

				// mMove falls by 0.1 every frame, so the bat speeds up toward negative y while it
				// keeps moving along its angle.
				mMove -= 0.1f;
				mPosX += (float) Math.cos(mAngle) * mSpeed;
				mPosY += (float) Math.sin(mAngle) * mSpeed;
				mPosY += mMove;
			}

			break;
		}
	}

	public void draw(GL10 gl) {
		if(mState == STATE_DEAD){ return;}
		
		float flip;
		if (mState == STATE_FLY || mState == STATE_AWAY) {
			// Angles pointing into the left half-plane mirror the sprite horizontally through the
			// glScalef below.
			if (mAngle >= -((float) Math.PI / 2) && mAngle <= ((float) Math.PI / 2)) {
				flip = 1;
			} else {
				flip = -1;
			}
		} else {
			flip = 1;
		}

		// item
		if (mState == STATE_FLY) {
			gl.glPushMatrix();
			{
				// Depth comes from y, so sprites sort by their vertical position; the extra -1
				// sets the item's depth slightly apart from its bat's.
				gl.glTranslatef(mPosX - MainGame.MAPDRAW_OFFS_X, mPosY - MainGame.MAPDRAW_OFFS_Y, (-mPosY - 1) / 960.0f);
				// Items sit side by side in 32-pixel cells starting at U 256, V 192 of the effect
				// texture, so ITEM_MEAT (2) reads U 320.
				GraphicUtil.drawTexture(gl, 0, 8, 0, 0, 0, Global.renderer.getTexId(MyRenderer.TEXID_EFFECT), 8 * 32 + 0 + mItem * 32, 0 + 6 * 32, 32, 32, 1.f, 1.f, 1.f, 1.f, GraphicUtil.BLEND.NORMAL);
			}
			gl.glPopMatrix();
		}
		// Bat
		gl.glPushMatrix();
		{
			Animation.Data anmData = null;
			if (Global.anm != null) {
				anmData = Global.anm.getData(mAnmPrm);
			}
			gl.glTranslatef(mPosX - MainGame.MAPDRAW_OFFS_X, mPosY - MainGame.MAPDRAW_OFFS_Y, -mPosY / 960.0f);
			gl.glScalef(+flip, +1.0f, 1.0f);
			if (anmData != null) {
				GraphicUtil.drawTexture(gl, anmData.OffsX * 1.f, anmData.OffsY - 8, 0, 0, 0, Global.renderer.getTexId(MyRenderer.TEXID_CHARACTER), anmData.U * 1.f, anmData.V + 0 * 1.f, anmData.SizeX * 1.f, anmData.SizeY * 1.f, 1.f, 1.f, 1.f, 1.f, GraphicUtil.BLEND.NORMAL);
			}
		}
		gl.glPopMatrix();
	}
}
