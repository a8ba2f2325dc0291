/*
 * Starts MainActivity through Game and checks the wiring of a launch: the globals, the permission
 * and screen-capture requests, the renderer's letterbox and textures, touch mapping into the draw
 * space, sound volumes, and the lifecycle. Game leaves the game thread paused, so most checks step
 * frames by hand. Tests that call controller.resume let the thread run on its own, poll with
 * waitFor, and pause again before reading fields.
 */
package com.gmail.zokoira.riprip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.projection.MediaProjectionManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.MultiTouchPool;
import com.gmail.zokoira.openglrenderer.MyRenderer;
import com.gmail.zokoira.openglrenderer.TextureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchWiresTheGameAndTheTitleMenuSlidesIn() {
		Game g = new Game();
		assertSame(g.activity, Global.context);
		assertNotNull(Global.se);
		assertNotNull(Global.bgm);
		assertNotNull(Global.anm);
		assertNotNull(Global.particle);
		assertNotNull(Global.renderer);
		assertSame(Game.get(g.view, "mMultiTouchPool"), Global.touch);
		assertTrue(g.thread.isAlive());
		// Launch asks for both storage permissions in this order and starts the screen-capture
		// intent for a result. The capture intent is compared by component with the one
		// MediaProjectionManager builds.
		assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(g.activity).getLastRequestedPermission().requestedPermissions);
		Intent capture = shadowOf(g.activity).getNextStartedActivityForResult().intent;
		assertEquals(g.activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
				capture.getComponent());

		// The running thread fades the title in and slides the menu to rest.
		g.controller.resume();
		// waitFor gives up after ten seconds without failing, so the assertion below is what fails
		// if MAIN is never reached.
		Game.waitFor(() -> g.title().equals("MAIN"));
		g.pause();
		assertEquals("MAIN", g.title());
		assertEquals(0f, (float) Game.get(g.thread.mTitle, "mFade"), 0f);
		assertArrayEquals(new float[] {0, 0, 0, 480}, Game.get(g.thread.mTitle, "mDrawOffs"), 0f);
	}

	@Test
	public void rendererLetterboxesLoadsTheTexturesAndDrawsEachScreen() {
		Game g = new Game();
		MyRenderer r = Global.renderer;
		// The 270x480 draw space fits a 1080x2000 surface at a scale of 4, giving 1080x1920. The
		// 80 rows left over are split as 40 above and 40 below.
		assertEquals(Arrays.asList(0, 40, 1080, 1920), Arrays.asList((int) Game.get(r, "mOffsetX"), (int) Game.get(r, "mOffsetY"),
				(int) Game.get(r, "mWidth"), (int) Game.get(r, "mHeight")));
		// These are the sizes of the eight textures in load order. Game's GL10 numbers generated
		// textures from 1, so slot i gets name i + 1.
		int[][] sizes = {{512, 512}, {256, 256}, {256, 128}, {512, 512}, {512, 512}, {512, 512}, {256, 320}, {256, 1024}};
		for (int i = 0; i < 8; i++) {
			assertEquals(i + 1, r.getTexId(i));
			assertEquals(sizes[i][0], TextureManager.getTexWidth(i + 1), 0f);
			assertEquals(sizes[i][1], TextureManager.getTexHeight(i + 1), 0f);
		}

		g.toMenu();
		g.draw();
		// draw clears the record first, so the letterbox viewport is the first GL call of a frame.
		// 3553 is GL_TEXTURE_2D.
		assertEquals("glViewport 0 40 1080 1920", g.calls.get(0));
		assertTrue(g.calls.contains("glBindTexture 3553 1"));
		assertTrue(g.calls.contains("glBindTexture 3553 2"));
		int titleNumbers = g.numbers().size();
		// The debug flag adds exactly one drawn number to the title frame. It is static, so it is
		// turned off again at once.
		Global.isDebuggable = true;
		g.draw();
		Global.isDebuggable = false;
		assertEquals(titleNumbers + 1, g.numbers().size());

		g.start();
		g.draw();
		for (int tex : new int[] {MyRenderer.TEXID_SYSTEM, MyRenderer.TEXID_MAPCHIP, MyRenderer.TEXID_CHARACTER, MyRenderer.TEXID_STAND}) {
			assertTrue(g.calls.contains("glBindTexture 3553 " + r.getTexId(tex)));
		}
		assertTrue(g.calls.stream().filter(c -> c.startsWith("glDrawArrays")).count() > 20);
	}

	/**
	 * Builds an event with count fingers whose ids are 0 to count - 1, placed at raw x 100, 200, …
	 * and y 500.
	 */
	private static MotionEvent fingers(int action, int count) {
		int[] ids = new int[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 100 + i * 100;
			at[i].y = 500;
		}
		return MotionEvent.obtain(0, 0, action, count, ids, at, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesMapIntoTheDrawSpaceAndPressHoldReleaseFollowFrames() {
		Game g = new Game();
		MultiTouchPool touch = Global.touch;
		// The raw point (1080, 1960) is the bottom-right corner of the letterbox: 1080 / 4 - 135 =
		// 135 and (1960 - 40) / 4 - 240 = 240.
		g.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1080, 1960, 0));
		g.step(1);
		assertEquals(135f, touch.getXtoId(0), 1e-4f);
		assertEquals(240f, touch.getYtoId(0), 1e-4f);
		assertTrue(touch.getTouchTrg(0));
		// The raw point (540, 1000) maps to the centre: 540 / 4 - 135 = 0 and (1000 - 40) / 4 -
		// 240 = 0.
		g.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 540, 1000, 0));
		g.step(1);
		assertEquals(0f, touch.getXtoId(0), 1e-4f);
		assertEquals(0f, touch.getYtoId(0), 1e-4f);
		assertFalse(touch.getTouchTrg(0));
		assertTrue(touch.getTouchCnt(0));
		g.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 540, 1000, 0));
		g.step(1);
		assertTrue(touch.getTouchUp(0));
		// A released finger is still counted on the frame that reports Up, and leaves the count on
		// the next frame.
		assertEquals(1, touch.getTouchNum());
		g.step(1);
		assertEquals(0, touch.getTouchNum());

		g.view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1));
		for (int i = 1; i < 5; i++) {
			// The index of the new finger is packed into the action above
			// ACTION_POINTER_INDEX_SHIFT. Each event adds one finger, up to five.
			g.view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), i + 1));
		}
		g.step(1);
		// Only four fingers are kept, so the fifth (id 4) has no index.
		assertEquals(4, touch.getTouchNum());
		assertArrayEquals(new int[] {0, 1, 2, 3}, touch.getTouchId());
		assertEquals(-1, touch.getIndex(4));
		// Finger 3 is at raw x 400, and 400 / 4 - 135 = -35, written here as -135 + 25 + 75.
		assertEquals(-135 + 100 / 4f + 3 * 25, touch.getXtoId(3), 1e-4f);
	}

	@Test
	public void soundsPlayAtTheirVolumes() {
		Game g = new Game();
		// The SoundPool is read by reflection so that Robolectric's shadow can report what was
		// played and at what volume.
		SoundPool pool = Game.get(Global.se, "mSoundPool");
		Global.se.setVolume(0.5f);
		g.toMenu();
		g.tap(-75, 140);            // Config plays its effect
		ShadowSoundPool.Playback played = shadowOf(pool).getResourcePlaybacks(R.raw.paper_take2).get(0);
		assertEquals(0.5f, played.leftVolume, 0f);
		assertEquals(0.5f, played.rightVolume, 0f);

		shadowOf(pool).clearPlayed();
		// Ids 13 and -1 play nothing; the loop checks every raw resource to prove it.
		Global.se.play(13, 1, 1);
		Global.se.play(-1, 1, 1);
		for (Field f : R.raw.class.getFields()) {
			assertFalse(f.getName(), shadowOf(pool).wasResourcePlayed(Game.get(R.raw.class, f.getName())));
		}

		Global.bgm.setVolume(0.5f);
		// The second argument is a scene volume that is multiplied by the set volume. At 1.0 the
		// player gets 0.5.
		Global.bgm.start(1, 1.0f);
		MediaPlayer player = Game.get(Global.bgm, "mPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
		Global.bgm.pause();
		assertFalse(player.isPlaying());
		Global.bgm.restart();
		assertTrue(player.isPlaying());
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
		Global.bgm.start(1, 0.5f);  // a scene volume below 1 is kept through a pause
		Global.bgm.pause();
		Global.bgm.restart();
		// 0.5 × 0.5 = 0.25, and the product survives the pause and restart.
		assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0f);
	}

	@Test
	public void pauseStopsTheGameAndTheBgmResumeRestartsBothBackDoesNothing() {
		Game g = new Game();
		// Tutorial.flag is static: marking every guide as seen keeps a guide from stopping the
		// clock in this test.
		Arrays.fill(Tutorial.flag, true);
		g.start();
		MediaPlayer player = Game.get(Global.bgm, "mPlayer");
		assertTrue(player.isPlaying());

		g.controller.resume();      // the game thread plays on its own
		int started = Game.get(g.thread.mMainGame, "mTimeLimit");
		// mTimeLimit counts down one step per frame, so waiting for a drop of more than 5 proves
		// the thread is running.
		Game.waitFor(() -> (int) Game.get(g.thread.mMainGame, "mTimeLimit") < started - 5);
		g.pause();
		assertFalse(player.isPlaying());
		int time = Game.get(g.thread.mMainGame, "mTimeLimit");
		assertTrue(time < started - 5);
		// Two hundred milliseconds of real time with no change shows the paused thread does not
		// step.
		Game.sleep(200);
		assertEquals(time, (int) Game.get(g.thread.mMainGame, "mTimeLimit"));

		View decor = g.activity.getWindow().getDecorView();
		// The system UI flags are cleared here so the check below shows that resume sets them
		// again.
		decor.setSystemUiVisibility(0);
		g.controller.resume();
		assertTrue(player.isPlaying());
		Game.waitFor(() -> (int) Game.get(g.thread.mMainGame, "mTimeLimit") < time - 5);
		g.pause();
		assertTrue((int) Game.get(g.thread.mMainGame, "mTimeLimit") < time - 5);
		int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(hidden, decor.getSystemUiVisibility() & hidden);

		// Back is consumed without finishing: key down returns false, and key up leaves the
		// activity open.
		assertFalse(g.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		g.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(g.activity.isFinishing());
	}
}
