/*
 * Asks the Media endpoint to list media records for a set of temporary file paths: callers fill
 * temporaryFiles, fillRequestParams sends them as a files array under the
 * LIST_FROM_TEMPORARY_FILES operation, and processJSON rebuilds medias from the returned items.
 * medias is cleared on each parse, so it holds only the latest response's items.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Media;

import java.util.ArrayList;

public class SyncHandlerMediaListFromTemporaryFiles extends SyncHandler
{

    public ArrayList<String> temporaryFiles;
    public ArrayList<Media> medias;


    public SyncHandlerMediaListFromTemporaryFiles(Context ctxt, SyncHandlerDelegate delegate)
    {
        super(ctxt, delegate);

        temporaryFiles = new ArrayList<>();

        medias         = new ArrayList<>();
    }


    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params)
    {
        super.fillRequestParams(mapper, params);

        params.put("operation", "LIST_FROM_TEMPORARY_FILES");

        // Each path becomes an object with a single name key, so ["a.jpg"] is sent as [{"name":
        // "a.jpg"}]; an empty list sends an empty array.
        ArrayNode files = mapper.createArrayNode();

        for (String filePath : temporaryFiles)
        {
            ObjectNode itemNode = mapper.createObjectNode();

            itemNode.put("name", filePath);

            files.add(itemNode);
        }

        params.put("files", files);
    }


    @Override
    protected boolean processJSON(JsonNode json)
    {

        JsonNode result = json.get("result");

        medias.clear();

        if (result.has("items"))
        {
            for (JsonNode i : result.get("items"))
            {
                String temporaryPath = stringFromJSON("filename", i);

                // The Media is constructed from the response's filename, while fileName is then
                // set from device_path, so the two can differ.
                Media m = new Media(temporaryPath);

                m.id      = longFromJSON("id", i);
                m.keyName = stringFromJSON("keyname", i);
                m.title   = stringFromJSON("title", i);
                m.parent_id     = longFromJSON("parent_id", i);
                m.fileName      = stringFromJSON("device_path", i);

                // status, source and type are read as int and narrowed to short by cast.
                m.status   = (short) intFromJSON("status", i);
                m.source   = (short) intFromJSON("source", i);
                m.type     = (short) intFromJSON("type", i);

                medias.add(m);
            }
        }

        return true;
    }


    @Override
    protected String getMethod()
    {
        return "Media";
    }

}
