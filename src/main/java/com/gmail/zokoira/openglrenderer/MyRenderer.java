/*
 * Renders each frame into a centred 9:16 viewport with a fixed 270x480 coordinate space, whose
 * origin is the screen centre and whose y axis points down. onSurfaceChanged sizes the viewport,
 * publishes the GL handle, loads every texture and gives the effect texture to the global particle
 * system. onDrawFrame then sets the projection, clears the screen and lets the game thread draw.
 * Debuggable builds also overlay an FPS counter.
 */
package com.gmail.zokoira.openglrenderer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.gmail.zokoira.riprip.MyGameThread;
import com.gmail.zokoira.riprip.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer {

	public static final int DRAW_RATIO_W = 9;
	public static final int DRAW_RATIO_H = 16;
	public static final int DRAW_WIDTH = 270;
	public static final int DRAW_HEIGHT = 480;

	/**
	 * Indices into mTexId; they must match the order of TEXTURE_RESOURCES in loadTextures.
	 */
	public static final int TEXID_TITLE_BG = 0;
	public static final int TEXID_SYSTEM = 1;
	public static final int TEXID_MAPCHIP = 2;
	public static final int TEXID_EFFECT = 3;
	public static final int TEXID_CHARACTER = 4;
	public static final int TEXID_STAND = 5;
	public static final int TEXID_CREDIT = 6;
	public static final int TEXID_GUIDE = 7;


	private Context mContext;
	private int[] mTexId;
	private int mOffsetX, mOffsetY;
	private int mWidth, mHeight;

	private MyGameThread mGameThread;

	private long mFpsCountStartTime = System.currentTimeMillis();
	private int mFramesInSecond = 0;
	private int mFps = 0;

	public MyRenderer(Context context, MyGameThread gameThread) {
		mContext = context;
		mGameThread = gameThread;
	}

	public void loadTextures(GL10 gl) {

		final int[] TEXTURE_RESOURCES = { R.drawable.title_bg, R.drawable.system, R.drawable.mapchip, R.drawable.effect, R.drawable.character, R.drawable.stand, R.drawable.credit,
				R.drawable.guide };
		// Rebuilt on every surface change; getTexId throws NullPointerException until the first
		// load, while mTexId is still null.
		mTexId = new int[TEXTURE_RESOURCES.length];
		for (int i = 0; i < TEXTURE_RESOURCES.length; i++) {
			mTexId[i] = GraphicUtil.loadTexture(gl, mContext.getResources(), TEXTURE_RESOURCES[i]);
			// An id of 0 marks a failed load; it is logged and the slot keeps 0.
			if (mTexId[i] == 0)
				Log.e(getClass().toString(), String.format("load texture error! Index[%d]-%d", i, TEXTURE_RESOURCES[i]));
		}
	}

	public int getTexId(int index) {
		return mTexId[index];
	}

	public void RenderMain(GL10 gl) {

		if (mGameThread != null)
			mGameThread.draw(gl);

		// FPS
		if (Global.isDebuggable) {

			long nowTime = System.currentTimeMillis();
			// Frames are counted over windows of at least 1000 ms, and the count from the last
			// finished window is shown, so the figure lags by up to a second.
			if ((nowTime - mFpsCountStartTime) >= 1000) {
				mFps = mFramesInSecond;
				mFramesInSecond = 0;
				mFpsCountStartTime = nowTime;
			}
			mFramesInSecond++;

			// Drawn near the top-right corner, at x 127 and y -232 in draw space.
			GraphicUtil.drawNumbers(gl, mFps, 0, DRAW_WIDTH / 2 - 8, -DRAW_HEIGHT / 2 + 8, 0, 0, Global.renderer.getTexId(MyRenderer.TEXID_SYSTEM), 0, 0, 8, 16, 1f, 1f, 1f, 1f,
					GraphicUtil.BLEND.NORMAL);

		}

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(mOffsetX, mOffsetY, mWidth, mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Passing bottom 240 and top -240 flips y, so positive y runs down the screen.
		gl.glOrthof(-DRAW_WIDTH / 2, DRAW_WIDTH / 2, DRAW_HEIGHT / 2, -DRAW_HEIGHT / 2, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// clear
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		RenderMain(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int targetWidth = 0, targetHeight = 0;

		// Steps in 9:16 units until either side reaches the surface size; 1080x1920 takes exactly
		// 120 steps and gives zero offsets.
		while (targetWidth < width && targetHeight < height) {
			targetWidth += DRAW_RATIO_W;
			targetHeight += DRAW_RATIO_H;
		}

		mWidth = targetWidth;
		mHeight = targetHeight;
		mOffsetX = (width - mWidth) / 2;
		mOffsetY = (height - mHeight) / 2;

		Global.gl = gl;

		// Textures load here rather than in onSurfaceCreated, so every surface change reloads all
		// of them.
		loadTextures(gl);

		// Particleにテクスチャを設定.
		if (Global.particle != null)
			Global.particle.setTexture(mTexId[TEXID_EFFECT]);

		Log.i(getClass().toString(), String.format("Screen resolution w = %d, h = %d ", width, height));
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}
}
