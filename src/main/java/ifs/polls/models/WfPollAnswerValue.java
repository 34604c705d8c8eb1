/*
 * Holds one answer value: its id, the question id, the answer id and a text. It passes through an
 * Android Parcel as an element of a WfPollQuestion's answer_value list. Its layout matches
 * WfPollAnswer, except that here the question id is written before the answer id.
 */
package ifs.polls.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WfPollAnswerValue implements Parcelable {

    /**
     * Each Integer id is unboxed by writeInt when parceling, so none may be null at that point.
     * Read back, they are always non-null.
     */
    private Integer    id;
    private Integer    wf_poll_question_id;
    private Integer    wf_poll_answer_id;
    private String     answer_text;

    public WfPollAnswerValue() {  }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(this.id);
        out.writeInt(this.wf_poll_question_id);
        out.writeInt(this.wf_poll_answer_id);
        out.writeString(this.answer_text);
    }

    public static final Parcelable.Creator<WfPollAnswerValue> CREATOR
            = new Parcelable.Creator<WfPollAnswerValue>() {
                    public WfPollAnswerValue createFromParcel(Parcel in) {
                        return new WfPollAnswerValue(in);
                    }

                    public WfPollAnswerValue[] newArray(int size) {
                        return new WfPollAnswerValue[size];
                    }
                };

    /**
     * The question id is read before the answer id, as writeToParcel writes them. Both are plain
     * ints, so a mismatch would go undetected.
     */
    private WfPollAnswerValue(Parcel in) {
        this.id                   = in.readInt();
        this.wf_poll_question_id  = in.readInt();
        this.wf_poll_answer_id    = in.readInt();
        this.answer_text          = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns answer_text. The getter and setter pair use the name AnswerValueText, although the
     * field is named answer_text.
     */
    public String getAnswerValueText() {
        return answer_text;
    }

    public Integer getId() {
        return id;
    }

    public Integer getWfPollAnswerId() {
        return wf_poll_answer_id;
    }

    public Integer getWfPollQuestionId() {
        return wf_poll_question_id;
    }

    public void setAnswerValueText(String answer_text) {
        this.answer_text = answer_text;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setWfPollAnswerId(Integer wf_poll_answer_id) {
        this.wf_poll_answer_id = wf_poll_answer_id;
    }

    public void setWfPollQuestionId(Integer wf_poll_question_id) {
        this.wf_poll_question_id = wf_poll_question_id;
    }

}
