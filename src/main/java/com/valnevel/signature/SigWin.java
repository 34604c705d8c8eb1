/*
 * Renders a stored signature and captures a new one into a stream store held from construction.
 * For rendering, renderInit builds the renderer list, resolves the drawing mode from the Render
 * settings and works out a target size. render turns that into one scale factor and draws every
 * renderer with it. A signature renderer is added only when the signature option bit is set and
 * the store has the x position header. For capture, capture checks its inputs, then storeData
 * writes the pen data into the store, optionally adds an integrity key, and passes the serialized
 * store to the signature object.
 */
package com.valnevel.signature;

import android.content.Context;
import android.util.DisplayMetrics;

import com.renreria.bootstrap.lib.InvalidLicenseException;
import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.signature.sdk.exception.SignatureSDKException;
import com.valnevel.awt.compatibility.Point;
import com.valnevel.ax.StreamConversion;
import com.valnevel.pad.PenData;
import com.valnevel.signature.capture.AndroidCapture;
import com.valnevel.signature.renderer.Renderer;
import com.valnevel.signature.renderer.SigRenderer;
import com.valnevel.sx.AxKey;
import com.valnevel.sx.exception.IntegrityKeyNotSupportedException;
import com.valnevel.sx.sigcom.DynamicCapture;
import com.valnevel.sx.sigcom.Key;
import com.valnevel.sx.sigcom.SigObj;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.ExporterException;
import com.valnevel.ut.exception.ImporterException;
import com.valnevel.ut.exception.StreamStoreException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.pkcs.PKCSException;

public class SigWin {

	public SigWin(StreamStore store) {
		this.store = store;
	}
	
	public void render(Render render, PressurePathBuilder pathBuilder, BoundaryBuilder boundaryBuilder){
		render(render,pathBuilder,boundaryBuilder,false);
	}
	
	public void render(Render render, PressurePathBuilder pathBuilder, BoundaryBuilder boundaryBuilder, boolean sharedPathBuilder) {
		List<Renderer> renderers = new ArrayList<Renderer>(2);
		// sharedPathBuilder travels on as renderInit's useScale and reaches SigRenderer unchanged.
		ModePoint mp = renderInit(render,renderers,pathBuilder,boundaryBuilder, sharedPathBuilder);
		Render.Mode mode = mp.mode;
		Point sz = mp.point;
		
		float scale = 1;
		// fit_rect takes the smaller of the width and height ratios, keeping the aspect ratio
		// inside rc; with room 400 by 200 and size 800 by 200 the ratios are 0.5 and 1.0, so scale
		// is 0.5.
		if (mode == Render.Mode.fit_rect) {
			float f1 = (float)(render.rc.width-render.rc.x) / sz.x;
			float f2 = (float)(render.rc.height-render.rc.y) / sz.y;
			scale = minOf(f1, f2);
		} else
			scale = render.scale/100f;
		
		// With no renderer the size is 0 by 0 and the ratios become infinite or NaN, but then this
		// loop draws nothing.
		for (int i = 0; i < renderers.size(); ++i)
			renderers.get(i).draw(mode, scale);
		
	}
	
	
	private ModePoint renderInit(Render r, List<Renderer> renderers, PressurePathBuilder pathBuilder, BoundaryBuilder boundaryBuilder, boolean useScale) {

		ModePoint mp = new ModePoint();
		
		Renderer renderer = null;
			
		Point minSize = new Point(0,0);
		
		if ((r.option.getValue() & Render.Option.signature.getValue()) != 0) {
			if (store.streamExists(StreamId.StreamId_sd_XposHeader))
			{	
				renderer = new SigRenderer(store, r, pathBuilder, boundaryBuilder, useScale);
				// The size is the element-wise maximum over the renderers; with the one renderer
				// here it is simply that renderer's size.
				minSize = maxPoint(minSize, new Point(renderer.size().width ,renderer.size().height));
				renderers.add(renderer);
			}
		}

		// An unset mode resolves from scale: -1 picks fit_rect and any other value picks scaled.
		if (r.mode == Render.Mode.undefined)
			mp.mode = r.scale == -1 ? Render.Mode.fit_rect : Render.Mode.scaled;
		else
			mp.mode = r.mode;
		
		// Scale is applied to the size except in fit_rect, where only the aspect ratio is used.
		PointF sz = getRenderSize(r, minSize, mp.mode == Render.Mode.fit_rect ? false : true);
		
		// best_fit keeps the scaled size if it fits rc, otherwise it divides the scale back out
		// and falls back to fit_rect; a width of 300 at scale 150 exceeds rc width 250, so it
		// becomes 200 and fit_rect then shrinks it.
		if (mp.mode == Render.Mode.best_fit)
			if (sz.x > r.rc.width || sz.y > r.rc.height)
			{
				sz.x /= r.scale/100.;
				sz.y /= r.scale/100.;
				mp.mode = Render.Mode.fit_rect;
			}
		
		// sz has still to be rendered to request size, from minSize of components graphics,
		// in fit_rect mode it is only needed to get the aspect ratio.
		minSize.x = (int)(sz.x + 0.5);
		// As with x above, y rounds to nearest by adding 0.5 before the int cast, so 199.5 becomes
		// 200.
		minSize.y = (int)(sz.y + 0.5);
		
		mp.point = new Point(minSize.x, minSize.y);
		
		return mp;
	}
	
