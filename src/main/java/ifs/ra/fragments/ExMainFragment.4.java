package ifs.ra.fragments;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder.ItemHolder;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder.SectionHolder;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetTotalTime;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Fragment that lists actions and opens a per-row tracking popup. It passes itself as the delegate
 * of the SyncHandlerGetTotalTime request started in showBeforeActionTrackingMenu.
 */
public class ExMainFragment extends BaseFragment implements SyncHandlerDelegate
{
    private ConstraintLayout llfragmentmain;

    /**
     * Rows are addressed by position. Menu items read actions.get(pos) once when the menu is built
     * and again when an item is tapped. If the list changes in between, the tap checks whatever
     * now sits at that index.
     */
    public ArrayList<Averia> actions = new ArrayList<Averia>();

    /**
     * Static, so it is shared by every instance. The finally block of showActionTrackingMenu sets
     * it back to false 50 ms after the menu is built, even if building failed.
     */
    public static boolean createting_access = false;

    /**
     * pos_tmp and btnTracking_tmp are saved before the total-time request starts, so the row and
     * the anchor view are still available after it. The direct branch reads them as well.
     */
    private int pos_tmp;
    private View btnTracking_tmp;
    private SyncHandlerGetTotalTime handlerGetTotalTime = null;
    /**
     * Static guard for the start and stop confirmations. It is set to true before the dialog opens
     * and cleared only by that dialog's Yes or No listener. While it is true, the start and stop
     * items do nothing.
     */
    public static boolean creatingActionTracking = false;
    private int action_pos = 0;

