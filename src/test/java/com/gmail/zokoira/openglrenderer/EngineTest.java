/*
 * Tests the engine parts directly, without starting the game: animation stepping, touch edge flags
 * and virtual buttons, number drawing, map chip lookup on the sheet, and the particle pool. Each
 * test builds its object, calls update or draw a counted number of times, and reads the results
 * through getters. Private fields are read with Game's reflection helpers. Drawn geometry is read
 * from the buffers that Game's recording GL10 collects. Global.touch and TextureManager are
 * static, so each drawing test registers its own texture name (99 or 98) before it draws.
 */
package com.gmail.zokoira.openglrenderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.gmail.zokoira.riprip.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * Reads the sheet position of the frame the parameter currently shows, so frame changes can be
	 * checked as U and V values.
	 */
	private static float[] uv(Animation anm, Animation.Parameter p) {
		Animation.Data d = anm.getData(p);
		return new float[] {d.U, d.V};
	}

	@Test
	public void animationLoopsBackOnANegativeJumpHoldsOnZeroAndCountsSequences() {
		Animation anm = new Animation();
		// Parameter is an inner class, so it is created through the Animation instance it will
		// read from.
		Animation.Parameter p = anm.new Parameter();
		p.setId(0, 1f); // the bat: waits 8, 4, 4, 4, then jumps -3
		// The counts 9 + 5 + 5 take each wait of n frames as n + 1 updates. Nineteen updates
		// therefore reach the fourth sequence (Split 3), and five more pass its wait of 4 and jump
		// back to 0.
		for (int i = 0; i < 9 + 5 + 5; i++) anm.update(p);
		assertEquals(3, p.Split);
		assertArrayEquals(new float[] {480, 480}, uv(anm, p), 0f);
		for (int i = 0; i < 5; i++) anm.update(p);
		assertEquals(0, p.Split);
		assertArrayEquals(new float[] {448, 448}, uv(anm, p), 0f);

		p.setId(5, 1f); // a hit: four frames, the last held
		// One hundred updates is far past the four frames, so this checks that Split stays on the
		// last frame instead of wrapping.
		for (int i = 0; i < 100; i++) anm.update(p);
		assertEquals(3, p.Split);
		assertArrayEquals(new float[] {256, 256}, uv(anm, p), 0f);

		// No update is needed after setId: the new animation's first frame is readable at once.
		p.setId(11, 1f);
		assertArrayEquals(new float[] {0, 480}, uv(anm, p), 0f);
		p.setId(14, 1f);
		assertArrayEquals(new float[] {256, 480}, uv(anm, p), 0f);
		// mAnmIdx has 15 entries, so id 14 checked above is the last one in the table.
		assertEquals(15, ((int[]) Game.get(anm, "mAnmIdx")).length);
	}

	@Test
	public void touchEdgesFollowTheFramesAndAReleasedSlotIsFreedAfterTwo() {
		// set only records the raw state, and update turns it into edges. Trg is true on the first
		// frame held and Cnt on later frames. Up is true on the first frame after release. The id
		// survives that frame and is -1 after the second update.
		TouchPool t = new TouchPool();
		t.set(true, 5, 1, 2);
		t.update();
		assertTrue(t.getFlagTrg());
		assertFalse(t.getFlagCnt());
		t.update();
		assertFalse(t.getFlagTrg());
		assertTrue(t.getFlagCnt());
		t.set(false, 5, 1, 2);
		t.update();
		assertTrue(t.getFlagUp());
		assertEquals(5, t.getId());
		t.update();
		assertFalse(t.getFlagUp());
		assertEquals(-1, t.getId());

		// The buttons read Global.touch, so the pool is replaced and given its screen before they
		// are built.
		Global.touch = new MultiTouchPool();
		Global.touch.setScreen(0, 0, 270, 480); // a pixel is a point of the draw space
		VirtualButton b = new VirtualButton(VirtualButton.TYPE.RECTANGLE, 100, 0, 40, 20);
		VirtualButton c = new VirtualButton(VirtualButton.TYPE.CIRCLE, 100, 0, 10, 0);
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] xs = {105, 119, 120, 120};
		boolean[][] seen = new boolean[4][];
		for (int f = 0; f < 4; f++) {
			// Draw-space x and y are shifted by 135 and 240 because the origin is the centre of
			// the 270x480 screen. y 247 becomes 7, inside the rectangle's half height of 10. x 105
			// is 5 from the circle's centre, which counts as touched. x 119 is 19 away, which does
			// not.
			Global.touch.setTouchEvent(MotionEvent.obtain(0, 0, actions[f], xs[f] + 135, 240 + 7, 0));
			Global.touch.update();
			b.update();
			c.update();
			seen[f] = new boolean[] {b.getTouchedTrg(), b.getTouchedCnt(), b.getTouchedUp(), c.getTouched()};
		}
		assertArrayEquals(new boolean[] {true, false, false, true}, seen[0]);
		assertArrayEquals(new boolean[] {false, true, false, false}, seen[1]);
		// x 120 is 20 from the centre, exactly half the width of 40. The release edge fires on
		// that move, with no hold, while the finger is still down.
		assertArrayEquals(new boolean[] {false, false, true, false}, seen[2]); // the edge is outside
		// The real ACTION_UP reports nothing, because the release was already reported when the
		// finger left the button.
		assertArrayEquals(new boolean[] {false, false, false, false}, seen[3]);
		assertEquals(20f, b.getTouchX(), 1e-4f); // the finger's offset from the button's centre
	}

	@Test
	public void numbersAreDrawnRightToLeftZeroPaddedAndWithAMinusGlyph() {
		List<FloatBuffer> vertices = new ArrayList<>();
		List<FloatBuffer> coords = new ArrayList<>();
		// Every drawNumbers call hands one vertex buffer and one coordinate buffer to GL, so each
		// case below adds one batch to each list.
		GL10 gl = Game.glStandIn(new ArrayList<>(), vertices, coords);
		// A 256-wide sheet under name 99 matches the width that Game.numbers divides by.
		TextureManager.addTexture(-1, 99, 256, 256);
		// Each case is a value and a digit count: 5 pads 42 to 00042, while 0 pads nothing and
		// still draws one glyph for zero.
		int[][] cases = {{407, 0}, {42, 5}, {-42, 0}, {0, 0}};
		for (int[] n : cases) {
			GraphicUtil.drawNumbers(gl, n[0], n[1], 10, 0, 0, 0, 99, 0, 0, 8, 16, 1, 1, 1, 1, GraphicUtil.BLEND.NORMAL);
		}
		assertEquals(Arrays.asList("407", "00042", "-42", "0"), Game.numbers(coords));
		// The first batch is 407. Glyphs run from the ones digit leftward, 12 floats each, so
		// float 0 is the ones glyph's left edge (10 minus half of 8). Float 24 is the hundreds
		// glyph, 16 further left.
		FloatBuffer v = vertices.get(0);
		assertEquals(10 - 4, v.get(0), 0f);          // the ones digit is centred on x
		assertEquals(10 - 4 - 2 * 8, v.get(2 * 12), 0f); // the hundreds two glyphs to its left
	}

	@Test
	public void aMapChipPastOneHundredTwentySevenTakesItsOwnPlaceOnTheSheet() {
		List<FloatBuffer> coords = new ArrayList<>();
		GL10 gl = Game.glStandIn(new ArrayList<>(), new ArrayList<>(), coords);
		TextureManager.addTexture(-1, 98, 256, 256);
		MapChipDraw chips = new MapChipDraw();
		// With 16-pixel chips on a 256-wide sheet there are 16 chips per row. Chip 130 sits at
		// column 130 % 16 = 2 and row 130 / 16 = 8. As a byte it is negative, and the expected
		// coordinates show it is read as 130. The expected values also add 0.1 of a pixel before
		// dividing.
		chips.init(98, 1, 1, 16, 16, 16, 16);
		chips.draw(gl, 8, 8, new byte[] {(byte) 130}, 1, 1, GraphicUtil.BLEND.NORMAL);
		assertEquals((0.1f + 2 * 16) / 256, coords.get(0).get(0), 1e-6f); // column 2
		assertEquals((0.1f + 8 * 16) / 256, coords.get(0).get(1), 1e-6f); // row 8
	}

	@Test
	public void particlesTakeTheLowestFreeSlotMoveByTheirTypeAndDieAtTheirSpan() {
		ParticleSystem ps = new ParticleSystem();
		// The particle array is read by reflection so each slot's position, size and active flag
		// can be checked.
		Particle[] p = Game.get(ps, "mpParticle");
		GraphicUtil.BLEND n = GraphicUtil.BLEND.NORMAL;
		// generate returns the slot it took, and an empty pool hands out 0, 1 and 2 in order. This
		// particle's span is 3: it is still active after two updates and gone after the third.
		assertEquals(0, ps.generate(ParticleSystem.TYPE_FALL, (short) 3, 0.5f, 0, 0, 1, 0, 8, 4, 0, 0, 0, 0, 8, 8, 1, 1, 1, 1, n, false));
		assertEquals(1, ps.generate(ParticleSystem.TYPE_SPEED, (short) 10, 0.5f, 0, 0, 4, 2, 8, 4, 0, 0, 0, 0, 8, 8, 1, 1, 1, 1, n, false));
		assertEquals(2, ps.generate(ParticleSystem.TYPE_SCALE, (short) 10, 0.5f, 0, 0, 0, 0, 8, 4, 0, 0, 0, 0, 8, 8, 1, 1, 1, 1, n, false));
		ps.update();
		ps.update();
		assertArrayEquals(new float[] {2, 0.5f}, new float[] {p[0].mPosX, p[0].mPosY}, 0f);
		assertArrayEquals(new float[] {6, 3}, new float[] {p[1].mPosX, p[1].mPosY}, 0f);
		assertArrayEquals(new float[] {2, 1}, new float[] {p[2].mSizeX, p[2].mSizeY}, 0f);
		assertTrue(p[0].mActive);
		ps.update();
		assertFalse(p[0].mActive);
		assertTrue(p[1].mActive);

		// Slot 0 freed by the death is the lowest free one, so it is reused before slot 3. Slots 1
		// and 2 still live with span 10, so the loop then fills 3 upward until every slot is
		// taken.
		assertEquals(0, ps.generate((byte) 0, (short) 9, 0, 0, 0, 0, 0, 8, 8, 0, 0, 0, 0, 8, 8, 1, 1, 1, 1, n, false));
		for (int i = 3; i < p.length; i++) {
			assertEquals(i, ps.generate((byte) 0, (short) 9, 0, 0, 0, 0, 0, 8, 8, 0, 0, 0, 0, 8, 8, 1, 1, 1, 1, n, false));
		}
		// A full pool answers -1 and takes no slot.
		assertEquals(-1, ps.generate((byte) 0, (short) 9, 0, 0, 0, 0, 0, 8, 8, 0, 0, 0, 0, 8, 8, 1, 1, 1, 1, n, false));
	}
}
