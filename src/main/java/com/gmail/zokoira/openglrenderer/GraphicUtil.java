/*
 * Static helpers for drawing 2D shapes with fixed-function OpenGL ES 1.x: textured quads, rows of
 * digits cut from a glyph strip, solid rectangles and fanned circles. Geometry and colors go into
 * float arrays taken from three pools keyed by exact array length, so every caller asking for the
 * same length gets the same array. The set methods fill a pooled array, and a later draw call with
 * the matching size reads it back. Each draw copies its arrays into new direct FloatBuffers, picks
 * a blend function from BLEND and issues one glDrawArrays. loadTexture records each texture's
 * pixel size in TextureManager, and drawTexture and drawNumbers read it to turn pixel coordinates
 * into 0..1 texture coordinates.
 */
package com.gmail.zokoira.openglrenderer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

/**
 * <pre>
 * {@link GL10}でのグラフィック描画の汎用ライブラリ
 * </pre>
 */
public class GraphicUtil {

	/** 2Dポリゴン描画時の最大円近似数 */
	public static final int CIRCLE_MAX = 128;

	/** 円周率定数（短縮用） */
	public static final float PI = 3.1415927f;
	public static final float TWO_PI = 6.2831855f;
	public static final float HALF_PI = PI / 2.0f;
	/**
	 * Zero sentinel meaning "use the default size" in drawTexture and drawNumbers, so an explicit
	 * zero width or height can never be requested there.
	 */
	public static final float TEX_DEF = 0.0f;

	/** 矩形、又は、円の頂点バッファプール */
	private static Hashtable<Integer, float[]> smVerticesPool = new Hashtable<Integer, float[]>();

	/** 色バッファプール */
	private static Hashtable<Integer, float[]> smColorsPool = new Hashtable<Integer, float[]>();

	/** テクスチャ座標プール */
	private static Hashtable<Integer, float[]> smCoordsPool = new Hashtable<Integer, float[]>();

	/** 矩形 or 円ポリゴン計算用パラメータ */
	private static int smPolygonCnt;
	/**
	 * Static fields reused as loop counter and angle by several methods, so those loops share this
	 * state rather than using locals.
	 */
	private static float smRadian;

	/** プリセット動作用に使用しているヘルパー変数 */
	private static float smWidth;
	private static float smHeight;

	/** Bitmapロード時に使用するオプション */
	private static final BitmapFactory.Options smOptions = new BitmapFactory.Options();
	static {
		// Without inScaled=false the decoder could rescale the image for screen density, so the
		// size recorded in TextureManager would no longer be the resource's pixel size; ARGB_8888
		// keeps an alpha channel for blending.
		smOptions.inScaled = false;
		smOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/** 頂点バッファを取得
	 * <p>
	 * プールの容量が足りない場合は自動追加する
	 * <p>
	 * @param size
	 * @return
	 */
	public static float[] getVerticesPool(int size) {
		// Arrays are pooled by exact length: a second request for 8 returns the same array with
		// whatever the last user wrote into it. No array is ever removed, so each distinct size
		// stays allocated for the life of the process.
		if (smVerticesPool.containsKey(size) == true) {
			return smVerticesPool.get(size);
		} else {
			float[] ref = new float[size];
			smVerticesPool.put(size, ref);
			return ref;
		}
	}

	/** 色バッファを取得
	 * <p>
	 * プールの容量が足りない場合は自動追加する
	 * @param size
	 * @return
	 */
	public static float[] getColorsPool(int size) {
		if (smColorsPool.containsKey(size) == true) {
			return smColorsPool.get(size);
		}
		else {
			float[] ref = new float[size];
			smColorsPool.put(size, ref);
			return ref;
		}
	}

	/** UVバッファを取得
	 * <p>
	 * プールの容量が足りない場合は自動追加する
	 * @param size
	 * @return
	 */
	public static float[] getCoordsPool(int size) {
		if (smCoordsPool.containsKey(size) == true) {
			return smCoordsPool.get(size);
		}
		else {
			float[] ref = new float[size];
			smCoordsPool.put(size, ref);
			return ref;
		}
	}

	/** テクスチャローダー
	 * @param gl
	 * @param res
	 * @param resId
	 * @return
	 */
	public static int loadTexture(GL10 gl, Resources res, int resId) {

		int[]	texId = new int[1];
		float	oW;
		float	oH;

		// Decoding uses the shared options, so every texture is loaded unscaled and as ARGB_8888.
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, smOptions);

		// A failed decode returns 0, which glGenTextures never hands out as a texture name, and
		// nothing is registered.
		if (bitmap == null) {
			return 0;
		}

		oW = bitmap.getWidth();
		oH = bitmap.getHeight();

		gl.glGenTextures(1, texId, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texId[0]);

		// Mipmap level 0 with no border; GLUtils picks the GL format from the bitmap's config.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		// Minification is linear (smooth), and magnification is nearest, which keeps enlarged
		// pixels sharp.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

		// The texture is unbound and the bitmap recycled because GL now holds its own copy of the
		// pixels.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		bitmap.recycle();

		// The pixel size is stored so later draws can divide pixel offsets by it, for example 64 /
		// 256 = 0.25.
		TextureManager.addTexture(resId, texId[0], oW, oH);

		return texId[0];
	}

