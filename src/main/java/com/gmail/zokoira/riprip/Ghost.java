/*
 * Runs one ghost enemy as a per-frame state machine driven by update. generate starts it in ENTRY,
 * which after its fade-in moves to CHASE, where it steers toward the nearest living character.
 * From CHASE it either catches one (HIT, then back to CHASE) or, with no target, leaves (OUT, then
 * DEAD). setState restarts the frame counter and switches the animation, so state changes go
 * through it. draw renders the current animation frame at the ghost's position, mirrored by
 * heading and faded during OUT, and draws nothing while DEAD.
 */
package com.gmail.zokoira.riprip;

import com.gmail.zokoira.openglrenderer.Animation;
import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.GraphicUtil;
import com.gmail.zokoira.openglrenderer.MyRenderer;
import com.gmail.zokoira.openglrenderer.ParticleSystem;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Ghost {
	/**
	 * reset and the end of OUT leave the ghost in STATE_DEAD; update then only advances its
	 * animation and draw returns at once.
	 */
	public static final byte STATE_DEAD		= 0;	//未使用
	public static final byte STATE_ENTRY	= 1;	//登場
	public static final byte STATE_CHASE	= 2;	//追い回し
	public static final byte STATE_HIT		= 3;	//掴まえた
	public static final byte STATE_OUT		= 4;	//退散
	
	/**
	 * Headings in radians, in the same -PI..PI range that atan2 returns; draw treats headings from
	 * UP to DOWN inclusive as facing right.
	 */
	public static final float ANGLE_RIGHT	= 0.00000f;
	public static final float ANGLE_LEFT	= (float)Math.PI;
	public static final float ANGLE_UP		= -1.5707964f;
	public static final float ANGLE_DOWN	= 1.5707964f;
	
	/**
	 * Compared squared against a squared distance, so a catch happens when the target is within 16
	 * units (distance squared 256 or less).
	 */
	public static final float HIT_RANGE	= 16.0f;	//当たり判定の範囲

	/**
	 * Shared by all ghosts, refreshed from Global.rand on each update and used only for the OUT
	 * particle spread.
	 */
	private static Random rand;

	private Animation.Parameter mAnmPrm = null;	//アニメーション
	private byte mState ;	//状態
	private byte mTarget;	//ターゲットとなっているプレイヤーの番号
	private float mPosX;	//X座標
	private float mPosY;	//Y座標
	private float mAngle;	//移動方向(角度) ラジアン
	private float mSpeed;	//移動速度
	/**
	 * mCount runs from 0 up to mCountMax; each state's start action fires at mCount 0 and the
	 * state ends on the update where mCount equals mCountMax.
	 */
	private short mCount;	//状態変化からの時間
	private short mCountMax;//状態変化の間隔
	
	public float getX(){return mPosX;}
	public float getY(){return mPosY;}
	
	public void setPos(float x, float y){
		mPosX = x;
		mPosY = y;
	}
	
	public byte getState(){return mState;}
	
	//状態の初期化
	public void setState(byte state, short countMax){
		// Restarting the counter at 0 here is what makes each state's start-of-state branch in
		// update run again after every transition.
		mState = state;
		mCount = 0;
		mCountMax = countMax;
		//アニメーションを設定
		switch(state){
			// STATE_DEAD has no case, so moving to it keeps the last animation id.
			case Ghost.STATE_ENTRY: mAnmPrm.setId(Anm.ENTRY, 1.0f);  break;
			case Ghost.STATE_CHASE: mAnmPrm.setId(Anm.CHASE, 1.0f);  break;
			case Ghost.STATE_HIT:   mAnmPrm.setId(Anm.HIT, 1.0f);    break;
			case Ghost.STATE_OUT:   mAnmPrm.setId(Anm.OUT, 1.0f);    break;
		}
	}
	
	//コンストラクタ
	public Ghost(){
		// The Parameter must exist before reset, because reset sets its animation id.
		mAnmPrm = (new Animation()).new Parameter();
		reset();
	}
	
	//状態を初期化
	public void reset(){
		mState = Ghost.STATE_DEAD;
		mTarget = -1;
		mCount = 0;
		mCountMax = 0;
		mPosX = 0.0f;
		mPosY = 0.0f;
		mAngle = Ghost.ANGLE_RIGHT;
		mSpeed = 1.0f;
		//アニメーション初期化
		mAnmPrm.setId(Anm.ENTRY, 1.0f);
	}
	
	//生成
	public void generate(float posX, float posY, float angle, float speed){
		// mCount runs 0..60 in ENTRY, so the ghost spends 61 updates there before chasing.
		setState(Ghost.STATE_ENTRY, (short)60);
		mPosX = posX;
		mPosY = posY;
		mAngle = angle;
		mSpeed = speed;
	}
	
	//更新
	public void update(MainGame mainGame, Character characters[]) {
		rand = Global.rand;
		//アニメーション
		if(Global.anm != null){
			Global.anm.update(mAnmPrm);
		}
		switch(mState){
			//登場
			case Ghost.STATE_ENTRY:{ 
				//開始時
				if(0 == mCount){
					//サウンド
					Global.hitSe(10, 1.0f, 1.0f);
				}
				//フェードイン終了
				if(mCount == mCountMax){
					// CHASE gets a count of 0 because it ends by catching or losing a target, not
					// by time.
					setState(Ghost.STATE_CHASE, (short)0);
				//フェードイン中
				}else{
					mCount++;
				}
			}break;
			//追い回し
			case Ghost.STATE_CHASE:{
				//一番近いプレイヤーをターゲットにする
				float distMin = 256.0f*256.0f;
				// The search starts at 256 squared, so only characters strictly closer than 256
				// units can be targeted; with none, mTarget stays -1 and the ghost leaves.
				mTarget = -1;
				// Reads characters[0..CHARA_MAX-1]. Players dead or at rest are skipped.
				for(int i = 0; i < MainGame.CHARA_MAX; i++){
					//処理するプレイヤーの状態
					if(characters[i].getState() == Character.STATE_DEAD) continue;
					if(characters[i].getState() == Character.STATE_RIP) continue;
					//距離を調べる
					float x = characters[i].getX()-mPosX;
					float y = characters[i].getY()-mPosY;
					float dist = x*x + y*y;
					// Strict less-than keeps the lowest index when two characters are equally
					// close.
					if(dist < distMin){
						mTarget = (byte)i;
						distMin = dist;
					}
				}
				//ターゲットを見つけた
				if(mTarget != -1){
					// x and y are taken before the step, so the catch test uses the old distance:
					// 20 units away at speed 5, the ghost moves to 15 but catches only on the next
					// update.
					float x = characters[mTarget].getX()-mPosX;
					float y = characters[mTarget].getY()-mPosY;
					//角度修正
					mAngle = (float)Math.atan2(y, x);
					//座標更新
					mPosX += (float)Math.cos(mAngle)*mSpeed;
					mPosY += (float)Math.sin(mAngle)*mSpeed;
					//当たり判定
					distMin = x*x + y*y;
					if(distMin <= Ghost.HIT_RANGE*Ghost.HIT_RANGE){
						//掴まえた
						setState(Ghost.STATE_HIT, (short)60);
					}
				//ターゲットが見つからない
				}else{
					//退散
					setState(Ghost.STATE_OUT, (short)60);
				}
			}break;
			//掴まえた
			case Ghost.STATE_HIT:{ 
				//開始時
				if(0 == mCount){
					//ターゲットが存在する
					if(mTarget != -1){
						// Damage is applied once, on the first HIT update, and only to a target in
						// one of these four states; otherwise HIT just runs out its 60 counts.
						if(characters[mTarget].getState() == Character.STATE_STOP ||
							characters[mTarget].getState() == Character.STATE_WALK ||
							characters[mTarget].getState() == Character.STATE_FALL ||
							characters[mTarget].getState() == Character.STATE_DAMAGE){
							//プレイヤーを盤面上の位置に座標補正して、ダメージ状態へ
							int x = (int)characters[mTarget].getX();
							int y = (int)characters[mTarget].getY();
							// Integer division picks the 32-unit cell and +16 centres the
							// character in it: 75 gives 75/32 = 2, then 2*32+16 = 80.
							x /= 32;
							y /= 32;
							characters[mTarget].setPos(x*32+16, y*32+16);
							characters[mTarget].setState(Character.STATE_DAMAGE, (short)30);
							//サウンド
							Global.hitSe(11, 1.0f, 1.0f);
							//スコア
							mainGame.setGetScore(mPosX-MainGame.MAPDRAW_OFFS_X, mPosY-MainGame.MAPDRAW_OFFS_Y, MainGame.SCORE_GHOST_HIT, 30);
						}
					}
				}
				//掴まえている間
				if(mCount == mCountMax){
					//再び盤面を追いかける
					setState(Ghost.STATE_CHASE, (short)0);
				//まだ掴まえている
				}else{
					mCount++;
				}			
			}break;
			//退散
			case Ghost.STATE_OUT:{ 
				//開始時
				if(0 == mCount){
					//サウンド
					Global.hitSe(12, 1.0f, 1.0f);
					//パーティクル生成
					if(Global.particle != null){
						// Six particles spawn once at the start of OUT; the two random arguments
						// after the position range over -2.5..2.5 and -1.25..1.25.
						for(int i = 0; i < 6; i++){
							Global.particle.generate(
									ParticleSystem.TYPE_SPEED, (short)30, 0.95f,
									mPosX-MainGame.MAPDRAW_OFFS_X, mPosY-MainGame.MAPDRAW_OFFS_Y, 
									(rand.nextFloat()-0.5f)*5.0f, (rand.nextFloat()-0.5f)*2.5f,
									16.0f,16.0f, 0.0f,0.0f, 352.0f,160.0f, 32.0f,32.0f,
									0.7f,0.8f,1.0f,1.0f,
									GraphicUtil.BLEND.NORMAL, true);
						}
					}
				}
				//フェードアウト終了
				if(mCount == mCountMax){
					setState(Ghost.STATE_DEAD, (short)0);
				//フェードアウト中
				}else{
					// During the fade-out the ghost's Y drops by 1 per update.
					mPosY -= 1.0f;
					mCount++;
				}
			}break;
		}
	}
	
	//描画
	public void draw(GL10 gl){
		if(mState == Ghost.STATE_DEAD) return;
		//反転
		float flipX;
		//右向き
		if((mAngle >= Ghost.ANGLE_UP && mAngle <= Ghost.ANGLE_DOWN)){
			flipX = 1.0f;
		//左向き
		}else{
			flipX = -1.0f;
		}
		//フェードアウト中
		float alpha = 1.0f;
		if(mState == Ghost.STATE_OUT){
			// Alpha falls linearly: at mCount 30 of 60 it is 0.5.
			float rate = (float)mCount/(float)mCountMax;
			alpha = 1.0f-rate;
		}
	
		// Push and pop keep the translate and scale local to this ghost; the Z of -Y/960 gives
		// larger Y a more negative depth.
		gl.glPushMatrix();
			//アニメーションデータ
			Animation.Data data = null;
			if(Global.anm != null){
				data = Global.anm.getData(mAnmPrm);
			}
			//座標変換（＋深度）
			gl.glTranslatef(mPosX-MainGame.MAPDRAW_OFFS_X, mPosY-MainGame.MAPDRAW_OFFS_Y, -mPosY/960.0f);
			//反転
			gl.glScalef(flipX, 1.0f, 1.0f);
			//描画
			if(data != null){
				// Offset, texture rectangle and size come from the current animation frame, and
				// alpha carries the fade.
				GraphicUtil.drawTexture(gl,
					0.0f+data.OffsX, 0.0f+data.OffsY, 0.0f, 0.0f, 0.0f,	//左上座標、回転中心、回転角度
					Global.renderer.getTexId(MyRenderer.TEXID_CHARACTER),		//テクスチャ
					data.U, data.V, data.SizeX, data.SizeY,		//テクスチャ座標、サイズ
					1.0f, 1.0f, 1.0f, alpha,
					GraphicUtil.BLEND.NORMAL);
			}
		gl.glPopMatrix();
		
	}
	
	//アニメーション
	private class Anm{
		/**
		 * Animation ids passed to setId, one per visible state.
		 */
		public static final int ENTRY		= 11;
		public static final int CHASE		= 12;
		public static final int HIT			= 13;
		public static final int OUT			= 14;
	}

}
