package ifs.ra.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandlerAddTracking;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateActionStatus;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Holds the action list of the current reparation and sends tracking and status changes through
 * sync handlers that report back to this fragment as their delegate.
 */
@SuppressWarnings("unchecked")
public class ExMainFragment extends BaseFragment implements SyncHandlerDelegate {

    /**
     * Indexed by the pos values passed to the menu and to updateActionStatus. Any pos used with
     * this list must be within its current size.
     */
    public ArrayList<Averia> actions = new ArrayList<Averia>();

    /**
     * The chained assignment also sets bSendAll to false.
     */
    public Boolean bSendAll_refresh = bSendAll = false;
    /**
     * Replaced on every addTracking or addCloseTracking call. A handler that is still running is
     * not stopped here.
     */
    private SyncHandlerAddTracking handlerAddTracking = null;
    /**
     * Replaced on every updateActionStatus call, like handlerAddTracking.
     */
    private SyncHandlerUpdateActionStatus handlerUpdateActionStatus = null;
    /**
     * Set to true by every update* method and by setAveriasChanged(true).
     */
    private boolean vAvariesChanged = false;

    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean createting_access;

    /**
     * Builds the status popup for the action at pos. The first section is a title. The second
     * holds start, stop, pending pieces, received pieces and performed, each greyed or enabled
     * from the action's current status.
     */
    private void showActionChangeStatus(final View btnMore, final int pos) {
        try {
            final MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
            builder.setDropdownGravity(Gravity.END);

            builder.section(new Function1<MaterialPopupMenuBuilder.SectionHolder, Unit>() {
                public Unit invoke(MaterialPopupMenuBuilder.SectionHolder holder) {
                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.cag_actions));
                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    return Unit.INSTANCE;
                }
            });

