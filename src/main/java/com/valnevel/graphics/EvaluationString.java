/*
 * Draws a light grey text watermark diagonally across a bitmap. getEvaluationBitmap makes an ARGB
 * canvas, and drawString sizes the text in two passes, then rotates it -45 degrees about the
 * centre. getRotateSize separately gives the bounding box of a rotated rectangle.
 */
package com.valnevel.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valnevel.awt.compatibility.Dimension;

public class EvaluationString{
	
	/**
	 * Scales linearly from a measurement at size 48: text 240 wide at 48 with desiredWidth 120
	 * gives size 24, assuming width is proportional to size.
	 */
	public static void setTextSizeForWidth(Paint paint, float desiredWidth, String text) {

	    final float testTextSize = 48f;
	    paint.setTextSize(testTextSize);
	    Rect bounds = new Rect(); 
	    paint.getTextBounds(text, 0, text.length(), bounds);

	    float desiredTextSize = testTextSize * desiredWidth / bounds.width();

	    paint.setTextSize(desiredTextSize);
	}
	
	public static Dimension getRotateSize(float angle, int width, int height){		
		// abs gives the same box in every quadrant: 100x100 at 45 degrees gives 141x141, and
		// 100x50 at 90 gives 50x100.
		double sin = Math.abs(Math.sin(Math.toRadians(angle % 360)));
		double cos = Math.abs(Math.cos(Math.toRadians(angle % 360)));

		int w = (int)(width * cos + height * sin);
		int h = (int)(width * sin + height * cos);
		
		return new Dimension(w, h);
	}
	
	public static void drawString(String str, Canvas canvas, int width, int height){
		Paint textPaint = new Paint();
		textPaint.setColor(Color.LTGRAY);
		
		float angle = -45;

		int size = (int)Math.sqrt(width*width + height*height);
		setTextSizeForWidth(textPaint, size, str);
		
		Rect bounds = new Rect(); 
	    textPaint.getTextBounds(str, 0, str.length(), bounds);             
	    double iratio = Math.abs(Math.cos(Math.toRadians(angle)));
	    int iw = (int)(iratio * bounds.height());   
	    int newWidth = width - iw;
	    // Rescales so the text width equals the canvas width minus the text height projected at 45
	    // degrees.
	    textPaint.setTextSize(textPaint.getTextSize() * newWidth / bounds.width());
		                   
		// save/restore keep the rotation off the caller's canvas; bounds are remeasured at the
		// final size so the centring offsets match it.
		canvas.save();
		textPaint.getTextBounds(str, 0, str.length(), bounds);  
		float centerX = width / 2;
		float centerY = height / 2;
		float x = centerX - bounds.exactCenterX();
		float y = centerY - bounds.exactCenterY();
		canvas.rotate(angle, centerX, centerY);
		canvas.drawText(str, x, y, textPaint);
		canvas.restore();	
	}

	public static Bitmap getEvaluationBitmap(String string, int width, int height) {
		Bitmap bmp =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		drawString(string, canvas, width, height);
		return bmp;
	}
	
}
