/*
 * Plays sprite-frame animations from a fixed table of frames stored back to back as sequences. The
 * constructor scans the table once to record where each sequence starts. A caller keeps a
 * Parameter for each animated object, calls update once per tick and reads the current frame with
 * getData. When a frame's wait runs out, its Jump is added to the frame offset, so a negative Jump
 * loops back and a zero Jump holds that frame.
 */
package com.gmail.zokoira.openglrenderer;

public class Animation {
	/**
	 * A sequence runs from the entry after the previous Jump <= 0 entry up to and including its
	 * own. In the first group, frames 0 to 3 play, and the -3 on frame 3 sends Split from 3 back
	 * to 0, so it loops.
	 */
	private final Data[] AnimationData = {
			// (Wait, Jump, U, V, SizeX, SizeY, OffsX, OffsY)
		new Data((short)8, (short) 1, 448,448, 32,32, 0,0),
		new Data((short)4, (short) 1, 480,448, 32,32, 0,0),
		new Data((short)4, (short) 1, 448,480, 32,32, 0,0),
		new Data((short)4, (short)-3, 480,480, 32,32, 0,0),

		new Data((short)2, (short) 1, 0,0, 64,64, 0,0),
		new Data((short)2, (short) 1, 0,64, 64,64, 0,0),
		new Data((short)2, (short) 1, 0,128, 64,64, 0,0),
		new Data((short)2, (short) 1, 0,192, 64,64, 0,0),
		new Data((short)2, (short) 1, 0,128, 64,64, 0,0),
		new Data((short)2, (short)-5, 0,64, 64,64, 0,0),
		new Data((short)2, (short) 1, 64,0, 64,64, 0,0),
		new Data((short)2, (short) 1, 64,64, 64,64, 0,0),
		new Data((short)2, (short) 1, 64,128, 64,64, 0,0),
		new Data((short)2, (short) 1, 64,192, 64,64, 0,0),
		new Data((short)2, (short) 1, 64,128, 64,64, 0,0),
		new Data((short)2, (short)-5, 64,64, 64,64, 0,0),
		new Data((short)2, (short) 1, 128,0, 64,64, 0,0),
		new Data((short)2, (short) 1, 128,64, 64,64, 0,0),
		new Data((short)2, (short) 1, 128,128, 64,64, 0,0),
		new Data((short)2, (short) 1, 128,192, 64,64, 0,0),
		new Data((short)2, (short) 1, 128,128, 64,64, 0,0),
		new Data((short)2, (short)-5, 128,64, 64,64, 0,0),
	
		new Data((short)3, (short) 1, 192,0, 64,64, 0,0),
		new Data((short)3, (short) 1, 192,64, 64,64, 0,0),
		new Data((short)3, (short) 1, 192,128, 64,64, 0,0),
		new Data((short)3, (short) 1, 192,192, 64,64, 0,0),
		new Data((short)3, (short) 1, 192,256, 64,64, 0,0),
		new Data((short)3, (short) 1, 192,320, 64,64, 0,0),
		new Data((short)3, (short)-3, 192,256, 64,64, 0,0),

		new Data((short)4, (short) 1, 256,64, 64,64, 0,0),
		new Data((short)4, (short) 1, 256,128, 64,64, 0,0),
		new Data((short)4, (short) 1, 256,192, 64,64, 0,0),
		new Data((short)4, (short) 0, 256,256, 64,64, 0,0),

		new Data((short)5, (short) 1, 320,64, 64,64, 0,0),
		new Data((short)3, (short) 1, 320,128, 64,64, 0,0),
		new Data((short)3, (short) 1, 320,192, 64,64, 0,0),
		new Data((short)3, (short) 1, 320,256, 64,64, 0,0),
		new Data((short)3, (short)-4, 320,320, 64,64, 0,0),
	
		new Data((short)3, (short) 1, 448,64, 64,64, 0,0),
		new Data((short)3, (short) 1, 448,128, 64,64, 0,0),
		new Data((short)5, (short) 1, 448,192, 64,64, 0,0),
		new Data((short)3, (short) 1, 448,64, 64,64, 0,0),
		
		new Data((short)8, (short) 0, 256,0, 64,64, 0,0),
		new Data((short)8, (short) 0, 320,0, 64,64, 0,0),
		new Data((short)8, (short) 0, 384,0, 64,64, 0,0),
		new Data((short)8, (short) 0, 448,0, 64,64, 0,0),

		new Data((short)3, (short) 1, 0,480, 32,32, 0,0),
		new Data((short)3, (short) 1, 32,480, 32,32, 0,0),
		new Data((short)3, (short) 1, 64,480, 32,32, 0,0),
		new Data((short)3, (short) 1, 96,480, 32,32, 0,0),
		new Data((short)3, (short) 1, 128,480, 32,32, 0,0),
		new Data((short)5, (short) 1, 160,480, 32,32, 0,0),
		new Data((short)3, (short) 1, 192,480, 32,32, 0,0),
		new Data((short)3, (short) 0, 224,480, 32,32, 0,0),

		new Data((short)3, (short) 1, 0,448, 32,32, 0,0),
		new Data((short)3, (short) 1, 32,448, 32,32, 0,0),
		new Data((short)3, (short) 1, 64,448, 32,32, 0,0),
		new Data((short)3, (short)-3, 96,448, 32,32, 0,0),
	
		new Data((short)3, (short) 1, 128,448, 32,32, 0,0),
		new Data((short)3, (short) 1, 160,448, 32,32, 0,0),
		new Data((short)6, (short) 1, 192,448, 32,32, 0,0),
		new Data((short)3, (short) 1, 224,448, 32,32, 0,0),

		new Data((short)3, (short) 1, 256,448, 32,32, 0,0),
		new Data((short)3, (short)-2, 288,448, 32,32, 0,0),

		new Data((short)3, (short) 1, 256,480, 32,32, 0,0),
		new Data((short)3, (short) 1, 288,480, 32,32, 0,0),
		new Data((short)3, (short) 1, 320,480, 32,32, 0,0),
		new Data((short)3, (short)-3, 352,480, 32,32, 0,0)
	};

