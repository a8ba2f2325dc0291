/*
 * Runs the game loop. run ticks update at a fixed 17 ms step; each tick refreshes touch and
 * virtual pad input and then updates whichever of title, main game or config mState selects. draw
 * dispatches the same way. The volatile mIsActive flag, set by resumeGameThread and
 * pauseGameThread, decides whether steps run.
 */
package com.gmail.zokoira.riprip;

import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.VirtualPad;

import javax.microedition.khronos.opengles.GL10;

public class MyGameThread extends Thread {
	/*
	 * フィールド
	 */
	//ゲームスレッドの管理
	private volatile boolean mIsActive = false;
	//現在の状態
	public enum STATE{
		TITLE,		// タイトル
		MAIN_GAME,	// メインゲーム
		CONFIG,		// コンフィグ
	};
	public STATE mState = STATE.TITLE;
	// タイトル
	public Title mTitle = new Title(this);
	// メインゲーム
	public MainGame mMainGame = new MainGame(this);
	// コンフィグ
	public Config mConfig = new Config(this);
	
	/*
	 * 関数
	 */
	// 更新
	private void update() 
	{
		//タッチ情報を更新
		if(Global.touch!=null)Global.touch.update();
		
		//バーチャルパッド
		VirtualPad.update();
		
		switch(mState)
		{
		case TITLE:
			mTitle.update();
			break;
		case MAIN_GAME:
			mMainGame.update();
			break;
		case CONFIG:
			mConfig.update();
			break;
		}
		
	}
	
	//描画
	public void draw(GL10 gl)
	{
		switch(mState)
		{
		case TITLE:
			mTitle.draw(gl);
			break;
		case MAIN_GAME:
			mMainGame.draw(gl);
			break;
		case CONFIG:
			mConfig.draw(gl);
			break;
		}
			
	}
	
	@Override
	public void run(){
		//ゲームスレッドの管理
		mIsActive = true;
		
		//前回の処理からの経過時間
		long elapsedTime = 0;
		//前回実行した時刻
		long oldExecTime = System.currentTimeMillis();
		
		//１周の時間(ミリ秒)
		int frameTime = 17;
		
		while(true){
			//休止
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			//ゲーム動作中
			if(mIsActive){
				//現在時刻
				long nowTime = System.currentTimeMillis();
				//前回実行した時刻からの経過時間
				elapsedTime = nowTime - oldExecTime;
				
				// Runs as many fixed steps as the elapsed time allows and carries the rest: 40 ms
				// gives two updates with 6 ms left, so the next base time is now minus 6.
				while(elapsedTime >= frameTime){
					update();
					elapsedTime = elapsedTime - frameTime;
				}
				
				oldExecTime = nowTime - elapsedTime;	//次の更新時刻を決める
			}else{
				// While paused the base time follows the clock, so resuming does not fire a burst
				// of missed steps.
				oldExecTime = System.currentTimeMillis();
			}
		}
	}
	
	//コンストラクタ
	public MyGameThread(){
		super();
	}

	//ゲームスレッド再開
	public void resumeGameThread(){
		mIsActive = true;
	}
	
	//ゲームスレッド一時停止
	public void pauseGameThread(){
		mIsActive = false;
	}
	
}
