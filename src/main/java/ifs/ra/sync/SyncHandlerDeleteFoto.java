/*
 * Deletes a photo or video through the "deleteFoto" method, sending id, id_ra and is_video without
 * an "operation" key. The response is not inspected, so processJSON returns true for any body.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerDeleteFoto extends SyncHandler{
    private String id = "";
    private String id_ra = "";
    /**
     * titulo and content can be set and read back, but fillRequestParams does not send them.
     */
    private String titulo = "";
    private String content = "";
    /**
     * Sent as a number and 0 unless setIsVideo changes it.
     */
    private short is_video = 0;

    public SyncHandlerDeleteFoto(Context context, SyncHandlerDelegate delegate ){
        super(context, delegate);

    }

    @Override
    protected boolean processJSON(JsonNode root) {
        return true;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);

        // id and id_ra are held as strings and go into the request as strings, not numbers.
        params.put("id", getId());
        params.put("id_ra", getId_ra());
        params.put("is_video", getIsVideo());

    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getId_ra() {
        return id_ra;
    }

    public short getIsVideo() {
        return is_video;
    }

    @Override
    protected String getMethod( ){
        return "deleteFoto";
    }

    public String getTitulo() {
        return titulo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId_ra(String id_ra) {
        this.id_ra = id_ra;
    }

    public void setIsVideo(short is_video) {
        this.is_video = is_video;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
