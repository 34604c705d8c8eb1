/*
 * Shows and edits the tyre section of a repair record: tread depth for four wheel positions, front
 * and rear tyre size fields, a tyre type chosen from up to four options, and a warning date.
 * getViews binds the views, and onResume calls loadData to copy the inherited reparation_obj into
 * them. Every depth change goes through setChangedValue, which colours the wheel against
 * type-specific thresholds from Globals and writes the depth strings into the host activity's
 * reparation. onPause and onStop call saveData, which compares the form with that reparation,
 * raises its changed flag on any difference and stores the new values. The flags bInvierno, bSand,
 * bMud and bAllSeasons choose which threshold set applies, and the menu handlers keep them
 * mutually exclusive.
 */
package ifs.ra.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.gson.Gson;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.DateSelector;
import ifs.ra.activities.ExActivity;
import ifs.ra.adapters.TyreBrandAdapter;
import ifs.ra.obj.CaRoolObject;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.TyreBrand;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements ScrollViewListener so that scrolling the item column moves the tyre type popup
 * (clMenuTyres) along with its sidebar cell.
 */
public class ExTractorTyresFragment extends ExBaseFragment implements ScrollViewListener {
	private ConstraintLayout clLeftBar,clKits,clTyres,clWinter,clBorrar,clWarningDate, clCarool,clMenuTyres,
			clMenuTyresWinter, clMenuTyresSand, clMenuTyresMud, clMenuTyresAllSeasons;
	private ImageView btnKits, btnTyres, btnWinter, btnWarningDate, btnRemove;
	private TextView tvBtnWarningDate, tvllegendaorange, tvllegendared, tvllegendagreen, tvBtnKits, tvBtnTyres, tvBtnInvierno,
			tvBtnMenuTyresWinter, tvBtnMenuTyresSand, tvBtnMenuTyresMud, tvBtnMenuTyresAllSeasons;
	private RelativeLayout rlKits, rlTyres, rlInvierno, rlBorrar, rlWarningDate;
	private View vbKits,vbTyres, vbFirst, vbSecond, vbThird, vbFourth, vbLast;

	private Spinner spTyreBrand;

	private EditText etrueda_1_mm, etrueda_2_mm, etrueda_3_mm, etrueda_4_mm, etWidth, etAspectRatio, etDiameter,
			etLoadIndex, etSpeedRating, etRearWidth, etRearAspectRatio, etRearDiameter, etRearLoadIndex, etRearSpeedRating;
	private ExtendedScrollView svItemsContainer;
	private ImageView rueda_picker_1,rueda_semafor_green_1,rueda_semafor_orange_1,rueda_semafor_red_1,rueda_picker_minus_1,rueda_picker_add_1,
					  rueda_picker_2,rueda_semafor_green_2,rueda_semafor_orange_2,rueda_semafor_red_2,rueda_picker_minus_2,rueda_picker_add_2,
					  rueda_picker_3,rueda_semafor_green_3,rueda_semafor_orange_3,rueda_semafor_red_3,rueda_picker_minus_3,rueda_picker_add_3,
					  rueda_picker_4,rueda_semafor_green_4,rueda_semafor_orange_4,rueda_semafor_red_4,rueda_picker_minus_4,rueda_picker_add_4,
					  svFooter, svHeader;

	/**
	 * Tyre type flags for stored types 1 to 4. The menu click handlers clear the other three
	 * whenever one is set. saveStateInvierno turns the first true flag into the stored type, or 0
	 * when none is set.
	 */
	private boolean bInvierno = false, bSand = false, bMud = false, bAllSeasons = false;
	/**
	 * Depths as text, with '.' as the decimal separator; "" or "0" means no reading. Entries 1 to
	 * 4 follow the wheel views. vRUEDAREC and vRUEDASECREC have no view of their own and are only
	 * read from the record and written back.
	 */
	private String vRUEDA1 = "", vRUEDA2 = "", vRUEDA3 = "", vRUEDA4 = "", vRUEDAREC = "", vRUEDASECREC = "";

	private String tyreBrand = "";
	/**
	 * Filled by setTyreBrands. onViewCreated copies it into the spinner adapter, so positions in
	 * this list and in the spinner match when it is set before the view is created.
	 */
	private ArrayList<TyreBrand> tyreBrands = new ArrayList<TyreBrand>();
	/**
	 * Set to this at the end of onViewCreated. saveData does nothing while it is null, so a save
	 * before the views exist writes nothing.
	 */
	private ExTractorTyresFragment frg = null;
	/**
	 * Stays true until loadData has filled the size fields. This keeps the size TextWatchers from
	 * moving focus while text is set from code.
	 */
	private boolean bLoadingTyreValues = true;

	private float aspectRatio = 2;
	/**
	 * Warning date text, as produced by Utils.getStringFromDateTime or returned by the date
	 * picker. An empty string means no date, and the picker then opens 30 days ahead.
	 */
	private String sFechaAviso = "";

	/**
	 * Stops a second delete dialog from opening while one is showing. Both dialog buttons set it
	 * back to true.
	 */
	private boolean openfirst = true;

	/**
	 * True when at least one optional tyre type is enabled in Globals. In that case the sidebar
	 * cell opens a popup menu instead of toggling a type directly.
	 */
	private boolean bShowTyresMenu = false;

	/**
	 * True only while loadData runs. The setChangedValue calls made during loading then skip
	 * saveTyresStatusData and do not overwrite the activity's reparation.
	 */
	private boolean bLoading = false;
	/**
	 * When false, saveData returns at once, so neither pause nor stop writes this screen's values.
	 */
	public boolean bSave = true;

	/**
	 * Calls Utils.activeDendity before inflating, so the layout is built after that density setup.
	 * The view is not attached to the container here because the fragment manager attaches it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Utils.activeDendity(getActivity());

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_tractor_tyres, container,
				false);
	}

	/**
	 * Sets an image's layout width and height from dp values converted to pixels. It edits the
	 * existing params in place and does not call requestLayout, so it relies on running before the
	 * first layout pass.
	 */
	private void changeSizeIv(ImageView iv, int w, int h)
	{
		iv.getLayoutParams().width = (int)Utils.convertDpToPixel(w, getActivity());
		iv.getLayoutParams().height = (int)Utils.convertDpToPixel(h, getActivity());
	}

	/**
	 * Binds views through getViews, then sets up the brand spinner and adapts the wheel images for
	 * short screens. The adapter is filled from tyreBrands only here, so setTyreBrands must be
	 * called before this runs for any brands to appear.
	 */
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		//GetVarApp
		Globals.loadTyreTreadDepths(3L);

		//INITVIEWS
		getViews(v);

		//INIT PARAM SPINNER
		tyreBrandsAdapter = new TyreBrandAdapter(getActivity());
		tyreBrandsAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
		spTyreBrand.setAdapter(tyreBrandsAdapter);

		// Uses the spinner position as an index into tyreBrands, which relies on the adapter
		// holding the same items in the same order. An empty list leaves tyreBrand unchanged.
		spTyreBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (tyreBrands.size()>0)
					tyreBrand = tyreBrands.get(position).getBrand();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// A local ratio measured from the real screen. It shadows the aspectRatio field for the
		// rest of this method.
		double aspectRatio = Utils.getScreenAspectRatio(getActivity());

		// On screens with a ratio of 1.5 or less, the background and wheel images are shrunk. img1
		// and img2 move down 29 dp while img3 and img4 move up 29 dp, so the two pairs move toward
		// each other.
		if (aspectRatio <= 1.5)
		{
			ImageView ivBg = v.findViewById(R.id.imageView2);
			changeSizeIv(ivBg, 466, 192);

			ImageView iv1 = (v.findViewById(R.id.img1));
			changeSizeIv(iv1, 67, 25);
			iv1.setTranslationY(Utils.convertDpToPixel(29, getActivity()));

			ImageView iv2 = (v.findViewById(R.id.img2));
			changeSizeIv(iv2, 67, 25);
			iv2.setTranslationY(Utils.convertDpToPixel(29, getActivity()));


			ImageView iv3 = (v.findViewById(R.id.img3));
			changeSizeIv(iv3, 67, 25);
			iv3.setTranslationY(Utils.convertDpToPixel(-29, getActivity()));


			ImageView iv4 = (v.findViewById(R.id.img4));
			changeSizeIv(iv4, 67, 25);
			iv4.setTranslationY(Utils.convertDpToPixel(-29, getActivity()));

		}

		// Adds the brands one at a time, then notifies once so the spinner refreshes a single
		// time.
		int i,max=tyreBrands.size();
		for (i=0;i<max;i++) {
			tyreBrandsAdapter.add(tyreBrands.get(i));
		}
		tyreBrandsAdapter.notifyDataSetChanged();

