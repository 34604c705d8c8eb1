/*
 * Builds an UPDATE_STATUS request for the "Action" method from an id, a status code, a
 * contact-method code and an optional description. Callers set these fields before the base
 * SyncHandler sends the request, and the reply is accepted without being read.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateActionStatus extends SyncHandler
{
	private Long	id						= 0l;
	private int		status				= 0;
	public String description = "";
	public short acceptance_contact_method = 0;

	public SyncHandlerUpdateActionStatus(Context c, SyncHandlerDelegate d)
	{
		super(c, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode)
	{
		super.fillRequestParams(mapper, rootNode);
		
		rootNode.put("operation", "UPDATE_STATUS");
		rootNode.put("id", getId());
		rootNode.put("status", getStatus());
		rootNode.put("acceptance_contact_method", acceptance_contact_method);
		// The description key is left out of the request entirely when the text is empty, so the
		// default "" sends no description at all.
		if (!description.isEmpty())
			rootNode.put("description", description);
	}

	public Long getId()
	{
		return id;
	}

	@Override
	protected String getMethod()
	{
		return "Action";
	}

	public int getStatus()
	{
		return status;
	}

	@Override
	protected boolean processJSON(JsonNode root)
	{
		return true;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}
