/*
 * Holds one sprite particle's state and moves and draws it once per frame. generate activates it
 * with position, velocity, spin, size, texture rectangle, colour and lifetime. update applies the
 * velocity, then the type rule, and deactivates the particle after mSpan updates. draw skips
 * inactive particles and renders a rotated textured quad, fading its alpha with age when asked to.
 */
package com.gmail.zokoira.openglrenderer;

import javax.microedition.khronos.opengles.GL10;

class Particle {

	/**
	 * Scratch values shared by all particles; each draw call overwrites them.
	 */
	static float smSizeX, smSizeY, smFade, smA, smR, smG, smB;

	public boolean mActive;
	public boolean mFade;

	// 種類 1:落下 2:減衰 3:縮小
	public byte mType;
	// 経過時間カウンタ
	public short mCount;
	// 表示時間
	public short mSpan;
	// 係数
	public float mCoefficient;

	public float mAngle;
	public float mAddAngle;

	public float mPosX, mPosY;
	public float mAddX, mAddY;

	public float mSizeX, mSizeY;

	/** Uはテクスチャ座標 */
	public float mU, mV;
	/** Wはテクスチャ幅 */
	public float mW, mH;

	/** RGBAは色 */
	public float mR, mG, mB, mA;

	public GraphicUtil.BLEND mBlend = GraphicUtil.BLEND.NORMAL;

	public Particle() {
		mActive = false;
		mFade = false;
		mType = 0;
		mCount = 0;
		mCoefficient = 0.0f;
		mAngle = 0.0f;
		mAddAngle = 0.0f;
		mPosX = mPosY = 0.0f;
		mAddX = mAddY = 0.0f;
		mSizeX = mSizeY = 0.0f;
		mU = mV = 0.0f;
		mW = mH = 0.0f;
		mR = mG = mB = mA = 0.0f;
		mBlend = GraphicUtil.BLEND.NORMAL;
	}

	public boolean isActive() {
		return mActive;
	}

	public void generate(byte type, short span, float coef, float x, float y, float addX, float addY, float sizeX, float sizeY, float angle, float addAngle, float u, float v, float w, float h, float r, float g, float b, float a, GraphicUtil.BLEND blend, boolean fade) {

		mActive = true;
		mFade = fade;
		mType = type;
		mCount = 0;
		mCoefficient = coef;
		mSpan = span;
		mAngle = angle;
		mAddAngle = addAngle;
		mPosX = x;
		mPosY = y;
		mAddX = addX;
		mAddY = addY;
		mSizeX = sizeX;
		mSizeY = sizeY;
		mU = u;
		mV = v;
		mW = w;
		mH = h;
		mR = r;
		mG = g;
		mB = b;
		mA = a;
		mBlend = blend;
	}

	public void delete() {
		mActive = false;
	}

	public void update() {
		if (!mActive)
			return;

		mCount++;

		// 座標更新
		mPosX += mAddX;
		// Position moves by the velocity from before this step's type rule is applied.
		mPosY += mAddY;
		mAngle += mAddAngle;

		switch (mType) {
		// 落下
		case ParticleSystem.TYPE_FALL:
			// Works as gravity: with coefficient 0.5, vertical speed grows by 0.5 on each update.
			mAddY += mCoefficient;
			break;
		// 減衰
		case ParticleSystem.TYPE_SPEED:
			// Damping: coefficient 0.9 turns a speed of 10 into 9, then 8.1.
			mAddX *= mCoefficient;
			mAddY *= mCoefficient;
			mAddAngle *= mCoefficient;
			break;
		// 縮小
		case ParticleSystem.TYPE_SCALE:
			mSizeX *= mCoefficient;
			mSizeY *= mCoefficient;
			break;
		default:
			break;
		}

		// 表示時間を過ぎたら削除
		if (mCount >= mSpan) {
			// mCount is incremented before this check, so a span of 1 removes the particle on its
			// first update.
			delete();
		}
	}

	public void draw(GL10 gl, int texture) {
		if (!mActive)
			return;

		// フェードアウト(経過時間による、mFadeの時だけ)
		smFade = mFade ? 1.0f - ((float) mCount / (float) mSpan) : 1.0f;

		// 描画補正

		smSizeX = 1.0f;
		smSizeY = 1.0f;
		smR = mR;
		smG = mG;
		smB = mB;
		// The fade is linear: span 20 at count 5 keeps 0.75 of the alpha.
		smA = mA * smFade;

		// 描画
		gl.glPushMatrix();

		gl.glTranslatef(mPosX, mPosY, 0.0f);
		// mAngle is in radians, while glRotatef takes degrees.
		gl.glRotatef((float) Math.toDegrees(mAngle), 0.0f, 0.0f, 1.0f);
		// smSizeX and smSizeY stay at 1, so this scale leaves the quad unchanged; the drawn size
		// comes from mSizeX and mSizeY.
		gl.glScalef(smSizeX, smSizeY, 1.0f);

		GraphicUtil.drawTexture(gl, 0, 0, mSizeX, mSizeY, 0.0f, texture, mU, mV, mW, mH, smR, smG, smB, smA, mBlend);

		// Popping restores the modelview matrix for the next particle.
		gl.glPopMatrix();
	}
}
