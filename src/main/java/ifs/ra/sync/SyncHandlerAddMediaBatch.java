/*
 * Uploads the metadata of a batch of media items in one ADD_BATCH request to the Media method and
 * reads back the server's records. fillRequestParams serialises mediaList into a medias array.
 * processJSON rebuilds the medias result list as Foto objects. It also writes the id and keyname
 * from the response back into the matching entries of mediaList, so after a response callers see
 * both lists updated.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Foto;
import ifs.ra.obj.Media;

import java.util.ArrayList;

public class SyncHandlerAddMediaBatch extends SyncHandler 
{
	// PARAMS
	public ArrayList<Media> mediaList = new ArrayList<Media>();
	public boolean delete_after_upload = true;

	// RESULT
	public ArrayList<Foto> medias = new ArrayList<Foto>();	
	
	public SyncHandlerAddMediaBatch(Context context, SyncHandlerDelegate actDelegate) {
		super(context, actDelegate);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		
		// Put the params
		params.put("operation", "ADD_BATCH");
		// ref_id and source come from the first item only, so the whole batch is sent under that
		// one reference. An empty list sends neither key but still sends an empty medias array.
		if (mediaList.size()>0) {
			Media media = mediaList.get(0);
			params.put("ref_id", media.ref_id);
			params.put("source", media.source);
		}
		
		// Include the media
		ArrayNode mediasArray = mapper.createArrayNode();
		// Each item goes out as an object with its type, id and file name.
		for(Media b : mediaList) {
			ObjectNode objectNode = mapper.createObjectNode();			
			objectNode.put("type", b.type);
			objectNode.put("id", b.id);
			objectNode.put("filename", b.fileName);
			mediasArray.add(objectNode);
		}		
		params.put("medias", mediasArray);
		
	}

	@Override
	protected boolean processJSON(JsonNode resultNode) {
		JsonNode subNode = resultNode.get("result");
		medias.clear();
		if (subNode.has("items")) {
			for(JsonNode node:subNode.get("items")) {
				
				Foto media = new Foto();
				// The id is read as an int and widened to long, and the same value also becomes
				// the link id.
				media.setId((long) intFromJSON("id", node));
				media.setIdEnlace(media.getId());				
				media.setTitulo(stringFromJSON("titulo", node));
				// is_video is a code, not a flag: 1 marks a video, 2 marks an audio item, and any
				// other value leaves both false.
				Integer is_video = intFromJSON("is_video", node);
				media.setIsVideo(is_video.equals(1));
				media.setIsAudio(is_video.equals(2));
				media.setKeyname(stringFromJSON("keyname", node));
				media.setFilename(stringFromJSON("url", node));
				media.setSource(intFromJSON("source", node));
				medias.add(media);
				
				// Update ID in medias
				for (int i=0; i<mediaList.size(); i++) {
					Media medi = mediaList.get(i);
					// Items are paired with the response by file name, ignoring case, so IMG.JPG
					// matches img.jpg. Every matching entry is updated, not just the first.
					if (medi.fileName.equalsIgnoreCase(stringFromJSON("filename", node))) {
						medi.keyName = stringFromJSON("keyname", node);
						medi.id = intFromJSON("id", node);
					}					
				}
			}
		}
		
		return true;
	}

	@Override
	protected String getMethod() { return "Media"; }
}
