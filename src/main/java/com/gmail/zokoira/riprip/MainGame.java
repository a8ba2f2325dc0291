/*
 * Runs one play session of a grid-digging game on an 8x8 board whose chip states live in
 * mMapState, shared by the taps in update(), the Bomb blasts and draw(). Characters, ghosts, bats,
 * bombs and floating score labels sit in fixed pools built once in the constructor and reused by
 * slot, so no gameplay object is allocated while playing. Each update() call is one frame, and the
 * constants count 60 frames to a second. It drives a state machine: START, then MAIN, then CLEAR,
 * LEVELUP and back to MAIN, with STOP, TUTORIAL and GAMEOVER as branches. reset() must run before
 * the first update() or draw(), because it sets rand and builds the level through setLevel.
 */
package com.gmail.zokoira.riprip;

import android.content.Context;
import android.content.SharedPreferences;

import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.GraphicUtil;
import com.gmail.zokoira.openglrenderer.MapChipDraw;
import com.gmail.zokoira.openglrenderer.MyRenderer;
import com.gmail.zokoira.openglrenderer.ParticleSystem;
import com.gmail.zokoira.openglrenderer.ScreenCapture;
import com.gmail.zokoira.openglrenderer.VirtualButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/*
 * メイン処理を司る
 */
public class MainGame {
	/**
	 * Frames of no touch in MAIN before the idle pose becomes STAND_WAIT: 600 frames is 10
	 * seconds.
	 */
	public static final int		STAND_WAIT_COUNT= 600;
	/**
	 * Stamina regained on each MAIN frame, so an empty bar refills to STAMINA_MAX in 500 frames.
	 */
	public static final int		STAMINA_RECOVERY= 2;
	/**
	 * Length of fever in frames. While it lasts, stamina is held at maximum and digging costs
	 * nothing.
	 */
	public static final int		FEVER_TIME		= 600;
	/**
	 * Frames between ghost spawns once mGhostCount has dropped below zero.
	 */
	public static final int		GHOST_DELAY		= 30;

	public static final int		MAPCHIP_WIDTH	= 32;
	public static final int		MAPCHIP_HEIGHT	= 32;
	public static final int		MAP_WIDTH		= 8;
	public static final int		MAP_HEIGHT		= 8;
	public static final int		MAP_SIZE		= MAP_WIDTH * MAP_HEIGHT;
	public static final int		STAMINA_MAX		= 1000;
	/**
	 * Offsets between touch coordinates and map pixel space. Touches add them before hit tests,
	 * and map-space positions subtract them when effects are placed. MAPDRAW_OFFS_X works out to
	 * 32 * 8 / 2 = 128.
	 */
	public static final int		MAPDRAW_OFFS_X	= MAPCHIP_WIDTH * MAP_WIDTH / 2;
	public static final int		MAPDRAW_OFFS_Y	= 192;
	public static final int		BAT_MAX			= 4;
	public static final int		GHOST_MAX		= 32;
	public static final int		BOMB_MAX		= 16;
	public static final int		DRAWGETSCORE_NUM= 16;
	public static final int		CHARA_MAX		= 24;
	public static final int		ITEM_MAX		= 99;
	/**
	 * A dig needs at least this much stamina and, outside fever, uses it up. From a full 1000 that
	 * allows five digs (1000 - 5 * 180 = 100), after which the 100 left is too little.
	 */
	public static final int		STAMINA_COST	= 180;
	public static final int		LEVEL_START		=  1;
	public static final int		LEVEL_MAX		= 99;
	/**
	 * Timers are in frames: 15 * 60 is 900 frames, or 15 seconds at 60 frames each.
	 */
	public static final int		TIME_PLUS		= 15 * 60;		// 15sec
	public static final int		BAT_COUNT		= 14 * 60;		// 14sec
	public static final int 	GHOST_COUNT		= 20 * 60;		// 20sec
	public static final int		TIME_LIMIT		= 120 * 60;		// 2min

	/**
	 * Positive values add to the score. Negative ones go through setGetScore, which takes score *
	 * 60 frames off the time limit, so SCORE_BOMB costs 10 seconds and SCORE_HIT 3. SCORE_TIME is
	 * paid per leftover second during CLEAR.
	 */
	public static final int		SCORE_FLOWER	= 100;
	public static final int		SCORE_BOMB		= -10;
	public static final int		SCORE_GHOST_HIT	= -1;
	public static final int		SCORE_HIT		= -3;
	public static final int		SCORE_RIP		= 500;
	public static final int		SCORE_TIME		= 10;

	/**
	 * Chip states are also the chip indices that draw() hands to mMapChipDraw. A tap deepens a
	 * chip one step at a time, from NONE through HOLE1 to HOLE4.
	 */
	public static final byte	MAPSTATE_NONE	= 0;	// 0	0x00	0	0				何もない

	public static final byte	MAPSTATE_HOLE1	= 1;	// 1	0x01	0	1	1			穴開いてる
	public static final byte	MAPSTATE_HOLE2	= 2;	// 2	0x02	0	2	2
	public static final byte	MAPSTATE_HOLE3	= 3;	// 3	0x03	0	3	3
	public static final byte	MAPSTATE_HOLE4	= 4;	// 4	0x04	0	4	4

	public static final byte	MAPSTATE_STONE	= 5;	// 5	0x05
	public static final byte	MAPSTATE_FLOWER	= 6;	// 6	0x06
	public static final byte	MAPSTATE_MEAT	= 7;	// 7	0x07

	/**
	 * setLevel seeds SOIL3. Each tap lowers it by one, and a tap on SOIL1 clears the chip and
	 * gives a reward.
	 */
	public static final byte	MAPSTATE_BOMB	= 8;	// 8	0x08	0	8	8			爆弾
	public static final byte	MAPSTATE_SOIL1	= 9;	// 9	0x09	0	9	9			土
	public static final byte	MAPSTATE_SOIL2	= 10;	// 10	0x0a	0	10	10
	public static final byte	MAPSTATE_SOIL3	= 11;	// 11	0x0b	0	11	11
	public static final byte	MAPSTATE_SOIL4	= 12;	// 12	0x0c	0	12	12

	/**
	 * checkCobble groups these three: a blast turns them into HOLE2 and every other chip into
	 * HOLE4. Dropping meat or a bomb on cobble gives the C_ variant, so the cobble marker
	 * survives.
	 */
	public static final byte	MAPSTATE_COBBLE	= 13;	// 13	0x0d	0	13	13			敷石
	public static final byte	MAPSTATE_C_MEAT	= 14;	// 14	0x0e
	public static final byte	MAPSTATE_C_BOMB	= 15;	// 15	0x0f

	/**
	 * Pose numbers pick sprite cells in draw(): column pose % 3 and row pose / 3, each 170 pixels
	 * square.
	 */
	public static final byte	STAND_NONE		=  0;
	public static final byte	STAND_WAIT		=  1;
	public static final byte	STAND_HIT		=  2;
	public static final byte	STAND_BOMB		=  3;
	public static final byte	STAND_RIP		=  4;
	public static final byte	STAND_PANT		=  5;
	public static final byte	STAND_FEVER		=  6;	// テンプレートの縦の数と合わせる（変更禁止）

	/**
	 * Has the same value as STAND_NONE; update() sets it as the base pose at the start of each
	 * MAIN frame.
	 */
	public static final byte	STAND_IDOL		=  0;	// テンプレート作る時の基本ポーズ

	/**
	 * Kept in mGameState. update() and draw() each switch on it, and every transition also sets
	 * mStagingCnt back to 0.
	 */
	private enum GAME_STATE {
		START, MAIN, STOP, CLEAR, LEVELUP, GAMEOVER, TUTORIAL,
	}

	/**
	 * A touch state is its button index plus one (mTouchState = i + 1, and draw() uses mTouchState
	 * - 1), so the two lists must keep the same order. NONE means no item is being held.
	 */
	public static final byte	TOUCHSTATE_NONE	= 0;
	public static final byte	TOUCHSTATE_STONE= 1;
	public static final byte	TOUCHSTATE_FLOWER=2;
	public static final byte	TOUCHSTATE_MEAT	= 3;
	public static final byte	TOUCHSTATE_BOMB	= 4;
	public static final int		TOUCHBTN_NUM	= 4;
	public static final byte	TOUCHBTN_STONE	= 0;
	public static final byte	TOUCHBTN_FLOWER	= 1;
	public static final byte	TOUCHBTN_MEAT	= 2;
	public static final byte	TOUCHBTN_BOMB	= 3;

	// 地面の上に描く背景のマップチップ（MAP_WIDTH x (MAP_HEIGHT + 1)）
	private static final byte[]	map = {
		16, 17, 18, 19, 20, 16, 17, 18,
		24, 25, 24, 25, 24, 25, 24, 25,
		25, 24, 25, 24, 25, 24, 25, 24,
		24, 25, 24, 25, 24, 25, 24, 25,
		25, 24, 25, 24, 25, 24, 25, 24,
		24, 25, 24, 25, 24, 25, 24, 25,
		25, 24, 25, 24, 25, 24, 25, 24,
		24, 25, 24, 25, 24, 25, 24, 25,
		25, 24, 25, 24, 25, 24, 25, 24,
	};

