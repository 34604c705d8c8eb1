/*
 * Lets the user mark damage points on a vehicle diagram, drag them, and attach kits, media,
 * comments or a delete action to each through a popup menu. Markers are ImageViews placed with
 * their "#n" labels inside the absolute layout car_points. lPuntosDesperfectos holds every point,
 * including ones flagged deleted, while imageViewsObj and titles hold only the drawn ones.
 * onResume calls loadData, which picks the background and rebuilds all markers, and onTouch
 * creates, deletes or moves points. onPause and onStop call saveData, which writes the points, the
 * dirty flag and optional thumbnails back to the hosting activity's reparation.
 */
package ifs.ra.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.squareup.picasso.Picasso;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.ExActivity;
import ifs.ra.common.EAbsoluteLayout;
import ifs.ra.obj.Averia;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as its own touch, click and long-click listener for car_points and for every marker, and as
 * the scroll listener of the left item bar.
 */
public class ExDamagesFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener, ScrollViewListener {
    public Activity context;
    /**
     * Holds this fragment so the anonymous listeners can pass it to Utils.getExActivity.
     */
    private BaseFragment baseFragment;

    private RelativeLayout llLeftBar;
    private View vbKits, vbSucio;
    private ConstraintLayout clKits, clSucio, clRojo, clAzul, clVerde, clBorrar;
    private ImageView btnborrar, btnSucio, btnKits, btnrojo, btnazul, btnverde;

    /**
     * Absolute layout that carries the diagram as its background and every marker and label as
     * children, positioned in pixels.
     */
    private EAbsoluteLayout car_points = null;

    /**
     * Mirrors the reparation's dirty value, where 1 means true and 0 means false.
     */
    private Boolean bDirty = false;
    /**
     * Gates ACTION_DOWN handling; the delete entry of the point menu clears it and a delayed
     * runnable sets it back after 500 ms.
     */
    private Boolean bcontinue = true;

    /**
     * Set by onLongClick and cleared on ACTION_UP; while it is set, ACTION_MOVE drags the touched
     * marker.
     */
    private boolean mDragActive = false;
    private boolean mDragFinish = true;


    /**
     * Maps each drawn marker ImageView to its point; the label TextViews are not keys, and
     * loadPuntosDesperfectos clears and refills it.
     */
    private final HashMap<ImageView, PuntosDesperfectos> imageViewsObj = new HashMap<>();

    private ImageView svHeader, svFooter;
    /**
     * 0 means no type is selected and taps add nothing; 1, 2 and 3 come from the three type rows
     * and become the new point's tipo.
     */
    private int iPointType = 0;
    /**
     * When true, a tap on a marker flags its point deleted instead of adding a new one.
     */
    private boolean bDeletePoint = false;
    /**
     * Screen position of car_points' top-left corner, read once after the first layout and used by
     * onTouch to turn raw coordinates into diagram coordinates.
     */
    private int[] vCarPosition = new int[2];
    /**
     * Every point, in insertion order; deleted points stay in the list with their flag set, so
     * list positions used as pos by the menu and the refresh methods stay stable.
     */
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos = new ArrayList<>();
    private float density = 1;
    private boolean damagesHasChanged = false;
    private float aspectRatio = 0;

    /**
     * Labels in drawing order, so index i belongs to the i-th non-deleted point of
     * lPuntosDesperfectos.
     */
    private ArrayList<TextView> titles = new ArrayList<>();
    /**
     * Marker edge in density-independent units; addPoint multiplies it by the truncated density.
     */
    private int width = 64;

    /**
     * Tells saveData whether to render and store the diagram thumbnails.
     */
    private boolean save_image = true;
    /**
     * Once set by a refresh method, loadPuntosDesperfectos no longer resets damagesHasChanged to
     * false.
     */
    private boolean force_save_damages = false;

    /**
     * Set when ACTION_DOWN creates a point, so the following ACTION_UP opens the menu for
     * ivNewPoint.
     */
    private boolean bShowMenu = false;
    private ImageView ivNewPoint = null;

    /**
     * Brand color with alpha 50 out of 255, used as the highlight behind a selected row.
     */
    private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen aspect ratio is taken before the layout is inflated.
        Utils.activeDendity(getActivity());
        aspectRatio = Utils.getScreenAspectRatio(Utils.getExActivity(this));
        return inflater.inflate(R.layout.fragment_car_cl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        baseFragment = this;
        // getViews must run first so car_points exists before the layout listener is registered on
        // it.
        getViews(view);

        density = Utils.getDisplayDensity(getActivity());

        // The listener removes itself, so vCarPosition is read only once, after car_points has
        // been laid out and has a real screen position.
        car_points.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                car_points.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                car_points.getLocationOnScreen(vCarPosition);
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // Forces a save that includes the thumbnails even when nothing was marked as changed.
        damagesHasChanged = true;
        save_image = true;
        saveData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the points without rendering thumbnails, then sets save_image back so the later
        // onStop save renders them.
        save_image = false;
        saveData();
        save_image = true;
    }

