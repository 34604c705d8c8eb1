package ifs.ra.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.sync.SyncHandlerDelegate;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * This fragment also acts as a SyncHandlerDelegate.
 */
public class ExMainFragment extends BaseFragment implements SyncHandlerDelegate {
    public static boolean createting_access;

    /*
     * Builds and shows the tracking popup menu for a workfile, with start and stop
     * tracking actions. The anchor is enabled again shortly afterwards.
     */
    private void showWorkfileTrackingPopup(View anchor) {
        try {
            MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
            // The dropdown is aligned to the end edge of the anchor.
            builder.setDropdownGravity(Gravity.END);
            // The first section holds a single label-only item that heads the menu. It has no icon
            // and no callback.
            builder.section(new Function1<MaterialPopupMenuBuilder.SectionHolder, Unit>() {
                @Override
                public Unit invoke(MaterialPopupMenuBuilder.SectionHolder sectionHolder) {
                    sectionHolder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        @Override
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder itemHolder) {
                            itemHolder.setLabel(getString(R.string.cag_actions));
                            itemHolder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    // Each item view gets the fragment's font when it is bound.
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
            // The second section holds the Start and Stop items, in that order.
            builder.section(new Function1<MaterialPopupMenuBuilder.SectionHolder, Unit>() {
                @Override
                public Unit invoke(MaterialPopupMenuBuilder.SectionHolder sectionHolder) {

                    sectionHolder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        @Override
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder itemHolder) {

                            itemHolder.setLabel(getString(R.string.title_tracking_start));
                            itemHolder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Drawable icon = getResources().getDrawable(R.drawable.player_play);
                            // This cast requires player_play to be a BitmapDrawable. Any other
                            // drawable type throws ClassCastException here.
                            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                            // The icon is rescaled to 38 dp on each side, converted to pixels for
                            // the current screen, with filtering turned on.
                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) Utils.convertDpToPixel(38.0F, getActivity()), (int) Utils.convertDpToPixel(38.0F, getActivity()), true);

                            itemHolder.setIconDrawable(new BitmapDrawable(getResources(), resizedBitmap));
                            // A tracking is open when the last tracking id is non-zero and has no
                            // end time. In that case Start is tinted as disabled and does not
                            // dismiss the menu when tapped. The callback checks the same
                            // condition, so tapping it then does nothing.
                            if(getReparation().reparation_last_tracking_id != 0 && getReparation().reparation_tracking_end_time == null) {
                                itemHolder.setIconColor(Theme.getDisabledColor());
                                itemHolder.setDismissOnSelect(false);
                            } else {
                                itemHolder.setIconColor(Theme.getSecondaryColor());
                            }
                            itemHolder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    String message;

                                    // A confirmation dialog is shown only when no tracking is
                                    // open. Addition of the tracking waits until the user answers
                                    // yes.
                                    if(getReparation().reparation_last_tracking_id == 0 || getReparation().reparation_tracking_end_time != null) {
                                        message = getString(R.string.title_start_tracking);
                                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog is closed before the tracking is added.
                                                dialog.cancel();
                                                addTracking(0, 2);
                                            }
                                        };

                                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which){dialog.cancel();}
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), message, getString(R.string.si), okListener, getString(R.string.no), cancelListener, false);
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    sectionHolder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        @Override
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder itemHolder) {

                            itemHolder.setLabel(getString(R.string.title_tracking_stop));
                            itemHolder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Drawable icon = getResources().getDrawable(R.drawable.player_stop);
                            // The same BitmapDrawable requirement and 38 dp scaling apply to
                            // player_stop.
                            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) Utils.convertDpToPixel(38.0F, getActivity()), (int) Utils.convertDpToPixel(38.0F, getActivity()), true);
                            itemHolder.setIconDrawable(new BitmapDrawable(getResources(), resizedBitmap));
                            // Stop is active only when the last id is positive and the end time is
                            // still null. Start tests for a non-zero id instead, so an id of -1
                            // with no end time leaves both items disabled.
                            if(getReparation().reparation_last_tracking_id > 0) {
                                if (getReparation().reparation_tracking_end_time == null) {
                                    itemHolder.setIconColor(Theme.getSecondaryColor());
                                } else {
                                    itemHolder.setIconColor(Theme.getDisabledColor());
                                    itemHolder.setDismissOnSelect(false);
                                }
                            } else {
                                itemHolder.setIconColor(Theme.getDisabledColor());
                                itemHolder.setDismissOnSelect(false);
                            }
                            itemHolder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    String message ;

                                    // This repeats the enabled test from above, because a disabled
                                    // item still fires its callback. Without it, the confirmation
                                    // dialog would appear while no tracking is open.
                                    if(getReparation().reparation_last_tracking_id > 0 && getReparation().reparation_tracking_end_time == null) {
                                        message = getString(R.string.title_finish_tracking);
                                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                addTracking(0, 2);
                                            }
                                        };

                                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which){dialog.cancel();}
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), message, getString(R.string.si), okListener, getString(R.string.no), cancelListener, false);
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

            MaterialPopupMenu popupMenu = builder.build();
            popupMenu.show(getActivity(), anchor);
        } finally {
            // This runs in finally, so the anchor is enabled again and createting_access is
            // cleared even when building or showing the menu throws. The 50 ms delay keeps the
            // anchor disabled briefly after the menu opens. The no-argument Handler binds to the
            // calling thread's Looper, so this method must run on a thread that has one, such as
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    createting_access = false;
                    anchor.setEnabled(true);
                }
            }, 50);
        }
    }
}
