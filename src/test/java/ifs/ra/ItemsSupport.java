package ifs.ra;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ifs.ra.activities.MainActivity;
import ifs.ra.obj.KitTipo;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerGetDatosNegociacion;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerUpdateDatosNegociacion;
import ifs.ra.sync.SyncHandlerUpdateKitTipo;

/** The item tests' way in for a car that has been here before: its earlier visit, then a new reception from the agenda. */
public final class ItemsSupport {

    private ItemsSupport() {
    }

    /**
     * Logs in as the advisor and, before the agenda opens, files an earlier visit of the seeded
     * vehicle through the app's own calls: a reception with one action and one catalogue kit that
     * the customer postponed (negotiation status 2, sale date given), finished. Then starts a new
     * reception of the plate from the agenda: returns MainActivity showing it.
     */
    public static MainActivity receptionAfterAPostponedKit(long vehicleId, String plate, long kitId) {
        return ReceptionSupport.receptionFor("asesor", "asesor1", plate, () -> earlierVisit(vehicleId, kitId));
    }

    private static void earlierVisit(long vehicleId, long kitId) {
        SyncHandlerAddRA ra = WorkshopSupport.call(d -> {
            SyncHandlerAddRA h = new SyncHandlerAddRA(RuntimeEnvironment.getApplication(), d);
            h.setId_matricula(String.valueOf(vehicleId));
            h.setId_empresa("1");
            h.setId_receptor(Globals.getvUserID());
            h.setForceNoSchedule(true);
            return h;
        });
        SyncHandlerUpdateAverias lines = WorkshopSupport.addActions(ra.getId(), "Mantenimiento");
        WorkshopSupport.call(d -> {
            SyncHandlerUpdateKitTipo h = new SyncHandlerUpdateKitTipo(RuntimeEnvironment.getApplication(), d);
            h.setId(String.valueOf(kitId));
            h.setIdRa(ra.getId());
            h.setUnidades(1);
            h.setActionId(lines.getAveriasUpdated().get(0).getId());
            return h;
        });
        ArrayList<KitTipo> kits = WorkshopSupport.call(d -> {
            SyncHandlerGetDatosNegociacion h = new SyncHandlerGetDatosNegociacion(RuntimeEnvironment.getApplication(), d);
            h.setId(Long.valueOf(ra.getId()));
            return h;
        }).getKits();
        for (KitTipo kit : kits) {
            kit.setEstado(2);
            kit.setFechaVenta("01/06/2027");
        }
        WorkshopSupport.call(d -> {
            SyncHandlerUpdateDatosNegociacion h = new SyncHandlerUpdateDatosNegociacion(RuntimeEnvironment.getApplication(), d);
            h.setId(Long.valueOf(ra.getId()));
            h.setKits(kits);
            h.setCampanas(new ArrayList<>());
            h.setOfertes(new ArrayList<>());
            h.setKitsmanuals(new ArrayList<>());
            h.setTyres(new ArrayList<>());
            h.setWFGT(new ArrayList<>());
            return h;
        });
        WorkshopSupport.finishReception(ra, vehicleId);
    }
}
