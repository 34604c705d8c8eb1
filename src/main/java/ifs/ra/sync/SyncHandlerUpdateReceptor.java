/*
 * Sends an edit of a user record to the server's "User" method: callers set the profile fields
 * through the setters, or fingerprintKey directly, and fillRequestParams then builds the request
 * body from them. Every field starts as an empty string, so a value that is never set goes out as
 * "" rather than being left out. processJSON does not read the reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateReceptor extends SyncHandler {

    public SyncHandlerUpdateReceptor(Context ctx, SyncHandlerDelegate del) {
        super(ctx, del);
    }

    @Override
    protected String getMethod() {
        return "User";
    }

    private String id = "";
    private String usuario = "";
    private String nombre_completo = "";
    private String mail = "";
    private String image = "";
    private String password = "";
    private String nfc = "";
    /**
     * Public and without accessors, unlike the other fields; it is sent under the key
     * fingerprint_key.
     */
    public String fingerprintKey = "";

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);
        params.put("operation", "EDIT");
        params.put("id", getId());
        params.put("username", getUsuario());
        params.put("full_name", getNombre_completo());
        params.put("mail", getMail());
        params.put("sign_image", getImage());
        params.put("password", getPassword());
        params.put("nfc", getNfc());
        params.put("fingerprint_key", fingerprintKey);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    public String getUsuario() {
        return usuario;
    }
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
    public String getNombre_completo() {
        return nombre_completo;
    }
    public void setNombre_completo(String nombre_completo) {
        this.nombre_completo = nombre_completo;
    }
    public String getMail() {
        return mail;
    }
    public void setMail(String mail) {
        this.mail = mail;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getNfc() {
        return nfc;
    }
    public void setNfc(String nfc) {
        this.nfc = nfc;
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        return true;
    }
}
