/*
 * Sends an edited poll back to the server: fillRequestParams serializes the poll header, its
 * questions and each question's answer values under "wf_poll" with operation EDIT. The poll must
 * be set through setPoll before start(), since serialization runs on the worker thread. The
 * reply's data is ignored, so success depends only on the server's success field.
 */
package ifs.polls.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.polls.models.WfPoll;
import ifs.polls.models.WfPollAnswerValue;
import ifs.polls.models.WfPollQuestion;

public class SyncHandlerSavePoll extends ifs.polls.sync.SyncHandler {
	private WfPoll poll;

	public SyncHandlerSavePoll(Context ctx, SyncHandlerDelegate delegate) {
		super(ctx, delegate);
		poll = new WfPoll();
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode args) {
		super.fillRequestParams(mapper, args);
		// Lowercased, operation EDIT makes the URL ".../wfpoll-edit".
		args.put(SyncDefinitions.JSON_OPERATION, SyncDefinitions.JSON_OPERATION_EDIT);
		
		//WF_POLL
		ObjectNode wfPoll = mapper.createObjectNode();		
		// Only the header fields listed here are sent; brand and company ids are not part of the
		// edit payload.
		wfPoll.put(SyncDefinitions.JSON_ID, getPoll().getId());
		
		//POLL HEADER
		wfPoll.put(SyncDefinitions.JSON_POLL_MASTER_ID, getPoll().getPollMasterId());
		wfPoll.put(SyncDefinitions.JSON_TITLE, getPoll().getTitle());
		wfPoll.put(SyncDefinitions.JSON_RANK, getPoll().getRank());
		wfPoll.put(SyncDefinitions.JSON_FINAL_TEXT, getPoll().getFinalText());
		wfPoll.put(SyncDefinitions.JSON_SOURCE, getPoll().getSource());
		wfPoll.put(SyncDefinitions.JSON_STATE, getPoll().getState());
		wfPoll.put(SyncDefinitions.JSON_WORKFILE_ID, getPoll().getWorkfileId());

		//POLL QUESTIONS
		ArrayNode questions = mapper.createArrayNode();
		for (WfPollQuestion wfPollQuestion : getPoll().getQuestions()) {
			ObjectNode question = mapper.createObjectNode();
			question.put(SyncDefinitions.JSON_ID, wfPollQuestion.getId());
			question.put(SyncDefinitions.JSON_WF_POLL_MASTER_ID, wfPollQuestion.getWfPollMasterId());
			question.put(SyncDefinitions.JSON_QUESTION, wfPollQuestion.getQuestion());
			question.put(SyncDefinitions.JSON_ANSWER_TYPE, wfPollQuestion.getAnswerType());
			question.put(SyncDefinitions.JSON_MULTIPLE_ANSWER, wfPollQuestion.getMultipleAnswer());
			question.put(SyncDefinitions.JSON_MANDATORY, wfPollQuestion.getMandatory());
			question.put(SyncDefinitions.JSON_RANK, wfPollQuestion.getRank());
			question.put(SyncDefinitions.JSON_INT_MIN, wfPollQuestion.getIntMin());
			question.put(SyncDefinitions.JSON_INT_MAX, wfPollQuestion.getIntMax());
			// The question node is added before its answers_values array is attached. The array
			// holds this same node object, so the attached values still appear in the serialized
			// body.
			questions.add(question);
		
			//POLL QUESTIONS ANSWERS
			ArrayNode answers = mapper.createArrayNode();
			// Only the chosen answer values are sent, not the question's answer options, and each
			// uses the same keys SyncHandlerGetPoll reads them with.
			for (WfPollAnswerValue wfPollAnswerValue : wfPollQuestion.getAnswerValue()){
				ObjectNode answer = mapper.createObjectNode();					
				answer.put(SyncDefinitions.JSON_ID, wfPollAnswerValue.getId());
				answer.put(SyncDefinitions.JSON_WF_POLL_QUESTION_ID, wfPollAnswerValue.getWfPollQuestionId());
				answer.put(SyncDefinitions.JSON_WF_POLL_ANSWER_ID, wfPollAnswerValue.getWfPollAnswerId());
				answer.put(SyncDefinitions.JSON_ANSWER_TEXT, wfPollAnswerValue.getAnswerValueText());				
				answers.add(answer);
			}
			question.put(SyncDefinitions.JSON_ANSWERS_VALUES, answers);
		}
		wfPoll.put(SyncDefinitions.JSON_QUESTIONS, questions);
		// The whole poll sits inside args, next to the identity fields, under the key "wf_poll".
		args.put(SyncDefinitions.JSON_WF_POLL, wfPoll);
	}

	@Override
	protected boolean processJSON(JsonNode rootPath) {
		return true;
	}

	@Override
	protected String getMethod() {
		return SyncDefinitions.SERVER_METHOD_WF_POLL;
	}

	public WfPoll getPoll() {
		return poll;
	}

	public void setPoll(WfPoll poll) {
		this.poll = poll;
	}
}
