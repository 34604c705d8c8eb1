/*
 * Base for one-shot JSON POST calls to the operation API. start spawns a worker thread that builds
 * the request, sends it, parses the reply into a ServerResponse and posts message 1 or 0 back to
 * this object, which acts as an Android Handler. handleMessage turns that message into syncDone,
 * which notifies the delegate. Subclasses supply getMethod, add their args in fillRequestParams
 * after calling super, and read the reply in processJSON. The static readers map missing or null
 * JSON values to defaults; errorMessage, field and cancelled are written by the worker and read by
 * the delegate after the callback.
 */
package ifs.ra.sync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Globals;
import ifs.ra.Utils;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class SyncHandler extends SyncDefinitions {

	private SyncHandlerDelegate delegate;
	public Context ctx;
	/**
	 * Set by cancel and by an interrupted I/O failure such as a timeout; start resets it to false.
	 */
	private boolean cancelled = false;
	/**
	 * Holds the server error text or exception message from the last run. start clears it, and it
	 * can be null when an exception carries no message.
	 */
	private String errorMessage = "";
	/**
	 * Holds the server-reported field of the last error; start does not clear it, so it can keep a
	 * value from an earlier run.
	 */
	private String field = "";
	/**
	 * When true, which is the default, every "+" in the JSON payload is sent as "%2B".
	 */
	private boolean replace_add_symbols = true;

	// CONSTRUCTOR
	public SyncHandler(Context ctx, SyncHandlerDelegate delegate) {
		super();
		this.ctx = ctx;
		this.delegate = delegate;
	}
	
	// FILL REQUEST
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode request_node) {
		// PARAM: account
		request_node.put("account", Globals.getvAccount(ctx));
		
		// PARAM: user_id
		request_node.put("user_id", Globals.getvUserID(ctx));
		
		// PARAM: device_token
		request_node.put("device_token", Utils.getDeviceToken(ctx));
		
		// PARAM: validation_key
		request_node.put("validation_key", Globals.getvValidation_key(ctx));
				
		// PARAM: apk_version
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			request_node.put("apk_version", pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {/**/}
	}
	/**
	 * Booleans travel as integers, 1 or 0, which matches booleanFromJSON on the read side.
	 */
	protected void setParamBool(String paramName, boolean value, ObjectNode node) {
		node.put(paramName, value ? 1 : 0);
	}
	/**
	 * A null date is sent as an empty string; otherwise the date is sent as day/month/year with
	 * Locale.US digits.
	 */
	protected void setParamDate(String paramName, Date date, ObjectNode node) {
        if (date == null) {
            node.put(paramName, "");
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String value = format.format(date);
            node.put(paramName, value);
        }
    }
	/**
	 * There is no null branch here, so the date must be non-null.
	 */
	protected void setParamDateTime(String paramName, Date date, ObjectNode node) {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
		String value = format.format(date);
		node.put(paramName, value);
	}
	/**
	 * The value is sent as a string with a dot separator and at least two decimals: 3.5 gives
	 * "3.50" and 1.23456 gives "1.23456".
	 */
	protected void setParamDouble(String paramName, double value, ObjectNode node) {
        DecimalFormat format = new DecimalFormat("0.00###############", new DecimalFormatSymbols(Locale.US));
        node.put(paramName, format.format(value));
	}
	
	// READ RESPONSE
	public static String stringFromJSON(String property, JsonNode node)
	{
		JsonNode property_node = node.get(property);
		if (property_node == null || (property_node instanceof NullNode)) return "";
		else return property_node.asText();
	}
	public static boolean booleanFromJSON(String property, JsonNode node)
	{
		JsonNode property_node = node.get(property);
		if (property_node == null || (property_node instanceof NullNode)) return false;
		else return (property_node.asInt(0) == 1);
	}
	public static int intFromJSON(String property, JsonNode node)
	{
		return intFromJSON(property, node, 0);
	}
	/**
	 * valorNull is returned only for a missing key or JSON null. Non-numeric text such as "x"
	 * still goes through asInt and yields 0.
	 */
	public static int intFromJSON(String property, JsonNode node, int valorNull)
	{
		JsonNode property_node = node.get(property);
		if (property_node == null || (property_node instanceof NullNode)) return valorNull;
		else return property_node.asInt();
	}


	/**
	 * Also treats the literal text "null" as absent, so callers can tell a missing value (null)
	 * from a real 0.
	 */
	public static Integer intFromJSONNull(String property, JsonNode node)
	{
		JsonNode property_node = node.get(property);
		if (property_node == null || (property_node instanceof NullNode) || property_node.asText().equals("null") )  return null;
		else return property_node.asInt();
	}
    public static long longFromJSON(String property, JsonNode node)
    {
        return longFromJSON(property, node, 0);
    }
    public static long longFromJSON(String property, JsonNode node, int valorNull)
    {
        JsonNode property_node = node.get(property);
        if (property_node == null || (property_node instanceof NullNode))  return valorNull;
        else return property_node.asLong();
    }

	/**
	 * Besides JSON null and the text "null", an empty string also maps to null here; any other
	 * value goes through asLong.
	 */
	public static Long longFromJSONNull(String property, JsonNode node)
	{
		JsonNode property_node = node.get(property);
		if (property_node == null || (property_node instanceof NullNode)
				|| property_node.asText().equals("null")
				|| property_node.asText().equals("")) return null;
		else return property_node.asLong();
	}

	public static double doubleFromJSON(String property, JsonNode node)
	{
		return doubleFromJSON(property, node, 0);
	}

	/**
	 * A missing key or JSON null returns vNull. Text that cannot be read as a number, such as
	 * "abc", also falls back to vNull through asDouble(vNull), while "2.5" gives 2.5.
	 */
	public static double doubleFromJSON(String property, JsonNode node, int vNull)
	{
        double doubleResult;
		JsonNode property_node = node.get(property);
		if (property_node == null || (property_node instanceof NullNode)) return vNull;
		else {
            doubleResult = property_node.asDouble(vNull);
        }
        return doubleResult;
	}

	public static Double doubleFromJSONNull(String property, JsonNode node, int vNull)
	{
		double doubleResult;
		JsonNode property_node = node.get(property);
		if (property_node == null || (property_node instanceof NullNode)
				|| property_node.asText().equals("null") || property_node.asText().equals("") ) return null;
		else {
			doubleResult = property_node.asDouble(vNull);
		}
		return doubleResult;
	}

	public static Date dateFromJSON(String property, JsonNode node)
    {
        JsonNode property_node = node.get(property);
        if (property_node == null || (property_node instanceof NullNode)) return null;
        else return parseJSONStringToDate(property_node.asText(), "dd/MM/yyyy");
    }
	public static Date dateTimeFromJSON(String property, JsonNode node)
	{
		JsonNode property_node = node.get(property);
		if (property_node == null || (property_node instanceof NullNode)) return null;
		else return parseJSONStringToDate(property_node.asText(), "dd/MM/yyyy HH:mm");
	}
	public static Date dateTimeSecondFromJSON(String property, JsonNode node)
	{
		JsonNode property_node = node.get(property);
		if (property_node == null || (property_node instanceof NullNode)) return null;
		else return parseJSONStringToDate(property_node.asText(), "dd/MM/yyyy HH:mm:ss");
	}
	/**
	 * Zero dates in either form map to null, as does any text that fails to parse with the
	 * pattern. DateFormat.parse reads from the start of the string and may ignore trailing text,
	 * so a date-time string read with the date-only pattern keeps just the day.
	 */
	private static Date parseJSONStringToDate(String date_str, String format) {
		try {
			if(date_str.equals("0000-00-00 00:00:00") || date_str.equals("0000-00-00")){
				return null;
			}else{
				DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
				return dateFormat.parse(date_str);
			}
		} catch (Exception e) {
			return null;
		}
	}

    /**
     * Returns the raw node under the key without checking that it is an array; returns null when
     * the key is missing or JSON null.
     */
    public static JsonNode arrayFromJSON(String property, JsonNode node)
    {
        JsonNode property_node = node.get(property);
        if (property_node == null || (property_node instanceof NullNode)) return null;
        else return node.get(property);
    }

	/**
	 * While Globals.isLoginOut is set, no thread is started and the delegate receives no callback.
	 */
	public void start() {
		cancelled = false;
		errorMessage = "";
		if (!Globals.isLoginOut)
		{
			Thread thread = new Thread() {
	            @Override
	            public void run() {
	            	receiveThreaded(SyncHandler.this);
	            }
	        };
	        thread.start();
		}
	}
	
	// ON DONE
	protected void syncDone(boolean receiveResult) {
		if (delegate != null) {
            if (this.getErrorMessage()!= null && (this.getErrorMessage().equalsIgnoreCase("OLD_APK_VERSION")
                    || this.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY")
                    || this.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
                delegate.catchHandlerMessage(this);
            }
			else {
                delegate.syncDone(receiveResult, this);
            }
		}
	}
	
	private String getUrl() {
		if (Globals.getvHost().equalsIgnoreCase(""))
		{// 1 - Host por defecto
			return Globals.vHostDefault + "/inforserveis_api/api/operation";
		}
		else
		{// 2 - Host del usuario
			return Globals.getvHost() + "/inforserveis_api/api/operation";
		}
		
	}
	
	// SYNC THREADED
	private void receiveThreaded(Handler handler) {
		try {
			
			// MAPPER
			ObjectMapper mapper = new ObjectMapper();
			
			// REQUEST NODE
			ObjectNode request_node = mapper.createObjectNode();
			
			// OPERATION PARAMS NODE
			ObjectNode operation_params_node = mapper.createObjectNode();
			
			// PARAM: token (llave de seguridad)
			operation_params_node.put("token", "YOUR_API_TOKEN");
			
			// PARAM: format
			operation_params_node.put("format", "json");
			
			// PARAM: uid 
			operation_params_node.put("uid", "IFRAPlugin");
			
			// PARAM: method
			operation_params_node.put("method", this.getMethod());
			
			// ARGS NODE
			ObjectNode args_node = mapper.createObjectNode();
			
			// PARAMS
			this.fillRequestParams(mapper, args_node);
						
			// ADD ARGS NODE
			operation_params_node.put("args", args_node);
			
			// ADD OPERATION PARAMS NODE
			request_node.put("OperationParams", operation_params_node);
						
			// SOFT-HOST
			String soft_host = "";
			// An operation arg becomes a URL suffix: method "Action" with operation "ADD" gives
			// "<host>/inforserveis_api/api/operation/action-add".
			if (args_node.has("operation"))
			{
				String operation = SyncHandler.stringFromJSON("operation", args_node);
				soft_host = "-" + operation.toLowerCase();
			}
			
			// CALL URL
            String url = getUrl() + "/" + this.getMethod().toLowerCase() + soft_host;

			// SEND POST
			ServerResponse response = sendPost(url, request_node.toString(), mapper);
			
			// OBTENER RESPUESTA
			if (response == null) {

				// ERROR
				handler.sendEmptyMessage(0);
				
			} else if (!response.getSuccess()) {
				
				// ERROR
				errorMessage = response.getMsg();
				field =  response.getField();
				handler.sendEmptyMessage(0);
				
			} else {
				
				// DATA
				boolean result = this.processJSON(response.getData());
				handler.sendEmptyMessage(result ? 1 : 0);
			}
			
		} catch (InterruptedIOException e) {
			// This catch must stay ahead of its superclass IOException. It is the only place that
			// sets cancelled, so a timed-out request is reported as cancelled.
			e.printStackTrace();
			cancelled = true;
			errorMessage = e.getMessage();
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage  = e.getMessage();
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			handler.sendEmptyMessage(0);
		}
	}

    /**
     * Subclasses return their API method name, which is sent as the method param and, lowercased,
     * forms the URL path segment.
     */
    protected String getMethod() {
        return "";
    }

	protected boolean processJSON(JsonNode dataNode) {
		return true;
	}

	@Override
	public void handleMessage(Message msg) {
		syncDone(msg.what == 1);
	}

	/**
	 * Content-Length is computed after the "+" replacement and counts UTF-8 bytes, matching what
	 * the writer sends. getInputStream throws an IOException on an HTTP error status, and that
	 * reaches receiveThreaded. The gzip wrapper is added only when the reply declares that
	 * encoding.
	 */
	private ServerResponse sendPost(String url, String payload, ObjectMapper mapper) throws Exception {

		ServerResponse result = null;
        URL obj = new URL(url);
        if (replace_add_symbols)
            payload = payload.replace("+", "%2B");
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setUseCaches( false );
        con.setRequestMethod("POST");
        
        // The User-Agent ends with the account, the user and the current time in milliseconds.
        con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; "
                + ">Windows NT 5.1; en-US; rv:1.9.2.3) Gecko/20100401"
                + String.format("/CARAPK_%s_%s_%d", Globals.getvAccount(), Globals.getvUser(), System.currentTimeMillis()));
         
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("Accept-Encoding", "gzip");
        con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        con.setRequestProperty("Content-Length", Integer.toString(payload.getBytes("UTF-8").length));
  
        con.setDoOutput(true);
        con.setDoInput(true);
  
        DataOutputStream output = new DataOutputStream(con.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
                writer.write(payload);    
                writer.flush();
                writer.close();
                output.flush();
                output.close();

        InputStream stream = null;
        
        try {
        	
        	// GET INPUT STREAM
        	stream = con.getInputStream();
        	
        	// UNGZIP ?
            String contentEncoding = con.getHeaderField("Content-Encoding");
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
            	stream = new GZIPInputStream(stream);
            }
        	
            // PARSE TO ServerResponse
            result = ServerResponse.parseFromStream(mapper, stream);
 
        } finally {
        	
        	// CLOSE STREAM
        	if (stream != null) stream.close();
 
        }
 
        return result;
	}
		
	// CANCEL
	public void cancel() {
		cancelled = true;
	}

	public boolean getCancelled() {
		return cancelled;
	}
	public SyncHandlerDelegate getDelegate() {
		return delegate;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public String getField() {
        	return field;
    	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	public void setDelegate(SyncHandlerDelegate delegate) {
		this.delegate = delegate;
	}
    public void setField(String field) {
        	this.field = field;
    	}
	public void setReplaceAddSymbols(boolean replace) {
		replace_add_symbols = replace;
	}
}
