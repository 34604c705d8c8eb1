package ifs.ra.views;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Class {@link WeekViewEvent}.
 * 
 */
public class WeekViewEvent implements Parcelable {
    /**
     * Out_of_workshop and mIdReparation start at 0 and are the last values written to and read
     * from the Parcel, so an object whose setters were never called still parcels them as 0.
     */
    private int Out_of_workshop = 0;
    private long mIdReparation = 0;

    public short clientType;
    public int pendingChecklist;
    public String ReceptionCode;
    public short last_geocar_status;
    public long last_geocar_id;

    private long mId;
    /**
     * mStartTime, mEndTime, mColor and mPlateRegistrationDate are not written to the Parcel. An
     * instance rebuilt from a Parcel has null for the Calendars and 0 for mColor.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mName;
    private int mColor;

    private String mMatricula;
    private String mMatriculaText;
    private String mMarca;
    private String mModel;
    private String mNor;
    /**
     * Starts at 0L and is parcelled as written, so 0 comes back as 0 after a round trip.
     */
    private long mWorkfileId = 0L;
    private long mIdCompany;
    private long mIdAdvisor;
    private long mIdClient;
    private long mIdPlate;
    private int mType;
    private String mVin;
    private long mIdBrand;
    private long mIdModel;
    private String mTechnicalModel;
    private String mMotorCode;
    private String mCarColor;
    private Calendar mPlateRegistrationDate;
    /**
     * Holds mPlateRegistrationDate in epoch milliseconds. Only setPlateRegistrationDate sets both
     * together, and only this long travels through the Parcel.
     */
    private long iPlateRegistrationDate;
    private String mLastname;
    private String mSecondLastname;
    private String mVatNumber;
    private String mTelephone;
    private String mMail;
    private String mAdvisor;
    private long mIdReception;
    private String mCompany;
    private String mCity;
    private String mAddress;
    private String mAddress_extension;
    private String mPostalCode;
    private String mMobile;
    /**
     * A primitive, so it is false until set. writeToParcel boxes it, so the value read back is
     * never null.
     */
    private boolean mFinalizada;
    private short mWFstatus;
    /**
     * Null is allowed here. The Parcel encodes null as -1L, so a Date whose getTime() is exactly
     * -1 also reads back as null.
     */
    private Date mStartDate;
    private Date mEndDate;

    private String mState;

    /**
     * Constructor {@link WeekViewEvent}.
     */
    public WeekViewEvent() {
    }// Constructor

    /**
     * Constructor {@link WeekViewEvent}.
     * 
     * @param id
     * @param name
     * @param startYear
     * @param startMonth
     * @param startDay
     * @param startHour
     * @param startMinute
     * @param endYear
     * @param endMonth
     * @param endDay
     * @param endHour
     * @param endMinute
     */
    //@formatter:off
	public WeekViewEvent(
			long id, String name, 
			int startYear, int startMonth, int startDay, int startHour,int startMinute, 
			int endYear, int endMonth, int endDay, int endHour, int endMinute) {
		super();
//@formatter:on
        this.mId = id;
        // Calendar.getInstance() starts from the current instant in the default time zone. SECOND
        // and MILLISECOND are never set below, so they keep the values of the moment the event was
        // built. Two events built from the same fields a few seconds apart can differ by up to
        // 59.999 s.
        this.mStartTime = Calendar.getInstance();
        mStartTime.set(Calendar.YEAR, startYear);
        // Callers pass a 1-based month, while Calendar.MONTH is 0-based. For example, startMonth 3
        // stores 2, which is March. Out-of-range fields are not checked here; a lenient Calendar
        // rolls them over when it is read.
        mStartTime.set(Calendar.MONTH, startMonth - 1);
        mStartTime.set(Calendar.DAY_OF_MONTH, startDay);
        mStartTime.set(Calendar.HOUR_OF_DAY, startHour);
        mStartTime.set(Calendar.MINUTE, startMinute);
        this.mEndTime = Calendar.getInstance();
        mEndTime.set(Calendar.YEAR, endYear);
        // Same 1-based to 0-based month shift as for the start time.
        mEndTime.set(Calendar.MONTH, endMonth - 1);
        mEndTime.set(Calendar.DAY_OF_MONTH, endDay);
        mEndTime.set(Calendar.HOUR_OF_DAY, endHour);
        mEndTime.set(Calendar.MINUTE, endMinute);
        this.mName = name;
    }// Constructor

