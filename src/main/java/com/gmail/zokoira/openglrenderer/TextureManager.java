/*
 * Registers OpenGL textures under caller-chosen ids and remembers each texture's size, which
 * particle drawing uses to normalise pixel texture rectangles. One map links an id to a GL texture
 * name; the other links the GL name to its size.
 */
package com.gmail.zokoira.openglrenderer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager
{
	
	private static Map<Integer, Integer> smTextures = new Hashtable<Integer, Integer>();
	private static Map<Integer, TexConfig> smTexParam = new Hashtable<Integer, TexConfig>();

	/**
	 * The size map is keyed by the GL name, not the id; re-adding an id replaces its name but
	 * leaves the old name's size entry.
	 */
	public static void addTexture( int id, int tex, float width, float height )
	{
		smTextures.put( id, tex );
		smTexParam.put( tex, new TexConfig( width, height ) );
	}
	public static void deleteTexture( GL10 gl, int id )
	{
		if ( smTextures.containsKey( id ) )
		{
			// The GL texture is freed before both map entries are dropped; an unknown id does
			// nothing.
			int[] t = { smTextures.get( id ) };
			gl.glDeleteTextures( 1, t, 0 );
			smTextures.remove( id );
			smTexParam.remove( t[0] );
		}
	}
	public static float getTexWidth( int tex )
	{
		if ( smTexParam.containsKey( tex ) ) return smTexParam.get( tex ).width;
		// Returns 0 for a texture name that was never registered or was deleted.
		return 0.f;
	}
	public static float getTexHeight( int tex )
	{
		if ( smTexParam.containsKey( tex ) ) return smTexParam.get( tex ).height;
		return 0.f;
	}
	public static void deleteAll( GL10 gl )
	{
		// 削除中にマップを変更するためキーを複製
		List<Integer> keys = new ArrayList<Integer>( smTextures.keySet() );
		for ( int key : keys )
		{
			deleteTexture( gl, key );
		}
	}
	
	private static class TexConfig
	{
		float	width;
		float	height;
		
		TexConfig( float w, float h )
		{
			width = w;
			height = h;
		}
	}
}
