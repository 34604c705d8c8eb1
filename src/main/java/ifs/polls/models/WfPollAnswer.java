/*
 * Holds one answer row: its id, a poll answer id, the id of the question it belongs to, and its
 * text. It flattens this row to and from an Android Parcel so it can travel inside a
 * WfPollQuestion's answers list. CREATOR and the private Parcel constructor undo exactly what
 * writeToParcel writes.
 */
package ifs.polls.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WfPollAnswer implements Parcelable {

    /**
     * The three Integer ids are unboxed by writeInt in writeToParcel, so each must be non-null
     * before the answer is parceled. After unparceling, none of them is null.
     */
    private Integer    id;
    private Integer    poll_answer_id;
    private Integer    wf_poll_question_id;
    private String     answer_text;

    public WfPollAnswer() {  }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(this.id);
        out.writeInt(this.poll_answer_id);
        out.writeInt(this.wf_poll_question_id);
        out.writeString(this.answer_text);
    }

    public static final Parcelable.Creator<WfPollAnswer> CREATOR
            = new Parcelable.Creator<WfPollAnswer>() {
        public WfPollAnswer createFromParcel(Parcel in) {
            return new WfPollAnswer(in);
        }

        public WfPollAnswer[] newArray(int size) {
            return new WfPollAnswer[size];
        }
    };

    /**
     * Reads three ints and then the string, in exactly the order writeToParcel wrote them.
     * Swapping two readInt calls would not fail; it would quietly swap the ids.
     */
    private WfPollAnswer(Parcel in) {
        this.id                     = in.readInt();
        this.poll_answer_id         = in.readInt();
        this.wf_poll_question_id    = in.readInt();
        this.answer_text            = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAnswerText() {
        return answer_text;
    }

    public Integer getId() {
        return id;
    }

    public Integer getPollAnswerId() {
        return poll_answer_id;
    }

    public Integer getWfPollQuestionId() {
        return wf_poll_question_id;
    }

    public void setAnswerText(String answer_text) {
        this.answer_text = answer_text;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPollAnswerId(Integer poll_answer_id) {
        this.poll_answer_id = poll_answer_id;
    }

    public void setWfPollQuestionId(Integer wf_poll_question_id) {
        this.wf_poll_question_id = wf_poll_question_id;
    }

}
