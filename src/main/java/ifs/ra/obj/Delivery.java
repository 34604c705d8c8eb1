/*
 * Holds a delivery's ids, start and end dates, next visit value, status, client signature data,
 * poll fields and running hours, plus bill, damages, rentacar and checklist data, and moves part
 * of it through an Android Parcel. Only the fields handled in writeToParcel survive. bill,
 * bill_url, damages_url, rentacar, mandatory_fields_errors and checklist come back as their
 * initial values. checkMandatoryFields fills mandatory_fields_errors from a
 * DeliveryMandatoryFields setting so callers can show what is missing.
 */
package ifs.ra.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ifs.ra.R;

import java.util.ArrayList;
import java.util.Date;

public class Delivery implements Parcelable {
    private long id,workfile_id=0,branch_id=0,next_visit=0;
    private Date start_date,end_date;
    private int status=0,bill;
    /**
     * Other code reads and writes these public fields directly. Of them, signature_client_name,
     * signature_client_id, acceptance_contact_method, code, vehicle_client_id, poll and
     * poll_sender are parcelled.
     */
    public String signature_client_name = "",signature_client_id = "";
    public int poll=0;
    /**
     * The short fields are written as int and cast back to short on read.
     */
    public short acceptance_contact_method=0;
    public String code = "";
    public long vehicle_client_id = 0;
    public short poll_sender=0;
    private String bill_url, damages_url="";
    private Rentacar rentacar;
    public ArrayList<String> mandatory_fields_errors = new ArrayList<>();
    /**
     * Uses writeValue/readValue, so null stays distinct from 0.0 across a Parcel.
     */
    private Double runningHours = null;
    public ArrayList<Ipv> checklist = new ArrayList<>();

    public Delivery(){
    }

    private Delivery(Parcel p){
        id = p.readLong();
        workfile_id = p.readLong();
        // Dates travel as epoch milliseconds, and -1 is reserved as the null marker. A Date whose
        // time is exactly -1 therefore reads back as null.
        long dateAux = p.readLong();

        start_date = (dateAux == -1 ? null : new Date(dateAux));

        dateAux = p.readLong();

        end_date = (dateAux == -1 ? null : new Date(dateAux));

        next_visit = p.readLong();
        status = p.readInt();
        signature_client_name = p.readString();
        signature_client_id = p.readString();
        acceptance_contact_method = (short)p.readInt();
        code = p.readString();
        vehicle_client_id = p.readLong();
        poll = p.readInt();
        poll_sender = (short)p.readInt();
        runningHours = (Double)p.readValue(null);
        branch_id = p.readLong();
    }

    /**
     * Returns true when every rule the settings enable is met. A null settings object checks
     * nothing: the method returns true and leaves mandatory_fields_errors untouched. Otherwise the
     * list is emptied, or recreated if null, before checking, so it holds only this call's
     * results.
     */
    public boolean checkMandatoryFields(Context context, DeliveryMandatoryFields deliveryMandatoryFields){
        boolean ret = true;

        if(deliveryMandatoryFields != null){
            if(mandatory_fields_errors != null){
                mandatory_fields_errors.clear();
            }else{
                mandatory_fields_errors = new ArrayList<>();
            }

            // Only the next-visit rule is checked. With the setting at 1 and next_visit still 0,
            // the result becomes false and the localized next-visit title is added. Any nonzero
            // next_visit passes.
            if(deliveryMandatoryFields.getNext_visit() == 1){
                if(next_visit == 0){
                    ret = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_next_visit));
                }
            }
        }

        return ret;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) { //dateAux es un long por si la fecha es nula (si es nula, el valor que se ponga sera -1)
        dest.writeLong(id);
        dest.writeLong(workfile_id);

        long dateAux = (start_date == null ? -1 : start_date.getTime());

        dest.writeLong(dateAux);

        dateAux = (end_date == null ? -1: end_date.getTime());

        dest.writeLong(dateAux);

        dest.writeLong(next_visit);
        dest.writeInt(status);
        dest.writeString(signature_client_name);
        dest.writeString(signature_client_id);
        dest.writeInt(acceptance_contact_method);
        dest.writeString(code);
        dest.writeLong(vehicle_client_id);
        dest.writeInt(poll);
        dest.writeInt(poll_sender);
        dest.writeValue(runningHours);
        dest.writeLong(branch_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Delivery> CREATOR = new Creator<Delivery>() {
        @Override
        public Delivery createFromParcel(Parcel in) {
            return new Delivery(in);
        }

        @Override
        public Delivery[] newArray(int size) {
            return new Delivery[size];
        }
    };

    public int getBill(){
        return this.bill;
    }

    public String getBillURL(){
        return this.bill_url;
    }

    public long getBranch_Id(){
        return this.branch_id;
    }

    public String getDamages_url() {
        return damages_url;
    }

    public Date getEndDate(){
        return this.end_date;
    }

    public long getId(){
        return this.id;
    }

    public long getNextVisit(){
        return this.next_visit;
    }

    public Rentacar getRentacar(){
        return this.rentacar;
    }

    public Double getRunningHours() {
        return runningHours;
    }

    public Date getStartDate(){
        return this.start_date;
    }

    public int getStatus(){
        return this.status;
    }

    public long getWorkfileId(){
        return this.workfile_id;
    }

    public void setBill(int bill){
        this.bill = bill;
    }

    public void setBillURL(String bill_url){
        this.bill_url = bill_url;
    }

    public void setBranch_Id(long branch_id){
        this.branch_id = branch_id;
    }

    public void setDamages_url(String damages_url) {
        this.damages_url = damages_url;
    }

    public void setEndDate(Date end_date){
        this.end_date = end_date;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setNextVisit(long next_visit){
        this.next_visit = next_visit;
    }

    public void setRentacar(Rentacar rentacar){
        this.rentacar = rentacar;
    }

    public void setRunningHours(Double runningHours){
        this.runningHours = runningHours;
    }

    public void setStartDate(Date start_date){
        this.start_date = start_date;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public void setWorkfileId(long workfile_id){
        this.workfile_id = workfile_id;
    }
}
