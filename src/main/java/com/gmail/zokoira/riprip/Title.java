/*
 * Runs the title screen as a frame-driven state machine: update() advances counters and reacts to
 * touches, and draw(GL10) renders from the same fields (mTitleState, mDrawOffs, mFade, mLight).
 * The constructor calls reset(), which puts the screen in START, where it fades in from black and
 * slides the three menu buttons into place before settling in MAIN. From MAIN a tap starts the
 * game through the shared MyGameThread, or opens the config or credit panel, which slides in and
 * out on mDrawOffs[3] over 30 frames. In config, the SE and BGM sliders set volumes that are saved
 * to SharedPreferences on close, and a confirm step can reset saved data through Config.
 */
package com.gmail.zokoira.riprip;

import android.content.Context;
import android.content.SharedPreferences;

import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.GraphicUtil;
import com.gmail.zokoira.openglrenderer.MyRenderer;
import com.gmail.zokoira.openglrenderer.VirtualButton;

import javax.microedition.khronos.opengles.GL10;

/**
 * All timing is counted in calls to update(), so the animation lengths below (30 and 75 frames)
 * assume one update per rendered frame.
 */
public class Title {
    /** 設定値をいじっている状態：なんにもいじっていない。 **/
    public static final byte CONFIG_STATE_NONE = 0;
    /** 設定値をいじっている状態：SE音量 **/
    public static final byte CONFIG_STATE_SE   = 1;
    /** 設定値をいじっている状態：BGM音量 **/
    public static final byte CONFIG_STATE_BGM  = 2;

    /** 音量を動かせる領域の幅 **/
    public static final float CONFIG_VOLUME_SIZE = 160.0f;
    
    /** スライドメニューの項目数 **/
    public static final int DRAW_OFFS_NUM = 4;

    /** 分岐 **/
    private enum TITLE_STATE {
        /**
         * Fades in and slides the menu in without reading touches, then moves to MAIN after 75
         * frames.
         */
        START,
        MAIN,
        END,
        /**
         * Each *_START and *_END state is a 30-frame slide of the panel held in mDrawOffs[3],
         * during which touches are ignored.
         */
        CONFIG_START,
        CONFIG,
        CONFIG_END,
        CREDIT_START,
        CREDIT,
        CREDIT_END,
        /**
         * Entered only from CONFIG, and both of its buttons lead back to CONFIG.
         */
        DATA_RESET,
    }
    /**
     * Written by reset() and update(); draw() uses it to choose which panel and overlay to render.
     */
    private TITLE_STATE mTitleState;

    /** 経過時間 **/
    private int mStagingCnt;
    
    /** ライティング演出の度合い **/
    private float mLight;
    /**
     * Frame counter driving mLight. Values run 1 to 181 and then wrap, so one pulse lasts 181
     * updates.
     */
    private int   mLightCnt;

    /** メニューの描画位置 **/
    private float[] mDrawOffs;
    
    /** 画面フェード **/
    private float mFade;
    
    /**
     * update() leaves the title by writing this thread's mState and resetting its mMainGame.
     */
    private MyGameThread mGameThread;
    
    // タッチパネル処理用
    private VirtualButton mBtnStart;   // スタートボタン
    private VirtualButton mBtnConfig;  // 設定ボタン
    private VirtualButton mBtnCredit;  // クレジットボタン
    // configメニュー内
    private VirtualButton mBtnSE;    // ＳＥボリューム
    private VirtualButton mBtnBGM;   // ＢＧＭボリューム
    private VirtualButton mBtnClose; // 設定閉じるボタン
    private VirtualButton mBtnReset; // データリセットボタン
    // DATA_RESET状態内
    private VirtualButton mBtnResetOK; // リセットＯＫボタン
    private VirtualButton mBtnResetNG; // リセットＮＧボタン

    //設定を書き換えている状態
    private byte          mConfigState;
    

