/*
 * Requests auto-reception schedules that match a text filter and turns each returned item into a
 * WeekViewEvent with its times, colour, vehicle and client details. fillRequestParams and
 * getMethod shape the request. processJSON rebuilds the events list from the reply's
 * "result.items" array, and getEvents exposes that list.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.views.WeekViewEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SyncHandlerSearchAutoReceptionSchedules extends SyncHandler {

    /**
     * Emptied and refilled in place by each processJSON, so a reference taken from getEvents sees
     * the new items. setEvents swaps in another list, which later replies then fill.
     */
    private ArrayList<WeekViewEvent> events = new ArrayList<>();
    /**
     * Kept so processJSON can look up colour resources while building events.
     */
    private Context activity;
    /**
     * Null until setFilter is called, and sent unchanged as the request's filter value.
     */
    private String filter;

    public SyncHandlerSearchAutoReceptionSchedules(Context activity, SyncHandlerDelegate delegate) {
        super(activity, delegate);
        this.activity = activity;
    }

    public ArrayList<WeekViewEvent> getEvents() {
        return events;
    }

    public String getFilter() {
        return filter;
    }

    @Override
    protected void fillRequestParams(ObjectMapper request_mapper, ObjectNode requestParams) {
        super.fillRequestParams(request_mapper, requestParams);

        // These keys are written after the base call, so they replace any keys of the same name
        // that the base added.
        requestParams.put("filter", filter);
        requestParams.put("operation", "search_for_schedules");
    }

    @Override
    protected String getMethod() { return "AutoReceptions"; }

    @Override
    protected boolean processJSON(JsonNode jsonData) {

        // Expects a "result" object. If it has no "items" array, the list is left empty and the
        // method still returns true.
        JsonNode node = jsonData.get("result");
        //create reception list
        getEvents().clear();
        if(node.has("items")){
            for(JsonNode recep_node : node.get("items")){
                String name = stringFromJSON("name", recep_node);
                // A new formatter is made per item. plate_registration_date below must use the
                // same pattern.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                // All ten fields stay 0 unless both dates parse, because the assignments run only
                // after both parse calls succeed. A failure then yields year 1900 once 1900 is
                // added below.
                int year = 0;
                int year_end = 0;
                int month = 0;
                int month_end = 0;
                int day = 0;
                int day_end = 0;
                int hour = 0;
                int hour_end = 0;
                int minute = 0;
                int minute_end = 0;

                try {

                    Date start_date = formatter.parse(stringFromJSON("start_date", recep_node));
                    Date end_date = formatter.parse(stringFromJSON("end_date", recep_node));

                    // Date.getYear counts years from 1900, and getMonth is zero-based like
                    // Calendar's months, so only the year needs an offset when the Calendars are
                    // built.
                    year = start_date.getYear();
                    month = start_date.getMonth();
                    day = start_date.getDate();
                    hour = start_date.getHours();
                    minute = start_date.getMinutes();

                    year_end = end_date.getYear();
                    month_end = end_date.getMonth();
                    day_end = end_date.getDate();
                    hour_end = end_date.getHours();
                    minute_end = end_date.getMinutes();

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                WeekViewEvent event = new WeekViewEvent(longFromJSON("id", recep_node), name, year, month, day, hour, minute, year_end,month_end,day_end,hour_end,minute_end);
                event.setMatricula(stringFromJSON("plate", recep_node));
                event.setAdvisor(stringFromJSON("advisor", recep_node));
                // The label is the advisor's initials, a space, then the plate.
                event.setMatriculaText(Utils.getInitialsFromName(event.getAdvisor()) + " " + stringFromJSON("plate", recep_node));
                event.setModel(stringFromJSON("model", recep_node));
                event.setMarca(stringFromJSON("brand", recep_node));
                event.setNor(stringFromJSON("nor", recep_node));
                String hasFinished = stringFromJSON("finalizada", recep_node);

                // A finished item ("1") gets the disabled colour whatever its reception id. An
                // unfinished item is coloured by whether id_reception is above 0.
                if(hasFinished.compareTo("1") == 0){
                    event.setFinalizada(true);
                    event.setColor(activity.getResources().getColor(R.color.disabled_button_color));
                }else{
                    event.setFinalizada(false);

                    if(intFromJSON("id_reception", recep_node) > 0){
                        event.setColor(activity.getResources().getColor(R.color.schedule_with_ra));
                    }else {
                        event.setColor(activity.getResources().getColor(R.color.main_color));
                    }
                }

                // The date, hour and minute come from the item. Seconds and milliseconds are
                // the clock's current values.
                Calendar startTime = Calendar.getInstance();
                // Adds back the 1900 that getYear removed. The zero-based month passes straight
                // through.
                startTime.set(year + 1900, month, day, hour, minute);

                Calendar endTime = Calendar.getInstance();
                endTime.set(year_end + 1900, month_end, day_end, hour_end, minute_end);
                // The result depends on the clock's seconds. With 0 seconds, an end of 10:00
                // becomes 09:59:59; with 30 seconds it becomes 10:00:29.
                endTime.add(Calendar.SECOND, -1);

                event.setStartTime(startTime);
                event.setEndTime(endTime);

                event.setName(name);
                event.setLastname(stringFromJSON("lastname", recep_node));

                event.setIdCompany(longFromJSON("branch_id", recep_node));
                event.setIdAdvisor(longFromJSON("id_advisor", recep_node));
                event.setIdClient(longFromJSON("id_client", recep_node));
                event.setIdPlate(longFromJSON("id_plate", recep_node));
                event.setType(intFromJSON("type", recep_node));
                event.setVin(stringFromJSON("vin", recep_node));
                event.setIdBrand(longFromJSON("id_brand", recep_node));
                event.setIdModel(longFromJSON("id_model", recep_node));
                event.setTechnicalModel(stringFromJSON("technical_model", recep_node));
                event.setMotorCode(stringFromJSON("motor_code", recep_node));
                event.setCarColor(stringFromJSON("color", recep_node));

                event.setIdReception(longFromJSON("id_reception", recep_node));

                try {
                    // An empty string means no registration date, and the event's date is left
                    // unset. A non-empty value must follow dd/MM/yyyy HH:mm; if it does not, it is
                    // skipped after the stack trace is printed.
                    if(stringFromJSON("plate_registration_date", recep_node).compareTo("") != 0) {
                        Date plateDate = formatter.parse(stringFromJSON("plate_registration_date", recep_node));
                        Calendar plateCal = Calendar.getInstance();
                        plateCal.setTimeInMillis(plateDate.getTime());
                        event.setPlateRegistrationDate(plateCal);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                event.setVatNumber(stringFromJSON("vat_number", recep_node));
                event.setTelephone(stringFromJSON("telephone", recep_node));
                event.setMail(stringFromJSON("mail", recep_node));
                event.setCompany(stringFromJSON("company", recep_node));
                event.setCity(stringFromJSON("city", recep_node));
                event.setPostalCode(stringFromJSON("postal_code", recep_node));
                event.setMobile(stringFromJSON("mobile", recep_node));
                event.setAddress(stringFromJSON("address", recep_node));

                getEvents().add(event);
            }

        }

        // Returns true whenever parsing completes, including when there are no items.
        return true;
    }

    public void setEvents(ArrayList<WeekViewEvent> events) {
        this.events = events;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