	/** 画像単体を描画するプリセット */
	public static void drawTexture(
			GL10 gl,
			float x, float y,
			float w, float h,
			float angle,
			int tId,
			float tx, float ty,
			float tw, float th,
			float r, float g, float b, float a, BLEND blend) {

		// テクスチャ情報を取得
		smWidth = TextureManager.getTexWidth(tId);
		// Width and height come from TextureManager for tId and serve both as defaults and as the
		// divisors for texture coordinates.
		smHeight = TextureManager.getTexHeight(tId);

		// 可変引数対応
		if(tw == TEX_DEF) { tw = smWidth; }
		if(th == TEX_DEF) { th = smHeight; }
		// Defaults chain: an unset tw becomes the full texture width, and an unset w then becomes
		// tw. Passing all zeros draws the whole texture at its pixel size.
		if(w == TEX_DEF) { w = tw; }
		if(h == TEX_DEF) { h = th; }

		// 四角に色を足す
		float vertices[] = getVerticesPool(8);
		float colors[] = getColorsPool(16);
		float coords[] = getCoordsPool(8);

		// かけて足すの高速化（angleはラジアン）
		float halfW = w / 2.0f;
		float halfH = h / 2.0f;
		float ang_sinf = (float) Math.sin(angle);
		float ang_cosf = (float) Math.cos(angle);

		// Each corner is (±halfW, ±halfH) rotated by angle about the center, then moved to (x, y).
		// The order (-,-), (+,-), (-,+), (+,+) is the zigzag that GL_TRIANGLE_STRIP needs for two
		// triangles. At angle 0, vertex 0 is (x - halfW, y - halfH).
		vertices[0] = (-halfW * ang_cosf) + (halfH * ang_sinf) + x;
		vertices[1] = (-halfW * ang_sinf) - (halfH * ang_cosf) + y;
		vertices[2] = (halfW * ang_cosf) + (halfH * ang_sinf) + x;
		vertices[3] = (halfW * ang_sinf) - (halfH * ang_cosf) + y;
		vertices[4] = (-halfW * ang_cosf) - (halfH * ang_sinf) + x;
		vertices[5] = (-halfW * ang_sinf) + (halfH * ang_cosf) + y;
		vertices[6] = (halfW * ang_cosf) - (halfH * ang_sinf) + x;
		vertices[7] = (halfW * ang_sinf) + (halfH * ang_cosf) + y;

		for (smPolygonCnt = 0; smPolygonCnt < 16;) {
			colors[smPolygonCnt + 0] = r;
			colors[smPolygonCnt + 1] = g;
			colors[smPolygonCnt + 2] = b;
			colors[smPolygonCnt + 3] = a;
			smPolygonCnt += 4;
		}

		// Pixel offsets become 0..1 coordinates. With tx=64, tw=64 and a 256-wide texture, u runs
		// from 0.25 to 0.5. The vertex at smaller y gets ty.
		tx /= smWidth;
		ty /= smHeight;
		coords[0] = tx;
		coords[1] = ty;
		coords[2] = (tx + (tw / smWidth));
		coords[3] = ty;
		coords[4] = tx;
		coords[5] = (ty + (th / smHeight));
		coords[6] = (tx + (tw / smWidth));
		coords[7] = (ty + (th / smHeight));

		// The vertex, color and coord arrays are the size-8 and size-16 pooled arrays, the same
		// ones setRectangle and setRectangleColors fill, so a drawTexture call overwrites any
		// rectangle prepared with them.
		FloatBuffer vBuff = makeFloatBuffer(vertices);
		FloatBuffer cBuff = makeFloatBuffer(colors);
		FloatBuffer uBuff = makeFloatBuffer(coords);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);

