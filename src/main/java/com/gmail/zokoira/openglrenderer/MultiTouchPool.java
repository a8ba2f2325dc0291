/*
 * Tracks up to four touch pointers in fixed slots, keyed by the pointer id that Android assigns.
 * setTouchEvent maps each MotionEvent from screen pixels into the renderer's centred draw
 * coordinates, using the letterbox rectangle given by setScreen. It stores the result in the slot
 * for that id, or in the first free slot; a slot whose id is -1 counts as free. The lookups search
 * by id and return false or 0 when nothing matches, and update calls every slot's own update.
 */
package com.gmail.zokoira.openglrenderer;

import android.view.MotionEvent;

public class MultiTouchPool {

	public static final int POOL_MAX = 4;
	/**
	 * Static, so getTouchId returns this same array from every instance, and each call overwrites
	 * it.
	 */
	private static int smTouchId[] = new int[POOL_MAX];
	private TouchPool mTouchPool[];

	private int mOffsetX = 0;
	private int mOffsetY = 0;
	private int mWidth = 0;
	private int mHeight = 0;

	public MultiTouchPool() {
		mTouchPool = new TouchPool[POOL_MAX];
		for (int i = 0; i < POOL_MAX; i++) {
			mTouchPool[i] = new TouchPool();
		}
	}

	public void setScreen(int offsetX, int offsetY, int width, int height) {
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		mWidth = width;
		mHeight = height;
	}

	public void update() {
		for (int i = 0; i < POOL_MAX; i++) {
			mTouchPool[i].update();
		}
	}

	public boolean getTouched() {
		for (int i = 0; i < POOL_MAX; i++) {
			if (mTouchPool[i].getId() != -1) {
				return true;
			}
		}
		return false;
	}

	public boolean getTouched(int id) {
		for (int i = 0; i < POOL_MAX; i++) {
			if (mTouchPool[i].getId() == id)
				return mTouchPool[i].getFlag();
		}
		return false;
	}

	public boolean getTouchTrg(int id) {
		for (int i = 0; i < POOL_MAX; i++) {
			if (mTouchPool[i].getId() == id)
				return mTouchPool[i].getFlagTrg();
		}
		return false;
	}

	public boolean getTouchCnt(int id) {
		for (int i = 0; i < POOL_MAX; i++) {
			if (mTouchPool[i].getId() == id)
				return mTouchPool[i].getFlagCnt();
		}
		return false;
	}

	public boolean getTouchUp(int id) {
		for (int i = 0; i < POOL_MAX; i++) {
			if (mTouchPool[i].getId() == id)
				return mTouchPool[i].getFlagUp();
		}
		return false;
	}

	public float getXtoId(int id) {
		int index = getIndex(id);
		return index == -1 ? 0 : mTouchPool[index].getX();
	}

	public float getYtoId(int id) {
		int index = getIndex(id);
		return index == -1 ? 0 : mTouchPool[index].getY();
	}

	public int getTouchNum() {
		int count = 0;
		for (int i = 0; i < POOL_MAX; i++) {
			if (mTouchPool[i].getId() != -1)
				count++;
		}
		return count;
	}

	public int[] getTouchId() {
		int count = 0;
		for (int i = 0; i < POOL_MAX; i++) {
			if (mTouchPool[i].getId() != -1) {
				smTouchId[count] = mTouchPool[i].getId();
				count++;
			}
		}
		// Active ids come first, followed by -1 for each unused slot; with two pointers the array
		// reads id, id, -1, -1.
		for (int i = count; i < POOL_MAX; i++) {
			smTouchId[i] = -1;
		}
		return smTouchId;
	}

	public int getFreeIndex() {
		for (int i = 0; i < POOL_MAX; i++) {
			if (mTouchPool[i].getId() == -1) {
				return i;
			}
		}
		return -1;
	}

	public int getIndex(int id) {
		for (int i = 0; i < POOL_MAX; i++) {
			if (mTouchPool[i].getId() == id) {
				return i;
			}
		}
		return -1;

	}

	public void setTouchEvent(MotionEvent e) {

		int pointerCount = e.getPointerCount();
		int actionType = e.getActionMasked();
		int index = e.getActionIndex();
		int id = e.getPointerId(index);
		// Maps pixels into draw space centred on 0: with offset 0 and width 540, x 0 gives -135
		// and x 540 gives 135.
		float justX = (e.getX(index) - mOffsetX) / mWidth * MyRenderer.DRAW_WIDTH - MyRenderer.DRAW_WIDTH / 2;
		float justY = (e.getY(index) - mOffsetY) / mHeight * MyRenderer.DRAW_HEIGHT - MyRenderer.DRAW_HEIGHT / 2;

		int poolIndex = getIndex(id);
		// A new pointer id takes the first free slot; when all four are taken, getFreeIndex gives
		// -1 and the action is skipped below.
		if (poolIndex == -1) {
			poolIndex = getFreeIndex();
		}

		// Actions whose pointer index is four or more are skipped as well.
		if (index < POOL_MAX && poolIndex != -1) {
			switch (actionType) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Take
				mTouchPool[poolIndex].set(true, id, justX, justY);

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				// Release
				mTouchPool[poolIndex].set(false, id, justX, justY);

				break;
			default:
				break;
			}
		}

		// This second pass refreshes the positions of pointers that already own a slot and keeps
		// their pressed flag, because a MOVE event carries every pointer while its action index
		// names only one.
		for (int i = 0; i < pointerCount && i < POOL_MAX; i++) {
			id = e.getPointerId(i);
			poolIndex = getIndex(id);
			index = e.findPointerIndex(id);

			// The pass stops at the first pointer without a slot, so later pointers in the event
			// keep their previous positions.
			if (poolIndex == -1 || poolIndex >= POOL_MAX)
				break;

			justX = (e.getX(index) - mOffsetX) / mWidth * MyRenderer.DRAW_WIDTH - MyRenderer.DRAW_WIDTH / 2;
			justY = (e.getY(index) - mOffsetY) / mHeight * MyRenderer.DRAW_HEIGHT - MyRenderer.DRAW_HEIGHT / 2;

			mTouchPool[poolIndex].set(mTouchPool[poolIndex].getFlag(), id, justX, justY);
		}
	}
}
