/*
 * Keeps a fixed pool of 1024 particles that are started by generate, advanced by update and drawn
 * by draw, all sharing one texture set through setTexture. generate claims the lowest inactive
 * slot. draw walks the pool three times, once per blend mode. Each pass packs every active
 * particle of that mode into two triangles with rotated corners, a fade-scaled colour and texture
 * coordinates normalised by the texture size, then issues one draw call. alldelete frees every
 * slot.
 */
package com.gmail.zokoira.openglrenderer;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//
//	全Particleを含むシステム
//
public class ParticleSystem
{
	/**
	 * Fixed pool capacity: generate returns -1 once all 1024 slots are active, and the draw arrays
	 * are requested at sizes that hold this many particles.
	 */
	private static final int	PARTICLE_NUM = 1024;	// 最大数
	
	// Particleタイプ
	public static final byte	TYPE_NONE = 0;
	public static final byte	TYPE_FALL = 1;
	public static final byte 	TYPE_SPEED = 2;
	public static final byte 	TYPE_SCALE = 3;
	
	private Particle 	mpParticle[] = null;
	/**
	 * GL texture name bound for every particle and also the key for the size lookup in
	 * TextureManager; 0 until setTexture is called.
	 */
	private int			mTexture;

	public ParticleSystem()
	{
		mTexture = 0;
		
		// Particle生成
		mpParticle = new Particle[ PARTICLE_NUM ];
		for ( int i = 0; i < PARTICLE_NUM; i++ )
		{
			mpParticle[i] = new Particle();
		}
	}
	
	public void setTexture( int tex )
	{
		mTexture = tex;
	}
	
	// 設定
	public int generate(byte type, short span, float coef, float x, float y, float addX, float addY, float sizeX, float sizeY, float angle, float addAngle, float u, float v, float w, float h, float r, float g, float b, float a, GraphicUtil.BLEND blend, boolean fade )
	{
		// 使用中では無いものを使う
		for ( int i = 0; i < PARTICLE_NUM; i++)
    	{
        	// The linear scan from slot 0 reuses the lowest free slot first; -1 below means the
        	// pool is full and the particle is not created.
        	if ( mpParticle[i].isActive() == false )
			{
				// セット
				mpParticle[i].generate( type, span, coef, x, y, addX, addY, sizeX, sizeY, angle, addAngle, u, v, w, h, r, g, b, a, blend, fade );
				return i;
			}
 		}
		return -1;
	}
	
	// 更新
	public void update()
	{
		// 更新
		for ( int i = 0; i < PARTICLE_NUM; i++ )
		{
			mpParticle[i].update();
		}
	}
	
