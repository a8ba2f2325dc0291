package com.gmail.zokoira.riprip;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.gmail.zokoira.openglrenderer.Global;
import com.gmail.zokoira.openglrenderer.MyGLSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Test helper: MainActivity started the way Android starts it (under Robolectric), its game thread
 * paused through the lifecycle and then stepped frame by frame, touches sent to its view as
 * MotionEvents on a 1080x2000 surface, and frames drawn by its MyRenderer into a GL10 stand-in.
 */
public class Game {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final MyGameThread thread;
	public final MyGLSurfaceView view;
	/** GL calls in order, "name" then the arguments, and the vertices and texture coordinates handed to GL. */
	public final List<String> calls = new ArrayList<>();
	public final List<FloatBuffer> vertices = new ArrayList<>();
	public final List<FloatBuffer> coords = new ArrayList<>();
	public final GL10 gl = glStandIn(calls, vertices, coords);

	public Game() {
		// The device's part: every raw resource is a playable one-second track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		thread = get(activity, "mGameThread");
		view = (MyGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> (int) get(thread.mTitle, "mLightCnt") > 0);
		pause();
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1080, 2000);
		Global.renderer.onSurfaceChanged(gl, 1080, 2000);
		Global.rand = new Random(1);
	}

	/** GL10 that answers glGenTextures with fresh names and records every call. */
	public static GL10 glStandIn(List<String> calls, List<FloatBuffer> vertices, List<FloatBuffer> coords) {
		int[] names = {0};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
			StringBuilder s = new StringBuilder(m.getName());
			for (Object o : a == null ? new Object[0] : a) s.append(' ').append(o);
			calls.add(s.toString());
			if (m.getName().equals("glVertexPointer")) vertices.add((FloatBuffer) a[3]);
			if (m.getName().equals("glTexCoordPointer")) coords.add((FloatBuffer) a[3]);
			if (m.getName().equals("glGenTextures")) ((int[]) a[1])[(int) a[2]] = ++names[0];
			return m.getReturnType() == int.class ? 0 : null;
		});
	}

	/**
	 * The numbers drawn from the system sheet (256 wide), read back from the glyph columns of each
	 * drawNumbers batch: small digits (8x16, row 0) and large ones (16x32, row 64); glyph 11 is '-'.
	 */
	public static List<String> numbers(List<FloatBuffer> coords) {
		List<String> out = new ArrayList<>();
		for (FloatBuffer b : coords) {
			int n = b.limit() / 12;
			if (b.limit() % 12 != 0 || n > 8 || (b.get(1) != 0f && b.get(1) != 0.25f)) continue;
			float glyph = b.get(1) == 0f ? 8 : 16;
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < n; i++) {
				int c = Math.round(b.get(i * 12) * 256 / glyph);
				s.insert(0, c == 11 ? "-" : String.valueOf(c));
			}
			out.add(s.toString());
		}
		return out;
	}

	public List<String> numbers() {
		return numbers(coords);
	}

	public void pause() {
		controller.pause();
		sleep(100); // lets a catch-up pass of the thread finish
	}

	public void step(int frames) {
		for (int i = 0; i < frames; i++) call(thread, "update");
	}

	public void draw() {
		calls.clear();
		vertices.clear();
		coords.clear();
		Global.renderer.onDrawFrame(gl);
	}

	/** A touch at a point of the 270x480 draw space (origin at the centre, y down). */
	public void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (x + 135) * 4, (y + 240) * 4 + 40, 0));
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		step(1);
		touch(MotionEvent.ACTION_UP, x, y);
		step(2);
	}

	public void drag(float x, float y, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		step(1);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		step(1);
		touch(MotionEvent.ACTION_UP, toX, toY);
		step(2);
	}

	/** The preferences file that Config reads and clears. */
	public SharedPreferences prefs() {
		return activity.getSharedPreferences(Config.PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public String title() {
		return get(thread.mTitle, "mTitleState").toString();
	}

	public String play() {
		return get(thread.mMainGame, "mGameState").toString();
	}

	public void toMenu() {
		until(() -> title().equals("MAIN"));
	}

	/** Steps frames until the check holds, 10000 at most. */
	public void until(Check check) {
		for (int i = 0; i < 10000 && !check.ok(); i++) step(1);
		if (!check.ok()) throw new AssertionError("never reached");
	}

	/** From the title menu through Start and the 300-frame intro into play. */
	public void start() {
		toMenu();
		tap(-85, 100);
		until(() -> play().equals("MAIN"));
	}

	public interface Check { boolean ok(); }

	public static void waitFor(Check check) {
		long end = System.currentTimeMillis() + 10000;
		while (!check.ok() && System.currentTimeMillis() < end) sleep(5);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A private field of an object, or a static one of a class. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		try {
			return (T) field(o, name).get(o instanceof Class ? null : o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o instanceof Class ? null : o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A private method, found by its name. */
	public static Object call(Object o, String name, Object... args) {
		try {
			Method m = null;
			for (Method each : o.getClass().getDeclaredMethods()) {
				if (each.getName().equals(name) && each.getParameterCount() == args.length) m = each;
			}
			m.setAccessible(true);
			return m.invoke(o, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			throw new AssertionError(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
