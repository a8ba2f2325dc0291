/*
 * Surface view that sends every touch event to a MultiTouchPool, published as Global.touch, and
 * keeps that pool's screen rectangle matched to the renderer's letterboxed 9:16 viewport.
 */
package com.gmail.zokoira.openglrenderer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.gmail.zokoira.riprip.MyGameThread;

@SuppressLint("ClickableViewAccessibility")
public class MyGLSurfaceView extends GLSurfaceView {

	private MyGameThread mGameThread;
	private MultiTouchPool mMultiTouchPool;

	private int mOffsetX, mOffsetY;
	private int mWidth, mHeight;


	public MyGLSurfaceView(Context context, MyGameThread gameThread) {
		super(context);

		mGameThread = gameThread;

		setFocusable(true);
		
		// 画面のタッチ状態を管理するクラスを生成.
		mMultiTouchPool = new MultiTouchPool();

		Global.touch = mMultiTouchPool;
	}

	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		super.surfaceChanged(holder, format, width, height);

		int targetWidth = 0, targetHeight = 0;
		// Uses the same stepping as MyRenderer.onSurfaceChanged, so touches map onto the viewport:
		// 1080x2000 stops at 1080x1920 with offsetY 40. The width can overshoot by less than one
		// step, which gives a small negative offset.
		while (targetWidth < width && targetHeight < height) {
			targetWidth += MyRenderer.DRAW_RATIO_W;
			targetHeight += MyRenderer.DRAW_RATIO_H;
		}

		mWidth = targetWidth;
		mHeight = targetHeight;
		mOffsetX = (width - mWidth) / 2;
		mOffsetY = (height - mHeight) / 2;

		mMultiTouchPool.setScreen(mOffsetX, mOffsetY, mWidth, mHeight);

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// MotionEventを処理.
		mMultiTouchPool.setTouchEvent(e);
		// Returning true consumes each event, so Android keeps delivering the moves and releases
		// that follow a down.
		return true;
	}
}
