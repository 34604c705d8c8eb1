/*
 * Asks the server, through the "SparePart" method with operation "get_stock", for the stock of one
 * part identified by its code within a workfile and importer. The caller sets the code and both
 * ids before the request is built, because fillRequestParams reads them at that point; once
 * processJSON has run, getStock returns the parsed value.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Esta clase obtiene el valor Stock indicado de un recambio
 */
public class SyncHandlerGetStock extends SyncHandler
{
	private long workfile_id = 0;
	private long importer_id = 0;
	private String code = "";
	/**
	 * Stays 0.0 until processJSON replaces it with the value parsed from the response.
	 */
	private Double stock = 0.0;

	public SyncHandlerGetStock(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
	}

	@Override
	protected void fillRequestParams(ObjectMapper objectMapper,
									 ObjectNode requestParams)
	{
		super.fillRequestParams(objectMapper, requestParams);

		requestParams.put("operation", "get_stock");
		requestParams.put("workfile_id", this.getWorkfileId());
		requestParams.put("importer_id", this.getImporterId());
		requestParams.put("code", this.getCode());
	}

	@Override
	protected boolean processJSON(JsonNode result)
	{
		// The stock sits under the "stock" key inside the response's "result" object, and the
		// method returns true whatever was parsed.
		this.setStock(this.doubleFromJSON("stock", result.get("result")));

		return true;
	}

	@Override
	protected String getMethod()
	{
		return "SparePart";
	}

	public String getCode()
	{
		return code;
	}

	public long getImporterId()
	{
		return importer_id;
	}

	public Double getStock()
	{
		return stock;
	}

	public long getWorkfileId()
	{
		return workfile_id;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setImporterId(long importerId)
	{
		this.importer_id = importerId;
	}

	public void setStock(Double stock)
	{
		this.stock = stock;
	}

	public void setWorkfileId(long workFileId)
	{
		this.workfile_id = workFileId;
	}

}
