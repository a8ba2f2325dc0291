/*
 * Builds the game when the activity is created. onCreate fills the shared Global slots (context,
 * sound, animation, particles, renderer) and sets up a full-screen portrait display. It hands one
 * MyGameThread to both the renderer and the GL view, then starts that thread. onResume and onPause
 * flag the thread active or inactive and restart or pause the background music. Presses of the
 * back key are dropped before dispatch.
 */
package com.gmail.zokoira.riprip;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gmail.zokoira.openglrenderer.Animation;
import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.MyGLSurfaceView;
import com.gmail.zokoira.openglrenderer.MyRenderer;
import com.gmail.zokoira.openglrenderer.ParticleSystem;
import com.gmail.zokoira.openglrenderer.ScreenCapture;
import com.gmail.zokoira.openglrenderer.SoundBGM;
import com.gmail.zokoira.openglrenderer.SoundSE;

public class MainActivity extends Activity{
	// ゲームスレッド
	private MyGameThread mGameThread;
	//パーミッションのコード
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Requested together as one group under REQUEST_EXTERNAL_STORAGE.
	 */
	private static final String[] PERMISSIONS_STORAGE =
	{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	//コンストラクタ
	public MainActivity(){
		super();
	}
	
	//初期化
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//シングルトン・クラス・インスタンス作成。
		Global.context = this; //コンストラクタの呼び出しより先
		
		//マイスレッド作成
		mGameThread = new MyGameThread();		
		
		//サウンド管理を作成
		Global.se = new SoundSE(this);				//SE管理
		Global.bgm = new SoundBGM(this);				//BGM
		//アニメーション
		Global.anm = new Animation();
		//パーティクル
		Global.particle = new ParticleSystem();


		//コンフィグの初期化
		Config.Initialize();

		//WRITE_EXTERNAL_STORAGEなどの読み取り/書き込みの動的許可をもらう
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Only write access is checked, but both permissions are requested; the request is
		// asynchronous, so onCreate carries on without the answer.
		if(permission != PackageManager.PERMISSION_GRANTED)
		{
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}


		//スクリーンキャプチャ関係のメソッドが動作するように初期化
		ScreenCapture.setScreenCapture(this);
		
		//全画面、タイトルバー非表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, which happens near the end of
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//.ナビゲーションもステータスバーも隠す
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// Hides the status and navigation bars in sticky immersive mode; onResume applies the same
		// flags again.
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		
		// 画面を縦固定に
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		
		//デバッグモード
		try {
			// Reads the FLAG_DEBUGGABLE bit of this app; if the package lookup throws, the flag
			// keeps its previous value.
			Global.isDebuggable = (0 != (getPackageManager().getApplicationInfo(getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//レンダラー
		Global.renderer = new MyRenderer(this, mGameThread);
		
		//ビュー
		MyGLSurfaceView view = new MyGLSurfaceView(this, mGameThread);
		// Renderer and view share the same game thread, which is started only after the view is
		// set as content.
		view.setRenderer(Global.renderer);
		setContentView(view);
		
		//ゲームスレッド開始
		mGameThread.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		//ゲームスレッド再開
		mGameThread.resumeGameThread();
		//BGM
		if(Global.bgm != null) Global.bgm.restart();
		// Reapplies the immersive flags each time the activity comes back to the front.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_IMMERSIVE
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
	}
	
	@Override
	protected void onPause() {
		// The thread is only flagged inactive, not stopped; its loop keeps sleeping and resets its
		// clock so nothing is caught up later.
		super.onPause();
		//ゲームスレッド一時停止
		mGameThread.pauseGameThread();
		//BGM
		if(Global.bgm != null)Global.bgm.pause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to ScreenCapture; super is not called.
		ScreenCapture.activityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//スクリーンキャプチャ関係の開放
		ScreenCapture.destroy();
	}
	
	//バックキーを無効にする
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
	    // Returning false drops a back key press; other keys and the back key release take the
	    // default dispatch.
	    if(event.getAction() == KeyEvent.ACTION_DOWN){
	        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	            return false;
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}

}
