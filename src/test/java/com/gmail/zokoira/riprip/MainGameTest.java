/*
 * Tests MainGame's play rules through Game. The @Before method brings a game into play. Each test
 * then sets up the map, the characters and the counters through reflection, taps or drags in the
 * 270x480 draw space, steps frames, and reads the private fields back. The field is 8 chips wide
 * with 32-pixel chips. x(), y() and at() turn a chip into its draw-space centre and its map index.
 * Game.rand is seeded in Game and is swapped in some tests for a Random with fixed answers.
 */
package com.gmail.zokoira.riprip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;
import android.os.IBinder;

import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.ScreenCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
	private Game g;
	private MainGame mg;

	@Before
	public void startAGame() {
		g = new Game();
		Arrays.fill(Tutorial.flag, true); // guides seen: they would pause the rules below
		g.start();
		// The game is taken after start, so it is the instance in play.
		mg = g.thread.mMainGame;
	}

	private int i(String field) {
		return ((Number) Game.get(mg, field)).intValue();
	}

	private byte[] map() {
		return Game.get(mg, "mMapState");
	}

	private byte[] items() {
		return Game.get(mg, "mItemNum");
	}

	private Character[] chara() {
		return Game.get(mg, "mChara");
	}

	/** Centre of a map chip in the draw space, and its index. */
	private static float x(int cx) {
		// Chips are 32 pixels across, so chip 3 is centred at map pixel 112. Shifting by 128 gives
		// -16 in the centred draw space, the same shift applied to bat and ghost positions later.
		return cx * 32 + 16 - 128;
	}

	private static float y(int cy) {
		return cy * 32 + 16 - 192;
	}

	private static int at(int cx, int cy) {
		// Row-major with 8 chips per row: (7, 1) is 15 and (0, 2) is 16, next to each other in the
		// array.
		return cy * 8 + cx;
	}

	/** An empty field; one character is kept falling in the far corner, so the level goes on. */
	private void clearField() {
		Arrays.fill(map(), MainGame.MAPSTATE_NONE);
		// Every character is reset, and then character 0 falls with a count of 30000. Not all
		// characters are then at rest, so the level cannot clear during the test.
		for (Character c : chara()) c.reset();
		put(0, 7, 7, Character.STATE_FALL, 30000);
	}

	/**
	 * The position is the chip's centre in map pixels, not in the draw space; state and count are
	 * set together.
	 */
	private Character put(int n, int cx, int cy, byte state, int count) {
		Character c = chara()[n];
		c.setPos(cx * 32 + 16, cy * 32 + 16);
		c.setState(state, (short) count);
		return c;
	}

	private int active(Object[] actors) {
		int n = 0;
		for (Object a : actors) {
			// getState is called by reflection, so one count works for characters, bats and
			// ghosts; any nonzero state counts as active.
			if ((byte) Game.call(a, "getState") != 0) n++;
		}
		return n;
	}

	private int count(byte state) {
		int n = 0;
		for (byte b : map()) {
			if (b == state) n++;
		}
		return n;
	}

	private void timeUp(int score) {
		Game.set(mg, "mScore", score);
		// With one frame left, the two steps run the clock out and end the game with the given
		// score.
		Game.set(mg, "mTimeLimit", 1);
		g.step(2);
	}

	/** Answers nextInt(8) and nextInt(4) as given, every other bound with 0. */
	private static Random fixed(int eighth, int fourth) {
		// Only nextInt(int) is overridden. A bound of 8 gets eighth, a bound of 4 gets fourth, and
		// any other bound gets 0.
		return new Random() {
			@Override
			public int nextInt(int bound) {
				return bound == 8 ? eighth : bound == 4 ? fourth : 0;
			}
		};
	}

	@Test
	public void playDigUnderACharacterLayItToRestAndPutAFlowerOnItsGrave() {
		clearField();
		map()[at(1, 1)] = MainGame.MAPSTATE_FLOWER;
		Character c = put(1, 3, 3, Character.STATE_STOP, 30000);
		g.tap(x(3) - 15, y(3) - 15); // a corner of its chip, clear of the character
		// One dig takes stamina from its full value down to 824.
		assertEquals(824, i("mStamina"));
		assertEquals(Character.STATE_FALL, c.getState());
		assertEquals(MainGame.MAPSTATE_NONE, map()[at(3, 3)]);

		// Tapping a flower chip picks the flower up into the flower item count.
		g.tap(x(1), y(1));
		assertEquals(MainGame.MAPSTATE_NONE, map()[at(1, 1)]);
		assertEquals(1, items()[MainGame.TOUCHBTN_FLOWER]);

		// Dragging from the stone button onto the fallen character lays it to rest for 500 points.
		// The flower then adds 100 and uses up the flower in stock.
		g.drag(-56, 116, x(3), y(3)); // the stone
		assertEquals(Character.STATE_RIP, c.getState());
		assertEquals(500, i("mScore"));
		g.drag(-104, 144, x(3), y(3)); // the flower
		assertEquals(1, c.getFlower());
		assertEquals(600, i("mScore"));
		assertEquals(0, items()[MainGame.TOUCHBTN_FLOWER]);
	}

	@Test
	public void diggingDeepensAChipATapAtATimeAndCostsStaminaButNotInFever() {
		clearField();
		// Each dig costs 174, so stamina goes 824, 650, 476, 302. The fifth tap hits a chip
		// already at depth 4, digs nothing, and shows 308, higher than before.
		int[] stamina = {824, 650, 476, 302, 308};
		for (int n = 0; n < 5; n++) {
			g.tap(x(2), y(2));
			assertEquals(Math.min(n + 1, 4), map()[at(2, 2)]);
			assertEquals(stamina[n], i("mStamina"));
		}
		// At 100 stamina a tap digs nothing. The same tap in fever digs and reads STAMINA_MAX.
		Game.set(mg, "mStamina", 100);
		g.tap(x(4), y(2));
		assertEquals(MainGame.MAPSTATE_NONE, map()[at(4, 2)]);
		Game.set(mg, "mFeverTime", MainGame.FEVER_TIME);
		Game.set(mg, "mStamina", 100);
		g.tap(x(4), y(2));
		assertEquals(MainGame.MAPSTATE_HOLE1, map()[at(4, 2)]);
		assertEquals(MainGame.STAMINA_MAX, i("mStamina"));
	}

	@Test
	public void aGraveTakesThreeFlowersForOneTwoAndThreeHundred() {
		clearField();
		Character grave = put(1, 3, 3, Character.STATE_RIP, 0);
		items()[MainGame.TOUCHBTN_FLOWER] = 5;
		// The first, second and third flower on one grave give 100, 200 and 300, so the score runs
		// 100, 300, 600. A fourth flower adds nothing and is not taken: stock goes from 5 to 2.
		for (int score : new int[] {100, 300, 600, 600}) {
			g.drag(-104, 144, x(3), y(3));
			assertEquals(score, i("mScore"));
		}
		assertEquals(3, grave.getFlower());
		assertEquals(2, items()[MainGame.TOUCHBTN_FLOWER]);
		g.drag(-104, 144, x(5), y(5)); // on nothing: kept
		assertEquals(2, items()[MainGame.TOUCHBTN_FLOWER]);
	}

	@Test
	public void charactersFallIntoHolesCostTimeWhenTappedAndGoForMeat() {
		clearField();
		Character c = put(1, 3, 3, Character.STATE_STOP, 0);
		int[] around = {at(2, 3), at(4, 3), at(3, 2), at(3, 4)};
		for (int k : around) map()[k] = MainGame.MAPSTATE_HOLE2;
		// A standing character with holes on all four sides ends up falling into one of them;
		// until steps up to 10000 frames.
		g.until(() -> c.getState() == Character.STATE_FALL);
		int chip = at((int) c.getX() / 32, (int) c.getY() / 32);
		assertTrue(Arrays.stream(around).anyMatch(k -> k == chip));
		assertEquals(MainGame.MAPSTATE_NONE, map()[chip]);
		// A remainder of 16 means the faller sits at a chip's centre, and the chip it fell into is
		// emptied.
		assertEquals(16f, c.getX() % 32, 0f);
		// The fall's count is 105 frames, written as 30 + 30 + 45.
		assertEquals(30 + 30 + 45, (short) Game.get(c, "mCountMax"));

		Character w = put(2, 5, 5, Character.STATE_STOP, 30000);
		int time = i("mTimeLimit");
		g.tap(x(5), y(5));
		assertEquals(Character.STATE_DAMAGE, w.getState());
		// The tap steps 3 frames, and tapping a character costs another 3 seconds of 60 frames.
		assertEquals(time - 3 - 3 * 60, i("mTimeLimit"));

		clearField();
		map()[at(2, 7)] = MainGame.MAPSTATE_COBBLE;
		// Meat on an empty chip becomes MEAT, and meat on cobble becomes C_MEAT.
		g.drag(-56, 172, x(2), y(0));
		g.drag(-56, 172, x(2), y(7));
		assertEquals(MainGame.MAPSTATE_MEAT, map()[at(2, 0)]);
		assertEquals(MainGame.MAPSTATE_C_MEAT, map()[at(2, 7)]);
		assertEquals(3, items()[MainGame.TOUCHBTN_MEAT]);
		put(1, 0, 0, Character.STATE_STOP, 0);
		put(2, 0, 7, Character.STATE_STOP, 0);
		// Characters standing beside the meat eat it: the empty chip clears and the cobble chip
		// goes back to COBBLE.
		g.until(() -> map()[at(2, 0)] == MainGame.MAPSTATE_NONE && map()[at(2, 7)] == MainGame.MAPSTATE_COBBLE);
	}

	@Test
	public void aBombBlastsItsChipAndItsNeighboursButNotAcrossTheEdge() {
		clearField();
		map()[at(7, 1)] = MainGame.MAPSTATE_FLOWER; // just before (0, 2) in the map
		map()[at(1, 2)] = MainGame.MAPSTATE_COBBLE;
		Character c = put(1, 0, 3, Character.STATE_STOP, 30000);
		g.drag(-104, 200, x(0), y(2));
		assertEquals(MainGame.MAPSTATE_BOMB, map()[at(0, 2)]);
		assertEquals(4, items()[MainGame.TOUCHBTN_BOMB]);
		// After the drag the bomb lasts 88 more frames and blows on the 89th.
		g.step(88);
		assertEquals(MainGame.MAPSTATE_BOMB, map()[at(0, 2)]);
		int time = i("mTimeLimit");
		g.step(1);
		// The bomb chip and the chips above and below become HOLE4, while the cobble to the right
		// only becomes HOLE2. Index 15, just before the bomb in the array, is on the row above at
		// the far edge and is left alone.
		for (int k : new int[] {at(0, 2), at(0, 1), at(0, 3)}) assertEquals(MainGame.MAPSTATE_HOLE4, map()[k]);
		assertEquals(MainGame.MAPSTATE_HOLE2, map()[at(1, 2)]);
		assertEquals(MainGame.MAPSTATE_FLOWER, map()[at(7, 1)]);
		assertEquals(Character.STATE_DAMAGE, c.getState());
		// The penalty is one stepped frame plus 10 seconds of 60 frames.
		assertEquals(time - 1 - 10 * 60, i("mTimeLimit"));
	}

	@Test
	public void soilWearsADigAtATimeThenGivesAnItemOrACharacterBack() {
		clearField();
		map()[at(2, 2)] = MainGame.MAPSTATE_SOIL3;
		map()[at(4, 4)] = MainGame.MAPSTATE_SOIL1;
		g.tap(x(2), y(2));
		assertEquals(MainGame.MAPSTATE_SOIL2, map()[at(2, 2)]);
		g.tap(x(2), y(2));
		assertEquals(MainGame.MAPSTATE_SOIL1, map()[at(2, 2)]);
		// With nextInt(8) answering 1, wearing out the last soil gives an item picked by
		// nextInt(4), here a bomb. With 0 and 0, character 1 comes out instead, damaged and at the
		// chip's centre.
		Global.rand = fixed(1, Bat.ITEM_BOMB);
		g.tap(x(2), y(2));
		assertEquals(MainGame.MAPSTATE_NONE, map()[at(2, 2)]);
		assertEquals(6, items()[MainGame.TOUCHBTN_BOMB]);
		Global.rand = fixed(0, 0);
		g.tap(x(4), y(4));
		assertEquals(MainGame.MAPSTATE_NONE, map()[at(4, 4)]);
		assertEquals(Character.STATE_DAMAGE, chara()[1].getState());
		assertEquals(4 * 32 + 16, chara()[1].getX(), 0f);
	}

	@Test
	public void batsComeEveryFourteenSecondsAndATapTakesTheirItem() {
		Bat[] bats = Game.get(mg, "mBat");
		// 840 frames is 14 seconds at 60 frames each. The first bat appears on the 841st frame.
		g.step(840);
		assertEquals(0, active(bats));
		g.step(1);
		assertEquals(1, active(bats));
		Bat bat = bats[0];
		// The bat is tapped only once it is within 110 of the centre, so the tap lands inside the
		// draw space.
		g.until(() -> Math.abs(bat.getX() - 128) < 110);
		g.tap(bat.getX() - 128, bat.getY() - 192);
		assertEquals(Bat.STATE_AWAY, bat.getState());

		clearField();
		items()[MainGame.TOUCHBTN_MEAT] = 98;
		int[] before = {0, i("mTimeLimit"), 98, items()[MainGame.TOUCHBTN_BOMB]};
		for (byte item = Bat.ITEM_CANDY; item <= Bat.ITEM_BOMB; item++) {
			// A bat generated at map (128, 100) is at draw-space (0, -92), where each tap lands.
			bats[1].generate(item, 128, 100, 0, 0);
			g.tap(0, -92);
			assertEquals(Bat.STATE_AWAY, bats[1].getState());
		}
		assertTrue(i("mFeverTime") > 0);
		// Four taps of 3 frames each cost 12, and one of the items adds 15 seconds. The meat count
		// is capped at 99, as the last tap shows.
		assertEquals(before[1] - 12 + 15 * 60, i("mTimeLimit"));
		assertEquals(99, items()[MainGame.TOUCHBTN_MEAT]);
		assertEquals(before[3] + 1, items()[MainGame.TOUCHBTN_BOMB]);
		bats[1].generate(Bat.ITEM_MEAT, 128, 100, 0, 0);
		g.tap(0, -92);
		assertEquals(99, items()[MainGame.TOUCHBTN_MEAT]);
	}

	@Test
	public void ghostsComeFromLevelTwoCatchCharactersAndATapBanishesThem() {
		Ghost[] ghosts = Game.get(mg, "mGhost");
		// At level 1 no ghost comes in 1300 frames.
		g.step(1300);
		assertEquals(0, active(ghosts));

		// At level 3 the first ghost arrives on frame 1260 and the second on the next frame.
		Game.call(mg, "setLevel", 3);
		clearField();
		g.step(1259);
		assertEquals(1, active(ghosts));
		g.step(1);
		assertEquals(2, active(ghosts)); // level - 1 in a wave

		for (Ghost ghost : ghosts) ghost.reset();
		Character c = put(1, 3, 3, Character.STATE_STOP, 30000);
		Ghost ghost = ghosts[0];
		// The ghost starts 40 pixels to the right of the standing character.
		ghost.generate(3 * 32 + 16 + 40, 3 * 32 + 16, 0, 1);
		int time = i("mTimeLimit");
		int frames = 0;
		while (c.getState() != Character.STATE_DAMAGE && frames < 200) {
			g.step(1);
			frames++;
		}
		assertEquals(Ghost.STATE_HIT, ghost.getState());
		// The clock loses one per frame stepped and another 60 for the catch.
		assertEquals(time - frames - 60, i("mTimeLimit"));

		g.tap(ghost.getX() - 128, ghost.getY() - 192);
		assertEquals(Ghost.STATE_OUT, ghost.getState());
		assertEquals(Character.STATE_DAMAGE, c.getState());
		g.step(60);
		assertEquals(Ghost.STATE_DEAD, ghost.getState());

		ghost.generate(16, 16, 0, 1); // the faller in the far corner is out of its reach
		g.step(62);
		assertEquals(Ghost.STATE_CHASE, ghost.getState());
		// With the only chaser target laid to rest, the ghost leaves on the next frame.
		c.setState(Character.STATE_RIP, (short) 0);
		g.step(1);
		assertEquals(Ghost.STATE_OUT, ghost.getState()); // no target left
	}

	@Test
	public void theTimeCountsDownAndAPenaltyStopsAtZero() {
		clearField();
		int time = i("mTimeLimit");
		g.step(60);
		assertEquals(time - 60, i("mTimeLimit"));
		put(1, 3, 3, Character.STATE_STOP, 30000);
		Game.set(mg, "mTimeLimit", 100);
		g.tap(x(3), y(3));
		// A penalty larger than the time left stops at zero and ends the game.
		assertEquals(0, i("mTimeLimit"));
		assertEquals("GAMEOVER", g.play());
	}

	@Test
	public void clearingCountsInTheTimeLeftThenTheNextLevelBegins() {
		Game.set(mg, "mScore", 1000);
		for (Character c : chara()) {
			// Laying every living character to rest clears the level on the next frame.
			if (c.getState() != Character.STATE_DEAD) c.setState(Character.STATE_RIP, (short) 0);
		}
		int time = i("mTimeLimit");
		g.step(1);
		assertEquals("CLEAR", g.play());
		g.until(() -> g.play().equals("LEVELUP"));
		// The clear adds 10 points for each whole second left after that frame.
		assertEquals(1000 + (time - 1) / 60 * 10, i("mScore"));
		assertEquals(2, i("mGameLevel"));
		// Level 2 brings 2 / 2 + 3 = 4 characters, and the clock is reset.
		assertEquals(2 / 2 + 3, active(chara()));
		assertEquals(MainGame.TIME_LIMIT, i("mTimeLimit"));
		// The LEVELUP banner lasts 180 frames before play resumes.
		g.step(179);
		assertEquals("LEVELUP", g.play());
		g.step(1);
		assertEquals("MAIN", g.play());
	}

	@Test
	public void levelsBringMoreCharactersSoilFromFiveAndCobbleFromTen() {
		Game.call(mg, "setLevel", 4);
		assertEquals(5, active(chara()));
		assertEquals(0, count(MainGame.MAPSTATE_SOIL3));
		Game.call(mg, "setLevel", 5);
		assertTrue(count(MainGame.MAPSTATE_SOIL3) > 0);
		Game.call(mg, "setLevel", 9);
		assertEquals(0, count(MainGame.MAPSTATE_COBBLE));
		Game.call(mg, "setLevel", 10);
		assertTrue(count(MainGame.MAPSTATE_COBBLE) > 0);
		Game.call(mg, "setLevel", 60);
		assertEquals(MainGame.CHARA_MAX, active(chara()));
		Game.call(mg, "setLevel", 150);
		assertEquals(MainGame.LEVEL_MAX, i("mGameLevel"));
	}

	@Test
	public void timeUpEndsTheGameSavesTheRecordsThenRetryOrTitle() {
		timeUp(700);
		assertEquals("GAMEOVER", g.play());
		// A new record is written both to Score and to the preferences file.
		assertEquals(700, Score.smHighScore);
		assertEquals(700, g.prefs().getInt(Config.PREF_KEY_HIGH_SCORE, 0));
		g.tap(-64, 0); // Retry, while the banner runs: nothing
		assertEquals("GAMEOVER", g.play());
		// After 150 frames the banner is over and Retry (-64, 0) restarts at level 1 with no
		// score.
		g.step(150);
		g.tap(-64, 0);
		assertEquals("START", g.play());
		assertEquals(1, i("mGameLevel"));
		assertEquals(0, i("mScore"));

		g.until(() -> g.play().equals("MAIN"));
		timeUp(300);
		// A lower score leaves the saved record at 700. The button at (64, 0) leads back to the
		// title.
		assertEquals(700, Score.smHighScore);
		assertEquals(700, g.prefs().getInt(Config.PREF_KEY_HIGH_SCORE, 0));
		g.step(150);
		g.tap(64, 0);
		assertEquals(MyGameThread.STATE.TITLE, g.thread.mState);
		assertEquals("START", g.title());
	}

	@Test
	public void stopPausesTheTimeResumeGoesOnTitleSavesTheRecords() {
		// (119, -224) is the stop button during play.
		g.tap(119, -224);
		assertEquals("STOP", g.play());
		int time = i("mTimeLimit");
		g.step(100);
		assertEquals(time, i("mTimeLimit"));
		g.tap(-64, 0);
		assertEquals("MAIN", g.play());
		// Time drops by 2: only two of the three frames stepped by the resume tap count down.
		assertEquals(time - 2, i("mTimeLimit"));

		Game.set(mg, "mScore", 400);
		g.tap(119, -224);
		g.tap(64, 0);
		assertEquals(MyGameThread.STATE.TITLE, g.thread.mState);
		assertEquals(400, Score.smHighScore);
		assertEquals(400, g.prefs().getInt(Config.PREF_KEY_HIGH_SCORE, 0));
	}

	/** The device's side of a granted capture. */
	private static IBinder projection() {
		// A projection binder for the granted capture result to carry, answering that video can be
		// projected and the token is valid.
		return new IMediaProjection.Stub() {
			public void start(IMediaProjectionCallback c) {}
			public void stop() {}
			public boolean canProjectAudio() { return false; }
			public boolean canProjectVideo() { return true; }
			public boolean canProjectSecureVideo() { return false; }
			public int applyVirtualDisplayFlags(int flags) { return flags; }
			public void registerCallback(IMediaProjectionCallback c) {}
			public void unregisterCallback(IMediaProjectionCallback c) {}
			public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
			public int getTaskId() { return -1; }
			public void setLaunchCookie(ActivityOptions.LaunchCookie c) {}
			public void setTaskId(int id) {}
			public boolean isValid() { return true; }
			public void notifyVirtualDisplayCreated(int id) {}
		};
	}

	private Intent shared() {
		// Sharing starts a chooser that wraps an ACTION_SEND intent, whose text the tests compare.
		Intent chooser = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void theCameraSharesLevelAndScoreAndACaptureGrantNoLongerThrows() {
		Intent capture = shadowOf(g.activity).getNextStartedActivityForResult().intent;
		Bundle extras = new Bundle();
		extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection());
		// A RESULT_OK carrying the projection sets up ScreenCapture. The display count taken here
		// lets the teardown show one display released.
		shadowOf(g.activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtras(extras));
		assertTrue((boolean) Game.get(ScreenCapture.class, "smSetUpFlag"));
		DisplayManager displays = g.activity.getSystemService(DisplayManager.class);
		int withCapture = displays.getDisplays().length;

		Game.set(mg, "mScore", 250);
		// (-119, -224) is the camera button, both in play and after game over; the text carries
		// the level and the score.
		g.tap(-119, -224);
		assertEquals("#RIPRIP\nLEVEL 1\nSCORE 250", shared().getStringExtra(Intent.EXTRA_TEXT));

		timeUp(700);
		g.step(150);
		g.tap(-119, -224);
		assertEquals("#RIPRIP\nLEVEL 1\nSCORE 700", shared().getStringExtra(Intent.EXTRA_TEXT));

		// A cancelled capture request shows a toast instead.
		shadowOf(g.activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals("User cancelled", ShadowToast.getTextOfLatestToast());

		g.controller.stop().destroy();
		// Stopping and destroying the activity leaves one display fewer than with the capture set
		// up.
		assertEquals(withCapture - 1, displays.getDisplays().length);
	}
}
