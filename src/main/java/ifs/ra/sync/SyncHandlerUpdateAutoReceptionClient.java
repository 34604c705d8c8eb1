/*
 * Sends an UPDATE_CLIENT_DATA operation to the AutoReceptions method, carrying a client id, a
 * telephone number and a mail address. Set all three fields first, as each defaults to an empty
 * string and is sent even when empty. The reply body is not read.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerUpdateAutoReceptionClient extends SyncHandler
{
	/**
	 * Held as a string, unlike the numeric id in the action-status handler, and written to the
	 * request unchanged.
	 */
	private String id = "";
	private String telephone = "";
	private String mail = "";

	public SyncHandlerUpdateAutoReceptionClient(Context c, SyncHandlerDelegate d)
	{
		super(c, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode)
	{
		super.fillRequestParams(mapper, rootNode);
		
		rootNode.put("operation", "UPDATE_CLIENT_DATA");
		rootNode.put("id", getId());
		rootNode.put("telephone", getTelephone());
		rootNode.put("mail", getMail());
	}

	public String getId()
	{
		return id;
	}

	public String getMail() {
		return mail;
	}

	@Override
	protected String getMethod()
	{
		return "AutoReceptions";
	}

	public String getTelephone() {
		return telephone;
	}

	@Override
	protected boolean processJSON(JsonNode root)
	{
		return true;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	
	public void setMail(String mail) {
		this.mail = mail;
	}
	
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
}
