/*
 * Freehand drawing view that keeps finished strokes in an offscreen bitmap the size of the view.
 * Touch down and move extend touchPath, which onDraw paints live over the bitmap. Lifting the
 * finger commits the path to the bitmap canvas and starts a new one. With poliform set, lifting
 * instead draws a single square frame and turns poliform off. loadinfo writes text onto the same
 * bitmap.
 */
package ifs.ra.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawLineCanvas extends View{

	private Path touchPath; 
	private Paint pLine,pBg; 
	/**
	 * Recreated by onSizeChanged whenever the view gets a non-zero size, which discards everything
	 * drawn before.
	 */
	public Bitmap b; 
	public Canvas c; 
	public Boolean pintado = false;
	public Boolean poderpintar = true;
	public Boolean poliform = false;
	public Boolean info = false;
    public Boolean sizemin = false;
    float tX = 0f;
    float tY = 0f;
    int width = 0;
	int height = 0;
	public int color = 0xFFFF0000;
	
	public DrawLineCanvas(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor calls asignarlinea. With the other two, asignarlinea must run before
	 * any touch, draw or loadinfo, since those use pLine and touchPath.
	 */
	public DrawLineCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		asignarlinea(0xFFFF0000);
	}
	
	public DrawLineCanvas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Draws text right-aligned in the line color. With sizemin set, it uses size 15 at the width
	 * and height fields minus 8 px; otherwise it uses size 20 at minus 20 px.
	 */
	public void loadinfo(String strinfo) {
		info = false;
		pintado = true;
		Paint textp = new Paint();
		textp.setColor(pLine.getColor());
        if(sizemin) textp.setTextSize(15);
        else textp.setTextSize(20);
		textp.setTextAlign(Paint.Align.RIGHT);
        if(sizemin) c.drawText(strinfo, (float)(width-8), (float)(height-8), textp);
		else c.drawText(strinfo, (float)(width-20), (float)(height-20), textp);
		invalidate();
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(h>0&&w>0){
        	b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        	c = new Canvas(b);
        }
    }
    
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		float eventX = 0.0f;
		float eventY = 0.0f;
		
		// With poderpintar off, returning false leaves the event to other handlers.
		if(poderpintar){
			eventX  = event.getX();
			eventY = event.getY();
			tX = event.getX();
			tY = event.getY();
		
			switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN: 
				pintado = true;
				touchPath.moveTo(eventX, eventY);
				break; 
			case MotionEvent.ACTION_MOVE: 
				touchPath.lineTo(eventX, eventY);
				pintado = true;
				break; 
			case MotionEvent.ACTION_UP:
				// The square is 120 px wide and centered where the finger lifted.
				if(poliform){
					Paint pRect = new Paint();
					pRect.setColor(pLine.getColor());
					pRect.setStyle(Paint.Style.STROKE);
					pRect.setAntiAlias(true);
					pRect.setStrokeWidth(3);
					c.drawRect(tX-60, tY-60, tX+60, tY+60, pRect);
					touchPath = new Path();
					poliform = false;
				}else{
					touchPath.lineTo(eventX, eventY);
					pintado = true;
					c.drawPath(touchPath, pLine);
					touchPath = new Path();
				}
				break; 
			default: 
				return false; 
			}
			invalidate(); 
			return true; 
		}else{
			return false;
		}
	} 
	

	@Override 
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
        if(poliform){
            canvas.drawBitmap(b, 0, 0, pBg);
        }else if(poderpintar){
			canvas.drawBitmap(b, 0, 0, pBg);
			canvas.drawPath(touchPath, pLine);
		}
	} 
	
	public void asignarlinea(int colorlinea){
		pBg = new Paint(); 
		pBg.setColor(0xFFFFFFFF);
		pLine = new Paint(); 
		pLine.setColor(colorlinea);
		pLine.setAntiAlias(true);
		pLine.setStyle(Paint.Style.STROKE);
		pLine.setStrokeWidth(12);
		touchPath = new Path(); 
	}

}