	/**
	 * Used to switch the thread to the title screen and reset its title when the player leaves.
	 */
	private MyGameThread		mGameThread;

	private MapChipDraw			mMapChipDraw;
	/**
	 * Item counts indexed by TOUCHBTN_*. The value -1 marks a count that never runs out: a button
	 * is usable when its count is above 0 or equal to -1, and draw() shows no number for it. Gains
	 * are capped at ITEM_MAX, which fits in a byte.
	 */
	private byte[]				mItemNum;
	private byte[]				mMapState;
	private GAME_STATE			mGameState;
	/**
	 * Frame counter shared by the START, CLEAR, LEVELUP, GAMEOVER and TUTORIAL sequences.
	 */
	private int					mStagingCnt;
	/**
	 * Counts down to the next bat spawn and is reloaded with BAT_COUNT.
	 */
	private int					mBatCount;
	/**
	 * Counts down to a ghost wave, then keeps going below zero while the wave spawns.
	 * mGhostGenerate, set to level - 1, sets how long the wave lasts.
	 */
	private int					mGhostCount;
	private int					mGhostGenerate;
	/**
	 * Static, and loaded again from Global.rand in reset(), mapDig() and update(). Bomb.update()
	 * draws from it as well.
	 */
	private static Random		rand;
	private Character[]			mChara;
	/**
	 * Holds the same Character objects as mChara. Only this list is re-sorted for drawing, so
	 * indexes into mChara keep their order.
	 */
	private ArrayList<Character>mDrawCharas;
	private Ghost[]				mGhost;
	private Bat[]				mBat;
	private Bomb[]				mBomb;
	/**
	 * Stays within 0..STAMINA_MAX: recovery is capped, and a dig only spends STAMINA_COST when at
	 * least that much is left.
	 */
	private int					mStamina;
	private int					mFeverTime;
	private VirtualButton[]		mTouchBtn;
	private VirtualButton		mBtnStop;
	private VirtualButton		mBtnScreenShot;
	private VirtualButton		mBtnRestart;
	private VirtualButton		mBtnBack;
	private DrawGetScore[]		mDrawGetScore;
	private int					mScore;
	private int					mGameLevel;
	/**
	 * Remaining play time in frames. draw() shows it as whole seconds.
	 */
	private int					mTimeLimit;
	private byte				mTouchState;
	/**
	 * Where the last touch was, used by draw() to draw the held item under the finger.
	 */
	private float				mTouchX;
	private float				mTouchY;
	private short				mWaitCount;
	private byte				mStandIdol;
	private byte				mStandMotion;
	private short				mStandCount;
	private short				mStandCountMax;
	/**
	 * Index of the guide that is due, or -1. mTutorialDelay counts down the frames before the game
	 * pauses to show it.
	 */
	private short				mTutorial;
	private short				mTutorialDelay;

	//コンストラクタ
	public MainGame(MyGameThread gameThread) {
		// Every pool is filled here once; reset() and setLevel() only re-initialise the objects
		// that already exist.
		mGameThread = gameThread;
		mMapChipDraw = new MapChipDraw();
		mItemNum = new byte[TOUCHBTN_NUM];
		mMapState = new byte[MAP_SIZE];
		mChara = new Character[CHARA_MAX];
		mDrawCharas = new ArrayList<Character>();
		for (int i = 0; i < CHARA_MAX; i++) {
			mChara[i] = new Character();
			mDrawCharas.add(mChara[i]);
		}
		mGhost = new Ghost[GHOST_MAX];
		for (int i = 0; i < GHOST_MAX; i++) {
			mGhost[i] = new Ghost();
		}
		mBat = new Bat[BAT_MAX];
		for (int i = 0; i < BAT_MAX; i++) {
			mBat[i] = new Bat();
		}
		mBomb = new Bomb[BOMB_MAX];
		for (int i = 0; i < BOMB_MAX; i++) {
			mBomb[i] = new Bomb();
		}
		mDrawGetScore = new DrawGetScore[DRAWGETSCORE_NUM];
		for (int i = 0; i < DRAWGETSCORE_NUM; i++) {
			mDrawGetScore[i] = new DrawGetScore();
		}
		mTouchBtn = new VirtualButton[TOUCHBTN_NUM];
		for (int i = 0; i < TOUCHBTN_NUM; i++) {
			// Lays the item buttons out in a zigzag: x is -56 for even i and -104 for odd i, and y
			// runs 116, 144, 172, 200.
			mTouchBtn[i] = new VirtualButton(VirtualButton.TYPE.CIRCLE, -48 - 8 + (i % 2) * -48,116 + (i * 28),32,0);
		}
		mBtnStop			= new VirtualButton(VirtualButton.TYPE.RECTANGLE, 128 - 9,-256 + 32,32,32);
		mBtnScreenShot		= new VirtualButton(VirtualButton.TYPE.RECTANGLE,-128 + 9,-256 + 32,32,32);
		mBtnRestart			= new VirtualButton(VirtualButton.TYPE.RECTANGLE,-64,0,64,64);
		mBtnBack			= new VirtualButton(VirtualButton.TYPE.RECTANGLE, 64,0,64,64);
	}

	/**
	 * Starts a new game at level 1 in the START state. Any existing particles are cleared.
	 */
	public void reset() {
		rand = Global.rand;
		mMapChipDraw.init(Global.renderer.getTexId(MyRenderer.TEXID_MAPCHIP), 9 - 1, 15 - 1, MAPCHIP_WIDTH, MAPCHIP_HEIGHT, MAPCHIP_WIDTH, MAPCHIP_HEIGHT);
		mScore = 0;
		// The stone count is -1, so stones never run out. Flowers start at 0 and come from tapping
		// flower chips.
		mItemNum[TOUCHBTN_STONE ] = -1;
		mItemNum[TOUCHBTN_FLOWER] =  0;
		mItemNum[TOUCHBTN_MEAT  ] =  5;
		mItemNum[TOUCHBTN_BOMB  ] =  5;
		setLevel(LEVEL_START);
		mGameState = GAME_STATE.START;
		mStagingCnt = 0;
		if (Global.particle != null) {
			Global.particle.alldelete();
		}
	}

	/**
	 * Rebuilds the board, the timers and the characters for a level, and clamps levels above
	 * LEVEL_MAX to 99. It runs on a new game and after each clear.
	 */
	private void setLevel(int level) {
		mGameLevel = level;
		if (mGameLevel > LEVEL_MAX) {
			mGameLevel = LEVEL_MAX;
		}
		// Hands the current score and level to Score before the board is rebuilt.
		Score.scoreUpdate(mScore, mGameLevel);
		mTimeLimit = TIME_LIMIT;
		mGhostCount = GHOST_COUNT;
		mGhostGenerate = mGameLevel - 1;
		mBatCount = BAT_COUNT;
		mStamina = STAMINA_MAX;
		mFeverTime = 0;
		mTouchState = TOUCHSTATE_NONE;
		mWaitCount  = 0;
		mStandIdol   = STAND_NONE;
		mStandMotion = STAND_NONE;
		mStandCount = 0;
		mStandCountMax = 0;

		// Each chip has a 1 in 6 chance of starting as a flower.
		for (int i = 0; i < MAP_SIZE; i++) {
			mMapState[i] = MAPSTATE_NONE;
			if (rand.nextInt(6) == 0) {
				mMapState[i] = MAPSTATE_FLOWER;
			}
		}
		if (mGameLevel >= 10) {
			// Cobble chips number level / 5 - 1, up to 8: level 10 gives 1 and level 45 or more
			// gives 8. Random picks can hit the same chip twice, so fewer chips may change.
			int cobble = mGameLevel / 5 - 1;
			if (cobble >= 8) {
				cobble = 8;
			}
			for (int i = 0; i < cobble; i++) {
				mMapState[rand.nextInt(MAP_SIZE)] = MAPSTATE_COBBLE;
			}
		}
		if (mGameLevel >= 5) {
			// Soil chips number level / 4, up to 8: level 5 gives 1 and level 32 or more gives 8.
			// Soil is placed after cobble, so it can overwrite cobble or flower chips.
			int burst = mGameLevel / 4;
			if (burst >= 8) {
				burst = 8;
			}
			for (int i = 0; i < burst; i++) {
				mMapState[rand.nextInt(MAP_SIZE)] = MAPSTATE_SOIL3;
			}
		}

		// Live characters number level / 2 + 3, up to CHARA_MAX: level 1 gives 3 and level 42 or
		// more gives all 24.
		int add = mGameLevel / 2 + 3;
		if (add > CHARA_MAX) {
			add = CHARA_MAX;
		}
		// setParam receives a value in [offsBase, 2 * offsBase). At level 1 that is 45..89, and
		// from level 70 on it is 10..19.
		int offsBase = 45 - mGameLevel / 2;
		if (offsBase < 10) {
			offsBase = 10;
		}

		// Every slot is reset, but only the first add slots are given a parameter, a state and a
		// position. The rest stay as reset() leaves them.
		for (int i = 0; i < CHARA_MAX; i++) {
			mChara[i].reset();
			if (add > 0) {
				add--;
				mChara[i].setParam((short)(rand.nextInt(offsBase) + offsBase));
				mChara[i].setState(Character.STATE_STOP,(short)15);
				// Each character starts at the centre of a random chip, and two may share one.
				mChara[i].setPos(rand.nextInt(MAP_WIDTH) * MAPCHIP_WIDTH + MAPCHIP_WIDTH / 2,
							 rand.nextInt(MAP_HEIGHT) * MAPCHIP_HEIGHT + MAPCHIP_HEIGHT / 2);
			}
		}

		for (int i = 0; i < GHOST_MAX; i++) {
			mGhost[i].reset();
		}

		for (int i = 0; i < BAT_MAX; i++) {
			mBat[i].reset();
		}

		for (int i = 0; i < BOMB_MAX; i++) {
			// An index of -1 frees a bomb slot. A label with countMax 0 reports getFlag() false,
			// so it counts as free.
			mBomb[i].set(-1,0);
		}
		for (int i = 0; i < DRAWGETSCORE_NUM; i++) {
			mDrawGetScore[i].set(0,0,0,0);
		}
		mTutorial = -1;
		mTutorialDelay = 0;
	}

