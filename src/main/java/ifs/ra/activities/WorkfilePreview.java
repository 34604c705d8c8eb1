/*
 * Shows one workfile read-only in a dialog-style window, loaded in the background. onCreate reads
 * the id, status and branch from the intent extras, draws the title bar and the intent's status,
 * then starts a SyncHandlerGetWorkfileInfo for that id behind a progress dialog. The handler is
 * kept in a field so syncDone and catchHandlerMessage can tell its callbacks apart. They clear the
 * field once the request ends. On success showWorkfile fills the views from the handler's
 * reception, reparation and actions. The close button returns RESULT_OK.
 */
package ifs.ra.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.SimpleAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Recepcion;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetWorkfileInfo;

/**
 * Read-only view of a workfile that is already in the workshop, opened from the agenda (from_ra)
 * and from ExScheduler under request code 25. It loads the workfile with Workfiles/INFO and shows
 * its vehicle, client, advisor, branch, status, delivery date and operations. The callers only
 * refresh when it closes.
 */
public class WorkfilePreview extends BaseActivity implements SyncHandlerDelegate {

    private long id = 0;
    private int workfileStatus = 0;
    private long branchId = 0;
    private SyncHandlerGetWorkfileInfo handlerGetWorkfileInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Touches outside the window do not close it, so the close button stays the way out that
        // sets RESULT_OK.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workfile_preview);
        Globals.init(this);

        // Without extras the fields keep 0, and the request below is still made with id 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getLong("id");
            workfileStatus = extras.getInt("workfile_status");
            branchId = extras.getLong("branch_id");
        }
        // The status from the intent is shown at once; showWorkfile replaces it only when the
        // loaded status is above 0.
        getViews();

        // The field must be set before start(), because syncDone compares the reporting handler
        // with it.
        handlerGetWorkfileInfo = new SyncHandlerGetWorkfileInfo(this, this);
        handlerGetWorkfileInfo.setId(id);
        handlerGetWorkfileInfo.start();
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading_reparation));
    }

    private void getViews() {
        TextView tvDialogTitle = findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(getString(R.string.title_workfile));
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        findViewById(R.id.clDialogTitlebar).setBackgroundColor(Theme.getBrandColor());
        ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvEstado)).setText(statusText(workfileStatus));
    }

    /** The status names ExScheduler shows; a status without one shows its number. */
    private String statusText(int status) {
        // getIdentifier returns 0 when no string named, for example, "workfile_status_7" exists;
        // then status 7 is shown as "7".
        int res = getResources().getIdentifier("workfile_status_" + status, "string", getPackageName());
        return res != 0 ? getString(res) : String.valueOf(status);
    }

    @Override
    public void syncDone(boolean ok, SyncHandler handler) {
        // Callbacks from any other handler, or from this one once the field is cleared, are
        // ignored.
        if (handler != handlerGetWorkfileInfo) return;
        hideLoading();
        if (ok) {
            showWorkfile(handlerGetWorkfileInfo);
        } else if (!handler.getCancelled()) {
            Utils.showMessage(getString(R.string.title_no_connection_data_check_connection), getString(R.string.title_ok), this);
        }
        // Clearing the field makes any later callback from this handler fall through the check
        // above.
        handlerGetWorkfileInfo = null;
    }

    private void showWorkfile(SyncHandlerGetWorkfileInfo h) {
        Recepcion r = h.getReception();
        ((TextView) findViewById(R.id.tvMatricula)).setText(r.getMatricula());
        ((TextView) findViewById(R.id.tvVehiculo)).setText((r.getBrand() + " " + r.getModel()).trim());
        ((TextView) findViewById(R.id.tvCliente)).setText(r.getClient());
        ((TextView) findViewById(R.id.tvRecepcionista)).setText(r.getRecepcionista());
        ((TextView) findViewById(R.id.tvKms)).setText(r.getKms());
        ((TextView) findViewById(R.id.tvFechaEntrega)).setText(r.getFechaEntrega());

        // The branch the caller passed names the workshop when the workfile does not.
        String branch = r.getNomEmp();
        // The whole company list is scanned and the last company whose id matches branchId wins;
        // with no match the workshop text stays empty.
        if (branch.isEmpty() && Globals.getvCompanies() != null) {
            for (Empresa e : Globals.getvCompanies()) {
                if (e.getId() == branchId) branch = e.getNombre();
            }
        }
        ((TextView) findViewById(R.id.tvTaller)).setText(branch);

        // A loaded status of 0 or less keeps the status taken from the intent.
        if (h.getReparation().getStatus() > 0)
            ((TextView) findViewById(R.id.tvEstado)).setText(statusText(h.getReparation().getStatus()));

        SimpleAdapter adapter = new SimpleAdapter(this);
        for (Averia a : h.getActions()) {
            // Deleted actions are left out, so the list shows only the live operations, in handler
            // order.
            if (!a.getDeleted()) adapter.add(a.getAveria());
        }
        ((ListView) findViewById(R.id.lvAcciones)).setAdapter(adapter);
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        hideLoading();
        // The field is cleared only for this activity's own handler, but the error message of any
        // handler is passed to parseHandlerMessage.
        if (handler == handlerGetWorkfileInfo) handlerGetWorkfileInfo = null;
        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }
}
