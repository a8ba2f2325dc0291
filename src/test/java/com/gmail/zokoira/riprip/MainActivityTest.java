package com.gmail.zokoira.riprip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.gmail.zokoira.openglrenderer.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(g.activity).getLastRequestedPermission().requestedPermissions);
		Intent capture = shadowOf(g.activity).getNextStartedActivityForResult().intent;
		assertEquals(((MediaProjectionManager) g.activity.getSystemService(MediaProjectionManager.class)).createScreenCaptureIntent().getComponent(),
				capture.getComponent());

		// The running thread fades the title in and slides the menu to rest.
		g.controller.resume();
		Game.waitFor(() -> g.title().equals("MAIN"));
		g.pause();
		assertEquals("MAIN", g.title());
		assertEquals(0f, (float) Game.get(g.thread.mTitle, "mFade"), 0f);
		assertArrayEquals(new float[] {0, 0, 0, 480}, Game.get(g.thread.mTitle, "mDrawOffs"), 0f);
	}
}
