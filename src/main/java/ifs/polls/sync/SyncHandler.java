/*
 * Runs one JSON POST request on a background thread and reports the result back through the
 * Android Handler message queue to a SyncHandlerDelegate. start() spawns the worker, which builds
 * the envelope from getMethod() and fillRequestParams(), derives the URL, posts it through
 * sendPost and hands the reply's "data" node to processJSON(); subclasses override these three
 * hooks. The worker only sends message 1 or 0, and handleMessage turns that into syncDone on the
 * handler's thread, where three server error codes are routed to catchHandlerMessage instead. The
 * worker writes errorMessage and cancelled, and the delegate reads them.
 */
package ifs.polls.sync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.polls.utils.Globals;
import ifs.polls.utils.Utils;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class SyncHandler extends SyncDefinitions {	
	private Context ctx = null;
	private SyncHandlerDelegate delegate = null;
	private boolean cancelled = false;
	/**
	 * Emptied on each start(), then filled from the server "msg" on an unsuccessful reply or from
	 * the message of an unexpected exception.
	 */
	private String errorMessage = "";
	
	public SyncHandler(Context ctx, SyncHandlerDelegate delegate) {
		super();
		this.ctx = ctx;
		this.delegate = delegate;
	}

	/**
	 * Adds the identity fields every request carries; subclasses call this first and then add
	 * their own keys. apk_version is left out when the package lookup fails.
	 */
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode args) {
        args.put(SyncDefinitions.JSON_ACCOUNT, Globals.getAccount());
        args.put(SyncDefinitions.JSON_USER_ID, Globals.getUserID());
        args.put(SyncDefinitions.JSON_DEVICE_TOKEN, Utils.getDeviceToken(ctx)); 
        args.put(SyncDefinitions.JSON_VALIDATION_KEY, Globals.getValidationKey()); 
        try 
		{
			PackageInfo pinfo;
			pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String versionName = pinfo.versionName;
	        args.put(SyncDefinitions.JSON_APK_VERSION, versionName); 
		} 
        catch (PackageManager.NameNotFoundException e) 
        {
		}        			
	}
	
	/**
	 * Booleans go out as 1 or 0, the same form booleanFromJSON reads back, as true only for 1.
	 */
	protected void setParamBool(String par, boolean value, ObjectNode args) {
		args.put(par, value ? 1 : 0);
	}
	
	/**
	 * A null date is sent as an empty string; any other date is formatted day/month/year with
	 * Locale.US.
	 */
	protected void setParamDate(String par, Date value, ObjectNode args) {
		if (value == null)
		{
			args.put(par, "");
		}
		else
		{
			SimpleDateFormat f = new SimpleDateFormat(SyncDefinitions.JSON_DATE_FORMAT, Locale.US);
			args.put(par, f.format(value));
		}
	}
	
	protected void setParamDateTime(String par, Date value, ObjectNode args) {
		SimpleDateFormat f = new SimpleDateFormat(SyncDefinitions.JSON_DATE_TIME_FORMAT, Locale.US);
		args.put(par, f.format(value));
	}
	
	protected void setParamDouble(String par, double value, ObjectNode args) {
		// Gives at least two decimals and up to seventeen, with a dot separator from Locale.US: 3
		// becomes "3.00", 1.5 becomes "1.50" and 0.125 becomes "0.125".
		DecimalFormat df = new DecimalFormat("0.00###############", new DecimalFormatSymbols(Locale.US));
		args.put(par, df.format(value));
	}
	
    /**
     * A missing key and a JSON null both give an empty string; any other node is converted with
     * asText, so numbers come back as their text.
     */
    public static String stringFromJSON(String key, JsonNode node) {
    	JsonNode field = node.get(key);
    	if ((field != null) && !(field instanceof NullNode)) {
    		return field.asText();
    	}
    	return "";
    }

    public static boolean booleanFromJSON(String key, JsonNode node) {
    	JsonNode field = node.get(key);
    	if ((field != null) && !(field instanceof NullNode)) {            
    		// Only a value that reads as the integer 1 is true: 1 or "1" gives true, while 2, 0 or
    		// non-numeric text gives false.
    		return (field.asInt(0) == 1);
    	}
    	return false;
    }
    
    public static int intFromJSON(String key, JsonNode node) {
        return intFromJSON(key, node, 0);
    }
    
    public static int intFromJSON(String key, JsonNode node, int defaultValue) {
    	JsonNode field = node.get(key);
    	if ((field != null) && !(field instanceof NullNode)) {
    		// A field that is present but not numeric gives asInt's own 0, not defaultValue, which
    		// only covers missing or null fields.
    		return field.asInt();
    	}
    	return defaultValue;
    }
    
    public static long longFromJSON(String key, JsonNode node) {
        return longFromJSON(key, node, 0);
    }
    
    public static long longFromJSON(String key, JsonNode node, int defaultValue) {
    	JsonNode field = node.get(key);
    	if ((field != null) && !(field instanceof NullNode)) {
    		return field.asLong();
    	}
    	return defaultValue;
    }
    
    public static double doubleFromJSON(String key, JsonNode node) {
        return doubleFromJSON(key, node, 0);
 }
    
    public static double doubleFromJSON(String key, JsonNode node, int defaultValue) {
    	JsonNode field = node.get(key);
    	if ((field != null) && !(field instanceof NullNode)) {
    		return field.asDouble(defaultValue);
    	}
    	return defaultValue;
    }
    
    public static Double doubleFromJSONNull(String key, JsonNode node, int defaultValue) {
    	JsonNode field = node.get(key);
    	// Besides a missing key and a JSON null, the text "null" also yields a null Double rather
    	// than a number.
    	if ((field != null) && (!(field instanceof NullNode))&&(!"null".equals(field.asText()))) {
    		return field.asDouble(defaultValue);
    	}
    	return null;
    }
    
    public static Date dateFromJSON(String key, JsonNode node) {
    	JsonNode field = node.get(key);
    	if ((field != null) && !(field instanceof NullNode)) {
    		return parseJSONStringToDate(field.asText(), JSON_DATE_FORMAT);
    	}
    	return null;
    }
    
    public static Date dateTimeFromJSON(String key, JsonNode node) {
    	JsonNode field = node.get(key);
    	if ((field != null) && !(field instanceof NullNode)) {
    		return parseJSONStringToDate(field.asText(), JSON_DATE_TIME_FORMAT);
    	}
    	return null;
    }
    
    private static Date parseJSONStringToDate(String value, String sourceFormat) {
    	try {
    		// Zero-valued date strings map to null before parsing, and any parse failure also
    		// returns null rather than throwing.
    		if (value.equals("0000-00-00 00:00:00") || value.equals("0000-00-00")) {
    			return null;
    		}
    		SimpleDateFormat f = new SimpleDateFormat(sourceFormat, Locale.US);
    		return f.parse(value);
    	}
    	catch (Exception ex) {
    		return null;
    	}    	
    }
    
    /**
     * Returns the node under key unchanged, or null when it is absent or JSON null, so callers
     * must check before iterating.
     */
    public static JsonNode arrayFromJSON(String key, JsonNode node) {
    	JsonNode field = node.get(key);
    	if ((field != null) && !(field instanceof NullNode)) {
    		return node.get(key);
    	}
    	return null;
    }
    
	/**
	 * Resets the flag and the message, then does nothing while Globals.isLoginOut is set, so no
	 * delegate callback happens in that case.
	 */
	public void start() {
		cancelled = false;
		errorMessage = "";
    	if(!Globals.isLoginOut)
    	{
			new Thread() {
				@Override
				public void run() {
					receiveThreaded(SyncHandler.this);
				}
			}.start();
    	}
	}
	
	protected void syncDone(boolean successful) {
		if (delegate != null) {
			// These three server codes go to catchHandlerMessage; every other outcome, including a
			// failure with a different message, goes to syncDone.
			if(getErrorMessage() != null && (getErrorMessage().equalsIgnoreCase("OLD_APK_VERSION")|| 
					getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || 
					getErrorMessage().equalsIgnoreCase("ACCESS_DENIED")))
				delegate.catchHandlerMessage(this);
			else
			delegate.syncDone(successful, this);
		}
	}
	
	protected boolean processJSON(JsonNode rootPath) {		
		return true;
	}
	
	protected String getMethod() {
		return "";
	}
	
	/**
	 * An empty configured host falls back to the default host.
	 */
	private String getUrl() {
		if(Globals.getHost().equalsIgnoreCase(""))
			return Globals.getHostDefault() + SyncDefinitions.SERVER_PATH_BASE;
		else
			return Globals.getHost() + SyncDefinitions.SERVER_PATH_BASE;
	}

	private void receiveThreaded(final Handler handler) {
        try {
      	  		
      	  	ObjectMapper mapper = new ObjectMapper();
			ObjectNode root = mapper.createObjectNode();

			ObjectNode opParams = mapper.createObjectNode();
			opParams.put(SyncDefinitions.JSON_TOKEN, SyncDefinitions.PLUGIN_TOKEN);
			opParams.put(SyncDefinitions.JSON_FORMAT, SyncDefinitions.SERVER_DATA_FORMAT);
			opParams.put(SyncDefinitions.JSON_UID, SyncDefinitions.SERVER_PLUGIN_UID);
			opParams.put(SyncDefinitions.JSON_METHOD, this.getMethod());
			
			ObjectNode args = mapper.createObjectNode();
			fillRequestParams(mapper, args);
			opParams.put(SyncDefinitions.JSON_ARGS, args);

			root.put(SyncDefinitions.JSON_OPERATION_PARAMS, opParams);
						
			// Builds the URL suffix from the operation put in args: method "WfPoll" with operation
			// "GET" gives ".../wfpoll-get", and without an operation only the method is used.
			String operation = args.has(SyncDefinitions.JSON_OPERATION) ? "-" +
					stringFromJSON(SyncDefinitions.JSON_OPERATION, args).toLowerCase() : "";
			
			String url = getUrl() + "/" + this.getMethod().toLowerCase() + operation;
			
	        ServerResponse response = sendPost(url, root.toString(), mapper);
	        if (response == null) {
	        	handler.sendEmptyMessage(0);
	        }
	        else if (!response.getSuccess()) {
	        	errorMessage = response.getMsg();
	        	handler.sendEmptyMessage(0);
	        }
	        else {
	        	// The delegate sees success only when the server flag is true and processJSON
	        	// returns true.
	        	boolean processed = processJSON(response.getData());
	        	handler.sendEmptyMessage(processed ? 1 : 0);
	        }			
        } 
        catch (InterruptedIOException ex) {
        	// This catch comes before IOException because it is a subclass of it. A timeout or an
        	// interrupted transfer marks the handler cancelled, while the plain IOException branch
        	// below leaves errorMessage empty.
        	cancelled = true;
        	ex.printStackTrace();
        	handler.sendEmptyMessage(0);
        } catch (IOException ex) {
        	ex.printStackTrace();
        	handler.sendEmptyMessage(0);
        }
        catch(Exception ex) {
        	// Any other exception, such as one thrown inside processJSON, reports failure with its
        	// message.
        	ex.printStackTrace();
        	errorMessage = ex.getMessage();
        	handler.sendEmptyMessage(0);
        }
	}

	/**
	 * Runs on the Looper thread this handler was created on and turns the worker's 1 or 0 into the
	 * syncDone flag.
	 */
	@Override
	public void handleMessage(Message msg) {
		syncDone(msg.what == 1);
	}
	
	private ServerResponse sendPost(String url, String json, ObjectMapper mapper) throws Exception { 		
		URL obj = new URL(url);  

		// Every plus sign in the serialized JSON becomes "%2B" before sending, and Content-Length
		// is computed from the UTF-8 bytes after this replacement.
		json = json.replace("+", "%2B");
		
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		
		con.setUseCaches(false);
		con.setRequestMethod("POST");

		String userAgent = "Mozilla/5.0 (Windows; U; >Windows NT 5.1; en-US; rv:1.9.2.3) Gecko/20100401";
		// Appends the account, the user ID and the current time in milliseconds to a fixed
		// browser-style agent string.
		userAgent = userAgent + String.format("/CARAPK_%s_%s_%d", Globals.getAccount(), Globals.getUserID(), System.currentTimeMillis()); 

		con.setRequestProperty("User-Agent", userAgent);
		con.setRequestProperty("Accept", "application/json");
		con.setRequestProperty("Accept-Encoding", "gzip");
		con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		con.setRequestProperty("Content-Length", Integer.toString(json.getBytes("UTF-8").length));		
		
		con.setDoOutput(true);
		con.setDoInput(true);
		
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());

		BufferedWriter out = new BufferedWriter(
		        new OutputStreamWriter(wr, "UTF-8"));
		out.write(json);
		out.flush();
		out.close();

		wr.flush();
		wr.close();
		
	    InputStream inputStream = null;
        try {
      	  	// HttpURLConnection throws an IOException here for error statuses, and receiveThreaded
      	  	// reports that as a plain failure.
      	  	inputStream = con.getInputStream();
    	    String encoding = con.getHeaderField("Content-Encoding");
    	    // The body is unzipped only when the server says it applied gzip; the request only
    	    // offers gzip and does not require it.
    	    if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
    	    	inputStream = new GZIPInputStream(inputStream);
    	    }	

    	    return ServerResponse.parseFromStream(mapper, inputStream);
        }
        finally {
        	// The stream is closed even when parsing fails; parseFromStream itself catches parse
        	// errors.
        	if (inputStream != null) {
        		inputStream.close();      	
        	}
        }		
	}	
	
	/**
	 * Only sets the flag that getCancelled returns.
	 */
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
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setDelegate(SyncHandlerDelegate delegate) {
		this.delegate = delegate;
	}
}
