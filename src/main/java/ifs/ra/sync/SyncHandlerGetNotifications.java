/*
 * Requests the notification list with operation GET_NOTIFICATIONS and turns each returned item
 * into a Notification. fillRequestParams sends the language, the validation key and the content
 * flag as 1 or 0. processJSON empties the held list, then appends one object per item in the
 * server's order, so after a response getNotifications reflects only that response. The type text
 * is matched case-insensitively to a numeric code, and the other fields are copied from keys of
 * similar name.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Notification;

import java.util.ArrayList;

public class SyncHandlerGetNotifications extends SyncHandler
{
    private String lang;
    private String validation_key;

    /**
     * Sent as the number 1 when true and 0 when false.
     */
    public boolean content;

    /**
     * Filled by processJSON; setNotifications swaps the reference, and the next response clears
     * and fills whichever list is held at that time.
     */
    private ArrayList<Notification> notifications;

    public SyncHandlerGetNotifications(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);
        lang = "";
        validation_key = "";

        content = false;
        notifications = new ArrayList<>();
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode n) {
        super.fillRequestParams(mapper, n);
        n.put("operation", "GET_NOTIFICATIONS");
        n.put("lang", getLang());
        n.put("validation_key", getValidationKey());
        n.put("content", content ? 1 : 0);
    }

    @Override
    protected boolean processJSON(JsonNode r)
    {
        boolean res = true;

        JsonNode jo = r.get("result");
        // Cleared before parsing, so a response without "items" leaves the list empty rather than
        // keeping earlier entries.
        getNotifications().clear();

        if (jo.has("items"))
            for (JsonNode noti : jo.get("items"))
            {
                Notification n = new Notification();
                n.setId(intFromJSON("id", noti));
                String type = stringFromJSON("type", noti);
                // Codes do not follow the order of the tests: "Message" maps to 8 and "DmsRequest"
                // to 5, and codes 16 and 17 are not produced here. A type matching none of these
                // strings leaves setType uncalled, so the Notification keeps the type it was
                // created with.
                if (type.equalsIgnoreCase("Quotation")) n.setType(0);
                else if (type.equalsIgnoreCase("Schedule")) n.setType(1);
                else if (type.equalsIgnoreCase("Reparation")) n.setType(2);
                else if (type.equalsIgnoreCase("Extension")) n.setType(3);
                else if (type.equalsIgnoreCase("WorkfileDone")) n.setType(4);
                else if (type.equalsIgnoreCase("Message")) n.setType(8);
                else if (type.equalsIgnoreCase("DmsRequest")) n.setType(5);
                else if (type.equalsIgnoreCase("Action")) n.setType(6);
                else if (type.equalsIgnoreCase("Maintenance")) n.setType(7);
                else if (type.equalsIgnoreCase("Information")) n.setType(9);
                else if (type.equalsIgnoreCase("ReceptionAccepted")) n.setType(10);
                else if (type.equalsIgnoreCase("WarehouseRequest")) n.setType(11);
                else if (type.equalsIgnoreCase("DeliveryAccepted")) n.setType(12);
                else if (type.equalsIgnoreCase("CRMTask")) n.setType(13);
                else if (type.equalsIgnoreCase("ClientDefaulter")) n.setType(14);
                else if (type.equalsIgnoreCase("VideoCallCreated")) n.setType(15);
                else if (type.equalsIgnoreCase("CreatePartnerAppointment")) n.setType(18);
                else if (type.equalsIgnoreCase("DeletePartnerAppointment")) n.setType(19);
                else if (type.equalsIgnoreCase("WarehouseRequestMessage")) n.setType(20);
                n.setTitle(stringFromJSON("title", noti));
                n.setDescription(stringFromJSON("description", noti));
                // The "closable" key is stored through setDestiny.
                n.setDestiny(intFromJSON("closable", noti));
                n.setOrder(intFromJSON("order", noti));
                n.setStartDate(stringFromJSON( "start_date", noti));
                n.setEndDate(stringFromJSON("end_date", noti));
                n.setPlate(stringFromJSON("plate", noti));
                n.setVin(stringFromJSON("vin", noti));
                n.setNor(stringFromJSON("nor", noti));
                // The status number is narrowed to short by the cast.
                n.status = (short)intFromJSON("status", noti);
                // The "date" value is read as a long, unlike start_date and end_date, which are
                // kept as strings.
                n.setNotificationDate(longFromJSON("date", noti));
                getNotifications().add(n);
            }

        return res;
    }

    //////////// GETTERS AND SETTERS
    public String getLang() {
        return lang;
    }

    @Override
    protected String getMethod() {
        return "Notification";
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public String getValidationKey() {
        return validation_key;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    public void setValidationKey(String validation_key) {
        this.validation_key = validation_key;
    }

}
