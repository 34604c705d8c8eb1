/*
 * Shared int constants in three kinds: sequential status codes for integrity and data checks,
 * single-bit render and output flags meant to be ORed together, and signature-element bit flags.
 */
package com.valnevel.sx;

public class EnumValues {
	
	/**
	 * INTEG_ codes run from 0 to 6 and are plain values, not bits, so compare them with == rather
	 * than masking.
	 */
	public static final int INTEG_OK = 0;
	public static final int INTEG_FAIL = 1;
	public static final int INTEG_MISSING = 2;
	public static final int INTEG_WRONG_TYPE = 3;
	public static final int INTEG_INSUFFICIENT_DATA = 4;
	public static final int INTEG_UNCERTAIN = 5; 
	public static final int INTEG_UNSUPPORTED = 6;
	
	/**
	 * DATA_ codes also start at 0, so a value such as 3 means DATA_BAD_HASH here but
	 * INTEG_WRONG_TYPE in the group above; read a code only within its own group.
	 */
	public static final int DATA_GOOD = 0;
	public static final int DATA_NO_HASH = 1; 
	public static final int DATA_BAD_TYPE = 2;
	public static final int DATA_BAD_HASH = 3;
	public static final int DATA_ERROR = 4; 
	public static final int DATA_UNCERTAIN = 5;
	public static final int DATA_SIG_MOVED = 6;
	
	/**
	 * Every render, colour and output flag is a distinct single bit, so they combine without
	 * overlap, e.g. RENDER_CLIPPED | COLOR_32BPP | OUTPUT_BASE64 = 0x01000000 + 0x00080000 +
	 * 0x00002000 = 0x01082000.
	 */
	public static final int RENDER_CLIPPED =	0x01000000;
	public static final int RENDER_RELATIVE =	0x02000000;
	
	public static final int WATERMARK_BITMAP = 	0x00800000;	
	public static final int BACKGROUND_TRANSPARENT = 0x00010000;
	
	//Render bitmap flags
	public static final int COLOR_1BPP = 		0x00020000;
	public static final int COLOR_24BPP = 		0x00040000;
	public static final int COLOR_32BPP =		0x00080000;
	public static final int COLOR_ANTIALIAS =	0x00100000;
	public static final int ENCODE_DATA	=		0x00400000;
	
	//Output options
	public static final int OUTPUT_BITMAP = 	0x00200000;
	public static final int OUTPUT_STRING =		0x00000800;
	public static final int OUTPUT_FILENAME =	0x00001000;
	public static final int OUTPUT_BASE64 =		0x00002000;

	//Sig Elt flags
	public static final int SIGELT_SIGNATURE =	0x00000001;
	public static final int SIGELT_ESEAL =		0x00000002;
	public static final int SIGELT_IMAGE =		0x00000004;
	
	//RENDERBITMAP_ flags - These are the same as above!
	public static final int RENDERBITMAP_EncodeData =           	0x00400000;
	public static final int RENDERBITMAP_Color1BPP =           	0x00020000;
	public static final int RENDERBITMAP_Color24BPP =           	0x00040000;
	public static final int RENDERBITMAP_Color32BPP =           	0x00080000;
	public static final int RENDERBITMAP_ColorAntiAlias =       	0x00100000;
	public static final int RENDERBITMAP_BackgroundTransparent = 	0x00010000;
	public static final int RENDERBITMAP_OutputBase64 =       	0x00002000;
	public static final int RENDERBITMAP_Clipped = 				0x01000000;
	public static final int RENDERBITMAP_Relative =              	0x02000000;
	public static final int RENDERBITMAP_Watermark =           	0x00800000;
	public static final int RENDERBITMAP_OutputBinary =          	0x00000800;
	public static final int RENDERBITMAP_OutputFilename =         	0x00001000;
}
