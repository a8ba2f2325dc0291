/*
 * Drives one wandering character on an 8×8 grid of 32-unit tiles, as a state machine that update
 * advances once per frame using the shared map array. The character pauses in STATE_STOP and then
 * picks a direction: toward meat within MEAT_CHECK if there is any, otherwise at random. It then
 * walks one tile over a random number of frames. While it walks or stops, the tile underneath is
 * checked: a hole makes it fall and meat makes it eat, and either one changes that map cell.
 * setState resets the counter and picks the matching animation.
 */
package com.gmail.zokoira.riprip;

import com.gmail.zokoira.openglrenderer.Animation;
import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.GraphicUtil;
import com.gmail.zokoira.openglrenderer.MyRenderer;
import com.gmail.zokoira.openglrenderer.ParticleSystem;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Character {

	// 定数
	// state
	public static final byte STATE_DEAD = 0;
	public static final byte STATE_RIP = 1;
	public static final byte STATE_STOP = 2;
	public static final byte STATE_WALK = 3;
	public static final byte STATE_FALL = 4;
	public static final byte STATE_DAMAGE = 5;
	public static final byte STATE_EAT = 6;

	// angle
	public static final float ANGLE_RIGHT = 0.0f;
	public static final float ANGLE_DOWN = (float) Math.PI / 2;
	public static final float ANGLE_LEFT = (float) Math.PI;
	public static final float ANGLE_UP = -(float) Math.PI / 2;

	// meat check
	public static final float MEAT_CHECK = 170.0f;

	// other
	public static final byte RIP_FLOWER_MAX = 1 + 2;// 0～2 3植え付け可能

	// 変数
	// Animation
	private Animation.Parameter mAnmPrm = (new Animation()).new Parameter();
	// pos
	private float mPosX;
	private float mPosY;
	// state
	private byte mState;
	// count
	private short mCount;
	private short mCountMax;
	private short mMotionWait;
	// paramater
	private float mAngle;
	// other
	private byte mFlower;

	private static Random rand;// ランダム用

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

	// state
	public byte getState() {
		return mState;
	}

	// flower
	public byte getFlower() {
		return mFlower;
	}

	/**
	 * Flower counts 0 to 2 select animation ids 7 to 9, which are also used when entering
	 * STATE_RIP.
	 */
	public void setFlower(byte flower) {
		mFlower = flower;
		mAnmPrm.setId(7 + mFlower, 1.f);
	}

	// paramater
	public void setParam(short motion_wait) {
		mMotionWait = motion_wait;
	}

	public void setState(byte state, short count) {
		mState = state;
		mCount = 0;
		mCountMax = count;

		// STATE_STOP uses animation speed 0, so the facing frame holds still. STATE_WALK sets no
		// animation here, because update picks the walk animation itself.
		switch (mState) {
		case STATE_RIP:
			mAnmPrm.setId(7 + mFlower, 1.f);
			break;
		case STATE_STOP:
			// mAngle is only ever assigned from the ANGLE_ constants, so exact float comparison
			// matches them.
			if (mAngle == ANGLE_UP) {
				mAnmPrm.setId(2, 0.f);
			} else if (mAngle == ANGLE_DOWN) {
				mAnmPrm.setId(1, 0.f);
			} else if (mAngle == ANGLE_LEFT || mAngle == ANGLE_RIGHT) {
				mAnmPrm.setId(3, 0.f);
			}
			break;
		case STATE_FALL:
			mAnmPrm.setId(4, 1.f);
			break;
		case STATE_DAMAGE:
			mAnmPrm.setId(5, 1.f);
			break;
		case STATE_EAT:
			mAnmPrm.setId(6, 1.f);
			break;
		}
	}

	// private
	private int getMeat(byte[] map) {
		// Scans tiles in index order and returns the first meat tile whose centre lies within
		// MEAT_CHECK, or -1 if there is none; it takes the first one found, not the nearest.
		for(int i=0 ; i<MainGame.MAP_SIZE ; i++){
			if(map[i] == MainGame.MAPSTATE_MEAT || map[i] == MainGame.MAPSTATE_C_MEAT){// ごはん
				float tile_x = (i % MainGame.MAP_WIDTH) * 32 + 32 * 0.5f;
				float tile_y = (i / MainGame.MAP_WIDTH) * 32 + 32 * 0.5f;
				tile_x -= mPosX;
				tile_y -= mPosY;
				if (tile_x * tile_x + tile_y * tile_y < MEAT_CHECK * MEAT_CHECK) {
					return i;
				}
			}
		}
		return -1;
	}

	// function
	public Character() {
		reset();
	}

	public void reset() {
		// state
		mFlower = 0;
		mState = STATE_DEAD;
		mMotionWait = 45;
		mCount = 0;
		mCountMax = 0;
		// pos
		mPosX = 0;
		mPosY = 0;
		// paramater
		mAngle = ANGLE_DOWN;
		// Animation
		mAnmPrm.setId(1, 1.f);
	}

	public void update(byte[] map) {
		rand = Global.rand;

		if (Global.anm != null) {
			Global.anm.update(mAnmPrm);
		}

		boolean flag = false;
		switch (mState) {
		case STATE_WALK:
			if (mCount == mCountMax) {
				setState(STATE_STOP, (short) 15);
			} else {
				mCount++;
				// Each frame adds 1/mCountMax of a tile, so after mCountMax frames the character
				// has moved exactly 32 units.
				mPosX += (float) Math.cos(mAngle) * 32 / mCountMax;
				mPosY += (float) Math.sin(mAngle) * 32 / mCountMax;
			}
			flag = true;
			break;
		case STATE_STOP:
			if (mCount == mCountMax) {
				mCount = 0;

				// The next walk lasts between mMotionWait and 2*mMotionWait-1 frames, which is 45
				// to 89 with the default. Animation speed is 35/count_max, about 0.78 for 45, so
				// slower walks animate more slowly.
				int count_max = mMotionWait + rand.nextInt(mMotionWait);
				mCountMax = (short) count_max;
				mState = STATE_WALK;
				
				final float ANM_SPEED = 35.0f;// 歩行アニメーション速度の基準値
				float anm_speed = ANM_SPEED / count_max;

				int meat = getMeat(map);
				
				// Directions are 0 right, 1 down, 2 left and 3 up; the random pick is replaced
				// only when meat is near.
				byte dir = (byte) rand.nextInt(4);
				if(meat != -1){
					float pos_x = (meat % MainGame.MAP_WIDTH) * 32 + 32 * 0.5f;
					float pos_y = (meat / MainGame.MAP_WIDTH) * 32 + 32 * 0.5f;
					pos_x -= mPosX;
					pos_y -= mPosY;
					
					float angle = (float) Math.atan2(pos_y, pos_x);
					// Shifting by 45 degrees and dividing by 90 sorts the direction into quarters
					// centred on the axes. For example, meat straight below gives atan2 = π/2;
					// shifted, that is 3π/4, and divided by π/2 it is 1.5, so the direction is 1,
					// down.
					angle = angle + (float) Math.PI / 4.f;// 方向判定用に45度ずらす
					if(angle < 0){ angle = angle + (float) Math.PI * 2.f; }
					dir = (byte) (angle / ((float) Math.PI / 2.f));
					if(dir > 3){dir -= 3;}
					
					// 食いついたspriteの追加
					if(Global.particle != null){
						Global.particle.generate(ParticleSystem.TYPE_SPEED, (short) 30, 0.95f, mPosX - MainGame.MAPDRAW_OFFS_X, mPosY - MainGame.MAPDRAW_OFFS_Y - 32, 0, -1, 1 * 32, 1 * 32, 0, 0, 12 * 32, 5 * 32, 1 * 32, 1 * 32, 1.f, 1.f, 1.f, 1.f, GraphicUtil.BLEND.NORMAL, false);
					}
				}
				switch (dir) {
				case 0:
					if (checkSpace(map, mPosX + 32, mPosY)) {
						mAngle = ANGLE_RIGHT;
						mAnmPrm.setId(3, anm_speed);
					} else {
						// A blocked direction stops with a zero count, so the character chooses
						// again on the very next frame.
						setState(STATE_STOP, (short) 0);
					}
					break;
				case 1:
					if (checkSpace(map, mPosX, mPosY + 32)) {
						mAngle = ANGLE_DOWN;
						mAnmPrm.setId(1, anm_speed);
					} else {
						setState(STATE_STOP, (short) 0);
					}
					break;
				case 2:
					if (checkSpace(map, mPosX - 32, mPosY)) {
						mAngle = ANGLE_LEFT;
						mAnmPrm.setId(3, anm_speed);
					} else {
						setState(STATE_STOP, (short) 0);
					}
					break;
				case 3:
					if (checkSpace(map, mPosX, mPosY - 32)) {
						mAngle = ANGLE_UP;
						mAnmPrm.setId(2, anm_speed);
					} else {
						setState(STATE_STOP, (short) 0);
					}
					break;
				}
			} else {
				mCount++;
			}
			flag = true;
			break;
		case STATE_FALL:
			if (mCount == mCountMax) {
				setState(STATE_STOP, (short) 15);
			} else {
				mCount++;
			}
			break;
		case STATE_DAMAGE:
			if (mCount == mCountMax) {
				setState(STATE_STOP, (short) 0);
			} else {
				mCount++;
			}
			break;
		case STATE_EAT:
			if (mCount == mCountMax) {
				setState(STATE_STOP, (short) 30);
			} else {
				mCount++;
			}
			break;
		}

		// Only walking and stopped characters react to the tile underneath.
		if (flag) {
			// The cast applies before the division. tile_num is checked against the map bounds
			// before the map is read.
			int tile_x = (int) mPosX / 32;
			int tile_y = (int) mPosY / 32;
			int tile_num = tile_y * MainGame.MAP_WIDTH + tile_x;

			if (tile_num >= 0 && tile_num < MainGame.MAP_SIZE) {
				if (map[tile_num] >= MainGame.MAPSTATE_HOLE1 && map[tile_num] <= MainGame.MAPSTATE_HOLE4) {// 芽を掘る
					// Each step up in the hole value adds 30 frames of falling, with mMotionWait
					// on top. The character then snaps to the tile centre so that later walks stay
					// aligned to whole tiles.
					setState(STATE_FALL, (short) (0 + (map[tile_num] - 1) * 30 + 30 + mMotionWait));
					mPosX = tile_x * 32 + 32 * 0.5f;
					mPosY = tile_y * 32 + 32 * 0.5f;
					map[tile_num] = MainGame.MAPSTATE_NONE;
					Global.hitSe(0, 1, 1);
				} else if (map[tile_num] == MainGame.MAPSTATE_MEAT || map[tile_num] == MainGame.MAPSTATE_C_MEAT) {//ごはん
					// Eating lasts 150 frames and is followed by a 30-frame pause.
					setState(STATE_EAT, (short) 150);
					mPosX = tile_x * 32 + 32 * 0.5f;
					mPosY = tile_y * 32 + 32 * 0.5f;
					// Meat becomes an empty chip, and meat on cobble becomes cobble again.
					map[tile_num] = map[tile_num] == MainGame.MAPSTATE_MEAT ? MainGame.MAPSTATE_NONE : MainGame.MAPSTATE_COBBLE;//水分無ければ空き地に、あれば水場にかえる
					Global.hitSe(5, 1, 1);
				}
			}
		}
	}

	public void draw(GL10 gl) {
		if (mState == STATE_DEAD) {
			return;
		}

		float flip;
		if (mState == STATE_STOP || mState == STATE_WALK) {
			if (mAngle >= -((float) Math.PI / 2) && mAngle <= ((float) Math.PI / 2)) {
				flip = 1;
			} else {
				flip = -1;
			}
		} else {
			flip = 1;
		}

		gl.glPushMatrix();
		{
			Animation.Data anmData = null;
			if (Global.anm != null) {
				anmData = Global.anm.getData(mAnmPrm);
			}
			gl.glTranslatef(mPosX - MainGame.MAPDRAW_OFFS_X, mPosY - MainGame.MAPDRAW_OFFS_Y, -mPosY / 960.0f);
			gl.glScalef(+flip, +1.0f, 1.0f);
			if (anmData != null) {
				GraphicUtil.drawTexture(gl, anmData.OffsX * 1.f, anmData.OffsY + -8 * 2 * 1.0f, 0, 0, 0, Global.renderer.getTexId(MyRenderer.TEXID_CHARACTER), anmData.U * 1.f, anmData.V + 0 * 1.f, anmData.SizeX * 1.f, anmData.SizeY * 1.f, 1.f, 1.f, 1.f, 1.f, GraphicUtil.BLEND.NORMAL);
			}
		}
		gl.glPopMatrix();
	}

	private boolean checkSpace(byte[] map, float x, float y) {
		// Only the bounds are checked: both coordinates must lie within 0 to 255, the 8×8 tile
		// area.
		if (y >= 8 * 32) {
			return false;
		}
		if (y < 0) {
			return false;
		}
		if (x >= 8 * 32) {
			return false;
		}
		if (x < 0) {
			return false;
		}
		return true;
	}
}
