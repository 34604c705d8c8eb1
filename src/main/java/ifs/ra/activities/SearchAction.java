/*
 * Lets the user pick or type the operation for one line, search the server for matching base
 * operations, choose a workshop, and then either accept or delete the line. onCreate reads the
 * extras, builds the views, and runs a first search when a description was passed in. search
 * starts one SyncHandlerGetActionBase; syncDone fills two parallel structures, actions and the
 * list adapter, so a tapped row maps straight to its ActionBase. accept and askDelete both finish
 * through finishWith with RESULT_OK, and subclasses add their own extras through putResult.
 */
package ifs.ra.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.SimpleAdapter;
import ifs.ra.adapters.WorkshopAdapter;
import ifs.ra.obj.ActionBase;
import ifs.ra.obj.Workshop;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetActionBase;

import java.util.ArrayList;

/**
 * Picks the operation of a reception line (request code 110 of MainFragment): the typed text
 * searches the dealer's and importer's base operations (ActionBase/GET_DEALER_IMPORTER); a found
 * one or the free text, and the workshop, go back with the line's position. An existing line can
 * also be deleted. ExSearchAction does the same for a workfile line.
 */
public class SearchAction extends BaseActivity implements SyncHandlerDelegate {

    /**
     * True for a new line, and also the default when the extra is missing; it hides the delete
     * button and is returned unchanged in every result.
     */
    protected boolean bFromAdd = true;
    protected long actionId = 0;
    /**
     * The line's position. It is echoed back in every result and sent with the search.
     */
    protected int actionPos = 0;
    /**
     * The line's text as received. It fills the search field and is the text accept compares
     * against to decide whether to keep actionBaseId and importerId.
     */
    protected String actionDescription = "";
    protected long workfileId = 0;
    protected int source = 0;
    protected long actionBaseId = 0;
    protected long importerId = 0;
    protected long actionWorkshopId = 0;
    protected long defaultWorkshopId = 0;
    protected ArrayList<Workshop> workshops = new ArrayList<>();

    protected EditText etSearch;
    protected Spinner spWorkshop;
    /**
     * Always holds the same items, in the same order, as the adapter's rows, so a clicked row
     * position indexes this list directly.
     */
    private final ArrayList<ActionBase> actions = new ArrayList<>();
    private SimpleAdapter adapter;
    /**
     * The last tapped search result, or null. accept uses it only while the field still shows its
     * exact description.
     */
    private ActionBase selected = null;
    /**
     * Non-null only while a search is running; search returns early if it is set, so only one
     * search runs at a time.
     */
    private SyncHandlerGetActionBase handlerGetActionBase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, so these
        // two calls cannot swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayout());
        Globals.init(this);