    /**
     * コンストラクタ
     */
    public Title(MyGameThread gameThread) {
        mGameThread = gameThread;

        // メニューの初期オフセット設定：大きさ4つ分。
        mDrawOffs = new float[DRAW_OFFS_NUM];
        
        // ボタン位置の初期化
        mBtnStart   = new VirtualButton(VirtualButton.TYPE.RECTANGLE, -85.0f, 100.0f, 96.0f, 32.0f);
        // The three menu buttons step 10 right and 40 down from each other, which gives the
        // staggered column.
        mBtnConfig  = new VirtualButton(VirtualButton.TYPE.RECTANGLE, -75.0f, 140.0f, 96.0f, 32.0f);
        mBtnCredit  = new VirtualButton(VirtualButton.TYPE.RECTANGLE, -65.0f, 180.0f, 96.0f, 32.0f);
        // The slider buttons are 160 wide, the same as CONFIG_VOLUME_SIZE, so a drag over the
        // button's width covers the whole volume range.
        mBtnSE      = new VirtualButton(VirtualButton.TYPE.RECTANGLE,   16.0f, -36.0f, 160.0f, 32.0f);
        mBtnBGM     = new VirtualButton(VirtualButton.TYPE.RECTANGLE,   16.0f,   4.0f, 160.0f, 32.0f);
        mBtnClose   = new VirtualButton(VirtualButton.TYPE.RECTANGLE,  100.0f,  54.0f, 32.0f, 32.0f);
        mBtnReset   = new VirtualButton(VirtualButton.TYPE.RECTANGLE,  -32.0f,  40.0f,128.0f, 32.0f);
        // OK and NG share a row, symmetric about x = 0. NG uses the same texture cell as the
        // config close button.
        mBtnResetOK = new VirtualButton(VirtualButton.TYPE.RECTANGLE,  -48.0f,  54.0f, 32.0f, 32.0f);
        mBtnResetNG = new VirtualButton(VirtualButton.TYPE.RECTANGLE,   48.0f,  54.0f, 32.0f, 32.0f);

        // The constructor relies on reset() to set the starting state, counters and offsets.
        reset();
    }

    /**
     * リセット
     */
    public void reset() {
        int i;

        // mDrawOffs[0..2] offset the three menu buttons vertically, and mDrawOffs[3] offsets the
        // config or credit panel.
        mTitleState  = TITLE_STATE.START;
        mStagingCnt  = 0;
        // The first update() overwrites this with the sine value.
        mLight       = 1.0f;
        mLightCnt    = 0;
        // 480 keeps the three menu buttons and the panel off screen until their slides begin.
        for (i = 0;i < DRAW_OFFS_NUM;i++) {
            mDrawOffs[i]  = 480.0f;
        }
        // draw() uses mFade as the alpha of a full-screen black rectangle, so 1.0 starts fully
        // black.
        mFade        = 1.0f;
    }

