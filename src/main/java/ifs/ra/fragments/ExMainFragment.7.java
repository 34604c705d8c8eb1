package ifs.ra.fragments;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder.ItemHolder;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.sync.SyncHandlerAction;
import ifs.ra.sync.SyncHandlerDelegate;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Fragment that holds the list of averías for the current reparation and receives sync results as
 * the delegate of the SyncHandlerAction it starts.
 */
public class ExMainFragment extends BaseFragment implements SyncHandlerDelegate {

    /**
     * addAction appends here before the sync starts, so an entry is in the list even while its
     * sync is still running.
     */
    public ArrayList<Averia> actions = new ArrayList<>();
    
	private SyncHandlerAction handlerAddAction = null;

    /**
     * Indica si la lista de averías ha sido modificada.
     */
    private boolean vAvariesChanged = false;
    
    public boolean visible_btnElements = true;

    /**
     * Only raises the activity's changed flag when vAvariesChanged is true; it never clears either
     * flag.
     */
    private void saveAveries() {
		if(this.vAvariesChanged) {
			Utils.getExActivity(this).setAveriasHasChanged(true);
		}
	}

    /**
     * Appends the averia, shows the activity's loading state and starts a sync with this fragment
     * as delegate. Each call replaces handlerAddAction, so only the most recent handler is
     * referenced here.
     */
    public void addAction(Averia averia) {
		actions.add(averia);
		Utils.getExActivity(this).loading();
		handlerAddAction = new SyncHandlerAction(getActivity(), this);
        // The sync is tied to the reparation's id, not to any id of the averia itself.
        handlerAddAction.ref_id = this.getReparation().getId();
        handlerAddAction.type = averia.getTipo();
        handlerAddAction.description = averia.getAveria();
        handlerAddAction.action_base_id = averia.action_base_id;
        handlerAddAction.importer_id = averia.importer_id;
        handlerAddAction.section_id = averia.section_id;
        // workshop_id is only copied when positive; for 0 or negative values the handler keeps
        // whatever value it already holds.
        if (averia.getWorkshop_id() > 0) {
            handlerAddAction.workshop_id = averia.getWorkshop_id();
        }
        handlerAddAction.source = 1;
		handlerAddAction.start();
	}

    /**
     * Builds and shows the popup anchored to btnElements. Items share one icon rule: secondary
     * color when the averia already has data of that kind. Otherwise the icon is the disabled
     * color if btnElements is enabled, and secondary if it is not, so a disabled button shows
     * every icon in secondary color. Each callback hands averia and pos to the activity.
     */
    private void showElementsMenu(View btnElements, Averia averia, int pos) {
        MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
        builder.setDropdownGravity(Gravity.END);
        // Header section with a single label item; it has no icon and no callback.
        builder.section((s) -> {
            s.item((ItemHolder i) -> {
                i.setLabel(this.getString(R.string.cag_actions));
                i.setViewBoundCallback((View v) -> {
                    changeFontType(v);
                    return null;
                });
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });

        builder.section((s) -> {
            // Every item in this section except Information requires getvMechanicKitPrivilege() ==
            // 1, and each checks it separately.
            if(Globals.getvMechanicKitPrivilege() == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_kits));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    // Icons are scaled to 38dp square. The cast requires the resource to be a
                    // BitmapDrawable; any other drawable type throws ClassCastException here.
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.ruedas_kits)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);

                    // A null from_id is replaced by 0 before being passed to checkHaveKits.
                    Long tmpfrom_id = 0l;
                    if(averia.from_id != null) {
                        tmpfrom_id = averia.from_id;
                    }
                    // Kits count as present if either the averia itself has kits or checkHaveKits
                    // finds some for from_id.
                    if(!averia.hasKits() && !checkHaveKits(tmpfrom_id)) {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    } else {
                        i.setIconColor(Theme.getSecondaryColor());
                    }

                    i.setCallback(() -> {
                        Utils.getExActivity(this).doShowKitsTipoAverias(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            if(Globals.getvMechanicKitPrivilege() == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_kits_manuales));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.calculator)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);
                    if (averia.getKitsManual().size() > 0) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        Utils.getExActivity(this).doShowManualKit(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            if(Globals.getvMechanicKitPrivilege() == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_tyres));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.btn_rueda)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);

                    if (averia.hasTyres()) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        Utils.getExActivity(this).doShowActionTyres(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            if(Globals.getvGT() == 1 && Globals.getvMechanicKitPrivilege() == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_gtestimate));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.gtestimate)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);
                    // A GT estimate counts as present only when it is non-null with a positive id,
                    // so an object with id 0 is shown as missing.
                    if (averia.getWFGT() != null && averia.getWFGT().getId() > 0) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        // GT, DAT and Information call saveData() before opening their screen; the
                        // kit, tyre, PPS and menu pricing items do not.
                        saveData();
                        Utils.getExActivity(this).doShowGT(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            if(Globals.getvDAT() == 1 && Globals.getvMechanicKitPrivilege() == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_report_dat));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.dat)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);

                    if (averia.wfdat != null && averia.wfdat.getId() > 0) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        saveData();
                        Utils.getExActivity(this).doShowDAT(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            // Shown only when the reparation's matricula reports that PPS applies.
            if(Globals.getvMechanicKitPrivilege() == 1 && getReparation().getMatricula().appliesPPS()) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_pps_kits));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.kits_pps)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);

                    if (averia.hasPPSKits()) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        Utils.getExActivity(this).doShowPPSKits(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            // Requires brand id 37 or 43 and menu_pricing == 1 on the reparation, in addition to
            // the privilege.
            if(Globals.getvMechanicKitPrivilege() == 1 && (getReparation().getMatricula().getBrandId() == 37 || getReparation().getMatricula().getBrandId() == 43) && getReparation().menu_pricing == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_menu_pricing_kits));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.kits_menu_pricing)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);

                    if (averia.hasMenuPricingKits()) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        Utils.getExActivity(this).doShowMenuPricingKits(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }
            // Always shown, regardless of any privilege or global flag.
            s.item((ItemHolder i) -> {
                i.setLabel(this.getString(R.string.title_information));
                i.setViewBoundCallback((View v) -> {
                    changeFontType(v);
                    return null;
                });
                Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.checklist_comments)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                i.setIconDrawable(imgIcon);

                if (averia.hasComment()) {
                    i.setIconColor(Theme.getSecondaryColor());
                } else {
                    if (btnElements.isEnabled()) {
                        i.setIconColor(Theme.getDisabledColor());
                    } else {
                        i.setIconColor(Theme.getSecondaryColor());
                    }
                }

                i.setCallback(() -> {
                    saveData();
                    Utils.getExActivity(this).doShowInformation(averia, pos);
                    return null;
                });

                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });

        // Dropdown gravity END aligns the menu to the end edge of btnElements.
        MaterialPopupMenu popupMenu = builder.build();
        popupMenu.show(getActivity(), btnElements);

        // visible_btnElements is set back to true 180 ms after show() is called, whether or not
        // the menu is still open. The no-argument Handler posts to the calling thread's looper, so
        // this method must run on a looper thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                visible_btnElements = true;
            }
        }, 180);
    }

}
