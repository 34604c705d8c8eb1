/*
 * Asks the "Offer" method for one content string. The request carries the id set through setId,
 * and the response's result node supplies the content that getContent then returns. Both fields
 * start as empty strings.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerGetFotoOferta extends SyncHandler
{

	private String id;

	public SyncHandlerGetFotoOferta(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
		id = "";
		content = "";
	}

	@Override
	protected void fillRequestParams(ObjectMapper om, ObjectNode rootNode)
	{
		super.fillRequestParams(om, rootNode);
		rootNode.put("id", getId());
	}

	@Override
	protected boolean processJSON(JsonNode jsonNode)
	{
		// Swaps to the result node and reads content from it, so the response must carry a result
		// object.
		jsonNode = jsonNode.get("result");
		setContent(stringFromJSON("content", jsonNode));
		return true;
	}

	private String content;

	public String getContent()
	{
		return content;
	}

	public String getId()
	{
		return id;
	}

	@Override
	protected String getMethod()
	{
		return "Offer";
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setId(String id)
	{
		this.id = id;
	}
}
