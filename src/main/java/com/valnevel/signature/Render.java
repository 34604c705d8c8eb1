package com.valnevel.signature;

import android.content.Context;

import com.valnevel.awt.compatibility.Point;
import com.valnevel.awt.compatibility.Rectangle;
import com.valnevel.sd.SigIter;

public class Render {
	
	public Context					context;
	public int 						inkColor;
	public int						rotate;
	public int 						scale			= 100;	// in %, -1 indicates 'fit to rectangle'
	public float 					inkWidth 		= 0.7f;
    public Mode 					mode 			= Mode.undefined;
    public Option 					option 			= Option.renderAll;
    public boolean 					hiMetric 		= false;
    public boolean 					displayedAreaOnly = false;
    public boolean 					allStrokes;
    public Rectangle				rc;
    public boolean 					speed;
    public boolean 					signingLine;
    public int 						iter;
    	
	public RenderCallback callback;
	public Point pt;

	public static interface RenderCallback {
		int lineTo(int type, Point pt, float width, double s, Render render, SigIter iter);
	}
	
	public enum Option {
		// don't render anything
		nothing(0),
		// render digital signature 
		signature(1 << 0),
		// render eseal image section 
		eseal(1 << 1),
		// render user provided image 
		image(1 << 2),
		// render complete signature object 
		renderAll(signature.getValue() | eseal.getValue() | image.getValue());

		private int value;

		private Option(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}		
	}
	
	public enum Mode {
		// not defined yet, resolved from the 'scale' parameter
		undefined, 
		// scaled, rendering may extend the area defined by the rectangle  
		scaled, 
		// fit rendering to given area, keeping the aspect ratio
		fit_rect, 
		// fit rendering to given area, scale up to scale if possible, scale down if too big
		best_fit;
	}

	public enum CallBack_t {
		c_data(0),
		c_start(1<<0),
		c_first(1<<1),
		c_last(1<<2),
		c_end(1<<3);

		private int value;

		private CallBack_t(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