	// Parameter for Animation routine.

	public class Parameter {
		/**
		 * Index into mAnmIdx, so it must lie from 0 to one less than the number of sequences.
		 */
		public short Id = 0;
		public short Split = 0;
		/**
		 * Added to Count on each update; 0.5 makes every frame last twice as many ticks as 1.
		 */
		public float Speed = 1;
		public float Count = 0;

		public Parameter() {
		}
		
	    /**
	     * Resets Split and Count so a new animation starts at its first frame with a fresh wait.
	     */
	    public void setId(int anmId, float anmSpd) {
			Id = (short)anmId; Split = 0; Speed = anmSpd; Count = 0;
	    }
	}

	// Initialize member variables.

	public Animation() {
		// One start index per sequence; AnimationData is already built here because field
		// initializers run before the constructor body.
		mAnmIdx = new int[count()];
		int i = 0;
		int n = 0;
		int idx = 0;
		// An entry with Jump <= 0 ends a sequence; store each sequence's first index.
		for (i = 0; i < AnimationData.length; i++) {
			if (AnimationData[i].Jump <= 0) {
				// n is the index just past the previous terminator, which is this sequence's first
				// entry; it is 0 for the first one.
				mAnmIdx[idx++] = n;
				n = i+1;
			}
		}
	}

	// Get animation data

	public Data getData(Parameter parameter) {
		// Throws ArrayIndexOutOfBoundsException when Id has no entry in mAnmIdx.
		return AnimationData[mAnmIdx[parameter.Id] + parameter.Split];
	}
	
	public void update(Parameter parameter) {
		Data data = getData(parameter);
		parameter.Count += parameter.Speed;
		// With Wait 8 and Speed 1, Count first exceeds 8 when it reaches 9, so the frame lasts
		// nine updates; Count then resets to 0 and any remainder is dropped.
		if ((int)parameter.Count > data.Wait) {
			parameter.Split += data.Jump;
			parameter.Count = 0;
		}
	}
	
	/**
	 * One frame: its wait in ticks, its signed step to the next frame, and rectangle values in the
	 * table comment's order; this class reads only Wait and Jump.
	 */
	public class Data {
		public short Wait = 0;
		public short Jump = 0;
		public float U = 0;
		public float V = 0;
		public float SizeX = 0;
		public float SizeY = 0;
		public float OffsX = 0;
		public float OffsY = 0;
		
		public Data() {
		};

		public Data(short Wait, short Jump, float u, float v, float sizeX, float sizeY, float offsX, float offsY)
		{
		    this.Wait = Wait; this.Jump = Jump;
		    this.U = u; this.V = v;
		    this.SizeX = sizeX; this.SizeY = sizeY;
		    this.OffsX = offsX; this.OffsY = offsY;
		}
	}

	/**
	 * Filled once by the constructor and read by getData.
	 */
	private int[] mAnmIdx;

	// Number of sequences, i.e. entries with Jump <= 0.
	private int count()
	{
	    int i;
		int n = 0;
		for (i = 0; i < AnimationData.length; i++) {
			if (AnimationData[i].Jump <= 0) {
				n++;
			}
		}
		return n;
	}
}