	/**
	 * Arms the first free bomb slot with a fuse of wait frames. When all 16 slots are busy,
	 * nothing is scheduled.
	 */
	private void setBomb(int index, int wait) {
		for (int i = 0; i < BOMB_MAX; i++) {
			if (!mBomb[i].getFlag()) {
				mBomb[i].set(index,wait);
				break;
			}
		}
	}

	/**
	 * Positive scores add to mScore. Zero or negative scores subtract score * 60 frames from the
	 * time limit, floored at 0: SCORE_HIT (-3) removes 180 frames. Zero takes the second branch
	 * and removes nothing. A floating label then goes into the first free slot, or is skipped if
	 * all 16 are busy.
	 */
	public void setGetScore(float x,float y, int score,int wait) {
		if (score > 0) {
			mScore += score;
		} else {
			mTimeLimit += (score * 60);
			if (mTimeLimit < 0) {
				mTimeLimit = 0;
			}
		}
		for (int i = 0; i < DRAWGETSCORE_NUM; i++) {
			if (!mDrawGetScore[i].getFlag()) {
				mDrawGetScore[i].set(x,y,score,wait);
				break;
			}
		}
	}

	/**
	 * Only the first free slot (STATE_DEAD) is used; with every slot in use the request is dropped.
	 * batGenerate works the same way.
	 */
	private void ghostGenerate(float x, float y, float angle, float speed) {
		for (int i = 0; i < GHOST_MAX; i++) {
			if (mGhost[i].getState() == Ghost.STATE_DEAD) {
				mGhost[i].generate(x,y,angle,speed);
				break;
			}
		}
	}

	private void batGenerate(byte type, float x, float y, float angle, float speed) {
		for (int i = 0; i < BAT_MAX; i++) {
			if (mBat[i].getState() == Bat.STATE_DEAD) {
				mBat[i].generate(type,x,y,angle,speed);
				break;
			}
		}
	}

	private void setStandIdol(byte idol) {
		mStandIdol = idol;
	}

	/**
	 * Plays a motion pose over the idle pose for count frames. update() counts mStandCount up to
	 * the maximum and then clears it.
	 */
	private void hitStandMotion(byte motion,short count) {
		mStandMotion = motion;
		mStandCount = 0;
		mStandCountMax = count;
	}

