package ifs.ra.fragments;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.ActionBaseElement;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.Reparation;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAction;
import ifs.ra.sync.SyncHandlerAddTracking;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetActionsByStatus;
import ifs.ra.sync.SyncHandlerGetLastTrackingInput;
import ifs.ra.sync.SyncHandlerGetOutOfWorkshop;
import ifs.ra.sync.SyncHandlerGetTotalTime;
import ifs.ra.sync.SyncHandlerUpdateActionStatus;

import java.util.ArrayList;

/**
 * Fragment for a reparation's action list. It starts the sync handlers and handles their results
 * in syncDone, telling them apart by comparing the handler with the stored field.
 */
public class ExMainFragment extends BaseFragment implements SyncHandlerDelegate {
    private TextView tvTitleTotalTrackingTime, tvTotalTrackingTime, tvDeliveryTime;
    private View btnTracking_tmp;
    private int pos_tmp;
    private LinearLayout llTotalTrackingTime;
    private EditText tvNor, tvKeyTag;

    public Boolean bSendAll_refresh = bSendAll = false;

    public ArrayList<Averia> actions = new ArrayList<>();
    public ArrayList<AveriaTipo> listatipoaveria = new ArrayList<>();
    private ArrayList<View> hlviews;
    private ImageView ivReport, ivMedia, ivInternalComments, ivActions, btnAddAction;
    private ImageButton BtnTracking, BtnRefresh, BtnSendAll;

    private SyncHandlerGetActionsByStatus handlerGetActionsByStatus = null;
    private SyncHandlerAddTracking handlerAddTracking = null;
    private SyncHandlerUpdateActionStatus handlerUpdateActionStatus = null;
    private SyncHandlerGetLastTrackingInput handlerGetLastTrackingInput = null;
    private SyncHandlerAction handlerAddAction = null;
    private SyncHandlerGetTotalTime handlerGetTotalTime = null;
    private SyncHandlerGetOutOfWorkshop handlerGetOutOfWorkshop = null;

    private boolean bShownDetalls = false;
    private int action_pos = 0;
    private boolean bWarehouseRequestShown = false;
    private Boolean firstLoad = true;
    private boolean bSearchingNewActions = false;

