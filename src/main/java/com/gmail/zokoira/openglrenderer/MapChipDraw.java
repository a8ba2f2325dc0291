/*
 * Draws a rectangular window of a byte tile map as textured quads, centred on a map pixel
 * position. init sets the window size, the chip size on screen and the tile size in the texture
 * sheet. draw walks that window and skips cells outside the map. For each visible cell it fills
 * pooled vertex, colour and texture-coordinate arrays with two triangles, then issues a single
 * glDrawArrays. init must be called with real sizes before draw, because the default constructor
 * leaves every size at zero.
 */
package com.gmail.zokoira.openglrenderer;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class MapChipDraw {

	private int mCapacityX;
	private int mCapacityY;
	private int mOffsetX;
	private int mOffsetY;
	private int mChipSizeX;
	private int mChipSizeY;
	private int mTexSizeX;
	private int mTexSizeY;
	private int mTexture;

	public MapChipDraw() {
		init(0, 0, 0, 0, 0, 0, 0);
	}

	public void init(int texture, int capacityX, int capacityY, int chipSizeX, int chipSizeY, int texSizeX, int texSizeY) {
		mTexture = texture;
		// Three extra cells per axis cover the partial chips at both edges when the view scrolls;
		// capacityX 10 gives a window 13 cells wide.
		mCapacityX = capacityX + 3;
		mCapacityY = capacityY + 3;
		mChipSizeX = chipSizeX;
		mChipSizeY = chipSizeY;
		mTexSizeX = texSizeX;
		mTexSizeY = texSizeY;
		// The offset puts the centre cell at 0: capacityX 10 gives offset 6, so columns run from
		// -6 to 6 around the view centre.
		mOffsetX = (capacityX / 2 + 1);
		mOffsetY = (capacityY / 2 + 1);
	}

	public void draw(GL10 gl, float x, float y, byte[] data, int width, int height, GraphicUtil.BLEND blend) {

		float texWidth = TextureManager.getTexWidth(mTexture);
		float texHeight = TextureManager.getTexHeight(mTexture);

		float[] vertices;
		float[] coord;
		float[] colors;
		// Each cell uses 6 vertices, which is 12 position floats, 24 RGBA floats and 12 UV floats.
		vertices = GraphicUtil.getVerticesPool(mCapacityX * 12 * mCapacityY);
		colors = GraphicUtil.getColorsPool(mCapacityX * 24 * mCapacityY);
		coord = GraphicUtil.getCoordsPool(mCapacityX * 12 * mCapacityY);
		int vi, ci, si, count;
		vi = 0;
		ci = 0;
		si = 0;
		count = 0;

		// Number of tiles per row of the texture sheet, used to split a tile index into a column
		// and a row.
		int div = (int) (texWidth / mTexSizeX);

		for (int yy = 0; yy < mCapacityY; yy++) {
			float vy1 = (yy - mOffsetY) * mChipSizeY - y % mChipSizeY;
			int by = yy - mOffsetY + (int) y / mChipSizeY;
			if (by < 0 || by >= height) {
				continue;
			}
			for (int xx = 0; xx < mCapacityX; xx++) {
				// x is the map pixel shown at the view centre: with chip width 16 and x 40, column
				// xx 6 maps to cell bx 2, drawn from -8 to 8, so pixel 40 lands at 0.
				float vx1 = (xx - mOffsetX) * mChipSizeX - x % mChipSizeX;
				int bx = xx - mOffsetX + (int) x / mChipSizeX;
				if (bx < 0 || bx >= width)
					continue;

				// Vertex
				float vx2 = vx1 + mChipSizeX;
				float vy2 = vy1 + mChipSizeY;
				// The quad is split into triangles (vx1,vy1)-(vx2,vy1)-(vx1,vy2) and
				// (vx2,vy1)-(vx1,vy2)-(vx2,vy2), in the same order as the UVs below.
				vertices[vi++] = vx1;
				vertices[vi++] = vy1;
				vertices[vi++] = vx2;
				vertices[vi++] = vy1;
				vertices[vi++] = vx1;
				vertices[vi++] = vy2;
				vertices[vi++] = vx2;
				vertices[vi++] = vy1;
				vertices[vi++] = vx1;
				vertices[vi++] = vy2;
				vertices[vi++] = vx2;
				vertices[vi++] = vy2;

				// Color
				for (int loop = 0; loop < 6; loop++) {
					colors[ci++] = 1.0f;
					colors[ci++] = 1.0f;
					colors[ci++] = 1.0f;
					colors[ci++] = 1.0f;
				}

				// UV
				float u1, u2, v1, v2;
				// Masking reads the byte as 0 to 255; with div 4, tile 5 becomes column 1, row 1.
				int nowData = data[bx + by * width] & 0xFF;
				int dataX = nowData % div;
				int dataY = nowData / div;
				// The 0.1-texel inset keeps sampling inside the tile, so neighbouring tiles do not
				// bleed in at the edges.
				u1 = (0.1f + dataX * mTexSizeX) / texWidth;
				u2 = (-0.1f + (dataX + 1) * mTexSizeX) / texWidth;
				v1 = (0.1f + dataY * mTexSizeY) / texHeight;
				v2 = (-0.1f + (dataY + 1) * mTexSizeY) / texHeight;

				coord[si++] = u1;
				coord[si++] = v1;
				coord[si++] = u2;
				coord[si++] = v1;
				coord[si++] = u1;
				coord[si++] = v2;
				coord[si++] = u2;
				coord[si++] = v1;
				coord[si++] = u1;
				coord[si++] = v2;
				coord[si++] = u2;
				coord[si++] = v2;
				count++;
			}
		}

		FloatBuffer vb = GraphicUtil.makeFloatBuffer(vertices);
		FloatBuffer cb = GraphicUtil.makeFloatBuffer(colors);
		FloatBuffer cc = GraphicUtil.makeFloatBuffer(coord);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Any other blend value leaves the current blend function unchanged.
		switch (blend) {
		case NORMAL:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case ADD:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			break;
		case MULTI:
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
			break;
		default:
			break;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vb);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, cb);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, cc);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Only count cells were written, so only count*6 vertices are drawn even when the pooled
		// arrays are longer.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count * 6);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);

	}

}
