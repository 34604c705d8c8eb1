/*
 * A SurfaceView that draws a handwritten signature with the ink rasterization library and records
 * each touch and stylus hover sample as PenData. Drawing only starts once surfaceChanged has built
 * the canvas, its three layers, the pressure path builder, smoothener and renderer and set bReady.
 * Each accepted touch event runs through onTouchScreen (buildPath, then drawStroke, then
 * renderView) and then addPoints, which appends clamped samples to penDataList. Finished strokes
 * build up in strokesLayer, currentFrameLayer holds them plus the stroke in progress, and
 * renderView copies that frame to viewLayer for display.
 */
package com.renreria.signature.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PathUtils;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.ink.rasterization.BlendMode;
import com.renreria.ink.rasterization.InkCanvas;
import com.renreria.ink.rasterization.Layer;
import com.renreria.ink.rasterization.SolidColorBrush;
import com.renreria.ink.rasterization.StrokePaint;
import com.renreria.ink.rasterization.StrokeRenderer;
import com.renreria.ink.rendering.EGLRenderingContext;
import com.renreria.ink.smooth.MultiChannelSmoothener;
import com.valnevel.pad.PenData;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class SignatureCaptureView extends SurfaceView {
	private static final int DEFAULT_INK_COLOR = Color.BLUE;
	private static final float DEFAULT_INK_WIDTH = 3f;
	/**
	 * Marks that no pointer is being followed; pointerId holds it between gestures.
	 */
	private static int INVALID_POINTER_ID = -1;

	private boolean touchEnabled;
	private int surfaceWidth;
	private int surfaceHeight;
	private InkCanvas inkCanvas;
	private Layer viewLayer, strokesLayer, currentFrameLayer;
	private SolidColorBrush brush;
	private StrokePaint paint;
	private StrokeRenderer strokeRenderer;
	private PressurePathBuilder pressurePathBuilder;
	private MultiChannelSmoothener smoothener;
	private boolean bReady;
	private float inkWidth = DEFAULT_INK_WIDTH;
	private int inkColor = DEFAULT_INK_COLOR;
	private int pathStride;
	/**
	 * Set once any non-stylus event is drawn while touch is enabled; nothing shown here resets it,
	 * not even clear().
	 */
	private boolean fingerPoints;
	private ArrayList<PenData> penDataList = new ArrayList<PenData>();
	private int pointerId = INVALID_POINTER_ID;



	public SignatureCaptureView(Context context) {
		super(context);
		init(null, 0, 0);
	}
	public SignatureCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0, 0);
	}
	public SignatureCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs, defStyleAttr, 0);
	}
	public SignatureCaptureView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs, defStyleAttr, defStyleRes);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are dropped until the surface resources exist, but true is always returned so the
		// view keeps receiving the rest of the gesture.
		if(bReady && !strokeRenderer.isDisposed()){
			int action = event.getAction()&MotionEvent.ACTION_MASK;
			// Only POINTER_DOWN and POINTER_UP carry an index here; for other actions this yields
			// 0.
			final int pointerIndex = (event.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if(action == MotionEvent.ACTION_DOWN){
				pointerId = event.getPointerId(pointerIndex);
			}else if((pointerId == INVALID_POINTER_ID) && (action == MotionEvent.ACTION_POINTER_DOWN)){
				pointerId = event.getPointerId(pointerIndex);
			}

			if(pointerId == event.getPointerId(pointerIndex)){
				// Rewriting secondary pointer up and down as plain UP and DOWN mutates the event,
				// so buildPath, drawStroke and addPoints, which compare getAction(), treat it as a
				// stroke start or end.
				if(action == MotionEvent.ACTION_POINTER_UP){
					event.setAction(MotionEvent.ACTION_UP);
				}else if(action == MotionEvent.ACTION_POINTER_DOWN){
					event.setAction(MotionEvent.ACTION_DOWN);
				}

				// With touch enabled every tool draws; otherwise only a stylus does, and the tool
				// is always read from pointer 0.
				if(touchEnabled){
					int toolType = event.getToolType(0);
					if (toolType != MotionEvent.TOOL_TYPE_STYLUS) {
						this.fingerPoints = true;
					}
					onTouchScreen(event);
					addPoints(event);
				} else{
					int toolType = event.getToolType(0);
					if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
						onTouchScreen(event);
						addPoints(event);
					}
				}

				// Covers a rewritten POINTER_UP too, freeing tracking for the next pointer.
				if (action == MotionEvent.ACTION_UP){
					pointerId = INVALID_POINTER_ID;
				}
			}
		}
		return true;
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		int toolType = event.getToolType(0);
		if(toolType == MotionEvent.TOOL_TYPE_STYLUS){
			if(!penDataList.isEmpty()){
				event.getX();
				event.getY();
				addPoints(event);
			}
		}

		return true;
	}

	/**
	 * DOWN_WITHOUT_UP means a stroke is in progress; clear() refuses to run in that state.
	 */
	private static enum Status{
		DOWN_WITHOUT_UP, COMPLETE
	}

	private Status status = Status.COMPLETE;

	/**
	 * Erases both layers and the sample list; it does nothing in the middle of a stroke or before
	 * the surface is ready.
	 */
	public void clear() {
		if(status == Status.COMPLETE && bReady){
			inkCanvas.setTarget(strokesLayer);
			inkCanvas.clearColor();
			strokeRenderer.blendStrokeUpdatedArea(strokesLayer, BlendMode.BLENDMODE_ERASE);
			inkCanvas.setTarget(currentFrameLayer);
			inkCanvas.clearColor();
			strokeRenderer.blendStrokeUpdatedArea(currentFrameLayer, BlendMode.BLENDMODE_ERASE);
			renderView();
			penDataList.clear();
		}
	}

	/**
	 * Attribute values override the defaults; the transparent surface is placed on top so only ink
	 * covers what lies behind.
	 */
	private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
		if(attrs != null){
			final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.SignatureCaptureView, defStyle, defStyleRes);

			inkWidth = styledAttributes.getDimension(R.styleable.SignatureCaptureView_inkWidth, DEFAULT_INK_WIDTH);
			inkColor = styledAttributes.getColor(R.styleable.SignatureCaptureView_inkColor, DEFAULT_INK_COLOR);

			styledAttributes.recycle();
		}

		setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				releaseResources();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				// surfaceChanged can fire more than once, so old GL objects are disposed before
				// rebuilding; drawn ink is lost while penDataList is kept.
				if (inkCanvas != null && !inkCanvas.isDisposed()) {
					releaseResources();
				}
				inkCanvas = InkCanvas.create(holder, new EGLRenderingContext.EGLConfiguration(8, 8, 8, 8, 8, 8));
				surfaceWidth = width;
				surfaceHeight = height;
				viewLayer = inkCanvas.createViewLayer(width, height);
				strokesLayer = inkCanvas.createLayer(width, height);
				currentFrameLayer = inkCanvas.createLayer(width, height);
				inkCanvas.clearLayer(currentFrameLayer);
				brush = new SolidColorBrush();
				pressurePathBuilder = new PressurePathBuilder();
				// Width is a per-point property mapped from pressure by a sigmoid between half
				// inkWidth and inkWidth, so with inkWidth 3 strokes range from 1.5 to 3.
				pressurePathBuilder.setNormalizationConfig(0, 1f);
				pressurePathBuilder.setMovementThreshold(2f);
				pressurePathBuilder.setPropertyConfig(PathBuilder.PropertyName.Width, 0.5f * inkWidth,
						inkWidth, Float.NaN, Float.NaN, PathBuilder.PropertyFunction.Sigmoid,
						1.0f, false);

				pathStride = pressurePathBuilder.getStride();

				paint = new StrokePaint();
				paint.setStrokeBrush(brush);
				paint.setColor(inkColor);
				// NaN leaves stroke width to the per-point width channel from the path builder.
				paint.setWidth(Float.NaN);
				smoothener = new MultiChannelSmoothener(pathStride);
				smoothener.enableChannel(2);
				strokeRenderer = new StrokeRenderer(inkCanvas, paint, pathStride, width, height);
				strokeRenderer.setStrokePaint(paint);

				bReady = true;
				renderView();
			}
		});
	}

	private void releaseResources() {
		strokeRenderer.dispose();
		inkCanvas.dispose();
	}

	/**
	 * Copies the composed frame onto the view layer and presents it.
	 */
	private void renderView() {
		inkCanvas.setTarget(viewLayer);
		inkCanvas.drawLayer(currentFrameLayer, BlendMode.BLENDMODE_OVERWRITE);
		inkCanvas.invalidate();
	}

	private void onTouchScreen(MotionEvent event) {
		final int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			status = Status.DOWN_WITHOUT_UP;
		}else if(action == MotionEvent.ACTION_UP){
			status = Status.COMPLETE;
		}

		buildPath(event);
		drawStroke(event);
		renderView();
	}

	private boolean buildPath(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Resetting on a new stroke keeps smoothing state from the previous stroke out of it.
			smoothener.reset();
		}

		PathUtils.Phase phase = PathUtils.getPhaseFromMotionEvent(event);
		FloatBuffer addedPointsBuffer = this.pressurePathBuilder.addPoint(phase, event.getX(), event.getY(), event.getPressure());
		int addedPointsSize = this.pressurePathBuilder.getPathPartSize();
		if(addedPointsSize > 0) {
			// Only the points just added are smoothed, and the END phase lets the smoothener flush
			// its tail.
			MultiChannelSmoothener.SmoothingResult smoothedPoints = smoothener.smooth(addedPointsBuffer, addedPointsSize, phase == PathUtils.Phase.END);
			this.pressurePathBuilder.addPathPart(smoothedPoints.getSmoothedPoints(), smoothedPoints.getSize());
		}

		return event.getAction() == MotionEvent.ACTION_UP && this.pressurePathBuilder.hasFinished();
	}

	private void drawStroke(MotionEvent event){
		FloatBuffer pathBuffer = pressurePathBuilder.getPathBuffer();
		int pathLastUpdatePosition = pressurePathBuilder.getPathLastUpdatePosition();
		int addedPointsSize = pressurePathBuilder.getAddedPointsSize();
		boolean lastPath = (event.getAction() == MotionEvent.ACTION_UP);
		strokeRenderer.drawPoints(pathBuffer, pathLastUpdatePosition, addedPointsSize, lastPath);
		// While drawing, only the area the live stroke changed is redrawn: cleared, refilled from
		// strokesLayer, then the stroke blended on top.
		if(event.getAction() != MotionEvent.ACTION_UP) {
			inkCanvas.setTarget(currentFrameLayer, strokeRenderer.getStrokeUpdatedArea());
			inkCanvas.clearColor();
			inkCanvas.drawLayer(strokesLayer, BlendMode.BLENDMODE_NORMAL);
			strokeRenderer.blendStrokeUpdatedArea(currentFrameLayer, BlendMode.BLENDMODE_NORMAL);
		} else {
			// On UP the stroke is merged into strokesLayer for good and the whole frame is rebuilt
			// from it.
			strokeRenderer.blendStroke(strokesLayer, BlendMode.BLENDMODE_NORMAL);
			inkCanvas.setTarget(currentFrameLayer);
			inkCanvas.clearColor();
			inkCanvas.drawLayer(strokesLayer, BlendMode.BLENDMODE_NORMAL);
		}
	}

	private void addPoints(MotionEvent event){
		// Batched MOVE history is added before the current sample so the list stays in time order.
		if(event.getAction() == MotionEvent.ACTION_MOVE && event.getHistorySize() > 0){
			for (int i = 0; i < event.getHistorySize(); i++) {
				float xHistory = event.getHistoricalX(i);
				float yHistory = event.getHistoricalY(i);
				float pressureHistory = event.getHistoricalPressure(i);

				// Coordinates are clamped to the surface, so x = -4 becomes 0 and x = surfaceWidth
				// + 10 becomes surfaceWidth.
				if(xHistory < 0){
					xHistory = 0;
				}
				if(yHistory < 0){
					yHistory = 0;
				}
				if(xHistory > surfaceWidth){
					xHistory = surfaceWidth;
				}
				if(yHistory > surfaceHeight){
					yHistory = surfaceHeight;
				}

				// Pressure is scaled by 1000 and truncated, so 0.0005 gives 0 (pen up) and 0.002
				// gives 2 (pen down); history uses this test for any tool.
				boolean penDown = ((int)(event.getHistoricalPressure(i)*1000)>0)?true:false;
				penDataList.add(new PenData(event.getHistoricalEventTime(i), xHistory, yHistory, pressureHistory, penDown, true));
			}
		}
		float x = event.getX();
		float y = event.getY();
		if(x < 0){
			x = 0;
		}
		if(y < 0){
			y = 0;
		}
		if(x > surfaceWidth){
			x = surfaceWidth;
		}
		if(y > surfaceHeight){
			y = surfaceHeight;
		}
		int toolType = event.getToolType(0);
		// A stylus decides by pressure; other tools count as down for DOWN and MOVE and as up for
		// anything else, such as UP.
		boolean penDown = toolType == MotionEvent.TOOL_TYPE_STYLUS?
				(int)(event.getPressure()*1000)>0:
				(event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE);
		penDataList.add(new PenData(event.getEventTime(), x, y, event.getPressure(), penDown, true));
	}

	/**
	 * Returns the internal list itself, so later events and clear() change what the caller holds.
	 */
	public List<PenData> getPenDataList() {
		return penDataList;
	}

	public boolean hasFingerPoints(){
		return this.fingerPoints;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * Stored only; setInkColor and setInkWidth take effect when surfaceChanged next builds the
	 * paint and path builder.
	 */
	public void setInkColor(int inkColor) {
		this.inkColor = inkColor;
	}

	public void setInkWidth(float inkWidth) {
		this.inkWidth = inkWidth;
	}

	/**
	 * Decides whether non-stylus input draws and is recorded.
	 */
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

}
