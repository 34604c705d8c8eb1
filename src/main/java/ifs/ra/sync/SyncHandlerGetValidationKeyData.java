/*
 * Sends a recovery key and reads back the account details tied to it from the reply's result
 * object: id, name, username, account and validation key. Set recoverykey before the request;
 * after processJSON, the other public fields hold the answer.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SyncHandlerGetValidationKeyData extends SyncHandler
{
	public String recoverykey;
	public long id;
	public String name;
	public String username;
	public String account;
	public String validation_key;

    public SyncHandlerGetValidationKeyData(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);

		recoverykey = "";
		id = 0;
		name = "";
		username = "";
		account = "";
		validation_key = "";
    }
    
    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode)
    {
        super.fillRequestParams(mapper, rootNode);
        
        rootNode.put("recoverykey", recoverykey);
	}

    @Override
    protected boolean processJSON(JsonNode rootNode)
    {
		JsonNode jn = rootNode.get("result");

		// id is a long but is filled through intFromJSON, so it only ever holds values from the
		// int range.
		id = intFromJSON("id", jn);
		name = stringFromJSON("name", jn);
		username = stringFromJSON("username", jn);
		account = stringFromJSON("account", jn);
		// The reply key is validationkey, without the underscore that the field name uses.
		validation_key = stringFromJSON("validationkey", jn);

		return true;
    }
    
    @Override
    protected String getMethod()
    {
        return "getrecoverykeydata";
    }
}
