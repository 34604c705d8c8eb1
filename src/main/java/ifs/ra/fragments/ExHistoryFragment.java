/*
 * Shows the service history of the vehicle on the host activity's current reparation as a list,
 * next to a side bar with a history tile and a levels tile. getViews binds the views, sizes the
 * tiles and picks the levels icon by vehicle type; loadData then starts an asynchronous
 * SyncHandlerGetRAHistomat request for the vehicle id and shows the activity's loading indicator.
 * syncDone copies the returned Histomat entries into datos, which the inner adapter reads
 * directly, and hides the indicator. loadData runs both after the view is created and on every
 * resume, so each return to the screen fetches the list again.
 */
package ifs.ra.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.ExActivity;
import ifs.ra.obj.Histomat;
import ifs.ra.obj.Reparation;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetRAHistomat;
import ifs.ra.views.ExtendedScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class ExHistoryFragment extends BaseFragment implements SyncHandlerDelegate {

    private AdaptadorHistoria adaptador;
    private ConstraintLayout clLeftBar;

    private View hl2;

    private TextView tvKilometros;

    private BaseFragment fragment = null;
    /**
     * Backing list handed to AdaptadorHistoria; it is final and only cleared and refilled, so the
     * adapter keeps pointing at the same list and notifyDataSetChanged is enough to redraw it.
     */
    private final ArrayList<Histomat> datos = new ArrayList<Histomat>();

    /**
     * Current request; syncDone and catchHandlerMessage compare the incoming handler against it by
     * reference and reset it to null when that request ends.
     */
    private SyncHandlerGetRAHistomat handlerGetHistomats = null;
    private float aspectRatio = 2;
    /**
     * Brand colour at alpha 50 of 255, captured when the fragment is constructed, used to mark the
     * history tile as the selected one.
     */
    private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);

    private ConstraintLayout clHistory;
    private RelativeLayout rlHistory;
    private ImageView btn_History;
    private TextView tvBtnHistory;
    private ConstraintLayout clNiveles;
    private RelativeLayout rlNiveles;
    private ImageView btn_Levels;
    private TextView tvBtnNiveles;

    public Activity context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // definir densidadad pantalla
        Utils.activeDendity(getActivity());
        aspectRatio = Utils.getScreenAspectRatio(getActivity());
        int resid = R.layout.fragment_history_cl;

        return inflater.inflate(resid,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getViews(view);
        // getViews must run first, because loadData uses the adapter it creates.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        setBrandColor();
        // On first display this follows the call in onViewCreated, so two requests start and only
        // the later one stays in handlerGetHistomats.
        loadData();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void getViews(View view) {
        // Kept so the click listener and the sync callbacks can reach the host activity through
        // Utils.getExActivity.
        fragment = this;

        ListView lListaHistoria;
        clLeftBar = (ConstraintLayout) view.findViewById(R.id.rlSideBar);
        lListaHistoria = (ListView) view.findViewById(R.id.lvlistahistoria);

        adaptador = new AdaptadorHistoria(getActivity());
        lListaHistoria.setAdapter(adaptador);
        tvKilometros = (TextView) view.findViewById(R.id.tvkilometros1);
        String kmunits = getResources().getString( R.string.Kms);
        // returns 0 = km miles = 1
        if (Globals.getvUnitsSystem(getActivity()) > 0) {
            kmunits = getResources().getString( R.string.miles);
        }


        tvKilometros.setText(kmunits);

        // No click listener is set, so history rows are display-only.
        lListaHistoria.setOnItemClickListener(null);

        //lineas
        hl2 = view.findViewById(R.id.hl2);
        hl2.setBackgroundColor(Theme.getSecondaryColor());

        clHistory = (ConstraintLayout) view.findViewById(R.id.clHistory);
        rlHistory = (RelativeLayout) view.findViewById(R.id.rl_History);
        clNiveles = (ConstraintLayout) view.findViewById(R.id.clLevels);
        rlNiveles = (RelativeLayout) view.findViewById(R.id.rl_Levels);
        tvBtnHistory = (TextView) view.findViewById(R.id.tvBtn_History);
        tvBtnNiveles = (TextView) view.findViewById(R.id.tvBtn_Levels);
        btn_Levels = (ImageView) view.findViewById(R.id.btn_Levels);
        btn_History = (ImageView) view.findViewById(R.id.btn_History);

        clNiveles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.getExActivity(fragment).goToLevelsFragment();
            }
        });

        final ExtendedScrollView scrollView = (ExtendedScrollView) view.findViewById(R.id.svItemsContainer);
        // One pixel less than the activity's item height; it is applied to both tiles only when
        // positive, otherwise the layout's own heights stay.
        int scrollViewHeight = Utils.getItemHeight(Utils.getExActivity(this)) - 1;
        int scrollViewWidth = Utils.getItemWidth(Utils.getExActivity(this));
        if (scrollViewHeight > 0) {
            // The same LayoutParams instance is given to both tiles, so they get identical sizes.
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollViewHeight);

            clHistory.setLayoutParams(newLayoutParams);
            clHistory.requestLayout();

            clNiveles.setLayoutParams(newLayoutParams);
            clNiveles.requestLayout();
        }

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
        // The side bar takes the height the host activity reports through getBarHeight.
        params.height = Utils.getExActivity(this).getBarHeight();
        clLeftBar.setLayoutParams(params);

        // The levels tile gets the report grey as the inactive tile, while the history tile below
        // gets selectedColor as the active one.
        clNiveles.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getExActivity(this),btn_Levels,true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        tvBtnNiveles.setTextColor(Theme.getSecondaryColor());

        clHistory.setBackgroundColor(selectedColor);
        Theme.setImageViewEnabled(Utils.getExActivity(this),btn_History,true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        tvBtnHistory.setTextColor(Theme.getSecondaryColor());

        // mat_obj is the vehicle of the activity's current reparation; its type id picks the
        // levels icon below.
        mat_obj = getReparation().getMatricula();
        boolean small43 = false;
        // The _7 icon variants are used when the activity flags is600dp or the display is a small
        // 4:3 one; only moto, tractor, truck, trailer and the default car have such variants.
        if (((ExActivity)getActivity()).is600dp || Utils.getSmallDisplay43(getActivity())){
            small43 = true;
        }

        if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO){
            if (small43){
                btn_Levels.setImageResource(R.drawable.icon_moto_7);
            } else {
                btn_Levels.setImageResource(R.drawable.icon_moto);
            }
        } else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR){
            if (small43){
                btn_Levels.setImageResource(R.drawable.icon_tractor_7);
            } else {
                btn_Levels.setImageResource(R.drawable.icon_tractor);
            }
        } else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK){
            if (small43){
                btn_Levels.setImageResource(R.drawable.icon_truck_7);
            } else {
                btn_Levels.setImageResource(R.drawable.icon_truck);
            }
        } else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER){
            if (small43){
                btn_Levels.setImageResource(R.drawable.icon_trailer_7);
            } else {
                btn_Levels.setImageResource(R.drawable.icon_trailer);
            }
        } else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS){
            //icon_bus
            btn_Levels.setImageResource(R.drawable.icon_bus);
        } else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE){
            //icon_bicycle
            btn_Levels.setImageResource(R.drawable.icon_bicycle);
        } else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER){
            //icon_scooter
            btn_Levels.setImageResource(R.drawable.icon_scooter);
        } else {
            // Any other type id, including unknown ones, falls back to the car icon.
            if (small43){
                btn_Levels.setImageResource(R.drawable.icon_car_7);
            } else {
                btn_Levels.setImageResource(R.drawable.icon_car);
            }
        }

        setBrandColor();
    }

    @Override
    public void loadData() {
        // Redraws with the current datos right away; the rows are only replaced when syncDone
        // receives the result.
        adaptador.notifyDataSetChanged();
        handlerGetHistomats = new SyncHandlerGetRAHistomat(getActivity(), this);
        // The request is keyed by the id of the current reparation's vehicle, as a string.
        handlerGetHistomats.setId(String.valueOf(getReparation().getMatricula().getId()));
        // The result arrives in syncDone, or an error in catchHandlerMessage.
        handlerGetHistomats.start();
        if (Utils.getExActivity(fragment)!=null){
            // Paired with the hideLoading call in syncDone; skipped when no ExActivity is
            // reachable.
            Utils.getExActivity(fragment).loading();
        }
    }

    @Override
    public void saveData() {

    }

    @Override
    public void toggleViews(Boolean toggle) {

    }

    @Override
    public void initializeData() {

    }

    @Override
    public void syncDone(boolean success, SyncHandler syncHandler) {
        if (success){
            // Results from a handler other than the current one, e.g. an earlier request replaced
            // by a second loadData, are dropped here but still reach the hideLoading call below.
            if (syncHandler == handlerGetHistomats) {
                if (syncHandler == handlerGetHistomats) {
                    // Replaces rather than appends: three stored entries and a result of two leave
                    // two rows.
                    datos.clear();
                    for (int i = 0; i < handlerGetHistomats.getHistomats().size(); i++) {
                        Histomat item = (Histomat) handlerGetHistomats.getHistomats().get(i);
                        datos.add(item);
                    }
                    adaptador.notifyDataSetChanged();
                }
            }
        } else {
            syncHandler.getCancelled();
        }
        // Cleared on success and failure alike, so a later callback from the same handler no
        // longer matches.
        if (syncHandler == handlerGetHistomats)
        {
            handlerGetHistomats = null;
        }

        if (Utils.getExActivity(fragment)!=null){
            Utils.getExActivity(fragment).hideLoading();
        }
    }

    public Reparation getReparation(){
        // Reads the reparation from the host ExActivity on each call; this fragment keeps none of
        // its own.
        return Utils.getExActivity(this).reparation;
    }

    @Override
    public void catchHandlerMessage(SyncHandler syncHandler) {
        if (syncHandler == handlerGetHistomats) {
            // Dropping the reference means a later syncDone from this same handler will not refill
            // the list.
            handlerGetHistomats = null;
        }
        String message = syncHandler.getErrorMessage();
        // The handler's error text is handed to Utils.parseHandlerMessage with the activity as
        // context.
        Utils.parseHandlerMessage(getActivity(), message);
    }

    @Override
    public void setBrandColor() {

    }

    /**
     * List adapter over datos; each getView inflates a new row from listitem_histomat_cl and fills
     * it from the Histomat at that position.
     */
    class AdaptadorHistoria extends ArrayAdapter {
        final Activity context;

        AdaptadorHistoria(Activity context) {
            super(context, R.layout.listitem_histomat_cl, datos);
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View item = inflater.inflate(R.layout.listitem_histomat_cl, null);

            TextView tvfecha = (TextView) item.findViewById(R.id.tvfecha);
            try {
                // An empty date leaves the row's date text as inflated; a null or non-numeric
                // value throws and is swallowed by the catch with the same result.
                String s = (datos.get(position).getFecha());
                 if (s.length()>0){
                     // fecha in seconds, Date expects milliseconds
                     Double nf = Double.parseDouble(datos.get(position).getFecha()) * 1000.0;
                     // Example: a fecha of "90" becomes 90000.0 ms, which longValue turns into the
                     // Date passed to the formatter with the app's pattern from
                     // Utils.getDateFormat.
                     Date df = new Date(nf.longValue());
                     String datef = Utils.getFormatedDateTime(Utils.getDateFormat(), df);
                     tvfecha.setText(datef);
                 }
            } catch(Exception e) {

            }


            TextView tvkilometros = (TextView) item.findViewById(R.id.tvkilometros);
            // The km value is shown as received with no unit conversion; the column header set in
            // getViews names the unit.
            tvkilometros.setText(datos.get(position).getKm());

            // Histomat
            TextView tvdescripcion = (TextView) item.findViewById(R.id.tvdescripcion);
            tvdescripcion.setText(datos.get(position).getDescripcion());
            DecimalFormat precision = new DecimalFormat("######0.00");
            TextView tvcantidad = (TextView) item.findViewById(R.id.tvcantidad);
            String string = String.valueOf(datos.get(position).getUnidades());
            // Commas become dots so Double.parseDouble accepts decimal-comma values, e.g. "2,5"
            // parses as 2.5.
            string = string.replace(",", ".");
            double dvd = Double.parseDouble(string);
            // The pattern forces at least one integer digit and exactly two decimals, e.g. 2.5
            // gives 2.50 and 0.5 gives 0.50; DecimalFormat uses the default locale's symbols, so
            // the separator shown may be a comma.
            String tvprecio = (precision.format(dvd));
            tvcantidad.setText(tvprecio);

            View hlfooter = item.findViewById(R.id.hlfooter);
            // Each row's footer line uses the theme's secondary colour, as hl2 does in getViews.
            hlfooter.setBackgroundColor(Theme.getSecondaryColor());

            return (item);
        }
    }

}