		// NORMAL is alpha-over, ADD adds source times alpha onto the destination, and MULTI
		// multiplies the destination by the source color.
		switch(blend) {
		case NORMAL:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;

		case ADD:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			break;

		case MULTI:
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
			break;

		}

		gl.glBindTexture(GL10.GL_TEXTURE_2D, tId);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vBuff);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glColorPointer(4, GL10.GL_FLOAT, 0, cBuff);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uBuff);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Four vertices as a triangle strip draw the two triangles of the quad.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}


	/** 数字をまとめて描画する, 幅や高さが0(TEX_DEF)のとき自動サイズ
	 * @param gl
	 * @param printNumber
	 * @param digit
	 * @param x
	 * @param y
	 * @param iw
	 * @param ih
	 * @param tId
	 * @param tx
	 * @param ty
	 * @param tw
	 * @param th
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 * @param blend
	 */
	public static void drawNumbers(
			GL10 gl,
			int printNumber, int digit,
			float x, float y,
			float iw, float ih,
			int tId,
			float tx, float ty,
			float tw, float th,
			float r, float g, float b, float a, BLEND blend) {

		// テクスチャ情報を取得
		smWidth = TextureManager.getTexWidth(tId);
		smHeight = TextureManager.getTexHeight(tId);

		// 可変引数対応
		if(tw == TEX_DEF) { tw = smWidth; }
		if(th == TEX_DEF) { th = smHeight; }
		if(iw == TEX_DEF) { iw = tw; }
		if(ih == TEX_DEF) { ih = th; }

		// 桁の長さを求める
		if(digit == 0) {
			// Counts decimal digits by repeated division. 305 gives 30, 3, 0, so 3 digits. -42
			// also gives 2, because Java division truncates toward zero. Zero gives none and is
			// forced to 1 below.
			int temp = printNumber;
			while(temp != 0) {
				temp /= 10;
				++digit;
			}
			digit = digit == 0 ? 1 : digit;
		}

		// A negative number gets one extra cell, so -42 draws 3 quads. A digit value larger than
		// the real count shows leading zeros, and a smaller one drops the high digits.
		int mulNum = digit + (printNumber < 0 ? 1 : 0);

		// Six vertices (two separate triangles) per cell, with 2 floats each for position and UV
		// and 4 for color.
		float[] vBuff = getVerticesPool(mulNum * 6 * 2);
		float[] cBuff = getColorsPool(mulNum * 6 * 4);
		float[] uBuff = getCoordsPool(mulNum * 6 * 2);

		int tempNum = (printNumber >= 0 ? printNumber : -printNumber);
		int vp = 0;
		int cp = 0;
		int up = 0;

		for (int i = 0; i < mulNum; ++i) {
			// For a non-negative number mulNum equals digit, so every cell takes the next lowest
			// digit. Only the extra cell of a negative number uses cell 11 of the strip.
			int c = (i < digit || printNumber >= 0) ? tempNum % 10 : 11;

			// Cell 0 holds the ones digit centered on x, and each later cell moves one iw to the
			// left, so the number reads right to left from x.
			float left = x - (iw / 2.0f) - (i * iw);
			float right = x + (iw / 2.0f) - (i * iw);
			float top = y + (ih / 2.0f);
			float bottom = y - (ih / 2.0f);

			// バッファを作る(三角形*2を頂点バッファに格納)
			vBuff[vp++] = left;
			vBuff[vp++] = bottom;
			vBuff[vp++] = right;
			vBuff[vp++] = bottom;
			vBuff[vp++] = left;
			vBuff[vp++] = top;

			vBuff[vp++] = right;
			vBuff[vp++] = bottom;
			vBuff[vp++] = left;
			vBuff[vp++] = top;
			vBuff[vp++] = right;
			vBuff[vp++] = top;

			// カラーバッファを作る
			for (int j = 0; j < 6; ++j) {
				cBuff[cp++] = r;
				cBuff[cp++] = g;
				cBuff[cp++] = b;
				cBuff[cp++] = a;
			}

			// uv設定
			float utemp = tx + (c * tw);

			// Glyphs are laid side by side in the texture starting at tx, each tw wide. With tx=0,
			// tw=32 and a 512-wide texture, digit 3 spans u 96/512=0.1875 to 128/512=0.25.
			uBuff[up++] = utemp / smWidth;
			uBuff[up++] = ty / smHeight;

			uBuff[up++] = (utemp + tw) / smWidth;
			uBuff[up++] = ty / smHeight;

			uBuff[up++] = utemp / smWidth;
			uBuff[up++] = (ty + th) / smHeight;

			uBuff[up++] = (utemp + tw) / smWidth;
			uBuff[up++] = ty / smHeight;

			uBuff[up++] = utemp / smWidth;
			uBuff[up++] = (ty + th) / smHeight;

			uBuff[up++] = (utemp + tw) / smWidth;
			uBuff[up++] = (ty + th) / smHeight;

			// Shifts to the next higher digit. Once the digits are used up this stays 0, which
			// produces the leading zeros.
			tempNum /= 10;
		}

		FloatBuffer vBufferP = makeFloatBuffer(vBuff);
		FloatBuffer cBufferP = makeFloatBuffer(cBuff);
		FloatBuffer uBufferP = makeFloatBuffer(uBuff);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);

		switch(blend) {
		case NORMAL:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;

		case ADD:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			break;

		case MULTI:
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
			break;

		}

		gl.glBindTexture(GL10.GL_TEXTURE_2D, tId);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vBufferP);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glColorPointer(4, GL10.GL_FLOAT, 0, cBufferP);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uBufferP);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// ドローコール開始
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, mulNum * 6);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}



	/** 矩形の頂点を設定するプリセット
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public static void setRectangle(float x, float y, float w, float h) {
		float halfW = w / 2.0f;
		float halfH = h / 2.0f;

		// Corners are passed as top-left, top-right, bottom-left, bottom-right, with y growing
		// upward, which is the order the strip in drawRectangle expects.
		setRectangle(
		        x - halfW, y + halfH,	// 左上
		        x + halfW, y + halfH,	// 右上
		        x - halfW, y - halfH,	// 左下
		        x + halfW, y - halfH	// 右下
		        );
	}

	/** 任意四角を描画するプリセット バッファセットするだけ
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param x3
	 * @param y3
	 * @param x4
	 * @param y4
	 */
	public static void setRectangle(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		// This only writes the shared size-8 vertex array. Nothing is drawn until drawRectangle
		// reads the same array.
		float[] vBuff = getVerticesPool(8);

		vBuff[0] = x1;
		vBuff[1] = y1;

		vBuff[2] = x2;
		vBuff[3] = y2;

		vBuff[4] = x3;
		vBuff[5] = y3;

		vBuff[6] = x4;
		vBuff[7] = y4;
	}

	/**
	 * 四隅に同じ色を設定する（setRectangle済み）
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public static void setRectangleColors(float r, float g, float b, float a) {
		// 四角に色を足す
		float colors[] = getColorsPool(16);

		for (smPolygonCnt = 0; smPolygonCnt < 16;) {
			colors[smPolygonCnt + 0] = r;
			colors[smPolygonCnt + 1] = g;
			colors[smPolygonCnt + 2] = b;
			colors[smPolygonCnt + 3] = a;
			smPolygonCnt += 4;
		}
	}

	/** setRectangle済みの四角を描画する
	 * @param gl
	 */
	public static void drawRectangle(GL10 gl) {
		// Draws whatever the size-8 and size-16 pooled arrays hold. setRectangle and
		// setRectangleColors must be called first, and a drawTexture in between replaces their
		// contents. It enables no blending or texturing itself.
		float[] vBuff = getVerticesPool(8);
		float[] cBuff = getColorsPool(16);

		FloatBuffer vBuffP = makeFloatBuffer(vBuff);
		FloatBuffer cBuffP = makeFloatBuffer(cBuff);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vBuffP);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glColorPointer(4, GL10.GL_FLOAT, 0, cBuffP);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** 四角を描画するプリセット ,ブレンディングを設定し、setRectangle済みdrawRectangleを呼ぶだけ
	 * @param gl
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 * @param blend
	 */
	public static void drawRectangle(GL10 gl, float x, float y, float w, float h, float r, float g, float b, float a, BLEND blend) {
		setRectangle(x, y, w, h);
		setRectangleColors(r, g, b, a);

		gl.glEnable(GL10.GL_BLEND);

		switch(blend) {
		case NORMAL:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;

		case ADD:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			break;

		case MULTI:
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
			break;
		}

		drawRectangle(gl);

		gl.glDisable(GL10.GL_BLEND);
	}

	/** 円を1ポリゴンで描画するバッファをプレセットする
	 * @param division
	 * @param x
	 * @param y
	 * @param r
	 */
	public static void setCircle(int division, float x, float y, float r) {
		// The clamp must match the one in setCircleColors and drawCircle, or the calls would pick
		// differently sized pooled arrays. All three need the same division.
		division = division > CIRCLE_MAX ? CIRCLE_MAX : division;

		// One center vertex plus division+1 rim vertices, because the last rim point repeats the
		// first to close the fan: 2 + 2(division+1) floats.
		float[] vBuff = getVerticesPool(4 + (division * 2));
		vBuff[0] = x;
		vBuff[1] = y;

		// 外周を算出
		for (smPolygonCnt = 0; smPolygonCnt < division + 1; ++smPolygonCnt) {
			// Angles start at -HALF_PI. With division 4 the rim runs (x, y-r), (x+r, y), (x, y+r),
			// (x-r, y) and back to (x, y-r).
			smRadian = TWO_PI * smPolygonCnt / division - HALF_PI;			// 一回転から分割個数で分配して出す
			vBuff[smPolygonCnt * 2 + 2] = x + (r * (float) Math.cos(smRadian));
			vBuff[smPolygonCnt * 2 + 3] = y + (r * (float) Math.sin(smRadian));
		}
	}

	/** 円のカラーを一色で設定、setCircle済み
	 * @param division
	 * @param cr
	 * @param cg
	 * @param cb
	 * @param ca
	 */
	public static void setCircleColors(int division, float cr, float cg, float cb, float ca) {
		setCircleColors(division, cr, cg, cb, ca, cr, cg, cb, ca);
	}

	/** 円のカラーを外周と中心で設定、setCircle済み
	 * @param division
	 * @param cr
	 * @param cg
	 * @param cb
	 * @param ca
	 * @param cxr
	 * @param cxg
	 * @param cxb
	 * @param cxa
	 */
	public static void setCircleColors(int division, float cr, float cg, float cb, float ca, float cxr, float cxg, float cxb, float cxa) {
		division = division > CIRCLE_MAX ? CIRCLE_MAX : division;

		float[] cBuff = getColorsPool(8 + (division * 4));

		// The first color belongs to the center vertex. The loop then fills the division+1 rim
		// colors, so a different center color gives a radial gradient.
		cBuff[0] = cxr;
		cBuff[1] = cxg;
		cBuff[2] = cxb;
		cBuff[3] = cxa;

		// 外周を算出
		for (smPolygonCnt = 4; smPolygonCnt < (division + 2) * 4;) {
			cBuff[smPolygonCnt + 0] = cr;
			cBuff[smPolygonCnt + 1] = cg;
			cBuff[smPolygonCnt + 2] = cb;
			cBuff[smPolygonCnt + 3] = ca;
			smPolygonCnt += 4;
		}
	}

	/** テクスチャ無しで円形ポリゴンを1draw描画する<br>
	 * setCircle、setCircleColors済み
	 * @param gl
	 * @param division
	 */
	public static void drawCircle(GL10 gl, int division) {
		// Division 2 uses the same size-8 and size-16 pooled arrays as the rectangle helpers.
		division = division > CIRCLE_MAX ? CIRCLE_MAX : division;

		float[] vBuff = getVerticesPool(4 + (division * 2));
		float[] cBuff = getColorsPool(8 + (division * 4));

		FloatBuffer vBufferP = makeFloatBuffer(vBuff);
		FloatBuffer cBufferP = makeFloatBuffer(cBuff);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vBufferP);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glColorPointer(4, GL10.GL_FLOAT, 0, cBufferP);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		// Center plus division+1 rim vertices, so division+2 are drawn as a fan around vertex 0.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, division + 2);
	}

	/** テクスチャ無しで円形ポリゴンを1draw描画する,ブレンディングを設定し、setCircle、setCircleColors済みでdrawCircleを呼ぶだけ
	 * @param gl
	 * @param division
	 * @param x
	 * @param y
	 * @param r
	 * @param cr
	 * @param cg
	 * @param cb
	 * @param ca
	 * @param blend
	 */
	public static void drawCircle(GL10 gl, int division, float x, float y, float r, float cr, float cg, float cb, float ca, BLEND blend) {
		setCircle(division, x, y, r);
		setCircleColors(division, cr, cg, cb, ca);

		gl.glEnable(GL10.GL_BLEND);

		switch(blend) {
		case NORMAL:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;

		case ADD:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			break;

		case MULTI:
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
			break;

		}

		drawCircle(gl, division);

		gl.glDisable(GL10.GL_BLEND);
	}

	/** テクスチャ無しで円形ポリゴンを1draw描画する,ブレンディングを設定し、setCircle、setCircleColors済みでdrawCircleを呼ぶだけ
	 * @param gl
	 * @param division
	 * @param x
	 * @param y
	 * @param r
	 * @param cr
	 * @param cg
	 * @param cb
	 * @param ca
	 * @param centerR
	 * @param centerG
	 * @param centerB
	 * @param centerA
	 * @param blend
	 */
	public static void drawCircle(GL10 gl, int division, float x, float y, float r, float cr, float cg, float cb, float ca, float centerR, float centerG, float centerB, float centerA, BLEND blend) {
		setCircle(division, x, y, r);
		setCircleColors(division, cr, cg, cb, ca, centerR, centerG, centerB, centerA);

		gl.glEnable(GL10.GL_BLEND);

		switch(blend) {
		case NORMAL:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;

		case ADD:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			break;

		case MULTI:
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
			break;

		}

		drawCircle(gl, division);

		gl.glDisable(GL10.GL_BLEND);
	}

	/** 任意の配列からglBuffer型に変換し、戻り値にして返す
	 * @param inBuff
	 */
	public static FloatBuffer makeFloatBuffer(float[] inBuff) {
		// The buffer is direct and in native byte order, 4 bytes per float, because GL reads the
		// data from native memory. A new buffer is allocated on every call.
		ByteBuffer byteBuff = ByteBuffer.allocateDirect(inBuff.length * 4);
		byteBuff.order(ByteOrder.nativeOrder());

		FloatBuffer outBuff = byteBuff.asFloatBuffer();
		// put leaves the position at the end. It is reset to 0 so GL reads from the first float.
		outBuff.put(inBuff);
		((Buffer) outBuff).position(0);

		return outBuff;
	}

	/** ブレンディングの種類 */
	public enum BLEND {
		NORMAL,
		ADD,
		/**
		 * Chooses glBlendFunc(GL_ZERO, GL_SRC_COLOR), which darkens the destination by the source
		 * color.
		 */
		MULTI			// or シャドウ
	}

}
