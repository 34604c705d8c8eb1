/*
 * Fetches the checklists of one reception from the Reception method using the reception's id, then
 * rebuilds them as a tree. In that tree each checklist holds masters, and each master holds
 * details. The reception field must be set before the request is built, because only its id is
 * read. processJSON then replaces that field with a new Recepcion holding just the parsed
 * checklists, so the caller should read the result from this field after the call.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.Recepcion;

public class SyncHandlerReceptionChecklists extends SyncHandler
{
    /**
     * This field is an input before the request is sent, and it refers to a new object after the
     * response is parsed.
     */
    public Recepcion reception;


    public SyncHandlerReceptionChecklists(Context mContext, SyncHandlerDelegate delegate)
    {
        super(mContext, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode node)
    {
        super.fillRequestParams(mapper, node);

        node.put("operation", "GET_CHECKLISTS");
        // reception must be non-null here, since getId is called on it directly.
        node.put("id", this.reception.getId());
    }

    @Override
    protected String getMethod() {
        return "Reception";
    }

    @Override
    protected boolean processJSON(final JsonNode jResponse)
    {
        boolean bOk = true;

        JsonNode jResult = jResponse.get("result");

        // A new Recepcion is created instead of filling the one sent, so only its checklist list
        // is populated; the object the caller assigned earlier is not modified.
        this.reception = new Recepcion();
        this.reception.getIpvs().clear();

        if (jResult.has("checklists"))
        {
            for (JsonNode jItem: jResult.get("checklists"))
            {
                Ipv ipv = new Ipv();
                ipv.setId(longFromJSON("id", jItem));
                ipv.setTitulo(stringFromJSON("title", jItem));
                ipv.setReport(intFromJSON("report", jItem));

                // Each level is emptied before filling, so a checklist without masters, or a
                // master without details, ends up with an empty list.
                ipv.getMaestros().clear();
                if (jItem.has("masters"))
                {
                    for (JsonNode jSubItem: jItem.get("masters"))
                    {
                        IpvMaestro maestro = new IpvMaestro();
                        maestro.setId(longFromJSON("id", jSubItem));
                        maestro.setTitulo(stringFromJSON("title", jSubItem));

                        maestro.getDetalles().clear();
                        if (jSubItem.has("details"))
                        {
                            for (JsonNode jSubSubItem: jSubItem.get("details"))
                            {
                                IpvMaestroDetalle detalle = new IpvMaestroDetalle();
                                detalle.setID(longFromJSON("id",  jSubSubItem));
                                detalle.setDescripcion(stringFromJSON("description", jSubSubItem));
                                // The check status passes through intFromJSON with a 0 argument,
                                // then is narrowed to short to fit setStatus.
                                detalle.setStatus((short) intFromJSON("check_status", jSubSubItem, (short) 0));
                                detalle.setObservaciones(stringFromJSON("comments", jSubSubItem));

                                detalle.setType(intFromJSON("type", jSubSubItem));

                                maestro.getDetalles().add(detalle);
                            }
                        }
                        ipv.getMaestros().add(maestro);
                    }
                }
                this.reception.getIpvs().add(ipv);
            }
        }

        // bOk is never changed, so this returns true whenever parsing completes.
        return bOk;
    }
}
