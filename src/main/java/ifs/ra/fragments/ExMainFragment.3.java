package ifs.ra.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import com.tomergoldst.tooltips.ToolTipsManager;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.CampaignDetail;
import ifs.ra.activities.KitParts;
import ifs.ra.activities.ManualKitLabourSparepart;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.ExpandableTextView;

import java.util.ArrayList;

/**
 * Main fragment of an EX reparation.
 *
 * Shows the list of actions of the reparation, each action's status and its
 * offers, kits, tyres, GT/DAT estimates and campaigns.
 */
public class ExMainFragment extends BaseFragment implements SyncHandlerDelegate {
    /* ============================================================================
       FIELDS
       ============================================================================ */

    public static boolean createting_access = false;

    private TextView tvTotalTrackingTime;
    private TextView tvTitleTotalTrackingTime;
    /**
     * Guard for the elements menu: it is cleared on tap before the menu is posted, so only one
     * menu opens.
     */
    public boolean visible_btnElements = true;

    private ImageButton BtnTracking;
    private ImageButton BtnSendAll;
    /**
     * Layouts with the _43 suffix are used when this is 1.5 or less; the default of 2 keeps the
     * standard layouts.
     */
    private float aspectRatio = 2f;
    private ImageView btnAddAction;
    private ImageView ivMedia;
    /**
     * Guard against opening two detail screens from element rows; it is set before
     * startActivityForResult.
     */
    private boolean bShownDetalls = false;

    /** Main list container where each action's card is added. */
    private LinearLayout llActionsContainer;

    /** Text shown when the reparation has no declared actions. */
    private TextView tvNoActions;

    /** Container shown when the reparation has no declared actions. */
    private LinearLayout llNoActionsContainer;

    /** Internal list of actions currently displayed. */
    public ArrayList<Averia> actions = new ArrayList<>();

    /** Manager of tooltips displayed over the actions of the list. */
    private ArrayList<ToolTipsManager> _tooltipManagers = new ArrayList<>();

    /** Contact method passed when the action is accepted. */
    private short acceptance_contact_method = 0;

    /* ============================================================================
       MAIN LIST OF ACTIONS
       ============================================================================ */

