/*
 * Sends the metadata of one Media object as a "Media" ADD request and writes the server's id, key
 * name, title and parent id back into that same object. The result's items array, if present, is
 * turned into Foto entries in medias, which is cleared first so only the latest response is kept.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Foto;
import ifs.ra.obj.Media;

import java.util.ArrayList;

public class SyncHandlerAddMedia extends SyncHandler {


    /**
     * Must be assigned before the request is built, since fillRequestParams reads its fields
     * without a null check.
     */
    public Media media = null;

    public boolean delete_after_upload = true;

    public ArrayList<Foto> medias = new ArrayList<>();

    public SyncHandlerAddMedia(Context aContext, SyncHandlerDelegate aDelegate) {
        super(aContext, aDelegate);
    }

    @Override
    protected String getMethod() {
        return "Media";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode root) {
        super.fillRequestParams(mapper, root);
        root.put("operation", "ADD");
        root.put("id", media.id);
        root.put("ref_id", media.ref_id);
        root.put("title", media.title);
        root.put("type", media.type);
        root.put("source", media.source);
        root.put("parent_id", media.parent_id);
        root.put("filename", media.fileName);
    }

    @Override
    protected boolean processJSON(JsonNode root) {
        JsonNode result = root.get("result");
        this.media.id = longFromJSON("id", result);
        this.media.keyName = stringFromJSON("keyname", result);
        this.media.title = stringFromJSON("title", result);
        this.media.parent_id = longFromJSON("parent_id", result);
        medias.clear();
        if (result.has("items")) {
            for (JsonNode f : result.get("items")) {
                Foto foto = new Foto();
                // ids arrive as ints and are widened to long; the link id is set equal to the
                // item's own id.
                foto.setId((long) intFromJSON("id", f));
                foto.setIdEnlace(foto.getId());
                foto.setTitulo(stringFromJSON("titulo", f));
                foto.setParent_id((long) intFromJSON("parent_id", f));
                // is_video is a code rather than a flag: 1 marks a video, 2 an audio file, and any
                // other value neither.
                Integer is_video = intFromJSON("is_video", f);
                foto.setIsVideo(is_video.equals(1));
                foto.setIsAudio(is_video.equals(2));
                foto.setKeyname(stringFromJSON("keyname", f));
                // The url value is what is stored as the filename.
                foto.setFilename(stringFromJSON("url", f));
                foto.setSource(intFromJSON("source", f));
                medias.add(foto);
            }
        }
        return true;
    }

}
