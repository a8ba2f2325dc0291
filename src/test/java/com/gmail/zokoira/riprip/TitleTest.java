/*
 * Robolectric tests drive the title screen through the Game harness by tapping, dragging and
 * stepping frames, then checking the title and play state names, the sound volumes, the Score and
 * Tutorial statics and the preference file. Several tests reset statics and build a second Game to
 * act as a fresh launch, so values the first one saved must come back from storage.
 */
package com.gmail.zokoira.riprip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.MyRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {

	/**
	 * Leaves the options screen open for the caller by going to the menu, tapping the config entry
	 * and waiting until the title state reads CONFIG.
	 */
	private static void openConfig(Game g) {
		g.toMenu();
		g.tap(-75, 140);
		g.until(() -> g.title().equals("CONFIG"));
	}

	@Test
	public void titleDrawsTheRecordsOfAnEarlierGame() {
		// The first Game sets up the environment before scoreUpdate records level 7 and score
		// 1234; clearing the statics afterwards means the second Game can only draw them from
		// saved data, level first.
		new Game();
		Score.scoreUpdate(1234, 7); // as a game over saves them
		Score.smHighScore = 0;      // as in a new process
		Score.smMaxLevel = 0;

		Game g = new Game();
		g.draw();
		assertEquals(Arrays.asList("7", "1234"), g.numbers());
	}

	@Test
	public void startBeginsLevelOneWithTheIntroThenPlaysABgmTrack() {
		Game g = new Game();
		g.toMenu();
		g.tap(-85, 100);
		assertEquals(MyGameThread.STATE.MAIN_GAME, g.thread.mState);
		assertEquals(1, (int) Game.get(g.thread.mMainGame, "mGameLevel"));
		// Along with the two frames run on release, 297 steps leave the intro on its START stage
		// with no track chosen (-1); one more step enters MAIN and starts track 0 or 1.
		g.step(297); // the tap's release ran two intro frames
		assertEquals("START", g.play());
		assertEquals(-1, (int) Game.get(Global.bgm, "mBgmId"));
		g.step(1);
		assertEquals("MAIN", g.play());
		int track = Game.get(Global.bgm, "mBgmId");
		assertTrue(track == 0 || track == 1);
		assertTrue(((android.media.MediaPlayer) Game.get(Global.bgm, "mPlayer")).isPlaying());
	}

	@Test
	public void optionSlidersSetTheVolumesAndTheNextLaunchReadsThemBack() {
		Game g = new Game();
		openConfig(g);
		// The expected volumes put the slider centre at 0.5, with 40 units to either side worth
		// 0.25.
		g.drag(16, -36, 56, -36);   // SE slider: 40 right of its centre
		g.drag(16, 4, -24, 4);      // BGM slider: 40 left of its centre
		assertEquals(0.75f, Global.se.getVolume(), 1e-6f);
		assertEquals(0.25f, Global.bgm.getVolume(), 1e-6f);
		// This drag ends on the SE slider's row, yet neither volume moves because it began outside
		// both sliders.
		g.drag(16, -80, 90, -36);   // starts outside both sliders
		assertEquals(0.75f, Global.se.getVolume(), 1e-6f);
		assertEquals(0.25f, Global.bgm.getVolume(), 1e-6f);
		g.tap(100, 54);             // Close saves
		assertEquals("CONFIG_END", g.title());

		// Constructing the new Game alone restores the volumes that Close wrote.
		new Game();
		assertEquals(0.75f, Global.se.getVolume(), 1e-6f);
		assertEquals(0.25f, Global.bgm.getVolume(), 1e-6f);
	}

	@Test
	public void dataResetAsksAndOkRestoresTheDefaults() {
		// Five keys are seeded, so the count of five after NG shows nothing was written or
		// removed.
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putFloat("SE_VOLUME", 0.3f).putFloat("BGM_VOLUME", 0.6f).putBoolean("TUTORIAL_01", true)
				.putInt("HIGH_SCORE", 900).putInt("MAX_LEVEL", 4).commit();
		Game g = new Game();
		openConfig(g);

		g.tap(-32, 40);
		assertEquals("DATA_RESET", g.title());
		g.tap(48, 54);              // NG
		assertEquals("CONFIG", g.title());
		assertEquals(0.3f, Global.se.getVolume(), 0f);
		assertEquals(0.6f, Global.bgm.getVolume(), 0f);
		assertTrue(Tutorial.flag[1]);
		assertEquals(900, Score.smHighScore);
		assertEquals(5, g.prefs().getAll().size());

		g.tap(-32, 40);
		g.tap(-48, 54);             // OK
		assertEquals("CONFIG", g.title());
		// OK sets both volumes back to 0.8, clears the tutorial flags and records, and empties the
		// preference file.
		assertEquals(0.8f, Global.se.getVolume(), 0f);
		assertEquals(0.8f, Global.bgm.getVolume(), 0f);
		assertArrayEquals(new boolean[4], Tutorial.flag);
		assertEquals(0, Score.smHighScore);
		assertEquals(0, Score.smMaxLevel);
		assertTrue(g.prefs().getAll().isEmpty());
	}

	@Test
	public void creditsOpenAfterTheSlideAndATapClosesThem() {
		Game g = new Game();
		g.toMenu();
		g.tap(-65, 180);
		assertEquals("CREDIT_START", g.title());
		// Taps during the 25-frame slide-in are dropped; the 25th step opens CREDIT.
		g.tap(0, 0);                // during the slide: ignored
		g.step(24);
		assertEquals("CREDIT_START", g.title());
		g.step(1);
		assertEquals("CREDIT", g.title());
		g.draw();
		// 3553 is GL_TEXTURE_2D, so this checks the credit texture was bound while drawing.
		assertTrue(g.calls.contains("glBindTexture 3553 " + Global.renderer.getTexId(MyRenderer.TEXID_CREDIT)));

		g.tap(0, 0);
		assertEquals("CREDIT_END", g.title());
		g.tap(-85, 100);            // Start, during the slide out: ignored
		g.step(24);
		assertEquals("CREDIT_END", g.title());
		g.step(1);
		// The thread still being in TITLE shows the Start tap made during the slide-out was
		// ignored.
		assertEquals("MAIN", g.title());
		assertEquals(MyGameThread.STATE.TITLE, g.thread.mState);
	}

	@Test
	public void basicGuideShowsOnceAndItsFlagIsReadBackAtTheNextLaunch() {
		Game g = new Game();
		g.start();
		g.until(() -> g.play().equals("TUTORIAL"));
		assertEquals(0, (short) Game.get(g.thread.mMainGame, "mTutorial"));
		// With no tap, 120 frames pass and the guide stays up.
		g.step(120);
		assertEquals("TUTORIAL", g.play()); // waits for a tap
		g.tap(0, 0);
		g.until(() -> g.play().equals("MAIN"));
		assertTrue(g.prefs().getBoolean("TUTORIAL_00", false));

		// Only the static flag is cleared, so the next Game must read TUTORIAL_00 back, and 300
		// frames of play then never show the guide.
		Tutorial.flag[0] = false;   // as in a new process
		Game next = new Game();
		assertTrue(Tutorial.flag[0]);
		next.start();
		for (int i = 0; i < 300; i++) {
			next.step(1);
			assertEquals("MAIN", next.play());
		}
	}
}