	/**
	 * Spends STAMINA_COST unless fever is running, plays a sound and throws eight dirt particles.
	 * Callers check mStamina >= STAMINA_COST first, so stamina cannot go below 0.
	 */
	private void mapDig(float hitX, float hitY) {
		rand = Global.rand;

		if (mFeverTime == 0) {
			mStamina -= STAMINA_COST;
		}
		Global.hitSe(1, 1.0f, 1.0f);
		for (int j = 0; j < 8; j++) {
			if (Global.particle != null) {
				Global.particle.generate(ParticleSystem.TYPE_FALL,(short)(30 - rand.nextInt(15)),0.1f,hitX,hitY, (rand.nextFloat() - 0.5f) * 2.0f,(rand.nextFloat() - 1.0f) * 2.0f, 16,16, 0,0, 256 + (rand.nextInt(3) * 16),128, 16,16, 1.0f,1.0f,1.0f,1.0f, GraphicUtil.BLEND.NORMAL, false);
			}
		}
	}
	/**
	 * Applies a bat or soil reward. Candy starts fever, a clock adds 15 seconds with no cap, and
	 * meat or a bomb adds one to that item's count, capped at 99. The item number also picks the
	 * icon column, at 256 + item * 32 on texture row 192.
	 */
	private void itemGet(int item,float hitX,float hitY) {
		switch(item) {
		case Bat.ITEM_CANDY:
			mFeverTime = FEVER_TIME;
			break;
		case Bat.ITEM_CLOCK:
			mTimeLimit += TIME_PLUS;
			break;
		case Bat.ITEM_MEAT:
			mItemNum[TOUCHBTN_MEAT]++;
			if (mItemNum[TOUCHBTN_MEAT] > ITEM_MAX) {
				mItemNum[TOUCHBTN_MEAT] = ITEM_MAX;
			}
			break;
		case Bat.ITEM_BOMB:
			mItemNum[TOUCHBTN_BOMB]++;
			if (mItemNum[TOUCHBTN_BOMB] > ITEM_MAX) {
				mItemNum[TOUCHBTN_BOMB] = ITEM_MAX;
			}
			break;
		default:
			break;
		}
		if (Global.particle != null) {
			Global.particle.generate(ParticleSystem.TYPE_NONE,(short)(40),0.0f,hitX,hitY, 0,0, MAPCHIP_WIDTH,MAPCHIP_HEIGHT, 0,0, 256 + (item * MAPCHIP_WIDTH),192, MAPCHIP_WIDTH,MAPCHIP_HEIGHT, 1.0f,1.0f,1.0f,1.0f, GraphicUtil.BLEND.NORMAL, false);
		}
		if (Global.particle != null) {
			Global.particle.generate(ParticleSystem.TYPE_SCALE,(short)(35),1.02f,hitX,hitY, 0,0, MAPCHIP_WIDTH,MAPCHIP_HEIGHT, 0,0, 256 + (item * MAPCHIP_WIDTH),192, MAPCHIP_WIDTH,MAPCHIP_HEIGHT, 1.0f,1.0f,1.0f,1.0f, GraphicUtil.BLEND.ADD, true);
		}
		if (Global.particle != null) {
			Global.particle.generate(ParticleSystem.TYPE_SPEED,(short)(30),1.02f,hitX,hitY, 0,0, 64,64, 0,0.05f, 256 + (3 * 64),160, 64,64, 1.0f,1.0f,1.0f,0.5f, GraphicUtil.BLEND.ADD, true);
		}
		Global.hitSe(0, 1.0f, 1.0f);
	}
	public void update() {
		rand = Global.rand;

		// While paused, score labels and stand motions stop counting down, so they resume where
		// they left off.
		if (mGameState != GAME_STATE.STOP) {
			for (int i = 0; i < DRAWGETSCORE_NUM; i++) {
				mDrawGetScore[i].update();
			}
			if (mStandMotion != STAND_NONE) {
				if (mStandCount < mStandCountMax) {
					mStandCount++;
				} else {
					mStandMotion = STAND_NONE;
					mStandCount = 0;
					mStandCountMax = 0;
				}
			}
		}

		switch (mGameState) {
		case START:
			// Plays a sound on the first frame and hands over to MAIN with background music after
			// 300 frames (5 seconds).
			mStagingCnt++;
			if (mStagingCnt == 1) {
				Global.hitSe(6, 1.0f, 1.0f);
			} else if (mStagingCnt == 300) {
				mGameState = GAME_STATE.MAIN;
				mStagingCnt = 0;
				if (Global.bgm != null) {
					Global.bgm.start(rand.nextInt(2), 1.0f);
				}
			}
			break;
		case STOP:
			// Resuming goes back to MAIN with no reset. Going back records the score and leaves
			// for the title screen.
			if (mBtnRestart.getTouchedTrg()) {
				mGameState = GAME_STATE.MAIN;
			} else if (mBtnBack.getTouchedTrg()) {
				Score.scoreUpdate(mScore, mGameLevel);

				mGameThread.mState = MyGameThread.STATE.TITLE;
				mGameThread.mTitle.reset();
				if (Global.bgm != null) {
					Global.bgm.stop();
				}
			}
			break;
		case CLEAR:
			if (Global.particle != null) {
				Global.particle.update();
			}
			for (int i = 0; i < CHARA_MAX; i++) {
				mChara[i].update(mMapState);
			}
			mStagingCnt++;
			// At frame 120 the counter is stepped back while at least 60 frames remain, so each
			// frame turns one leftover second into SCORE_TIME. With 210 frames left: 210, 150, 90,
			// 30, which is +30 points. The last 30 frames are lost when setLevel reloads
			// TIME_LIMIT at frame 240.
			if (mStagingCnt == 120) {
				if (mTimeLimit >= 60) {
					mStagingCnt--;
					mTimeLimit -= 60;
					mScore += SCORE_TIME;
				}
			} else if (mStagingCnt == 240) {
				// The next level's board is built here, before LEVELUP is shown, so LEVELUP
				// already draws the new mGameLevel.
				setLevel(mGameLevel + 1);
				mGameState = GAME_STATE.LEVELUP;
				mStagingCnt = 0;
			}
			break;
		case LEVELUP:
			mStagingCnt++;
			if (mStagingCnt == 180) {
				mGameState = GAME_STATE.MAIN;
				mStagingCnt = 0;
			}
			break;
		case GAMEOVER:
			if (Global.particle != null) {
				Global.particle.update();
			}
			// The counter stops at 150, and only from then on do the buttons respond, matching the
			// buttons draw() shows. Restart calls reset(), which starts again from level 1.
			if (mStagingCnt < 150) {
				mStagingCnt++;
			}
			if (mStagingCnt == 150) {
				if (mBtnRestart.getTouchedTrg()) {
					reset();
					if (Global.bgm != null) {
						Global.bgm.stop();
					}
				} else if (mBtnBack.getTouchedTrg()) {
					mGameThread.mState = MyGameThread.STATE.TITLE;
					mGameThread.mTitle.reset();
					if (Global.bgm != null) {
						Global.bgm.stop();
					}
				} else if (mBtnScreenShot.getTouchedTrg()) {
					ScreenCapture.setScreenshotAndShare("R.I.P.R.I.P.", "R.I.P.R.I.P.", String.format(Locale.US, "#RIPRIP\nLEVEL %d\nSCORE %d", mGameLevel, mScore));
				}
			}
			break;
		case TUTORIAL:
			// Frames 0..45 slide the guide in. At 45 the counter waits for a new touch, then
			// counts on to 90 as the guide slides out. Two new touches in one frame both count,
			// which only moves the counter further into the slide-out.
			if (mStagingCnt < 45) {
				mStagingCnt++;
			} else if (mStagingCnt == 45) {
				if (Global.touch != null && Global.touch.getTouched()) {
					int touchNum = Global.touch.getTouchNum();
					for (int jj = 0; jj < touchNum; jj++) {
						int id = Global.touch.getTouchId()[jj];

						if (Global.touch.getTouchTrg(id)) {
							mStagingCnt++;
							Global.hitSe(9, 1.0f, 1.0f);
						}
					}
				}
			} else if (mStagingCnt < 90) {
				mStagingCnt++;
			} else if (mStagingCnt == 90) {
				// Marks the guide as seen and saves the flag in SharedPreferences under a key
				// formatted with its index. commit() writes synchronously, so the flag is stored
				// before play resumes.
				Tutorial.flag[mTutorial] = true;
				if (Global.context != null) {
					SharedPreferences sp = Global.context.getSharedPreferences(Config.PREF_FILE_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean(String.format(Locale.US, Config.PREF_KEY_TUTORIAL,mTutorial), Tutorial.flag[mTutorial]);
					ed.commit();
				}
				mTutorial = -1;
				mTutorialDelay = 0;

				mGameState = GAME_STATE.MAIN;
				mStagingCnt = 0;
			}
			break;
		case MAIN:
			if (Global.particle != null) {
				Global.particle.update();
			}
			// The base pose is reset every frame. Later calls take precedence: wait, then out of
			// breath, then fever.
			setStandIdol(STAND_IDOL);

			if (mWaitCount < STAND_WAIT_COUNT) {
				mWaitCount++;
			} else {
				setStandIdol(STAND_WAIT);
			}
			mStamina += STAMINA_RECOVERY;
			if (mStamina > STAMINA_MAX) {
				mStamina = STAMINA_MAX;
			}
			if (mStamina < STAMINA_COST) {
				setStandIdol(STAND_PANT);
			}
			if (mFeverTime > 0) {
				mStamina = STAMINA_MAX;
				mFeverTime--;
				setStandIdol(STAND_FEVER);
			}

			// When time reaches 0 the state becomes GAMEOVER, but the rest of this MAIN frame
			// still runs.
			if (mTimeLimit > 0) {
				mTimeLimit--;
			} else {
				mTimeLimit = 0;
				mGameState = GAME_STATE.GAMEOVER;
				mStagingCnt = 0;
				Score.scoreUpdate(mScore, mGameLevel);
			}
			if (mBatCount > 0) {
				mBatCount--;
			} else {
				mBatCount = BAT_COUNT;
				int flag = rand.nextInt(2);
				// A bat spawns every BAT_COUNT + 1 frames. flag picks the side: x = -32 heading at
				// angle 0, or x = 288 heading at π. y is 0..223 and speed 0.5..1.4.
				batGenerate((byte)rand.nextInt(Bat.ITEM_NUM),flag * 320 - 32, 0 + rand.nextInt(224),flag == 0?0:(float) Math.PI,0.1f * (5 + rand.nextInt(10)));
			}

			// Once the counter is below zero, a ghost spawns on every frame where it is a multiple
			// of GHOST_DELAY; Java's % gives 0 for -30 and -60. The wave ends at -mGhostGenerate *
			// 30. Level 3 (mGhostGenerate 2) spawns at -30 and -60 and then reloads. At level 1
			// the count reaches -1 and reloads, so no ghost ever spawns.
			mGhostCount--;
			if (mGhostCount < 0) {
				if ((mGhostCount % GHOST_DELAY) == 0) {
					int flag = rand.nextInt(2);
					ghostGenerate(16 + rand.nextInt(224), 16 + rand.nextInt(224), flag == 0?0:(float)Math.PI, 0.1f * (5 + rand.nextInt(10)));
				}
			}
			if (mGhostCount <= -mGhostGenerate * GHOST_DELAY) {
				mGhostCount = GHOST_COUNT;
			}

			int all = 0;
			int fallNum = 0;
			for (int i = 0; i < CHARA_MAX; i++) {
				mChara[i].update(mMapState);
				if (mChara[i].getState() == Character.STATE_DEAD || mChara[i].getState() == Character.STATE_RIP) {
					all++;
				}
				if (mChara[i].getState() == Character.STATE_FALL) {
					fallNum++;
				}
			}
			// Clearing needs every slot, used or not, to be dead or at rest.
			if (all == CHARA_MAX) {
				mGameState = GAME_STATE.CLEAR;
				mStagingCnt = 0;
			}

			int ghostNum = 0;
			for (int i = 0; i < GHOST_MAX; i++) {
				mGhost[i].update(this,mChara);

				if (mGhost[i].getState() != Ghost.STATE_DEAD) {
					ghostNum++;
				}
			}

			int batNum = 0;
			for (int i = 0; i < BAT_MAX; i++) {
				mBat[i].update();

				if (mBat[i].getState() == Bat.STATE_FLY) {
					batNum++;
				}
			}

			for (int i = 0; i < BOMB_MAX; i++) {
				mBomb[i].update(mMapState,mChara);
			}

			// When several guides are due in the same frame, the later checks win: ghost first,
			// then item, then RIP, then basic.
			if (mTutorial == -1) {
				if (!Tutorial.flag[Tutorial.GUIDE_BASIC]) {
					mTutorial = Tutorial.GUIDE_BASIC;
					mTutorialDelay = 90;
				}
				if (fallNum > 0 && !Tutorial.flag[Tutorial.GUIDE_RIP]) {
					mTutorial = Tutorial.GUIDE_RIP;
					mTutorialDelay = 30;
				}
				if (batNum > 0 && !Tutorial.flag[Tutorial.GUIDE_ITEM]) {
					mTutorial = Tutorial.GUIDE_ITEM;
					mTutorialDelay = 90;
				}
				if (ghostNum > 0 && !Tutorial.flag[Tutorial.GUIDE_GHOST]) {
					mTutorial = Tutorial.GUIDE_GHOST;
					mTutorialDelay = 60;
				}
			}
			// The chosen guide waits mTutorialDelay frames before the game pauses into TUTORIAL.
			if (mTutorial != -1) {
				if (mTutorialDelay == 0) {
					mGameState = GAME_STATE.TUTORIAL;
					mStagingCnt = 0;
					Global.hitSe(9, 1.0f, 1.0f);
				} else {
					mTutorialDelay--;
				}
			}
			// Every active touch is processed each frame. mTouchState decides whether a touch acts
			// as a tap or as dropping a held item.
			if (Global.touch != null && Global.touch.getTouched()) {
				int touchNum = Global.touch.getTouchNum();
				for (int jj = 0; jj < touchNum; jj++) {
					int id = Global.touch.getTouchId()[jj];

					float hitX = Global.touch.getXtoId(id);
					float hitY = Global.touch.getYtoId(id);
					mTouchX = hitX;
					mTouchY = hitY;

					if (mTouchState == TOUCHSTATE_NONE) {
						// Any touch with no item held restarts the idle timer.
						mWaitCount = 0;
						if (Global.touch.getTouchTrg(id)) {		//タッチした時の処理
							boolean flag = false;
							// Tap targets are checked in order: bats, ghosts, characters, then the
							// map chip. flag stops the later checks once something takes the tap.
							// Hit tests use a 20 pixel radius in map space. The bat loop has no
							// break, so one tap can collect every flying bat in range.
							for (int i = 0; i < BAT_MAX; i++) {
								float lenX = mBat[i].getX() - (hitX + MAPDRAW_OFFS_X);
								float lenY = mBat[i].getY() - (hitY + MAPDRAW_OFFS_Y);
								if (lenX * lenX + lenY * lenY < 20 * 20) {
									if (mBat[i].getState() == Bat.STATE_FLY) {
										mBat[i].setState(Bat.STATE_AWAY, (short)60);
										itemGet(mBat[i].getItem(),mBat[i].getX() - MAPDRAW_OFFS_X, mBat[i].getY() - MAPDRAW_OFFS_Y);
										flag = true;
									}
								}
							}
							if (!flag) {
								// Only the first ghost that is entering, chasing or hitting is
								// driven off by a tap.
								for (int i = 0; i < GHOST_MAX; i++) {
									float lenX = mGhost[i].getX() - (hitX + MAPDRAW_OFFS_X);
									float lenY = mGhost[i].getY() - (hitY + MAPDRAW_OFFS_Y);
									if (lenX * lenX + lenY * lenY < 20 * 20) {
										if (mGhost[i].getState() == Ghost.STATE_ENTRY
										||  mGhost[i].getState() == Ghost.STATE_CHASE
										||  mGhost[i].getState() == Ghost.STATE_HIT
										) {
											mGhost[i].setState(Ghost.STATE_OUT, (short)60);
											flag = true;
											break;
										}
									}
								}
							}
							if (!flag) {
								// This loop does not break, so one tap can hurt several characters
								// in range, and each one costs 3 seconds.
								for (int i = 0; i < CHARA_MAX; i++) {
									float lenX = mChara[i].getX() - (hitX + MAPDRAW_OFFS_X);
									float lenY = mChara[i].getY() - (hitY + MAPDRAW_OFFS_Y);
									int chipX = (int)mChara[i].getX() / MAPCHIP_WIDTH;
									int chipY = (int)mChara[i].getY() / MAPCHIP_HEIGHT;

									if (lenX * lenX + lenY * lenY < 20 * 20) {
										// A character at rest absorbs the tap with no effect.
										if (mChara[i].getState() == Character.STATE_RIP) {
											flag = true;
										} else if (mChara[i].getState() == Character.STATE_STOP
											|| mChara[i].getState() == Character.STATE_WALK
											|| mChara[i].getState() == Character.STATE_FALL
											|| mChara[i].getState() == Character.STATE_DAMAGE
										) {
											// The character is snapped to the centre of its chip
											// before taking damage.
											mChara[i].setPos(chipX * MAPCHIP_WIDTH + MAPCHIP_WIDTH / 2, chipY * MAPCHIP_HEIGHT + MAPCHIP_HEIGHT / 2);
											mChara[i].setState(Character.STATE_DAMAGE,(short)30);

											Global.hitSe(2 + rand.nextInt(2), 1.0f, 1.0f);
											setGetScore(hitX,hitY,SCORE_HIT,30);
											hitStandMotion(STAND_HIT,(short)60);
											flag = true;
										}
									}
								}
							}
							if (!flag) {
								int index = 0;
								int chipX = 0;
								int chipY = 0;
								// The sign check keeps integer division, which truncates toward
								// zero, from mapping a touch up to 31 pixels left of or above the
								// board onto chip 0.
								if ((hitX + MAPDRAW_OFFS_X) >= 0
								&&  (hitY + MAPDRAW_OFFS_Y) >= 0) {
									chipX = (int)(hitX + MAPDRAW_OFFS_X) / MAPCHIP_WIDTH;
									chipY = (int)(hitY + MAPDRAW_OFFS_Y) / MAPCHIP_HEIGHT;
									index = chipY * MAP_WIDTH + chipX;

									if (chipX >= 0 && chipY >= 0 && chipX < MAP_WIDTH && chipY < MAP_HEIGHT) {
										// Chips from NONE to HOLE3 go one level deeper when
										// stamina allows. HOLE4 and anything above it, apart from
										// flower and soil, ignore the tap.
										if (mMapState[index] >= MAPSTATE_NONE
										&&  mMapState[index] <  MAPSTATE_HOLE4) {
											if (mStamina >= STAMINA_COST) {
												mMapState[index]++;
												mapDig(hitX,hitY);
											}
										} else if (mMapState[index] == MAPSTATE_FLOWER) {
											mMapState[index] = MAPSTATE_NONE;
											mItemNum[TOUCHBTN_FLOWER]++;
											if (mItemNum[TOUCHBTN_FLOWER] > ITEM_MAX) {
												mItemNum[TOUCHBTN_FLOWER] = ITEM_MAX;
											}

											Global.hitSe(4, 1.0f, 1.0f);
											for (int j = 0; j < 8; j++) {
												if (Global.particle != null) {
													Global.particle.generate(ParticleSystem.TYPE_NONE,(short)(30),0.0f,hitX + (rand.nextFloat() - 0.5f) * 32,hitY + (rand.nextFloat() - 0.5f) * 32, 0,(rand.nextFloat() * 0.25f) + 0.1f, 16,16, 0,0, 256 + (3 * 16) + (rand.nextInt(3) * 16),128, 16,16, 1.0f,1.0f,1.0f,1.0f, GraphicUtil.BLEND.NORMAL, true);
												}
											}
										} else if (mMapState[index] >= MAPSTATE_SOIL1
										&& mMapState[index] <= MAPSTATE_SOIL4) {
											if (mStamina >= STAMINA_COST) {
												// SOIL4 to SOIL2 drop by one per dig. SOIL1 clears,
												// and then has a 1 in 8 chance of bringing back the
												// first DEAD slot as a damaged character on that
												// chip; otherwise it gives a random item. With no
												// DEAD slot, the lucky roll gives nothing.
												if (mMapState[index] == MAPSTATE_SOIL1) {
													mMapState[index] = MAPSTATE_NONE;
													if (rand.nextInt(8) == 0) {
														for (int i = 0; i < CHARA_MAX; i++) {
															if (mChara[i].getState() == Character.STATE_DEAD) {
																mChara[i].setParam((short)(rand.nextInt(30) + 30));
																mChara[i].setPos(chipX * MAPCHIP_WIDTH + MAPCHIP_WIDTH / 2, chipY * MAPCHIP_HEIGHT + MAPCHIP_HEIGHT / 2);
																mChara[i].setState(Character.STATE_DAMAGE,(short)30);
																hitStandMotion(STAND_HIT,(short)60);
																break;
															}
														}
													} else {
														itemGet(rand.nextInt(Bat.ITEM_NUM), hitX,hitY);
													}
												} else {
													mMapState[index]--;
												}
												mapDig(hitX,hitY);
											}
										}
									}
								}
							}
							// The item buttons are checked on every touch-down, even one that
							// already acted on the board. The first pressed button with a usable
							// count starts holding that item.
							for (int i = 0; i < TOUCHBTN_NUM; i++) {
								if (mTouchBtn[i].getTouchedTrg()) {
									if (mItemNum[i] > 0
									||  mItemNum[i] == -1	) {
										mTouchState = (byte)(i + 1);
										break;
									}
								}
							}
							if (mBtnStop.getTouchedTrg()) {
								mGameState = GAME_STATE.STOP;
							}
							if (mBtnScreenShot.getTouchedTrg()) {
								Score.scoreUpdate(mScore, mGameLevel);
								ScreenCapture.setScreenshotAndShare("R.I.P.R.I.P.", "R.I.P.R.I.P.", String.format(Locale.US, "#RIPRIP\nLEVEL %d\nSCORE %d", mGameLevel, mScore));
							}
						}
					} else {
						// On release the held item acts, and mTouchState clears whether or not
						// anything was hit, so a missed drop uses up nothing.
						if (Global.touch.getTouchUp(id)) {			//離した時の処理
							switch(mTouchState) {
							case TOUCHSTATE_STONE:
							case TOUCHSTATE_FLOWER:
								// The dragged item acts on the first matching character within 24
								// pixels: a flower on one at rest with fewer than RIP_FLOWER_MAX
								// flowers, or a stone on a fallen one.
								for (int i = 0; i < CHARA_MAX; i++) {
									float lenX = mChara[i].getX() - (hitX + MAPDRAW_OFFS_X);
									float lenY = mChara[i].getY() - (hitY + MAPDRAW_OFFS_Y);
									int chipX = (int)mChara[i].getX() / MAPCHIP_WIDTH;
									int chipY = (int)mChara[i].getY() / MAPCHIP_HEIGHT;

									// The radius here is 24 pixels, larger than the 20 used for
									// taps. The loop only stops on a successful drop, so
									// characters that do not match are skipped.
									if (lenX * lenX + lenY * lenY < 24 * 24) {
										if (mChara[i].getState() == Character.STATE_RIP && mTouchState == TOUCHSTATE_FLOWER) {
											if (mChara[i].getFlower() < Character.RIP_FLOWER_MAX) {
												mChara[i].setFlower((byte)(mChara[i].getFlower() + 1));
												mItemNum[TOUCHBTN_FLOWER]--;
												// Each flower scores 100 times the new flower count:
												// the first scores 100, the second 200.
												setGetScore(hitX,hitY, SCORE_FLOWER * mChara[i].getFlower(),60);
												Global.hitSe(4, 1.0f, 1.0f);
												for (int j = 0; j < 8; j++) {
													if (Global.particle != null) {
														Global.particle.generate(ParticleSystem.TYPE_NONE,(short)(30),0.0f,hitX + (rand.nextFloat() - 0.5f) * 32,hitY + (rand.nextFloat() - 0.5f) * 32, 0,(rand.nextFloat() * 0.25f) + 0.1f, 16,16, 0,0, 256 + (3 * 16) + (rand.nextInt(3) * 16),128, 16,16, 1.0f,1.0f,1.0f,1.0f, GraphicUtil.BLEND.NORMAL, true);
													}
												}
												break;
											}
										} else if (mChara[i].getState() == Character.STATE_FALL && mTouchState == TOUCHSTATE_STONE) {
											// A stone on a fallen character turns it into
											// STATE_RIP and scores SCORE_RIP. The stone count is
											// never lowered.
											mChara[i].setState(Character.STATE_RIP, (short)0);
											Global.hitSe(8, 1.0f, 1.0f);
											setGetScore(hitX,hitY, SCORE_RIP,60);
											hitStandMotion(STAND_RIP,(short)60);

											for (int j = 0; j < 2; j++) {
												if (Global.particle != null) {
													Global.particle.generate(ParticleSystem.TYPE_SPEED,(short)(60),0.95f,mChara[i].getX() - MAPDRAW_OFFS_X, mChara[i].getY() - MAPDRAW_OFFS_Y, j==0?-1.5f:1.5f,0, j==0?-32:32,32, 0,0, 256 + (5 * 32),160, 32,32, 1.0f,1.0f,1.0f,1.0f, GraphicUtil.BLEND.NORMAL, true);
												}
											}
											break;
										}
									}
								}
								break;
							case TOUCHSTATE_MEAT:
							case TOUCHSTATE_BOMB:
								float hitX2 = hitX + MAPDRAW_OFFS_X;
								float hitY2 = hitY + MAPDRAW_OFFS_Y;
								if (hitX2 >= 0 && hitY2 >= 0) {
									int chipX = (int)hitX2 / MAPCHIP_WIDTH;
									int chipY = (int)hitY2 / MAPCHIP_HEIGHT;
									int index = chipY * MAP_WIDTH + chipX;
									if (chipX >= 0 && chipY >= 0 && chipX < MAP_WIDTH && chipY < MAP_HEIGHT) {
										// Meat and bombs only land on empty or cobble chips.
										if (mMapState[index] == MAPSTATE_NONE
										||  mMapState[index] == MAPSTATE_COBBLE) {
											if (mTouchState == TOUCHSTATE_MEAT) {
												mMapState[index] = mMapState[index] != MAPSTATE_COBBLE?MAPSTATE_MEAT:MAPSTATE_C_MEAT;
												mItemNum[TOUCHBTN_MEAT]--;
												if (Global.particle != null) {
													Global.particle.generate(ParticleSystem.TYPE_SCALE,(short)(30),1.01f,chipX * MAPCHIP_WIDTH + MAPCHIP_WIDTH / 2 - MAPDRAW_OFFS_X,chipY * MAPCHIP_HEIGHT + MAPCHIP_HEIGHT / 2 - MAPDRAW_OFFS_Y, 0,-0.35f, MAPCHIP_WIDTH,MAPCHIP_HEIGHT, 0,0, 256 + (3 * MAPCHIP_WIDTH),160, MAPCHIP_WIDTH,MAPCHIP_HEIGHT, 1.0f,1.0f,1.0f,0.5f, GraphicUtil.BLEND.NORMAL, true);
												}
												Global.hitSe(0, 1.0f, 1.0f);
											} else if (mTouchState == TOUCHSTATE_BOMB) {
												mMapState[index] = mMapState[index] != MAPSTATE_COBBLE?MAPSTATE_BOMB:MAPSTATE_C_BOMB;
												mItemNum[TOUCHBTN_BOMB]--;
												// The bomb goes off after 90 frames (1.5 seconds).
												setBomb(index,90);
												Global.hitSe(0, 1.0f, 1.0f);
											}
										}
									}
								}
								break;
							default:
								break;
							}
							mTouchState = TOUCHSTATE_NONE;
						}
					}
				}
			}
			break;
		}
	}
	/**
	 * A floating score label. It is active while mCount is below mCountMax, and a label set with
	 * countMax 0 is inactive at once.
	 */
	private class DrawGetScore {
		private float		mX,mY;
		private int			mScore,mCount,mCountMax;
		public DrawGetScore() {
			mScore = 0;
			mCount = 0;
			mCountMax = 0;
		}
		public boolean getFlag() {
			return !(mCount == mCountMax);
		}
		public void set(float x,float y, int score,int countMax) {
			mX = x;
			mY = y;
			mScore = score;
			mCount = 0;
			mCountMax = countMax;
		}
		public void update() {
			if (mCount < mCountMax) {
				mCount++;
			}
		}
		public void draw(GL10 gl) {
			if (mCount == mCountMax) {
				return;
			}
			// Rises 20 pixels on a sine ease over its life: halfway through (30 of 60 frames),
			// sin(π/4) ≈ 0.71 lifts it about 14 pixels. Values of zero or below are drawn with the
			// second and third colour arguments set to 0.
			float angle = (float) Math.sin((float)mCount / (float)mCountMax * (float)Math.PI / 2);
			float flag = mScore > 0?1:0;
			GraphicUtil.drawNumbers(gl,mScore,0, mX + 12, mY - angle * 20, 0, 0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 0, 8, 16, 1, flag, flag, 1, GraphicUtil.BLEND.NORMAL);
		}
	};
	/**
	 * A timed blast on one map chip. mMapIdx is -1 when the slot is free.
	 */
	private class Bomb {
		private int		mMapIdx,mCount,mCountMax;
		public Bomb(){
			mMapIdx		= -1;
			mCount		= 0;
			mCountMax	= 0;
		}
		public boolean getFlag() {
			return !(mMapIdx == -1);
		}
		public void set(int index,int countMax){
			mMapIdx		= index;
			mCount		= 0;
			mCountMax	= countMax;
		}
		public void update(byte map[],Character chara[]){
			if (mMapIdx != -1) {
				if (mCount < mCountMax) {
					mCount++;
					// If the chip no longer holds a bomb, the counter jumps to the end and the
					// blast happens this frame.
					if (map[mMapIdx] != MAPSTATE_BOMB && map[mMapIdx] != MAPSTATE_C_BOMB) {
						mCount = mCountMax;
					}
				}
				if (mCount == mCountMax) {
					int chipX = mMapIdx % MAP_WIDTH;
					int chipY = mMapIdx / MAP_WIDTH;
					// The bomb chip and its four neighbours become HOLE2 if they are cobble-type
					// and HOLE4 otherwise. That includes flower, soil and meat chips.
					map[mMapIdx] = checkCobble(map[mMapIdx])?MAPSTATE_HOLE2:MAPSTATE_HOLE4;
					// The chipX/chipY checks keep a bomb on an edge chip from reaching into the
					// neighbouring row, or out of the array, through the ±1 and ±MAP_WIDTH
					// offsets.
					if ((chipX + 1) < MAP_WIDTH) {
						map[mMapIdx + 1] = checkCobble(map[mMapIdx + 1])?MAPSTATE_HOLE2:MAPSTATE_HOLE4;
					}
					if ((chipX - 1) >= 0) {
						map[mMapIdx - 1] = checkCobble(map[mMapIdx - 1])?MAPSTATE_HOLE2:MAPSTATE_HOLE4;
					}
					if ((chipY + 1) < MAP_HEIGHT) {
						map[mMapIdx + MAP_WIDTH] = checkCobble(map[mMapIdx + MAP_WIDTH])?MAPSTATE_HOLE2:MAPSTATE_HOLE4;
					}
					if ((chipY - 1) >= 0) {
						map[mMapIdx - MAP_WIDTH] = checkCobble(map[mMapIdx - MAP_WIDTH])?MAPSTATE_HOLE2:MAPSTATE_HOLE4;
					}
					// This hits characters on the blast chip and its four neighbours. Those at
					// rest have their chip reset to MAPSTATE_NONE instead of changing state.
					// Every hit costs SCORE_BOMB seconds.
					for (int i = 0; i < CHARA_MAX; i++) {
						if (chara[i].getState() == Character.STATE_DEAD) {
							continue;
						}
						int charaX = (int)chara[i].getX() / MAPCHIP_WIDTH;
						int charaY = (int)chara[i].getY() / MAPCHIP_HEIGHT;
						boolean flag = false;

						if ((chipX == charaX && chipY == charaY)
						||  ((chipX + 1) == charaX && chipY == charaY)
						||  (chipX == charaX && (chipY + 1) == charaY)
						||  ((chipX - 1) == charaX && chipY == charaY)
						||  (chipX == charaX && (chipY - 1) == charaY)
						) {
							flag = true;
						}
						if (flag) {
							if (chara[i].getState() != Character.STATE_RIP) {
								mChara[i].setPos(charaX * MAPCHIP_WIDTH + MAPCHIP_WIDTH / 2, charaY * MAPCHIP_HEIGHT + MAPCHIP_HEIGHT / 2);
								mChara[i].setState(Character.STATE_DAMAGE, (short)60);
							} else {
								map[charaX + charaY * MAP_WIDTH] = MAPSTATE_NONE;
							}
							setGetScore(chara[i].getX() - MAPDRAW_OFFS_X,chara[i].getY() - MAPDRAW_OFFS_Y, SCORE_BOMB,60);
						}
					}
					// The slot is freed before the effects, so setBomb can reuse it from the next
					// call on.
					mMapIdx = -1;

					for (int j = 0; j < 16; j++) {
						if (Global.particle != null) {
							Global.particle.generate(ParticleSystem.TYPE_SPEED,(short)(30 - rand.nextInt(15)),0.9f,chipX * MAPCHIP_WIDTH + MAPCHIP_WIDTH / 2 - MAPDRAW_OFFS_X,chipY * MAPCHIP_HEIGHT + MAPCHIP_HEIGHT / 2 - MAPDRAW_OFFS_Y, (rand.nextFloat() - 0.5f) * 10,(rand.nextFloat() - 0.5f) * 10, 32,32, 0,0, 256 + (rand.nextInt(3) * 32),160, 32,32, 1.0f,1.0f,1.0f,1.0f, GraphicUtil.BLEND.ADD, true);
						}
					}
					hitStandMotion(STAND_BOMB,(short)90);
					Global.hitSe(7, 1.0f, 1.0f);
				}
			}
		}
	};
	/**
	 * Matches the three chip states that still have cobble under them.
	 */
	private boolean checkCobble(int state){
		return state == MAPSTATE_COBBLE || state == MAPSTATE_C_MEAT || state == MAPSTATE_C_BOMB;
	}
	/**
	 * delta 0 draws the fog fully in place and opaque. delta 1 slides each mirrored half 256 or
	 * 128 pixels outward and fades it to transparent. Negative widths draw the right halves
	 * mirrored.
	 */
	public void drawFog(GL10 gl, float delta) {
		GraphicUtil.drawTexture(gl,-256 * delta - 14,-96,256,256, 0, Global.renderer.getTexId(MyRenderer.TEXID_EFFECT), 0,0, 256,320, 1,1,1,1 - delta, GraphicUtil.BLEND.NORMAL);
		GraphicUtil.drawTexture(gl, 256 * delta + 14,-96,-256,256, 0, Global.renderer.getTexId(MyRenderer.TEXID_EFFECT), 0,0, 256,320, 1,1,1,1 - delta, GraphicUtil.BLEND.NORMAL);
		GraphicUtil.drawTexture(gl, -128 * delta, 4,256,128, 0, Global.renderer.getTexId(MyRenderer.TEXID_EFFECT), 256,0, 256,128, 1,1,1,1 - delta, GraphicUtil.BLEND.NORMAL);
		GraphicUtil.drawTexture(gl,  128 * delta, 4,-256,128, 0, Global.renderer.getTexId(MyRenderer.TEXID_EFFECT), 256,0, 256,128, 1,1,1,1 - delta, GraphicUtil.BLEND.NORMAL);
	}

	/**
	 * Draw order sets the layering: ground circle, background chips, board chips, characters
	 * sorted by Y, ghosts, bats, particles, score labels, the HUD, and finally the overlay for the
	 * current state.
	 */
	public void draw(GL10 gl) {
		GraphicUtil.drawCircle(gl,128, 135,240,192,  218 / 256.0f,83 / 256.0f,2  / 256.0f,1,  218 / 256.0f,164 / 256.0f,2 / 256.0f, 1, GraphicUtil.BLEND.NORMAL);

		// The background layer is one row taller than the board and offset by one chip height, so
		// it also covers the row just outside the board.
		mMapChipDraw.draw(gl,MAPDRAW_OFFS_X,MAPDRAW_OFFS_Y + MAPCHIP_HEIGHT,map,MAP_WIDTH,MAP_HEIGHT + 1, GraphicUtil.BLEND.NORMAL);
		mMapChipDraw.draw(gl,MAPDRAW_OFFS_X,MAPDRAW_OFFS_Y,mMapState,MAP_WIDTH,MAP_HEIGHT, GraphicUtil.BLEND.NORMAL);

		// Sorting only mDrawCharas by ascending Y draws lower-Y characters first, so those with
		// larger Y overlap them.
		Collections.sort(mDrawCharas,new charaComparator());

		for (Character dc : mDrawCharas) {
			dc.draw(gl);
		}
		for (int i = 0; i < GHOST_MAX; i++) {
			mGhost[i].draw(gl);
		}
		for (int i = 0; i < BAT_MAX; i++) {
			mBat[i].draw(gl);
		}

		if (Global.particle != null) {
			Global.particle.draw(gl);
		}
		for (int i = 0; i < DRAWGETSCORE_NUM; i++) {
			mDrawGetScore[i].draw(gl);
		}

		// Shows whole seconds, as frames / 60 truncated, in 3 digits.
		GraphicUtil.drawNumbers(gl,mTimeLimit/60,3, 16,-240 + 14, 0, 0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 64, 16,32, 1,1,1,1, GraphicUtil.BLEND.NORMAL);

		byte pose = mStandIdol;
		if (mStandMotion != STAND_NONE) {
			pose = mStandMotion;
		}
		// Hit, bomb and RIP motions bob the figure with a half sine of 4, 7 and 7 pixels over 8,
		// 15 and 45 frames. After that it rests at 156, since sin(π) is 0.
		float yPos = 156;
		switch(mStandMotion) {
		case STAND_HIT:
			{
				float xx = mStandCount / 8.0f; if (xx >= 1) { xx = 1.0f; }
				yPos = 156 + (float) Math.sin(xx * Math.PI) * 4.0f;
			}
			break;
		case STAND_BOMB:
			{
				float xx = mStandCount / 15.0f; if (xx >= 1) { xx = 1.0f; }
				yPos = 156 + (float) Math.sin(xx * Math.PI) * 7.0f;
			}
			break;
		case STAND_RIP:
			{
				float xx = mStandCount / 45.0f; if (xx >= 1) { xx = 1.0f; }
				yPos = 156 + (float) Math.sin(xx * Math.PI) * 7.0f;
			}
			break;
		default:
			break;
		}
		// Pose 4 (STAND_RIP) picks column 1, row 1: texture offset (170, 170).
		GraphicUtil.drawTexture(gl, 48,yPos, 0,0, 0, Global.renderer.getTexId(MyRenderer.TEXID_STAND),  (pose % 3) * 170,(pose / 3) * 170, 170,170, 1,1,1,1, GraphicUtil.BLEND.NORMAL);

		GraphicUtil.drawTexture(gl, 52,-240 + 10,  0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 16, 40, 16, 1, 1,1,1, GraphicUtil.BLEND.NORMAL);
		GraphicUtil.drawNumbers(gl,mScore,7, 136 - 36,-240 + 26, 0, 0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 0, 8,16, 1,1,1,1, GraphicUtil.BLEND.NORMAL);

		GraphicUtil.drawTexture(gl,-64 -12,-240 + 18,  0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 48, 16, 48, 16, 1, 1,1,1, GraphicUtil.BLEND.NORMAL);
		GraphicUtil.drawNumbers(gl,mGameLevel,2, -64 + 24,-240 + 18, 0, 0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 0, 8,16,1,1,1,1, GraphicUtil.BLEND.NORMAL);

		GraphicUtil.drawTexture(gl,-64 - 8, 80, 0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 128, 96, 112, 32, 1,1,1,1, GraphicUtil.BLEND.NORMAL);

		// Bar width is 0..79 pixels, and 500 stamina gives 39.5. Centring at -99 + w/2 keeps the
		// left edge at -99.
		float staminaW = (mStamina * 79.0f / STAMINA_MAX);
		GraphicUtil.drawTexture(gl,-99 + (staminaW / 2), 78, staminaW,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 242,96, 4,12, 1,1,1,1, GraphicUtil.BLEND.NORMAL);
		if (mFeverTime > 0) {
			float feverW = (mFeverTime * 79.0f / FEVER_TIME);
			// The fever bar's alpha cycles through mFeverTime % 10 / 10, from 0 to 0.9, so it
			// flickers.
			GraphicUtil.drawTexture(gl,-99 + (feverW / 2), 78, feverW,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 242,112, 4,12, 1,1,1,mFeverTime % 10 / 10.0f, GraphicUtil.BLEND.ADD);
		}

		for (int i = 0; i < TOUCHBTN_NUM; i++) {
			float px = mTouchBtn[i].getPosX();
			float py = mTouchBtn[i].getPosY();
			// The held item's icon follows the finger 16 pixels above the touch, while its button
			// background stays in place.
			if ((mTouchState != TOUCHSTATE_NONE) && i == (mTouchState - 1)) {
				px = mTouchX;
				py = mTouchY - 16;
			}
			GraphicUtil.drawTexture(gl,mTouchBtn[i].getPosX(),mTouchBtn[i].getPosY(), 0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 128, 64, 64, 1,1,1,1, GraphicUtil.BLEND.NORMAL);
			// Icons are drawn at half alpha when their button cannot be used.
			GraphicUtil.drawTexture(gl,px,py, 0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 32 * i, 96, 32,32, 1, 1, 1, mItemNum[i] > 0 || mItemNum[i] == -1?1:0.5f, GraphicUtil.BLEND.NORMAL);
			if (mItemNum[i] >= 0) {
				GraphicUtil.drawNumbers(gl,mItemNum[i],2, 12 + mTouchBtn[i].getPosX(), 12 + mTouchBtn[i].getPosY(), 0, 0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 0, 8,16,1,1,1,1, GraphicUtil.BLEND.NORMAL);
			}
		}
		switch(mGameState) {
		case START:
			{
				// Over the 300 START frames the fog opens along a quarter sine while a black cover
				// fades from opaque to clear.
				float ratio = mStagingCnt / 300.0f;
				float angleOpen = (float)Math.sin(ratio * Math.PI / 2);
				drawFog(gl,angleOpen);
				GraphicUtil.drawRectangle(gl,0,0,MyRenderer.DRAW_WIDTH,MyRenderer.DRAW_HEIGHT, 0,0,0,(1.0f - ratio), GraphicUtil.BLEND.NORMAL);
			}
			break;
		case MAIN:
			GraphicUtil.drawTexture(gl,mBtnStop.getPosX(),mBtnStop.getPosY(),  0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 96, 0, 32, 32, 1,1,1,1, GraphicUtil.BLEND.NORMAL);			//STOP
			GraphicUtil.drawTexture(gl,mBtnScreenShot.getPosX(),mBtnScreenShot.getPosY(),  0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 96, 32, 32, 32, 1,1,1,1, GraphicUtil.BLEND.NORMAL);	//CAMERA
			break;
		case STOP:
			GraphicUtil.drawRectangle(gl,0,0,MyRenderer.DRAW_WIDTH,MyRenderer.DRAW_HEIGHT, 0,0,0,0.5f, GraphicUtil.BLEND.NORMAL);
			GraphicUtil.drawTexture(gl,mBtnRestart.getPosX(),mBtnRestart.getPosY(),  0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 128, 0, 64, 64, 1,1,1,1, GraphicUtil.BLEND.NORMAL);
			GraphicUtil.drawTexture(gl,mBtnBack.getPosX(),mBtnBack.getPosY(),  0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 192, 0, 64, 64, 1,1,1,1, GraphicUtil.BLEND.NORMAL);
			break;
		case CLEAR:
			{
				// The fog closes between frames 120 and 240. The banner scales by sin(angle * π)
				// over the first 60 frames, growing from 128x48 to 256x96 and back.
				float angleBright = mStagingCnt >= 120?(mStagingCnt - 120) / 120.0f:0.0f;
				float angleOpen = (float)Math.sin(angleBright * Math.PI / 2);
				drawFog(gl,1.0f - angleOpen);

				float angle = mStagingCnt < 60?mStagingCnt / 60.0f:1.0f;
				float scale = (float) Math.sin(angle * Math.PI);
				GraphicUtil.drawTexture(gl,0,-64,128 + (128 * scale),48 + (48 * scale), 0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 64,128,128,48, 1,1,1,1, GraphicUtil.BLEND.NORMAL);
			}
			break;
		case LEVELUP:
			{
				// The fog opens from frame 60 and is fully open at 180. ld runs from -1 to 1, and
				// ld³ * 240 moves the text from x = 200 at frame 0 to -40 at frame 90 and -280 at
				// frame 180. It slows near the middle.
				float angleBright = mStagingCnt >= 60?(mStagingCnt - 60) / 120.0f:0.0f;
				float angleOpen = (float)Math.sin(angleBright * Math.PI / 2);
				drawFog(gl,angleOpen);
				float ld = ((mStagingCnt - 90) / 90.0f);
				float ld2 = (ld * ld * ld) * 240;
				GraphicUtil.drawTexture(gl,-40-ld2,-64,0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 32, 80, 32,1,1,1,1, GraphicUtil.BLEND.NORMAL);
				GraphicUtil.drawNumbers(gl,mGameLevel,2, 40-ld2,-64, 0, 0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 64,16,32, 1,1,1,1, GraphicUtil.BLEND.NORMAL);
			}
			break;
		case GAMEOVER:
			{
				// A single sine cycle over 60 frames with amplitude 0.3, passed in the slot other
				// calls leave at 0. It holds at 0 after that. The buttons appear at 150, the same
				// frame update() starts reading them.
				float shake = (float) Math.sin(Math.PI * 2 * (mStagingCnt < 60?(mStagingCnt / 60.0f):1));
				float shakeXY = shake * 0.3f;
				GraphicUtil.drawTexture(gl,0,-64,  0,0,shakeXY, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 64, 176, 72 * 2,32, 1,1,1,1, GraphicUtil.BLEND.NORMAL);
				if (mStagingCnt == 150) {
					GraphicUtil.drawTexture(gl,mBtnRestart.getPosX(),mBtnRestart.getPosY(),  0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 192, 64, 64, 1,1,1,1, GraphicUtil.BLEND.NORMAL);
					GraphicUtil.drawTexture(gl,mBtnBack.getPosX(),mBtnBack.getPosY(),  0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 192, 0, 64, 64, 1,1,1,1, GraphicUtil.BLEND.NORMAL);
					GraphicUtil.drawTexture(gl,mBtnScreenShot.getPosX(),mBtnScreenShot.getPosY(),  0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 96, 32, 32, 32, 1,1,1,1, GraphicUtil.BLEND.NORMAL);	//CAMERA
				}
			}
			break;
		case TUTORIAL:
			if (mTutorial != -1) {
				GraphicUtil.drawRectangle(gl,0,0,MyRenderer.DRAW_WIDTH,MyRenderer.DRAW_HEIGHT, 0,0,0,0.5f, GraphicUtil.BLEND.NORMAL);
				// sin(cnt / 90 * π) is 0 at frames 0 and 90 and 1 at frame 45, so the guide slides
				// up from 400 pixels away, holds while update() waits for a touch, then slides
				// back. The guide's row in the texture is mTutorial * 256.
				float angle = (float) Math.sin((float)mStagingCnt / 90 * Math.PI);
				float slide = 272 + 128;
				GraphicUtil.drawTexture(gl,0,slide * (1 - angle),  0,0,0, Global.renderer.getTexId(MyRenderer.TEXID_GUIDE), 0, mTutorial * 256, 256, 256, 1,1,1,1, GraphicUtil.BLEND.NORMAL);
			}
			break;
		}
	}
	class charaComparator implements Comparator<Character> {
		/**
		 * Orders by ascending Y, and equal Y counts as a tie.
		 */
		public int compare(Character lhs, Character rhs) {
			int result = 0;
			if (lhs.getY() == rhs.getY()) {
				result = 0;
			} else if (lhs.getY() > rhs.getY()) {
				result = 1;
			} else {
				result = -1;
			}
			return result;
		}
	}
}
