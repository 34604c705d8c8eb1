/*
 * Fetches one poll for the given master id, workfile, source, brand and company, and rebuilds it
 * as a WfPoll tree of questions, answer options and answer values. Callers set the ids before
 * start(), because fillRequestParams reads them on the worker thread. The request goes to the
 * "WfPoll" method with operation GET. When the delegate sees success, getPoll() returns the parsed
 * poll.
 */
package ifs.polls.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.polls.models.WfPoll;
import ifs.polls.models.WfPollAnswer;
import ifs.polls.models.WfPollAnswerValue;
import ifs.polls.models.WfPollQuestion;

public class SyncHandlerGetPoll extends ifs.polls.sync.SyncHandler {

	/**
	 * Sent as is; a null id goes out as JSON null, because Jackson's put with a null Integer
	 * writes a null node.
	 */
	private Integer poll_master_id;
	private long workfile_id;
	private long source;
	private WfPoll poll;
	private long brand_id;
	private long company_id;

	public SyncHandlerGetPoll(Context ctx, SyncHandlerDelegate delegate) {
		super(ctx, delegate);
		// Starts as an empty poll, which getPoll returns if no reply item replaces it.
		poll = new WfPoll();
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode args) {
		super.fillRequestParams(mapper, args);		
		args.put(SyncDefinitions.JSON_OPERATION, SyncDefinitions.JSON_OPERATION_GET);	
		args.put(SyncDefinitions.JSON_POLL_MASTER_ID, getPollMasterId());	
		args.put(SyncDefinitions.JSON_WORKFILE_ID, getWorkfileId());	
		args.put(SyncDefinitions.JSON_SOURCE, getSource());	
		args.put(SyncDefinitions.JSON_BRAND_ID, getBrandId());	
		args.put(SyncDefinitions.JSON_COMPANY_ID, getCompanyId());	
	}
	