    /**
     * Constructor {@link WeekViewEvent}.
     * 
     * @param id
     * @param name
     * @param startTime
     * @param endTime
     */
    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.mId = id;
        this.mName = name;
        // The caller's Calendar objects are stored as references, not copied. Changing them
        // afterwards moves this event's start and end too.
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }// Constructor

    /**
     * toString {@link WeekViewEvent}.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints only id, the two Calendars, name and colour. The Calendar fields appear through
        // Calendar.toString(), and after a Parcel round trip they show as null.
        return "WeekViewEvent [mId=" + mId + ", mStartTime=" + mStartTime + ", mEndTime=" + mEndTime + ", mName=" + mName
                + ", mColor=" + mColor + "]";
    }// toString

    /**
     * setPlateRegistrationDate {@link WeekViewEvent}.
     * 
     * @param vPlateRegistrationDate
     */
    public void setPlateRegistrationDate(Calendar vPlateRegistrationDate) {
        // A null argument throws NullPointerException at getTimeInMillis(), and neither field is
        // updated then.
        this.mPlateRegistrationDate = vPlateRegistrationDate;
        this.iPlateRegistrationDate = vPlateRegistrationDate.getTimeInMillis();
    }// setPlateRegistrationDate

    /**
     * writeToParcel {@link WeekViewEvent}.
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the wire format. The private Parcel constructor reads the same
        // values in exactly this order and with the same types. Adding, removing or moving one
        // line means making the same change there, or every later field is misread.
        out.writeLong(mId);
        out.writeString(mName);
        out.writeString(mMatricula);
        out.writeString(mMatriculaText);
        out.writeString(mMarca);
        out.writeString(mModel);
        out.writeString(mNor);
        out.writeLong(mIdCompany);
        out.writeLong(mIdAdvisor);
        out.writeLong(mIdClient);
        out.writeLong(mIdPlate);
        out.writeInt(mType);
        out.writeString(mVin);
        out.writeLong(mIdBrand);
        out.writeLong(mIdModel);
        out.writeString(mTechnicalModel);
        out.writeString(mMotorCode);
        out.writeString(mCarColor);
        // Only the millisecond value is written. The Calendar itself is not parcelled.
        out.writeLong(iPlateRegistrationDate);
        out.writeString(mLastname);
        out.writeString(mSecondLastname);
        out.writeString(mVatNumber);
        out.writeString(mTelephone);
        out.writeString(mMail);
        out.writeString(mAdvisor);
        out.writeLong(mIdReception);
        out.writeString(mCompany);
        out.writeString(mCity);
        out.writeString(mAddress);
        out.writeString(mPostalCode);
        out.writeString(mMobile);
        // writeValue stores a type tag plus the boxed Boolean. The reader must use readValue, not
        // readInt or readByte.
        out.writeValue(mFinalizada);
        // The short is widened to int for the Parcel and narrowed back on read. This cannot lose
        // data, because the value started as a short.
        out.writeInt(mWFstatus);
        out.writeLong(mWorkfileId);
        // -1L marks a null Date. The reader maps -1L back to null.
        out.writeLong(mStartDate != null ? mStartDate.getTime() : -1L);
        out.writeLong(mEndDate != null ? mEndDate.getTime() : -1L);
        out.writeString(mState);
        out.writeInt(pendingChecklist);
        // clientType and last_geocar_status are shorts written as int, and cast back to short on
        // read.
        out.writeInt(clientType);
        out.writeString(ReceptionCode);
        out.writeInt(last_geocar_status);
        out.writeLong(last_geocar_id);
        out.writeLong(mIdReparation);
        out.writeString(mAddress_extension);
        // Any new field must be appended here and read at the matching position in the Parcel
        // constructor.
        out.writeInt(Out_of_workshop);
    }// writeToParcel

    /**
     * Constructor {@link WeekViewEvent} from a {@link Parcel}.
     * 
     * @param in
     */
    private WeekViewEvent(Parcel in) {
        // Reads in the same order and with the same types as writeToParcel. Fields not in the
        // Parcel keep their defaults: mStartTime, mEndTime and mPlateRegistrationDate are null,
        // and mColor is 0.
        mId = in.readLong();
        mName = in.readString();
        mMatricula = in.readString();
        mMatriculaText = in.readString();
        mMarca = in.readString();
        mModel = in.readString();
        mNor = in.readString();
        mIdCompany = in.readLong();
        mIdAdvisor = in.readLong();
        mIdClient = in.readLong();
        mIdPlate = in.readLong();
        mType = in.readInt();
        mVin = in.readString();
        mIdBrand = in.readLong();
        mIdModel = in.readLong();
        mTechnicalModel = in.readString();
        mMotorCode = in.readString();
        mCarColor = in.readString();
        iPlateRegistrationDate = in.readLong();
        mLastname = in.readString();
        mSecondLastname = in.readString();
        mVatNumber = in.readString();
        mTelephone = in.readString();
        mMail = in.readString();
        mAdvisor = in.readString();
        mIdReception = in.readLong();
        mCompany = in.readString();
        mCity = in.readString();
        mAddress = in.readString();
        mPostalCode = in.readString();
        mMobile = in.readString();
        // The cast matches the boxed Boolean that writeToParcel stores. The unboxing into the
        // primitive field cannot hit null, because the writer always boxes a real value.
        mFinalizada = (Boolean) in.readValue(null);
        mWFstatus = (short) in.readInt();
        mWorkfileId = in.readLong();
        // Start date, then end date; each -1L becomes null.
        final long v = in.readLong();
        mStartDate = ((v == -1L) ? null : new Date(v));
        final long w = in.readLong();
        mEndDate = ((w == -1L) ? null : new Date(w));
        mState = in.readString();
        pendingChecklist = in.readInt();
        clientType = (short) in.readInt();
        ReceptionCode = in.readString();
        last_geocar_status = (short) in.readInt();
        last_geocar_id = in.readLong();
        mIdReparation = in.readLong();
        mAddress_extension = in.readString();
        // This must stay the final read, mirroring the last write in writeToParcel.
        Out_of_workshop = in.readInt();
    }// Constructor

    /**
     * describeContents {@link WeekViewEvent}.
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }// describeContents

    /**
     * CREATOR {@link WeekViewEvent}.
     */
    public static final Parcelable.Creator<WeekViewEvent> CREATOR = new Parcelable.Creator<WeekViewEvent>() {
        // Android finds this through the public static field named CREATOR, so the name and
        // modifiers must stay as they are.
        @Override
        public WeekViewEvent createFromParcel(Parcel in) {
            return new WeekViewEvent(in);
        }

        @Override
        public WeekViewEvent[] newArray(int size) {
            // Returns an array of nulls of the requested size. The framework fills it.
            return new WeekViewEvent[size];
        }
    };// CREATOR

    /**
     * getAddress {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getAddress() {
        return mAddress;
    }// getAddress

    /**
     * getAddress_extension {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getAddress_extension() {
        return mAddress_extension;
    }// getAddress_extension

    /**
     * getAdvisor {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getAdvisor() {
        return mAdvisor;
    }// getAdvisor

    /**
     * getCarColor {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getCarColor() {
        return mCarColor;
    }// getCarColor

    /**
     * getCity {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getCity() {
        return mCity;
    }// getCity

    /**
     * getColor {@link WeekViewEvent}.
     * 
     * @return
     */
    public int getColor() {
        return mColor;
    }// getColor

    /**
     * getCompany {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getCompany() {
        return mCompany;
    }// getCompany

    /**
     * getEndDate {@link WeekViewEvent}.
     * 
     * @return
     */
    public Date getEndDate() {
        return mEndDate;
    }// getEndDate

    /**
     * getEndTime {@link WeekViewEvent}.
     * 
     * @return
     */
    public Calendar getEndTime() {
        return mEndTime;
    }// getEndTime

    /**
     * getFinalizada {@link WeekViewEvent}.
     * 
     * @return
     */
    public boolean getFinalizada() {
        // Unboxed primitive, so this never returns null.
        return mFinalizada;
    }// getFinalizada

    /**
     * getId {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getId() {
        return mId;
    }// getId

    /**
     * getIdAdvisor {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getIdAdvisor() {
        return mIdAdvisor;
    }// getIdAdvisor

    /**
     * getIdBrand {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getIdBrand() {
        return mIdBrand;
    }// getIdBrand

    /**
     * getIdClient {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getIdClient() {
        return mIdClient;
    }// getIdClient

    /**
     * getIdCompany {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getIdCompany() {
        return mIdCompany;
    }// getIdCompany

    /**
     * getIdModel {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getIdModel() {
        return mIdModel;
    }// getIdModel

    /**
     * getIdPlate {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getIdPlate() {
        return mIdPlate;
    }// getIdPlate

    /**
     * getIdReception {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getIdReception() {
        return mIdReception;
    }// getIdReception

    /**
     * getLastname {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getLastname() {
        return mLastname;
    }// getLastname

    /**
     * getMail {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getMail() {
        return mMail;
    }// getMail

    /**
     * getMarca {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getMarca() {
        return mMarca;
    }// getMarca

    /**
     * getMatricula {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getMatricula() {
        return mMatricula;
    }// getMatricula

    /**
     * getMatriculaText {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getMatriculaText() {
        return mMatriculaText;
    }// getMatriculaText

    /**
     * getMobile {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getMobile() {
        return mMobile;
    }// getMobile

    /**
     * getModel {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getModel() {
        return mModel;
    }// getModel

    /**
     * getMotorCode {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getMotorCode() {
        return mMotorCode;
    }// getMotorCode

    /**
     * getName {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getName() {
        return mName;
    }// getName

    /**
     * getNor {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getNor() {
        return mNor;
    }// getNor

    /**
     * getOut_of_workshop {@link WeekViewEvent}.
     * 
     * @return
     */
    public int getOut_of_workshop() {
        return Out_of_workshop;
    }// getOut_of_workshop

    /**
     * getPlateRegistrationDate {@link WeekViewEvent}.
     * 
     * @return
     */
    public Calendar getPlateRegistrationDate() {
        // Null for an instance rebuilt from a Parcel or never given a date.
        // getiPlateRegistrationDate still holds the millis in the Parcel case.
        return mPlateRegistrationDate;
    }// getPlateRegistrationDate

    /**
     * getPostalCode {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getPostalCode() {
        return mPostalCode;
    }// getPostalCode

    /**
     * getSecondLastname {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getSecondLastname() {
        return mSecondLastname;
    }// getSecondLastname

    /**
     * getStartDate {@link WeekViewEvent}.
     * 
     * @return
     */
    public Date getStartDate() {
        return mStartDate;
    }// getStartDate

    /**
     * getStartTime {@link WeekViewEvent}.
     * 
     * @return
     */
    public Calendar getStartTime() {
        return mStartTime;
    }// getStartTime

    /**
     * getState {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getState() {
        return mState;
    }// getState

    /**
     * getTechnicalModel {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getTechnicalModel() {
        return mTechnicalModel;
    }// getTechnicalModel

    /**
     * getTelephone {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getTelephone() {
        return mTelephone;
    }// getTelephone

    /**
     * getType {@link WeekViewEvent}.
     * 
     * @return
     */
    public int getType() {
        return mType;
    }// getType

    /**
     * getVatNumber {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getVatNumber() {
        return mVatNumber;
    }// getVatNumber

    /**
     * getVin {@link WeekViewEvent}.
     * 
     * @return
     */
    public String getVin() {
        return mVin;
    }// getVin

    /**
     * getWFstatus {@link WeekViewEvent}.
     * 
     * @return
     */
    public short getWFstatus() {
        return mWFstatus;
    }// getWFstatus

    /**
     * getWorkfileId {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getWorkfileId() {
        return mWorkfileId;
    }// getWorkfileId

    /**
     * getiPlateRegistrationDate {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getiPlateRegistrationDate() {
        // Epoch milliseconds. It is 0 when no plate registration date was ever set or parcelled.
        return iPlateRegistrationDate;
    }// getiPlateRegistrationDate

    /**
     * getmIdReparation {@link WeekViewEvent}.
     * 
     * @return
     */
    public long getmIdReparation() {
        return mIdReparation;
    }// getmIdReparation

    /**
     * setAddress {@link WeekViewEvent}.
     * 
     * @param vAddress
     */
    public void setAddress(String vAddress) {
        this.mAddress = vAddress;
    }// setAddress

    /**
     * setAddress_extension {@link WeekViewEvent}.
     * 
     * @param vAddress_extension
     */
    public void setAddress_extension(String vAddress_extension) {
        this.mAddress_extension = vAddress_extension;
    }// setAddress_extension

    /**
     * setAdvisor {@link WeekViewEvent}.
     * 
     * @param vAdvisor
     */
    public void setAdvisor(String vAdvisor) {
        this.mAdvisor = vAdvisor;
    }// setAdvisor

    /**
     * setCarColor {@link WeekViewEvent}.
     * 
     * @param vCarColor
     */
    public void setCarColor(String vCarColor) {
        this.mCarColor = vCarColor;
    }// setCarColor

    /**
     * setCity {@link WeekViewEvent}.
     * 
     * @param vCity
     */
    public void setCity(String vCity) {
        this.mCity = vCity;
    }// setCity

    /**
     * setColor {@link WeekViewEvent}.
     * 
     * @param vColor
     */
    public void setColor(int vColor) {
        this.mColor = vColor;
    }// setColor

    /**
     * setCompany {@link WeekViewEvent}.
     * 
     * @param vCompany
     */
    public void setCompany(String vCompany) {
        this.mCompany = vCompany;
    }// setCompany

    /**
     * setEndDate {@link WeekViewEvent}.
     * 
     * @param vEndDate
     */
    public void setEndDate(Date vEndDate) {
        // Null is allowed and survives a Parcel round trip as null.
        this.mEndDate = vEndDate;
    }// setEndDate

    /**
     * setEndTime {@link WeekViewEvent}.
     * 
     * @param vEndTime
     */
    public void setEndTime(Calendar vEndTime) {
        // Stores the given Calendar by reference, the same as the four-argument constructor. This
        // value is not parcelled.
        this.mEndTime = vEndTime;
    }// setEndTime

    /**
     * setFinalizada {@link WeekViewEvent}.
     * 
     * @param vFinalizada
     */
    public void setFinalizada(boolean vFinalizada) {
        this.mFinalizada = vFinalizada;
    }// setFinalizada

    /**
     * setId {@link WeekViewEvent}.
     * 
     * @param vId
     */
    public void setId(long vId) {
        this.mId = vId;
    }// setId

    /**
     * setIdAdvisor {@link WeekViewEvent}.
     * 
     * @param vIdAdvisor
     */
    public void setIdAdvisor(long vIdAdvisor) {
        this.mIdAdvisor = vIdAdvisor;
    }// setIdAdvisor

    /**
     * setIdBrand {@link WeekViewEvent}.
     * 
     * @param vIdBrand
     */
    public void setIdBrand(long vIdBrand) {
        this.mIdBrand = vIdBrand;
    }// setIdBrand

    /**
     * setIdClient {@link WeekViewEvent}.
     * 
     * @param vIdClient
     */
    public void setIdClient(long vIdClient) {
        this.mIdClient = vIdClient;
    }// setIdClient

    /**
     * setIdCompany {@link WeekViewEvent}.
     * 
     * @param vIdCompany
     */
    public void setIdCompany(long vIdCompany) {
        this.mIdCompany = vIdCompany;
    }// setIdCompany

    /**
     * setIdModel {@link WeekViewEvent}.
     * 
     * @param vIdModel
     */
    public void setIdModel(long vIdModel) {
        this.mIdModel = vIdModel;
    }// setIdModel

    /**
     * setIdPlate {@link WeekViewEvent}.
     * 
     * @param vIdPlate
     */
    public void setIdPlate(long vIdPlate) {
        this.mIdPlate = vIdPlate;
    }// setIdPlate

    /**
     * setIdReception {@link WeekViewEvent}.
     * 
     * @param vIdReception
     */
    public void setIdReception(long vIdReception) {
        this.mIdReception = vIdReception;
    }// setIdReception

    /**
     * setLastname {@link WeekViewEvent}.
     * 
     * @param vLastname
     */
    public void setLastname(String vLastname) {
        this.mLastname = vLastname;
    }// setLastname

    /**
     * setMail {@link WeekViewEvent}.
     * 
     * @param vMail
     */
    public void setMail(String vMail) {
        this.mMail = vMail;
    }// setMail

    /**
     * setMarca {@link WeekViewEvent}.
     * 
     * @param vMarca
     */
    public void setMarca(String vMarca) {
        this.mMarca = vMarca;
    }// setMarca

    /**
     * setMatricula {@link WeekViewEvent}.
     * 
     * @param vMatricula
     */
    public void setMatricula(String vMatricula) {
        this.mMatricula = vMatricula;
    }// setMatricula

    /**
     * setMatriculaText {@link WeekViewEvent}.
     * 
     * @param vMatriculaText
     */
    public void setMatriculaText(String vMatriculaText) {
        this.mMatriculaText = vMatriculaText;
    }// setMatriculaText

    /**
     * setMobile {@link WeekViewEvent}.
     * 
     * @param vMobile
     */
    public void setMobile(String vMobile) {
        this.mMobile = vMobile;
    }// setMobile

    /**
     * setModel {@link WeekViewEvent}.
     * 
     * @param vModel
     */
    public void setModel(String vModel) {
        this.mModel = vModel;
    }// setModel

    /**
     * setMotorCode {@link WeekViewEvent}.
     * 
     * @param vMotorCode
     */
    public void setMotorCode(String vMotorCode) {
        this.mMotorCode = vMotorCode;
    }// setMotorCode

    /**
     * setName {@link WeekViewEvent}.
     * 
     * @param vName
     */
    public void setName(String vName) {
        this.mName = vName;
    }// setName

    /**
     * setNor {@link WeekViewEvent}.
     * 
     * @param vNor
     */
    public void setNor(String vNor) {
        this.mNor = vNor;
    }// setNor

    /**
     * setOut_of_workshop {@link WeekViewEvent}.
     * 
     * @param vOut_of_workshop
     */
    public void setOut_of_workshop(int vOut_of_workshop) {
        this.Out_of_workshop = vOut_of_workshop;
    }// setOut_of_workshop

    /**
     * setPostalCode {@link WeekViewEvent}.
     * 
     * @param vPostalCode
     */
    public void setPostalCode(String vPostalCode) {
        this.mPostalCode = vPostalCode;
    }// setPostalCode

    /**
     * setSecondLastname {@link WeekViewEvent}.
     * 
     * @param vSecondLastname
     */
    public void setSecondLastname(String vSecondLastname) {
        this.mSecondLastname = vSecondLastname;
    }// setSecondLastname

    /**
     * setStartDate {@link WeekViewEvent}.
     * 
     * @param vStartDate
     */
    public void setStartDate(Date vStartDate) {
        // Null is allowed and survives a Parcel round trip as null.
        this.mStartDate = vStartDate;
    }// setStartDate

    /**
     * setStartTime {@link WeekViewEvent}.
     * 
     * @param vStartTime
     */
    public void setStartTime(Calendar vStartTime) {
        // Stores the given Calendar by reference. This value is not parcelled.
        this.mStartTime = vStartTime;
    }// setStartTime

    /**
     * setState {@link WeekViewEvent}.
     * 
     * @param vState
     */
    public void setState(String vState) {
        this.mState = vState;
    }// setState

    /**
     * setTechnicalModel {@link WeekViewEvent}.
     * 
     * @param vTechnicalModel
     */
    public void setTechnicalModel(String vTechnicalModel) {
        this.mTechnicalModel = vTechnicalModel;
    }// setTechnicalModel

    /**
     * setTelephone {@link WeekViewEvent}.
     * 
     * @param vTelephone
     */
    public void setTelephone(String vTelephone) {
        this.mTelephone = vTelephone;
    }// setTelephone

    /**
     * setType {@link WeekViewEvent}.
     * 
     * @param vType
     */
    public void setType(int vType) {
        this.mType = vType;
    }// setType

    /**
     * setVatNumber {@link WeekViewEvent}.
     * 
     * @param vVatNumber
     */
    public void setVatNumber(String vVatNumber) {
        this.mVatNumber = vVatNumber;
    }// setVatNumber

    /**
     * setVin {@link WeekViewEvent}.
     * 
     * @param vVin
     */
    public void setVin(String vVin) {
        this.mVin = vVin;
    }// setVin

    /**
     * setWFstatus {@link WeekViewEvent}.
     * 
     * @param vWFstatus
     */
    public void setWFstatus(short vWFstatus) {
        this.mWFstatus = vWFstatus;
    }// setWFstatus

    /**
     * setWorkfileId {@link WeekViewEvent}.
     * 
     * @param vWorkfileId
     */
    public void setWorkfileId(long vWorkfileId) {
        this.mWorkfileId = vWorkfileId;
    }// setWorkfileId

    /**
     * setmIdReparation {@link WeekViewEvent}.
     * 
     * @param vIdReparation
     */
    public void setmIdReparation(long vIdReparation) {
        this.mIdReparation = vIdReparation;
    }// setmIdReparation
}// WeekViewEvent
