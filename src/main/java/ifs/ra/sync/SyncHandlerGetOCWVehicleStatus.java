/*
 * Fetches one vehicle's status with operation GET_VEHICLE_STATUS_OCW, sending the same vehicle,
 * brand, branch and mail fields as the enrol-link request under the same method name. The reply's
 * "result.response" is a text field holding a second JSON document; processJSON parses it, looks
 * up the entry whose key equals the requested vin, and copies its flags, errors, maintenance data,
 * licenses and functions into public fields. The four nested Parcelable classes hold those entries
 * and can be written to and rebuilt from an Android Parcel.
 */
package ifs.ra.sync;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;

import java.util.ArrayList;

public class SyncHandlerGetOCWVehicleStatus extends SyncHandler
{
    public Long vehicle_id;
    public String vin;
    public String brand;
    public Long brand_id;
    public Long branch_id;
    public String mail;
    /**
     * Set true by a "found" value of exactly "true" and set false by an empty "response";
     * otherwise it keeps its earlier value.
     */
    public boolean foundData;

    /**
     * These five flags are tri-state: null when the vehicle entry gives no value for the key,
     * otherwise the parsed boolean. They start false.
     */
    public Boolean enrolled;
    public Boolean connectedCapabilities;
    public Boolean serviceAppointmentActivation;
    public Boolean preferredDealer;
    public Boolean workshopMode;
    /**
     * The lists are only appended to by processJSON and never cleared there, so they hold entries
     * from every response handled by this instance.
     */
    public ArrayList<OCWError> OCWErrorsList;
    /**
     * The field shares its name with the nested class; in "new OCWWorkshopMode()" the name means
     * the type, and elsewhere it means this field. It stays null unless the vehicle entry has
     * "maintenanceStatus".
     */
    public OCWWorkshopMode OCWWorkshopMode;
    public ArrayList<OCWLicense> OCWLicenseList;
    public ArrayList<OCWFunctionsOnDemand> OCWFunctionsOnDemandList;

    public SyncHandlerGetOCWVehicleStatus(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);

        vehicle_id = 0L;
        vin = "";
        brand = "";
        brand_id = 0L;
        branch_id = 0L;
        mail = "";
        foundData = false;