    /**
     * Sets up the assigned-users icon of one row. With no users the icon is hidden. Otherwise,
     * tapping it shows a tooltip with the user names. The tooltip uses the secondary colour when
     * the logged-in user is among the assigned users, and the disabled colour when not.
     */
    private void addActionUsers(final Averia act, View pnlUsers)
    {
        // Botones de asignados
        ImageView ivUser = pnlUsers.findViewById(R.id.ivUser);
        if(act.users.size() > 0)
        {
            String users = act.getUsersNames();
            // The tooltip is anchored to ivUser and placed inside llfragmentmain. The builder is
            // captured by the listener and built again on every tap.
            ToolTip.Builder builder = new ToolTip.Builder(getActivity(), ivUser, llfragmentmain, users, 0);
            builder.setTextAppearance(R.style.TooltipTextAppearance);
            // Any exception from the colour or theme calls is swallowed. The click listener below
            // is still attached, and the tooltip then shows with the builder's default colours.
            try
            {
                if(act.hasUser(Globals.getvUserID()))
                {
                    builder.setBackgroundColor(Theme.getSecondaryColor());
                    Theme.setImageViewEnabled(getActivity(), ivUser, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
                }
                else
                {
                    builder.setBackgroundColor(Theme.getDisabledColor());
                    Theme.setImageViewEnabled(getActivity(), ivUser, true, Theme.getDisabledColor(), Theme.getDisabledColor());
                }
            }
            catch(Exception e)
            {
            }
            // Configure listener
            final ToolTipsManager mToolTipsManager = new ToolTipsManager();
            // One manager is added per row that has users, so dismissAllTooltips can reach every
            // tooltip that may be open.
            _tooltipManagers.add(mToolTipsManager);
            ivUser.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Close the tooltips of all rows first, so only one is visible at a time.
                    dismissAllTooltips();
                    mToolTipsManager.show(builder.build());
                }
            });
        }
        else
        {
            // INVISIBLE, not GONE, so the icon still takes its space in the row layout.
            ivUser.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Chained assignment. It sets the inherited bSendAll to false and then gives bSendAll_refresh
     * the same value. Field initialisers run in textual order, after the superclass constructor.
     */
    public Boolean bSendAll_refresh = bSendAll = false;

    /**
     * Declared after addActionUsers but initialised when the object is built, so it exists before
     * any row is set up.
     */
    private ArrayList<ToolTipsManager> _tooltipManagers = new ArrayList<ToolTipsManager>();

    /**
     * Descarta todos los tooltips visibles
     */
    public void dismissAllTooltips()
    {
        for (int i = 0; i < _tooltipManagers.size(); i++)
            _tooltipManagers.get(i).dismissAll();
    }

    /**
     * Running tracked time for the row whose menu is opening. It is reset to 0 on every request
     * and shown only when that row has an open tracking.
     */
    private double totalTime = 0;

    /**
     * An open tracking means last_tracking_id > 0 and no tracking_end_time. For an open tracking,
     * the current total is requested first. Otherwise the menu opens at once.
     */
    private void showBeforeActionTrackingMenu(View btnTracking, int pos)
    {

        btnTracking_tmp = btnTracking;
        pos_tmp = pos;
        // Reset so a value fetched for an earlier row never appears in this row's menu.
        totalTime = 0;
        // This is the same condition the time section uses to choose totalTime. A value is
        // therefore fetched exactly when it will be shown.
        if(actions.get(pos).last_tracking_id > 0 && actions.get(pos).tracking_end_time == null)
        {
            handlerGetTotalTime = new SyncHandlerGetTotalTime(getActivity(), this);
            handlerGetTotalTime.setActionId(actions.get(pos).getId());
            handlerGetTotalTime.start();
        }
        else
        {
            showActionTrackingMenu(btnTracking_tmp, pos_tmp);
        }
    }

    /**
     * Builds and shows the popup for row pos, anchored to btnTracking. Items that do not apply are
     * drawn in the disabled colour and keep the menu open when tapped. Their callbacks check the
     * same condition again, so tapping them has no effect.
     */
    private void showActionTrackingMenu(View btnTracking, int pos)
    {

        try
        {
            MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
            builder.setDropdownGravity(Gravity.END);

            // Encabezado CAG (Actions)
            builder.section(new Function1<SectionHolder, Unit>()
            {
                @Override
                public Unit invoke(SectionHolder section)
                {
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder actions)
                        {
                            actions.setLabel(getString(R.string.cag_actions));

                            actions.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            return null;
                        }
                    });
                    return null;
                }
            });
            // Opciones del tracking
            builder.section(new Function1<SectionHolder, Unit>()
            {
                @Override
                public Unit invoke(SectionHolder section)
                {
                    // Iniciar tracking
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder iniciartracking)
                        {
                            iniciartracking.setLabel(getString(R.string.title_tracking_start));
                            iniciartracking.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            // The drawable must be a bitmap resource. The BitmapDrawable cast
                            // fails for any other drawable type. Every icon is scaled to 38 x 38
                            // dp.
                            Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_play)).getBitmap();
                            playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                            iniciartracking.setIconDrawable(resized);
                            // Start is unavailable while a tracking is open (id not 0 and no end
                            // time), or while status is 7, the value the pending-material item
                            // sets.
                            if((actions.get(pos).last_tracking_id != 0 && actions.get(pos).tracking_end_time == null) || actions.get(pos).status == 7)
                            {
                                iniciartracking.setIconColor(Theme.getDisabledColor());
                                // A disabled item keeps the menu open when tapped, instead of
                                // closing it with no effect.
                                iniciartracking.setDismissOnSelect(false);
                            }
                            else
                            {
                                iniciartracking.setIconColor(Theme.getSecondaryColor());
                            }

                            iniciartracking.setCallback(new Function0<Unit>()
                            {
                                @Override
                                public Unit invoke()
                                {
                                    // Blocks a second start or stop confirmation while one is
                                    // still pending.
                                    if(!creatingActionTracking)
                                    {
                                        // Mirrors the enable test above: id == 0 or end time set,
                                        // and status not 7. That makes this the exact negation of
                                        // the disabled case.
                                        if((actions.get(pos).last_tracking_id == 0 || actions.get(pos).tracking_end_time != null) && actions.get(pos).status != 7)
                                        {
                                            creatingActionTracking = true;
                                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    bSendAll_refresh = true;
                                                    dialog.cancel();
                                                    // Start and stop both call addTracking(pos, 0).
                                                    // Nothing here tells the two apart.
                                                    addTracking(pos, 0);
                                                    // action_pos is assigned after addTracking returns.
                                                    // Anything addTracking reads synchronously from
                                                    // action_pos still sees the previous value.
                                                    action_pos = pos;
                                                    creatingActionTracking = false;
                                                }
                                            };

                                            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    creatingActionTracking = false;
                                                    dialog.cancel();
                                                }
                                            };

                                            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_start_tracking), getString(R.string.si), positiveListener, getString(R.string.no), negativeListener, false);
                                        }
                                    }
                                    return null;
                                }
                            });
                            return null;
                        }
                    });
                    // Parar tracking
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder paraltracking)
                        {
                            paraltracking.setLabel(getString(R.string.title_tracking_stop));
                            paraltracking.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_stop)).getBitmap();
                            playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                            paraltracking.setIconDrawable(resized);
                            // Stop is enabled only for an open tracking: id > 0 and no end time.
                            if(actions.get(pos).last_tracking_id > 0)
                            {
                                if(actions.get(pos).tracking_end_time == null)
                                {
                                    paraltracking.setIconColor(Theme.getSecondaryColor());
                                }
                                else
                                {
                                    paraltracking.setIconColor(Theme.getDisabledColor());
                                    paraltracking.setDismissOnSelect(false);
                                }
                            }
                            else
                            {
                                paraltracking.setIconColor(Theme.getDisabledColor());
                                paraltracking.setDismissOnSelect(false);
                            }

                            paraltracking.setCallback(new Function0<Unit>()
                            {
                                @Override
                                public Unit invoke()
                                {
                                    // Checks the pending-dialog guard and the open-tracking
                                    // condition again at tap time.
                                    if(!creatingActionTracking && actions.get(pos).last_tracking_id > 0 && actions.get(pos).tracking_end_time == null)
                                    {
                                        creatingActionTracking = true;
                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                bSendAll_refresh = true;
                                                dialog.cancel();
                                                addTracking(pos, 0);
                                                action_pos = pos;
                                                creatingActionTracking = false;
                                            }
                                        };

                                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                creatingActionTracking = false;
                                                dialog.cancel();
                                            }
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_finish_tracking), getString(R.string.si), positiveListener, getString(R.string.no), negativeListener, false);
                                    }

                                    return null;
                                }
                            });
                            return null;
                        }
                    });

                    // Pendiente de material
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder pendientematerial)
                        {
                            pendientematerial.setLabel(getString(R.string.action_status_7));
                            pendientematerial.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.warning)).getBitmap();
                            playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                            pendientematerial.setIconDrawable(resized);

                            // Pending material can be set from any status except 7.
                            if(actions.get(pos).status != 7)
                            {
                                pendientematerial.setIconColor(Theme.getSecondaryColor());
                            }
                            else
                            {
                                if(actions.get(pos).status == 7)
                                {
                                    pendientematerial.setIconColor(Theme.getDisabledColor());
                                    pendientematerial.setDismissOnSelect(false);
                                }
                            }

                            pendientematerial.setCallback(new Function0<Unit>()
                            {
                                @Override
                                public Unit invoke()
                                {
                                    // Unlike start and stop, this item and the following ones do
                                    // not check creatingActionTracking.
                                    if(actions.get(pos).status != 7)
                                    {
                                        // Confirm "Sí"
                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                bSendAll_refresh = true;
                                                dialog.cancel();
                                                // Sets status 7, which disables start, pending
                                                // material and performed, and enables received.
                                                updateActionStatus(7, pos);
                                            }
                                        };

                                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.cancel();
                                            }
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_question_pending_pieces), getString(R.string.si), positiveListener, getString(R.string.no), negativeListener, false);
                                    }
                                    return null;
                                }
                            });
                            return null;
                        }
                    });

                    // Recibida material
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder recibidamaterial)
                        {
                            recibidamaterial.setLabel(getString(R.string.title_received_pieces));
                            recibidamaterial.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_ok)).getBitmap();
                            playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                            recibidamaterial.setIconDrawable(resized);
                            // Received is enabled only while status is 7.
                            if(actions.get(pos).status == 7)
                            {
                                recibidamaterial.setIconColor(Theme.getSecondaryColor());
                            }
                            else
                            {
                                recibidamaterial.setIconColor(Theme.getDisabledColor());
                                recibidamaterial.setDismissOnSelect(false);
                            }

                            recibidamaterial.setCallback(new Function0<Unit>()
                            {
                                @Override
                                public Unit invoke()
                                {
                                    if(actions.get(pos).status == 7)
                                    {
                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                bSendAll_refresh = true;
                                                dialog.cancel();
                                                // Sets status 6, which takes the row out of the
                                                // pending-material state.
                                                updateActionStatus(6, pos);
                                            }
                                        };

                                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.cancel();
                                            }
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_continue), getString(R.string.si), positiveListener, getString(R.string.no), negativeListener, false);
                                    }
                                    return null;
                                }
                            });
                            return null;
                        }
                    });

                    // Acción realizada
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder accionrealizada)
                        {
                            accionrealizada.setLabel(getString(R.string.title_action_performed));
                            accionrealizada.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.check)).getBitmap();
                            playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                            accionrealizada.setIconDrawable(resized);
                            // Performed needs at least one tracking recorded (id > 0) and a status
                            // other than 7. An open tracking does not block it.
                            if(actions.get(pos).last_tracking_id > 0 && actions.get(pos).status != 7)
                            {
                                accionrealizada.setIconColor(Theme.getSecondaryColor());
                            }
                            else
                            {
                                accionrealizada.setIconColor(Theme.getDisabledColor());
                                accionrealizada.setDismissOnSelect(false);
                            }

                            accionrealizada.setCallback(new Function0<Unit>()
                            {
                                @Override
                                public Unit invoke()
                                {
                                    if(actions.get(pos).last_tracking_id > 0 && actions.get(pos).status != 7)
                                    {
                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                bSendAll_refresh = true;
                                                dialog.cancel();
                                                // Sets status 4.
                                                updateActionStatus(4, pos);
                                            }
                                        };

                                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.cancel();
                                            }
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_tracking_action_performed), getString(R.string.si), positiveListener, getString(R.string.no), negativeListener, false);
                                    }

                                    return null;
                                }
                            });
                            return null;
                        }
                    });

                    return null;
                }
            });

            // Encabezado final a izquierda tiempos totales
            if(Globals.getvTracking(getActivity()) == 1)
                builder.section(new Function1<SectionHolder, Unit>()
                {
                    @Override
                    public Unit invoke(SectionHolder section)
                    {
                        section.item(new Function1<ItemHolder, Unit>()
                        {
                            @Override
                            public Unit invoke(ItemHolder actiontime)
                            {

                                actiontime.setLabel("");

                                actiontime.setViewBoundCallback(new Function1<View, Unit>()
                                {
                                    @Override
                                    public Unit invoke(View view)
                                    {
                                        changeFontType(view);
                                        return null;
                                    }
                                });


                                // With an open tracking, the label shows the fetched totalTime.
                                // Otherwise it shows the stored total_tracking_time. Both use the
                                // format "tracked / planned".
                                if(actions.get(pos).last_tracking_id > 0 && actions.get(pos).tracking_end_time == null)
                                {

                                    String totalPlanned = "";
                                    String totalTimeTracking = "";
                                    // If formatting throws, the label keeps whatever was set
                                    // before the throw. A failure on the planned value leaves both
                                    // strings empty and gives " / ". A failure on totalTime keeps
                                    // the planned value and gives " / <planned>". The else branch
                                    // has no catch, so its exception goes to the finally block and
                                    // then to the caller.
                                    try
                                    {
                                        totalPlanned = Utils.getTimeFromDoubleToString(actions.get(pos).total_planned_time);
                                        totalTimeTracking = Utils.getTimeFromDoubleToString(totalTime);
                                    }
                                    catch(NumberFormatException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    actiontime.setLabel(totalTimeTracking + " / " + totalPlanned);
                                }
                                else
                                {
                                    String totalTracking = Utils.getTimeFromDoubleToString(actions.get(pos).total_tracking_time);
                                    String totalPlanned = Utils.getTimeFromDoubleToString(actions.get(pos).total_planned_time);
                                    actiontime.setLabel(totalTracking + " / " + totalPlanned);
                                }

                                Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.tracking_add)).getBitmap();
                                // This icon is 38 x 35 dp, unlike the 38 x 38 dp of the other
                                // items.
                                playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(35, getActivity()), true);
                                BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                                actiontime.setIconDrawable(resized);
                                actiontime.setIconColor(Theme.getSecondaryColor());

                                return null;
                            }
                        });
                        return null;
                    }
                });

            // The popup is anchored to btnTracking and opened from the fragment's activity.
            builder.build().show(getActivity(), btnTracking);
        }
        finally
        {
            // Runs whether or not building and showing the menu threw an exception. After 50 ms it
            // clears createting_access and re-enables btnTracking. The no-argument Handler posts
            // to the looper of the calling thread.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {

                    createting_access = false;
                    btnTracking.setEnabled(true);

                }
            }, 50);
        }
    }
}
