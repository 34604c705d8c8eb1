/*
 * Holds one poll question: its ids, its text, numeric settings such as answer type, mandatory,
 * rank and an integer min and max, a not-answered flag, and two nested lists of WfPollAnswer and
 * WfPollAnswerValue. writeToParcel writes the scalars, then both lists, then the flag. The private
 * Parcel constructor, reached through CREATOR, reads them back in the same order. WfPoll relies on
 * this symmetry when it parcels its question list.
 */
package ifs.polls.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WfPollQuestion implements Parcelable {

    /**
     * id, poll_question_id and wf_poll_master_id are Integer, but writeToParcel unboxes them, so
     * all three must be set before parceling.
     */
    private Integer    id;
    private Integer    poll_question_id;
    private String     question;
    private int        answer_type;
    private int        multiple_answer;
    private Integer    wf_poll_master_id;
    private int        mandatory;
    private int        rank;
    private int        int_min;
    private int        int_max;

    /**
     * Defaults to false and is the only field carried as a byte in the parcel.
     */
    private boolean    not_answered = false;

    /**
     * Both lists start empty so that the Parcel constructor can append into them with
     * readTypedList. setAnswers and setAnswerValue replace these lists by reference.
     */
    private ArrayList<WfPollAnswer>      answers = new ArrayList<WfPollAnswer>();
    private ArrayList<WfPollAnswerValue> answer_value = new ArrayList<WfPollAnswerValue>();

	public WfPollQuestion() {  }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(this.id);
        out.writeInt(this.poll_question_id);
        // wf_poll_master_id is written third, ahead of the question text, which differs from the
        // field declaration order. The constructor reads it third as well.
        out.writeInt(this.wf_poll_master_id);
        out.writeString(this.question);
        out.writeInt(this.answer_type);
        out.writeInt(this.multiple_answer);
        out.writeInt(this.mandatory);
        out.writeInt(this.rank);
        out.writeInt(this.int_min);
        out.writeInt(this.int_max);
        // The lists go answers first, then answer_value. Each is written as its size followed by
        // the elements' own writeToParcel output.
        out.writeTypedList(this.answers);
        out.writeTypedList(this.answer_value);
        // Encodes the flag as 1 for true and 0 for false.
        out.writeByte((byte) (this.not_answered ? 1 : 0));

    }

    public static final Parcelable.Creator<WfPollQuestion> CREATOR
            = new Parcelable.Creator<WfPollQuestion>() {
        public WfPollQuestion createFromParcel(Parcel in) {
            return new WfPollQuestion(in);
        }

        public WfPollQuestion[] newArray(int size) {
            return new WfPollQuestion[size];
        }
    };

    private WfPollQuestion(Parcel in) {
        this.id                     = in.readInt();
        this.poll_question_id       = in.readInt();
        this.wf_poll_master_id      = in.readInt();
        this.question               = in.readString();
        this.answer_type            = in.readInt();
        this.multiple_answer        = in.readInt();
        this.mandatory              = in.readInt();
        this.rank                   = in.readInt();
        this.int_min                = in.readInt();
        this.int_max                = in.readInt();
        in.readTypedList(this.answers, WfPollAnswer.CREATOR);
        in.readTypedList(this.answer_value, WfPollAnswerValue.CREATOR);
        // Any nonzero byte reads back as true. So true, written as 1, becomes true again, and
        // false, written as 0, becomes false.
        this.not_answered = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public int getAnswerType() {
        return answer_type;
    }

    /**
     * Returns the live list, so changes made through it affect this question.
     */
    public ArrayList<WfPollAnswerValue> getAnswerValue() {
        return answer_value;
    }

    public ArrayList<WfPollAnswer> getAnswers() {
        return answers;
    }

    public Integer getId() {
        return id;
    }

    public int getIntMax() {
        return int_max;
    }

    public int getIntMin() {
        return int_min;
    }

    public int getMandatory() {
        return mandatory;
    }

    public int getMultipleAnswer() {
        return multiple_answer;
    }

    public boolean getNotAnswered() {
        return not_answered;
    }

    public Integer getPollQuestionId() {
        return poll_question_id;
    }

    public String getQuestion() {
        return question;
    }

    public int getRank() {
        return rank;
    }

    public Integer getWfPollMasterId() {
        return wf_poll_master_id;
    }

    public void setAnswerType(int answer_type) {
        this.answer_type = answer_type;
    }

    public void setAnswerValue(ArrayList<WfPollAnswerValue> answer_value) {
        this.answer_value = answer_value;
    }

    public void setAnswers(ArrayList<WfPollAnswer> answers) {
        this.answers = answers;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIntMax(int int_max) {
        this.int_max = int_max;
    }

    public void setIntMin(int int_min) {
        this.int_min = int_min;
    }

    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }

    public void setMultipleAnswer(int multiple_answer) {
        this.multiple_answer = multiple_answer;
    }

    public void setNotAnswered(boolean not_answered) {
        this.not_answered = not_answered;
    }

    public void setPollQuestionId(Integer poll_question_id) {
        this.poll_question_id = poll_question_id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setWfPollMasterId(Integer wf_poll_master_id) {
        this.wf_poll_master_id = wf_poll_master_id;
    }

}