    /**
     * 処理
     */
    public void update() {
        int i;
        int[] touchIds;
        int touchId;
        int touchNum;
        float f,g;

        // ライティングの強さをサイン処理で変更
        mLightCnt++;
        // A full sine period over 180 counts: count 45 gives 1, count 90 gives 0, count 135 gives
        // -1, so mLight swings between -1 and 1.
        mLight = (float)Math.sin((float)mLightCnt * 2.0f * (float)Math.PI / 180.0f);
        if (mLightCnt > 180) {
            mLightCnt = 0;
        }

        switch (mTitleState) {
        
        case START: // スタートイン
            // タッチを受け付けない。
            mStagingCnt++;
            // Frames 1 to 30 fade in linearly. For example, count 15 gives a fade of 0.5, and
            // count 30 gives 0.
            if (mStagingCnt <= 30) {
                // フェードイン。
                mFade = 1.0f - ((float)mStagingCnt / 30.0f);
            } else if (mStagingCnt > 30) {
                // ボタンが出現。
                for (i = 0;i < 3;i++) {
                    // Button i starts 5*i frames later, and its progress is clamped to 0..1 and
                    // then eased with sin. At count 45, button 0 has f = 0.5, so sin(pi/4) = 0.707
                    // and the offset is about 58.6. At count 31 every button's offset is set to
                    // about 200 at once, replacing the 480 from reset().
                    f = ((float)(mStagingCnt - (i * 5) - 30) / 30.0f);
                    if (f < 0.0f) {
                        f = 0.0f;
                    }
                    if (f > 1.0f) {
                        f = 1.0f;
                    }
                    f = (float)Math.sin(f * (float)Math.PI/2.0f);
                    mDrawOffs[i] = (1.0f - f) * 200.0f;
                }
            }
            // By count 75 all three buttons are in place (the last reaches 0 at count 70), so
            // touch handling starts with the menu settled.
            if (mStagingCnt == 75) {
                mTitleState = TITLE_STATE.MAIN;
                mStagingCnt = 0;
            }
            break;

        case MAIN: // 本番
            // Only touches that begin this frame (getTouchTrg) act. The button tests take no touch
            // id, so the loop just gates them on at least one new touch.
            if ((Global.touch != null) && (Global.touch.getTouched())) {
                touchNum = Global.touch.getTouchNum();
                touchIds = Global.touch.getTouchId();
                
                for (i = 0;i < touchNum;i++) {
                    touchId = touchIds[i];
                    if (Global.touch.getTouchTrg(touchId)) {
                        // その瞬間タッチ
                        if (mBtnStart.getTouchedTrg()) {
                            // mTitleState stays MAIN here, so the title resumes in MAIN unless
                            // reset() is called before it is shown again.
                            mGameThread.mState = MyGameThread.STATE.MAIN_GAME;
                            mGameThread.mMainGame.reset();
                        } else if (mBtnConfig.getTouchedTrg()) {
                            mTitleState = TITLE_STATE.CONFIG_START;
                            // The half-alpha overlay dims the menu behind the panel, and 400
                            // places the panel below its resting spot before it slides up.
                            mFade       = 0.5f;
                            mStagingCnt = 0;
                            mDrawOffs[3]= 400.0f;
                            Global.hitSe(9, 1.0f, 1.0f);
                        } else if (mBtnCredit.getTouchedTrg()) {
                            mTitleState = TITLE_STATE.CREDIT_START;
                            mFade       = 0.5f;
                            mStagingCnt = 0;
                            mDrawOffs[3]= 400.0f;
                            Global.hitSe(9, 1.0f, 1.0f);
                        }
                    }
                }
            }
            break;
            
        case CONFIG_START: // コンフィグイン
            // タッチを受け付けない。
            mStagingCnt++;
            // The panel eases out with sin over 30 frames. At count 15, f is 0.707 and the offset
            // is about 117; at count 30 the offset is pinned to exactly 0.
            f = (float)Math.sin(((float)mStagingCnt / 30.0f) * (float)Math.PI/2.0f);
            mDrawOffs[3] = (1.0f - f) * 400.0f;
            if (mStagingCnt == 30) {
                mDrawOffs[3]  = 0.0f;
                mTitleState = TITLE_STATE.CONFIG;
                mStagingCnt = 0;
            }
            break;

        case CONFIG_END: // コンフィグアウト
            // タッチを受け付けない。
            mStagingCnt++;
            // sin(t + pi/2) equals cos(t), so the offset grows from 0 to 400. At count 15 it is
            // about 117; at count 30 it is pinned to 400, which hides the panel.
            f = (float)Math.sin(((float)mStagingCnt / 30.0f) * (float)Math.PI/2.0f + (float)Math.PI/2.0f);
            mDrawOffs[3] = (1.0f - f) * 400.0f;
            if (mStagingCnt == 30) {
                mDrawOffs[3]  = 400.0f;
                mTitleState = TITLE_STATE.MAIN;
                mStagingCnt = 0;
            }
            break;
            
        case CONFIG: // 設定
            // スライドイン中やスライドアウト中にボタンを触っていじってもいいが、まぁどっちでもいいよね。
            if ((Global.touch != null) && (Global.touch.getTouched())) {
                touchNum = Global.touch.getTouchNum();
                touchIds = Global.touch.getTouchId();

                for (i = 0;i < touchNum;i++) {
                    touchId = touchIds[i];
                    if (Global.touch.getTouchTrg(touchId)) {
                        // その瞬間タッチ
                        if (mBtnSE.getTouchedTrg()) {
                            // エスイー音量をいじりたい
                            mConfigState = CONFIG_STATE_SE;
                        } else if (mBtnBGM.getTouchedTrg()) {
                            // ビージーエム音量をいじりたい
                            mConfigState = CONFIG_STATE_BGM;
                        } else if (mBtnClose.getTouchedTrg()) {
                            // 設定終わる
                            mTitleState = TITLE_STATE.CONFIG_END;
                            // The dimming is removed at once, so the menu is at full brightness
                            // while the panel slides out.
                            mFade       = 0.0f;
                            mStagingCnt = 0;
                            Global.hitSe(9, 1.0f, 1.0f);
                            // データセーブ。
                            if (Global.context != null) {
                                // Saving happens only on close. It is skipped when there is no
                                // context, and each volume is written only when its player exists.
                                // commit() writes synchronously on this thread.
                                SharedPreferences pref = Global.context.getSharedPreferences(Config.PREF_FILE_NAME, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                if (Global.se != null) {
                                    editor.putFloat(Config.PREF_KEY_SE_VOLUME, Global.se.getVolume());
                                }
                                if (Global.bgm != null) {
                                    editor.putFloat(Config.PREF_KEY_BGM_VOLUME, Global.bgm.getVolume());
                                }
                                editor.commit();
                            }
                        } else if (mBtnReset.getTouchedTrg()) {
                            // データリセット院は
                            mTitleState = TITLE_STATE.DATA_RESET;
                            // mDrawOffs[3] stays at 0, so returning to CONFIG needs no slide.
                            mFade       = 0.5f;
                            mStagingCnt = 0;
                            Global.hitSe(9, 1.0f, 1.0f);
                        }
                    } else if (Global.touch.getTouchCnt(touchId)) {
                        // タッチ中
                        if (mConfigState == CONFIG_STATE_SE) {
                            // エスイー音量いじってる。
                            f = (mBtnSE.getTouchX() + CONFIG_VOLUME_SIZE/2.0f) / CONFIG_VOLUME_SIZE;
                            if (f < 0.0f) {
                                f = 0.0f;
                            }
                            if (f > 1.0f) {
                                f = 1.0f;
                            }
                            if (Global.se != null) {
                                Global.se.setVolume(f);
                            }
                        } else if (mConfigState == CONFIG_STATE_BGM) {
                            // ビージーエム音量いじってる。
                            g = (mBtnBGM.getTouchX() + CONFIG_VOLUME_SIZE/2.0f) / CONFIG_VOLUME_SIZE;
                            if (g < 0.0f) {
                                g = 0.0f;
                            }
                            if (g > 1.0f) {
                                g = 1.0f;
                            }
                            if (Global.bgm != null) {
                                Global.bgm.setVolume(g);
                            }
                        }
                    } else if (Global.touch.getTouchUp(touchId)) {
                        // リリース瞬間
                        mConfigState = CONFIG_STATE_NONE;
                    }
                }
            }
            break;

        // Same slide-in as CONFIG_START, but it ends in CREDIT.
        case CREDIT_START: // クレジットイン
            // タッチを受け付けない。
            mStagingCnt++;
            f = (float)Math.sin(((float)mStagingCnt / 30.0f) * (float)Math.PI/2.0f);
            mDrawOffs[3] = (1.0f - f) * 400.0f;
            if (mStagingCnt == 30) {
                mDrawOffs[3]  = 0.0f;
                mTitleState = TITLE_STATE.CREDIT;
                mStagingCnt = 0;
            }
            
            break;
            
        // Same slide-out as CONFIG_END, returning to MAIN.
        case CREDIT_END: // クレジットアウト
            // タッチを受け付けない。
            mStagingCnt++;
            f = (float)Math.sin(((float)mStagingCnt / 30.0f) * (float)Math.PI/2.0f + (float)Math.PI/2.0f);
            mDrawOffs[3] = (1.0f - f) * 400.0f;
            if (mStagingCnt == 30) {
                mDrawOffs[3]  = 400.0f;
                mTitleState = TITLE_STATE.MAIN;
                mStagingCnt = 0;
            }
            
            break;
            
        case CREDIT: // クレジット
            // タッチしたらクレジット終わりへ。
            if ((Global.touch != null) && (Global.touch.getTouched())) {
                touchNum = Global.touch.getTouchNum();
                touchIds = Global.touch.getTouchId();

                for (i = 0;i < touchNum;i++) {
                    touchId = touchIds[i];
                    if (Global.touch.getTouchTrg(touchId)) {
                        // Any new touch anywhere on screen closes the credits, and removing the
                        // dim lets the menu show at full brightness during the slide-out.
                        mTitleState = TITLE_STATE.CREDIT_END;
                        mFade       = 0.0f;
                        mStagingCnt = 0;
                        Global.hitSe(9, 1.0f, 1.0f);
                    }
                }
            }
            
            break;

        case DATA_RESET: // データ消去中。
            // タッチを受け付け始める。
            if ((Global.touch != null) && (Global.touch.getTouched())) {
                touchNum = Global.touch.getTouchNum();
                touchIds = Global.touch.getTouchId();

                for (i = 0;i < touchNum;i++) {
                    touchId = touchIds[i];
                    if (Global.touch.getTouchTrg(touchId)) {
                        if (mBtnResetOK.getTouchedTrg()) {
                            // 初期化完了！
                            // 現在のメニューの位置を一つ前に戻す（フェードアウトを省略）
                            mDrawOffs[3]= 0.0f;
                            mTitleState = TITLE_STATE.CONFIG;
                            mStagingCnt = 0;
                            Global.hitSe(9, 1.0f, 1.0f);
                            Config.DataReset(); // コンフィグ内のデータリセットを行う。
                            Config.Initialize(); // コンフィグを初期化。
                        } else if (mBtnResetNG.getTouchedTrg()) {
                            // やっぱやめた。
                            mDrawOffs[3]= 0.0f;
                            mTitleState = TITLE_STATE.CONFIG;
                            mStagingCnt = 0;
                            Global.hitSe(9, 1.0f, 1.0f);
                        }
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * 描画
     * @param gl
     */
    public void draw(GL10 gl) {
        
        // Every texture id comes from the renderer, so nothing is drawn until it exists.
        if (Global.renderer == null) {
            return;
        }

        // 背景の描画
        GraphicUtil.drawRectangle(gl, 0.0f, 0.0f, MyRenderer.DRAW_WIDTH, MyRenderer.DRAW_HEIGHT, 98.0f/256.0f, 44.0f/256.0f, 12.0f/256.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        // The large background disc's radius follows mLight, ranging from 448 to 512.
        GraphicUtil.drawCircle(gl, 128,-32.0f, 80.0f, 480.0f + 32.0f*mLight, 98.0f/256.0f, 44.0f/256.0f, 12.0f/256.0f, 1.0f, 0.0f,0.0f,0.0f,0.0f, GraphicUtil.BLEND.NORMAL);
        for (int i = 0;i < 3;i++) {
            // Three rings of radius 32, 64 and 96, each wobbling by up to 3 units. Their inner
            // alpha ranges from 0.25 to 0.75 with mLight.
            GraphicUtil.drawCircle(gl, 128,-32.0f, 80.0f, (i+1)*32.0f + mLight*3.0f, 218.0f/256.0f, 83.0f/256.0f, 2.0f/256.0f, 0.5f + mLight*0.25f, 218.0f/256.0f, 164.0f/256.0f, 2.0f/256.0f, 0.5f, GraphicUtil.BLEND.NORMAL);
        }

        // 背景の描画
        GraphicUtil.drawTexture(gl, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG), 0.0f, 0.0f, 270.0f, 480.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        
        // ハイスコア・ハイレベルについて
        GraphicUtil.drawTexture(gl,   -83.0f, -32.0f, 0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM),  64.0f, 224.0f, 96.0f, 16.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        // The best level and high score are read from Score's static fields every frame, so they
        // show the latest values without any refresh step.
        GraphicUtil.drawNumbers(gl, Score.smMaxLevel,  0 ,-35.0f, -16.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM),  0.0f, 0.0f,   8.0f, 16.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        GraphicUtil.drawTexture(gl,   -83.0f,   0.0f, 0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM),  64.0f, 208.0f, 96.0f, 16.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        GraphicUtil.drawNumbers(gl, Score.smHighScore, 0 ,-35.0f,  16.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM),  0.0f, 0.0f,   8.0f, 16.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);

        // メニュータイトルの描画
        GraphicUtil.drawTexture(gl, mBtnStart.getPosX(),  mBtnStart.getPosY() +mDrawOffs[0], 0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  288.0f,   0.0f,  96.0f, 32.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        GraphicUtil.drawTexture(gl, mBtnConfig.getPosX(), mBtnConfig.getPosY()+mDrawOffs[1], 0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  288.0f,  32.0f,  96.0f, 32.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        GraphicUtil.drawTexture(gl, mBtnCredit.getPosX(), mBtnCredit.getPosY()+mDrawOffs[2], 0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  384.0f,   0.0f,  96.0f, 32.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        // 前景の描画
        GraphicUtil.drawRectangle(gl, 0.0f, 0.0f, MyRenderer.DRAW_WIDTH, MyRenderer.DRAW_HEIGHT, 0.0f, 0.0f, 0.0f, mFade, GraphicUtil.BLEND.NORMAL);
        // The panel and its controls are drawn in all three config states, shifted together by
        // mDrawOffs[3] so they slide as one piece.
        if ((mTitleState == TITLE_STATE.CONFIG_START) || (mTitleState == TITLE_STATE.CONFIG) || (mTitleState == TITLE_STATE.CONFIG_END)) {
            GraphicUtil.drawTexture(gl, 0.0f + 0.0f,    0.0f+mDrawOffs[3],    0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  288.0f,  64.0f, 224.0f, 128.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
            float x,y;
            // When a player is missing, its knob is drawn at the left end, as for volume 0.
            x = Global.se != null ? Global.se.getVolume() : 0.0f;
            y = Global.bgm != null ? Global.bgm.getVolume(): 0.0f;
            // Inverse of the slider mapping in update: volume 0.75 puts the knob at posX + 40.
            GraphicUtil.drawTexture(gl, mBtnSE.getPosX() + x*CONFIG_VOLUME_SIZE - CONFIG_VOLUME_SIZE/2.0f,  mBtnSE.getPosY() + mDrawOffs[3],  0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  272.0f,  64.0f, 16.0f, 16.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL); // ＳＥ調整バー
            GraphicUtil.drawTexture(gl, mBtnBGM.getPosX() + y*CONFIG_VOLUME_SIZE - CONFIG_VOLUME_SIZE/2.0f,  mBtnBGM.getPosY() + mDrawOffs[3],  0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  272.0f,  64.0f, 16.0f, 16.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL); // ＢＧＭ調整バー
            GraphicUtil.drawTexture(gl, mBtnClose.getPosX(),   mBtnClose.getPosY()  + mDrawOffs[3],  0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  480.0f,   0.0f,  32.0f, 32.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
            GraphicUtil.drawTexture(gl, mBtnReset.getPosX(),   mBtnReset.getPosY()  + mDrawOffs[3],  0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  288.0f, 192.0f, 128.0f, 32.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        }
        if ((mTitleState == TITLE_STATE.CREDIT_START) || (mTitleState == TITLE_STATE.CREDIT) || (mTitleState == TITLE_STATE.CREDIT_END)) {
            // The credit sheet is drawn in all three credit states, shifted by mDrawOffs[3].
            GraphicUtil.drawTexture(gl, 0.0f + 0.0f,    0.0f+mDrawOffs[3],    0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_CREDIT),  0.0f,  0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        }
        // The confirm window and its OK/NG buttons are drawn without any offset, and the config
        // panel is not drawn in this state.
        if (mTitleState == TITLE_STATE.DATA_RESET) {
            // 前景の描画・うぃんどう表示
            GraphicUtil.drawTexture(gl, 0.0f,    0.0f,    0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  288.0f,  224.0f, 192.0f, 32.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
            GraphicUtil.drawTexture(gl, mBtnResetOK.getPosX(),   mBtnResetOK.getPosY(),    0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  480.0f,  32.0f, 32.0f, 32.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
            GraphicUtil.drawTexture(gl, mBtnResetNG.getPosX(),   mBtnResetNG.getPosY(),    0.0f, 0.0f, 0.0f, Global.renderer.getTexId(MyRenderer.TEXID_TITLE_BG),  480.0f,   0.0f, 32.0f, 32.0f, 1.0f, 1.0f, 1.0f, 1.0f, GraphicUtil.BLEND.NORMAL);
        }
    }
}
