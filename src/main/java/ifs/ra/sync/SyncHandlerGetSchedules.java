/*
 * Asks the schedule service for one day's appointments of a branch and advisor, and turns each
 * returned item into a WeekViewEvent for the calendar view. Callers set the day, branch id and
 * advisor id first; fillRequestParams reads them when the inherited SyncHandler builds the
 * request, and processJSON rebuilds the events list from result.items. For each item the times are
 * clipped to the requested day, a colour is chosen from completion, reception, repair and workflow
 * status and may then be overridden by event type, and customer and vehicle fields are copied
 * across. The Context passed in is kept to resolve colour resources.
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

public class SyncHandlerGetSchedules extends SyncHandler
{
    /**
     * Requested day. It must be set before the request is built or the reply processed, since both
     * fillRequestParams and processJSON call getTime on it.
     */
    private Calendar data = null;
    private String id_empresa ="";
    private String id_advisor ="";
    private ArrayList<WeekViewEvent> events = new ArrayList<WeekViewEvent>();;
    /**
     * Kept to look up colour resources while parsing.
     */
    private Context activity;


    public SyncHandlerGetSchedules(Context activity, SyncHandlerDelegate delegate)
    {
        super(activity, delegate);
        this.activity = activity;
    }

    @Override
    protected String getMethod()
    {
        return "schedule";
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode rootNode)
    {
        super.fillRequestParams(objectMapper, rootNode);
        rootNode.put("operation", "GET_SCHEDULES_RA");
        Calendar mStartDate = getData();
        // Both dates come from the same Calendar: start_date carries only the day, while end_date
        // carries that day together with the Calendar's own time of day, e.g. a Calendar at 09:30
        // gives the day alone and the day plus 09:30:00.
        String fecha = new SimpleDateFormat("yyyy-MM-dd").format(mStartDate.getTime());
        String fecha2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mStartDate.getTime());
        rootNode.put("start_date", fecha);
        rootNode.put("end_date",fecha2);
        rootNode.put("branch_id", getId_empresa());
        rootNode.put("id_advisor", getIdAdvisor());
    }

    @Override
    protected boolean processJSON(JsonNode data)
    {
        JsonNode result = data.get("result");

        // Cleared first, so a reply without items leaves no events from the previous call.
        getEvents().clear();
        if (result.has("items"))
        {
            for (JsonNode item : result.get("items"))
            {
                String title = stringFromJSON("firstname", item);

                // These stay 0 if either date fails to parse, and the event is then built from
                // these zero values.
                int anyStart = 0;
                int mesStart = 0;
                int diaStart = 0;
                int hourStart = 0;
                int minutStart = 0;
                int anyEnd = 0;
                int mesEnd = 0;
                int diaEnd = 0;
                int hourEnd = 0;
                int minutEnd = 0;

                // The same pattern is reused below for plate_registration_date, so that field is
                // read in this day/month/year hour:minute form too.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                try
                {
                    Date startTime = df.parse(stringFromJSON("start_date", item));
                    Date endTime = df.parse(stringFromJSON("end_date", item));

                    //Limitem el temps d'ACT a un dia perqu√® no surti als altres dies
                    Date startOfDay = getData().getTime();
                    // getTime returns a new Date, so moving it to midnight leaves the stored
                    // Calendar unchanged; an appointment that began on an earlier day is drawn
                    // from 00:00:00.
                    startOfDay.setHours(0);
                    startOfDay.setMinutes(0);
                    startOfDay.setSeconds(0);
                    if (startTime.before(startOfDay)) startTime = startOfDay;

                    Date endOfDay = getData().getTime();
                    // Likewise an end after the requested day is cut to 23:59:59, e.g. an item
                    // from 22:00 to 08:00 the next day becomes 22:00 to 23:59 on the requested
                    // day.
                    endOfDay.setHours(23);
                    endOfDay.setMinutes(59);
                    endOfDay.setSeconds(59);
                    if (endTime.after(endOfDay)) endTime = endOfDay;


                    // Date.getYear counts from 1900 and getMonth from 0, while WeekViewEvent takes
                    // the calendar year and a month from 1.
                    anyStart=startTime.getYear()+1900;
                    mesStart=startTime.getMonth()+1;
                    diaStart=startTime.getDate();
                    hourStart=startTime.getHours();
                    minutStart=startTime.getMinutes();

                    anyEnd=endTime.getYear()+1900;
                    mesEnd=endTime.getMonth()+1;
                    diaEnd=endTime.getDate();
                    hourEnd=endTime.getHours();
                    minutEnd=endTime.getMinutes();
                    // A zero-length item gets 15 minutes, e.g. 10:00 to 10:00 becomes 10:00 to
                    // 10:15.
                    if (startTime.equals(endTime))
                        minutEnd += 15;
                }
                catch (ParseException exc)
                {
                    exc.printStackTrace();
                }
                // The id, the title and the ten time parts go to the constructor; the start and
                // end are set again further down with setStartTime and setEndTime.
                WeekViewEvent   e = new WeekViewEvent(longFromJSON("id", item), title,
                        anyStart, mesStart, diaStart, hourStart, minutStart,
                        anyEnd, mesEnd, diaEnd, hourEnd, minutEnd);


                e.setMatricula(stringFromJSON("plate", item));
                e.setAdvisor(stringFromJSON("advisor",item));
                String advisor = e.getAdvisor();
                // Text shown on the event: the advisor's initials from Utils.getInitialsFromName,
                // a space, then the plate.
                String text = Utils.getInitialsFromName(advisor) + " " + stringFromJSON("plate", item);
                e.setMatriculaText(text);
                e.setModel(stringFromJSON("model",item));
                e.setMarca(stringFromJSON("brand", item));
                e.setNor(stringFromJSON("nor", item));
                e.setWFstatus((short)intFromJSON("wf_status", item));
                e.setWorkfileId(longFromJSON("workfile_id", item));
                if (item.has("reparation_id"))
                {
                    e.setmIdReparation(longFromJSON("reparation_id", item));
                }
                // Colour rules in order: a finished item ("1") is greyed out; otherwise an item
                // with a reception is coloured by whether it has a code, one with a repair by
                // wf_status, and any other item by its preparation status.
                if (stringFromJSON("finalizada", item).compareTo("1") == 0)
                {
                    e.setFinalizada(true);
                    e.setColor(activity.getResources().getColor(R.color.disabled_button_color));
                }
                else
                {
                    e.setFinalizada(false);
                    // Reception here, and repair below, are judged by ids greater than zero.
                    if (longFromJSON("id_reception", item) > 0)
                    {
                        //Ha passat recepcio
                        if (stringFromJSON("code", item).isEmpty())
                        {
                            e.setColor(activity.getResources().getColor(R.color.schedule_with_ra));
                        }
                        else
                        {
                            e.setColor(activity.getResources().getColor(R.color.schedule_with_ra_acceptance));
                        }
                    }
                    else
                    {
                        //No ha passat recepcio
                        if (e.getmIdReparation() > 0)
                        {
                            //Ha entrat reparacio
                            if (e.getWFstatus() == 2)
                            {
                                // Only wf_status 2 to 6 and 16 have a colour in this branch; for
                                // any other status no colour is set here.
                                e.setColor(activity.getResources().getColor(R.color.wf_status_2));
                            }
                            else if (e.getWFstatus() == 3)
                            {
                                e.setColor(activity.getResources().getColor(R.color.wf_status_3));
                            }
                            else if (e.getWFstatus() == 4)
                            {
                                e.setColor(activity.getResources().getColor(R.color.wf_status_4));
                            }
                            else if (e.getWFstatus() == 5)
                            {
                                e.setColor(activity.getResources().getColor(R.color.wf_status_5));
                            }
                            else if (e.getWFstatus() == 6)
                            {
                                e.setColor(activity.getResources().getColor(R.color.wf_status_6));
                            }
                            else if (e.getWFstatus() == 16)
                            {
                                e.setColor(activity.getResources().getColor(R.color.wf_status_16));
                            }
                        }
                        else
                        {
                            //No ha entrat reparacio
                            if (e.getWFstatus() == 7)
                            {
                                e.setColor(activity.getResources().getColor(R.color.schedule_in_preparation));
                            }
                            else if (e.getWFstatus() == 8)
                            {
                                e.setColor(activity.getResources().getColor(R.color.schedule_prepared));
                            }
                            else
                            {
                                //Cap dels casos anteriors
                                e.setColor(activity.getResources().getColor(R.color.main_color));
                            }
                        }
                    }
                }
                e.setType(intFromJSON("type", item));
                e.setOut_of_workshop(intFromJSON("out_of_workshop", item));
                // Type is checked last and overrides the colour picked above, even for finished
                // items: type 1 is coloured by wf_status 11, 10 or 9 and otherwise gets the
                // delivery colour, and type 2 by out_of_workshop. E.g. type 1 with wf_status 10
                // and finalizada "1" ends with the delivery colour.
                if (e.getType() == 1 && e.getWFstatus() == 11)//closed delivery
                    e.setColor(activity.getResources().getColor(R.color.closed_delivery));
                else if (e.getType() == 1 && e.getWFstatus() == 10)//delivery prepared
                    e.setColor(activity.getResources().getColor(R.color.delivery));
                else if (e.getType() == 1 && e.getWFstatus() == 9)//delivery in preparation
                    e.setColor(activity.getResources().getColor(R.color.delivery_in_preparation));
                else if (e.getType() == 1)//type delivery
                    e.setColor(activity.getResources().getColor(R.color.delivery));
                else if (e.getType() == 2)
                {
                    // out_of_workshop 0 picks one colour and any other value picks the other.
                    if (intFromJSON("out_of_workshop", item) == 0)
                        e.setColor(activity.getResources().getColor(R.color.out_of_workshop_0));
                    else
                        e.setColor(activity.getResources().getColor(R.color.out_of_workshop_1));
                }
                e.ReceptionCode=stringFromJSON("code", item);

                // Calendar.getInstance supplies today's date and the current seconds and
                // milliseconds. Only hour and minute come from the parsed times, so the event is
                // dated today, the day the calendar shows, whichever day was asked for.
                Calendar startTime = Calendar.getInstance();
                // Calendar is lenient by default, so a minutEnd pushed past 59 by the 15-minute
                // extension rolls into the next hour, e.g. a zero-length item at 10:50 gives
                // minute 65, which reads as 11:05.
                startTime.set(Calendar.HOUR_OF_DAY, hourStart);
                startTime.set(Calendar.MINUTE, minutStart);
                Calendar endTime = Calendar.getInstance();
                endTime.set(Calendar.HOUR_OF_DAY, hourEnd);
                endTime.set(Calendar.MINUTE, minutEnd);
                // One second is taken off the end. getInstance keeps the current seconds, so an
                // end of 10:15 with current second s becomes 10:15 and s-1 seconds, or 10:14:59
                // when s is 0.
                endTime.add(Calendar.SECOND, -1);

                e.setStartTime(startTime);
                e.setEndTime(endTime);

                e.clientType = (short) intFromJSON("client_type", item);

                e.setName(title);
                e.setLastname(stringFromJSON("lastname", item));
                e.setSecondLastname(stringFromJSON("secondlastname", item));
                e.setIdCompany(intFromJSON("branch_id", item));
                e.setIdAdvisor(intFromJSON("id_advisor", item));
                e.setIdClient(intFromJSON("id_client", item));
                e.setIdPlate(longFromJSON("id_plate", item));
                e.setVin(stringFromJSON("vin", item));
                e.setIdBrand(intFromJSON("id_brand", item));
                e.setIdModel(intFromJSON("id_model", item));
                e.setTechnicalModel(stringFromJSON("technical_model", item));
                e.setMotorCode(stringFromJSON("motor_code", item));
                e.setCarColor(stringFromJSON("color", item));
                e.setIdReception(longFromJSON("id_reception", item));
                try
                {
                    // Only a non-empty date is parsed, with the same pattern as the times; a parse
                    // failure leaves the registration date unset, while the rest of the event is
                    // still filled.
                    if (stringFromJSON("plate_registration_date", item).compareTo("") != 0)
                    {
                        Date date = df.parse(stringFromJSON("plate_registration_date", item));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(date.getTime());
                        e.setPlateRegistrationDate(calendar);
                    }
                }
                catch (ParseException exc)
                {
                    exc.printStackTrace();
                }
                e.setVatNumber(stringFromJSON("vat_number", item));
                e.setTelephone(stringFromJSON("telephone", item));
                e.setMail(stringFromJSON("mail", item));
                e.setCompany(stringFromJSON("company", item));
                e.setCity(stringFromJSON("city", item));
                e.setState(stringFromJSON("state", item));
                e.setPostalCode(stringFromJSON("postal_code", item));
                e.setMobile(stringFromJSON("mobile", item));
                e.setAddress(stringFromJSON("address", item));
                e.pendingChecklist = intFromJSON("pending_checklist", item);
                e.last_geocar_status = (short)intFromJSON("last_geocar_status", item);
                e.last_geocar_id = longFromJSON("last_geocar_id", item);

                // Every item yields one event, even when its dates failed to parse.
                getEvents().add(e);
            }
        }
        // Always reports success; a reply without items gives an empty list.
        return true;
    }

    public ArrayList<WeekViewEvent> getEvents()
    {
        return events;
    }

    public void setEvents(ArrayList<WeekViewEvent> events)
    {
        this.events = events;
    }

    public Calendar getData()
    {
        return data;
    }

    /**
     * The same Calendar object is read every time the request is built and every time a reply is
     * parsed, so changing it in between changes the day used for clipping.
     */
    public void setData(Calendar d)
    {
        this.data = d;
    }

    public String getId_empresa()
    {
        return id_empresa;
    }

    public void setId_empresa(String s)
    {
        this.id_empresa = s;
    }

    public String getIdAdvisor()
    {
        return id_advisor;
    }

    public void setIdAdvisor(String id_advisor)
    {
        this.id_advisor = id_advisor;
    }


}