            builder.section(new Function1<MaterialPopupMenuBuilder.SectionHolder, Unit>() {
                public Unit invoke(MaterialPopupMenuBuilder.SectionHolder holder) {
                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.title_tracking_start));

                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            // Each icon is rescaled to a 38 dp square through
                            // Utils.convertDpToPixel. The cast to int drops any fractional pixel.
                            Bitmap imageBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_play)).getBitmap();
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable icon = new BitmapDrawable(getResources(), imageBitmap);

                            holder.setIconDrawable(icon);

                            // Start is greyed out and leaves the menu open for statuses 4, 5 and
                            // 7. Status 5 is what this item sets, and 4 and 7 are set by the
                            // performed and pending-pieces items. The callback checks the same
                            // statuses again, so tapping the greyed item does nothing.
                            if (actions.get(pos).status == 5 || actions.get(pos).status == 7 || actions.get(pos).status == 4) {
                                if (actions.get(pos).status == 4) {
                                    holder.setIconColor(Theme.getDisabledColor());
                                    holder.setDismissOnSelect(false);
                                }else {
                                    holder.setIconColor(Theme.getDisabledColor());
                                    holder.setDismissOnSelect(false);
                                }
                            } else {
                                holder.setIconColor(Theme.getSecondaryColor());
                            }

                            holder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    // The status is read again at tap time rather than captured
                                    // when the menu was built, so the check matches the list as it
                                    // is when the item is selected.
                                    if (actions.get(pos).status == 5 || actions.get(pos).status == 7 || actions.get(pos).status == 4) {

                                    } else {
                                        // When Globals.getvTracking is 2, a status change needs an
                                        // open reparation tracking, meaning
                                        // reparation_last_tracking_id is not 0 and
                                        // reparation_tracking_end_time is null. Otherwise only a
                                        // message is shown and the status is left unchanged.
                                        if (Globals.getvTracking(getActivity()) == 2 && (getReparation().reparation_last_tracking_id == 0 || getReparation().reparation_tracking_end_time != null)) {
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };

                                            Utils.showMessage(getString(R.string.title_tracking_open_is_required), getString(R.string.title_ok), getActivity(), cancelListener);
                                        } else {
                                            final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    // The status changes only after the user confirms.
                                                    // The No button just closes the dialog.
                                                    updateActionStatus(5, pos);
                                                }
                                            };
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };
                                            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_continue), getString(R.string.si), confirmListener, getString(R.string.no), cancelListener, false);
                                        }
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.title_tracking_stop));
                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            Bitmap imageBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_stop)).getBitmap();
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable icon = new BitmapDrawable(getResources(), imageBitmap);

                            holder.setIconDrawable(icon);

                            // Stop is enabled only at status 5, the status start sets. It moves
                            // the action to 6.
                            if (actions.get(pos).status == 5) {
                                holder.setIconColor(Theme.getSecondaryColor());
                            } else if (actions.get(pos).status == 4) {
                                holder.setIconColor(Theme.getDisabledColor());
                                holder.setDismissOnSelect(false);
                            } else {
                                holder.setIconColor(Theme.getDisabledColor());
                                holder.setDismissOnSelect(false);
                            }

                            holder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    // Every status other than 5 makes the tap a no-op, so stop can
                                    // never run before start.
                                    if (actions.get(pos).status == 5) {
                                        if (Globals.getvTracking(getActivity()) == 2 && (getReparation().reparation_last_tracking_id == 0 || getReparation().reparation_tracking_end_time != null)) {
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };

                                            Utils.showMessage(getString(R.string.title_tracking_open_is_required), getString(R.string.title_ok), getActivity(), cancelListener);
                                        } else {
                                            final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    updateActionStatus(6, pos);
                                                }
                                            };
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };
                                            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_continue), getString(R.string.si), confirmListener, getString(R.string.no), cancelListener, false);
                                        }
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.action_status_7));
                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            Bitmap imageBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.warning)).getBitmap();
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable icon = new BitmapDrawable(getResources(), imageBitmap);

                            holder.setIconDrawable(icon);

                            // Pending pieces is enabled for every status except 7 and 4, including
                            // 5 and 6. It moves the action to 7 and is subject to the same
                            // tracking check as start and stop.
                            if (actions.get(pos).status != 7 && actions.get(pos).status != 4) {
                                holder.setIconColor(Theme.getSecondaryColor());
                            } else {
                                holder.setIconColor(Theme.getDisabledColor());
                                holder.setDismissOnSelect(false);
                            }

                            holder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    if (actions.get(pos).status != 7 && actions.get(pos).status != 4) {
                                        if (Globals.getvTracking(getActivity()) == 2 && (getReparation().reparation_last_tracking_id == 0 || getReparation().reparation_tracking_end_time != null)) {
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };

                                            Utils.showMessage(getString(R.string.title_tracking_open_is_required), getString(R.string.title_ok), getActivity(), cancelListener);
                                        } else {
                                            final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    updateActionStatus(7, pos);
                                                }
                                            };
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };
                                            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_question_pending_pieces), getString(R.string.si), confirmListener, getString(R.string.no), cancelListener, false);
                                        }
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.title_received_pieces));
                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            Bitmap imageBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_ok)).getBitmap();
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable icon = new BitmapDrawable(getResources(), imageBitmap);

                            holder.setIconDrawable(icon);

                            // Received pieces is enabled only at status 7 and moves the action
                            // back to 6. Unlike start, stop and pending pieces, it skips the
                            // tracking check.
                            if (actions.get(pos).status == 7) {
                                holder.setIconColor(Theme.getSecondaryColor());
                            } else {
                                holder.setIconColor(Theme.getDisabledColor());
                                holder.setDismissOnSelect(false);
                            }

                            holder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {

                                    if (actions.get(pos).status == 7) {
                                        final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                updateActionStatus(6, pos);
                                            }
                                        };
                                        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        };
                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_continue), getString(R.string.si), confirmListener, getString(R.string.no), cancelListener, false);
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.title_action_performed));
                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            Bitmap imageBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.check)).getBitmap();
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable icon = new BitmapDrawable(getResources(), imageBitmap);

                            holder.setIconDrawable(icon);

                            // Performed is blocked at 7 and 4 and otherwise sets 4. Once an action
                            // is at 4, every item in this menu is greyed out and ignores taps.
                            // Like received pieces, it skips the tracking check.
                            if (actions.get(pos).status == 7 || actions.get(pos).status == 4) {
                                holder.setIconColor(Theme.getDisabledColor());
                                holder.setDismissOnSelect(false);
                            } else {
                                holder.setIconColor(Theme.getSecondaryColor());
                            }

                            holder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    if (actions.get(pos).status != 7 && actions.get(pos).status != 4) {
                                        final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                updateActionStatus(4, pos);
                                            }
                                        };
                                        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        };
                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_tracking_action_performed), getString(R.string.si), confirmListener, getString(R.string.no), cancelListener, false);
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    return Unit.INSTANCE;
                }
            });

            builder.build();
            // The popup is anchored to btnMore and opens toward the end side set by
            // setDropdownGravity.
            builder.build().show(getActivity(), btnMore);
        } finally {
            // Prevent new submissions for 100ms
            new Handler().postDelayed(new Runnable() {
                                                     public void run() {
                                                         // This runs from the finally block, so the flag and
                                                         // the button are reset even if building or showing
                                                         // the menu throws. The reset happens 100 ms later on
                                                         // the looper of the calling thread.
                                                         createting_access = false;
                                                         btnMore.setEnabled(true);
                                                     }
                                                 }, 100
            );
        }
    }

    /**
     * source 0 tracks the action at pos, and source 2 tracks the reparation itself. pos is read
     * only when source is 0. For any other source no ref id is set, but the handler still starts
     * with the workfile, user and source.
     */
    public void addTracking(int pos, int source) {
        // source: 0 ACTION, 2 REPARATION
        long id = 0L;
        if(source == 0)
            id = actions.get(pos).getId();

            Utils.getExActivity(this).loading();
            handlerAddTracking = new SyncHandlerAddTracking(getActivity(), this);

            if(source == 0){
                handlerAddTracking.setRefId(id);
            }else if(source == 2){
                handlerAddTracking.setRefId(getReparation().getId());
            }

            handlerAddTracking.setWorkfileId(getReparation().getWorkfileId());
            handlerAddTracking.setTrackingUserId(Globals.getvUserID());
            handlerAddTracking.setSource(source);
            handlerAddTracking.start();
    }

    /**
     * Unlike addTracking, the caller passes the ref id directly. close_tracking_id is copied onto
     * the handler before start.
     */
    public void addCloseTracking(long id, int source, long close_tracking_id) {
        Utils.getExActivity(this).loading();
        handlerAddTracking = new SyncHandlerAddTracking(getActivity(), this);
        handlerAddTracking.setRefId(id);
        handlerAddTracking.setWorkfileId(getReparation().getWorkfileId());
        handlerAddTracking.setTrackingUserId(Globals.getvUserID());
        handlerAddTracking.setSource(source);
        handlerAddTracking.close_tracking_id = close_tracking_id;
        handlerAddTracking.start();
    }

    /**
     * Looks up the action id from pos before the request starts, so pos must still point at the
     * same action when the dialog is confirmed.
     */
    public void updateActionStatus(int status, int pos) {
        Long id = actions.get(pos).getId();

        // Set before the handler starts, so it is already true when any delegate callback runs.
        bSendAll_refresh = true;

        Utils.getExActivity(this).loading();
        handlerUpdateActionStatus = new SyncHandlerUpdateActionStatus(getActivity(), this);
        handlerUpdateActionStatus.setId(id);
        handlerUpdateActionStatus.setStatus(status);
        handlerUpdateActionStatus.start();
    }

    /**
     * Only true is passed on to the activity. Passing false clears the local flag but leaves the
     * activity's flag untouched.
     */
    public void setAveriasChanged(boolean vAvariesChanged){
        this.vAvariesChanged = vAvariesChanged;
        if(vAvariesChanged){
            Utils.getExActivity(this).setAveriasHasChanged(true);
        }
    }

    /**
     * The change flag, saveAveries and loadActions always run, even when kitsManual is null and no
     * kits were replaced.
     */
    public void updateAveries(int pos, ArrayList<KitManual> kitsManual){
        vAvariesChanged = true;
        if(kitsManual != null){
            // borrar vacios
            for(int i = kitsManual.size()-1; i >= 0; i--){
                // The list is walked from the end, so each removal only shifts entries that have
                // already been checked. For example, a list of three with the last two empty keeps
                // one entry.
                KitManual item = kitsManual.get(i);
                // Entries with an empty description are removed from the caller's list itself, not
                // from a copy.
                if(item.getDescripcion().isEmpty())
                    kitsManual.remove(item);
            }

            // get(pos) throws for an out-of-range pos instead of returning null, so this check
            // only covers null entries stored in the list.
            if(getReparation().getActions().get(pos) != null) {
                ((Averia) getReparation().getActions().get(pos)).setKitsManual(kitsManual);
            }
        }

        // saveAveries runs before loadActions in all three update methods, so the list is reloaded
        // after the change is saved.
        saveAveries();
        loadActions();
    }

    /**
     * Replaces the WFGT of the action at pos, then saves and reloads the list in the same order as
     * updateAveries.
     */
    public void updateGT(int pos, WFGT wf){
        vAvariesChanged = true;
        if(getReparation().getActions().get(pos) != null) {
            ((Averia) getReparation().getActions().get(pos)).setWFGT(wf);
        }
        saveAveries();
        loadActions();
    }

    /**
     * Replaces wfdat on the action at pos, then saves and reloads the list in the same order as
     * updateAveries.
     */
    public void updateDAT(int pos, WFDATIberica wf){
        vAvariesChanged = true;
        if(getReparation().getActions().get(pos) != null) {
            ((Averia) getReparation().getActions().get(pos)).wfdat = wf;
        }
        saveAveries();
        loadActions();
    }
}
