/*
 * Changes a geocar's status through the "CHANGE_STATUS" operation under the method name "Geocar".
 * The request carries position, kilometres, comments, a signature and any legal texts. The id from
 * the reply is stored in the public id field for the caller to read after the call. Legal-text
 * signature images are re-encoded to Base64 PNG strings, in the same way as in the delivery
 * update.
 */
package ifs.ra.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.TextoLegal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SyncHandlerUpdateGeocarStatus extends SyncHandler {

    /**
     * Sent as "id" in the request. The separate field id holds the value returned in the reply.
     */
    public long geocar_id = 0L;
    /**
     * Sent only when greater than 0. At the default of 0 the key is left out.
     */
    public long geocar_user_id = 0L;
    public int status = 0;
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public long kms = 0L;
    /**
     * comments and signature start as null, unlike the empty-string defaults in the other
     * handlers.
     */
    public String comments;
    public String signature;
    public ArrayList<TextoLegal> legalTexts = new ArrayList<TextoLegal>();
    public long id = 0L;

    public SyncHandlerUpdateGeocarStatus(Context _ctx, SyncHandlerDelegate _delegate) {
        super (_ctx, _delegate);
    }

    @Override
    protected String getMethod() {
        return "Geocar";
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode objReq) {
        super.fillRequestParams (objectMapper, objReq);
        objReq.put ("operation", "CHANGE_STATUS");
        objReq.put ("id", geocar_id);
        objReq.put ("status", status);
        objReq.put ("latitude", latitude);
        objReq.put ("longitude", longitude);
        objReq.put ("kms", kms);
        objReq.put ("comments", comments);
        objReq.put ("signature", signature);
        if (geocar_user_id > 0) {
            objReq.put ("geocar_user_id", geocar_user_id);
        }
        ArrayNode legaltexts = objectMapper.createArrayNode();
        for (TextoLegal t : legalTexts) {
            ObjectNode texto = objectMapper.createObjectNode();
            texto.put("id", t.getId());
            texto.put("type", t.getTipo());
            String firma = "";
            // Texts without signature bytes are still sent, with an empty signature string.
            if ((null != t.signature) && (0 < t.signature.length)) {
                Bitmap image = BitmapFactory.decodeByteArray(t.signature, 0, t.signature.length);
                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
                byte[] byteArray = byteArrayBitmapStream.toByteArray();
                firma = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
            texto.put("signature", firma);
            legaltexts.add(texto);
        }
        objReq.put ("legaltexts", legaltexts);
    }

    @Override
    protected boolean processJSON(JsonNode parent) {
        // The reply must contain a "result" node. Its "id" overwrites the field id, which starts
        // at 0.
        JsonNode jResult = parent.get("result");
        id = longFromJSON ("id", jResult);
        return true;
    }
}