    /**
     * Loads and paints the list of actions of the current reparation.
     *
     * Updates the tracking button and its icon based on the state, shows or
     * hides the container if there are no actions, and iterates over the actions
     * list creating the item card for each one (builds them by code and assigns
     * click listeners).
     */
    public void loadActions() {
        // Dismiss existing tooltips
        dismissAllTooltips();

        // Mode 2 tracks the whole reparation through this button, and any other mode hides it. The
        // icon follows the same rule as per action: no tracking id gives add, no end time gives
        // play, an end time gives stop.
        if (Globals.getvTracking(ExMainFragment.this.getActivity()) == 2) {
            BtnTracking.setVisibility(View.VISIBLE);
            if (getReparation().reparation_last_tracking_id == 0)
                BtnTracking.setImageResource(R.drawable.tracking_add);
            else if (getReparation().reparation_tracking_end_time == null)
                BtnTracking.setImageResource(R.drawable.player_play);
            else if (getReparation().reparation_tracking_end_time != null)
                BtnTracking.setImageResource(R.drawable.player_stop);
        } else {
            BtnTracking.setVisibility(View.GONE);
        }

        // The container is cleared first so that calling loadActions again rebuilds the list
        // instead of appending duplicate cards.
        if (llActionsContainer.getChildCount() > 0) llActionsContainer.removeAllViews();

        // Verify if there aren't actions
        if (actions.size() == 0){
            llNoActionsContainer.setVisibility(View.VISIBLE);
            String line = getString(R.string.title_no_actions_to_do);
            tvNoActions.setText(line);
        }
        else
            llNoActionsContainer.setVisibility(View.GONE);

        // This clear runs after dismissAllTooltips at the top, so that call still reaches the
        // managers of the previous build.
        if(_tooltipManagers!=null)
            _tooltipManagers.clear();
        else
            _tooltipManagers = new ArrayList<ToolTipsManager>();

        // Verify if there is a pending action on the list to change btnSendAll visibility
        if(existActionsPendingToSend())
            BtnSendAll.setVisibility(View.VISIBLE);
        else
            BtnSendAll.setVisibility(View.GONE);

        for(int i = 0; i < actions.size(); i++ ){
            LayoutInflater inflater = (LayoutInflater)  Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The standard layout is inflated first, then replaced by the _43 variant when
            // aspectRatio is 1.5 or less. With the default of 2 the standard layout is kept. Each
            // element row below follows the same rule.
            View rowView = inflater.inflate(R.layout.ex_listitem_action, null);
            if(aspectRatio<=1.5)
                rowView = inflater.inflate(R.layout.ex_listitem_action_43, null);
            // Load layout elements
            final LinearLayout lyAction = (LinearLayout) rowView.findViewById(R.id.lyAction);
            final ImageView ivArrow = (ImageView) rowView.findViewById(R.id.ivArrow);
            final EditText tvActionDescription = (EditText) rowView.findViewById(R.id.tvActionDescription);
            View hlfooter = rowView.findViewById(R.id.hlfooter);
            final LinearLayout llActionElementsContainer = (LinearLayout) rowView.findViewById(R.id.llActionElementsContainer);
            final TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatus);
            final CardView cvStatus = (CardView) rowView.findViewById(R.id.cvStatus);
            final ImageView ibTracking = (ImageView) rowView.findViewById(R.id.ibTracking);
            final ImageView ivMore = (ImageView) rowView.findViewById(R.id.ivMore);
            final ImageView ivMedia = (ImageView) rowView.findViewById(R.id.ivMedia);
            final RelativeLayout rlMedia = (RelativeLayout) rowView.findViewById(R.id.rlMedia);
            final TextView tvBadgeMedia = (TextView) rowView.findViewById(R.id.tvBadgeMedia);
            final LinearLayout llActionTotalTrackingTime= (LinearLayout) rowView.findViewById(R.id.llActionTotalTrackingTime);
            final TextView tvTitleTotalTrackingTime= (TextView) rowView.findViewById(R.id.tvTitleTotalTrackingTime);
            final TextView tvTotalTrackingTime= (TextView) rowView.findViewById(R.id.tvTotalTrackingTime);
            final ImageView btnSend= (ImageView) rowView.findViewById(R.id.btnSend);
            final ImageView btnElements = (ImageView) rowView.findViewById(R.id.btnElements);
            final ImageView btnRequest = (ImageView) rowView.findViewById(R.id.btnRequest);

            // Get the action associated to the item to load
            final Averia action = actions.get(i);
            // position is captured for the listeners, which look up actions by this index later.
            // They rely on the list keeping its order until the next loadActions.
            final int position = i;

             /*-------------------------- ADD ACTION MEMBERS AREA --------------------*/
            addActionUsers(action, rowView);
            /*----------------------------------------------------------------------*/

            btnSend.setVisibility(View.VISIBLE);
            // Only statuses 0 and 11 can be sent. For every other status the button stays visible
            // but disabled.
            if(action.status==0 ||
                    action.status==11) {
                btnSend.setEnabled(true);
                Theme.setImageViewEnabled(getActivity(), btnSend, true);
            } else {
                btnSend.setEnabled(false);
                Theme.setImageViewEnabled(getActivity(), btnSend, false);
            }

            // Warehouse Reqeusts enabling
            if(Globals.getvWarehouseRequests()==1) {
                btnRequest.setVisibility(View.VISIBLE);
                btnRequest.setEnabled(true);
            } else {
                btnRequest.setVisibility(View.GONE);
            }

            if(action.hasWarehouseRequests())
                Theme.setImageViewEnabled(getActivity(), btnRequest, true);
            else
                Theme.setImageViewEnabled(getActivity(), btnRequest, false);


            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // createting_access is static, so every row and every instance of this
                    // fragment share it. While one send dialog is open, taps on any row's send,
                    // tracking or media buttons are ignored. Both dialog buttons clear it, and the
                    // validate-action path clears it right after opening the menu. Tooltips are
                    // dismissed even when the tap is ignored.
                    if(createting_access==false) {
                        createting_access=true;

                        if(Globals.getvValidateAction()==1)
                        {
                            showChangeStatusMenu(btnSend, action, position, false);
                            createting_access=false;
                        }
                        else
                        {
                            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    createting_access=false;
                                    dialog.cancel();

                                    // The id is read from actions at click time by index, not from
                                    // the captured action, so the list must keep its order between
                                    // loading and the click. Status 1 and the current description
                                    // text are sent along with the stored contact method.
                                    Utils.getExActivity(ExMainFragment.this).updateStatus(position, tvActionDescription.getText().toString(), 1, actions.get(position).getId(), acceptance_contact_method);
                                }
                            };

                            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    createting_access=false;
                                    dialog.cancel();
                                }
                            };
                            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.action_change_status), getString(R.string.si), yesListener, getString(R.string.no), noListener, false);
                        }
                    }

                    dismissAllTooltips();

                }
            });


            // Without the kit privilege, the elements button shows the comments icon and opens the
            // action information instead of the elements menu.
            if(Globals.getvMechanicKitPrivilege()!=1)
                btnElements.setImageResource(R.drawable.checklist_comments);

            btnElements.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.hideKeyboard(getActivity());
                    // Action without access to kits
                    if(Globals.getvMechanicKitPrivilege()!=1)
                        Utils.getExActivity(ExMainFragment.this).showActionInformation(position);
                    else {
                        // Action with access to kits
                        if(visible_btnElements)
                        {
                            // The flag is cleared before posting, so further taps during the 180
                            // ms delay do not queue more menus. It is not restored in this method.
                            visible_btnElements=false;
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            showElementsMenu(btnElements, action, position);
                                        }
                                    },180);

                        }
                    }
                }
            });

            btnRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A status-0 action, labelled pending sending, only gets a toast. Any other
                    // status opens its warehouse requests.
                    if (action.status == 0) {
                        Toast.makeText(Utils.getExActivity(ExMainFragment.this), R.string.title_toast_warehouse_request_action_validated, Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.getExActivity(ExMainFragment.this).doShowWarehouseRequest(action, position);
                    }
                }
            });

            // If not have offers or kits, remove arrow
            if(!action.hasOffers()
                    && !action.hasKits()
                    && !action.hasPPSKits()
                    && !action.hasMenuPricingKits()
                    && !action.hasTyres()
                    && action.getKitsManual().size()==0
                    && action.getWFGT().getId()==0
                    && action.wfdat.getId()==0
                    && !action.hasCampaigns()) {
                // In tracking mode 1 a status-4 action keeps its arrow and container even with no
                // elements, because expanding it shows the total tracking time.
                if(Globals.getvTracking(getActivity())==1) {
                    if(action.status!=4) {
                        ivArrow.setVisibility(View.INVISIBLE);
                        llActionElementsContainer.setVisibility(View.GONE);
                    }
                } else {
                    ivArrow.setVisibility(View.INVISIBLE);
                    llActionElementsContainer.setVisibility(View.GONE);
                }
            }

            // Enable the item depends on tracking type
            if(Globals.getvTracking(getActivity())==1) {
                if (action.status == 3 ||
                        action.status == 5 ||
                        action.status == 6) {
                    ibTracking.setVisibility(View.VISIBLE);
                    // No tracking id shows add, a tracking without an end time shows play, and one
                    // with an end time shows stop.
                    if (action.last_tracking_id == 0)
                        ibTracking.setImageResource(R.drawable.tracking_add);
                    else {
                        if (action.tracking_end_time == null)
                            ibTracking.setImageResource(R.drawable.player_play);
                        else {
                            if (action.tracking_end_time != null)
                                ibTracking.setImageResource(R.drawable.player_stop);
                        }
                    }
                } else {
                    if (action.status == 4) {
                        ibTracking.setVisibility(View.VISIBLE);
                        ibTracking.setImageResource(R.drawable.tracking_restore);
                    } else {
                        if (action.status == 7) {
                            ibTracking.setVisibility(View.VISIBLE);
                            ibTracking.setImageResource(R.drawable.warning);
                        }
                    }
                }
                ivMore.setVisibility(View.GONE);
            } else {
                ibTracking.setVisibility(View.GONE);
                // Outside mode 1, ivMore is shown for status 3 and above except 4, and status 4
                // shows the replay icon. Statuses below 3 use INVISIBLE, so the icon keeps its
                // space in the row.
                if(action.status >= 3
                        && action.status!= 4) {
                    ivMore.setVisibility(View.VISIBLE);
                    ibTracking.setImageResource(R.drawable.more);
                }  else {
                    if(action.status == 4) {
                        ivMore.setVisibility(View.VISIBLE);
                        ivMore.setImageResource(R.drawable.replay);
                    } else
                        ivMore.setVisibility(View.INVISIBLE);
                }
            }

            // Click listener layout action
            lyAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This is the same element rule as the arrow check above, and the two must
                    // stay in sync. && binds tighter than ||, so the last term reads (status 4 and
                    // tracking mode 1). In that mode a status-4 action stays expandable with no
                    // elements, so its total tracking time can be shown.
                    if (action.hasOffers() || action.hasKits()
                            || action.hasPPSKits() || action.hasMenuPricingKits()
                            || action.hasTyres()
                            || action.getWFGT().getId()>0
                            || action.getKitsManual().size()!=0
                            || action.wfdat.getId()>0
                            || action.hasCampaigns()
                            || action.status==4 && Globals.getvTracking(getActivity())==1)
                    {
                        if(llActionElementsContainer.getVisibility()==View.GONE) {
                            llActionElementsContainer.setVisibility(View.VISIBLE);
                            ivArrow.setImageResource(R.drawable.arrow_up);

                            if(action.status==4 && Globals.getvTracking(getActivity())==1) {
                                llActionTotalTrackingTime.setVisibility(View.VISIBLE);
                                String total_tracking_time = getText(R.string.title_total_duration)+":";
                                tvTitleTotalTrackingTime.setText(total_tracking_time);
                                // String.format uses the default locale, so 1.5 hours shows as
                                // "1.50 h" in some locales and "1,50 h" in others.
                                String total_tracking_time_value = String.format("%.2f", action.total_tracking_time) + " h";
                                tvTotalTrackingTime.setText(total_tracking_time_value);
                            }

                        } else {
                            llActionElementsContainer.setVisibility(View.GONE);
                            ivArrow.setImageResource(R.drawable.arrow_down);
                            llActionTotalTrackingTime.setVisibility(View.GONE);
                        }
                    }

                    dismissAllTooltips();
                };
            });

            // Change theme color from icons
            hlfooter.setBackgroundColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(getActivity(), ivArrow, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
            Theme.setImageViewEnabled(getActivity(), ibTracking, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
            Theme.setImageViewEnabled(getActivity(), ivMore, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

            // With the kit privilege, the elements button looks enabled when the action has any
            // kit, manual kit, tyre, GT estimate, PPS or menu pricing kit, or a comment. Without
            // the privilege it looks enabled only when there is no comment. Only the tint changes
            // here.
            if(Globals.getvMechanicKitPrivilege()==1) {
                // Set enabled Kit button
                Theme.setImageViewEnabled(Utils.getExActivity(this), btnElements, actions.get(i).hasKits() || actions.get(i).getKitsManual().size()>0
                                                                                || actions.get(i).hasTyres() || actions.get(i).getWFGT().getId()>0
                                                                                || actions.get(i).hasPPSKits() || actions.get(i).hasMenuPricingKits() || actions.get(i).hasComment());
            } else {
                Theme.setImageViewEnabled(Utils.getExActivity(this), btnElements, !actions.get(i).hasComment());
            }

            // Listener to save text changes
            TextWatcher tvWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                    // Skips the update when the activity is gone or the list is null.
                    if(Utils.getExActivity(ExMainFragment.this)!=null)
                        if(actions!=null) {
                            if(actions.get(position)!=null) {
                                // The changed flag is raised only when the new text differs
                                // ignoring case, but the text is stored either way. A case-only
                                // edit is saved without setting the flag.
                                if (!actions.get(position).getAveria().equalsIgnoreCase(text.toString())) {
                                    setAveriasChanged(true);
                                }
                                actions.get(position).setAveria(text.toString());
                            }
                        }

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    btnSend.setVisibility(View.VISIBLE);
                    btnElements.setVisibility(View.VISIBLE);

                    // An empty description disables send and elements, tinting them with explicit
                    // colors rather than the theme's disabled tint. Any text re-enables both, plus
                    // the add-action button.
                    if(editable.length()>0)
                    {
                        btnSend.setEnabled(true);
                        btnElements.setEnabled(true);
                        btnAddAction.setEnabled(true);

                        if(actions.size()>position && (actions.get(position).hasKits() || actions.get(position).getKitsManual().size()>0) ||
                                actions.get(position).hasTyres()  || (actions.get(position).getWFGT().getId()>0)
                                        || actions.get(position).hasPPSKits() || actions.get(position).hasMenuPricingKits() || actions.get(position).hasComment())
                            Theme.setImageViewEnabled(Utils.getExActivity(ExMainFragment.this), btnElements, true);
                        else
                            Theme.setImageViewEnabled(Utils.getExActivity(ExMainFragment.this), btnElements, false);

                        Theme.setImageViewEnabled(Utils.getExActivity(ExMainFragment.this), btnSend, true);

                    }
                    else {
                        btnSend.setEnabled(false);
                        btnElements.setEnabled(false);
                        Theme.setImageViewEnabled(Utils.getExActivity(ExMainFragment.this), btnSend, true, Color.parseColor("#f5f5f5"), Theme.getSecondaryColor());
                        Theme.setImageViewEnabled(Utils.getExActivity(ExMainFragment.this), btnElements, true, Color.parseColor("#f5f5f5"), Theme.getSecondaryColor());
                    }
                }
            };

            // Load text
            tvActionDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(String.format("%s", action.getAveria())))));
            // The watcher is attached only after the initial setText, so filling the field from
            // the stored action does not run onTextChanged or mark the actions as changed.
            // Swapping these two lines would flag every freshly loaded list as edited.
            tvActionDescription.addTextChangedListener(tvWatcher);
            // Each time the description gains focus, the action search starts for this row.
            tvActionDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b)
                    {
                        // Start to search action
                        showSearchActions(position, action);
                    }
                }
            });

            // Tracking button of the action
            ibTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(createting_access==false) {
                        createting_access=true;

                        // The button stays disabled and createting_access stays set until a dialog
                        // button is pressed. Statuses 3 to 7, except 4, open the tracking menu
                        // instead.
                        ibTracking.setEnabled(false);
                        if (action.status >= 3 &&
                                action.status<=7 && action.status!=4) {
                            showBeforeActionTrackingMenu(ibTracking, position);

                        } else {
                            // Status 4 asks to restore tracking; confirming moves the action to
                            // status 6 and re-enables the button.
                            if (action.status == 4) {
                                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        updateActionStatus(6, position);
                                        ibTracking.setEnabled(true);
                                        createting_access=false;
                                    }
                                };

                                DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        ibTracking.setEnabled(true);
                                        createting_access=false;
                                    }
                                };
                                Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_restore_tracking), getString(R.string.si), yesListener, getString(R.string.no), noListener, false);

                            }
                        }
                    }

                    dismissAllTooltips();

                }
            });

            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For status 4 this restores to status 6 directly, without checking or setting
                    // createting_access. Other statuses disable the button, set the flag, and open
                    // the status menu after 180 ms.
                    if(action.status == 4) {
                        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                updateActionStatus(6, position);
                            }
                        };

                        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        };
                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_restore_tracking), getString(R.string.si), yesListener, getString(R.string.no), noListener, false);

                    }
                    else {
                        Utils.hideKeyboard(getActivity());
                        if (!createting_access) {
                            ivMore.setEnabled(false);
                            createting_access = true;
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            showActionChangeStatus(ivMore, position);
                                        }
                                    }, 180);
                        }
                    }
                    dismissAllTooltips();
                }
            });


            // Status label and card background color
            switch(action.status){
                case 0:
                    tvStatus.setText(R.string.title_action_pending_sending);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#70707070"));
                    break;
                case 1:
                    tvStatus.setText(R.string.action_status_1);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#80fcb285"));
                    break;
                case 2:
                    tvStatus.setText(R.string.action_status_2);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#80fcb285"));
                    break;
                case 3:
                    tvStatus.setText(R.string.action_status_3);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#8028a745"));
                    break;
                case 4:
                    tvStatus.setText(R.string.action_status_4);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#8028a745"));
                    break;
                case 5:
                    tvStatus.setText(R.string.action_status_5);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#800047ba"));
                    break;
                case 6:
                    tvStatus.setText(R.string.action_status_6);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#80F31717"));
                    break;
                case 7:
                    tvStatus.setText(R.string.action_status_7);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#80F4D825"));
                    break;
                case 11:
                    tvStatus.setText(R.string.action_status_11);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#80F4D825"));
                    break;
            }

            rlMedia.setVisibility(View.VISIBLE);
                // The badge shows the media count when it is above zero; the bottom margin is then
                // 0, otherwise 8. setMargins takes pixels, so these margins do not scale with
                // screen density.
                if (action.media_elements>0) {
                    tvBadgeMedia.setVisibility(View.VISIBLE);
                    tvBadgeMedia.setText(action.media_elements.toString());

                    //scale the view
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.ExBtnCamera),
                            (int) getResources().getDimension(R.dimen.ExBtnCamera));
                    params.setMargins(0, 8, 0, 0);
                    ivMedia.setLayoutParams(params);
                    Theme.setImageViewEnabled(Utils.getExActivity(this), ivMedia, true);
                } else {
                    tvBadgeMedia.setVisibility(View.INVISIBLE);

                    //scale the view
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.ExBtnCamera),
                            (int) getResources().getDimension(R.dimen.ExBtnCamera));
                    params.setMargins(0, 8, 0, 8);
                    ivMedia.setLayoutParams(params);
                    Theme.setImageViewEnabled(getActivity(), ivMedia, false);
                }

            // mutate() gives this badge its own drawable state. Without it, the color filter could
            // also tint other views built from the same drawable resource.
            Drawable background = tvBadgeMedia.getBackground();
            background.mutate();
            background.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            tvBadgeMedia.setBackground(background);

            rlMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The media screen opens only while createting_access is clear. The flag is
                    // set here and not cleared in this method.
                    if (!createting_access) {
                        createting_access = true;
                        Utils.getExActivity(ExMainFragment.this).showMediaValidatedAction(action.getId(), action.from_ra, action.from_id, action.getAveria());
                    }
                    dismissAllTooltips();
                }
            });

            // Add offers/kits to the action
            if(llActionElementsContainer.getChildCount()>0)
                llActionElementsContainer.removeAllViews();

            if (action.getOffers().size() > 0) {
                for (int _i = 0; _i < action.getOffers().size(); _i++) {
                    Oferta oferta = (Oferta) action.getOffers().get(_i);
                    LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                    if(aspectRatio<=1.5)
                        _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                    // Load layout elements
                    ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                    TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                    ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);

                    _ivtipo.setImageResource(R.drawable.btnofertas_big);
                    Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                    // The code cell reads "(units) code"; for example, 2 units of code X shows
                    // "(2) X". Kits and tyres use the same format.
                    _tvCode.setText("(" + String.valueOf(oferta.getUnidades()) + ") " + oferta.getcodigo());
                    _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(oferta.getDescripcionC()))));
                    _tvDescription.setCollapsed(false);
                    llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            if (action.getKits().size() > 0) {
                for (int _i = 0; _i < action.getKits().size(); _i++) {
                    final KitTipo kit = (KitTipo) action.getKits().get(_i);
                    LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                    if(aspectRatio<=1.5)
                        _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                    final LinearLayout _ly1 = (LinearLayout) _rowView.findViewById(R.id.ly1);
                    // Load layout elements
                    ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                    TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                    ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);

                    _ly1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // bShownDetalls is shared by every detail row of every action, so only
                            // one detail screen can be started until it is cleared again.
                            if(!bShownDetalls) {
                                bShownDetalls=true;
                                Intent i = new Intent(ExMainFragment.this.getActivity(), KitParts.class);
                                // Parameters to pass in the intent
                                Bundle bundle = new Bundle();
                                bundle.putLong("id", kit.getId());
                                bundle.putLong("wf_kit_id", kit.wf_kit_id);
                                bundle.putString("codigo", kit.getCodigo());
                                bundle.putString("descripcion", kit.getDescorta());
                                bundle.putInt("checklist", 0);
                                bundle.putLong("importer", kit.getImportador());
                                bundle.putString("id_reception", getReparation().getId().toString());
                                bundle.putBoolean("finalizada", false);
                                bundle.putLong("workfile_id", 0);
                                // Kits open with source 1, workfile 0 and a reception not marked
                                // finished. The other detail screens pass source 3 and the
                                // reparation's workfile id.
                                bundle.putInt("source", 1);
                                i.putExtras(bundle);
                                // Kit parts use request code 36. Manual kits, GT and DAT share 97
                                // and are told apart by their boolean extra, and campaigns use 34.
                                // Calling the fragment's startActivityForResult sends the result
                                // back to this fragment.
                                ExMainFragment.this.startActivityForResult(i, 36);
                            }
                        }
                    });

                    switch(kit.getTipo()) {
                        case 1:
                            _ivtipo.setImageResource(R.drawable.icon_car);
                            break;
                        case 2:
                            _ivtipo.setImageResource(R.drawable.danys);
                            break;
                        case 3:
                            _ivtipo.setImageResource(R.drawable.icon_roda);
                            break;
                        case 4:
                            _ivtipo.setImageResource(R.drawable.icon_list);
                            break;
                        case 5:
                            _ivtipo.setImageResource(R.drawable.checklist_kits);
                            break;
                    }

                    // This runs after the type switch, so kits with from_file 2 or 3 always show
                    // the car icon whatever their type. Types outside 1 to 5 keep the layout's
                    // icon.
                    if(kit.from_file==2 ||
                            kit.from_file==3)
                        _ivtipo.setImageResource(R.drawable.icon_car);

                    Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                    _tvCode.setText("(" + String.valueOf(kit.getUnidades()) + ") " + kit.getCodigo());
                    String _descripcion = kit.getDescorta();
                    String[] _separated_description = null;
                    String _separated_line1 = "";
                    String _separated_line2 = "";

                    if(_descripcion!=null && !_descripcion.isEmpty())
                        _separated_description = _descripcion.split("<br/>");

                    if(_separated_description!=null) {
                        _separated_line1 = _separated_description[0];
                        for(int j = 1; j < _separated_description.length; j++)
                        {
                            if(j>1) _separated_line2 += "\n";
                            _separated_line2 += _separated_description[j];
                        }
                    }

                    if(_separated_line2.length()>0) {
                        String _exKitDescription = _separated_line1 + "\n" + _separated_line2;

                        SpannableString _spannable_descrip = new SpannableString(_exKitDescription);
                        _spannable_descrip.setSpan(new RelativeSizeSpan(0.8f), _separated_line1.length(), _exKitDescription.length(), 0);

                        _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(_spannable_descrip.toString()))));
                    } else
                        _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(_separated_line1))));

                    _tvDescription.setCollapsed(false);
                    llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            if (action.getKitsManual().size() > 0) {
                for (int _i = 0; _i < action.getKitsManual().size(); _i++) {
                    final KitManual kitmanual = (KitManual) action.getKitsManual().get(_i);
                    LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                    if(aspectRatio<=1.5)
                        _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                    // Load layout elements
                    ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                    TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                    ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);
                    final LinearLayout _ly1 = (LinearLayout) _rowView.findViewById(R.id.ly1);

                    _ivtipo.setImageResource(R.drawable.calculator);
                    _ly1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!bShownDetalls) {
                                bShownDetalls=true;
                                Intent i = new Intent(ExMainFragment.this.getActivity(), ManualKitLabourSparepart.class);
                                // Parameters to pass in the intent
                                Bundle bundle = new Bundle();
                                bundle.putLong("id", kitmanual.getId());
                                bundle.putString("description", kitmanual.getDescripcion());
                                bundle.putString("reception_id", getReparation().getId().toString());
                                bundle.putLong("workfile_id", getReparation().getWorkfileId());

                                bundle.putBoolean("manual_kit", true);
                                bundle.putInt("source", 3);
                                i.putExtras(bundle);
                                startActivityForResult(i, 97);
                            }
                        }
                    });

                    Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                    // Manual kits have no code, so "M" marks them; GT and DAT rows use "GT" and
                    // "DAT" the same way.
                    _tvCode.setText("M");
                    _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(kitmanual.getDescripcion()))));
                    _tvDescription.setCollapsed(false);
                    llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            if (action.getTyres().size() > 0) {
                for (int _i = 0; _i < action.getTyres().size(); _i++) {
                    Tyre tyre = (Tyre) action.getTyres().get(_i);
                    LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                    if(aspectRatio<=1.5)
                        _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                    // Load layout elements
                    ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                    TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                    ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);

                    _ivtipo.setImageResource(R.drawable.icon_roda);
                    Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                    _tvCode.setText("(" + String.valueOf(tyre.getUnits()) + ") " + tyre.getReference());
                    _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(tyre.getComercialName()))));
                    _tvDescription.setCollapsed(false);
                    llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            // GT
            if(action.getWFGT().getId()>0) {
                final WFGT kitGT = action.getWFGT();
                LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                if(aspectRatio<=1.5)
                    _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                // Load layout elements
                ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);
                final LinearLayout _ly1 = (LinearLayout) _rowView.findViewById(R.id.ly1);

                _ivtipo.setImageResource(R.drawable.gtestimate);
                _ly1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!bShownDetalls) {
                            bShownDetalls=true;
                            Intent i = new Intent(ExMainFragment.this.getActivity(), ManualKitLabourSparepart.class);
                            // Parameters to pass in the intent
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", kitGT.getId());
                            bundle.putString("description", kitGT.getDescription());
                            bundle.putString("reception_id", getReparation().getId().toString());
                            bundle.putLong("workfile_id", getReparation().getWorkfileId());

                            bundle.putBoolean("kit_gt", true);
                            bundle.putInt("source", 3);
                            i.putExtras(bundle);
                            startActivityForResult(i, 97);
                        }
                    }
                });

                Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                _tvCode.setText("GT");
                _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(kitGT.getDescription()))));
                _tvDescription.setCollapsed(false);
                llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // WF Dat
            if(action.wfdat.getId()>0) {
                final WFDATIberica wfDat = action.wfdat;
                LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                if(aspectRatio<=1.5)
                    _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                // Load layout elements
                ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);
                final LinearLayout _ly1 = (LinearLayout) _rowView.findViewById(R.id.ly1);

                _ivtipo.setImageResource(R.drawable.dat);
                _ly1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!bShownDetalls) {
                            bShownDetalls=true;
                            Intent i = new Intent(ExMainFragment.this.getActivity(), ManualKitLabourSparepart.class);
                            // Parameters to pass in the intent
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", wfDat.getId());
                            bundle.putString("description", wfDat.getDescription());
                            bundle.putString("reception_id", getReparation().getId().toString());
                            bundle.putLong("workfile_id", getReparation().getWorkfileId());

                            bundle.putBoolean("kit_dat", true);
                            bundle.putInt("source", 3);
                            i.putExtras(bundle);
                            startActivityForResult(i, 97);
                        }
                    }
                });

                Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                _tvCode.setText("DAT");
                _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(wfDat.getDescription()))));
                _tvDescription.setCollapsed(false);
                llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // Campaigns
            if(action.campaigns.size()>0) {
                for (int _i = 0; _i < action.campaigns.size(); _i++) {
                    final Campana campana = action.campaigns.get(_i);
                    LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                    if(aspectRatio<=1.5)
                        _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                    // Load layout elements
                    ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                    TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                    ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);

                    _ivtipo.setImageResource(R.drawable.warning);

                    // Only campaigns with parts are clickable, and their listener is on the whole
                    // row rather than on ly1.
                    if (campana.hasParts()) {
                        _rowView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!bShownDetalls) {
                                    bShownDetalls = true;
                                    // Show Campaign details with parts
                                    Intent i = new Intent(ExMainFragment.this.getActivity(), CampaignDetail.class);
                                    // Parameters to pass in the intent
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("campaign", campana);
                                    i.putExtras(bundle);
                                    startActivityForResult(i, 34);
                                }
                            }
                        });
                    }

                    Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                    // With a code, the code fills the code cell and the name goes below. Without
                    // one, the name takes the code cell and the description is left blank.
                    if(campana.code!=null && !campana.code.isEmpty()) {
                        _tvCode.setText(campana.code);
                        _tvDescription.setText(campana.getCampana());
                    }
                    else {
                        _tvCode.setText(campana.getCampana());
                        _tvDescription.setText("");
                    }
                    _tvDescription.setCollapsed(false);
                    llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            llActionsContainer.addView(rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // The container is shown once any card is added. With an empty list this line is never
            // reached, and visibility stays as it was.
            llActionsContainer.setVisibility(View.VISIBLE);

            // Dealer-type specific: disable the action icons
            if (CheckDealerType.Companion.IsAurgi(getActivity())) {
                disableActionsIcons(rowView);
            }
        }

    }

}
