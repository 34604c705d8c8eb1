/*
 * Holds a poll's ids, title, final text, rank, source, state, type, workfile id, generic brand
 * value and its list of questions, and lets the whole tree pass through an Android Parcel.
 * writeToParcel writes the scalar fields in a fixed order and then the question list. Each
 * question is written by WfPollQuestion, which in turn writes its answers and answer values.
 * CREATOR rebuilds the tree by reading everything back in the same order. The getters and setters
 * read and replace the fields directly, and the question list is handed out and stored by
 * reference.
 */
package ifs.polls.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WfPoll implements Parcelable
{
	/**
	 * id and poll_master_id are Integer, but writeToParcel unboxes them through writeInt, so both
	 * must be non-null before the poll is parceled. After unparceling they are never null, because
	 * readInt yields a primitive.
	 */
	private Integer id;
	private Integer poll_master_id;
	private int brand_id;
	private int company_id;
	private String title;
	private String final_text;
	private int rank;
    private int source;
	private int state;
    private int type;
    private int workfile_id;
    private int generic_brand;
	/**
	 * Starts as an empty list. The field initializer runs before the Parcel constructor body, so
	 * readTypedList already has a list to append into.
	 */
	private ArrayList<WfPollQuestion> questions = new ArrayList<WfPollQuestion>();

	public WfPoll() {}

    // kinda important: The order of the fields read out of the Parcel must match the order written to the Parcel!
    private WfPoll(Parcel in) {

        id = in.readInt();
        poll_master_id = in.readInt();
        brand_id = in.readInt();
        company_id = in.readInt();
        title = in.readString();
        final_text = in.readString();
        rank = in.readInt();
        source = in.readInt();
        state = in.readInt();
        type = in.readInt();
        workfile_id = in.readInt();
        generic_brand = in.readInt();

        // Each element is rebuilt by WfPollQuestion.CREATOR, so this read depends on
        // WfPollQuestion reading its fields in the same order it writes them.
        in.readTypedList(questions, WfPollQuestion.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(id);
        out.writeInt(poll_master_id);
        out.writeInt(brand_id);
        out.writeInt(company_id);
        out.writeString(title);
        out.writeString(final_text);
        out.writeInt(rank);
        out.writeInt(source);
        out.writeInt(state);
        out.writeInt(type);
        out.writeInt(workfile_id);
        out.writeInt(generic_brand);
        // Written last to match the read order: the list size, then each question's own
        // writeToParcel output.
        out.writeTypedList(questions);

    }

    /**
     * This need to be there for recreating the object
     */
    public static final Parcelable.Creator<WfPoll> CREATOR = new Creator<WfPoll>() {
        // Android looks up this public static field by the name CREATOR whenever a WfPoll is read
        // back from a Parcel, for example through readTypedList.
        public WfPoll createFromParcel(Parcel source) {
            return new WfPoll(source);
        }

        // Returns an array of the requested size with every slot null.
        public WfPoll[] newArray(int size) {
            return new WfPoll[size];
        }
    };

    /**
     * Nothing to describe here
     */
    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

	public int getBrandId() {
		return brand_id;
	}

	public int getCompanyId() {
		return company_id;
	}

	public String getTitle() {
		return title;
	}

    public String getFinalText() {
        return final_text;
    }

	public Integer getId() {
		return id;
	}

	public int getRank() {
		return rank;
	}

	public int getState() {
		return state;
	}

	/**
	 * Returns the live list, so adding or removing questions through it changes this poll.
	 */
	public ArrayList<WfPollQuestion> getQuestions() {
		return questions;
	}

    public int getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public int getWorkfileId() {
        return workfile_id;
    }

    public int getGenericBrand() { return generic_brand; }

	public Integer getPollMasterId() {
		return poll_master_id;
	}

	public void setBrandId(int brand_id) {
		this.brand_id = brand_id;
	}

	public void setCompanyId(int company_id) {
		this.company_id = company_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public void setFinalText(String final_text) {
        this.final_text = final_text;
    }

	public void setId(Integer id) {
		this.id = id;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Keeps the given list by reference and makes no copy.
	 */
	public void setQuestions(ArrayList<WfPollQuestion> questions) {
		this.questions = questions;
	}

    public void setSource(int source) {
        this.source = source;
    }

	public void setPollMasterId(Integer poll_master_id) {
		this.poll_master_id = poll_master_id;
	}

    public void setType(int type) {
        this.type = type;
    }

    public void setWorkfileId(int workfile_id) {
        this.workfile_id = workfile_id;
    }

    public void setGenericBrand(int generic_brand) { this.generic_brand = generic_brand; }

}
