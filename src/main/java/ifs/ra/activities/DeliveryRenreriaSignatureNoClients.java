package ifs.ra.activities;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.renreria.signature.sdk.ImageType;
import com.renreria.signature.sdk.Signature;
import com.renreria.signature.sdk.SignatureCaptureView;
import com.renreria.signature.sdk.exception.SignatureSDKException;

import ifs.ra.R;

/**
 * DeliverySignatureNoClients on the Renreria pad, used when the Renreria signature setting is on.
 * Same extras and result keys, plus the signature's certification text.
 */
public class DeliveryRenreriaSignatureNoClients extends DeliverySignatureNoClients
{
	private SignatureCaptureView signatureCanvas;

	@Override
	protected int getLayout()
	{
		return R.layout.delivery_renreria_signature_no_clients;
	}

	@Override
	protected void setupPad()
	{
		signatureCanvas = (SignatureCaptureView) findViewById(R.id.signatureCanvas);
		signatureCanvas.setInkWidth(5f);
		signatureCanvas.setInkColor(Color.BLACK);
		signatureCanvas.setTouchEnabled(true);
		signatureCanvas.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				onPadTouched();
				return false;
			}
		});
	}

	@Override
	protected void clearPad()
	{
		signatureCanvas.clear();
	}

	/**
	 * Builds the signature record from the pen data and renders it as a Base64 PNG. An SDK failure
	 * (for example an invalid licence) leaves no signature.
	 */
	@Override
	protected String captureSignature()
	{
		if (!hasSigned) return "";

		progressDialog = ifs.ra.Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
		try
		{
			Signature signature = new Signature(this);
			signature.setLincense("RENRERIA_LICENSE_PLACEHOLDER");
			signature.generateSignature(null, null, signatureCanvas.getPenDataList(),
					signatureCanvas.getWidth(), signatureCanvas.getHeight(),
					etNom.getText().toString().trim(), getString(R.string.title_renreria_signature_reason_5));
			String image = signature.renderBitmapToBase64(400, 400, ImageType.PNG, 5f, Color.BLACK, Color.WHITE, 0f, 0f, 0x490000);
			signatureCertification = signature.getSigText();
			return image;
		}
		catch (SignatureSDKException e)
		{
			return "";
		}
		finally
		{
			hideLoading();
		}
	}
}