    private String deliveryTime = "";
    private double totalTime = 0;

    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        // Results can arrive after the fragment has left its activity. Every branch below reads
        // the reparation through that activity, so nothing is handled then.
        if (Utils.getExActivity(this)==null)
            return;
        if (success) {
            if (handler == handlerGetTotalTime) {
                //si total es correcto se muestra
                if (handlerGetTotalTime.total >0.01599) {
                    totalTime = handlerGetTotalTime.total;
                }
                showActionTrackingMenu(btnTracking_tmp, pos_tmp);
            } else if (handler == handlerGetActionsByStatus) {
                actions = handlerGetActionsByStatus.actions;

                getReparation().setActions(handlerGetActionsByStatus.actions);

                // Reparation-level tracking values are copied only when the tracking mode is 2. In
                // any other mode the reparation keeps its previous values.
                if (Globals.getvTracking(getActivity()) == 2) {
                    getReparation().reparation_tracking_end_time = handlerGetActionsByStatus.reparation_tracking_end_time;
                    getReparation().total_tracking_time = handlerGetActionsByStatus.reparation_total_tracking_time;
                    getReparation().reparation_last_tracking_id = handlerGetActionsByStatus.reparation_last_tracking_id;
                }

                // The total row is shown only in mode 2, when a last tracking id exists (greater
                // than 0) and an end time is set.
                if ((Globals.getvTracking(getActivity()) == 2 && getReparation().reparation_last_tracking_id > 0) && getReparation().reparation_tracking_end_time != null) {
                    llTotalTrackingTime.setVisibility(View.VISIBLE);
                    tvTitleTotalTrackingTime.setText(getText(R.string.title_total_duration) + ":");
                    // String.format uses the default locale, so 1.5 shows as "1.50 h" or "1,50 h".
                    tvTotalTrackingTime.setText(String.format("%.2f", getReparation().total_tracking_time) + " h");
                } else {
                    llTotalTrackingTime.setVisibility(View.GONE);
                }

                Utils.getExActivity(this).setActions(actions);
                loadActions();

                // loadElements shows the second loader when bSendAll_refresh is set. This hides it
                // once the refreshed list has arrived and clears the flag, so the next reload uses
                // the normal loader.
                if (bSendAll_refresh) {
                    bSendAll_refresh = false;

                    if (Utils.getExActivity(this)!=null)
                        hideLoading2();
                }
            } else if (handler == handlerUpdateActionStatus) {
                loadElements();
            } else if (handler==handlerAddTracking){
                loadElements();
            } else if (handler == handlerGetLastTrackingInput) {
                // Captured as final so the OK listener closes the tracking that was open when the
                // dialog was built.
                final Long tracking_id = handlerGetLastTrackingInput.tracking_id;

                DialogInterface.OnClickListener btnOk = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Globals.getvTracking(getActivity()) == 1) {
                            addCloseTracking(actions.get(action_pos).getId(), 0, tracking_id);
                        } else if (Globals.getvTracking(getActivity()) == 2) {
                            addCloseTracking(getReparation().getId(), 2, tracking_id);
                        }
                    }
                };

                DialogInterface.OnClickListener btnDismiss = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                DialogInterface.OnClickListener btnCancelar = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                Utils.showTrackingMessage(getActivity(), handlerGetLastTrackingInput, btnOk, btnDismiss, btnCancelar);
            } else if (handler == handlerAddAction) {
                loadElements();
            } else if (handler == handlerGetOutOfWorkshop) {
                getReparation().getRecepcion().out_of_workshop = (short) handlerGetOutOfWorkshop.outOfWorkshopType;
                getReparation().getRecepcion().out_of_workshop_id = handlerGetOutOfWorkshop.outOfWorkshopId;
                getReparation().getRecepcion().setWorkfileStatus(handlerGetOutOfWorkshop.workfile_status);

                Utils.getExActivity(this).showReceptionReport();
            }
        }
        else if (!handler.getCancelled()) {
            // Failures are matched by error code and field name, case-insensitively. Cancelled
            // handlers reach none of these messages.
            if (handler.getErrorMessage()!=null && handler.getErrorMessage().equalsIgnoreCase("73001_ACTION_TRACKING_OPENED") && handler.getField().equalsIgnoreCase("status")) {
                Utils.showMessage(getString(R.string.title_user_working_same_action), getString(R.string.title_ok), getActivity());
            } else if (handler.getErrorMessage()!=null && handler.getErrorMessage().equalsIgnoreCase("73003_USER_WORKING_IN_OTHER_ACTION") && handler.getField().equalsIgnoreCase("tracking_user_id")){
                // When the user is already working on another action, the last open tracking input
                // is fetched. Its result opens the dialog above, which can close that tracking.
                Utils.getExActivity(this).loading();

                handlerGetLastTrackingInput = new SyncHandlerGetLastTrackingInput(getActivity(), this);
                if (Globals.getvTracking(getActivity()) == 1)
                    handlerGetLastTrackingInput.source = 0;
                else if (Globals.getvTracking(getActivity()) == 2)
                    handlerGetLastTrackingInput.source = 2;

                handlerGetLastTrackingInput.start();
            } else if (handler.getErrorMessage()!=null && handler==handlerAddTracking){
                if ((handler.getErrorMessage().equalsIgnoreCase("73002_ACTION_STATUS_WORKFILE_DONE")))
                    Utils.showMessage(getString(R.string.title_workfile_done), getString(R.string.title_ok), getActivity());
                else if ((handler.getErrorMessage().equalsIgnoreCase("57004_OUT_OF_WORKSHOP"))){
                    Utils.showMessage(getString(R.string.out_of_workshop), "OK", Utils.getExActivity(this));
                }
                else {
                    Utils.showMessage(handler.getErrorMessage(), "OK", Utils.getExActivity(this));
                    loadElements();
                }
            } else if (handler.getErrorMessage() != null && handler == handlerUpdateActionStatus) {
                if (handler.getErrorMessage().equalsIgnoreCase("73002_ACTION_STATUS_WORKFILE_DONE"))
                    Utils.showMessage(getString(R.string.title_workfile_done), getString(R.string.title_ok), getActivity());
                else
                    Utils.showMessage(handler.getErrorMessage(), "OK", Utils.getExActivity(this));
            }
            // This check is separate from the chain above. An update-status error therefore shows
            // this message after the one shown there.
            if (handler.getErrorMessage()!=null && (handler== handlerAddAction || handler== handlerUpdateActionStatus)){
                Utils.showMessage(getString(R.string.error_max_descrip_actions), getString(R.string.title_ok), getActivity());
            }
        }

        // The field for the finished handler is cleared so a later result cannot match it. The
        // total-time and out-of-workshop handlers keep their reference.
        if (handler == handlerGetActionsByStatus) {
            handlerGetActionsByStatus = null;
        } else if (handler==handlerAddTracking){
            handlerAddTracking = null;
        } else if (handler==handlerUpdateActionStatus){
            handlerUpdateActionStatus = null;
        }  else if (handler == handlerGetLastTrackingInput) {
            handlerGetLastTrackingInput = null;
        } else if (handler == handlerAddAction) {
            handlerAddAction = null;
        }

        // The loader is hidden after every result: success, failure or cancel.
        if (Utils.getExActivity(this)!=null)
            Utils.getExActivity(this).hideLoading();
    }

    @Override
    public void loadData() {
        // Action types are read before loadActions, which runs further down and may depend on
        // them.
        listatipoaveria = Globals.getvActionTypes(getActivity());

        initializeData();
        loadElements();
        loadActions();

        // Closes the soft keyboard left open by the focused view, if there is one.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        setBrandColor();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Field values are copied into the reparation before the activity saves it.
        saveData();
        Utils.getExActivity(this).saveReparation();
    }

    @Override
    public void saveData() {

        // Comparisons ignore case. A NOR difference counts only when the DMS setting is 0, while a
        // key tag difference always counts.
        if ((!tvNor.getText().toString().equalsIgnoreCase(Utils.getExActivity(this).reparation.getRecepcion().getNor()) && Globals.getvDMS(getActivity()) == 0) || (!tvKeyTag.getText().toString().equalsIgnoreCase(Utils.getExActivity(this).reparation.getRecepcion().getKeytag()))
            ) {
            Utils.getExActivity(this).setDataHasChanged(true);
        }

        Utils.getExActivity(this).reparation.setKeytag(tvKeyTag.getText().toString());
        // An empty NOR never overwrites the stored one. The key tag is always written, even when
        // empty.
        if (!tvNor.getText().toString().equalsIgnoreCase("") && Globals.getvDMS(getActivity()) == 0)
            Utils.getExActivity(this).reparation.setNor(tvNor.getText().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        saveData();
    }

    @Override
    public void setBrandColor() {
        for (View v : hlviews) {
            v.setBackgroundColor(Theme.getSecondaryColor());
        }

        Theme.setImageViewEnabled(getActivity(), ivReport, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), ivMedia, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), ivInternalComments, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), ivActions, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

        Theme.setImageViewEnabled(getActivity(), btnAddAction, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), BtnRefresh, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), BtnTracking, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), BtnSendAll, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the warehouse-request flag across activity recreation. It is restored in
        // onActivityCreated.
        outState.putBoolean("bWarehouseRequestShown", bWarehouseRequestShown);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            bWarehouseRequestShown = savedInstanceState.getBoolean("bWarehouseRequestShown");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 36) {
            bShownDetalls = false;
        } else if (requestCode == 97) {
            bShownDetalls = false;
        }
        else if (requestCode == 34) {
            bShownDetalls = false;
        }
        else if (requestCode == 110) {
            // The second loader is hidden whatever the result code.
            hideLoading2();
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    if (null != bundle) {
                        int actionPos = bundle.getInt("action_pos");
                        long actionBaseId = bundle.getLong("action_base_id");
                        long importerId = bundle.getLong("importer_id");
                        String actionDescription = bundle.getString("action_description");
                        boolean bDeleteAction = bundle.getBoolean("delete_action");
                        int actionTypeId = bundle.getInt("action_type_id");
                        long sectionTypeId = bundle.getLong("section_type_id");
                        boolean bFromAdd = bundle.getBoolean("bFromAdd");
                        long workshopId = 0;
                        if (bundle.containsKey("workshop_id"))
                            workshopId = bundle.getLong("workshop_id");

                        // actionPos comes from the returned extras and is checked against the
                        // current list before use.
                        if (actions != null && actions.size() > actionPos && actions.get(actionPos) != null) {
                            if (bDeleteAction) {
                                long fromId = 0;
                                // The kit flag is reset on from_id. When from_id is null or 0,
                                // ref_id is used if it is positive.
                                if (actions.get(actionPos).from_id != null)
                                    fromId = actions.get(actionPos).from_id;
                                if (fromId == 0 && actions.get(actionPos).ref_id > 0)
                                    fromId = (int) actions.get(actionPos).ref_id;
                                IpvMaestroDetalle.update(fromId, "HAS_SELECTED_KITS", "0", getActivity());

                                // The entry is flagged, not removed, so the list indices stay as
                                // they were.
                                actions.get(actionPos).setDeleted(true);
                                setAveriasChanged(true);
                                loadActions();
                            } else {
                                long actionOriginalWorkshopId = Utils.getExActivity(this).reparation.getActions().get(action_pos).getWorkshop_id();
                                Utils.getExActivity(this).action_workshop_id = workshopId;

                                // While searching for new actions the existing entry is left
                                // untouched, and a new one is added further down instead.
                                if (!bSearchingNewActions) {
                                    //cambios de averia
                                    if (!actions.get(actionPos).getAveria().equalsIgnoreCase(actionDescription)
                                            || actions.get(actionPos).getTipo() != actionTypeId
                                            || actions.get(actionPos).section_id != sectionTypeId
                                            || actionOriginalWorkshopId != workshopId)
                                        setAveriasChanged(true);
                                    actions.get(actionPos).setAveria(actionDescription);
                                    actions.get(actionPos).action_base_id = actionBaseId;
                                    actions.get(actionPos).importer_id = importerId;
                                    actions.get(actionPos).section_id = sectionTypeId;
                                    actions.get(actionPos).setWorkshop_id(workshopId);
                                    // A type id of 0 or less keeps the current type.
                                    if (actionTypeId > 0)
                                        actions.get(actionPos).setTipo(actionTypeId);
                                    loadActions();
                                }
                            }
                        }

                        if (workshopId > 0)
                            Utils.getExActivity(this).action_workshop_id = workshopId;

                        // A base action chosen from the add flow is handed to the activity with
                        // its position and type, not added here.
                        if (actionBaseId > 0 && !bDeleteAction && bFromAdd) {
                            ActionBaseElement actionBaseElement = new ActionBaseElement();
                            actionBaseElement.setId(actionBaseId);
                            actionBaseElement.setImporter_id(importerId);
                            actionBaseElement.setDescription(actionDescription);
                            if (workshopId >= 0)
                                actionBaseElement.setWorkshopId(workshopId);

                            Utils.getExActivity(this).getActionBaseElements(actionBaseElement, actionPos, actionTypeId);
                        } else if (bSearchingNewActions) {
                            //averia
                            if (!bDeleteAction) {
                                Averia auxAveria = new Averia();
                                auxAveria.setTipo(0);
                                auxAveria.setAveria(actionDescription);
                                auxAveria.section_id = sectionTypeId;
                                auxAveria.action_base_id = actionBaseId;
                                auxAveria.importer_id = importerId;
                                if (workshopId>0)
                                    auxAveria.setWorkshop_id(workshopId);
                                // Without a type id, the second entry of the type list is used
                                // when there are at least two. Otherwise the type stays 0.
                                if (actionTypeId > 0)
                                    auxAveria.setTipo(actionTypeId);
                                else
                                if (listatipoaveria.size() > 1)
                                    auxAveria.setTipo(listatipoaveria.get(1).getId());
                                addAction(auxAveria);
                            }
                        }

                        // Only edits to existing entries save at once. The search flag is cleared
                        // after every result from this request.
                        if (!bSearchingNewActions) {
                            Utils.getExActivity(this).setDataHasChanged(true);
                            Utils.getExActivity(this).saveReparation(true, getString(R.string.wait_message));
                        }

                        bSearchingNewActions = false;
                    }
                }
            }
        } else if (requestCode == 44 && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("fecha") && bundle.containsKey("hora")) {
                    String s_hour = bundle.getString("hora");
                    // Date and hour are joined with a single space. The change is recorded before
                    // the stored value is overwritten.
                    if (!getReparation().delivery_date.equals(bundle.getString("fecha")+ " " +bundle.getString("hora")))
                        Utils.getExActivity(this).setDataHasChanged(true);
                    deliveryTime = s_hour;
                    getReparation().delivery_date = bundle.getString("fecha")+ " " +bundle.getString("hora");
                    tvDeliveryTime.setText(getReparation().delivery_date);
                }
            }
        }
    }

    public Reparation getReparation() {
        // Depends on the fragment being attached. This throws when getExActivity returns null.
        return Utils.getExActivity(this).reparation;
    }

    public void loadElements() {
        if (getReparation().getRecepcion() != null) {
            // The first call runs without a loader. Later calls show the second loader during a
            // send-all refresh, or the normal one only when the reception's desperfectos text is
            // not blank.
            if (!firstLoad) {
                if (bSendAll_refresh) {
                    loading2(getString(R.string.title_loading_reparation));
                } else {
                    if (getReparation().getRecepcion().getDesperfectos().trim().compareTo("") != 0) {
                        Utils.getExActivity(this).loading();
                    }
                }
            } else {
                firstLoad = false;
            }

            // The result arrives in syncDone, which replaces actions and reloads the list.
            handlerGetActionsByStatus = new SyncHandlerGetActionsByStatus(getActivity(), this);
            handlerGetActionsByStatus.setId(this.getReparation().getId());
            handlerGetActionsByStatus.start();
        }
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        Utils.parseHandlerMessage(Utils.getExActivity(this), handler.getErrorMessage());
    }
}
