/*
 * Asks the "getRecepcionKitsStatus" method which kit groups, offers and commercial notifications
 * are selected for one reception, identified by id_ra. processJSON creates a new Recepcion that
 * holds only these counters plus pps_available and stores it, replacing any earlier result.
 * getRecepcion returns null before the first run of processJSON.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Recepcion;

/**
 * Class to for getting kits's status of a recepcion
 */
public class SyncHandlerGetRecepcionKitsStatus extends SyncHandler
{
   /**
    * Boxed Long that defaults to 0, so a handler whose id was never set asks for reception 0.
    */
   private Long id_ra = 0L;
   Recepcion recepcion = null;

   public SyncHandlerGetRecepcionKitsStatus(Context context, SyncHandlerDelegate delegate)
   {
      super(context, delegate);
   }
   
   @Override
   protected void fillRequestParams(ObjectMapper om, ObjectNode params) {
      super.fillRequestParams(om, params);
      params.put("id_ra", this.getId_ra());
   }

   @Override
   protected boolean processJSON(JsonNode dataNode)
   {
      JsonNode nodeResult = dataNode.get("result");
      
      // Only the kit status fields are filled in; every other Recepcion field keeps the value set
      // by the no-argument constructor.
      Recepcion newRecepcion = new Recepcion();
      newRecepcion.setGeneralKitsSelected(intFromJSON("general_kits_selected", nodeResult));
      newRecepcion.setDesperfectosKitsSelected(intFromJSON("desperfectos_kits_selected", nodeResult));
      newRecepcion.setRuedasKitsSelected(intFromJSON("ruedas_kits_selected", nodeResult));
      newRecepcion.setOfertasSelected(intFromJSON("ofertas_selected", nodeResult));
      newRecepcion.setCommercialNotifications(intFromJSON("commercial_notifications", nodeResult));
      
      // pps_available is assigned directly as a field, with no setter.
      newRecepcion.pps_available = intFromJSON("pps_available", nodeResult);
      
      this.setRecepcion(newRecepcion);
      return true;
   }

   @Override
   protected String getMethod()
   {
      return "getRecepcionKitsStatus";
   }

   public Long getId_ra()
   {
      return id_ra;
   }

   public void setId_ra(Long id_ra)
   {
      this.id_ra = id_ra;
   }

   public Recepcion getRecepcion()
   {
      return recepcion;
   }

   public void setRecepcion(Recepcion recepcion)
   {
      this.recepcion = recepcion;
   }

}