	// 描画
	public void draw( GL10 gl )
	{
		int ii, i, j;
		
		// 一時格納用
		float pVertices[] = GraphicUtil.getVerticesPool( 2 * 2 * 3 * PARTICLE_NUM );
		float pColors[] = GraphicUtil.getColorsPool( 4 * 3 * 2 * PARTICLE_NUM );
		float pCoords[] = GraphicUtil.getCoordsPool( 2 * 2 * 3 * PARTICLE_NUM );
		
		// テクスチャサイズ取得
		float texw = TextureManager.getTexWidth( mTexture );
		float texh = TextureManager.getTexHeight( mTexture );
		
		// 合成モード配列
		GraphicUtil.BLEND pblend[] =
		 {
		 	GraphicUtil.BLEND.NORMAL,
		 	GraphicUtil.BLEND.ADD,
		 	GraphicUtil.BLEND.MULTI,
		 };
		
		// 合成モードごとに描画
		for ( ii = 0; ii < 3; ii++ )
		{
			// 初期化
			j = 0;				// 合計
			// The counters restart for each blend mode, so each pass overwrites the arrays from
			// index 0, and j, the number of particles packed, sets how many vertices are drawn.
			int vcount = 0;
			int ccount = 0;
			int tcount = 0;

			for ( i = 0; i < PARTICLE_NUM; i++ )
			{
				if ( mpParticle[i].isActive() )
				{
					// Particles of another mode wait for their own pass; passes run NORMAL, ADD,
					// MULTI, so multiplied particles are composited over the other two.
					if ( mpParticle[i].mBlend != pblend[ii] )
					{
						continue;
					}
					
					float x 	= mpParticle[i].mPosX;
					float y 	= mpParticle[i].mPosY;
					float sx 	= mpParticle[i].mSizeX / 2.0f;
					float sy 	= mpParticle[i].mSizeY / 2.0f;
					float angle = mpParticle[i].mAngle;
					float sina = (float)Math.sin( angle );
					float cosa = (float)Math.cos( angle );

					// Each corner is the half-size offset (±sx, ±sy) rotated by angle and moved to
					// the centre; e.g. centre (10,20), size 4×2 and angle 0 give l (8,19), r
					// (12,19), l2 (8,21), r2 (12,21).
					float lx = -sx * cosa + sy * sina + x;
					float ly = -sx * sina - sy * cosa + y;
					float rx = sx * cosa + sy * sina + x;
					float ry = sx * sina - sy * cosa + y;
					float lx2= -sx * cosa - sy * sina + x;
					float ly2= -sx * sina + sy * cosa +y;
					float rx2= sx * cosa - sy * sina + x;
					float ry2= sx * sina + sy * cosa +y;
					
					// 頂点座標(2DQuad=2Trianglesなので6つ)
					pVertices[vcount++] = lx;
					pVertices[vcount++] = ly;
					pVertices[vcount++] = rx;
					pVertices[vcount++] = ry;
					pVertices[vcount++] = lx2;
					pVertices[vcount++] = ly2;
					
					// The second triangle reuses r and l2, the shared diagonal, and adds r2, so
					// the quad is covered by (l, r, l2) and (r, l2, r2).
					pVertices[vcount++] = rx;
					pVertices[vcount++] = ry;
					pVertices[vcount++] = lx2;
					pVertices[vcount++] = ly2;
					pVertices[vcount++] = rx2;
					pVertices[vcount++] = ry2;
					
					float alpha = 1.0f;
					if ( mpParticle[i].mFade )
					{
						// Alpha falls linearly with age; e.g. count 30 of span 60 gives 0.5, which
						// then scales the particle's own alpha.
						alpha = 1.f - ( (float)mpParticle[i].mCount / (float)mpParticle[i].mSpan );
					}
					
					// 色(全頂点同じ色)
					float r = mpParticle[i].mR;
					float g = mpParticle[i].mG;
					float b = mpParticle[i].mB;
					float a = mpParticle[i].mA * alpha;
					int	m;
					for ( m = 0; m < 6; m++ )
					{
						pColors[ccount++] = r;
						pColors[ccount++] = g;
						pColors[ccount++] = b;
						pColors[ccount++] = a;
					}
					
					// テクスチャ座標(u,v),(w,h)の2Dquad => 2Trianglesなので6つ
					float tu = mpParticle[i].mU / texw;
					// The texture rectangle is given in pixels and is divided by the texture size;
					// e.g. u 64 and w 32 on a 256-wide texture give 0.25 to 0.375.
					float tw = (mpParticle[i].mU + mpParticle[i].mW ) / texw;
					float tv = mpParticle[i].mV / texh;
					float th = (mpParticle[i].mV + mpParticle[i].mH ) / texh;
					
					// The order follows the vertices above: (tu,tv) for l, (tw,tv) for r, (tu,th)
					// for l2 and (tw,th) for r2.
					pCoords[tcount++] = tu;
					pCoords[tcount++] = tv;
					pCoords[tcount++] = tw;
					pCoords[tcount++] = tv;
					pCoords[tcount++] = tu;
					pCoords[tcount++] = th;

					pCoords[tcount++] = tw;
					pCoords[tcount++] = tv;
					pCoords[tcount++] = tu;
					pCoords[tcount++] = th;
					pCoords[tcount++] = tw;
					pCoords[tcount++] = th;
											
					j++;
				}
			}

			// The whole arrays are wrapped, but only the first j*6 vertices are drawn, so values
			// left past that point from earlier passes are ignored.
			FloatBuffer pVerticesBuff = GraphicUtil.makeFloatBuffer( pVertices );
			FloatBuffer pColorsBuff   = GraphicUtil.makeFloatBuffer( pColors );
			FloatBuffer pCoordsBuff   = GraphicUtil.makeFloatBuffer( pCoords );
		
			// テクスチャとブレンドを有効化
			gl.glEnable( GL10.GL_TEXTURE_2D );
			gl.glEnable( GL10.GL_BLEND );
		
			// ブレンド
			switch ( pblend[ii] )
			{
				// NORMAL gives src·α + dst·(1−α), ADD gives src·α + dst, and MULTI gives dst × src
				// colour.
				case NORMAL:
					gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );	// 通常
					break;
				case ADD:
					gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE );					// 加算
					break;
				case MULTI:
					gl.glBlendFunc( GL10.GL_ZERO, GL10.GL_SRC_COLOR );					// 乗算
					break;
				default:
					break;
			}
		
			// テクスチャ
			gl.glBindTexture( GL10.GL_TEXTURE_2D, mTexture );
		
			// 頂点座標
			gl.glVertexPointer( 2, GL10.GL_FLOAT, 0, pVerticesBuff );
			gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		
			// 色
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, pColorsBuff );
			gl.glEnableClientState( GL10.GL_COLOR_ARRAY );
		
			// テクスチャ座標
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pCoordsBuff );
			gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		
			// 描画
			gl.glDrawArrays( GL10.GL_TRIANGLES, 0, j*6 );
			gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
			gl.glDisable( GL10.GL_TEXTURE_2D );
		
			gl.glDisable( GL10.GL_BLEND);
		}
	}
	
	/**
	 * Calls delete on every slot; the Particle objects stay in the pool.
	 */
	public void alldelete()
	{
		int i;
		
		for ( i = 0; i < PARTICLE_NUM; i++ )
		{
			mpParticle[i].delete();
		}
	}
}
