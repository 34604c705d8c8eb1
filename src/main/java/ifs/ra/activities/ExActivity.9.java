package ifs.ra.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.ExMainFragment;
import ifs.ra.obj.Averia;
import ifs.ra.obj.CommercialNotification;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.Vat;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetNewActions;
import ifs.ra.sync.SyncHandlerUpdateActionStatus;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerValidarDatosRecepcion;
import ifs.ra.views.ScrollViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one repair and its actions. It receives sync results, finished downloads and scroll
 * events through the interfaces it implements.
 */
public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate, DownloaderListener, ScrollViewListener {
    /**
     * Methods below dereference this without null checks, so it has to be set before any of them
     * run.
     */
    public Reparation reparation = null;
    /**
     * Gate for opening child screens: the first call clears it and launches, and later calls do
     * nothing until it is set back to true.
     */
    private boolean openfirst = true;

    private SyncHandlerValidarDatosRecepcion handlerValidarDatosRecepcion = null;
    private SyncHandlerUpdateActionStatus handlerUpdateActionStatus = null;
    private SyncHandlerUpdateAverias handlerUpdateAverias = null;
    private SyncHandlerGetNewActions handlerGetNewActions = null;

    /**
     * These lists are passed unchanged to the warnings screen.
     */
    private ArrayList<Ipv> ipvs_obligatorios;
    private ArrayList<Ipv> ipvs_photos;
    private ArrayList<Ipv> ipvs_description;
    private ArrayList<KitTipo> stocks;
    private ArrayList<KitManual> manual_kits_stocks;
    private ArrayList<Tyre> tyreStocks;
    private ArrayList<CommercialNotification> commercialNotifications;
    private Boolean bCampaingsServerError = logout;

    private short acceptance_contact_method;

    private Boolean bUpdateActionStatus = logout;
    private Boolean bActionInformationShown = logout;
    private Boolean bPPSKitsShown = logout;
    private Boolean bMenuPricingKitsShown = logout;
    private Boolean bWarehouseRequestsShown = logout;

    public ArrayList<Averia> actions;

    private int action_pos;
    private Long action_id;

    private long workfile_id;

    public int newActionStatus;

    private ArrayList<Vat> branchVatTypes;

    public void doShowDAT(Averia action, int pos) {
        if (openfirst) {
            openfirst = false;
            Intent intentDATIberica = new Intent(this, DATIberica.class);
            intentDATIberica.putExtra("pos", pos);
            intentDATIberica.putExtra("finalizada", Globals.getvMechanicKitPrivilege() == 0);// solo lectura si no tiene privilegio de kits de mecánico
            // Ids are boxed as Long so they are stored as long extras; the receiving screen has to
            // read them with long getters.
            intentDATIberica.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
            intentDATIberica.putExtra("ref_id", reparation.getId());
            intentDATIberica.putExtra("action_id", action.getId());
            // The position is sent under both "pos" and "Averias".
            intentDATIberica.putExtra("Averias", pos);
            intentDATIberica.putExtra("fromAverias", true);
            intentDATIberica.putExtra("source", 1);
            intentDATIberica.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            intentDATIberica.putExtra("branch_id", reparation.branch_id);
            // A saved DAT entry is reused only when it has a server id above 0; otherwise a new
            // one with zero prices, tied to this action, is sent so the next screen always gets a
            // non-null entry.
            if (action.wfdat != null && action.wfdat.getId() > 0) {
                intentDATIberica.putExtra("wfdat", action.wfdat);
            } else {
                WFDATIberica wfdat = new WFDATIberica();
                wfdat.setSparepartsPrice(0.0);
                wfdat.setLaboursPrice(0.0);
                wfdat.setActionId(action.getId());
                intentDATIberica.putExtra("wfdat", wfdat);
            }
            // Request code 96 tells this result apart in the result callback; every launch here
            // uses its own code per screen.
            startActivityForResult(intentDATIberica, 96);
        }
    }

    public void showReceptionPdf(String document_id, String idProcedimientoSedeInstalacion) {
        // Every "amp;" is removed, which turns escaped "&amp;" separators back into "&", for
        // example "a=1&amp;b=2" becomes "a=1&b=2".
        String url = idProcedimientoSedeInstalacion.replace("amp;","");
        progressDialog = Utils.showNewProgressDialog(ExActivity.this, progressDialog, getString(R.string.title_loading));
        //Downloader
        Downloader downloader = new Downloader(this);
        downloader.setListener(this);
        // The second argument names the local file, so document_id "123" gives
        // "reception_123.pdf".
        downloader.execute(url, String.format("reception_%s.pdf", document_id));
    }

    @Override
    public void showDownload(File file, boolean template) {
        // The progress dialog is only dismissed while the activity is still alive; dismissing it
        // on a finishing window can throw.
        if (!Utils.checkActivityIsFinishing(this)) {
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        String MIME = "application/pdf";
        Intent target = new Intent(Intent.ACTION_VIEW).setType(MIME);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The authority string must match the provider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "ifs.ra.fileprovider", file);
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A content URI from FileProvider cannot be read by another app without a grant, so every
        // activity that can handle the view intent gets read and write permission on this file.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // setDataAndType is used because setData and setType each clear the value the other sets,
        // so calling them separately would drop either the URI or the PDF MIME type.
        intent.setDataAndType(uri, MIME);
        startActivityForResult(intent, 72);
    }

    private void doValidateNegotiationData() {
        handlerValidarDatosRecepcion = new SyncHandlerValidarDatosRecepcion(this, this);
        handlerValidarDatosRecepcion.setId(String.valueOf(reparation.getId()));
        switch (reparation.getWorkfileType()) {
            case 1:
                handlerValidarDatosRecepcion.setSource(16);
                break;
            case 2:
                handlerValidarDatosRecepcion.setSource(18);
                break;
            case 3:
                handlerValidarDatosRecepcion.setSource(20);
                break;
            default:
                handlerValidarDatosRecepcion.setSource(1);
                break;
        }
        handlerValidarDatosRecepcion.setSource(1);
        handlerValidarDatosRecepcion.start();
    }

    private void showWarnings() {
        Intent intentWarnings = new Intent(this, Warnings.class);
        intentWarnings.putExtra("campanas", reparation.getRecepcion().getCampanas());
        intentWarnings.putExtra("ipvs", ipvs_obligatorios);
        intentWarnings.putExtra("ipvs_photos", ipvs_photos);
        intentWarnings.putExtra("ipvs_description", ipvs_description);
        intentWarnings.putExtra("stocks", stocks);
        intentWarnings.putExtra("manual_kits_stocks", manual_kits_stocks);
        intentWarnings.putExtra("tyreStocks", tyreStocks);
        intentWarnings.putExtra("commercial_notifications", commercialNotifications);

        // Tells the warnings screen whether the campaign request failed; "hasNulls" is always
        // false from here.
        intentWarnings.putExtra("campanesError", bCampaingsServerError);
        intentWarnings.putExtra("hasNulls", false);
        intentWarnings.putExtra("mandatory_fields_errors", reparation.mandatory_fields_errors);

        startActivityForResult(intentWarnings, 35);
    }

    public void showInternalComments() {
        if (openfirst) {
            openfirst = false;
            Intent intentInternalComment = new Intent(this, CommentActivity.class);
            intentInternalComment.putExtra("ref_id", reparation.getWorkfileId());
            intentInternalComment.putExtra("branch_id", reparation.branch_id);
            // The cast stores "source" as a short extra, unlike the int source used elsewhere, so
            // it must be read with getShortExtra.
            intentInternalComment.putExtra("source", (short) 1);
            startActivityForResult(intentInternalComment, 90);
        }
    }

    public void updateStatus(int pos, String comment, int status, Long action_id, short acceptance_contact_method) {
        // While this flag is set, further status updates are ignored. It is set before the
        // fragment check, so a call made while another fragment is shown still uses it up.
        if (!bUpdateActionStatus) {
            bUpdateActionStatus = true;
            action_pos = pos;

            BaseFragment tf = (BaseFragment) this.getFragmentManager().findFragmentById(R.id.container);

            if (tf != null && tf.getTag().equals("fragment-main")) {

                // action_id is unboxed here, so a null argument throws; 0 means the id is read
                // from the main fragment's action at pos.
                if (action_id == 0)
                    action_id = ((ExMainFragment) tf).actions.get(action_pos).getId();
                // Kept in public fields so the chosen status and contact method outlive this call.
                newActionStatus = status;
                this.acceptance_contact_method = acceptance_contact_method;
                // An action with an id is updated on its own. Otherwise the whole action list from
                // the fragment is sent, but only if no such update handler has been created yet.
                if (action_id > 0) {
                    handlerUpdateActionStatus = new SyncHandlerUpdateActionStatus(this, this);
                    handlerUpdateActionStatus.setId(action_id);
                    handlerUpdateActionStatus.setStatus(status);
                    handlerUpdateActionStatus.description = comment;
                    handlerUpdateActionStatus.acceptance_contact_method = this.acceptance_contact_method;
                    handlerUpdateActionStatus.start();
                } else {
                    if (handlerUpdateAverias == null) {
                        handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                        handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
                        handlerUpdateAverias.setSource(1);
                        handlerUpdateAverias.setAverias(((ExMainFragment) tf).actions);
                        handlerUpdateAverias.start();
                    }
                }
            }
        }
    }

    public void changeActionStatusToPendingToSend(int pos, String comment, int status, Long action_id, short pAcceptance_contact_method) {
        if (action_id > 0) {
            handlerUpdateActionStatus = new SyncHandlerUpdateActionStatus(this, this);
            handlerUpdateActionStatus.setId(action_id);
            handlerUpdateActionStatus.setStatus(status);
            handlerUpdateActionStatus.description = comment;
            handlerUpdateActionStatus.acceptance_contact_method = acceptance_contact_method;
            handlerUpdateActionStatus.start();
        }
    }

    /**
     * Before returning to the scheduler, asks for confirmation when any action still has open
     * tracking.
     */
    public void checkActionTracking() {
        boolean tracking_pending_to_close = false;

        for (int j = 0; j<actions.size(); j++) {
            Averia action = actions.get(j);
            // An action counts as open when tracking was started (last_tracking_id above 0) but
            // has no end time. The loop keeps going after a match, but one match is enough to ask.
            if (action.last_tracking_id > 0 && action.tracking_end_time == null) {
                tracking_pending_to_close = true;
            }
        }

        if (tracking_pending_to_close) {
            DialogInterface.OnClickListener si = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intentExScheduler = new Intent(ExActivity.this, ExScheduler.class);
                    // The repair is saved before this screen finishes; the direct branch below
                    // does the same.
                    saveReparation();
                    startActivity(intentExScheduler);
                    finish();
                }
            };
            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessage(this, getString(R.string.title_actions_pending_to_close), getString(R.string.si), si, getString(R.string.no), no, false);
        } else {
            Intent intentExScheduler = new Intent(this, ExScheduler.class);
            saveReparation();
            startActivity(intentExScheduler);
            finish();
        }
    }

    public void checkOrTracking() {
        // Same check as checkActionTracking but for tracking on the whole repair; neither branch
        // saves the repair.
        if (reparation.reparation_last_tracking_id > 0 && reparation.reparation_tracking_end_time == null) {
            DialogInterface.OnClickListener si = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intentExScheduler = new Intent(ExActivity.this, ExScheduler.class);
                    startActivity(intentExScheduler);
                    finish();
                }
            };
            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessage(this, getString(R.string.title_or_tracking_pending_to_close), getString(R.string.si), si, getString(R.string.no), no, false);
        } else {
            Intent intentExScheduler = new Intent(this, ExScheduler.class);
            startActivity(intentExScheduler);
            finish();
        }
    }

    /**
     * Requests the repair's new actions from the server, keyed by the repair id.
     */
    public void reloadNewActions() {
        handlerGetNewActions = new SyncHandlerGetNewActions(this, this);
        handlerGetNewActions.setId(reparation.getId());
        handlerGetNewActions.start();
    }

    public void showActionInformation(int pos) {
        if (!bActionInformationShown) {
            bActionInformationShown = true;
            action_pos = pos;
            // The flag and position are set even when an update handler already exists, in which
            // case no new update starts.
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(String.valueOf(reparation.getId()));
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    public void doShowActionInformation(int pos) {
        if (openfirst) {
            // Only opens while the main fragment is shown, since the action id is read from that
            // fragment's list at pos.
            BaseFragment tf = (BaseFragment) this.getFragmentManager().findFragmentById(R.id.container);
            if (tf != null && tf.getTag().equals("fragment-main")) {
                openfirst = false;

                Intent intentComment = new Intent(this, CommentActivity.class);
                intentComment.putExtra("source", 1);
                intentComment.putExtra("editable", true);
                intentComment.putExtra("position", pos);
                intentComment.putExtra("branch_id", reparation.branch_id);
                intentComment.putExtra("ref_id", ((ExMainFragment) tf).actions.get(pos).getId());
                intentComment.putExtra("action_comment", true);
                startActivityForResult(intentComment, 93);
            }
        }
    }

    public void doShowInformation(Averia action, int pos) {
        if (openfirst) {
            openfirst = false;
            Intent intentComment = new Intent(this, CommentActivity.class);
            intentComment.putExtra("source", 1);
            intentComment.putExtra("editable", true);
            intentComment.putExtra("position", pos);
            intentComment.putExtra("branch_id", reparation.branch_id);
            intentComment.putExtra("ref_id", action.getId());
            intentComment.putExtra("action_comment", true);
            startActivityForResult(intentComment, 93);
        }
    }

    /**
     * Sets the guard flag and remembers position and id, then sends the current action list if no
     * update handler exists yet.
     */
    public void showPPSKits(int pos, Long action_id) {
        if (!bPPSKitsShown) {
            bPPSKitsShown = true;
            action_pos = pos;
            this.action_id = action_id;
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    private void doShowPPSKits(int pos, Long action_id) {
        // This variant is read-only when the action is already past status 0 or the mechanic kit
        // privilege is missing; the public overload below checks only the privilege.
        boolean finalizada = false;
        if (reparation.getActions().get(pos).status > 0 || Globals.getvMechanicKitPrivilege() == 0)// solo lectura si no tiene privilegio de kits de mecánico
            finalizada = true;
        Intent intentPPSKits = new Intent(this, PPSKits.class);
        intentPPSKits.putExtra("position", pos);
        intentPPSKits.putExtra("closed", finalizada);
        intentPPSKits.putExtra("ref_id", Long.valueOf(reparation.getId().longValue()));
        intentPPSKits.putExtra("vin", reparation.getMatricula().getVin());
        intentPPSKits.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
        intentPPSKits.putExtra("brand_id", Long.valueOf(reparation.getMatricula().getBrandId().longValue()));
        intentPPSKits.putExtra("action_id", Long.valueOf(action_id.longValue()));
        intentPPSKits.putExtra("source", 1);
        intentPPSKits.putExtra("isActionBase", reparation.getActions().get(pos).action_base_id);
        // Unlike the public overload, the VAT list is passed here as stored, without ordering it
        // for the action type.
        intentPPSKits.putExtra("branchVatTypes", branchVatTypes);
        startActivityForResult(intentPPSKits, 102);
    }

    public void doShowPPSKits(Averia action, int pos) {
        if (openfirst) {
            openfirst = false;

            boolean finalizada = false;
            if(Globals.getvMechanicKitPrivilege() == 0)// solo lectura si no tiene privilegio de kits de mecánico
                finalizada = true;
            Intent intentPPSKits = new Intent(this, PPSKits.class);
            intentPPSKits.putExtra("position", pos);
            intentPPSKits.putExtra("closed", finalizada);
            intentPPSKits.putExtra("ref_id", Long.valueOf(reparation.getId().longValue()));
            intentPPSKits.putExtra("vin", reparation.getMatricula().getVin());
            intentPPSKits.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
            intentPPSKits.putExtra("brand_id", Long.valueOf(reparation.getMatricula().getBrandId().longValue()));
            intentPPSKits.putExtra("action_id", Long.valueOf(action.getId().longValue()));
            intentPPSKits.putExtra("isActionBase", reparation.getActions().get(pos).action_base_id);
            // VAT types are reordered for this action's type before being passed.
            intentPPSKits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(pos).getTipo().longValue())));
            intentPPSKits.putExtra("source", 1);
            startActivityForResult(intentPPSKits, 102);
        }
    }

    private void doShowMenuPricingKits(int pos, Long action_id) {
        boolean finalizada = false;
        if (reparation.getActions().get(pos).status > 0 || Globals.getvMechanicKitPrivilege() == 0)// solo lectura si no tiene privilegio de kits de mecánico
            finalizada = true;
        Intent intentPPSKits = new Intent(this, MenuPricingKits.class);
        intentPPSKits.putExtra("position", pos);
        intentPPSKits.putExtra("closed", finalizada);
        intentPPSKits.putExtra("ref_id", Long.valueOf(reparation.getId().longValue()));
        intentPPSKits.putExtra("vin", reparation.getMatricula().getVin());
        intentPPSKits.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
        intentPPSKits.putExtra("brand_id", Long.valueOf(reparation.getMatricula().getBrandId().longValue()));
        intentPPSKits.putExtra("action_id", Long.valueOf(action_id.longValue()));
        intentPPSKits.putExtra("source", 1);
        intentPPSKits.putExtra("isActionBase", reparation.getActions().get(pos).action_base_id);
        intentPPSKits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(pos).getTipo().longValue())));
        startActivityForResult(intentPPSKits, 124);
    }

    public void doShowMenuPricingKits(Averia action, int pos) {
        if (openfirst) {
            openfirst = false;

            boolean finalizada = false;
            if(Globals.getvMechanicKitPrivilege() == 0)// solo lectura si no tiene privilegio de kits de mecánico
                finalizada = true;
            Intent intentMenuPricingKits = new Intent(this, MenuPricingKits.class);
            intentMenuPricingKits.putExtra("position", pos);
            intentMenuPricingKits.putExtra("closed", finalizada);
            intentMenuPricingKits.putExtra("ref_id", Long.valueOf(reparation.getId().longValue()));
            intentMenuPricingKits.putExtra("vin", reparation.getMatricula().getVin());
            intentMenuPricingKits.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
            intentMenuPricingKits.putExtra("brand_id", Long.valueOf(reparation.getMatricula().getBrandId().longValue()));
            intentMenuPricingKits.putExtra("action_id", Long.valueOf(action.getId().longValue()));
            intentMenuPricingKits.putExtra("fromAverias", true);
            intentMenuPricingKits.putExtra("source", 1);
            intentMenuPricingKits.putExtra("isActionBase", reparation.getActions().get(pos).action_base_id);
            intentMenuPricingKits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(pos).getTipo().longValue())));
            startActivityForResult(intentMenuPricingKits, 124);
        }
    }

    public void showMenuPricingKits(int pos, Long action_id) {
        // Opens directly without syncing actions or checking openfirst. It uses source 0 and the
        // workfile id, and is read-only when the repair is not editable.
        if (!bMenuPricingKitsShown) {
            bMenuPricingKitsShown = true;
            Intent intentPPSKits = new Intent(this, MenuPricingKits.class);
            intentPPSKits.putExtra("detail_id", action_id);
            intentPPSKits.putExtra("position", pos);
            intentPPSKits.putExtra("closed", !reparation.isEditable());
            intentPPSKits.putExtra("vin", reparation.getMatricula().getVin());
            intentPPSKits.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
            intentPPSKits.putExtra("brand_id", Long.valueOf(reparation.getMatricula().getBrandId().longValue()));
            intentPPSKits.putExtra("source", 0);
            intentPPSKits.putExtra("workfile_id", reparation.getWorkfileId());
            intentPPSKits.putExtra("branchVatTypes", branchVatTypes);
            startActivityForResult(intentPPSKits, 124);
        }
    }

    public void showWarehouseRequests(int pos, Long action_id) {
        if (!bWarehouseRequestsShown) {
            bWarehouseRequestsShown = true;
            action_pos = pos;
            this.action_id = action_id;
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    private void doShowWarehouseRequest(int pos, Long action_id) {
        if (!bWarehouseRequestsShown) {
            bWarehouseRequestsShown = true;
        }
        Intent intentWarehouseRequests = new Intent(this, WarehouseRequestDetail.class);
        Bundle bundle = new Bundle();

        // Only the first warehouse request of the action is passed; when the action is missing or
        // has none, the key is left out of the bundle.
        Averia action = reparation.getAction(action_id);
        if (action != null && action.hasWarehouseRequests()) {
            bundle.putParcelable("warehouse_request", action.warehouse_requests.get(0));
        }
        bundle.putLong("workfile_id", workfile_id);
        bundle.putLong("action_id", action_id);
        bundle.putLong("ref_id", reparation.getId());
        bundle.putInt("source", 1);
        bundle.putInt("position", pos);
        intentWarehouseRequests.putExtras(bundle);

        startActivityForResult(intentWarehouseRequests, 111);
    }

    public void doShowWarehouseRequest(Averia action, int pos) {
        if (openfirst) {
            openfirst = false;
            if (!bWarehouseRequestsShown) {
                bWarehouseRequestsShown = true;
            }

            Intent intentWarehouseRequests = new Intent(this, WarehouseRequestDetail.class);
            Bundle bundle = new Bundle();
            if (action != null && action.hasWarehouseRequests()) {
                bundle.putParcelable("warehouse_request", action.warehouse_requests.get(0));
            }
            bundle.putLong("workfile_id", workfile_id);
            bundle.putLong("action_id", action.getId());
            bundle.putLong("ref_id", reparation.getId());
            bundle.putInt("source", 1);
            bundle.putInt("position", pos);
            intentWarehouseRequests.putExtras(bundle);
            startActivityForResult(intentWarehouseRequests, 111);
        }
    }
}