    @Override
    public void toggleViews(Boolean enable) {
        // Enables or disables the editing controls together; loadData passes the reparation's
        // editable state.
        btnborrar.setEnabled(enable);
        btnrojo.setEnabled(enable);
        btnazul.setEnabled(enable);
        btnverde.setEnabled(enable);
        car_points.setEnabled(enable);
        btnKits.setEnabled(enable);
        btnSucio.setEnabled(enable);

        clRojo.setEnabled(enable);
        clAzul.setEnabled(enable);
        clVerde.setEnabled(enable);
        clSucio.setEnabled(enable);

    }

    @Override
    public void getViews(View view) {


        btnborrar = view.findViewById(R.id.btnBorrar);
        btnKits = view.findViewById(R.id.btnKits);
        btnSucio = view.findViewById(R.id.btnSucio);
        btnrojo = view.findViewById(R.id.btnrojo);
        btnazul = view.findViewById(R.id.btnazul);
        btnverde = view.findViewById(R.id.btnverde);

        car_points = view.findViewById(R.id.car_points);
        car_points.setOnTouchListener(this);
        car_points.setOnClickListener(this);
        clRojo = view.findViewById(R.id.clRojo);
        clAzul = view.findViewById(R.id.clAzul);
        clVerde = view.findViewById(R.id.clVerde);
        clKits = view.findViewById(R.id.clKits);
        clSucio = view.findViewById(R.id.clSucio);
        clBorrar = view.findViewById(R.id.clBorrar);

        vbKits = view.findViewById(R.id.vbKits);
        vbSucio = view.findViewById(R.id.vbSucio);
        llLeftBar = view.findViewById(R.id.llLeftBar);
        // The kits row starts hidden; only setKitsState changes its colors and enabled state.
        clKits.setVisibility(View.GONE);

        TextView tvBtnAzul = view.findViewById(R.id.tvBtnAzul);
        if (tvBtnAzul != null) {
            tvBtnAzul.setText(this.getResources().getString(R.string.title_aranazo_superficial));
        }

        ExActivity activity = Utils.getExActivity(this);
        Utils.activeDendity(getActivity());

        //Panel de seleccion de puntos
        Theme.setImageViewEnabled(activity, btnrojo, false, Color.parseColor("#FFFFFF"), Theme.getSecondaryColor());
        // All three type buttons start in their disabled style; unselectAllButtons at the end of
        // getViews sets their normal style.
        Theme.setImageViewEnabled(activity, btnazul, false, Color.parseColor("#FFFFFF"), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(activity, btnverde, false, Color.parseColor("#FFFFFF"), Theme.getSecondaryColor());

        // Clicks

        clRojo.setOnClickListener(new View.OnClickListener() {
            // Selecting a type clears the other highlights, stores tipo 1 for new points and
            // leaves delete mode; the blue and green rows do the same with 2 and 3.
            public void onClick(View v) {
                unselectAllButtons();
                clRojo.setBackgroundColor(selectedColor);
                iPointType = 1;
                bDeletePoint = false;
            }
        });

        clAzul.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                unselectAllButtons();
                clAzul.setBackgroundColor(selectedColor);
                iPointType = 2;
                bDeletePoint = false;
            }
        });

        clVerde.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                unselectAllButtons();
                clVerde.setBackgroundColor(selectedColor);
                iPointType = 3;
                bDeletePoint = false;
            }
        });

        // The delete row stays hidden, so points are deleted through the point menu.
        clBorrar.setVisibility(View.GONE);

        clSucio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // setDirtyState receives the negated value before bDirty flips, so the highlight
                // already shows the new state; the reparation then gets 1 or 0, and the activity
                // is told its data changed.
                setDirtyState(!bDirty);

                bDirty = !bDirty;
                if (bDirty) {
                    Utils.getExActivity(baseFragment).reparation.setDirty(1);
                } else {
                    Utils.getExActivity(baseFragment).reparation.setDirty(0);
                }

                Utils.getExActivity(baseFragment).setDataHasChanged(true);
            }
        });


        // The rows are sized before their colors are reset by unselectAllButtons.
        setScrollBarItemsDisposition();
        svFooter = view.findViewById(R.id.svFooter);
        svFooter.setVisibility(View.GONE);
        svHeader = view.findViewById(R.id.svHeader);
        ExtendedScrollView scrollView = view.findViewById(R.id.svItemsContainer);
        scrollView.setScrollViewListener(this);
        unselectAllButtons();

        changeIconsSize();
    }

    private void setScrollBarItemsDisposition() {
        // Each row gets the activity's item height minus one pixel, and the rows keep their layout
        // size when that value is not positive; the bar's height always follows the activity's bar
        // height.
        int barItemHeight = Utils.getItemHeight(Utils.getExActivity(this)) - 1;
        if (barItemHeight > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barItemHeight);
            clRojo.setLayoutParams(params);
            clRojo.requestLayout();
            clAzul.setLayoutParams(params);
            clAzul.requestLayout();
            clVerde.setLayoutParams(params);
            clVerde.requestLayout();
            clSucio.setLayoutParams(params);
            clSucio.requestLayout();
            clBorrar.setLayoutParams(params);
            clBorrar.requestLayout();
        }
        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) llLeftBar.getLayoutParams();
        params2.height = Utils.getExActivity(this).getBarHeight();
        llLeftBar.setLayoutParams(params2);
    }

    @Override
    public void loadData() {
        // Runs on every onResume in this order: data setup, editability, background, dirty state,
        // then the markers.
        initializeData();
        toggleViews(Utils.getExActivity(this).reparation.isEditable());

        long carType = Utils.getExActivity(this).reparation.getMatricula().getVehicleTypeId();
        // A non-empty damage image URL is loaded through Picasso, resized to 900 by 565 with
        // centerInside, over a white background; otherwise the vehicle type id picks a bundled
        // drawable, and type 1 or any unlisted id gets the generic damages drawing.
        if (!Utils.getExActivity(this).reparation.getDamageImageURL().equals("")) {
            car_points.setBackgroundColor(Color.WHITE);
            Picasso.with(getActivity()).load(Utils.getImageUrlEncode(Utils.parseUrlDesperfectos(Utils.getExActivity(this).reparation.getDamageImageURL()))).resize(900, 565).centerInside().into(car_points);
        } else {
            if (carType == 2) {
                car_points.setBackgroundResource(R.drawable.moto_damages);
            } else if (carType == 3) {
                car_points.setBackgroundResource(R.drawable.tractor_damages);
            } else if (carType == 4) {
                car_points.setBackgroundResource(R.drawable.truck_damages);
            } else if (carType == 5) {
                car_points.setBackgroundResource(R.drawable.bus_damages);
            } else if (carType == 6) {
                car_points.setBackgroundResource(R.drawable.bicycle_damages);
            } else if (carType == 7) {
                car_points.setBackgroundResource(R.drawable.scooter_damages);
            } else if (carType == 8) {
                car_points.setBackgroundResource(R.drawable.trailer_damages);
            } else {
                car_points.setBackgroundResource(R.drawable.damages);
            }
        }

        //Load dirty
        bDirty = Utils.getExActivity(this).reparation.getDirty() == 1;
        // Restores the dirty row's highlight from the reparation's saved value.
        setDirtyState(bDirty);


        //Load Points
        loadPuntosDesperfectos();
    }

    //region Desperfectos
    private ImageView addPoint(PuntosDesperfectos pointObj) {
        // Builds a marker for one point, registers this fragment's listeners on it, and places it
        // at the stored coordinates times density. The size uses the truncated density, plus 15 px
        // when density is at least 1.5: density 2.0 gives 128 + 15 = 143 px, density 1.5 gives 64
        // + 15 = 79 px, and density 1.0 gives 64 px.
        ImageView empty = createImageView(getActivity(), pointObj.getTipo());
        if (empty != null) {
            empty.setOnClickListener(this);
            empty.setOnTouchListener(this);
            empty.setOnLongClickListener(this);

            double posx = pointObj.getX() * density;
            double posy = pointObj.getY() * density;
            // The point size uses the density truncated to an integer
            if (density >= 1.5) {
                car_points.addView(empty, new EAbsoluteLayout.LayoutParams((int) density * width + 15, width * (int) density + 15, (int) posx, (int) posy));
            } else {
                car_points.addView(empty, new EAbsoluteLayout.LayoutParams((int) density * width, width * (int) density, (int) posx, (int) posy));
            }

            TextView title = new TextView(getActivity());
            // The number is the count of markers already drawn plus one, taken before this marker
            // is put into imageViewsObj, so deleted points are not counted.
            title.setText(String.format("#%1d", (imageViewsObj.size() + 1)));
            title.setTextColor(ContextCompat.getColor(getActivity(), R.color.desperfectos));
            title.setTypeface(title.getTypeface(), Typeface.BOLD_ITALIC);

            float eWidth = (width * density);
            // The label sits half a marker to the right and one marker down, minus 8 dp: with
            // density 2 and a point at (100, 100), posx is 200, eWidth is 128, newX is 200 + 64 −
            // 16 = 248 and newY is 200 + 128 − 16 = 312.
            double newX = posx + (eWidth / 2) - (8 * density);
            double newY = posy + eWidth - (8 * density);
            car_points.addView(title, new EAbsoluteLayout.LayoutParams((int) density * width, width * (int) density, (int) newX, (int) newY));

            imageViewsObj.put(empty, pointObj);
            titles.add(title);
        }
        return empty;
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press arms dragging for the following ACTION_MOVE events; returning false lets
        // the event continue to other handlers, and the vibration only happens when the reparation
        // is editable.
        mDragActive = true;

        if (Utils.getExActivity(this).reparation.isEditable()) {
            Utils.vibrate(getActivity(), 200);
        }

        return false;
    }

    private void loadPuntosDesperfectos() {
        // Removes every child of car_points, markers and labels alike, and redraws only the
        // non-deleted points, so label numbers close up after a deletion.
        car_points.removeAllViews();
        imageViewsObj.clear();
        titles.clear();
        for (int i = 0; i < lPuntosDesperfectos.size(); i++) {
            PuntosDesperfectos pd = lPuntosDesperfectos.get(i);
            if (!pd.isDeleted()) {
                addPoint(pd);
            }
        }

        car_points.invalidate();

        // A plain reload counts as no change unless a refresh method has set force_save_damages.
        if (!force_save_damages) {
            damagesHasChanged = false;
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches are ignored when the reparation is not editable, and the method always returns
        // false so click and long-click detection still get the events.
        if (Utils.getExActivity(this).reparation.isEditable()) {
            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;

            // Converts raw screen pixels to diagram units by subtracting a 48 dp offset and the
            // layout's screen position, then dividing by density: with density 2, rawX 500 and
            // car_points at x 100, X is (500 − 96 − 100) / 2 = 152.
            int X = (int) (((int) motionEvent.getRawX() - ((int) (48 * density)) - vCarPosition[0]) / density);
            int Y = (int) (((int) motionEvent.getRawY() - ((int) (48 * density)) - vCarPosition[1]) / density);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (bcontinue) {
                        if (!mDragActive && iPointType > 0) {
                            // A null result means the touched view is not a marker, such as the
                            // diagram itself, so the tap adds a new point.
                            PuntosDesperfectos pd = imageViewsObj.get(view);
                            if (pd == null && !bDeletePoint) {
                                pd = new PuntosDesperfectos();
                                // New points get id 0, which the menu callbacks treat as not yet
                                // stored; they are placed 10 units right and down of the computed
                                // position.
                                pd.setID(0L);
                                pd.setFecha(new Date(System.currentTimeMillis()));
                                pd.setIdRecepcion(Utils.getExActivity(this).reparation.getId());
                                pd.setTipo(iPointType);
                                pd.setX(X + 10.0);
                                pd.setY(Y + 10.0);

                                lPuntosDesperfectos.add(pd);

                                ivNewPoint = addPoint(pd);

                                damagesHasChanged = true;
                                // The menu for the new point is deferred to ACTION_UP, which shows
                                // it.
                                bShowMenu = true;
                            } else if (bDeletePoint) {
                                //Esborrar tick
                                imageViewsObj.remove(view);
                                // indexOf finds the point in the full list, so the flag is set on
                                // the same object that saveData later writes.
                                int pos = lPuntosDesperfectos.indexOf(pd);
                                if (pos >= 0) {
                                    PuntosDesperfectos pdtmp = lPuntosDesperfectos.get(pos);
                                    pdtmp.setDeleted(true);

                                    loadPuntosDesperfectos();

                                }
                                damagesHasChanged = true;
                                Utils.getExActivity(this).setDamagesHasChanged(damagesHasChanged);
                                Utils.getExActivity(this).updateDamages(false);
                            } else {
                                // With sender false, ShowDamageMenu builds the popup but does not
                                // call show.
                                ShowDamageMenu(view, false);
                            }
                        } else {
                            ShowDamageMenu(view, false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDragActive) {
                        PuntosDesperfectos pd = imageViewsObj.get(view);
                        if (pd != null) {                       // if currently dragging, move the ImageView
                            ImageView ivTemp = ((ImageView) view);
                            if (ivTemp != null) {

                                // The marker is moved in pixels while the point stores the
                                // position in diagram units, without the +10 used at creation.
                                ivTemp.setX(X * density);
                                ivTemp.setY(Y * density);

                                pd.setX((double) X);
                                pd.setY((double) Y);
                            }
                            // titles holds only drawn points, so nPos counts only the points
                            // before this one that are not deleted.
                            int nPos = 0;
                            for (int i = 0; i < lPuntosDesperfectos.size() && lPuntosDesperfectos.get(i) != pd; i++)
                                if (!lPuntosDesperfectos.get(i).isDeleted())
                                    nPos++;
                            if (nPos >= 0 && nPos < titles.size()) {
                                TextView title = titles.get(nPos);

                                // The label follows the marker with the same offsets addPoint
                                // uses.
                                float eWidth = (float) (width * density);
                                float newX = (float) ((X * density) + (eWidth / 2) - (8 * density));
                                float newY = (float) (Y * density + eWidth - (8 * density));

                                title.setX(newX);
                                title.setY(newY);
                            }

                            damagesHasChanged = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDragActive) {
                        PuntosDesperfectos pd = imageViewsObj.get(view);
                        if (pd != null) {
                            try {
                                // The end of a drag clears the drag flag and records the move.
                                mDragActive = false;
                                mDragFinish = true;
                                damagesHasChanged = true;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        // mDragFinish starts true, so the first plain ACTION_UP also marks the
                        // damages changed.
                        if (mDragFinish) {
                            mDragFinish = false;
                            damagesHasChanged = true;
                        }
                        if (bShowMenu) {
                            bShowMenu = false;
                            if (ivNewPoint != null) {
                                // Shows the menu of the point created by the preceding
                                // ACTION_DOWN, this time with sender true so the popup is
                                // displayed.
                                ShowDamageMenu(ivNewPoint, true);
                            }
                        }
                    }

                    break;
            }
            // Only propagates true here; the flag is pushed back to false only from saveData.
            if (damagesHasChanged) {
                Utils.getExActivity(this).setDamagesHasChanged(true);
            }
        }

        return false;
    }


    public String getDesperfectos() {
        String data = "";
        // Returns the Base64 text of the thumbnail produced from car_points, or an empty string
        // when no bytes come back.
        byte[] bimage = Utils.getImagenThumbnail(car_points);
        if (bimage != null) {
            data = Base64.encodeToString(bimage, Base64.DEFAULT);
        }
        return data;
    }

    public String getDesperfectosLow() {
        String data = "";
        // Same as getDesperfectos, but passes 75 to the thumbnail helper.
        byte[] bimage = Utils.getImagenThumbnail(car_points, 75);
        if (bimage != null) {
            data = Base64.encodeToString(bimage, Base64.DEFAULT);
        }
        return data;
    }

    @Override
    public void saveData() {
        try {

            // The full list is stored, deleted points included, with their deleted flag.
            Utils.getExActivity(this).reparation.setDamages(lPuntosDesperfectos);
            if (bDirty) {
                Utils.getExActivity(this).reparation.setDirty(1);
            } else {
                Utils.getExActivity(this).reparation.setDirty(0);
            }

            // Each thumbnail is written only when bytes come back, so a null result keeps the
            // value already stored in the reparation.
            if (save_image) {
                byte[] bimage = Utils.getImagenThumbnail(car_points);
                String data = "";
                if (bimage != null) {
                    data = Base64.encodeToString(bimage, Base64.DEFAULT);
                    Utils.getExActivity(this).reparation.setDamages_image(data);
                }
                bimage = Utils.getImagenThumbnailLow(car_points);
                data = "";
                if (bimage != null) {
                    data = Base64.encodeToString(bimage, Base64.DEFAULT);
                    Utils.getExActivity(this).reparation.setDamages_image_low(data);
                }
            }

            // Any exception in these steps is caught and ignored, which skips the remaining steps.
            Utils.getExActivity(this).setDamagesHasChanged(damagesHasChanged);
            Utils.getExActivity(this).updateDamages(save_image);
        } catch (Exception ex) {

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Markers are rebuilt from lPuntosDesperfectos on each resume, so changes made through the
        // refresh methods or the setter show up here.
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The keys written here must match the ones read in onActivityCreated; the change flag is
        // stored under bDesperfectosHasChanged.
        savedInstanceState.putInt("iPointType", iPointType);
        savedInstanceState.putIntArray("vCarPosition", vCarPosition);
        savedInstanceState.putBoolean("bDeletePoint", bDeletePoint);
        savedInstanceState.putFloat("density", density);
        savedInstanceState.putFloat("aspectRatio", aspectRatio);

        savedInstanceState.putBoolean("bDesperfectosHasChanged", damagesHasChanged);
        savedInstanceState.putParcelableArrayList("lPuntosDesperfectos", lPuntosDesperfectos);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The restored list replaces the field before onResume calls loadData, so the restored
        // points are the ones drawn.
        if (savedInstanceState != null) {

            iPointType = savedInstanceState.getInt("iPointType");
            vCarPosition = savedInstanceState.getIntArray("vCarPosition");
            bDeletePoint = savedInstanceState.getBoolean("bDeletePoint");
            density = savedInstanceState.getFloat("density");
            aspectRatio = savedInstanceState.getFloat("aspectRatio");

            damagesHasChanged = savedInstanceState.getBoolean("bDesperfectosHasChanged");
            lPuntosDesperfectos = savedInstanceState.getParcelableArrayList("lPuntosDesperfectos");
        }
    }


    private void ShowDamageMenu(View v, boolean sender) {
        // Builds a popup anchored on a marker; views that are not markers return early. The title
        // number is pos + 1 from the full list, which counts deleted points, so it can differ from
        // the marker label: with [A deleted, B], B is labelled #1 but its menu says #2.
        Context ctx = Utils.getExActivity(this);
        Utils.activeDendity(getActivity());

        PuntosDesperfectos pd = imageViewsObj.get(v);
        if (pd == null) return;

        int pos = lPuntosDesperfectos.indexOf(pd);

        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(ctx, v);
        String title = "";
        switch (pd.getTipo()) {
            case 0: //Point
            case 1: //Point
                title = ctx.getResources().getString(R.string.title_aranazo_profundo);
                break;
            case 2: //Point
                title = ctx.getResources().getString(R.string.title_aranazo_superficial_abr);
                break;
            case 3: //Point
                title = ctx.getResources().getString(R.string.title_bulto);
                break;
        }

        String menu_title = String.format("%1s #%2d", title, (pos + 1));
        droppyBuilder.addMenuItem(new DroppyMenuItem(menu_title)).addSeparator();

        // Kits appear only when the reparation reports them available and the dealer-type check
        // returns false.
        boolean showKits = Utils.getExActivity(this).reparation.getDamageKitsAvailable() == 1;
        if (CheckDealerType.Companion.IsAurgi(getActivity())) showKits = false;

        if (showKits && (!CheckDealerType.Companion.IsAurgi(getActivity()))) {
            DroppyMenuItem menuKits = new DroppyMenuItem(ctx.getResources().getString(R.string.title_kits));

            Drawable icon = ctx.getResources().getDrawable(R.drawable.menu_kits);
            icon.mutate();
            if (icon != null) {
                // The kits icon uses the secondary color when the point already has kits and the
                // disabled color otherwise.
                if (pd.hasKits) {
                    icon.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
                } else if (showKits) {
                    icon.setColorFilter(Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);
                } else {
                    icon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                }
            }
            menuKits.setIcon(icon);

            droppyBuilder.addMenuItem(menuKits);
        }

        // The kits entry, when shown, shifts the following menu items by one
        final int menuPositionOffset = showKits ? 1 : 0;

        DroppyMenuItem menuMedia = new DroppyMenuItem(ctx.getResources().getString(R.string.title_cag_media));
        Drawable icon = ctx.getResources().getDrawable(R.drawable.menu_camera);
        icon.mutate();
        if (icon != null) {
            // The media and comments icons use the secondary color when the point has media or
            // non-empty comments.
            int dColor = pd.hasMedia ? Theme.getSecondaryColor() : Theme.getDisabledColor();
            icon.setColorFilter(dColor, PorterDuff.Mode.SRC_IN);
        }
        menuMedia.setIcon(icon);
        droppyBuilder.addMenuItem(menuMedia);

        DroppyMenuItem menuComments = new DroppyMenuItem(ctx.getResources().getString(R.string.Comentarios));
        icon = ctx.getResources().getDrawable(R.drawable.menu_edit);
        icon.mutate();
        if (icon != null) {
            int dColor = !pd.comments.isEmpty() ? Theme.getSecondaryColor() : Theme.getDisabledColor();
            icon.setColorFilter(dColor, PorterDuff.Mode.SRC_IN);
        }
        menuComments.setIcon(icon);
        droppyBuilder.addMenuItem(menuComments);

        DroppyMenuItem menuDelete = new DroppyMenuItem(ctx.getResources().getString(R.string.title_btn_car_borrar));
        icon = ctx.getResources().getDrawable(R.drawable.menu_delete);
        icon.mutate();
        if (icon != null) {
            // The delete icon always uses the disabled color.
            icon.setColorFilter(Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);
        }
        menuDelete.setIcon(icon);
        droppyBuilder.addMenuItem(menuDelete);

        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                // Kits must be id 1 and only exist when menuPositionOffset is 1; stored points (id
                // above 0) are opened by id, and new ones by list position.
                if ((id == 1) && (menuPositionOffset == 1) && (!CheckDealerType.Companion.IsAurgi(getActivity()))) {
                    if (pd.getId() > 0) {
                        ((ExActivity) ctx).doShowKits(2, pd.getId(), menu_title, 0);
                    } else {
                        ((ExActivity) ctx).showDamageKits(pos, menu_title);
                    }
                } else if (id == menuPositionOffset + 1) {
                    // Media, comments and delete follow the kits entry when it is shown, so their
                    // ids are 2, 3 and 4 with kits and 1, 2 and 3 without.
                    if (pd.getId() > 0) {
                        ((ExActivity) ctx).doShowMediaDamage(pos, pd.getId(), menu_title);
                    } else {
                        ((ExActivity) ctx).showMediaDamage(pos, pd.getId(), menu_title);
                    }
                } else if (id == menuPositionOffset + 2) {
                    if (pd.getId() > 0) {
                        ((ExActivity) ctx).doShowInfoDamage(pos, pd.comments);
                    } else {
                        ((ExActivity) ctx).showInfoDamage(pos, pd.comments);
                    }
                } else if (id == menuPositionOffset + 3) {
                    // bcontinue is cleared first so that ACTION_DOWN events arriving while the
                    // popup closes neither add nor reopen points.
                    bcontinue = false;
                    imageViewsObj.remove(v);
                    if (pos >= 0) {
                        if (pos < lPuntosDesperfectos.size()) {
                            PuntosDesperfectos p = lPuntosDesperfectos.get(pos);
                            p.setDeleted(true);
                        }
                        loadPuntosDesperfectos();
                    }
                    damagesHasChanged = true;
                    ((ExActivity) ctx).setDamagesHasChanged(damagesHasChanged);
                    ((ExActivity) ctx).updateDamages(false);

                    // Accept touches again after a short delay
                    if (pos >= 0) {
                        // After 500 ms the handler sets bcontinue again; when pos is negative it
                        // is set at once.
                        if (pos <= lPuntosDesperfectos.size()) {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bcontinue = true;
                                }
                            }, 500);
                        }
                    } else bcontinue = true;
                }
            }
        });

        DroppyMenuPopup droppyMenu = droppyBuilder.build();

        // Only the new-point path from ACTION_UP passes true.
        if (sender) droppyMenu.show();
    }

    /**
     * Returns true when any reparation action, read as an Averia, has ref_id equal to the point id
     * truncated to int, source 6 and a WFGT with an id above 0.
     */
    private boolean damageHasGT(Long id) {
        int count = Utils.getExActivity(this).reparation.getActions().size();
        for (int i = 0; i < count; i++) {
            Averia av = (Averia) Utils.getExActivity(this).reparation.getActions().get(i);
            if (av.ref_id == id.intValue() && av.source == 6) {
                if (av.getWFGT().getId() > 0) return true;
            }
        }
        return false;
    }


    /**
     * Updates the first point whose id matches and highlights the kits row; it does not redraw
     * markers or set damagesHasChanged.
     */
    public void refreshDamageKits(long id, boolean hasKits) {
        //Then search damage
        for (int i = 0; i < lPuntosDesperfectos.size(); i++) {
            PuntosDesperfectos tmp = lPuntosDesperfectos.get(i);
            if (tmp.getId().longValue() == id) {
                tmp.hasKits = hasKits;
                setKitsState(true);
                break;
            }
        }
    }

    /**
     * True highlights the kits row; false greys it and picks the icon colors from kit
     * availability. Either way, the row is enabled only when the reparation reports kits
     * available.
     */
    public void setKitsState(Boolean forcedState) {
        if (forcedState) {
            clKits.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clKits.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            if (Utils.getExActivity(this).reparation.getDamageKitsAvailable() == 1) {
                Theme.setImageViewEnabled(Utils.getExActivity(this), btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            } else {
                Theme.setImageViewEnabled(Utils.getExActivity(this), btnKits, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
            }
        }

        clKits.setEnabled((Utils.getExActivity(this).reparation.getDamageKitsAvailable() == 1));
    }


    /**
     * selDamage is a position in the full list, the same pos the menu passes to the activity; a
     * media count above zero sets hasMedia.
     */
    public void refreshDamageMedia(int selDamage, Integer mediaSize) {
        if (selDamage >= 0) {
            if (selDamage < lPuntosDesperfectos.size()) {
                PuntosDesperfectos pd = lPuntosDesperfectos.get(selDamage);
                pd.hasMedia = mediaSize > 0;

                // The reload runs before the flags are set, so it clears damagesHasChanged and the
                // next two lines set it true again and keep later reloads from clearing it.
                loadPuntosDesperfectos();
                force_save_damages = true;
                damagesHasChanged = true;
            }
        }
    }

    /**
     * Same as refreshDamageMedia, but stores the comment text on the point.
     */
    public void refreshDamageComments(int selDamage, String comments) {
        if (selDamage >= 0) {
            if (selDamage < lPuntosDesperfectos.size()) {
                PuntosDesperfectos pd = lPuntosDesperfectos.get(selDamage);
                pd.comments = comments;

                loadPuntosDesperfectos();
                force_save_damages = true;
                damagesHasChanged = true;
            }
        }
    }

    private void unselectAllButtons() {
        // Resets the delete, red, blue and green rows; the dirty row is left alone, so its
        // highlight does not depend on the selected type.
        clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getExActivity(this), btnborrar, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

        clRojo.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getExActivity(this), btnrojo, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

        clAzul.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getExActivity(this), btnazul, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

        clVerde.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getExActivity(this), btnverde, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
    }

    private void setDirtyState(Boolean forcedState) {
        // True highlights the dirty row with selectedColor, and false restores the grey
        // background; only the colors change, not bDirty.
        if (forcedState) {
            clSucio.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnSucio, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clSucio.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnSucio, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    private static ImageView createImageView(Context context, int tipo) {
        // Create an ImageView programmatically.
        ImageView imageView = new ImageView(context);
        // CENTER keeps the drawable at its own size inside the marker bounds.
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
        imageView.setScaleType(scaleType);

        // Tipo 0 and 1 get the triangle, 2 the square and 3 the circle; any other value returns a
        // marker with no image.
        switch (tipo) {
            case 0: //triangle
            case 1: //triangle
                imageView.setImageResource(R.drawable.triangle_opacity);
                break;
            case 2: //square
                imageView.setImageResource(R.drawable.quadrat_opacity);
                break;
            case 3: //circle
                imageView.setImageResource(R.drawable.rodona_opacity);
                break;
        }
        return imageView;
    }

    @Override
    public void initializeData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int t, int oldt, int l, int oldl) {
        // diff is the last child's bottom minus the visible bottom edge: with a bottom of 1200, a
        // height of 800 and a scrollY of 400, diff is 0, so the footer is hidden at the end of the
        // list.
        int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

        if (diff == 0) {
            if (svFooter != null) {
                svFooter.setVisibility(View.GONE);
            }
        } else {
            if (svFooter != null) {
                svFooter.setVisibility(View.VISIBLE);
            }
        }

        // The header uses the previous offset oldt, so it appears once scrolling has started from
        // a positive offset and hides after a scroll that starts at 0.
        if (oldt > 0) {
            if (svHeader != null) {
                svHeader.setVisibility(View.VISIBLE);
            }
        } else {
            if (svHeader != null) {
                svHeader.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setBrandColor() {

    }

    public ArrayList<PuntosDesperfectos> getlPuntosDesperfectos() {
        // Returns the live list, so changes made by the caller affect this fragment directly.
        return lPuntosDesperfectos;
    }

    public void setlPuntosDesperfectos(ArrayList<PuntosDesperfectos> lPuntosDesperfectos) {
        // Replaces the list reference; markers are redrawn from it on the next
        // loadPuntosDesperfectos, such as the one reached from onResume.
        this.lPuntosDesperfectos = lPuntosDesperfectos;
    }

    private void touchPoint(View v, float X, float Y) {
        // Builds an ACTION_DOWN at the given coordinates, with its event time 100 ms after its
        // down time, and dispatches it to the view.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, X, Y, 0);
        v.dispatchTouchEvent(event);
    }

    private void changeIconsSize() {
        // Only widths from 600 inclusive up to 720 exclusive switch the four buttons to the _7
        // drawables; other widths keep the ones set by the layout.
        float tab = Utils.getTabletWidth(getActivity());
        if (tab < 720.0F) {
            if (tab >= 600.0F) {
                btnrojo.setImageResource(R.drawable.triangle_7);
                btnazul.setImageResource(R.drawable.quadrat_7);
                btnverde.setImageResource(R.drawable.rodona_7);
                btnKits.setImageResource(R.drawable.ruedas_kits_7);
            }
        }
    }
}
