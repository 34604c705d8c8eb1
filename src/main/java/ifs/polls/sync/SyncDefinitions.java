/*
 * Collects the names the sync requests share: the server path and method names, the JSON keys of
 * the request envelope and the poll payloads, the operation codes and the date patterns. It
 * extends the Android Handler, so every SyncHandler subclass is a Handler whose reply messages are
 * handled on the thread that built it.
 */
package ifs.polls.sync;

import android.os.Handler;

public class SyncDefinitions extends Handler {
	static final String PLUGIN_TOKEN = "YOUR_PLUGIN_TOKEN";
	public static final int SERVER_PAGE_LIMIT = 8;

	/**
	 * Appended to the chosen host. SyncHandler then adds "/" plus the lowercased method and, when
	 * args carry an operation, "-" plus the lowercased operation, for example "/wfpoll-get".
	 */
	static final String SERVER_PATH_BASE = "/example_api/api/operation";
	static final String SERVER_PLUGIN_UID = "IFRAPlugin";
	static final String SERVER_DATA_FORMAT = "json";
	
	static final String SERVER_METHOD_WF_POLL = "WfPoll";
	static final String SERVER_METHOD_POLL_MASTER = "PollMaster";
	static final String SERVER_METHOD_POLL_QUESTION = "PollQuestion";
	static final String SERVER_METHOD_POLL_ANSWER = "PollAnswer";

	/**
	 * Top-level key of the request body; token, format, uid, method and args all sit inside it.
	 */
	static final String JSON_OPERATION_PARAMS = "OperationParams";
	static final String JSON_TOKEN = "token";
	static final String JSON_FORMAT = "format";
	static final String JSON_UID = "uid";
	static final String JSON_METHOD = "method";
	static final String JSON_ARGS = "args";
	
	static final String JSON_APK_VERSION = "apk_version";
	static final String JSON_ACCOUNT = "account";
	static final String JSON_USER_ID = "user_id";
	static final String JSON_DEVICE_TOKEN = "device_token";
	static final String JSON_VALIDATION_KEY = "validation_key";

	/**
	 * Sent under the "operation" key of args and also lowercased into the URL suffix.
	 */
	static final String JSON_OPERATION_ADD = "ADD";
	static final String JSON_OPERATION_LIST = "LIST";
	static final String JSON_OPERATION_GET = "GET";
	static final String JSON_OPERATION_EDIT = "EDIT";

	static final String JSON_OPERATION = "operation";
	
	static final String JSON_ID = "id";
    static final String JSON_POLL_MASTER_ID = "poll_master_id";
    static final String JSON_WF_POLL_MASTER_ID = "wf_poll_master_id";
    public static final String JSON_MSG = "msg";
    public static final String JSON_DATA = "data";
    public static final String JSON_SUCCESS = "success";
    static final String JSON_TYPE = "type";
    
    static final String JSON_ITEMS = "items";
    static final String JSON_FINAL_TEXT = "final_text";
    static final String JSON_BRAND_ID = "brand_id";
    /**
     * The company id travels under the key "branch_id", both in the GET request and when poll
     * items are read.
     */
    static final String JSON_COMPANY_ID = "branch_id";
    static final String JSON_RANK = "rank";
    static final String JSON_SOURCE = "source";
    static final String JSON_STATE = "state";
    static final String JSON_WORKFILE_ID = "workfile_id";
    static final String JSON_GENERIC_BRAND = "generic_brand";
    
    static final String JSON_QUESTIONS = "questions";
    static final String JSON_POLL_QUESTION_ID = "poll_question_id";
    static final String JSON_WF_POLL_QUESTION_ID = "wf_poll_question_id";
    static final String JSON_QUESTION = "question";
    static final String JSON_ANSWER_TYPE = "answer_type";
    static final String JSON_MULTIPLE_ANSWER = "multiple_answer";
    static final String JSON_MANDATORY = "mandatory";
    static final String JSON_INT_MIN = "int_min";
    static final String JSON_INT_MAX = "int_max";
    static final String JSON_TITLE = "title";
    
    static final String JSON_ANSWERS = "answers";
    /**
     * Holds the chosen answer values of a question, each written and read with the "answer_text"
     * key, separate from the "answers" list of options.
     */
    static final String JSON_ANSWERS_VALUES = "answers_values";
    static final String JSON_POLL_ANSWER_ID = "poll_answer_id";
    static final String JSON_WF_POLL_ANSWER_ID = "wf_poll_answer_id";
    static final String JSON_ANSWER_TEXT = "answer_text";
    
    static final String JSON_WF_POLL = "wf_poll";
    
	public static final boolean DEBUG_SYNC = false;
	
	/**
	 * Day-first patterns that SyncHandler parses and formats with Locale.US; JSON_DATE_TIME_FORMAT
	 * adds hours and minutes on a 24-hour clock.
	 */
	static final String JSON_DATE_FORMAT = "dd/MM/yyyy";
	static final String JSON_DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";
	
	/**
	 * Handler's no-argument constructor binds to the calling thread's Looper, so a subclass must
	 * be built on a thread that has one, such as the main thread.
	 */
	public SyncDefinitions() {
		super();
	}
}