	private Point maxPoint(Point minSize, Point sz) {
		// Element-wise maximum: (3, 10) and (5, 4) give (5, 10).
		int wdth = (minSize.x > sz.x) ? minSize.x : sz.x; 
		int hght = (minSize.y > sz.y) ? minSize.y : sz.y;
		return new Point(wdth, hght);
	}
	
	/**
	 * Unless hiMetric is set, the size is treated as hundredths of a millimetre and converted with
	 * the display dpi at 2540 units per inch, so 2540 units at 160 dpi give 160 pixels; with
	 * apply_scale, scale is a percentage, so 50 halves the size.
	 */
	private PointF getRenderSize(Render r, Point minSize, boolean apply_scale) {
		double x = minSize.x;
		double y = minSize.y;
		if (r.hiMetric == false)
		{
			DisplayMetrics dm = r.context.getResources().getDisplayMetrics();
			x *= dm.xdpi / 2540.;
			y *= dm.ydpi / 2540.;
		}

		if (apply_scale) {
			x *= (r.scale/100.);
			y *= (r.scale/100.);
		}

		return new PointF(x, y);
	}
	
	
	/**
	 * Returns Cancel when the store is null or the pen data is null or empty, and Ok otherwise; a
	 * failure inside storeData is rethrown to the caller rather than reported as a result.
	 */
	public DynamicCapture.CaptureResult capture(Context context, int width, int height, PenData[] pen_data, SigObj sigObj, Key key) throws Exception {
		DynamicCapture.CaptureResult rc = DynamicCapture.CaptureResult.Error;
		if (store != null && pen_data != null && pen_data.length > 0)
			rc = DynamicCapture.CaptureResult.Ok;
		else
			rc = DynamicCapture.CaptureResult.Cancel;
		if (rc == DynamicCapture.CaptureResult.Ok)
		
			try {
				storeData(context, width, height, sigObj, pen_data, key);
			} catch (Exception e) {
				rc = DynamicCapture.CaptureResult.Error;
				throw e;
			}
		return rc;
	}
	
	private void storeData(Context context, int width, int height, SigObj sigObj, PenData[] pen_data, Key key) throws NoSuchAlgorithmException, IntegrityKeyNotSupportedException, ImporterException, ExporterException, StreamStoreException, NoSuchPaddingException, InvalidKeyException, IOException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, PKCSException, OperatorCreationException, InvalidLicenseException, SignatureSDKException
	{
		AndroidCapture androidCapture = new AndroidCapture(context, width, height);
		// The store is serialized only after capture and the optional integrity step have both
		// written to it.
		androidCapture.store(store, pen_data, 0L, 0L);
		
		// With no key, no integrity stream is built and the store is serialized as captured.
		if (key != null)
		{
			final AxKey.BuildData keyBuild = new AxKey.BuildData(key);
			AxKey.build(store, StreamId.StreamId_ut_Integrity, keyBuild).set();
		}
		
		sigObj.sigData(StreamConversion.StrmStoreToBytes(store));
	}
	
	/**
	 * Returns b when the two are equal or when either is NaN, since a < b is then false.
	 */
	private float minOf(float a, float b) {
		if (a < b)
			return a;
		return b;
	}
	
	/**
	 * Carries renderInit's two results: the resolved mode and the rounded size.
	 */
	private class ModePoint{
		Render.Mode mode;
		Point point;
	}
	
	/**
	 * Mutable double pair, so best_fit can divide the size in place before rounding.
	 */
	private class PointF{
		private double x;
		private double y;
		
		public PointF(double x, double y){
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * Set once by the constructor; capture returns Cancel when it is null.
	 */
	private StreamStore store;
}
