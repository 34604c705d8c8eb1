/*
 * Shows a vehicle damage diagram on which the user places, drags and deletes damage markers, and
 * keeps the marker list in step with the activity's rental entry. The type rows (clRojo, clAzul,
 * clVerde) set iPointType, and touches on car_points then create a PuntosDesperfectos at the touch
 * point; touches on a marker build its popup menu for media, comments and deletion.
 * lPuntosDesperfectos is the model, and loadPuntosDesperfectos rebuilds every marker view and
 * number label from it, skipping entries flagged deleted, while imageViewsObj maps each marker
 * view back to its entry. onResume reloads everything, and onPause and onStop push the list, the
 * dirty flag and, from onStop, Base64 snapshots of the diagram back to the activity through
 * saveData.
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

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.RentacarActivity;
import ifs.ra.common.EAbsoluteLayout;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.RentacarEntry;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RentacarDamagesFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener, ScrollViewListener
{
	private ConstraintLayout clRojo, clAzul, clVerde, clKits, clSucio, clBorrar;
	private ImageView btnrojo, btnazul, btnverde, btnKits, btnSucio,btnborrar;
	private RelativeLayout	llLeftBar;
	private ImageView 		svHeader, svFooter;
	public RentacarEntry rentacarEntry;
 
	private EAbsoluteLayout car_points=null;
	private View	vbKits, vbSucio;
	/**
	 * Mirrors the entry's dirty flag (stored there as 1 or 0); the clSucio row toggles it.
	 */
	private Boolean bDirty=false;
	/**
	 * Gate for ACTION_DOWN handling: cleared when a marker is deleted from the popup and set again
	 * 500 ms later, so the touches that close the menu do not create or select another point.
	 */
	private  Boolean bcontinue = true;

	/**
	 * mDragActive is set by a long press and read by ACTION_MOVE to move the marker; ACTION_UP
	 * clears it.
	 */
	private boolean mDragActive = false, mDragFinish = true;
	/**
	 * Lets onTouch tell a touch on a marker (lookup hit) from a touch on the diagram background
	 * (lookup returns null).
	 */
	private final HashMap<ImageView,PuntosDesperfectos> imageViewsObj = new HashMap<ImageView,PuntosDesperfectos>();
	/**
	 * 0 means no type is chosen, so background touches create nothing; 1, 2 and 3 pick the icon in
	 * createImageView and the name in ShowDamageMenu.
	 */
	private int iPointType = 0;
	private boolean bDeletePoint = false;
	/**
	 * Screen position of car_points, filled after the first layout; onTouch subtracts it from raw
	 * touch coordinates.
	 */
	private int[] vCarPosition = new int[2];
	/**
	 * Deleted entries stay in the list with a deleted flag, so a position handed to the activity
	 * from the menu still points at the same entry when refreshDamageMedia or
	 * refreshDamageComments comes back with it.
	 */
	private ArrayList<PuntosDesperfectos> lPuntosDesperfectos = new ArrayList<PuntosDesperfectos>();
	
	private 	float density = 1;
	private 	boolean damagesHasChanged = false;
	private 	float aspectRatio = 0;
	/**
	 * Number labels in the same order as the non-deleted entries; ACTION_MOVE depends on that
	 * order to find the label that follows a dragged marker.
	 */
	private ArrayList<TextView> titles   = new ArrayList<TextView>();
	private int width=64;		//tamaño de los iconos en dp; los iconos son cuadrados
	/**
	 * Whether saveData also renders and stores the diagram snapshots; onPause turns it off for its
	 * own save only.
	 */
	private boolean save_image=true;
	/**
	 * Once set by a refresh method, loadPuntosDesperfectos no longer resets damagesHasChanged, so
	 * the change survives the rebuild.
	 */
	private boolean force_save_damages = false;
	/**
	 * Set when ACTION_DOWN creates a marker, so the ACTION_UP that follows shows that marker's
	 * menu.
	 */
	private boolean bShowMenu = false;

	private BaseFragment baseFragment;

	private ImageView ivNewPoint = null;
	/**
	 * Brand color with alpha 50 of 255, used as the background of the selected option row.
	 */
	private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(),50);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Utils.activeDendity(getActivity());
        aspectRatio = Utils.getScreenAspectRatio(Utils.getRentacarActivity(this));
		
		return inflater.inflate(R.layout.fragment_car_cl, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		baseFragment = this;

		getViews(view);
		density = Utils.getDisplayDensity(getActivity());
		rentacarEntry	 = Utils.getRentacarActivity(this).getRentacarEntry();
		
		// The screen position is only valid after layout, so it is read on the first global layout
		// and the listener removes itself to run once.
		car_points.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout()
	        {
	        	car_points.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        	car_points.getLocationOnScreen(vCarPosition);
	        }
	    });
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Marks the damages as changed and saves with snapshots, so the activity receives the
		// rendered diagram when the fragment stops.
		damagesHasChanged = true;
		save_image = true;
		saveData();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Saves only the list and dirty flag here, skipping the costlier snapshot rendering;
		// onStop produces the snapshots.
		save_image = false;
		saveData();
		save_image = true;	//Inicializamos para volver a salvar la imagen al volver (ver onStop)
	}
	
	@Override
	public void toggleViews(Boolean b) {	// Aqui habilitamos o deshabilitamos las vistas
		
		btnborrar.setEnabled(b);
		btnrojo.setEnabled(b);
		btnazul.setEnabled(b);
		btnverde.setEnabled(b);
		car_points.setEnabled(b);
		btnKits.setEnabled(b);
		btnSucio.setEnabled(b);

		clRojo.setEnabled(b);
		clAzul.setEnabled(b);
		clVerde.setEnabled(b);
		clSucio.setEnabled(b);
	}

	@Override
	public void getViews(View view) {

        btnborrar = (ImageView)view.findViewById(R.id.btnBorrar);
        btnrojo = (ImageView)view.findViewById(R.id.btnrojo);
        btnazul = (ImageView)view.findViewById(R.id.btnazul);
        btnverde = (ImageView)view.findViewById(R.id.btnverde);

        btnKits = (ImageView)view.findViewById(R.id.btnKits);
        btnSucio = (ImageView)view.findViewById(R.id.btnSucio);

        car_points = (EAbsoluteLayout)view.findViewById(R.id.car_points);
        car_points.setOnTouchListener(this);
        car_points.setOnClickListener(this);

        //Constraint layouts
		clRojo = (ConstraintLayout)view.findViewById(R.id.clRojo);
		clAzul = (ConstraintLayout)view.findViewById(R.id.clAzul);
		clVerde = (ConstraintLayout)view.findViewById(R.id.clVerde);
		clKits = (ConstraintLayout)view.findViewById(R.id.clKits);
		clSucio = (ConstraintLayout)view.findViewById(R.id.clSucio);
		clBorrar = (ConstraintLayout)view.findViewById(R.id.clBorrar);

		//Vistas y opciones no usadas
		vbKits = view.findViewById(R.id.vbKits);
		vbSucio = view.findViewById(R.id.vbSucio);
		llLeftBar =(RelativeLayout)view.findViewById(R.id.llLeftBar);

		// The kits row and the two spacer views are hidden; the clean/dirty row stays visible.
		clKits.setVisibility(View.GONE);
		vbKits.setVisibility(View.GONE);
		vbSucio.setVisibility(View.GONE);

		TextView tvaranazo = (TextView) view.findViewById(R.id.tvBtnAzul);
		if (tvaranazo != null)
			tvaranazo.setText(getResources().getString(R.string.title_aranazo_superficial));

		RentacarActivity ra = Utils.getRentacarActivity(this);
		Utils.activeDendity(getActivity());
		// Icons start in the disabled look; unselectAllButtons at the end of this method redraws
		// them enabled.
		Theme.setImageViewEnabled(ra, btnrojo, false, Color.parseColor("#FFFFFF"), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(ra, btnazul, false, Color.parseColor("#FFFFFF"), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(ra, btnverde, false, Color.parseColor("#FFFFFF"), Theme.getSecondaryColor());

		// Each type row clears every highlight, highlights itself, sets the marker type and leaves
		// delete mode.
		clRojo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unselectAllButtons();
				clRojo.setBackgroundColor(selectedColor);
				iPointType = 1;
				bDeletePoint = false;
			}
		});

		clAzul.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unselectAllButtons();
				clAzul.setBackgroundColor(selectedColor);
				iPointType = 2;
				bDeletePoint = false;
			}
		});

		clVerde.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unselectAllButtons();
				clVerde.setBackgroundColor(selectedColor);
				iPointType = 3;
				bDeletePoint = false;
			}
		});

		clBorrar.setVisibility(View.GONE);
		clSucio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setDirtyState receives the new value before the field is flipped, then the entry
				// gets 1 or 0 and the activity is told its data changed.
				setDirtyState(!bDirty);
				bDirty = !bDirty;
				if (bDirty)
					Utils.getRentacarActivity(baseFragment).getRentacarEntry().setDirty(1);
				else
					Utils.getRentacarActivity(baseFragment).getRentacarEntry().setDirty(0);
				Utils.getRentacarActivity(baseFragment).setDataHasChanged(true);
			}
		});

		// Row heights must be set before the scroll container and highlights are prepared below.
		setScrollBarItemsDisposition();
		svFooter = (ImageView)view.findViewById(R.id.svFooter);
		svFooter.setVisibility(View.GONE);
		svHeader = (ImageView)view.findViewById(R.id.svHeader);

		ExtendedScrollView svItemsContainer = (ExtendedScrollView)view.findViewById(R.id.svItemsContainer);
		svItemsContainer.setScrollViewListener(this);


		unselectAllButtons();

		changeIconsSize();
	}

	/**
	 * Gives every option row the activity's item height minus one pixel, e.g. 120 becomes 119; if
	 * that result is zero or less the rows keep their layout heights. The left bar always takes
	 * the activity's bar height.
	 */
	private void setScrollBarItemsDisposition(){

		int itemHeight = Utils.getItemHeight(Utils.getRentacarActivity(this)) - 1;

		if (itemHeight>0){

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,itemHeight);

			clRojo.setLayoutParams(p);
			clRojo.requestLayout();

			clAzul.setLayoutParams(p);
			clAzul.requestLayout();

			clVerde.setLayoutParams(p);
			clVerde.requestLayout();

			clKits.setLayoutParams(p);
			clKits.requestLayout();

			clSucio.setLayoutParams(p);
			clSucio.requestLayout();

			clBorrar.setLayoutParams(p);
			clBorrar.requestLayout();
		}
		
		ConstraintLayout.LayoutParams p2  = (ConstraintLayout.LayoutParams) llLeftBar.getLayoutParams();
		p2.height = Utils.getRentacarActivity(this).getBarHeight();
		llLeftBar.setLayoutParams(p2);	
	}

	@Override
	public void setBrandColor()
	{

	}
	
	@Override
	public void initializeData() {

	}

	@Override
	public void loadData()
	{

        initializeData();
        
        // Marker editing follows the entry's editable flag; onTouch also checks it on every event.
        toggleViews(rentacarEntry.isEditable());
        
        // With a stored image URL the diagram is loaded from it by Picasso, scaled to fit inside
        // 900 by 565 with aspect kept (centerInside) on a white background; otherwise a drawable
        // is chosen from mat_obj's vehicle type, with the car diagram as fallback.
        if (!rentacarEntry.getDamageImageURL().equals("")) {
            car_points.setBackgroundColor(Color.WHITE);
            Picasso.with(getActivity()).load(Utils.getImageUrlEncode(Utils.parseUrlDesperfectos(rentacarEntry.getDamageImageURL()))).resize(900, 565).centerInside().into(car_points);
		}
		else {

			if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO) {

				car_points.setBackgroundResource(R.drawable.moto_damages);
			}

			else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR) {

				car_points.setBackgroundResource(R.drawable.tractor_damages);
			}

			else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {

				car_points.setBackgroundResource(R.drawable.truck_damages);
			}

			else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS) {

				car_points.setBackgroundResource(R.drawable.bus_damages);
			}

			else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE) {

				car_points.setBackgroundResource(R.drawable.bicycle_damages);
			}

			else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER) {

				car_points.setBackgroundResource(R.drawable.scooter_damages);
			}

			else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) {

				car_points.setBackgroundResource(R.drawable.trailer_damages);
			}

			else {

                car_points.setBackgroundResource(R.drawable.damages);
            }
		}
		
		// The dirty state is read back from the entry on every load so the row highlight matches
		// it.
		bDirty = Utils.getRentacarActivity(this).getRentacarEntry().getDirty() == 1 ? true : false;		
		setDirtyState(bDirty);
	
        // Markers are rebuilt last so they are added on top of the diagram background.
        loadPuntosDesperfectos();
	}
	
	/**
	 * Creates the icon for the entry's type, registers this fragment for its click, touch and
	 * long-click events, and places it at the stored position times density. For density 2 and
	 * width 64 the touch box is 64*2+15 = 143 px; density is truncated to int for the box, so at
	 * 1.5 it is 64+15 = 79 px while x and y use the full 1.5.
	 */
	private ImageView addPoint(PuntosDesperfectos pp){ 
		
		final ImageView ivPoint = createImageView(getActivity(),pp.getTipo());
		if (ivPoint != null)
		{
			ivPoint.setOnClickListener(this);
			ivPoint.setOnTouchListener(this);
			ivPoint.setOnLongClickListener(this);											
			final double x	= pp.getX()*density;
			final double y	= pp.getY()*density;
			
			//Con densidad de al menos 1.5 se amplia el area del icono 15 pixeles para mejorar la precision del toque
			if (density >= 1.5)
				car_points.addView(ivPoint, new EAbsoluteLayout.LayoutParams(((int)width*(int)density) + 15, ((int)width*(int)density) + 15, (int)x, (int)y));
			else			
				car_points.addView(ivPoint, new EAbsoluteLayout.LayoutParams(((int)width*(int)density), ((int)width*(int)density), (int)x, (int)y));

			final Activity act = getActivity();
			final TextView tvDamage = new TextView(act); 
			// The label number is the map size before the put, so a rebuild in list order numbers
			// the non-deleted entries 1, 2, 3 and so on.
			tvDamage.setText(String.format("#%1d",imageViewsObj.size()+1));
			tvDamage.setTextColor(ContextCompat.getColor(getActivity(), R.color.desperfectos));
			tvDamage.setTypeface(tvDamage.getTypeface(), Typeface.BOLD_ITALIC);
			float offset = width*density/2.0f;
			// The label sits near the icon's lower middle: with width 64 and density 2, offset is
			// 64 and the label lands at x+48, y+112.
			car_points.addView(tvDamage, new EAbsoluteLayout.LayoutParams(((int)width*(int)density), ((int)width*(int)density), (int)(x+offset-(8.0f*density)), (int)(y+offset*2.0f-(8.0f*density)) ));
			imageViewsObj.put(ivPoint, pp);
			titles.add(tvDamage);			
		}	
		
		return ivPoint;
	}

	/**
	 * Only arms the drag; returning false leaves the event unconsumed. The vibration is the only
	 * feedback, and only for editable entries.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		// set the dragging to active
		mDragActive = true;		
		
		if (rentacarEntry.isEditable())
			Utils.vibrate(getActivity(),200);

		return false;
	}
	
	/**
	 * Removes every child of car_points, labels included, and rebuilds markers and labels from the
	 * list so numbering and mapping match it again.
	 */
	private void loadPuntosDesperfectos()
	{
		car_points.removeAllViews();
		imageViewsObj.clear();
		titles.clear();
		for (int i=0;i<lPuntosDesperfectos.size();i++) {		
			
			PuntosDesperfectos pp = lPuntosDesperfectos.get(i);
			
			if (!pp.isDeleted())
				addPoint(pp);			
		}


		car_points.invalidate();
		// A plain rebuild counts as unchanged unless a refresh method forced the save flag.
		if (!force_save_damages)
			damagesHasChanged = false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Non-editable entries ignore all touches.
		if (rentacarEntry.isEditable()) {

			int eventAction = event.getAction();

			// Posicion del toque relativa a car_points, sin los 48dp de la columna izquierda y sin escalar por la densidad
			int touchX = (int) ((((int) event.getRawX()) - (int) (density * 48.0f) - vCarPosition[0]) / density);
			int touchY = (int) ((((int) event.getRawY()) - (int) (48.0f * density) - vCarPosition[1]) / density);

			// The same handler serves both the diagram background and every marker, so v decides
			// whether a point is created, deleted or its menu built.
			switch (eventAction & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					if (bcontinue) {
						// During a drag or with no type chosen, the touch only builds the touched
						// marker's menu.
						if (!mDragActive && iPointType > 0) {

							PuntosDesperfectos pp = imageViewsObj.get(v);
							if (pp == null && !bDeletePoint) {
								pp = new PuntosDesperfectos();
								// ID 0 marks a point not yet stored; the menu callback picks its
								// activity call by whether the ID is above 0.
								pp.setID(0L);
								pp.setFecha(new Date(System.currentTimeMillis()));
								pp.setIdRecepcion(rentacarEntry.getId());
								pp.setTipo(iPointType);												// imageType
								// Stored unscaled, 10 units right and down of the touch.
								pp.setX(touchX + 10.0);
								pp.setY(touchY + 10.0);

								lPuntosDesperfectos.add(pp);
								// The returned view is kept so the next ACTION_UP can show the new
								// marker's menu.
								ivNewPoint = addPoint(pp);
								damagesHasChanged = true;
								bShowMenu = true;

							} else if (bDeletePoint) {
								imageViewsObj.remove(v);
								// When the background was touched pp is null, indexOf returns -1
								// and nothing is flagged, but the activity is still told the
								// damages changed.
								int idx = lPuntosDesperfectos.indexOf(pp);
								if (idx >= 0) {
									lPuntosDesperfectos.get(idx).setDeleted(true);
									loadPuntosDesperfectos();
								}
								damagesHasChanged = true;
								Utils.getRentacarActivity(this).setDamagesHasChanged(damagesHasChanged);
								Utils.getRentacarActivity(this).updateDamages(false);
							}
							else{
								// Passing false builds the menu without calling show().
								ShowDamageMenu(v,false);
							}
						} else {
							ShowDamageMenu(v,false);
						}
					}

					break;
				case MotionEvent.ACTION_MOVE:

					if (mDragActive) {
						// Only markers move; a drag that started elsewhere finds no entry here.
						final PuntosDesperfectos pp = imageViewsObj.get(v);
						if (pp != null) {
							final ImageView view = (ImageView) v;
							if (view != null) {
								// The view is moved to the scaled touch position, without the
								// 10-unit shift used when the point was created.
								view.setX(touchX * density);
								view.setY(touchY * density);

								//La posicion del objeto se guarda sin escalar; al pintarlo se multiplica por la densidad
								pp.setX((double) touchX);
								pp.setY((double) touchY);
							}

							// Counts the non-deleted entries before pp to find its label. Example:
							// entries A, B (deleted), C; dragging C gives idx 1, the second label.
							int idx = 0;
							for (int i = 0; i < lPuntosDesperfectos.size() && lPuntosDesperfectos.get(i) != pp; i++)
								if (!lPuntosDesperfectos.get(i).isDeleted())
									idx++;
							if (idx >= 0 && idx < titles.size()) {
								TextView tv = titles.get(idx);
								float offset = width * density / 2.0f;
								tv.setX((touchX * density) + offset - (8.0f * density));
								tv.setY((touchY * density) + offset * 2.0f - (8.0f * density));
							}
							damagesHasChanged = true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Ends the drag; the new position has already been written by ACTION_MOVE.
					if (mDragActive) {
						final PuntosDesperfectos pp = imageViewsObj.get(v);
						if (pp != null) {
							try {
								mDragActive = false;
								mDragFinish = true;
								damagesHasChanged = true;

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						if (mDragFinish) {
							mDragFinish = false;
							damagesHasChanged = true;
						}

						// Shows the menu of a marker created on the preceding ACTION_DOWN, then
						// clears the request.
						if (bShowMenu){
							bShowMenu = false;
							if (ivNewPoint != null)
								ShowDamageMenu(ivNewPoint,true);
						}
					}
					break;
			}

			// The flag is not reset here, so once set every later event repeats the notification
			// until a rebuild clears it.
			if(damagesHasChanged)	//Solo llamar si ha cambiado algo
				Utils.getRentacarActivity(this).setDamagesHasChanged(true);
		}
		// Returning false lets the view's own click and long-click handling run, which onLongClick
		// needs to start a drag.
		return false;		
	}
	
	/**
	 * Base64 of the rendered diagram, or an empty string when no thumbnail is produced.
	 */
	public String getDesperfectos() 
	{	
		byte[] arrayOfBytes	= Utils.getImagenThumbnail(car_points);
		if (arrayOfBytes != null)
			return Base64.encodeToString(arrayOfBytes,Base64.DEFAULT);
		else
			return "";
	}	
		
	public String getDesperfectosLow()
	{	
		// Same as getDesperfectos but passes 75 to the thumbnail call.
		byte[] arrayOfBytes	= Utils.getImagenThumbnail(car_points,75);
		if (arrayOfBytes != null)
			return Base64.encodeToString(arrayOfBytes,Base64.DEFAULT);
		else
			return "";
	}	
	


	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Returns the live list, so changes by the caller reach the markers at the next rebuild.
	 */
	public ArrayList<PuntosDesperfectos> getlPuntosDesperfectos() {
		return lPuntosDesperfectos;
	}

	/**
	 * Replaces the list reference; markers reflect it at the next loadPuntosDesperfectos, which
	 * runs from loadData in onResume.
	 */
	public void setlPuntosDesperfectos(ArrayList<PuntosDesperfectos> lPuntosDesperfectos) {
		this.lPuntosDesperfectos = lPuntosDesperfectos;
	}

	@Override
	public void saveData()
	{
		// The entry receives the same list object this fragment keeps editing.
		Utils.getRentacarActivity(this).getRentacarEntry().setDamages(lPuntosDesperfectos);
		
		if (bDirty)
			Utils.getRentacarActivity(this).getRentacarEntry().setDirty(1);
		else
			Utils.getRentacarActivity(this).getRentacarEntry().setDirty(0);		
			
		// A snapshot is stored only when the thumbnail call returns bytes; otherwise the entry
		// keeps its previous image.
		if (save_image)
		{
			byte[] arrayOfBytes	= Utils.getImagenThumbnail(car_points);
			if (arrayOfBytes != null)
			{
				String encodeToString = Base64.encodeToString(arrayOfBytes,Base64.DEFAULT);
				rentacarEntry.setDamages_image(encodeToString); 
			}			
			
			arrayOfBytes	= Utils.getImagenThumbnailLow(car_points);
			if (arrayOfBytes != null)
			{
				String encodeToString = Base64.encodeToString(arrayOfBytes,Base64.DEFAULT);
				rentacarEntry.setDamages_image_low(encodeToString);
			}	
		}
		
		Utils.getRentacarActivity(this).setDamagesHasChanged(damagesHasChanged);
		// Passes save_image so the activity knows whether new snapshots came with this update.
		Utils.getRentacarActivity(this).updateDamages(save_image);
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		loadData();
	}

	@Override
	public void onScrollChanged(ExtendedScrollView scrollView, int x, int y, int old_x, int old_y)
	{
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
		
		// The header shows once the options are scrolled away from the top and hides again at y 0.
		if (y > 0)
		{
			if (svHeader != null)
				svHeader.setVisibility(View.VISIBLE);
		}
		else 
		{
			if (svHeader != null)
				svHeader.setVisibility(View.GONE);
		}
	}

	/**
	 * The parameter shadows the field, so the highlight follows the value passed in, not bDirty.
	 */
	private  void  setDirtyState(Boolean bDirty)
	{
		if (bDirty) {
			clSucio.setBackgroundColor(selectedColor);
			Theme.setImageViewEnabled(Utils.getRentacarActivity(this), btnSucio, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
		}
		else {
			clSucio.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
			Theme.setImageViewEnabled(Utils.getRentacarActivity(this), btnSucio, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
		}
	}

	/**
	 * Resets the delete and three type rows to grey with their default icon colors; the
	 * clean/dirty row is left alone so the dirty state survives type changes.
	 */
	private void unselectAllButtons()
	{
		clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
		Theme.setImageViewEnabled(Utils.getRentacarActivity(this), btnborrar, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

		clRojo.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
		Theme.setImageViewEnabled(Utils.getRentacarActivity(this), btnrojo, true,Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
		
		clAzul.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
		Theme.setImageViewEnabled(Utils.getRentacarActivity(this), btnazul, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
		
		clVerde.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
		Theme.setImageViewEnabled(Utils.getRentacarActivity(this), btnverde, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
	}
	
	/**
	 * Types 0 and 1 share the triangle icon; a type outside 0 to 3 gets no image but is still
	 * tinted.
	 */
	private static ImageView createImageView(Context context,int imageType) {
		final ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER);

		switch (imageType) {
		case 1:	imageView.setImageResource(R.drawable.triangle);
			break;
		case 2:	imageView.setImageResource(R.drawable.quadrat);
			break;
		case 3:	imageView.setImageResource(R.drawable.rodona);
			break;
		case 0:
			imageView.setImageResource(R.drawable.triangle);
			break;
		}
			Theme.setImageViewEnabled(context, imageView, true, ContextCompat.getColor(context, R.color.desperfectos), Color.parseColor("#FFFFFF"));
		return imageView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    savedInstanceState.putInt("iPointType", iPointType);
	    savedInstanceState.putIntArray("vCarPosition", vCarPosition);
	    savedInstanceState.putBoolean("bDeletePoint", bDeletePoint);
	    savedInstanceState.putFloat("density", density);
	    savedInstanceState.putFloat("aspectRatio", aspectRatio);
	    savedInstanceState.putBoolean("bDesperfectosHasChanged", damagesHasChanged);
	    // The marker list is saved so it can be restored in onActivityCreated after the fragment
	    // is recreated.
	    savedInstanceState.putParcelableArrayList("lPuntosDesperfectos",lPuntosDesperfectos);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // Restore state members from saved instance
		if (savedInstanceState != null) {
		    iPointType = savedInstanceState.getInt("iPointType");
		    // Restoring the screen position keeps touch mapping right before the next layout
		    // callback updates it.
		    vCarPosition = savedInstanceState.getIntArray("vCarPosition");
		    bDeletePoint = savedInstanceState.getBoolean("bDeletePoint");
		    density = savedInstanceState.getFloat("density");
            aspectRatio = savedInstanceState.getFloat("aspectRatio");

			damagesHasChanged = savedInstanceState.getBoolean("bDesperfectosHasChanged");
		    // Replaces the list object, so markers from the saved state appear at the next
		    // loadData.
		    lPuntosDesperfectos = savedInstanceState.getParcelableArrayList("lPuntosDesperfectos");
		}
	}

	/**
	 * Builds the popup for a marker; returns silently if v is not a marker. pos is the index in
	 * the full list, deleted entries included, so the title number can differ from the label: with
	 * entries A (deleted) and B, B's label reads #1 while its menu reads #2.
	 */
	private void ShowDamageMenu(View v, boolean isnewIcon){

		final Activity ra 			= Utils.getRentacarActivity(this);
		Utils.activeDendity(getActivity());

		final PuntosDesperfectos pp = imageViewsObj.get(v);
		if (pp == null)
			return;

		final int pos = lPuntosDesperfectos.indexOf(pp);

		DroppyMenuPopup.Builder builder = new DroppyMenuPopup.Builder(ra, v);
		int damage_type = pp.getTipo();
		String damage_name = "";

		switch (damage_type) {

			case 0:    //Arañazo sin especificar tipo
			case 1:    //Arañazo profundo
				damage_name = ra.getResources().getString(R.string.title_aranazo_profundo);
				break;
			case 2:    //Arañazo superficial
				damage_name = ra.getResources().getString(R.string.title_aranazo_superficial_abr);
				break;
			case 3:    //Bulto
				damage_name = ra.getResources().getString(R.string.title_bulto);
				break;
			default:
				damage_name = "";
				break;
		}

		// The title item shows the damage name and number and is followed by a separator.
		final String menu_title = String.format("%1s #%2d", damage_name, pos + 1);

		builder.addMenuItem(new DroppyMenuItem(menu_title)).addSeparator();

		DroppyMenuItem optionCamera = new DroppyMenuItem(ra.getResources().getString(R.string.title_cag_media));
		Drawable cameraDrawable = ra.getResources().getDrawable(R.drawable.menu_camera);
		cameraDrawable.mutate();

		if (cameraDrawable != null) {
			// The media icon uses the secondary color when the entry has media and the disabled
			// color otherwise; the comments icon does the same by whether comments are non-empty.
			cameraDrawable.setColorFilter(pp.hasMedia ? Theme.getSecondaryColor() : Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);
		}
		optionCamera.setIcon(cameraDrawable);

		builder.addMenuItem(optionCamera);

		DroppyMenuItem optionInfo = new DroppyMenuItem(ra.getResources().getString(R.string.Comentarios));
		Drawable editDrawable = ra.getResources().getDrawable(R.drawable.menu_edit);
		editDrawable.mutate();

		if (editDrawable != null) {
			editDrawable.setColorFilter(!pp.comments.isEmpty() ? Theme.getSecondaryColor() : Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);
		}
		optionInfo.setIcon(editDrawable);

		builder.addMenuItem(optionInfo);

		DroppyMenuItem optionDelete = new DroppyMenuItem(ra.getResources().getString(R.string.title_btn_car_borrar));
		Drawable deleteDrawable = ra.getResources().getDrawable(R.drawable.menu_delete);
		deleteDrawable.mutate();

		if (deleteDrawable != null) {
			// The delete icon always uses the disabled color.
			deleteDrawable.setColorFilter(Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);
		}
		optionDelete.setIcon(deleteDrawable);

		builder.addMenuItem(optionDelete);
		builder.setOnClick(new DroppyClickCallbackInterface() {
			@Override
			public void call(View v, int id)
			{
				// The callback treats id 1 as media, 2 as comments and 3 as delete, sending stored
				// points (ID above 0) and new ones to different activity methods.
				if (id == 1) {
					if (pp.getId() > 0) {
						((RentacarActivity)ra).doShowMediaDamage(pos, pp.getId(), menu_title);
					} else {
						((RentacarActivity)ra).showMediaDamage(pos, pp.getId(), menu_title);
					}
				} else if (id == 2) {
					if (pp.getId() > 0) {
						((RentacarActivity)ra).doShowInfoDamage(pos, pp.comments);
					} else {
						((RentacarActivity)ra).showInfoDamage(pos, pp.comments);
					}
				} else if (id == 3) {

					// Blocks new ACTION_DOWN handling, flags the entry deleted, rebuilds the
					// markers and reports the change without a new image.
					bcontinue = false;
					imageViewsObj.remove(v);
					int idx = pos;
					if (idx >= 0) {
						if (idx < lPuntosDesperfectos.size())
							lPuntosDesperfectos.get(pos).setDeleted(true);
						loadPuntosDesperfectos();
					}

					damagesHasChanged = true;
					((RentacarActivity) ra).setDamagesHasChanged(damagesHasChanged);
					((RentacarActivity) ra).updateDamages(false);

					//lo ponemos en un retardo de modo que por un tiempo no se pueden generar mas eventos
					int idx2 = pos;
					if (idx2 >= 0) {
						if (idx2 <= lPuntosDesperfectos.size()) {
							// The Handler posts on the current thread's looper, so bcontinue is
							// restored on that thread after 500 ms.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									bcontinue = true;
								}
							}, 500L);
						}
					} else {
						bcontinue = true;
					}
				}
			}
		});

		DroppyMenuPopup dropyMenu = builder.build();

		if (isnewIcon){

			dropyMenu.show();
		}
	}

	/**
	 * pos is the full-list index sent to the activity from the menu; out-of-range values are
	 * ignored. The rebuild and forced flag keep the change reported on the next save.
	 */
	public void refreshDamageMedia(int pos, Integer num_media)
	{
		if (pos>= 0 && pos < lPuntosDesperfectos.size()){

			PuntosDesperfectos pd = lPuntosDesperfectos.get(pos);
			pd.hasMedia = num_media>0;
			loadPuntosDesperfectos();
			force_save_damages = true;
			damagesHasChanged = true;
		}
	}

	/**
	 * Same as refreshDamageMedia but stores the comments, which set the comment icon's tint next
	 * time the menu is built.
	 */
	public void refreshDamageComments(int pos, String comments)
	{
		if (pos>= 0 && pos < lPuntosDesperfectos.size()){

			PuntosDesperfectos pd = lPuntosDesperfectos.get(pos);
			pd.comments = comments;
			loadPuntosDesperfectos();
			force_save_damages = true;
			damagesHasChanged = true;
		}
	}

	/**
	 * Builds an ACTION_DOWN event at x, y with its event time 100 ms after its down time and
	 * dispatches it to v, so onTouch runs as for a real press.
	 */
	private void touchPoint(View v, float x, float y) {
		// Obtain MotionEvent object
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis() + 100;

		int metaState = 0;
		MotionEvent motionEvent = MotionEvent.obtain(
				downTime,
				eventTime,
				MotionEvent.ACTION_DOWN,
				x,
				y,
				metaState
		);

		// Dispatch touch event to view
		v.dispatchTouchEvent(motionEvent);
	}

	/**
	 * When the width from Utils.getTabletWidth is at least 600 and below 720, the option icons
	 * switch to their _7 variants; other widths keep the layout's icons.
	 */
	private void changeIconsSize(){

		float w = Utils.getTabletWidth(getActivity());
		if (w < 720 && w >= 600)
		{
			btnrojo.setImageResource(R.drawable.triangle_7);
			btnazul.setImageResource(R.drawable.quadrat_7);
			btnverde.setImageResource(R.drawable.rodona_7);
			btnKits.setImageResource(R.drawable.ruedas_kits_7);
		}
	}
}