        enrolled = false;
        connectedCapabilities = false;
        serviceAppointmentActivation = false;
        preferredDealer = false;
        workshopMode = false;
        OCWErrorsList = new ArrayList<OCWError>();
        OCWWorkshopMode = null;
        OCWLicenseList = new ArrayList<OCWLicense>();
        OCWFunctionsOnDemandList = new ArrayList<OCWFunctionsOnDemand>();
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode n) {
        super.fillRequestParams(mapper, n);
        n.put("operation", "GET_VEHICLE_STATUS_OCW");

        n.put("vehicle_id", vehicle_id);
        n.put("vin", vin);
        n.put("brand", brand);
        n.put("brand_id", brand_id);
        n.put("branch_id", branch_id);
        n.put("mail", mail);
    }

    @Override
    protected boolean processJSON(JsonNode r)
    {
        JsonNode result = r.get("result");

        // Only the exact text "true" counts; "True" or any other value leaves foundData unchanged.
        if (result.has("found"))
            if (stringFromJSON("found", result).equals("true")) foundData = true;

        if (result.has("response"))
        {
            JsonNode response = result.get("response");

            // An empty text marks no data and skips parsing; this runs after the "found" check, so
            // it turns foundData back to false even when "found" was "true".
            if (response.asText().isEmpty()) foundData = false;
            else
            {
                // Local copy of the requested VIN, used as the key into the parsed document; a
                // document keyed only by other VINs leaves every field untouched.
                String vin = this.vin;
                // A separate mapper parses the embedded text, because the inner document arrives
                // as a string rather than as nested JSON nodes.
                ObjectMapper objectMapper = new ObjectMapper();

                try
                {
                    // The response is a JSON document in text form, keyed by VIN
                    JsonNode rootObject = objectMapper.readTree(response.textValue());
                    if (rootObject.has(vin))
                    {
                        JsonNode vehicleObject = rootObject.get(vin);

                        // intFromJSONNull is used only to detect a missing or null value; the
                        // value itself is then read with booleanFromJSON.
                        if (intFromJSONNull("enrolled", vehicleObject) == null) enrolled = null;
                        else enrolled = booleanFromJSON("enrolled", vehicleObject);

                        if (intFromJSONNull("isConnectCapable", vehicleObject) == null) connectedCapabilities = null;
                        else connectedCapabilities = booleanFromJSON("isConnectCapable", vehicleObject);

                        if (intFromJSONNull("serviceAppointmentActivation", vehicleObject) == null) serviceAppointmentActivation = null;
                        else serviceAppointmentActivation = booleanFromJSON("serviceAppointmentActivation", vehicleObject);

                        if (intFromJSONNull("preferredDealer", vehicleObject) == null) preferredDealer = null;
                        else preferredDealer = booleanFromJSON("preferredDealer", vehicleObject);

                        if (intFromJSONNull("workshopMode", vehicleObject) == null) workshopMode = null;
                        else workshopMode = booleanFromJSON("workshopMode", vehicleObject);

                        // Each error in the array is appended with its code, description and field
                        // name; "description" is stored as errorDescription.
                        if (vehicleObject.has("errors"))
                        {
                            for (JsonNode error: vehicleObject.get("errors"))
                            {
                                OCWError newtrError = new OCWError();
                                newtrError.errorCode = stringFromJSON("errorCode", error);
                                newtrError.errorDescription = stringFromJSON("description", error);
                                newtrError.fieldName = stringFromJSON("fieldName", error);

                                OCWErrorsList.add(newtrError);
                            }
                        }

                        if (vehicleObject.has("maintenanceStatus"))
                        {
                            JsonNode maintenanceObject = vehicleObject.get("maintenanceStatus");

                            // This check guards only against a Java null from get.
                            if (maintenanceObject != null)
                            {
                                OCWWorkshopMode = new OCWWorkshopMode();
                                OCWWorkshopMode.mileageKm = stringFromJSON( "mileageKm", maintenanceObject);
                                // The capture timestamp, like the license and function dates
                                // below, passes through Utils.formatOCWDate before it is stored.
                                OCWWorkshopMode.carCapturedTimestamp = Utils.formatOCWDate(stringFromJSON( "carCapturedTimestamp", maintenanceObject));
                            }
                        }

                        if (vehicleObject.has("licenses"))
                        {
                            for (JsonNode licenseObj: vehicleObject.get("licenses"))
                            {
                                OCWLicense newtrLicense = new OCWLicense();

                                // Each license is appended in array order with its active flag,
                                // type and two formatted dates.
                                newtrLicense.active = booleanFromJSON("active", licenseObj);
                                newtrLicense.licenseType = stringFromJSON("licenseType", licenseObj);
                                newtrLicense.licenseRenewal = Utils.formatOCWDate(stringFromJSON("licenseRenewal", licenseObj));
                                newtrLicense.licenseExpiration = Utils.formatOCWDate(stringFromJSON("licenseExpiration", licenseObj));

                                OCWLicenseList.add(newtrLicense);
                            }
                        }

                        if (vehicleObject.has("functionsOnDemand"))
                        {
                            for (JsonNode functionObj: vehicleObject.get("functionsOnDemand")) {
                                OCWFunctionsOnDemand newtrFunction = new OCWFunctionsOnDemand();

                                // Each function is appended in array order with two boolean flags,
                                // its name and two formatted dates.
                                newtrFunction.bookingStatus = booleanFromJSON("bookingStatus", functionObj);
                                newtrFunction.functionStatus = booleanFromJSON("functionStatus", functionObj);
                                newtrFunction.functionName = stringFromJSON("functionName", functionObj);
                                newtrFunction.activationDate = Utils.formatOCWDate(stringFromJSON("activationDate", functionObj));
                                newtrFunction.expiryDate = Utils.formatOCWDate(stringFromJSON("expiryDate", functionObj));

                                OCWFunctionsOnDemandList.add(newtrFunction);
                            }
                        }
                    }
                }
                catch (JsonProcessingException e){
                    // A malformed embedded document ends processJSON by throwing an unchecked
                    // exception that wraps the parse error, instead of returning false.
                    throw new RuntimeException(e);
                }
            }
        }

        // Every path that does not throw returns true, including when the VIN is absent from the
        // document.
        return true;
    }

    @Override
    protected String getMethod() {
        return "volkswagen";
    }

    //region OCWError class
    public static class OCWError implements Parcelable
    {
        public String errorCode;
        public String errorDescription;
        public String fieldName;

        public OCWError()
        {
            this.errorCode = "";
            this.errorDescription = "";
            this.fieldName = "";
        }

        /**
         * Reads fields in the same order writeToParcel writes them; changing one order without the
         * other would assign values to the wrong fields.
         */
        protected OCWError(Parcel in) {
            errorCode = in.readString();
            errorDescription = in.readString();
            fieldName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(errorCode);
            dest.writeString(errorDescription);
            dest.writeString(fieldName);
        }

        /**
         * Returns 0 because only strings are written and no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of
         * them.
         */
        public static final Creator<OCWError> CREATOR = new Creator<OCWError>() {
            @Override
            public OCWError createFromParcel(Parcel in) {
                return new OCWError(in);
            }

            @Override
            public OCWError[] newArray(int size) {
                return new OCWError[size];
            }
        };
    }
    //endregion

    //region OCWWorkshopMode class
    public static class OCWWorkshopMode implements Parcelable
    {
        public String mileageKm;
        public String carCapturedTimestamp;

        public OCWWorkshopMode()
        {
            this.mileageKm = "";
            this.carCapturedTimestamp = "";
        }

        /**
         * Reads the two strings in the order writeToParcel writes them: mileage first, then
         * timestamp.
         */
        protected OCWWorkshopMode(Parcel in) {
            mileageKm = in.readString();
            carCapturedTimestamp = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mileageKm);
            dest.writeString(carCapturedTimestamp);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of
         * them.
         */
        public static final Creator<OCWWorkshopMode> CREATOR = new Creator<OCWWorkshopMode>() {
            @Override
            public OCWWorkshopMode createFromParcel(Parcel in) {
                return new OCWWorkshopMode(in);
            }

            @Override
            public OCWWorkshopMode[] newArray(int size) {
                return new OCWWorkshopMode[size];
            }
        };
    }
    //endregion

    //region OCWLicense class
    public static class OCWLicense implements Parcelable {

        public boolean active;
        public String licenseType;
        public String licenseRenewal;
        public String licenseExpiration;

        public OCWLicense() {
            this.active = false;
            this.licenseType = "";
            this.licenseRenewal = null;
            this.licenseExpiration = null;
        }

        protected OCWLicense(Parcel in) {
            // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
            // back as true.
            active = in.readByte() != 0;
            licenseType = in.readString();
            licenseRenewal = in.readString();
            licenseExpiration = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (active ? 1 : 0));
            dest.writeString(licenseType);
            dest.writeString(licenseRenewal);
            dest.writeString(licenseExpiration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of
         * them.
         */
        public static final Creator<OCWLicense> CREATOR = new Creator<OCWLicense>() {
            @Override
            public OCWLicense createFromParcel(Parcel in) {
                return new OCWLicense(in);
            }

            @Override
            public OCWLicense[] newArray(int size) {
                return new OCWLicense[size];
            }
        };
    }
    //endregion

    //region OCWFunctionsOnDemand
    public static class OCWFunctionsOnDemand implements Parcelable {

        public boolean bookingStatus;
        public boolean functionStatus;
        public String functionName;
        public String activationDate;
        public String expiryDate;

        public OCWFunctionsOnDemand() {
            this.bookingStatus = false;
            this.functionStatus = false;
            this.functionName = "";
            this.activationDate = "";
            this.expiryDate = "";
        }

        protected OCWFunctionsOnDemand(Parcel in) {
            // Both booleans are read as single bytes in the order written: bookingStatus first,
            // then functionStatus.
            bookingStatus = in.readByte() != 0;
            functionStatus = in.readByte() != 0;
            functionName = in.readString();
            activationDate = in.readString();
            expiryDate = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (bookingStatus ? 1 : 0));
            dest.writeByte((byte) (functionStatus ? 1 : 0));
            dest.writeString(functionName);
            dest.writeString(activationDate);
            dest.writeString(expiryDate);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of
         * them.
         */
        public static final Creator<OCWFunctionsOnDemand> CREATOR = new Creator<OCWFunctionsOnDemand>() {
            @Override
            public OCWFunctionsOnDemand createFromParcel(Parcel in) {
                return new OCWFunctionsOnDemand(in);
            }

            @Override
            public OCWFunctionsOnDemand[] newArray(int size) {
                return new OCWFunctionsOnDemand[size];
            }
        };
    }
    //endregion
}
