/*
 * Sends an edited repair record to the server's "Extension" method. setReparation must be called
 * first, because fillRequestParams reads the held Reparation, and through it its Matricula, for
 * every value it sends. It also adds the current user from Globals as mechanic. Besides the scalar
 * fields, the body carries a wheels array built from the record's wheels and, when configuration
 * allows, a delivery date; processJSON does not read the reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.WFWheel;

public class SyncHandlerUpdateReparation extends SyncHandler {

    @Override
    protected String getMethod() { return "Extension"; }

    public SyncHandlerUpdateReparation(Context ctx, SyncHandlerDelegate del) {
        super(ctx, del);
    }

    /**
     * Must be set before fillRequestParams runs, since every getter call there dereferences it.
     */
    private Reparation reparation;

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);
        params.put("operation", "EDIT");
        params.put("id", this.getReparation().getId());
        params.put("status", this.getReparation().getStatus());

        params.put("mechanic_id", Globals.getvUserID());

        Reparation rep = this.getReparation();

        // Start and end dates are formatted as text with the shared date pattern and no timezone,
        // while tyres_warning_date is sent as stored.
        params.put("start_date", Utils.formatDateTimeNoTimezone(Utils.getFormatDate(), rep.getStartDate()));
        params.put("end_date", Utils.formatDateTimeNoTimezone(Utils.getFormatDate(), rep.getEndDate()));

        params.put("tyres_warning_date", rep.getWarningDate());

        params.put("tyre_type",this.getReparation().getTyreType());
        params.put("tyre_width",this.getReparation().getTyreWidth());

        params.put("tyre_aspect_ratio",this.getReparation().getTyreAspectRatio());
        params.put("tyre_diameter",this.getReparation().getTyreDiameter());
        params.put("tyre_load_index",this.getReparation().getTyreLoadIndex());
        params.put("tyre_speed_rating",this.getReparation().getTyreSpeedRating());
        params.put("tyre_brand",this.getReparation().getTyreBrand());
        params.put("sec_spare_tyre",this.getReparation().getSecSpareTyre());
        // The spare tyre value comes from the vehicle record, not from the repair itself.
        params.put("spare_tyre",this.getReparation().getMatricula().getSpareTyre());

        params.put("rear_tyre_width",this.getReparation().getRearTyreWidth());
        params.put("rear_tyre_aspect_ratio",this.getReparation().getRearTyreAspectRatio());
        params.put("rear_tyre_diameter",this.getReparation().getRearTyreDiameter());
        params.put("rear_tyre_load_index",this.getReparation().getRearTyreLoadIndex());
        params.put("rear_tyre_speed_rating",this.getReparation().getRearTyreSpeedRating());
        params.put("rear_tyre_brand",this.getReparation().getRearTyreBrand());

        params.put("itv_date", this.getReparation().getItv_date());
        params.put("tachograph_date", this.getReparation().getTachograph_date());
        params.put("km", rep.getKm());
        params.put("oil", rep.getOil());
        params.put("coolant", rep.getCoolant());
        params.put("windscreen_washer", rep.getWindscreen_washer());
        params.put("battery", rep.getBattery());
        params.put("brake_fluid", rep.getBrakeFluid());
        params.put("sec_fuel", rep.getSecFuel());
        params.put("fuel", rep.getFuel());
        params.put("steering_wheel", rep.getSteeringWheel());
        params.put("adblue", rep.getAdblue());
        params.put("nor",rep.getNor());
        params.put("keytag",rep.getKeytag());
        params.put("dirty",rep.getDirty());

        // Running hours are left out when unset or zero: both null and 0 omit the key, while a
        // value such as 1250 is sent as it is.
        if (rep.getRunningHours() != null && rep.getRunningHours() != 0)
            params.put("running_hours", rep.getRunningHours());

        if (this.reparation.getMatricula().getVehicleTypeId() < Globals.VEHICLE_TYPE_TRUCK ||
            this.reparation.getMatricula().getVehicleTypeId() < Globals.VEHICLE_TYPE_TRAILER ||
            this.reparation.getMatricula().getVehicleTypeId() > Globals.VEHICLE_TYPE_BUS) {
            // Runs before the wheel loop, so whatever it changes on rep is already in place when
            // getWheels is read below.
            rep.convertToWheels();
        }

        // Each wheel becomes an object with only id, depth and pads. An empty wheel list yields an
        // empty array, which is still sent.
        ArrayNode wheelsNode = mapper.createArrayNode();
        for (WFWheel w: rep.getWheels()) {
            ObjectNode wheelNode = mapper.createObjectNode();
            wheelNode.put("id", w.getId());
            wheelNode.put("depth", w.getDepth());
            wheelNode.put("pads", w.getPads());
            wheelsNode.add(wheelNode);
        }

        //lo añade si la fecha de entrega es obligatoria o si es RA
        if ((Globals.getvExtensionMandatoryFields()!=null) || (Globals.getvDMS(ctx).intValue()==0))
        {
            // The inner test alone decides the outcome. With mandatory fields loaded,
            // mandatory_delivery_date 0 and a DMS value of 2, nothing is added; a DMS value of 0
            // adds the date whatever the flags are. The delivery_date string is converted to a
            // numeric timestamp.
            if ((Globals.getvExtensionMandatoryFields()!=null && Globals.getvExtensionMandatoryFields().getMandatory_delivery_date()==1) || (Globals.getvDMS(ctx).intValue()==0))
                params.put("delivery_date", Utils.getLongTimestampFromStringWithTime(getReparation().delivery_date));
        }

        // The wheels array is attached last, after the optional delivery date.
        params.put("wheels", wheelsNode);
    }

    public Reparation getReparation() {
        return reparation;
    }

    public void setReparation(Reparation reparation) {
        this.reparation = reparation;
    }

    @Override
    protected boolean processJSON(JsonNode json) {
        return true;
    }
}