        Bundle extras = getIntent().getExtras();
        // With no extras, every field keeps its default: the delete button is hidden, the workshop
        // list is empty and no search starts.
        if (extras != null) getBundle(extras);
        // Views must exist before the search below, because search reads its filter from etSearch,
        // which getViews fills with actionDescription.
        getViews();
        if (!actionDescription.isEmpty()) search();
    }

    protected int getLayout() {
        return R.layout.search_action;
    }

    protected void getBundle(Bundle b) {
        bFromAdd = b.getBoolean("bFromAdd", true);
        actionId = b.getLong("action_id");
        actionPos = b.getInt("action_pos");
        actionDescription = b.getString("action_description", "");
        workfileId = b.getLong("workfile_id");
        source = b.getInt("source");
        actionBaseId = b.getLong("action_base_id");
        importerId = b.getLong("importer_id");
        actionWorkshopId = b.getLong("action_workshop_id");
        defaultWorkshopId = b.getLong("default_workshop_id");
        ArrayList<Workshop> list = b.getParcelableArrayList("workshopList");
        // A missing list leaves the empty list in place, which hides the spinner and leaves
        // workshop_id out of the result.
        if (list != null) workshops = list;
    }

    protected void getViews() {
        TextView tvDialogTitle = findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(getString(R.string.title_action_selection));
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        findViewById(R.id.clDialogTitlebar).setBackgroundColor(Theme.getBrandColor());
        ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        etSearch = findViewById(R.id.etSearch);
        etSearch.setText(actionDescription);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    search();
                    return true;
                }
                return false;
            }
        });
        ImageView btnSearch = findViewById(R.id.btnSearch);
        Theme.setImageViewEnabled(this, btnSearch, true);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                search();
            }
        });

        adapter = new SimpleAdapter(this);
        ListView lvActions = findViewById(R.id.lvActions);
        lvActions.setAdapter(adapter);
        lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is valid because syncDone rebuilds actions and the adapter together
                // and in the same order.
                selectAction(actions.get(position));
            }
        });

        // The line's workshop, else the branch's default one, is preselected.
        spWorkshop = findViewById(R.id.spWorkshop);
        WorkshopAdapter<Workshop> workshopAdapter = new WorkshopAdapter<>(this);
        workshopAdapter.addAll(workshops);
        spWorkshop.setAdapter(workshopAdapter);
        // With no workshops the spinner is hidden.
        spWorkshop.setVisibility(workshops.isEmpty() ? View.GONE : View.VISIBLE);
        // For example, with actionWorkshopId 0 and defaultWorkshopId 7, the workshop whose id is 7
        // is selected; if no listed workshop has that id, the spinner keeps its initial position.
        selectWorkshop(actionWorkshopId > 0 ? actionWorkshopId : defaultWorkshopId);

        ImageView btnDelete = findViewById(R.id.btnDelete);
        // Delete applies only to an existing line.
        btnDelete.setVisibility(bFromAdd ? View.GONE : View.VISIBLE);
        Theme.setImageViewEnabled(this, btnDelete, true);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                askDelete();
            }
        });

        ImageView btnaceptar = findViewById(R.id.btnaceptar);
        Theme.setImageViewEnabled(this, btnaceptar, true);
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                accept();
            }
        });
    }

    private void selectWorkshop(long workshopId) {
        for (int i = 0; i < workshops.size(); i++) {
            // Workshops with a null id are skipped; the first id that matches wins.
            if (workshops.get(i).getId() != null && workshops.get(i).getId() == workshopId) {
                spWorkshop.setSelection(i);
                return;
            }
        }
    }

    private void selectAction(ActionBase action) {
        selected = action;
        // Putting the exact description in the field lets accept recognise the selection and send
        // its base id.
        etSearch.setText(action.description);
        // The spinner follows the chosen operation's workshop only when that workshop has an id;
        // otherwise the current choice stays.
        if (action.action_base_workshop != null && action.action_base_workshop.getId() != null)
            selectWorkshop(action.action_base_workshop.getId());
    }

    private void search() {
        if (handlerGetActionBase != null) return;
        handlerGetActionBase = new SyncHandlerGetActionBase(this, this);
        // The trimmed field text is the filter. The line's position, source, workfile and line id
        // are sent along with it.
        handlerGetActionBase.setFiltro(etSearch.getText().toString().trim());
        handlerGetActionBase.setPosition(actionPos);
        handlerGetActionBase.setSource(source);
        handlerGetActionBase.setWorkfileId(workfileId);
        handlerGetActionBase.setRefId(actionId);
        handlerGetActionBase.setLanguage(Globals.getvLanguage());
        handlerGetActionBase.start();
        // progressDialog comes from BaseActivity; hideLoading in either callback closes it.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
    }

    @Override
    public void syncDone(boolean ok, SyncHandler handler) {
        // Callbacks from any other handler are ignored here.
        if (handler != handlerGetActionBase) return;
        hideLoading();
        if (ok) {
            // Both lists are rebuilt, so an empty result clears the list instead of keeping older
            // rows.
            actions.clear();
            actions.addAll(handlerGetActionBase.getAction());
            adapter.clear();
            for (ActionBase a : actions) adapter.add(a.description);
        } else if (!handler.getCancelled()) {
            Utils.showMessage(getString(R.string.title_no_connection_data_check_connection), getString(R.string.title_ok), this);
        }
        // Clearing the handler lets the next search start.
        handlerGetActionBase = null;
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        hideLoading();
        // This is also cleared on an error message, so a failed search does not block later ones.
        if (handler == handlerGetActionBase) handlerGetActionBase = null;
        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }

    private void askDelete() {
        DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Bundle b = new Bundle();
                b.putInt("action_pos", actionPos);
                // Sends the original description, not the typed text, with delete_action set to
                // true.
                b.putString("action_description", actionDescription);
                b.putBoolean("bFromAdd", bFromAdd);
                b.putBoolean("delete_action", true);
                finishWith(b);
            }
        };
        DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        Utils.showTwoButtonsMessage(this, getString(R.string.title_delete_action), getString(R.string.si), yes,
                getString(R.string.no), no, false);
    }

    /**
     * A base operation counts while its text is kept; text typed over it, or a new free text, is
     * sent without one. The line's own base operation stays while its text is unchanged.
     */
    private void accept() {
        String description = etSearch.getText().toString().trim();
        if (description.isEmpty()) {
            Utils.showMessage(getString(R.string.title_no_items_selected), getString(R.string.title_ok), this);
            return;
        }
        long baseId = 0, importer = 0;
        // Example: after tapping "Oil change" (id 12, importer_id null), accepting "Oil change"
        // sends base 12 and importer 0. Editing the text to "Oil change 2" sends 0 and 0, unless
        // that equals the line's original description.
        if (selected != null && description.equals(selected.description)) {
            baseId = selected.id;
            importer = selected.importer_id != null ? selected.importer_id : 0;
        } else if (description.equals(actionDescription)) {
            baseId = actionBaseId;
            importer = importerId;
        }
        Bundle b = new Bundle();
        b.putInt("action_pos", actionPos);
        b.putString("action_description", description);
        b.putLong("action_base_id", baseId);
        b.putLong("importer_id", importer);
        b.putBoolean("bFromAdd", bFromAdd);
        b.putBoolean("delete_action", false);
        // getSelectedItemPosition returns a negative value when nothing is selected, so the
        // position is checked before it is used as an index.
        if (!workshops.isEmpty() && spWorkshop.getSelectedItemPosition() >= 0
                && workshops.get(spWorkshop.getSelectedItemPosition()).getId() != null)
            b.putLong("workshop_id", workshops.get(spWorkshop.getSelectedItemPosition()).getId());
        // Runs before finishWith so that a subclass's extras are included in the same bundle.
        putResult(b);
        finishWith(b);
    }

    /** ExSearchAction adds the operation type and section. */
    protected void putResult(Bundle b) {
    }

    /**
     * Used for both accept and delete; the two are told apart by delete_action.
     */
    private void finishWith(Bundle b) {
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }
}
