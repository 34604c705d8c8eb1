package ifs.ra.activities;
import android.content.Intent;
import android.os.Parcelable;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Vat;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.views.ScrollViewListener;
import java.util.ArrayList;

public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate, DownloaderListener, ScrollViewListener
{
    public Reparation reparation = null;
    private SyncHandlerUpdateAverias handlerUpdateAverias = null;

    private Boolean bKitsManualShown = logout;
    private ArrayList<Vat> branchVatTypes;




    public void showKitsManual(int pos)
    {
        // Guard so repeated calls start only one averias update; the flag is set first, so a
        // second call during the sync does nothing.
        if (!bKitsManualShown)
        {
            bKitsManualShown = true;
            // Keeps the tapped position in a field, since the sync handler is given no position.
            action_pos = pos;
            // The handler is created and started at most once per activity instance.
            if (handlerUpdateAverias == null)
            {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    private void doShowManualKit(int pos, Long actionId, Long action_type)
    {
        Intent it = new Intent(this, ManualKits.class);
        it.putExtra("pos", pos);
        it.putExtra("action_id", actionId);
        // The kit screen opens as finished when the action's status is above 0 or the mechanic kit
        // privilege is 0.
        it.putExtra("finalizada", ((Averia) reparation.getActions().get(pos)).status > 0 || Globals.getvMechanicKitPrivilege() == 0);
        it.putExtra("ref_id", reparation.getId());
        it.putExtra("source", 1);
        it.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
        it.putExtra("workfile_id", Long.valueOf(reparation.getWorkfileId().longValue()));
        it.putExtra("branch_id", reparation.branch_id);
        it.putExtra("action_type",action_type);

        // Sends the first manual kit; the placeholder priced at 0.0 is sent only when the action
        // and its kit list exist and the list is empty.
        if (reparation.getActions().get(pos)==null || ((Averia) reparation.getActions().get(pos)).getKitsManual() == null || ((Averia) reparation.getActions().get(pos)).getKitsManual().size() != 0)
            it.putExtra("manual_kit", (Parcelable) ((Averia)reparation.getActions().get(pos)).getKitsManual().get(0));
        else
        {
            /// Si no hay kit, ponemos un manual_kit vacio
            KitManual km = new KitManual();
            km.setPvpMat(0.0);
            km.setPvpRef(0.0);
            km.setDescripcion(((Averia)reparation.getActions().get(pos)).getAveria());
            km.setIdAveria(actionId);
            it.putExtra("manual_kit", km);
        }

        // Both overloads use request code 39, so results from either path arrive under the same
        // code.
        startActivityForResult(it, 39);
    }
    private int action_pos;
    private boolean openfirst = true;

    // ************************* Desde Averias ***********************************************

    public void doShowManualKit(Averia averia, int pos)
    {
        // Opens the kit screen only once; the flag is cleared before launching and nothing here
        // sets it back.
        if (openfirst)
        {
            openfirst = false;
            Intent it = new Intent(this, ManualKits.class);
            it.putExtra("pos", pos);
            it.putExtra("action_id", averia.getId());
            // Here "finalizada" depends only on the privilege, not on the action's status.
            it.putExtra("finalizada", Globals.getvMechanicKitPrivilege() == 0);
            it.putExtra("ref_id", reparation.getId());
            it.putExtra("source", 1);
            it.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            it.putExtra("workfile_id", Long.valueOf(reparation.getWorkfileId().longValue()));
            // VAT order follows the type of the action stored at pos, not the type of averia.
            it.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes,
                    Long.valueOf(((Averia) reparation.getActions().get(pos)).getTipo().longValue())));
            it.putExtra("branch_id", reparation.branch_id);
            it.putExtra("action_type", averia.getTipo().longValue());
            if (averia.getKitsManual() == null || averia.getKitsManual().size() != 0)
                it.putExtra("manual_kit", (Parcelable) averia.getKitsManual().get(0));
            else
            {
                /// Si no hay kit, ponemos un manual_kit vacio
                KitManual km = new KitManual();
                km.setPvpMat(0.0);
                km.setPvpRef(0.0);
                km.setDescripcion(averia.getAveria());
                km.setIdAveria(averia.getId());
                it.putExtra("manual_kit", km);
            }

            startActivityForResult(it, 39);
        }
    }



    private Boolean CheckValidData()
    {
        return !reparation.getId().equals(0);
    }


}