		// Set last, so saveData treats the fragment as ready only after every view above is bound.
		frg =this;
	}
	
	/**
	 * Enables or disables every editable control; loadData drives it from
	 * reparation_obj.isEditable(). The four depth EditTexts are disabled whatever b is, so depths
	 * change only through the plus and minus buttons and the coloured lights.
	 */
	@Override
	public void toggleViews(Boolean b) {
		clBorrar.setEnabled(b);
		clWinter.setEnabled(b);
		etWidth.setEnabled(b);
		etAspectRatio.setEnabled(b);
		etDiameter.setEnabled(b);
		etLoadIndex.setEnabled(b);
		etSpeedRating.setEnabled(b);
		etRearWidth.setEnabled(b);
		etRearAspectRatio.setEnabled(b);
		etRearDiameter.setEnabled(b);
		etRearLoadIndex.setEnabled(b);
		etRearSpeedRating.setEnabled(b);

		rueda_semafor_green_1.setEnabled(b);
		rueda_semafor_orange_1.setEnabled(b);
		rueda_semafor_red_1.setEnabled(b);
		rueda_picker_add_1.setEnabled(b);
		rueda_picker_minus_1.setEnabled(b);
		rueda_picker_1.setEnabled(b);
		etrueda_1_mm.setEnabled(false);

		rueda_semafor_green_2.setEnabled(b);
		rueda_semafor_orange_2.setEnabled(b);
		rueda_semafor_red_2.setEnabled(b);
		rueda_picker_add_2.setEnabled(b);
		rueda_picker_minus_2.setEnabled(b);
		rueda_picker_2.setEnabled(b);
		etrueda_2_mm.setEnabled(false);

		rueda_semafor_green_3.setEnabled(b);
		rueda_semafor_orange_3.setEnabled(b);
		rueda_semafor_red_3.setEnabled(b);
		rueda_picker_add_3.setEnabled(b);
		rueda_picker_minus_3.setEnabled(b);
		rueda_picker_3.setEnabled(b);
		etrueda_3_mm.setEnabled(false);

		rueda_semafor_green_4.setEnabled(b);
		rueda_semafor_orange_4.setEnabled(b);
		rueda_semafor_red_4.setEnabled(b);
		rueda_picker_add_4.setEnabled(b);
		rueda_picker_minus_4.setEnabled(b);
		rueda_picker_4.setEnabled(b);
		etrueda_4_mm.setEnabled(false);
		
	}

	/**
	 * Adapter for spTyreBrand. It is created in onViewCreated after getViews has run, so getViews
	 * cannot use it.
	 */
	private TyreBrandAdapter tyreBrandsAdapter;

	/**
	 * Brand colour with alpha 50 out of 255, used as the background of selected sidebar cells and
	 * menu items. It is computed once, when the fragment instance is constructed.
	 */
	private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);
	/**
	 * Binds every view, decides which tyre type options are visible, wires all click, text and
	 * focus listeners, and sizes the sidebar cells and popup menu. It runs inside onViewCreated
	 * before the spinner adapter exists. The listeners it installs later call setChangedValue and
	 * saveStateInvierno, which reach the activity through frg.
	 */
	@Override
	public void getViews(View v) {
		clLeftBar = (ConstraintLayout) v.findViewById(R.id.rlSideBar);


		clKits = (ConstraintLayout) v.findViewById(R.id.clKits);
		rlKits = (RelativeLayout) v.findViewById(R.id.rlKits);

		clTyres = (ConstraintLayout) v.findViewById(R.id.clTyres);
		rlTyres = (RelativeLayout) v.findViewById(R.id.rlTyres);

		clWinter= (ConstraintLayout) v.findViewById(R.id.clWinter);
		rlInvierno= (RelativeLayout) v.findViewById(R.id.rlInvierno);

		clBorrar=  (ConstraintLayout) v.findViewById(R.id.clBorrar);
		rlBorrar=  (RelativeLayout) v.findViewById(R.id.rlBorrar);

		clWarningDate=  (ConstraintLayout) v.findViewById(R.id.clWarningDate);
		rlWarningDate=  (RelativeLayout) v.findViewById(R.id.rlWarningDate);

		clCarool= (ConstraintLayout)v.findViewById(R.id.clCarool);

		btnKits= (ImageView) v.findViewById(R.id.btnKits);
		btnTyres= (ImageView) v.findViewById(R.id.btnTyres);
		btnWinter= (ImageView) v.findViewById(R.id.btnWinter);
		btnWarningDate= (ImageView) v.findViewById(R.id.btnWarningDate);
		btnRemove= (ImageView) v.findViewById(R.id.btnRemove);

		vbKits= v.findViewById(R.id.vbKits);
		vbTyres= v.findViewById(R.id.vbTyres);

		vbFirst = v.findViewById(R.id.vbFirst);
		vbSecond = v.findViewById(R.id.vbSecond);
		vbThird = v.findViewById(R.id.vbThird);
		vbFourth = v.findViewById(R.id.vbFourth);
		vbLast = v.findViewById(R.id.vbLast);

		// Counts the cells the tyre type menu would hold: one for clMenuTyresAllSeasons, which no
		// Globals switch hides, plus one for each option whose Globals value is 1. With only the
		// type-1 option enabled the count is 2, and bShowTyresMenu becomes true.
		int numSections = 1;
		if (Globals.getvTyresWinter() == 1) {
			numSections++;
		}
		if (Globals.getvTyresSand() == 1) {
			numSections++;
		}
		if (Globals.getvTyresMud() == 1) {
			numSections++;
		}
		bShowTyresMenu = (numSections > 1);

		if (numSections == 0) {
			clWinter.setVisibility(View.GONE);
		} else {
			clWinter.setVisibility(View.VISIBLE);
		}


		clMenuTyresWinter = (ConstraintLayout) v.findViewById(R.id.clMenuTyresWinter);
		clMenuTyresSand = (ConstraintLayout) v.findViewById(R.id.clMenuTyresSand);
		clMenuTyresMud = (ConstraintLayout) v.findViewById(R.id.clMenuTyresMud);
		clMenuTyresAllSeasons = (ConstraintLayout) v.findViewById(R.id.clMenuTyresAllSeasons);

		// Each optional menu item and its separator view are shown or removed together, so a
		// disabled option takes no space in the menu.
		if (Globals.getvTyresWinter() == 1) {
			clMenuTyresWinter.setVisibility(View.VISIBLE);
			vbFirst.setVisibility(View.VISIBLE);
		} else {
			clMenuTyresWinter.setVisibility(View.GONE);
			vbFirst.setVisibility(View.GONE);
		}
		if (Globals.getvTyresSand() == 1) {
			clMenuTyresSand.setVisibility(View.VISIBLE);
			vbSecond.setVisibility(View.VISIBLE);
		} else {
			clMenuTyresSand.setVisibility(View.GONE);
			vbSecond.setVisibility(View.GONE);
		}
		if (Globals.getvTyresMud() == 1) {
			clMenuTyresMud.setVisibility(View.VISIBLE);
			vbThird.setVisibility(View.VISIBLE);
		} else {
			clMenuTyresMud.setVisibility(View.GONE);
			vbThird.setVisibility(View.GONE);
		}

		tvBtnInvierno = (TextView) v.findViewById(R.id.tvBtnInvierno);
		// Sidebar cell for the tyre type. showTyresMenu either opens the popup or toggles a type
		// directly, depending on bShowTyresMenu.
		clWinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTyresMenu();
			}
		});

		tvBtnMenuTyresWinter = (TextView) v.findViewById(R.id.tvBtnMenuTyresWinter);
		tvBtnMenuTyresSand = (TextView) v.findViewById(R.id.tvBtnMenuTyresSand);
		tvBtnMenuTyresMud = (TextView) v.findViewById(R.id.tvBtnMenuTyresMud);
		tvBtnMenuTyresAllSeasons = (TextView) v.findViewById(R.id.tvBtnMenuTyresAllSeasons);
		// On 600dp-class activities, resizes the top drawable of each menu and sidebar label so
		// the icons share one size.
		changeViewDrawable(tvBtnMenuTyresWinter);
		changeViewDrawable(tvBtnMenuTyresSand);
		changeViewDrawable(tvBtnMenuTyresMud);
		changeViewDrawable(tvBtnMenuTyresAllSeasons);
		changeViewDrawable((TextView) v.findViewById(R.id.tvBtnKits));
		changeViewDrawable((TextView) v.findViewById(R.id.tvBtnTyres));
		changeViewDrawable((TextView) v.findViewById(R.id.tvBtnInvierno));
		changeViewDrawable((TextView) v.findViewById(R.id.tvBtnWarningDate));
		changeViewDrawable((TextView) v.findViewById(R.id.tvBtnRemove));

		// Every menu item runs the same steps. It clears all four items, styles the tapped item
		// with its toggled state, flips its flag and clears the other three, then hides the menu
		// and updates the legend. Finally it recolours the wheels under the new thresholds with
		// reapplyDepths and stores the type. Clearing comes first because setMenuTyresState styles
		// only the item it is given. Tapping the selected item again leaves all four flags false,
		// which stores type 0.
		clMenuTyresWinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableMenuTyresState();
				setLegend((bInvierno) ? 1 : 0);
				setMenuTyresState(!bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
				bInvierno = !bInvierno;
				bSand = false;
				bMud = false;
				bAllSeasons = false;
				clMenuTyres.setVisibility(View.INVISIBLE);
				setLegend((bInvierno) ? 1 : 0);


				reapplyDepths();

				// Guardar el estado
				saveStateInvierno();
			}
		});

		// Same sequence for type 2 (bSand); the legend shows type 2, or the default set when the
		// flag is turned off.
		clMenuTyresSand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableMenuTyresState();
				setMenuTyresState(!bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
				bSand = !bSand;
				bInvierno = false;
				bMud = false;
				bAllSeasons = false;
				clMenuTyres.setVisibility(View.INVISIBLE);
				setLegend((bSand) ? 2 : 0);
				reapplyDepths();

				// Guardar el estado
				saveStateInvierno();
			}
		});

		// Same sequence for type 3 (bMud).
		clMenuTyresMud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableMenuTyresState();
				setMenuTyresState(!bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
				bMud = !bMud;
				bInvierno = false;
				bSand = false;
				bAllSeasons = false;
				clMenuTyres.setVisibility(View.INVISIBLE);
				setLegend((bMud) ? 3 : 0);
				reapplyDepths();

				// Guardar el estado
				saveStateInvierno();
			}
		});

		// Same sequence for type 4 (bAllSeasons).
		clMenuTyresAllSeasons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableMenuTyresState();
				setMenuTyresState(!bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));

				bAllSeasons = !bAllSeasons;
				bInvierno = false;
				bSand = false;
				bMud = false;
				clMenuTyres.setVisibility(View.INVISIBLE);
				setLegend((bAllSeasons) ? 4 : 0);
				reapplyDepths();

				// Guardar el estado
				saveStateInvierno();
			}
		});

		// The external diagnosis cell is shown only when the Globals setting for this activity
		// equals 1.
		if (Globals.getvCarool(getActivity()) == 1) {
			clCarool.setVisibility(View.VISIBLE);
		} else {
			clCarool.setVisibility(View.GONE);
		}

		// Checks that the receiving app is installed before sending the intent and shows a message
		// otherwise. This avoids startActivity throwing ActivityNotFoundException when nothing can
		// handle the intent.
		clCarool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isPackageInstalled(getActivity(), "com.carooltruck")) {
					Utils.showMessage(getString(R.string.title_app_not_installed), getString(R.string.title_ok), getActivity());
				} else {
					openCaroolApp();
				}
			}
		});

		clCarool.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
		clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));

		Theme.setImageViewEnabled(Utils.getExActivity(this),btnRemove,true,Color.parseColor("#707070"),Color.parseColor("#FFFFFF"));

		//VISTA RUEDA1
		rueda_picker_1 = (ImageView) v.findViewById(R.id.img1);
		// Wheel controls are found by child position, not by id. Child 0 of the wheel view holds
		// the green, orange and red lights in that order; child 1 holds plus, the depth EditText
		// and minus. Reordering those children in the layout makes these casts fail or binds the
		// wrong controls.
		LinearLayout rueda1View=(LinearLayout) v.findViewById(R.id.rueda1_view);
		LinearLayout semaforos1=(LinearLayout) rueda1View.getChildAt(0);
		LinearLayout picker1=(LinearLayout) rueda1View.getChildAt(1);
		rueda_semafor_green_1=(ImageView) semaforos1.getChildAt(0);
		rueda_semafor_orange_1=(ImageView) semaforos1.getChildAt(1);
		rueda_semafor_red_1=(ImageView) semaforos1.getChildAt(2);

		rueda_picker_add_1=(ImageView) picker1.getChildAt(0);
		etrueda_1_mm=(EditText) picker1.getChildAt(1);
		rueda_picker_minus_1=(ImageView) picker1.getChildAt(2);

		// A light sets the wheel to the Globals preset for that colour (1 green, 2 orange, 3 red)
		// under the current tyre type. It then closes the popup menu if it is open.
		rueda_semafor_green_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChangedValueAvg(1,1);
				hideTyresMenu();
			}
		});

		rueda_semafor_orange_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChangedValueAvg(1,2);
				hideTyresMenu();
			}
		});

		rueda_semafor_red_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChangedValueAvg(1,3);
				hideTyresMenu();
			}
		});

		// Plus and minus read the shown depth and step it one unit through loadTyreValue. They
		// pass the result to setChangedValue, which redraws the wheel and stores the value.
		rueda_picker_add_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChangedValue(1, loadTyreValue(etrueda_1_mm, true));
			}
		});

		rueda_picker_minus_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChangedValue(1, loadTyreValue(etrueda_1_mm, false));
			}
		});

		//VISTA RUEDA2
        rueda_picker_2 = (ImageView) v.findViewById(R.id.img2);
        // Wheel 2 uses the same child order, with img2 and rueda2_view; wheels 3 and 4 follow the
        // same pattern.
        LinearLayout rueda2View=(LinearLayout) v.findViewById(R.id.rueda2_view);
        LinearLayout semaforos2=(LinearLayout) rueda2View.getChildAt(0);
        LinearLayout picker2=(LinearLayout) rueda2View.getChildAt(1);
        rueda_semafor_green_2=(ImageView) semaforos2.getChildAt(0);
        rueda_semafor_orange_2=(ImageView) semaforos2.getChildAt(1);
        rueda_semafor_red_2=(ImageView) semaforos2.getChildAt(2);

        rueda_picker_add_2=(ImageView) picker2.getChildAt(0);
        etrueda_2_mm=(EditText) picker2.getChildAt(1);
        rueda_picker_minus_2=(ImageView) picker2.getChildAt(2);

        rueda_semafor_green_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(2,1);
				hideTyresMenu();
            }
        });

        rueda_semafor_orange_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(2,2);
				hideTyresMenu();
            }
        });

        rueda_semafor_red_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(2,3);
				hideTyresMenu();
            }
        });

        rueda_picker_add_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				setChangedValue(2, loadTyreValue(etrueda_2_mm, true));
            }
        });

        rueda_picker_minus_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				setChangedValue(2, loadTyreValue(etrueda_2_mm, false));
            }
        });

        //VISTA RUEDA3
        rueda_picker_3 = (ImageView) v.findViewById(R.id.img3);
        LinearLayout rueda3View=(LinearLayout) v.findViewById(R.id.rueda3_view);
        LinearLayout semaforos3=(LinearLayout) rueda3View.getChildAt(0);
        LinearLayout picker3=(LinearLayout) rueda3View.getChildAt(1);
        rueda_semafor_green_3=(ImageView) semaforos3.getChildAt(0);
        rueda_semafor_orange_3=(ImageView) semaforos3.getChildAt(1);
        rueda_semafor_red_3=(ImageView) semaforos3.getChildAt(2);

        rueda_picker_add_3=(ImageView) picker3.getChildAt(0);
        etrueda_3_mm=(EditText) picker3.getChildAt(1);
        rueda_picker_minus_3=(ImageView) picker3.getChildAt(2);

        rueda_semafor_green_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(3,1);
				hideTyresMenu();
            }
        });

        rueda_semafor_orange_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(3,2);
				hideTyresMenu();
            }
        });

        rueda_semafor_red_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(3,3);
				hideTyresMenu();
            }
        });

        rueda_picker_add_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				setChangedValue(3, loadTyreValue(etrueda_3_mm, true));
            }
        });

        rueda_picker_minus_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				setChangedValue(3, loadTyreValue(etrueda_3_mm, false));
            }
        });

        //VISTA RUEDA4
        rueda_picker_4 = (ImageView) v.findViewById(R.id.img4);
        LinearLayout rueda4View=(LinearLayout) v.findViewById(R.id.rueda4_view);
        LinearLayout semaforos4=(LinearLayout) rueda4View.getChildAt(0);
        LinearLayout picker4=(LinearLayout) rueda4View.getChildAt(1);
        rueda_semafor_green_4=(ImageView) semaforos4.getChildAt(0);
        rueda_semafor_orange_4=(ImageView) semaforos4.getChildAt(1);
        rueda_semafor_red_4=(ImageView) semaforos4.getChildAt(2);

        rueda_picker_add_4=(ImageView) picker4.getChildAt(0);
        etrueda_4_mm=(EditText) picker4.getChildAt(1);
        rueda_picker_minus_4=(ImageView) picker4.getChildAt(2);

        rueda_semafor_green_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(4,1);
				hideTyresMenu();
            }
        });

        rueda_semafor_orange_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(4,2);
				hideTyresMenu();
            }
        });

        rueda_semafor_red_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(4,3);
				hideTyresMenu();
            }
        });

        rueda_picker_add_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				setChangedValue(4, loadTyreValue(etrueda_4_mm, true));
            }
        });

        rueda_picker_minus_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				setChangedValue(4, loadTyreValue(etrueda_4_mm, false));
            }
        });

		// Deleting depths needs confirmation. openfirst stops a second tap from stacking dialogs,
		// and an open popup menu is hidden before the dialog appears.
		clBorrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(openfirst){
					openfirst=false;
					if (bShowTyresMenu) {
						if (clMenuTyres.getVisibility() == View.VISIBLE) {
							clMenuTyres.setVisibility(View.INVISIBLE);
						}
					}
					showDeleteDialog();
				}

			}
		});

		tvBtnWarningDate = (TextView) v.findViewById(R.id.tvBtnWarningDate);
		// Incializar el width del textview
		TextView tvDimensions = (TextView) v.findViewById(R.id.tvDimensions);
		tvDimensions.setText(getResources().getString(R.string.title_front_dimensions));
		Utils.textViewUpperCase(tvDimensions);
		TextView tvRearDimensions = (TextView) v.findViewById(R.id.tvRearDimensions);
		tvRearDimensions.setText(getResources().getString(R.string.title_rear_dimensions));
		Utils.textViewUpperCase(tvRearDimensions);

		if (aspectRatio <= 1.5) {
			tvDimensions.setWidth(200);
			tvRearDimensions.setWidth(200);
		} else {
			tvDimensions.setWidth(150);
			tvRearDimensions.setWidth(150);
		}
		etWidth = (EditText) v.findViewById(R.id.etWidth);
		etAspectRatio = (EditText) v.findViewById(R.id.etAspectRatio);
		etDiameter = (EditText) v.findViewById(R.id.etDiameter);
		etLoadIndex = (EditText) v.findViewById(R.id.etLoadIndex);
		etSpeedRating = (EditText) v.findViewById(R.id.etSpeedRating);
		// An AllCaps filter forces the speed rating to upper case; the rear speed rating field
		// gets the same filter.
		Utils.setFilter(etSpeedRating,new InputFilter.AllCaps());

		etRearWidth = (EditText) v.findViewById(R.id.etRearWidth);
		etRearAspectRatio = (EditText) v.findViewById(R.id.etRearAspectRatio);
		etRearDiameter = (EditText) v.findViewById(R.id.etRearDiameter);
		etRearLoadIndex = (EditText) v.findViewById(R.id.etRearLoadIndex);
		etRearSpeedRating = (EditText) v.findViewById(R.id.etRearSpeedRating);
		Utils.setFilter(etRearSpeedRating,new InputFilter.AllCaps());

		// Each size field moves focus to the next one once its text reaches a set length: width at
		// 3 characters, aspect ratio at 2, diameter at 2 and load index at 7. The check is skipped
		// while bLoadingTyreValues is true, so loadData can fill stored values without focus
		// jumping across the form.
		etWidth.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etWidth.getText().toString().length() == 3) {
					if (!bLoadingTyreValues) {
						etAspectRatio.requestFocus();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// The keyboard's Next action moves focus to the following field. Returning true for every
		// action id consumes all editor actions on this field, not only Next.
		etWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					v.clearFocus();
					etAspectRatio.requestFocus();
				}
				return true;
			}
		});
		etAspectRatio.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etAspectRatio.getText().toString().length() == 2) {
					if (!bLoadingTyreValues) {
						etDiameter.requestFocus();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		etAspectRatio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					v.clearFocus();
					etDiameter.requestFocus();
				}
				return true;
			}
		});
		etDiameter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etDiameter.getText().toString().length() == 2) {
					if (!bLoadingTyreValues) {
						etLoadIndex.requestFocus();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etDiameter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					v.clearFocus();
					etLoadIndex.requestFocus();
				}
				return true;
			}
		});
		etLoadIndex.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etLoadIndex.getText().toString().length() == 7) {
					if (!bLoadingTyreValues) {
						etSpeedRating.requestFocus();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etLoadIndex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					v.clearFocus();
					etSpeedRating.requestFocus();
				}
				return true;
			}
		});

		// When the speed rating loses focus, focus moves to wheel 1's depth field and the keyboard
		// is hidden. The depth field is made focusable first because requestFocus has no effect on
		// a view that is not focusable.
		etSpeedRating.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
				{
					etrueda_1_mm.setFocusable(true);
					etrueda_1_mm.requestFocus();
					Utils.forceHideKeyboard(getActivity());
				}
			}
		});

		// The rear size fields repeat the front chain: width at 3, aspect ratio at 2, diameter at
		// 2 and load index at 7, then speed rating.
		etRearWidth.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etRearWidth.getText().toString().length() == 3) {
					if (!bLoadingTyreValues) {
						etRearAspectRatio.requestFocus();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		etRearWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					v.clearFocus();
					etRearAspectRatio.requestFocus();
				}
				return true;
			}
		});
		etRearAspectRatio.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etRearAspectRatio.getText().toString().length() == 2) {
					if (!bLoadingTyreValues) {
						etRearDiameter.requestFocus();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etRearAspectRatio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					v.clearFocus();
					etRearDiameter.requestFocus();
				}
				return true;
			}
		});
		etRearDiameter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etRearDiameter.getText().toString().length() == 2) {
					if (!bLoadingTyreValues) {
						etRearLoadIndex.requestFocus();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etRearDiameter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					v.clearFocus();
					etRearLoadIndex.requestFocus();
				}
				return true;
			}
		});
		etRearLoadIndex.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etRearLoadIndex.getText().toString().length() == 7) {
					if (!bLoadingTyreValues) {
						etRearSpeedRating.requestFocus();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etRearLoadIndex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					v.clearFocus();
					etRearSpeedRating.requestFocus();
				}
				return true;
			}
		});
		etRearSpeedRating.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
				{
					etrueda_1_mm.setFocusable(true);
					etrueda_1_mm.requestFocus();
					Utils.forceHideKeyboard(getActivity());
				}
			}
		});

		spTyreBrand = (Spinner) v.findViewById(R.id.spTyreBrand);

		tvBtnKits = (TextView) v.findViewById(R.id.tvBtnKits);
		tvBtnTyres = (TextView) v.findViewById(R.id.tvBtnTyres);
		
		// The kit and tyre cells and their separators are hidden on this screen. The dealer-type
		// check further down depends on both being GONE.
		clKits.setVisibility(View.GONE);
		vbKits.setVisibility(View.GONE);
		
		clTyres.setVisibility(View.GONE);
		vbTyres.setVisibility(View.GONE);

		// Opens the date picker for the warning date. Globals.CODE_DATE_SELECTOR_FLAG blocks a
		// second launch until onActivityResult sets it back to true. With no date stored, the
		// picker starts 30 days after today, formatted with the app's date pattern. "editable" is
		// passed as false when there is no record or the record is locked.
		clWarningDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bShowTyresMenu) {
					if (clMenuTyres.getVisibility() == View.VISIBLE) {
						clMenuTyres.setVisibility(View.INVISIBLE);
					}
				}

				if (Globals.CODE_DATE_SELECTOR_FLAG) {
					Globals.CODE_DATE_SELECTOR_FLAG = false;

					Intent intent = new Intent(getActivity(),DateSelector.class);
					Bundle b = new Bundle();
					b.putBoolean("VISIBLEBORRAR",true);
					String fecha = sFechaAviso;
					if (fecha.equals("")) {
						Calendar fechaActual = Calendar.getInstance();
						fechaActual.add(Calendar.DATE, 30);
						Date fecfinal = fechaActual.getTime();
						fecha = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat(), fecfinal);
					}
					b.putString("fecha", fecha);
					b.putString("title", getString(R.string.title_fecha_aviso));
					b.putInt("code", 75);
					b.putBoolean("editable", reparation_obj != null && reparation_obj.isEditable());
					intent.putExtras(b);
					startActivityForResult(intent, Globals.CODE_DATE_SELECTOR);
				}
				
			}
		});

		tvllegendagreen=(TextView) v.findViewById(R.id.tvllegendagreen);
		tvllegendaorange=(TextView) v.findViewById(R.id.tvllegendaorange);
		tvllegendared=(TextView) v.findViewById(R.id.tvllegendared);

		View hlbottom = v.findViewById(R.id.hlbottom);
		hlbottom.setBackgroundColor(Theme.getBrandColor());

		// clMenuTyres is looked up here, after the listeners that use it are installed. Those
		// listeners run only on later taps, by which time it is bound.
		clMenuTyres = (ConstraintLayout) v.findViewById(R.id.clMenuTyres);

		// Height for each sidebar cell: one pixel less than the item height from Utils. Every cell
		// below shares the same LayoutParams instance.
		int availableHeight = Utils.getItemHeight(Utils.getExActivity(this))- 1;
		int availableWidth = Utils.getItemWidth(Utils.getExActivity(this));
		LinearLayout rlEmpty2 = (LinearLayout) v.findViewById(R.id.rlEmpty2);
		// For the dealer type checked here, when both the kit and tyre cells are hidden, the tyre
		// type cell is removed as well. rlEmpty2 is made invisible but still takes space, so it
		// later receives the same cell height.
		if (CheckDealerType.Companion.IsAurgi(getActivity()) && clTyres.getVisibility() == View.GONE && clKits.getVisibility() == View.GONE) {
			ConstraintLayout clWinter= (ConstraintLayout) v.findViewById(R.id.clWinter);
			clWinter.setVisibility(View.GONE);
			rlEmpty2.setVisibility(View.INVISIBLE);
		}

		if (availableHeight > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, availableHeight);
			clKits.setLayoutParams(params);
			clKits.requestLayout();

			clTyres.setLayoutParams(params);
			clTyres.requestLayout();

			clWinter.setLayoutParams(params);
			clWinter.requestLayout();

			clWarningDate.setLayoutParams(params);
			clWarningDate.requestLayout();

			clCarool.setLayoutParams(params);
			clCarool.requestLayout();

			clBorrar.setLayoutParams(params);
			clBorrar.requestLayout();

			if (rlEmpty2.getVisibility() == View.INVISIBLE) {
				rlEmpty2.setLayoutParams(params);
				rlEmpty2.requestLayout();
			}

		}
		// Menu item height is the cell height minus the menu line dimension. With a 120 px cell
		// and a 2 px line, each menu item is at least 118 px tall.
		int subHeight = availableHeight - (int) getResources().getDimension(R.dimen.MenuDimensionLine);


		// The sidebar takes its height from the host activity's bar height. In right-to-left
		// layouts its horizontal bias is set to 1.0.
		ConstraintLayout.LayoutParams barParams = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
		int barHeight = Utils.getExActivity(ExTractorTyresFragment.this).getBarHeight();
		barParams.height = barHeight;
		clLeftBar.setLayoutParams(barParams);
		if (Utils.isRTL()) {
			ConstraintLayout.LayoutParams reverseParams = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
			reverseParams.horizontalBias = 1.0f;
			clLeftBar.setLayoutParams(reverseParams);
			clLeftBar.requestLayout();
		}

		// menu
		ConstraintLayout.LayoutParams menuAllSeasonsParams = (ConstraintLayout.LayoutParams) clMenuTyresAllSeasons.getLayoutParams();
		menuAllSeasonsParams.width  = availableWidth;
		menuAllSeasonsParams.height = subHeight;
		clMenuTyres.setMinWidth(availableWidth);
		clMenuTyres.setMinHeight(subHeight);

		clMenuTyresWinter.setMinHeight(subHeight);
		clMenuTyresWinter.setMinWidth(availableWidth);
		clMenuTyresSand.setMinHeight(subHeight);
		clMenuTyresSand.setMinWidth(availableWidth);
		clMenuTyresMud.setMinWidth(availableWidth);
		clMenuTyresMud.setMinHeight(subHeight);

		clMenuTyresAllSeasons.setLayoutParams(menuAllSeasonsParams);
		clMenuTyresAllSeasons.requestLayout();

		svFooter = v.findViewById(R.id.svFooter);
		svHeader = v.findViewById(R.id.svHeader);
		svFooter.setVisibility(View.GONE);
		svHeader.setVisibility(View.GONE);

		svItemsContainer = v.findViewById(R.id.svItemsContainer);
		svItemsContainer.setScrollViewListener(this);

		// The brand spinner and its label are hidden, although onViewCreated still fills the
		// adapter and loadData still selects the stored brand.
		spTyreBrand.setVisibility(View.GONE);
		TextView tvTyreBrand = (TextView) v.findViewById(R.id.tvTyreBrand);
		tvTyreBrand.setVisibility(View.GONE);

		setBrandColor();
	}

	/**
	 * Replaces the list reference without copying it. It must be called before onViewCreated, the
	 * only place the adapter is filled from it.
	 */
	public void setTyreBrands(ArrayList<TyreBrand> arr) {
		tyreBrands=arr;
	}

	/**
	 * Resets the views through initializeData. If a vehicle and a saved record exist, it then
	 * copies reparation_obj into the views. bLoading stays true throughout, so the setChangedValue
	 * calls below do not write back through saveTyresStatusData. Without a vehicle (mat_obj null
	 * or id at most 0) or a saved record (reparation_obj null or id 0), all controls are disabled
	 * and the defaults from initializeData remain.
	 */
	@Override
	public void loadData() {
		int i;
		initializeData();

		bLoading=true;
		if(mat_obj == null || mat_obj.getId() <= 0 || reparation_obj == null || reparation_obj.getId().compareTo(0L) == 0)
		{
			// No hay vehiculo; deshabilitar las vistas
			toggleViews(false);

		} else {

			toggleViews(reparation_obj.isEditable());

			// A stored type from 1 to 4 sets exactly one flag. Any other value leaves all four
			// false, and the default thresholds apply.
			bInvierno = (reparation_obj.getTyreType() == 1);
			bSand = (reparation_obj.getTyreType() == 2);
			bMud = (reparation_obj.getTyreType() == 3);
			bAllSeasons = (reparation_obj.getTyreType() == 4);

			// Insertar los donuts y selector segun el semaforo guardado
			if(reparation_obj.getTyre1mm() >= 0)
			vRUEDA1 = String.valueOf(reparation_obj.getTyre1mm());

			// A negative depth means no reading, so the default string set by initializeData stays
			// for that wheel.
			if(reparation_obj.getTyre2mm() >= 0)
			vRUEDA2 = String.valueOf(reparation_obj.getTyre2mm());

			if(reparation_obj.getTyre3mm() >= 0)
			vRUEDA3 = String.valueOf(reparation_obj.getTyre3mm());

			if(reparation_obj.getTyre4mm() >= 0)
			vRUEDA4 = String.valueOf(reparation_obj.getTyre4mm());

			if(reparation_obj.getSpareTyremm() >= 0)
			vRUEDAREC = String.valueOf(reparation_obj.getSpareTyremm());

			// The second spare has no negative check and is converted whatever its value.
			vRUEDASECREC = String.valueOf(reparation_obj.getSecSpareTyre());


			// Commas become dots so comma-separated text parses the same way as String.valueOf
			// output. setChangedValue builds these strings with String.format under the default
			// locale.
			vRUEDA1 = vRUEDA1.replace(",",".");
			vRUEDA2 = vRUEDA2.replace(",",".");
			vRUEDA3 = vRUEDA3.replace(",",".");
			vRUEDA4 = vRUEDA4.replace(",",".");
			vRUEDAREC = vRUEDAREC.replace(",",".");
			vRUEDASECREC = vRUEDASECREC.replace(",",".");

			// Readings other than "" and "0" go through setChangedValue, which picks the colour,
			// fills the text field and also raises the activity's changed flag.
			if(!vRUEDA1.equalsIgnoreCase("") && !vRUEDA1.equalsIgnoreCase("0"))
				setChangedValue(1,Utils.parseTyreValue(vRUEDA1));

			if(!vRUEDA2.equalsIgnoreCase("") && !vRUEDA2.equalsIgnoreCase("0"))
				setChangedValue(2,Utils.parseTyreValue(vRUEDA2));

			if(!vRUEDA3.equalsIgnoreCase("") && !vRUEDA3.equalsIgnoreCase("0"))
				setChangedValue(3,Utils.parseTyreValue(vRUEDA3));

			if(!vRUEDA4.equalsIgnoreCase("") && !vRUEDA4.equalsIgnoreCase("0"))
				setChangedValue(4,Utils.parseTyreValue(vRUEDA4));

			// Entries 5 and 6 reach setChangedValue but match no case in its switch. For them only
			// the changed flag is raised, and saveTyresStatusData does nothing while bLoading is
			// true.
			if(!vRUEDAREC.equalsIgnoreCase("") && !vRUEDAREC.equalsIgnoreCase("0"))
				setChangedValue(5,Utils.parseTyreValue(vRUEDAREC));

			if(!vRUEDASECREC.equalsIgnoreCase("") && !vRUEDASECREC.equalsIgnoreCase("0"))
				setChangedValue(6,Utils.parseTyreValue(vRUEDASECREC));

			sFechaAviso=Utils.getStringFromDateTime(reparation_obj.getWarningDate());

			// Dimensiones y outlining
			if (reparation_obj.getTyreWidth() != 0)
				etWidth.setText(String.valueOf(reparation_obj.getTyreWidth()));
			// A size of zero, or an empty load index or speed rating, leaves the field empty
			// instead of showing 0.
			if (reparation_obj.getTyreAspectRatio() != 0)
				etAspectRatio.setText(String.valueOf(reparation_obj.getTyreAspectRatio()));
			if (reparation_obj.getTyreDiameter() != 0)
				etDiameter.setText(String.valueOf(reparation_obj.getTyreDiameter()));
			if (!reparation_obj.getTyreLoadIndex().equalsIgnoreCase(""))
				etLoadIndex.setText(reparation_obj.getTyreLoadIndex());
			if (!reparation_obj.getTyreSpeedRating().equalsIgnoreCase(""))
				etSpeedRating.setText(reparation_obj.getTyreSpeedRating());

			if (reparation_obj.getRearTyreWidth() != 0)
				etRearWidth.setText(String.valueOf(reparation_obj.getRearTyreWidth()));
			if (reparation_obj.getRearTyreAspectRatio() != 0)
				etRearAspectRatio.setText(String.valueOf(reparation_obj.getRearTyreAspectRatio()));
			if (reparation_obj.getRearTyreDiameter() != 0)
				etRearDiameter.setText(String.valueOf(reparation_obj.getRearTyreDiameter()));
			if (!reparation_obj.getRearTyreLoadIndex().equalsIgnoreCase(""))
				etRearLoadIndex.setText(reparation_obj.getRearTyreLoadIndex());
			if (!reparation_obj.getRearTyreSpeedRating().equalsIgnoreCase(""))
				etRearSpeedRating.setText(reparation_obj.getRearTyreSpeedRating());

			// Finds the stored brand by case-insensitive match. No match, or a match at position
			// 0, leaves the spinner selection unchanged.
			tyreBrand = reparation_obj.getTyreBrand();
			int max=tyreBrandsAdapter.getCount();
			int brandPos=0;
			for (i=0;i<max;i++) {
				if (tyreBrand.compareToIgnoreCase(tyreBrandsAdapter.getItem(i).getBrand())==0)
				{
					brandPos=i;
					break;
				}
			}
			if (brandPos>0)
				spTyreBrand.setSelection(brandPos);

			// Cleared only after all size texts are set, so their watchers did not move focus
			// during loading. It stays true when no record was loaded.
			bLoadingTyreValues = false;

			// setInviernoState and setWarningDateState each call setLegend themselves. The
			// explicit setLegend with the stored type runs last, so the legend ends on the stored
			// type.
			setInviernoState(bInvierno);
			setWarningDateState(reparation_obj.getWarningDate().compareTo("") != 0);
			setLegend(reparation_obj.getTyreType());
			// With the popup menu, every item is first styled from its flag. The active type is
			// then styled again, so the sidebar cell ends with that item's icon and title. With no
			// active type, the cell shows the generic tyre icon. Without the menu, only the first
			// option enabled in Globals drives the sidebar cell.
			if (bShowTyresMenu) {
				setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
				setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
				setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
				setMenuTyresState(bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));

				if (Globals.getvTyresWinter() == 1 && bInvierno) {
					setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
				} else if (Globals.getvTyresSand() == 1 && bSand) {
					setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
				} else if (Globals.getvTyresMud() == 1 && bMud) {
					setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
				} else if (bAllSeasons) {
					setMenuTyresState(bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));
				} else {
					setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
				}
			} else {
				if (Globals.getvTyresWinter() == 1) {
					setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
				} else if (Globals.getvTyresSand() == 1) {
					setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
				} else if (Globals.getvTyresMud() == 1) {
					setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
				} else {
					setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
				}
			}
		}

		// Focus ends on wheel 1's depth field after each load. The field is made focusable first
		// because requestFocus ignores views that are not focusable.
		etrueda_1_mm.setFocusable(true);
		etrueda_1_mm.requestFocus();
		bLoading=false;
	}

	/**
	 * Resets the four wheels to unselected lights and the neutral wheel image, and sets all six
	 * depth strings to Globals.vDefaultNeumaticos. It also clears the type-1 flag and the warning
	 * date styling. The depth EditTexts keep their text; loadData overwrites them only for wheels
	 * that have a reading.
	 */
	@Override
	public void initializeData() {
		vRUEDA1 = vRUEDA2 = vRUEDA3 = vRUEDA4 = vRUEDAREC = vRUEDASECREC = Globals.vDefaultNeumaticos;

		rueda_semafor_green_1.setImageResource(R.drawable.green);
		rueda_semafor_orange_1.setImageResource(R.drawable.orange);
		rueda_semafor_red_1.setImageResource(R.drawable.red);
		rueda_picker_1.setImageResource(R.drawable.rueda_normal);

		rueda_semafor_green_2.setImageResource(R.drawable.green);
		rueda_semafor_orange_2.setImageResource(R.drawable.orange);
		rueda_semafor_red_2.setImageResource(R.drawable.red);
		rueda_picker_2.setImageResource(R.drawable.rueda_normal);

		rueda_semafor_green_3.setImageResource(R.drawable.green);
		rueda_semafor_orange_3.setImageResource(R.drawable.orange);
		rueda_semafor_red_3.setImageResource(R.drawable.red);
		rueda_picker_3.setImageResource(R.drawable.rueda_normal);

		rueda_semafor_green_4.setImageResource(R.drawable.green);
		rueda_semafor_orange_4.setImageResource(R.drawable.orange);
		rueda_semafor_red_4.setImageResource(R.drawable.red);
		rueda_picker_4.setImageResource(R.drawable.rueda_normal);

		bInvierno = false;
		setInviernoState(false);

		setWarningDateState(false);
	}

	/**
	 * Saves into the activity's reparation and then asks the activity to persist it. onPause has
	 * already run saveData, so saveData runs twice on the way to a stop.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Guardar los datos
		saveData();
		Utils.getExActivity(this).saveReparation();
	}

	/**
	 * Copies the form into the host activity's reparation and raises the activity's changed flag
	 * when a value differs from the stored one. Empty number fields become 0; non-numeric text
	 * makes Integer.valueOf throw NumberFormatException. The type comparison is an else-if chain,
	 * so at most one mismatch raises the flag, which is enough because any one sets it. Tyre data
	 * counts as filled only when checkTyreDimensionsInputs finds all fourteen fields non-empty.
	 */
	@Override
	public void saveData() {
		if (!bSave) return;

		if(frg != null && Utils.getExActivity(frg) != null)
		{
			int dim = 0;

			// Guardar los datos de los semaforos
			saveTyresStatusData();
			// Example: an empty etWidth gives dim 0. If the record holds 205, the changed flag is
			// raised and 0 is stored.
			if(etWidth != null && etWidth.getText()!= null) {
				dim = 0;
				if (etWidth.getText().toString().length() > 0)
					dim = Integer.valueOf(etWidth.getText().toString());
				if(dim != Utils.getExActivity(ExTractorTyresFragment.this).reparation.getTyreWidth())
					Utils.getExActivity(frg).setDataHasChanged(true);
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setTyreWidth(dim);
			}
			if(etAspectRatio != null && etAspectRatio.getText()!= null) {
				dim = 0;
				if (etAspectRatio.getText().toString().length() > 0)
					dim = Integer.valueOf(etAspectRatio.getText().toString());
				if(dim != Utils.getExActivity(ExTractorTyresFragment.this).reparation.getTyreAspectRatio())
					Utils.getExActivity(frg).setDataHasChanged(true);
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setTyreAspectRatio(dim);
			}
			if(etDiameter != null && etDiameter.getText()!= null) {
				dim = 0;
				if (etDiameter.getText().toString().length() > 0)
					dim = Integer.valueOf(etDiameter.getText().toString());
				if(dim != Utils.getExActivity(ExTractorTyresFragment.this).reparation.getTyreDiameter())
					Utils.getExActivity(frg).setDataHasChanged(true);
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setTyreDiameter(dim);
			}
			if(etLoadIndex != null && etLoadIndex.getText()!= null)
			{
				// Text fields are compared exactly with compareTo, so a difference only in letter
				// case also counts as a change.
				if(etLoadIndex.getText().toString().compareTo(Utils.getExActivity(ExTractorTyresFragment.this).reparation.getTyreLoadIndex()) != 0)
					Utils.getExActivity(frg).setDataHasChanged(true);
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setTyreLoadIndex(etLoadIndex.getText().toString());
			}
			if(etSpeedRating != null && etSpeedRating.getText()!= null)
			{
				if(etSpeedRating.getText().toString().compareTo(Utils.getExActivity(ExTractorTyresFragment.this).reparation.getTyreSpeedRating()) != 0)
					Utils.getExActivity(frg).setDataHasChanged(true);
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setTyreSpeedRating(etSpeedRating.getText().toString());
			}

			if(etRearWidth != null && etRearWidth.getText()!= null) {
				dim = 0;
				if (etRearWidth.getText().toString().length() > 0)
					dim = Integer.valueOf(etRearWidth.getText().toString());
				if(dim != Utils.getExActivity(ExTractorTyresFragment.this).reparation.getRearTyreWidth())
					Utils.getExActivity(frg).setDataHasChanged(true);
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setRearTyreWidth(dim);
			}
			if(etRearAspectRatio != null && etRearAspectRatio.getText()!= null) {
				dim = 0;
				if (etRearAspectRatio.getText().toString().length() > 0)
					dim = Integer.valueOf(etRearAspectRatio.getText().toString());
				if(dim != Utils.getExActivity(ExTractorTyresFragment.this).reparation.getRearTyreAspectRatio())
					Utils.getExActivity(frg).setDataHasChanged(true);
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setRearTyreAspectRatio(dim);
			}
			if(etRearDiameter != null && etRearDiameter.getText()!= null) {
				dim = 0;
				if (etRearDiameter.getText().toString().length() > 0)
					dim = Integer.valueOf(etRearDiameter.getText().toString());
				if(dim != Utils.getExActivity(ExTractorTyresFragment.this).reparation.getRearTyreDiameter())
					Utils.getExActivity(frg).setDataHasChanged(true);
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setRearTyreDiameter(dim);
			}
			if(etRearLoadIndex != null && etRearLoadIndex.getText()!= null)
			{
				if(etRearLoadIndex.getText().toString().compareTo(Utils.getExActivity(ExTractorTyresFragment.this).reparation.getRearTyreLoadIndex()) != 0)
					Utils.getExActivity(frg).setDataHasChanged(true);
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setRearTyreLoadIndex(etRearLoadIndex.getText().toString());
			}
			if(etRearSpeedRating != null && etRearSpeedRating.getText()!= null)
			{
				if(etRearSpeedRating.getText().toString().compareTo(Utils.getExActivity(ExTractorTyresFragment.this).reparation.getRearTyreSpeedRating()) != 0)
					Utils.getExActivity(frg).setDataHasChanged(true);
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setRearTyreSpeedRating(etRearSpeedRating.getText().toString());
			}

			// Example: a switch from stored type 0 to bSand. The first test passes because both
			// sides are false. The second test sees bSand true against false and raises the flag.
			if (bInvierno != (Utils.getExActivity(ExTractorTyresFragment.this.frg).reparation.getTyreType() == 1)) {
				Utils.getExActivity(frg).setDataHasChanged(true);
			} else if (bSand != (Utils.getExActivity(ExTractorTyresFragment.this.frg).reparation.getTyreType() == 2)) {
				Utils.getExActivity(frg).setDataHasChanged(true);
			} else if (bMud != (Utils.getExActivity(ExTractorTyresFragment.this.frg).reparation.getTyreType() == 3)) {
				Utils.getExActivity(frg).setDataHasChanged(true);
			} else if (bAllSeasons != (Utils.getExActivity(ExTractorTyresFragment.this.frg).reparation.getTyreType() == 4)) {
				Utils.getExActivity(frg).setDataHasChanged(true);
			}

			// Written after the comparison above, so the comparison sees the type stored before
			// this save.
			saveStateInvierno();

			Utils.getExActivity(ExTractorTyresFragment.this.frg).reparation.setTyreDataFilled(checkTyreDimensionsInputs());
		}
	}

	/**
	 * Maps the exclusive flags to the stored type, checking them in the order 1, 2, 3, 4; with
	 * none set it stores 0. The menu handlers call it on every change, so the type reaches the
	 * activity's reparation without waiting for saveData.
	 */
	private void saveStateInvierno() {
		if(bInvierno) {
			Utils.getExActivity(frg).reparation.setTyreType(1);
		} else if(bSand) {
			Utils.getExActivity(frg).reparation.setTyreType(2);
		} else if(bMud) {
			Utils.getExActivity(frg).reparation.setTyreType(3);
		} else if(bAllSeasons) {
			Utils.getExActivity(frg).reparation.setTyreType(4);
		} else {
			Utils.getExActivity(frg).reparation.setTyreType(0);
		}
	}

	/**
	 * Writes the four wheel depths, the spare, the second spare and the warning date into the
	 * activity's reparation. It does nothing while bLoading is true.
	 */
	public void saveTyresStatusData()
	{

		if (!bLoading)
		{
			// Guardar los valores de las ruedas
			vRUEDA1 = vRUEDA1.replace(",",".");
			vRUEDA2 = vRUEDA2.replace(",",".");
			vRUEDA3 = vRUEDA3.replace(",",".");
			vRUEDA4 = vRUEDA4.replace(",",".");
			vRUEDAREC = vRUEDAREC.replace(",",".");
			vRUEDASECREC = vRUEDASECREC.replace(",",".");

			// Reset to -1 first, the value loadData treats as no reading. A wheel whose string is
			// "" or "0" is then stored as cleared instead of keeping an older depth.
			Utils.getExActivity(frg).reparation.setTyre1mm(-1.0);
			Utils.getExActivity(frg).reparation.setTyre2mm(-1.0);
			Utils.getExActivity(frg).reparation.setTyre3mm(-1.0);
			Utils.getExActivity(frg).reparation.setTyre4mm(-1.0);
			Utils.getExActivity(frg).reparation.setSpareTyremm(-1.0);

			if(!vRUEDA1.equalsIgnoreCase("") && !vRUEDA1.equalsIgnoreCase("0"))
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setTyre1mm(Utils.parseDoubleNoGrouping(vRUEDA1));
			if(!vRUEDA2.equalsIgnoreCase("") && !vRUEDA2.equalsIgnoreCase("0"))
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setTyre2mm(Utils.parseDoubleNoGrouping(vRUEDA2));
			if(!vRUEDA3.equalsIgnoreCase("") && !vRUEDA3.equalsIgnoreCase("0"))
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setTyre3mm(Utils.parseDoubleNoGrouping(vRUEDA3));
			if(!vRUEDA4.equalsIgnoreCase("") && !vRUEDA4.equalsIgnoreCase("0"))
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setTyre4mm(Utils.parseDoubleNoGrouping(vRUEDA4));
			if(!vRUEDAREC.equalsIgnoreCase("") && !vRUEDAREC.equalsIgnoreCase("0"))
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setSpareTyremm(Utils.parseDoubleNoGrouping(vRUEDAREC));
			if(!vRUEDASECREC.equalsIgnoreCase("") && !vRUEDASECREC.equalsIgnoreCase("0"))
				Utils.getExActivity(ExTractorTyresFragment.this).reparation.setSecSpareTyre(Utils.parseDoubleNoGrouping(vRUEDASECREC));
			// The warning date is written here as well, so every depth change also stores the
			// current sFechaAviso.
			Utils.getExActivity(ExTractorTyresFragment.this).reparation.setWarningDate(sFechaAviso);
		}

	}

	/**
	 * Reloads from reparation_obj on every resume, so the views reflect the record again each time
	 * the fragment returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Cargar los datos
		loadData();
	}

	/**
	 * Styles the sidebar tyre type cell as selected or not, and shows the legend for type 1 or for
	 * the default set.
	 */
	private void setInviernoState(Boolean yesno) {
		if (yesno) {
			clWinter.setBackgroundColor(selectedColor);
			Theme.setImageViewEnabled(Utils.getExActivity(this),btnWinter,true,Theme.getBrandColor(),Color.parseColor("#707070"));
		} else {
			clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
			Theme.setImageViewEnabled(Utils.getExActivity(this),btnWinter,true,Theme.getBrandColor(),Color.parseColor("#FFFFFF"));
		}
		setLegend((yesno) ? 1 : 0);
	}

	/**
	 * Styles the warning date cell and redraws the legend for whichever type flag is set, so
	 * changing the date styling never changes the thresholds shown.
	 */
	private void setWarningDateState(Boolean yesno) {
		if (yesno) {
			clWarningDate.setBackgroundColor(selectedColor);
			Theme.setImageViewEnabled(Utils.getExActivity(this),btnWarningDate,true,Theme.getBrandColor(),Color.parseColor("#707070"));
		} else {
			clWarningDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
			Theme.setImageViewEnabled(Utils.getExActivity(this),btnWarningDate,true,Theme.getBrandColor(),Color.parseColor("#FFFFFF"));
		}
		setLegend(bInvierno ? 1 : bSand ? 2 : bMud ? 3 : bAllSeasons ? 4 : 0);
	}

	/**
	 * Looks up the Globals preset depth for a light colour (1 green, 2 orange, 3 red) under the
	 * active tyre type and applies it like a stepped value. Any other colour code does nothing.
	 */
	private void setChangedValueAvg(int rueda,int future)
	{
		switch (future)
		{
			case 1:
				if (bInvierno) {
					setChangedValue(rueda,Globals.rodesGreenAvgHivern);
				} else if (bSand) {
					setChangedValue(rueda,Globals.rodesGreenAvgSand);
				} else if (bMud) {
					setChangedValue(rueda,Globals.rodesGreenAvgMud);
				} else if (bAllSeasons) {
					setChangedValue(rueda,Globals.rodesGreenAvgAllSeasons);
				} else {
					setChangedValue(rueda,Globals.rodesGreenAvg);
				}
				break;
			case 2:
				if (bInvierno) {
					setChangedValue(rueda,Globals.rodesOrangeAvgHivern);
				} else if (bSand) {
					setChangedValue(rueda,Globals.rodesOrangeAvgSand);
				} else if (bMud) {
					setChangedValue(rueda,Globals.rodesOrangeAvgMud);
				} else if (bAllSeasons) {
					setChangedValue(rueda,Globals.rodesOrangeAvgAllSeasons);
				} else {
					setChangedValue(rueda,Globals.rodesOrangeAvg);
				}
				break;
			case 3:
				if (bInvierno) {
					setChangedValue(rueda,Globals.rodesRedAvgHivern);
				} else if (bSand) {
					setChangedValue(rueda,Globals.rodesRedAvgSand);
				} else if (bMud) {
					setChangedValue(rueda,Globals.rodesRedAvgMud);
				} else if (bAllSeasons) {
					setChangedValue(rueda,Globals.rodesRedAvgAllSeasons);
				} else {
					setChangedValue(rueda,Globals.rodesRedAvg);
				}
				break;
		}

	}

	/**
	 * Applies a depth to one wheel. It raises the changed flag and picks the green and orange
	 * minimums for the active type. It then lights one of the three signals, sets the wheel image,
	 * fills the text and updates the wheel's depth string, and finally saves through
	 * saveTyresStatusData. Comparisons are strict: a value equal to the green minimum shows
	 * orange, and one equal to the orange minimum shows red. With minimums of, say, 4 and 2, a
	 * depth of 3 lights orange.
	 */
	private void setChangedValue(int rueda,Double value)
	{
		// Raised on every call, even when the value is the same, for example when minus is tapped
		// at 0.
		Utils.getExActivity(ExTractorTyresFragment.this.frg).setDataHasChanged(true);
		double rodesGreenMin = Globals.rodesGreenMin;
		double rodesOrangeMin = Globals.rodesOrangeMin;

		if (bInvierno) {
			rodesGreenMin = Globals.rodesGreenMinHivern;
			rodesOrangeMin = Globals.rodesOrangeMinHivern;
		} else if (bSand) {
			rodesGreenMin = Globals.rodesGreenMinSand;
			rodesOrangeMin = Globals.rodesOrangeMinSand;
		} else if (bMud) {
			rodesGreenMin = Globals.rodesGreenMinMud;
			rodesOrangeMin = Globals.rodesOrangeMinMud;
		} else if (bAllSeasons) {
			rodesGreenMin = Globals.rodesGreenMinAllSeasons;
			rodesOrangeMin = Globals.rodesOrangeMinAllSeasons;
		}

		switch (rueda)
		{
			case 1:
				if (value > rodesGreenMin) {
					rueda_semafor_green_1.setImageResource(R.drawable.green_sel);
					rueda_semafor_orange_1.setImageResource(R.drawable.orange);
					rueda_semafor_red_1.setImageResource(R.drawable.red);
					rueda_picker_1.setImageResource(R.drawable.rueda_green);
				} else if (value > rodesOrangeMin) {
					rueda_semafor_green_1.setImageResource(R.drawable.green);
					rueda_semafor_orange_1.setImageResource(R.drawable.orange_sel);
					rueda_semafor_red_1.setImageResource(R.drawable.red);
					rueda_picker_1.setImageResource(R.drawable.rueda_orange);
				} else {
					rueda_semafor_green_1.setImageResource(R.drawable.green);
					rueda_semafor_orange_1.setImageResource(R.drawable.orange);
					rueda_semafor_red_1.setImageResource(R.drawable.red_sel);
					rueda_picker_1.setImageResource(R.drawable.rueda_red);
				}

				// In units system 1 the value is in inches and is shown as whole 32nds, truncated
				// toward zero. For example, 0.25 shows "8/32", and 0.26 (8.32 after multiplying)
				// also shows "8/32". The stored string keeps five decimals, such as "0.25000".
				// Other systems show and store one decimal, so 6.04 becomes "6.0". String.format
				// uses the default locale, which may produce a comma; the readers replace commas
				// with dots.
				if (Globals.getvUnitsSystem(getActivity()).intValue() == 1) {
					etrueda_1_mm.setText(String.format("%d/32", (int) (value * 32.0)));// valor en pulgadas
					vRUEDA1 = String.format("%.5f",value);
				} else {
					etrueda_1_mm.setText(String.format("%.1f", value));// valor en mm
					vRUEDA1 = String.format("%.1f",value);// enviar el valor en mm
				}
				break;
			case 2:
				if (value > rodesGreenMin) {
					rueda_semafor_green_2.setImageResource(R.drawable.green_sel);
					rueda_semafor_orange_2.setImageResource(R.drawable.orange);
					rueda_semafor_red_2.setImageResource(R.drawable.red);
					rueda_picker_2.setImageResource(R.drawable.rueda_green);
				} else if (value > rodesOrangeMin) {
					rueda_semafor_green_2.setImageResource(R.drawable.green);
					rueda_semafor_orange_2.setImageResource(R.drawable.orange_sel);
					rueda_semafor_red_2.setImageResource(R.drawable.red);
					rueda_picker_2.setImageResource(R.drawable.rueda_orange);
				} else {
					rueda_semafor_green_2.setImageResource(R.drawable.green);
					rueda_semafor_orange_2.setImageResource(R.drawable.orange);
					rueda_semafor_red_2.setImageResource(R.drawable.red_sel);
					rueda_picker_2.setImageResource(R.drawable.rueda_red);
				}

				if (Globals.getvUnitsSystem(getActivity()).intValue() == 1) {
					etrueda_2_mm.setText(String.format("%d/32", (int) (value * 32.0)));// valor en pulgadas
					vRUEDA2 = String.format("%.5f",value);
				} else {
					etrueda_2_mm.setText(String.format("%.1f", value));// valor en mm
					vRUEDA2 = String.format("%.1f",value);// enviar el valor en mm
				}
				break;
			case 3:
				if (value > rodesGreenMin) {
					rueda_semafor_green_3.setImageResource(R.drawable.green_sel);
					rueda_semafor_orange_3.setImageResource(R.drawable.orange);
					rueda_semafor_red_3.setImageResource(R.drawable.red);
					rueda_picker_3.setImageResource(R.drawable.rueda_green);
				} else if (value > rodesOrangeMin) {
					rueda_semafor_green_3.setImageResource(R.drawable.green);
					rueda_semafor_orange_3.setImageResource(R.drawable.orange_sel);
					rueda_semafor_red_3.setImageResource(R.drawable.red);
					rueda_picker_3.setImageResource(R.drawable.rueda_orange);
				} else {
					rueda_semafor_green_3.setImageResource(R.drawable.green);
					rueda_semafor_orange_3.setImageResource(R.drawable.orange);
					rueda_semafor_red_3.setImageResource(R.drawable.red_sel);
					rueda_picker_3.setImageResource(R.drawable.rueda_red);
				}

				if (Globals.getvUnitsSystem(getActivity()).intValue() == 1) {
					etrueda_3_mm.setText(String.format("%d/32", (int) (value * 32.0)));// valor en pulgadas
					vRUEDA3 = String.format("%.5f",value);
				} else {
					etrueda_3_mm.setText(String.format("%.1f", value));// valor en mm
					vRUEDA3 = String.format("%.1f",value);// enviar el valor en mm
				}
				break;
			case 4:
				if (value > rodesGreenMin) {
					rueda_semafor_green_4.setImageResource(R.drawable.green_sel);
					rueda_semafor_orange_4.setImageResource(R.drawable.orange);
					rueda_semafor_red_4.setImageResource(R.drawable.red);
					rueda_picker_4.setImageResource(R.drawable.rueda_green);
				} else if (value > rodesOrangeMin) {
					rueda_semafor_green_4.setImageResource(R.drawable.green);
					rueda_semafor_orange_4.setImageResource(R.drawable.orange_sel);
					rueda_semafor_red_4.setImageResource(R.drawable.red);
					rueda_picker_4.setImageResource(R.drawable.rueda_orange);
				} else {
					rueda_semafor_green_4.setImageResource(R.drawable.green);
					rueda_semafor_orange_4.setImageResource(R.drawable.orange);
					rueda_semafor_red_4.setImageResource(R.drawable.red_sel);
					rueda_picker_4.setImageResource(R.drawable.rueda_red);
				}

				if (Globals.getvUnitsSystem(getActivity()).intValue() == 1) {
					etrueda_4_mm.setText(String.format("%d/32", (int) (value * 32.0)));// valor en pulgadas
					vRUEDA4 = String.format("%.5f",value);
				} else {
					etrueda_4_mm.setText(String.format("%.1f", value));// valor en mm
					vRUEDA4 = String.format("%.1f",value);// enviar el valor en mm
				}
				break;
		}

		saveTyresStatusData();
	}

	/**
	 * On yes, the four wheels and the spare are set to -1 in both the fragment's reparation_obj
	 * and the activity's reparation. The depth strings return to the default, and all lights,
	 * wheel images and depth texts are reset. Both buttons set openfirst back to true so the
	 * dialog can be opened again.
	 */
	private void showDeleteDialog() {
		// Add the buttons
		DialogInterface.OnClickListener llSi = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
					openfirst=true;
					dialog.cancel();

					reparation_obj.setTyre1mm(-1.0);
					reparation_obj.setTyre2mm(-1.0);
					reparation_obj.setTyre3mm(-1.0);
					reparation_obj.setTyre4mm(-1.0);
					reparation_obj.setSpareTyremm(-1.0);

					Utils.getExActivity(frg).reparation.setTyre1mm(-1.0);
					Utils.getExActivity(frg).reparation.setTyre2mm(-1.0);
					Utils.getExActivity(frg).reparation.setTyre3mm(-1.0);
					Utils.getExActivity(frg).reparation.setTyre4mm(-1.0);
					Utils.getExActivity(frg).reparation.setSpareTyremm(-1.0);

					vRUEDA1 = vRUEDA2 = vRUEDA3 = vRUEDA4 = vRUEDAREC = vRUEDASECREC = Globals.vDefaultNeumaticos;

					rueda_semafor_green_1.setImageResource(R.drawable.green);
					rueda_semafor_orange_1.setImageResource(R.drawable.orange);
					rueda_semafor_red_1.setImageResource(R.drawable.red);
					rueda_picker_1.setImageResource(R.drawable.rueda_normal);

					rueda_semafor_green_2.setImageResource(R.drawable.green);
					rueda_semafor_orange_2.setImageResource(R.drawable.orange);
					rueda_semafor_red_2.setImageResource(R.drawable.red);
					rueda_picker_2.setImageResource(R.drawable.rueda_normal);

					rueda_semafor_green_3.setImageResource(R.drawable.green);
					rueda_semafor_orange_3.setImageResource(R.drawable.orange);
					rueda_semafor_red_3.setImageResource(R.drawable.red);
					rueda_picker_3.setImageResource(R.drawable.rueda_normal);

					rueda_semafor_green_4.setImageResource(R.drawable.green);
					rueda_semafor_orange_4.setImageResource(R.drawable.orange);
					rueda_semafor_red_4.setImageResource(R.drawable.red);
					rueda_picker_4.setImageResource(R.drawable.rueda_normal);

					// Texts are cleared last. The next saveData then finds the depth fields empty,
					// and checkTyreDimensionsInputs reports the data as incomplete.
					etrueda_1_mm.setText("");
					etrueda_2_mm.setText("");
					etrueda_3_mm.setText("");
					etrueda_4_mm.setText("");
				
			}
		};
		
		DialogInterface.OnClickListener llNo = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				openfirst=true;
				dialog.cancel();
			}
		};

		Utils.showTwoButtonsMessage(Utils.getExActivity(this), getString(R.string.title_confirm_delete_datos_ruedas), getString(R.string.si), llSi, getString(R.string.no), llNo,false);

	}

	/**
	 * Fills the three legend labels from the threshold pair of a tyre type; types 1 to 4 have
	 * their own pairs, and anything else uses the defaults. Green and orange show "> " with their
	 * own minimum, and red shows "< " with the orange minimum. The unit suffix is " in" for units
	 * system 1 and " mm" otherwise.
	 */
	private void setLegend(int type)
	{
		String units = " mm";
		if (Globals.getvUnitsSystem(getActivity()).intValue() == 1) {
			units = " in";
		}
		if (type == 1) {
			tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinHivern) + units);
			tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern) + units);
			tvllegendared.setText("< " +  Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern) + units);
		} else if (type == 2) {
			tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinSand) + units);
			tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand) + units);
			tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand) + units);
		} else if (type == 3) {
			tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinMud) + units);
			tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud) + units);
			tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud) + units);
		} else if (type == 4) {
			tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinAllSeasons) + units);
			tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + units);
			tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + units);
		} else {
			tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMin) + units);
			tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin) + units);
			tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin) + units);
		}
	}

	/**
	 * Keeps the popup menu aligned with the sidebar tyre type cell. The menu's Y is set to the
	 * cell's on-screen Y minus the activity's header height, so the menu follows the cell while
	 * the list scrolls.
	 */
	@Override
	public void onScrollChanged(ExtendedScrollView scrollView,
								int x, int y, int oldx, int oldy) {
		// True when the last child's bottom equals the visible bottom edge (view height plus
		// scroll offset), that is, when the list is scrolled to the end.
		if (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) == 0) {
			// Bottom of scroll view
			if (svFooter != null)
				svFooter.setVisibility(View.GONE);
		} else {
			if (svFooter != null)
				svFooter.setVisibility(View.VISIBLE);
		}

		if (y > 0) {
			if (svHeader != null)
				svHeader.setVisibility(View.VISIBLE);
		} else {
			if (svHeader != null)
				svHeader.setVisibility(View.GONE);
		}

		svFooter.setVisibility(View.GONE);
		svHeader.setVisibility(View.GONE);

		int[] winterPos = new int[2];
		clWinter.getLocationOnScreen(winterPos);
		int winterY = winterPos[1];

		int headerHeight = Utils.getExActivity(this).getHeaderHeight();
		clMenuTyres.setY(winterY - headerHeight);
	}

	/**
	 * Places the menu 5 dp below the given Y.
	 */
	private void changeMenuTyresYPosition(float y) {
		clMenuTyres.setY(y + Utils.convertDpToPixel(5, getActivity()));
	}

	/**
	 * Styles one menu item as selected or not and updates the sidebar cell. When selected, the
	 * cell takes the item's icon and title. When not, the cell reverts to the generic tyre icon
	 * and title if the popup menu is in use, or takes the given icon and title otherwise. In both
	 * states the item's top drawable is tinted with the brand colour.
	 */
	private void setMenuTyresState(Boolean yesno, ConstraintLayout menuItemLayout, TextView menuItemButton, Drawable img, String str) {
		if (yesno) {
			menuItemLayout.setBackgroundColor(selectedColor);
			Drawable img1 = menuItemButton.getCompoundDrawables()[1];
			if (img1 != null) {
				img1.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);
			}

			setMainMenuTyresState(true, img, str);
		} else {
			menuItemLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
			Drawable img1 = menuItemButton.getCompoundDrawables()[1];
			if (img1 != null) {
				img1.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);
			}

			if (bShowTyresMenu) {
				setMainMenuTyresState(yesno, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
			} else {
				setMainMenuTyresState(yesno, img, str);
			}
		}
	}

	/**
	 * Marks all four items unselected. With the popup menu in use, this also resets the sidebar
	 * cell to the generic icon. Without it, the null icon leaves the cell image unchanged and its
	 * title becomes empty until the caller sets a new one.
	 */
	private void disableMenuTyresState() {
		setMenuTyresState(false, clMenuTyresWinter, tvBtnMenuTyresWinter, null, "");
		setMenuTyresState(false, clMenuTyresSand, tvBtnMenuTyresSand, null, "");
		setMenuTyresState(false, clMenuTyresMud, tvBtnMenuTyresMud, null, "");
		setMenuTyresState(false, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, null, "");
	}

	/**
	 * Sets the sidebar cell title and, when an icon is given, its image and bounds. The bounds are
	 * 50 by 50 when Utils.getTabletWidth reports at least 600 and under 720, and the intrinsic
	 * size otherwise. The cell is then styled as selected or not.
	 */
	private void setMainMenuTyresState(boolean yesno, Drawable img, String str) {
		tvBtnInvierno.setText(str);
		if (img != null) {
			float tabletWidth = Utils.getTabletWidth(getActivity());
			if (tabletWidth < 720 && tabletWidth >= 600f) {
				img.setBounds(0, 0, 50, 50);
			} else {
				int height = img.getIntrinsicHeight();
				img.setBounds(0, 0, img.getIntrinsicWidth(), height);
			}
			btnWinter.setImageDrawable(img);
		}

		if (yesno) {
			clWinter.setBackgroundColor(selectedColor);
			Theme.setImageViewEnabled(Utils.getExActivity(this),btnWinter, true, Theme.getBrandColor(), Color.parseColor("#707070"));
		} else {
			clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
			Theme.setImageViewEnabled(Utils.getExActivity(this),btnWinter, true, Theme.getBrandColor(), Color.parseColor("#FFFFFF"));
		}
	}

	/**
	 * Saves the flags, depth strings, brands and date so onActivityCreated can restore them after
	 * re-creation. putParcelableArrayList compiles only because TyreBrand is Parcelable.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);

		outState.putBoolean("bInvierno",bInvierno);
		outState.putString("vRUEDA1",vRUEDA1);
		outState.putString("vRUEDA2",vRUEDA2);
		outState.putString("vRUEDA3",vRUEDA3);
		outState.putString("vRUEDA4",vRUEDA4);
		outState.putString("vRUEDAREC",vRUEDAREC);
		outState.putString("vRUEDASECREC",vRUEDASECREC);

		outState.putString("tyreBrand",tyreBrand);
		outState.putParcelableArrayList("tyreBrands",tyreBrands);
		outState.putBoolean("bLoadingTyreValues",bLoadingTyreValues);
		outState.putFloat("aspectRatio",aspectRatio);

		outState.putString("sFechaAviso",sFechaAviso);
	}

	/**
	 * Restores the values saved in onSaveInstanceState. All keys are written together there, so
	 * each key is present whenever the bundle is not null.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null){
			bInvierno = savedInstanceState.getBoolean("bInvierno");
			vRUEDA1 = savedInstanceState.getString("vRUEDA1");
			vRUEDA2 = savedInstanceState.getString("vRUEDA2");
			vRUEDA3 = savedInstanceState.getString("vRUEDA3");
			vRUEDA4 = savedInstanceState.getString("vRUEDA4");
			vRUEDAREC = savedInstanceState.getString("vRUEDAREC");
			vRUEDASECREC = savedInstanceState.getString("vRUEDASECREC");

			tyreBrand = savedInstanceState.getString("tyreBrand");
			tyreBrands = savedInstanceState.getParcelableArrayList("tyreBrands");
			bLoadingTyreValues = savedInstanceState.getBoolean("bLoadingTyreValues");
			aspectRatio = savedInstanceState.getFloat("aspectRatio");

			sFechaAviso = savedInstanceState.getString("sFechaAviso");
		}
	}

	/**
	 * Loads the existing tyre value and calculates the next one
	 * @return the next tread depth value
	 */
	public Double loadTyreValue(EditText etTyre, boolean bInc) {
		// Reads the depth shown in a wheel's EditText and returns it one step up or down: 1/32
		// inch (0.03125) in units system 1, or 0.1 otherwise. Empty text counts as 0. A step is
		// taken only when decreasing from above 0, increasing from 0, or increasing while below a
		// cap. The cap is 20 for units systems 0 and 2; for system 1 it is 10 when the text
		// contains "/" and 1 otherwise. For example, metric "5.0" becomes 5.1 or 4.9, while "20.0"
		// increasing and "0" decreasing come back unchanged.
		Double dTmp = 0.0;
		String sTmp = etTyre.getText().toString().replaceAll("[\n\r]", "");

		sTmp = sTmp.replaceAll(",", ".");

		if (sTmp.isEmpty() || sTmp.equalsIgnoreCase("")) {
			// Si no hay valor asumir como 0
			sTmp = "0";
		} else {
			// Parsear el valor
			dTmp = Utils.parseTyreValue(sTmp);
		}

		int max = 10;
		if (sTmp.contains("/")) {
			max = 10;
		} else {// comprobar el maximo en funcion de la division
			max = 1;
		}

		if ((dTmp > 0
				&& !bInc) ||
				(dTmp == 0 && bInc) ||
				(Globals.getvUnitsSystem(getActivity()).intValue() == 1 && dTmp >= 0 && dTmp < max && bInc)  ||
				(Globals.getvUnitsSystem(getActivity()).intValue() == 0 && dTmp >= 0 && dTmp < 20 && bInc) ||
				(Globals.getvUnitsSystem(getActivity()).intValue() == 2 && (dTmp >= 0 && dTmp < 20 || dTmp >= 0 && dTmp < max) && bInc)) {
			if (bInc)
				// Sumar un paso (1/32 in o 0.1 mm)
				if (Globals.getvUnitsSystem(getActivity()).intValue() == 1) {
					dTmp = dTmp + 0.03125;
				} else {
					dTmp = dTmp + 0.1;
				}
			else
				// Restar un paso (1/32 in o 0.1 mm)
				if (Globals.getvUnitsSystem(getActivity()).intValue() == 1) {
					dTmp = dTmp - 0.03125;
				} else {
					dTmp = dTmp - 0.1;
				}
		}
		return dTmp;
	}

    /**
     * Hides the keyboard and saves before the pause, so edits are already in the activity's
     * reparation when onStop persists it.
     */
    @Override
    public void onPause() {
        Utils.forceHideKeyboard(getActivity());

        saveData();

        super.onPause();
    }

    /**
     * Handles the date picker result. It allows the picker to be launched again and ignores
     * results for a missing or locked record. On RESULT_OK it stores the returned date in
     * sFechaAviso and the activity's reparation, raises the changed flag and marks the cell as
     * set.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Globals.CODE_DATE_SELECTOR) {
			// Set before the editable check, so the picker can be opened again even when the
			// result is ignored.
			Globals.CODE_DATE_SELECTOR_FLAG = true;

			if (reparation_obj == null || !reparation_obj.isEditable()) {
				// No se puede editar; retornar
				return;
			}

			if (resultCode == Activity.RESULT_OK) {
				// El usuario selecciono una fecha
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						sFechaAviso = extras.getString("fecha");
						Utils.getExActivity(frg).reparation.setWarningDate(sFechaAviso);
						Utils.getExActivity(frg).setDataHasChanged(true);
						setWarningDateState(true);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Revisar si se elimino la fecha
				Bundle extras = data != null ? data.getExtras() : null;
				if (extras != null) {
					if (!extras.getBoolean("VACIO")) {
						// When the picker was cancelled without a "VACIO" flag and without a
						// returned date, the cell is restyled from sFechaAviso, which this path
						// leaves unchanged.
						if (!extras.containsKey("fecha")) {
							// Se elimino la fecha
							if (sFechaAviso.equals("")) {
								setWarningDateState(false);
							} else {
								setWarningDateState(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * On activities flagged is600dp, resizes a label's top compound drawable to the RuedasIconSize
	 * dimension and puts it back in the top slot. The non-intrinsic setter keeps the bounds just
	 * set. The cast assumes the host is an ExActivity.
	 */
	private void changeViewDrawable(TextView tv) {
		Drawable tvImg = tv.getCompoundDrawablesRelative()[1];
		if (((ExActivity)getActivity()).is600dp) {
			if (tvImg != null) {
				int size = (int) getResources().getDimension(R.dimen.RuedasIconSize);
				tvImg.setBounds(0 ,0 , size, size);
			}
			tv.setCompoundDrawablesRelative(null, tvImg, null, null);
		}
	}

	/**
	 * Without the popup menu, a tap toggles the first enabled option directly, stores the type and
	 * recolours the wheels. With the menu, a tap shows or hides clMenuTyres. When showing it,
	 * onScrollChanged is called so the menu is placed next to the cell before any scrolling
	 * happens.
	 */
	private void showTyresMenu() {
		if (!bShowTyresMenu) {
			if (Globals.getvTyresWinter() == 1) {
				setInviernoState(!bInvierno);
				bInvierno = !bInvierno;
			} else if (Globals.getvTyresSand() == 1) {
				setMenuTyresState(!bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
				bSand = !bSand;
			} else if (Globals.getvTyresMud() == 1) {
				setMenuTyresState(!bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
				bMud = !bMud;
			}
			bAllSeasons = !bAllSeasons;

			saveStateInvierno();
		} else {
			if (clMenuTyres.getVisibility() == View.INVISIBLE) {
				clMenuTyres.setVisibility(View.VISIBLE);

				onScrollChanged(svItemsContainer, 1, 1, 0, 0);
				onScrollChanged(svItemsContainer, 0, 0, 1, 1);
			} else {
				clMenuTyres.setVisibility(View.INVISIBLE);
			}
		}
		if (!bShowTyresMenu) {
			reapplyDepths();
		}
	}
	/**
	 * Re-parses each wheel's shown text and sends it through setChangedValue, so the lights and
	 * images follow the active type's thresholds. Empty wheels are skipped.
	 */
	private void reapplyDepths() {
		EditText[] wheels = {etrueda_1_mm, etrueda_2_mm, etrueda_3_mm, etrueda_4_mm};
		for (int n = 0; n < wheels.length; n++) {
			String sValuePromm = wheels[n].getText().toString().replace(",", ".");
			if (!sValuePromm.equalsIgnoreCase(""))
				setChangedValue(n + 1, Utils.parseTyreValue(sValuePromm));
		}
	}
	/**
	 * Hides the popup menu when it is in use and not already invisible. Every light tap calls
	 * this.
	 */
	private void hideTyresMenu() {
		if (bShowTyresMenu) {
			if (clMenuTyres.getVisibility() != View.INVISIBLE) {
				clMenuTyres.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Check if all tyre dimensions are inserted
	 **/
	public boolean checkTyreDimensionsInputs() {
		// True only when all fourteen fields hold text: four wheel depths plus five front and five
		// rear size fields. Whitespace counts as text.
		return !etrueda_1_mm.getText().toString().equalsIgnoreCase("") &&
				!etrueda_2_mm.getText().toString().equalsIgnoreCase("") &&
				!etrueda_3_mm.getText().toString().equalsIgnoreCase("") &&
				!etrueda_4_mm.getText().toString().equalsIgnoreCase("") &&
				!etWidth.getText().toString().equalsIgnoreCase("") &&
				!etAspectRatio.getText().toString().equalsIgnoreCase("") &&
				!etDiameter.getText().toString().equalsIgnoreCase("") &&
				!etLoadIndex.getText().toString().equalsIgnoreCase("") &&
				!etSpeedRating.getText().toString().equalsIgnoreCase("") &&
				!etRearWidth.getText().toString().equalsIgnoreCase("") &&
				!etRearAspectRatio.getText().toString().equalsIgnoreCase("") &&
				!etRearDiameter.getText().toString().equalsIgnoreCase("") &&
				!etRearLoadIndex.getText().toString().equalsIgnoreCase("") &&
				!etRearSpeedRating.getText().toString().equalsIgnoreCase("");
	}

	/**
	 * Sends the vehicle's plate, country, make, model and year, plus the reception work file id,
	 * as JSON to the external diagnosis app through an ACTION_VIEW intent. It does nothing without
	 * a vehicle. The model year is narrowed to a short.
	 */
	private void openCaroolApp() {
		if (mat_obj == null) return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		CaRoolObject caRool = new CaRoolObject();
		caRool.setLicense(mat_obj.getPlate());
		caRool.setLicenseCountry(Globals.getvCountry());
		caRool.setMaker(mat_obj.getBrand());
		caRool.setModel(mat_obj.getModel());
		caRool.setYear((short) mat_obj.getModelYear());
		caRool.setExternalId(Long.toString(recepcion_obj.getWorkfileId()));
		String jsonString = new Gson().toJson(caRool);

		intent.setData(Uri.parse("caroolapp://connected-diagnosis/data"));
		intent.putExtra("json", jsonString);
		startActivity(intent);
	}

	/**
	 * This screen applies no brand-colour styling of its own here.
	 */
	@Override
	public void setBrandColor() {
	}
}