	@Override
	protected boolean processJSON(JsonNode rootPath) {
		// The poll sits under "result" inside the response's data node. If either is missing, the
		// lookup throws and receiveThreaded reports failure with the exception's message.
		JsonNode data = rootPath.get("result");
		
		WfPoll wfPoll = new WfPoll();		
		JsonNode items = data.get("items");
	    if(items != null){
	    	// Every item is written into the same WfPoll instance, so with several items the
	    	// fields of the last one remain; the questions are cleared on each pass.
	    	for (JsonNode item : items) {
	    		wfPoll.setId(intFromJSON(SyncDefinitions.JSON_ID, item));	
	    		wfPoll.setPollMasterId(intFromJSON(SyncDefinitions.JSON_POLL_MASTER_ID, item));
	    		wfPoll.setBrandId(intFromJSON(SyncDefinitions.JSON_BRAND_ID, item));
	    		wfPoll.setCompanyId(intFromJSON(SyncDefinitions.JSON_COMPANY_ID, item));
	    		wfPoll.setTitle(stringFromJSON(SyncDefinitions.JSON_TITLE, item));
	    		wfPoll.setRank(intFromJSON(SyncDefinitions.JSON_RANK, item));
	    		wfPoll.setSource(intFromJSON(SyncDefinitions.JSON_SOURCE, item));
	    		wfPoll.setState(intFromJSON(SyncDefinitions.JSON_STATE, item));
	    		wfPoll.setType(intFromJSON(SyncDefinitions.JSON_TYPE, item));
	    		wfPoll.setWorkfileId(intFromJSON(SyncDefinitions.JSON_WORKFILE_ID, item));
	    		wfPoll.setFinalText(stringFromJSON(SyncDefinitions.JSON_FINAL_TEXT, item));
	    		wfPoll.setGenericBrand(intFromJSON(SyncDefinitions.JSON_GENERIC_BRAND, item));
	    		// The poll is published only here, so the questions parsed below reach getPoll()
	    		// only when items had at least one entry.
	    		setPoll(wfPoll);	
	    		wfPoll.getQuestions().clear();
	    		}    		    		
	    }
	    
	    JsonNode questions = data.get("questions");
	    if(questions != null){
	    	// Each question is appended to the poll together with its option list from "answers"
	    	// and its stored answer values from "answers_values"; a missing array adds nothing.
	    	for (JsonNode question : questions) {
	    		WfPollQuestion wfQuestion = new WfPollQuestion();	
	    		wfQuestion.setId(intFromJSON(SyncDefinitions.JSON_ID, question));	
	    		wfQuestion.setPollQuestionId(intFromJSON(SyncDefinitions.JSON_POLL_QUESTION_ID, question));
	    		wfQuestion.setWfPollMasterId(intFromJSON(SyncDefinitions.JSON_WF_POLL_MASTER_ID, question));
	    		wfQuestion.setQuestion(stringFromJSON(SyncDefinitions.JSON_QUESTION, question));
	    		wfQuestion.setAnswerType(intFromJSON(SyncDefinitions.JSON_ANSWER_TYPE, question));
	    		wfQuestion.setMultipleAnswer(intFromJSON(SyncDefinitions.JSON_MULTIPLE_ANSWER, question));
	    		wfQuestion.setMandatory(intFromJSON(SyncDefinitions.JSON_MANDATORY, question));
	    		wfQuestion.setRank(intFromJSON(SyncDefinitions.JSON_RANK, question));
	    		wfQuestion.setIntMin(intFromJSON(SyncDefinitions.JSON_INT_MIN, question));
	    		wfQuestion.setIntMax(intFromJSON(SyncDefinitions.JSON_INT_MAX, question));
	    		wfPoll.getQuestions().add(wfQuestion);
	    		// Clears any options before the loop below adds the ones from this reply.
	    		wfQuestion.getAnswers().clear();
	    		JsonNode answers = question.get(SyncDefinitions.JSON_ANSWERS);
	    	    if(answers != null){
	    	    	for (JsonNode answer : answers) {
	    	    		WfPollAnswer wfanswer = new WfPollAnswer();	
	    	    		wfanswer.setId(intFromJSON(SyncDefinitions.JSON_ID, answer));	
	    	    		wfanswer.setPollAnswerId(intFromJSON(SyncDefinitions.JSON_POLL_ANSWER_ID, answer));
	    	    		wfanswer.setWfPollQuestionId(intFromJSON(SyncDefinitions.JSON_WF_POLL_QUESTION_ID, answer));
	    	    		wfanswer.setAnswerText(stringFromJSON(SyncDefinitions.JSON_ANSWER_TEXT, answer)); 
	    	    		wfQuestion.getAnswers().add(wfanswer);
	    	    	}
	    	    }
	    		JsonNode answersValue = question.get(SyncDefinitions.JSON_ANSWERS_VALUES);
	    	    if(answersValue != null){
	    	    	for (JsonNode answer : answersValue) {
	    	    		WfPollAnswerValue wfanswerValue = new WfPollAnswerValue();
	    	    		wfanswerValue.setId(intFromJSON(SyncDefinitions.JSON_ID, answer));	
	    	    		wfanswerValue.setWfPollQuestionId(intFromJSON(SyncDefinitions.JSON_WF_POLL_QUESTION_ID, answer));
	    	    		wfanswerValue.setWfPollAnswerId(intFromJSON(SyncDefinitions.JSON_WF_POLL_ANSWER_ID, answer));
	    	    		// Answer values reuse the "answer_text" key, the same key
	    	    		// SyncHandlerSavePoll writes them back with.
	    	    		wfanswerValue.setAnswerValueText(stringFromJSON(SyncDefinitions.JSON_ANSWER_TEXT, answer)); 
	    	    		wfQuestion.getAnswerValue().add(wfanswerValue);
	    	    	}
	    	    }
	    	}
	    }
		// Always reports success once parsing finishes, so the delegate's flag depends on the
		// server's success field and on parsing not throwing.
		return true;
	}
	
	@Override
	protected String getMethod() {
		// Together with the GET operation this targets the ".../wfpoll-get" URL.
		return SyncDefinitions.SERVER_METHOD_WF_POLL;
	}
	
	public long getBrandId() {
		return brand_id;
	}
	
	public long getCompanyId() {
		return company_id;
	}
	
	public WfPoll getPoll() {
		return poll;
	}
	
	public Integer getPollMasterId(){
		return poll_master_id;
	}
	
	public long getSource() {
		return source;
	}
	
	public long getWorkfileId() {
		return workfile_id;
	}
	
	public void setBrandId(long brand_id) {
		this.brand_id = brand_id;
	}
	
	public void setCompanyId(long company_id) {
		this.company_id = company_id;
	}
	
	public void setPoll(WfPoll poll) {
		this.poll = poll;
	}
	
	public void setPollMasterId(Integer poll_master_id){
		this.poll_master_id = poll_master_id;
	}
	
	public void setSource(long source) {
		this.source = source;
	}
	
	public void setWorkfileId(long workfile_id) {
		this.workfile_id = workfile_id;
	}
}
