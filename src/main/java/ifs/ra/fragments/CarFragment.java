/*
 * Lets the user place, drag, inspect and delete damage markers over a vehicle diagram, and keeps
 * them in a list that is handed to the host activity's reception record. A down on the diagram
 * with a tool selected creates a marker of that type, a long press followed by a move drags an
 * existing marker, and a down on a marker builds a popup menu for kits, media, comments, estimates
 * and deletion. Every drawn marker is an ImageView mapped to its PuntosDesperfectos in
 * imageViewsObj, plus a numbered TextView in titles. loadPuntosDesperfectos rebuilds both from
 * lPuntosDesperfectos, where deleted points stay in the list with a flag. Lifecycle calls drive
 * persistence: onResume reloads, onPause saves points without snapshots, and onStop saves points
 * together with Base64 snapshots of the diagram.
 */
package ifs.ra.fragments;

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
import ifs.ra.activities.MainActivity;
import ifs.ra.common.EAbsoluteLayout;
import ifs.ra.obj.Averia;
import ifs.ra.obj.CarLog;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the touch, click and long-click listeners itself, so the diagram layout and every
 * marker share one set of handlers; onClick is empty, so a tap takes effect through onTouch.
 */
public class CarFragment extends BaseFragment implements
	View.OnClickListener, View.OnTouchListener, View.OnLongClickListener, ScrollViewListener {

	/**
	 * Holds this fragment so the anonymous listeners can pass it to Utils.getMainActivity.
	 */
	private BaseFragment baseFragment;
	
	/**
	 * Container for the diagram background, the marker ImageViews and their number labels;
	 * children are placed at absolute pixel coordinates.
	 */
	private EAbsoluteLayout car_points = null;
	
    /**
     * Mirrors the reception's sucio value as a boolean (1 maps to true); the clSucio row toggles
     * it and saveData writes it back.
     */
    private Boolean bSucio = false;
    
    /**
     * Touch gate: ACTION_DOWN is ignored while this is false, which the delete menu action uses
     * for 500 ms after removing a marker.
     */
    private Boolean bcontinue = true;
    
    private ConstraintLayout clRojo, clAzul, clVerde, clKits, clSucio, clBorrar;
    
    private RelativeLayout rlRojo, rlAzul, rlVerde, rlKits, rlSucio, rlBorrar;
    
    private View vbBottom = null;

    /**
     * Set by a long press on a marker; while true, ACTION_MOVE drags the touched marker and
     * ACTION_DOWN creates nothing.
     */
    private boolean mDragActive = false;

    /**
     * Cleared by the first non-drag ACTION_UP and set again when a drag ends; both paths also mark
     * the damages as changed.
     */
    private boolean mDragFinish = true;
    
    /**
     * Maps each drawn marker view to its point; a lookup that finds nothing means the touch hit
     * the diagram itself, not a marker.
     */
    private final HashMap<ImageView, PuntosDesperfectos> imageViewsObj = new HashMap<ImageView, PuntosDesperfectos>();
    
    /**
     * Selected tool: 0 none, 1 to 3 the marker type for new points (the same values
     * createImageView switches on), 4 delete mode.
     */
    private int iPointType = 0;
    
    /**
     * True only while the delete tool is selected; a down on a marker then flags its point as
     * deleted instead of building its menu.
     */
    private boolean bDeletePoint = false;
    
    private ImageView btnrojo, btnazul, btnverde, btnKits, btnSucio, btnborrar;
    
    /**
     * Screen position of car_points, captured after the first layout; raw touch coordinates are
     * offset by it to get layout-relative positions. It stays {0,0} until that layout pass runs.
     */
    private int[] vCarPosition = new int[2];
    
    /**
     * Every point, including ones flagged deleted; list positions are the pos values passed to the
     * activity's menu handlers, and no method here removes entries.
     */
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos = new ArrayList<>();

    /**
     * Pixels per dp; point coordinates are stored in dp and multiplied by this when drawn.
     */
    private float density = 1.0f;
    
    /**
     * Dirty flag for the points, forwarded to the activity after each touch and in saveData.
     */
    private boolean bDesperfectosHasChanged = false;
    
	/**
	 * Screen aspect ratio read in onCreateView; it must be set before getViews, which fixes the
	 * diagram size when it is 1.5 or less.
	 */
	private float aspectRatio = 0;

	/**
	 * Number labels in the same order as the non-deleted points, one per drawn marker; onTouch
	 * relies on this order to find the label of a dragged marker.
	 */
	private ArrayList<TextView> titles = new ArrayList<TextView>();
	
	/**
	 * Marker size in dp, raised to 74 on 600dp layouts.
	 */
	private int width = 64;
	
	/**
	 * Whether saveData also captures the diagram snapshots; onPause clears it only for its own
	 * save.
	 */
	private boolean save_image = true;
	
	/**
	 * Once set by a media or comment refresh, stops loadPuntosDesperfectos from clearing
	 * bDesperfectosHasChanged; nothing here resets it.
	 */
	private boolean force_save_damages = false;
	
	/**
	 * Scroll indicators shown or hidden by onScrollChanged; each use is null-checked.
	 */
	private ImageView svHeader, svFooter;
	
	private RelativeLayout llLeftBar;

	/**
	 * Set when ACTION_DOWN creates a point, so the following ACTION_UP opens the menu for that
	 * point.
	 */
	private boolean bShowMenu = false;
	
	/**
	 * Marker view created by the latest ACTION_DOWN, used by the following ACTION_UP to anchor the
	 * menu.
	 */
	private ImageView ivNewPoint = null;

	/**
	 * Brand color with an alpha of 50 out of 255, used as the background of selected tool rows and
	 * of active toggle rows.
	 */
	private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	Utils.activeDendity(getActivity());
    	// Read here, before onViewCreated calls getViews, because getViews sizes the diagram from
    	// it.
    	aspectRatio = Utils.getScreenAspectRatio(Utils.getMainActivity(this));

    	return inflater.inflate(R.layout.fragment_car_cl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before getViews so the listeners it installs can resolve the activity through it.
        baseFragment = this;
        getViews(view);
        density = Utils.getDisplayDensity(getActivity());
        // The cast assumes the host activity is a MainActivity.
        if (((MainActivity)getActivity()).is600dp)
        {
        	width = 74;
        }
        // The screen position is only valid after layout, so it is read in the first global layout
        // callback, and the listener removes itself so it runs once.
        car_points.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
            @Override
            public void onGlobalLayout()
            {
                car_points.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                car_points.getLocationOnScreen(vCarPosition);
            }});
    }
    

    @Override
    public void onStop() {
    	super.onStop();
		// Forces the dirty flag and the snapshots on so the full state, images included, reaches
		// the activity when the fragment stops.
		bDesperfectosHasChanged = true;
		save_image = true;
		saveData();
    }

    @Override
    public void onPause() {
    	super.onPause();    	
		// Snapshots are skipped on pause; the flag is restored right after so later saves capture
		// images again.
		save_image = false;
		saveData();
		save_image = true;
    }
    
	@Override
	public void setBrandColor() {
	}
	
	/**
	 * Enables or disables the tool images, the diagram and the red, blue, green and sucio rows;
	 * loadData passes the reception's editable flag.
	 */
	@Override
	public void toggleViews(Boolean enabled)
	{
		btnborrar.setEnabled(enabled);
		
		btnrojo.setEnabled(enabled);
		btnazul.setEnabled(enabled);
		btnverde.setEnabled(enabled);
		btnKits.setEnabled(enabled);
		btnSucio.setEnabled(enabled);
		
		car_points.setEnabled(enabled);
		
		clRojo.setEnabled(enabled);
		clAzul.setEnabled(enabled);
		clVerde.setEnabled(enabled);
		clSucio.setEnabled(enabled);
	}

	/**
	 * Binds views, attaches listeners to the tool rows and sizes the diagram and the bar; it
	 * expects aspectRatio to be set already. Touches and clicks on the diagram itself go to this
	 * fragment's own handlers.
	 */
	@Override
	public void getViews(View view){
		btnborrar = (ImageView)view.findViewById(R.id.btnBorrar);
		btnKits = (ImageView)view.findViewById(R.id.btnKits);
		btnSucio = (ImageView)view.findViewById(R.id.btnSucio);
		
		btnrojo = (ImageView)view.findViewById(R.id.btnrojo);
		btnazul = (ImageView)view.findViewById(R.id.btnazul);
		btnverde = (ImageView)view.findViewById(R.id.btnverde);
	        
		car_points = (EAbsoluteLayout)view.findViewById(R.id.car_points);
		car_points.setOnTouchListener(this);	    
		car_points.setOnClickListener(this);
		
        clRojo = (ConstraintLayout)view.findViewById(R.id.clRojo);
        rlRojo = (RelativeLayout)view.findViewById(R.id.rlRojo);
        clAzul = (ConstraintLayout)view.findViewById(R.id.clAzul);
        rlAzul = (RelativeLayout)view.findViewById(R.id.rlAzul);
        clVerde = (ConstraintLayout)view.findViewById(R.id.clVerde);
        rlVerde = (RelativeLayout)view.findViewById(R.id.rlVerde);
        clKits = (ConstraintLayout)view.findViewById(R.id.clKits);
        rlKits = (RelativeLayout)view.findViewById(R.id.rlKits);
        clSucio = (ConstraintLayout)view.findViewById(R.id.clSucio);
        rlSucio = (RelativeLayout)view.findViewById(R.id.rlSucio);
        clBorrar = (ConstraintLayout)view.findViewById(R.id.clBorrar);
        rlBorrar = (RelativeLayout)view.findViewById(R.id.rlBorrar);
    	
		vbBottom = view.findViewById(R.id.vbBottom);
		llLeftBar = (RelativeLayout)view.findViewById(R.id.llLeftBar);
                
    	// At aspect ratio 1.5 or less the diagram is forced to 720x452 dp; a 1024x768 screen
    	// (ratio about 1.33) gets the fixed size, while a 1280x800 screen (ratio 1.6) keeps the
    	// layout's size.
    	if (aspectRatio <= 1.5)
    	{
	        ViewGroup.LayoutParams params = car_points.getLayoutParams();
	        params.width = (int)Utils.convertDpToPixel(720, getActivity());
	        params.height = (int)Utils.convertDpToPixel(452, getActivity());
	        car_points.setLayoutParams(params);
	        car_points.requestLayout();    	
        }


        TextView tvBtnAzul = (TextView)view.findViewById(R.id.tvBtnAzul);        
        if (tvBtnAzul != null)
        {
        	tvBtnAzul.setText(getResources().getString(R.string.title_aranazo_superficial));
        }

    	MainActivity mainActivity = Utils.getMainActivity(this);
    	Utils.activeDendity(getActivity());
    	
    	// The three shape buttons start with the disabled style; unselectAllButtons at the end of
    	// this method restyles them.
    	Theme.setImageViewEnabled(mainActivity, btnrojo, false, Color.parseColor("#FFFFFF" ), Theme.getSecondaryColor());
    	Theme.setImageViewEnabled(mainActivity, btnazul, false, Color.parseColor("#FFFFFF" ), Theme.getSecondaryColor());
    	Theme.setImageViewEnabled(mainActivity, btnverde, false, Color.parseColor("#FFFFFF" ), Theme.getSecondaryColor());
        
    	// Each type row clears the other selections, sets iPointType to its marker type and leaves
    	// delete mode, so the next down on the diagram creates a marker of that type.
    	clRojo.setOnClickListener (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {

	                unselectAllButtons();
	                iPointType = 1;
	                
	                bDeletePoint =  false;
                    
	                clRojo.setBackgroundColor(selectedColor);
	            }
	        });
        
        clAzul.setOnClickListener (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {

	                unselectAllButtons();
	                iPointType = 2;
	                bDeletePoint = false;
	                
	                clAzul.setBackgroundColor(selectedColor);
	            }
	        });
        
        clVerde.setOnClickListener (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {

	                unselectAllButtons();
	                iPointType = 3;
	                bDeletePoint = false;
	                
	                clVerde.setBackgroundColor(selectedColor);
	            }
	        });
        
        clBorrar.setOnClickListener (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Delete mode is entered only when the reception is editable.
	            	if (recepcion_obj.isEditable())
	            	{
		                unselectAllButtons();
		
		                iPointType = 4;
		                bDeletePoint = true;
		                
		                clBorrar.setBackgroundColor(selectedColor);
	            	}
	            }
	        });
        
        // The delete row and the bottom bar are hidden from the start.
        clBorrar.setVisibility(View.GONE);
        vbBottom.setVisibility(View.GONE);
        
        clKits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Kits ", Globals.getvUser(), "CarFragment"),"CarFragment", Utils.getMainActivity(CarFragment.this), Utils.getMainActivity(CarFragment.this));
            	Utils.getMainActivity(baseFragment).showKitsTipo(2);
            }
        });
        
        clSucio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        // setSucioState receives the negated value before bSucio itself flips, so the row
		        // is styled from the new state; the activity's data is then marked as changed.
		        setSucioState(!bSucio);
		        bSucio = !bSucio;
		        if (bSucio)
		        {
		        	Utils.getMainActivity(baseFragment).recepcion.setSucio(1);
		        }
		        else
		        {
		        	Utils.getMainActivity(baseFragment).recepcion.setSucio(0);
		        }
		        Utils.getMainActivity(baseFragment).setDataHasChanged(true);
            }
        });
        
        
		// Must run after the rows are bound, since it replaces their layout params.
		setScrollBarItemsDisposition();
        svFooter = (ImageView)view.findViewById(R.id.svFooter);
        svHeader = (ImageView)view.findViewById(R.id.svHeader);
        ExtendedScrollView svItemsContainer = (ExtendedScrollView)view.findViewById(R.id.svItemsContainer);
        svItemsContainer.setScrollViewListener(this);

		// Starts with no tool highlighted; iPointType itself is not reset here.
		unselectAllButtons();

		changeIconsSize();

    }

	/**
	 * Gives every tool row the item height minus one pixel, skipped when that is 0 or less, and
	 * sizes the left bar to the activity's bar height.
	 */
	private void setScrollBarItemsDisposition() {

	    int itemHeight = Utils.getItemHeight(Utils.getMainActivity(this)) - 1;
		if (itemHeight > 0)
		{

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			clRojo.setLayoutParams (layoutParams);
			clRojo.requestLayout();
			clAzul.setLayoutParams (layoutParams);
			clAzul.requestLayout();
			clVerde.setLayoutParams (layoutParams);
			clVerde.requestLayout();
			clKits.setLayoutParams (layoutParams);
			clKits.requestLayout();
			clSucio.setLayoutParams (layoutParams);
			clSucio.requestLayout();
			clBorrar.setLayoutParams (layoutParams);
			clBorrar.requestLayout();
		}

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)llLeftBar.getLayoutParams();
        layoutParams.height = Utils.getMainActivity(this).getBarHeight();
        llLeftBar.setLayoutParams (layoutParams);
	}

	/**
	 * Rebuilds the screen from the reception: enables or disables editing, chooses the diagram
	 * background, restores the sucio and kits toggles and redraws all markers.
	 */
	@Override
	public void loadData() {
		
        initializeData();

		toggleViews(recepcion_obj.isEditable());

		// A stored damages image URL takes priority over the vehicle-type drawables; Picasso
		// scales it to fit within 900x565 px.
		if (!recepcion_obj.getUrlDesperfectos().equals(""))
		{
			car_points.setBackgroundColor(Color.WHITE);
			
			Picasso.with(getActivity()).load(Utils.getImageUrlEncode( Utils.parseUrlDesperfectos( recepcion_obj.getUrlDesperfectos() ))).resize(900,565).centerInside().into(car_points);
		}
		else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO)
		{
			car_points.setBackgroundResource(R.drawable.moto_damages);
		}
		else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR)
		{
			car_points.setBackgroundResource(R.drawable.tractor_damages);
		}
		else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK)
		{
			car_points.setBackgroundResource(R.drawable.truck_damages);
		}
		else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS)
		{
			car_points.setBackgroundResource(R.drawable.bus_damages);
		}
		else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE)
		{
			car_points.setBackgroundResource(R.drawable.bicycle_damages);
		}
		else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER)
		{
			car_points.setBackgroundResource(R.drawable.scooter_damages);
		}
		else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER)
		{
			car_points.setBackgroundResource(R.drawable.trailer_damages);
		}
		else
		{
			// Any vehicle type not matched above falls back to the default damages drawable.
			car_points.setBackgroundResource(R.drawable.damages);
		}
		
		// The reception stores sucio as an int, and only 1 counts as set.
		bSucio = (recepcion_obj.getSucio() == 1);
		setSucioState(bSucio);

		if( recepcion_obj.getDesperfectosKitsSelected() == 1 ){
			setKitsState(true);
		}
		else {
			setKitsState(false);
		}
		
		loadPuntosDesperfectos();
	}
	
	//********************************************************************
	//Function to create and add to the layout a new ImageView given a
	//PuntosDesperfectos object
	
	private ImageView addPoint(PuntosDesperfectos item)
	{
		// Returns the created marker so ACTION_DOWN can keep it as ivNewPoint; the marker is wired
		// to this fragment's click, touch and long-click handlers.
		ImageView tempImageView = createImageView(getActivity(), item.getTipo());
		if (tempImageView != null)
		{


			tempImageView.setOnClickListener(this);
			tempImageView.setOnTouchListener(this);
			tempImageView.setOnLongClickListener(this);

			// Stored coordinates are in dp; multiplying by density gives pixel offsets, for
			// example x 152 at density 2 is drawn at 304 px.
			double x = item.getX() * density;
			double y = item.getY() * density;

			// The cast applies to density before the multiply, so density 1.5 gives 1*64+15 = 79
			// px and density 2 gives 2*64+15 = 143 px; below 1.5 no padding is added.
			if (density >= 1.5)
			{
				car_points.addView(tempImageView, new EAbsoluteLayout.LayoutParams(((int)density * width) + 15, ((int)density * width) + 15, (int)x, (int)y));
			}
			else
			{
				car_points.addView(tempImageView, new EAbsoluteLayout.LayoutParams((int)density * width, (int)density * width, (int)x, (int)y));
			}

			TextView tvTitle = new TextView(getActivity());
			// The label number is the count of markers drawn so far plus one, so it follows draw
			// order among the non-deleted points.
			tvTitle.setText(String.format("#%1d", imageViewsObj.size()+1));
			tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.desperfectos));
			tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD_ITALIC);
			// Places the label near the bottom centre of the marker: with width 64 and density 2,
			// correction is 128, so the label sits at x+48, y+112.
			float correction = (width)*density;
			car_points.addView(tvTitle, new EAbsoluteLayout.LayoutParams((int)density * width, (int)density * width, (int)(x + correction/2.0f - 8.0f*density), (int)(y + correction-8.0f*density)));

			// The map entry and the label are added together, keeping titles in the same order as
			// the drawn points.
			imageViewsObj.put(tempImageView, item);
			titles.add(tvTitle);
		}
		return tempImageView;
	}
    //********************************************************************

    @Override
    public boolean onLongClick(View arg0)
    {
        //This is what will tell us to activate the drag
        mDragActive = true;
    	// Drag mode is set even when editing is off, but onTouch ignores every event then;
    	// vibration confirms the drag only when editing is allowed.
    	if (recepcion_obj.isEditable())
		{
    		Utils.vibrate(getActivity(), 200);
		}
        // Returning false leaves the long press unconsumed.
        return false;
    }
    
    //********************************************************************
    //Function to load the PuntosDesperfectos from the list to the layout
    
	private void loadPuntosDesperfectos()
	{
		//Erase all Points in the Layout
		car_points.removeAllViews();
		//Cleaning the list of objects
		imageViewsObj.clear();
        // Labels are cleared along with the map so both stay in step with the redrawn markers.
        titles.clear();
        
		//After cleaning both lists, redraw them all again
		for (int iPoints=0; iPoints < lPuntosDesperfectos.size(); iPoints++)
		{
			//Take from the object's list
			PuntosDesperfectos item = lPuntosDesperfectos.get(iPoints);
			// Deleted points are skipped but stay in the list, so list positions of the others do
			// not change.
			if (!item.isDeleted())
			{
				//Draw the new ImageView
				addPoint(item);
			}
        
		}
		
		car_points.invalidate();            
        // A full redraw counts as clean unless a media or comment refresh forced the damages to be
        // saved.
        if (!force_save_damages)
        {
        	bDesperfectosHasChanged = false;        	
        }
	}
    //********************************************************************
	//Function to handle all Touch events on the ImageView, which will
	//allow us to drag them around de screen and erase them
        
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// All touch handling is skipped when the reception is not editable; the method always
		// returns false, so click and long-click detection still run.
		if (recepcion_obj.isEditable())
		{
	        PuntosDesperfectos pd = null;
	        
	        ImageView dragged = null;
	        int index = 0;

	        //Position of the touch relative to the layout where the points display, in dp
	        int toX = (int)(((int)event.getRawX() - (int)(density*48) - vCarPosition[0]) / density);
	        int toY = (int)(((int)event.getRawY() - (int)(density*48) - vCarPosition[1]) / density);
	        
	        switch (event.getAction() & MotionEvent.ACTION_MASK)
	        {
	            case MotionEvent.ACTION_MOVE:
	            
	                //On mDragActive is true, means we move from the original position
	                if(mDragActive)
	                {
	                    //Get the PuntosDesperfectos of the current ImageView
	                    pd = imageViewsObj.get(v);
	                    // Only a view that is a drawn marker can be dragged; a touch on the
	                    // diagram itself finds no point.
	                    if (pd != null)
	                    {
		                    //This recast to make it simpler to use
		                    dragged = (ImageView)v;
		                    if (dragged != null)
		                    {
		                        // The view moves in pixels while the point stores the same
		                        // position in dp.
		                        dragged.setX((int)(toX) * density);
		                        dragged.setY((int)(toY) * density);
		                        pd.setX((double)toX);
		                        pd.setY((double)toY);
		                    }
		
		                    // titles holds only drawn markers, so only the points before this
		                    // one that are not deleted are counted.
		                    index = 0;
		                    // With points A (deleted), B and C, dragging C counts only B, giving
		                    // index 1, the second label.
		                    for (int i = 0; i < lPuntosDesperfectos.size() && lPuntosDesperfectos.get(i) != pd; i++)
		                        if (!lPuntosDesperfectos.get(i).isDeleted())
		                            index++;
		                    
		                    if (index >=0 && index < titles.size())
					        {
		                        //move the text too
		                        TextView t = titles.get(index);
		                        float correction = (width)*density;
		                        t.setX((float)((float)toX * density + correction/2.0f - 8.0f*density));
		                        t.setY((float)((float)toY * density + correction - 8.0f*density));
		                    }
				        
		                    bDesperfectosHasChanged = true;
			        	}
	                }
	               
	                break;
	
	            case MotionEvent.ACTION_UP:
	
	            	
	                // Ending a drag clears drag mode so later downs can create points again, and
	                // records that a drag finished.
	                if(mDragActive)
	                {
	                	pd = imageViewsObj.get(v);
	            		if (pd != null)
	            		{
	            			try
	            			{
	            				mDragActive = false;
	    	                    mDragFinish = true;
	    	                    bDesperfectosHasChanged = true;
	            			}
	            			catch (Exception e)
	            			{
	            				e.printStackTrace();
	            			}
	            		}
	                }
	                else
	                {
						// The first release without a drag after a finished drag also marks the
						// damages as changed.
						if (mDragFinish)
						{
							mDragFinish = false;
	                    	bDesperfectosHasChanged = true;
	                    }
	    	            
	    	            //This will bring up the menu as soon as the user lets go
	                    if (bShowMenu)
	                    {
	                    	bShowMenu = false;
		                    if (ivNewPoint != null)
		                    {
		                    	// autoshow true shows the menu at once, anchored on the new
		                    	// marker.
		                    	ShowDamageMenu(ivNewPoint, true);		                    	
		                    }
		                }
	                }
	                break;
	
	            case MotionEvent.ACTION_DOWN:
	            	// Downs are dropped while bcontinue is false after a deletion from the menu.
	            	if (bcontinue)
				    {
		                //The DOWN means the user touches the view for the first
		                //action and it's used to identify de floating POINT
		                if (!mDragActive && iPointType > 0)
		                {
		                    // A marker view finds its point; the diagram layout finds none, which
		                    // means a new point is wanted.
		                    pd = imageViewsObj.get(v);
		                    // This will append a new ImageView, that's if no
		                    // ImageView was found in the current position (which
		                    // will mean the user wants to drag the existing one
		                    // around
		                    if (pd == null && !bDeletePoint)
		                    {
		                        // This just initializes the object and sets the
		                        // default values for the Damage
		                        pd = new PuntosDesperfectos();
		                        // New points start with ID 0, which the menu treats as unsaved,
		                        // and the current time.
		                        pd.setID((long) 0);
							    pd.setFecha(new Date(System.currentTimeMillis()));
		                        pd.setIdRecepcion(Long.parseLong( recepcion_obj.getId() ));
							    pd.setTipo(iPointType);
							    // Stored 10 dp right and down of the computed touch position.
							    pd.setX(toX+10.0);
		                        pd.setY(toY+10.0);
		                        
			                    // Appended to the list before drawing, so addPoint's label number
			                    // and the list order agree.
			                    lPuntosDesperfectos.add(pd);
									
			                    ivNewPoint = addPoint(pd);

				                bDesperfectosHasChanged = true;	    		
				                bShowMenu = true;
		                    }
		                    //This deletes an existing ImageView from the Layout
		                    else if (bDeletePoint)
		                    {
		                        //Delete from the links structure
		                        imageViewsObj.remove(v);
		                        // When the down hit the diagram in delete mode, pd is null,
		                        // indexOf gives -1 and nothing is flagged.
		                        index = lPuntosDesperfectos.indexOf(pd);
		                        if (index >=0)
		                        {
		                        	PuntosDesperfectos p = lPuntosDesperfectos.get(index);
		                        	p.setDeleted(true);
		                        	
		                        	// The redraw rebuilds the map and labels, so the remaining
		                        	// numbers shift to close the gap.
		                        	loadPuntosDesperfectos();
		                        }
								
			                    bDesperfectosHasChanged = true;	    		
			                    // The deletion is pushed to the activity at once rather than
			                    // waiting for saveData.
			                    Utils.getMainActivity(this).setDesperfectosHasChanged(bDesperfectosHasChanged);
			                    Utils.getMainActivity(this).updateDamages(false);
		                    }
		                    else 
		                    {
		                    	// A down on a marker with a creation tool selected builds its menu
		                    	// without showing it here.
		                    	ShowDamageMenu(v, false);				                        
						    }
		                }
		                else 
		                {
	                    	// With no tool selected or during a drag a down still reaches
	                    	// ShowDamageMenu, which returns at once when v is not a marker.
	                    	ShowDamageMenu(v, false);
		                }
	            	}
	                break;
	        }
	        
	        // Any change from this event is reported to the activity immediately.
	        if (bDesperfectosHasChanged)
	        {
	        	Utils.getMainActivity(this).setDesperfectosHasChanged(true);
	        }
		}
		return false;
	}
    //********************************************************************
	//Function to create the new specific ImageView to display
	
	private static ImageView createImageView(Context con, int imageId)
	{
		
		// Types 0 and 1 share the triangle drawable and any other type yields an ImageView with no
		// image; CENTER scaling draws the image unscaled inside the larger marker bounds.
		ImageView view = new ImageView(con);
		view.setScaleType(ImageView.ScaleType.CENTER);
		switch (imageId)
		{
			case 0:
			case 1:
				view.setImageResource(R.drawable.triangle_opacity);
				break;
			case 2:
				view.setImageResource(R.drawable.quadrat_opacity);
				break;
			case 3:
				view.setImageResource(R.drawable.rodona_opacity);
				break;
		}
		return view;
	}
	
    /**
     * Base64 snapshot of the diagram with its markers; an empty string when the thumbnail helper
     * returns null.
     */
    public String getDesperfectos()
    {
    	String strDamages = "";
    	byte[] imageByteArray = Utils.getImagenThumbnail(car_points);
		if (imageByteArray != null)
		{
	        strDamages = Base64.encodeToString(imageByteArray, Base64.DEFAULT);
		}    	
    	return strDamages;
    }
    
    /**
     * Same as getDesperfectos but passes 75 to the thumbnail helper.
     */
    public String getDesperfectosLow()
    {
    	String strDamages = "";
    	byte[] imageByteArray = Utils.getImagenThumbnail(car_points, 75);
		if (imageByteArray != null)
		{
	        strDamages = Base64.encodeToString(imageByteArray, Base64.DEFAULT);
		}    	
    	return strDamages;
    }
    
    @Override
    public void saveData() {
        // Copies the points and the sucio value into the activity's reception and, when save_image
        // is set, both snapshots; then it forwards the dirty flag and calls updateDamages with the
        // same save_image value.
        Utils.getMainActivity(this).recepcion.setlPuntosDesperfectos(lPuntosDesperfectos);
    
        if (bSucio)
        {
        	Utils.getMainActivity(this).recepcion.setSucio(1);
        }
        else
        {
        	Utils.getMainActivity(this).recepcion.setSucio(0);
        }
        
	    //Store snapshots of the damages layout
        byte[] imageAsBytes;
        String strDamages = "";
        if (save_image)
        {
        	imageAsBytes = Utils.getImagenThumbnail(car_points);
			// Each snapshot is stored only when its capture returns bytes, so a failed capture
			// leaves the reception's previous string in place.
			if (imageAsBytes != null)
			{
		        strDamages = Base64.encodeToString(imageAsBytes, Base64.DEFAULT);
				Utils.getMainActivity(this).recepcion.setDesperfectos(strDamages);
			}
			
        	imageAsBytes = Utils.getImagenThumbnailLow(car_points);
			if (imageAsBytes != null)
			{
		        strDamages = Base64.encodeToString(imageAsBytes, Base64.DEFAULT);
				Utils.getMainActivity(this).recepcion.setDesperfectosLow(strDamages);
			}
        }
    	
    	Utils.getMainActivity(this).setDesperfectosHasChanged(bDesperfectosHasChanged);
    	Utils.getMainActivity(this).updateDamages(save_image);
    }
	
    @Override
	public void onResume()
	{
		// Every resume reloads and redraws from the reception and the current point list.
		super.onResume();
		//refresh data
		loadData();
	}

	/**
	 * diff is the distance between the bottom of the last child and the bottom of the visible
	 * area; 0 means scrolled to the end, so the footer hides. The header shows whenever the scroll
	 * offset y is above 0.
	 */
	@Override
	public void onScrollChanged(
			ExtendedScrollView scrollView, int x, int y, int oldx, int oldy) {
	    //Show or hide the header and footer indicators depending on the scroll position
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
		        .getScrollY()));

		if (diff == 0) {
			if (svFooter != null)
			{
				svFooter.setVisibility(View.GONE);
			}
		}
		else
		{
			if (svFooter != null)
			{
				svFooter.setVisibility(View.VISIBLE);
			}
		}
		
		if (y > 0)
		{
			if (svHeader != null)
			{
				svHeader.setVisibility(View.VISIBLE);				
			}
		}
		else
		{
			if (svHeader != null)
			{
				svHeader.setVisibility(View.GONE);				
			}
		}
		
	}

	/**
	 * Styles the kits row as selected or not, with the unselected icon color depending on kits
	 * availability; the row accepts clicks only when the reception has kits available, whatever
	 * state is shown.
	 */
	public void setKitsState(Boolean kits_selected) {

		if (kits_selected)
		{
			clKits.setBackgroundColor(selectedColor);
	        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#707070" ));
		}
		else
		{
			clKits.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
	        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF" ));
	        if (recepcion_obj.getDesperfectosKitsAvailable() == 1)
	        {
	            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF" ));
	        }
	        else
	        {
	            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnKits, true, Color.parseColor("#707070" ), Color.parseColor("#FFFFFF" ));	        	
	        }
		}
        
		clKits.setEnabled(recepcion_obj.getDesperfectosKitsAvailable() == 1);
	}


	/**
	 * Styles the sucio row only; callers keep bSucio and the reception in step.
	 */
	private void setSucioState(Boolean bSucio)
	{
		if (bSucio)
		{
			clSucio.setBackgroundColor(selectedColor);
	        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnSucio, true, Theme.getSecondaryColor(), Color.parseColor("#707070" ));
		}
		else
		{
			clSucio.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
	        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnSucio, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF" ));
		}
	}

    /**
     * Resets the delete, red, blue and green rows to the grey background and default icon colors;
     * the kits and sucio rows keep their own state.
     */
    private void unselectAllButtons()
    {
		clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
		Theme.setImageViewEnabled(Utils.getMainActivity(this), btnborrar, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF" ));
    	

        clRojo.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnrojo, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF" ));
    	

        clAzul.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnazul, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF" ));
    	
        
        clVerde.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnverde, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF" ));

    }

	/**
	 * Saves the tool selection, geometry and the whole point list, deleted points included, so a
	 * recreated fragment resumes with the same markers.
	 */
	@Override
	public void onSaveInstanceState(Bundle data) {
	    super.onSaveInstanceState(data);
	    data.putInt("iPointType", iPointType);
	    data.putIntArray("vCarPosition", vCarPosition);
	    data.putBoolean("bDeletePoint", bDeletePoint);
	    data.putFloat("density", density);
	    data.putFloat("aspectRatio", aspectRatio);
	    data.putBoolean("bDesperfectosHasChanged", bDesperfectosHasChanged);
	    data.putParcelableArrayList("lPuntosDesperfectos", lPuntosDesperfectos);
	}

	/**
	 * Restores what onSaveInstanceState stored; it runs after onViewCreated, so the restored
	 * density replaces the one just read, and the pending layout callback can still overwrite
	 * vCarPosition.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    if (savedInstanceState != null) {
	    	iPointType = savedInstanceState.getInt("iPointType");
	    	vCarPosition = savedInstanceState.getIntArray("vCarPosition");
	    	bDeletePoint = savedInstanceState.getBoolean("bDeletePoint");
	    	density = savedInstanceState.getFloat("density");
	    	aspectRatio = savedInstanceState.getFloat("aspectRatio");
	    	bDesperfectosHasChanged = savedInstanceState.getBoolean("bDesperfectosHasChanged");
	    	lPuntosDesperfectos = savedInstanceState.getParcelableArrayList("lPuntosDesperfectos");	    	
	    }	
	}
    
	/**
	 * Builds a popup anchored on a marker: a title with type and position, then an optional kits
	 * entry, media, comments, optional GT and DAT entries, and delete. Icons get the secondary
	 * color when the point already has that content and the disabled color otherwise, and the
	 * popup is shown here only when autoshow is true.
	 */
	private void ShowDamageMenu(View v, boolean autoshow) 
	{
	    Context ctx = Utils.getMainActivity(this);
	    Utils.activeDendity(getActivity());
	    
    	DroppyMenuItem item, menu_item = null;
	    final PuntosDesperfectos pd = imageViewsObj.get(v);
	    // Returns without a menu when v is not a drawn marker, for example the diagram itself.
	    if (pd == null)
	    {
	    	return;
	    }
	    
		// pos indexes the full list, deleted points included, and is what the activity's handlers
		// receive.
		final int pos = lPuntosDesperfectos.indexOf(pd);
        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(ctx, v);
        String str = "";
        // Types 0 and 1 share a title; any other type leaves the title text empty.
        switch (pd.getTipo())
        {
        	case 0:
        		str = ctx.getResources().getString(R.string.title_aranazo_profundo);
        		break;
        	case 1:
        		str = ctx.getResources().getString(R.string.title_aranazo_profundo);
        		break;
        	case 2:
        		str = ctx.getResources().getString(R.string.title_aranazo_superficial_abr);
        		break;
        	case 3:
        		str = ctx.getResources().getString(R.string.title_bulto);
        		break;
        }
		
        // %2d pads to two characters, so pos 2 gives a title ending in "# 3".
        final String menu_title = String.format("%1s #%2d", str, pos+1); 
        
        item = new DroppyMenuItem(menu_title);
        droppyBuilder.addMenuItem(item).addSeparator();
        
        if (recepcion_obj.getDesperfectosKitsAvailable() == 1)
        {
            item = new DroppyMenuItem(ctx.getResources().getString(R.string.title_kits));
            Drawable menu_icon = ctx.getResources().getDrawable(R.drawable.menu_kits);
            menu_icon.mutate();
            if (menu_icon!=null)
            {
            	if (pd.hasKits)
            	{
            		menu_icon.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            	}
            	else
            	{
            		if (recepcion_obj.getDesperfectosKitsAvailable() == 1)
            		{
                		menu_icon.setColorFilter(Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);            			
            		}
            		else
            		{
                		menu_icon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);            			            			
            		}
            	}
            }
            item.setIcon(menu_icon);
            droppyBuilder.addMenuItem(item);
        }
        
    	// One extra slot is counted when the kits entry is present, shifting the ids of all later
    	// entries by one.
    	int menu_position_offset = (recepcion_obj.getDesperfectosKitsAvailable() == 1 ? 1 : 0);
        
        menu_item = new DroppyMenuItem(ctx.getResources().getString(R.string.title_cag_media));
        Drawable menu_icon = ctx.getResources().getDrawable(R.drawable.menu_camera);
        menu_icon.mutate();
        if (menu_icon!=null)
        {
        	menu_icon.setColorFilter(pd.hasMedia ? Theme.getSecondaryColor() : Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);            			
        }
        menu_item.setIcon(menu_icon);
        droppyBuilder.addMenuItem(menu_item);
        
        menu_item = new DroppyMenuItem(ctx.getResources().getString(R.string.Comentarios));
        menu_icon = ctx.getResources().getDrawable(R.drawable.menu_edit);
        menu_icon.mutate();
        if (menu_icon!=null)
        {
        	menu_icon.setColorFilter(pd.comments.isEmpty() ? Theme.getDisabledColor() : Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);            			
        }
        menu_item.setIcon(menu_icon);
        droppyBuilder.addMenuItem(menu_item);

        if (Globals.getvGT() == 1)
        {
            menu_item = new DroppyMenuItem(ctx.getResources().getString(R.string.title_gtestimate));
            menu_icon = ctx.getResources().getDrawable(R.drawable.menu_gtestimate);
            menu_icon.mutate();
            if (menu_icon!=null)
            {
            	menu_icon.setColorFilter(damageHasGT(pd.getId()) ? Theme.getSecondaryColor() : Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);
            }
            menu_item.setIcon(menu_icon);
            droppyBuilder.addMenuItem(menu_item);
        }
        
        if (Globals.getvDAT() == 1)
        {
            menu_item = new DroppyMenuItem(ctx.getResources().getString(R.string.title_report_dat));
            menu_icon = ctx.getResources().getDrawable(R.drawable.menu_dat);
            menu_icon.mutate();
            if (menu_icon!=null)
            {
            	menu_icon.setColorFilter(damageHasGT(pd.getId()) ? Theme.getSecondaryColor() : Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);
            }
            menu_item.setIcon(menu_icon);
            droppyBuilder.addMenuItem(menu_item);
        }
        
        menu_item = new DroppyMenuItem(ctx.getResources().getString(R.string.title_btn_car_borrar));
        menu_icon = ctx.getResources().getDrawable(R.drawable.menu_delete);
        menu_icon.mutate();
        if (menu_icon!=null)
        {
        	menu_icon.setColorFilter(Theme.getDisabledColor(), PorterDuff.Mode.SRC_IN);            			
        }
        menu_item.setIcon(menu_icon);
        droppyBuilder.addMenuItem(menu_item);

        final int menu_position_offset2 = menu_position_offset;
        
        // Ids are matched by position, counting the title as 0 and not the separator: with kits
        // available, GT on and DAT off, kits is 1, media 2, comments 3, GT 4 and delete 5.
        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
            	Long averia_id = Long.valueOf(0);
            	
            	// When kits are unavailable the offset is 0, so id 1 fails this test and reaches
            	// the media branch.
            	if (id == 1 && recepcion_obj.getDesperfectosKitsAvailable() == 1)
            	{ 
            		// Saved points (ID above 0) go to the activity's do... handlers with their ID;
            		// unsaved ones go to the show... handlers with their list position.
            		if (pd.getId() > 0)
                    	((MainActivity)ctx).doShowKits(2, pd.getId(), menu_title);
            		else
            			((MainActivity)ctx).showDamageKits(pos, menu_title);
            	}
            	else if (id == 1+menu_position_offset)
            	{
            		if (pd.getId() > 0)
                    	((MainActivity)ctx).doShowMediaDamage(pos, pd.getId(), menu_title);
            		else
            			((MainActivity)ctx).showMediaDamage(pos, pd.getId(), menu_title);
            	}
            	else if (id == 2+menu_position_offset)
            	{
            		if (pd.getId() > 0)
                    	((MainActivity)ctx).doShowInfoDamage(pos, pd.comments);
            		else
            			((MainActivity)ctx).showInfoDamage(pos, pd.comments);
            	}
            	else if (id == 3+menu_position_offset && Globals.getvGT() == 1)
            	{         	
            		averia_id = Long.valueOf(0);
            		// Searches the reception's averias for one with this saved point's ref_id and
            		// source 6, recording its index in averia_pos; an unsaved point or no match
            		// takes the creation path with the list position.
            		if (pd.getId() > 0)
                    {
                    	for (int i=0; i<((MainActivity)ctx).recepcion.getAverias().size(); i++)
                    	{
                    		Averia a = (Averia) ((MainActivity)ctx).recepcion.getAverias().get(i);
                    		if (a.ref_id == pd.getId().intValue() && a.source == 6)
                    		{
                    			averia_id = a.getId();
                    			((MainActivity)ctx).averia_pos = i;
                    			break;
                    		}
                    	}
                    }
            		
            		if (averia_id > 0)
                    	((MainActivity)ctx).doShowGT(averia_id);
            		else
            			((MainActivity)ctx).showDamageGT(pos, menu_title);
            	}
            	else if (id == 3+menu_position_offset+(Globals.getvGT() == 1 ? 1 : 0) && Globals.getvDAT() == 1)
            	{         	
            		// The DAT id comes right after GT when GT is on, and its lookup matches the GT
            		// one.
            		averia_id = Long.valueOf(0);
            		if (pd.getId() > 0)
                    {
                    	for (int i=0; i<((MainActivity)ctx).recepcion.getAverias().size(); i++)
                    	{
                    		Averia a = (Averia) ((MainActivity)ctx).recepcion.getAverias().get(i);
                    		if (a.ref_id == pd.getId().intValue() && a.source == 6)
                    		{
                    			averia_id = a.getId();
                    			((MainActivity)ctx).averia_pos = i;
                    			break;
                    		}
                    	}
                    }
            		
            		if (averia_id > 0)
                    	((MainActivity)ctx).doShowDAT(averia_id);
            		else
            			((MainActivity)ctx).showDamageDAT(pos, menu_title);
            	}
            	else if (id == 3+menu_position_offset2+(Globals.getvGT() == 1 ? 1 : 0)+(Globals.getvDAT() == 1 ? 1 : 0))
            	{
            		// Stays false until the delayed reset below or the else branch restores it.
            		bcontinue = false;
                    imageViewsObj.remove(v);
					if (pos >=0)
					{
						// The point is flagged, not removed, so positions already handed out stay
						// valid.
						if (pos < lPuntosDesperfectos.size())
						{
							PuntosDesperfectos p = lPuntosDesperfectos.get(pos);
							p.setDeleted(true);
						}
                    
						loadPuntosDesperfectos();
					}
					
			        bDesperfectosHasChanged = true;	    		
			        ((MainActivity)ctx).setDesperfectosHasChanged(bDesperfectosHasChanged);
			        ((MainActivity)ctx).updateDamages(false);
	                
					if (pos >=0)
					{
						if (pos <= lPuntosDesperfectos.size())
						{
		                    //Ignore touches for a moment so the deletion isn't followed by a new point
		                    new Handler().postDelayed(new Runnable() {
		 	                    @Override
		 	                    public void run() {
		 	                    	bcontinue = true;
		 	                    }
		 	                }, 500);
						}
					}
					else 
					{
						bcontinue = true;
					}
            	 }
            }
        });
        
        // Built on every call; with autoshow false the popup is created without calling show here.
        final DroppyMenuPopup popUp = droppyBuilder.build();
        
        if (autoshow)
        {
        	popUp.show();
        }
	}
	
	public void refreshDamageMedia(int idx, Integer count)
	{
    	// Takes a list position and ignores values out of range.
    	if (idx < 0 || idx >= lPuntosDesperfectos.size()) return;
		PuntosDesperfectos p = lPuntosDesperfectos.get(idx);
		// Any count above 0 marks the point as having media; 0 clears it.
		p.hasMedia = (count>0); 
		
		loadPuntosDesperfectos();
		
        // Set after the redraw, whose reset of the dirty flag the next line then overrides; later
        // redraws keep the flag set.
        force_save_damages = true;
    	bDesperfectosHasChanged = true;
	}
	
	public void refreshDamageComments(int idx, String comment)
	{
    	// Same flow as refreshDamageMedia, but stores the comment text on the point.
    	if (idx < 0 || idx >= lPuntosDesperfectos.size()) return;
		PuntosDesperfectos p = lPuntosDesperfectos.get(idx);
		p.comments = comment;
		
		loadPuntosDesperfectos();
		
        force_save_damages = true;
    	bDesperfectosHasChanged = true;
	}

	public void refreshDamageKits(long id, boolean hasKits)
	{
        // Matches by point ID and stops at the first match, so with ID 0 it updates the first
        // unsaved point; any match also shows the kits row as selected.
        for (int i=0; i<lPuntosDesperfectos.size(); i++)
        {
        	PuntosDesperfectos pd = lPuntosDesperfectos.get(i);
        	if (pd.getId() == id)
        	{
        		pd.hasKits = hasKits;
        		setKitsState(true);
				break;
        	}
        }		
	}
	
	/**
	 * Builds an ACTION_DOWN at x, y whose event time is 100 ms after its down time and dispatches
	 * it to v.
	 */
	private void touchPoint(View v, float x, float y)
	{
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
		
		v.dispatchTouchEvent(motionEvent);
	}
	
	/**
	 * True when an averia with this ref_id and source 6 has a WFGT with ID above 0; the scan stops
	 * at the first such averia.
	 */
	private boolean damageHasGT(Long ref_id)
	{
		boolean res = false;
	
        for (int i=0; i<Utils.getMainActivity(this).recepcion.getAverias().size(); i++)
        {
    		Averia a = (Averia) Utils.getMainActivity(this).recepcion.getAverias().get(i);
    		if (a.ref_id == ref_id.intValue() && a.source == 6)
    		{
    			if (a.getWFGT().getId() > 0)
    			{
    				res = true;
    				break;
    			}
    		}
        }
        return res;
	}

	//********************************************************************
	
    private void changeIconsSize(){
		// Only tablets from 600 dp up to, but not including, 720 dp wide get the _7 icon variants;
		// others keep the layout's icons.
		float w_tablet_dp = Utils.getTabletWidth(getActivity());

		if (w_tablet_dp < 720 && w_tablet_dp >= 600){
			btnrojo.setImageResource(R.drawable.triangle_7);
			btnazul.setImageResource(R.drawable.quadrat_7);
			btnverde.setImageResource(R.drawable.rodona_7);

			btnKits.setImageResource(R.drawable.ruedas_kits_7);
		}
	}

	/**
	 * Returns the live list, so changes made through it affect what is drawn and saved.
	 */
	public ArrayList<PuntosDesperfectos> getlPuntosDesperfectos() {
		return lPuntosDesperfectos;
	}

	/**
	 * Replaces the list without redrawing; markers change on the next loadPuntosDesperfectos call.
	 */
	public void setlPuntosDesperfectos(ArrayList<PuntosDesperfectos> lPuntosDesperfectos) {
		this.lPuntosDesperfectos = lPuntosDesperfectos;
	}

	/**
	 * Does nothing; taps on markers and the diagram take effect through onTouch.
	 */
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Empty, so the call at the start of loadData has no effect.
	 */
	@Override
	public void initializeData() {

	}
}
