/*
 * Runs as a dialog-style activity that collects values for the extra field definitions passed in
 * its intent and returns the edited lists as the activity result. getBundle reads the field
 * definitions, action types and actions. onCreate then fills one container with rows, using the
 * plain builder or, when Globals.getvDMS returns 3 and action types or actions arrived, the
 * destiny-type builder, and adds section pickers first when it returns 1. Each row is a text box
 * or a spinner whose listener writes the value straight into its FieldDefinition and recomputes
 * whether OK is enabled. The save flag on each definition marks it as shown, and only shown fields
 * are checked; OK sends back the field list in use plus the action types with any section or
 * client type picked.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.TipoRecepcionAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.FieldDefinition;

import java.util.ArrayList;

public class ExtraFields extends BaseActivity{

	private ImageView btncorrecto, btnCloseDialog;
	/**
	 * Incoming definitions from the "extras" extra. In the plain mode rows edit these objects by
	 * their index here, and this same list is returned on OK.
	 */
	private ArrayList<FieldDefinition> extra_fields = new ArrayList<FieldDefinition>();
	/**
	 * Rows of the destiny-type mode in display order. A row's listener writes to the entry at its
	 * index here, and this list is returned on OK in that mode.
	 */
	private ArrayList<FieldDefinition> final_extra_fields = new ArrayList<FieldDefinition>();
	/**
	 * Action types from the "action_types" extra. They decide which fields are shown, give one
	 * section row each in mode 1, and are returned with any section and client type picked.
	 */
	private ArrayList<AveriaTipo> action_types = new ArrayList<AveriaTipo>();
	/**
	 * Read only by the destiny-type builder, where each action with a positive id gets its own
	 * copy of every destiny-1 field of its type.
	 */
	private ArrayList<Averia> actions = new ArrayList<Averia>();
	private LinearLayout llFieldsContainer;
	/**
	 * Scratch reference to the view most recently inflated by whichever builder ran last; each
	 * builder adds it to the container before inflating the next one.
	 */
	private View v = null;
	/**
	 * Set when action types or actions arrived. Together with a mode of 3 it selects the
	 * destiny-type builder, the destiny check and the list sent back on OK.
	 */
	private boolean bORFields=false;
	private TextView tvDialogTitle;
	private RelativeLayout clDialogTitlebar;
	/**
	 * Divider views tagged "horizontal_line" inside linearLayout1, recolored by setBrandColor.
	 */
	private ArrayList<View> hlviews;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		setFinishOnTouchOutside(false);  // Prevent dialog close on touch outside		
		super.onCreate(savedInstanceState);
		
		// The title feature can only be dropped before setContentView, which is why this call
		// comes first; the layout carries its own title bar instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
		setContentView(R.layout.extrafields);

		// Views come first because every builder below adds rows to llFieldsContainer, and the
		// intent data must be read before the builders run since they iterate the lists it fills.
		getViews();
		getBundle();
		
		// In mode 1 the section rows are added first; mode 1 never takes the destiny branch, so
		// loadExtraFields then appends the field rows under them.
		if (Globals.getvDMS(this)==1) loadSections();

		// Mode 3 without action types or actions falls back to the plain builder, like every other
		// mode.
		if (Globals.getvDMS(this)==3 && bORFields)
			loadExtraFieldsByDestinyType();
		else
			loadExtraFields();
	}

	private void getViews()
	{		
		btncorrecto=(ImageView)this.findViewById(R.id.btncorrecto);
		// OK starts disabled; only changeCorrectoState enables it, after a builder or a value
		// change finds the shown fields filled as the check requires.
		btncorrecto.setEnabled(false);
		
		tvDialogTitle=(TextView)this.findViewById(R.id.tvDialogTitle);
		tvDialogTitle.setText(R.string.title_extra_fields);
		clDialogTitlebar=(RelativeLayout)this.findViewById(R.id.dialog_titlebar_cl);
		
		btnCloseDialog=(ImageView)this.findViewById(R.id.btnCloseDialog);
		llFieldsContainer = (LinearLayout) findViewById(R.id.llFieldsContainer);
		
		// Closing returns RESULT_CANCELED with an empty intent, so values already written into the
		// field objects are not sent back.
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent resultIntent = new Intent();
	            setResult(Activity.RESULT_CANCELED, resultIntent);
	            finish();            
	        }
		});

		btncorrecto.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
        		// Repeats the test from onCreate so the list returned is the one the rows were
        		// built from: final_extra_fields in destiny mode, extra_fields otherwise.
        		if(Globals.getvDMS(ExtraFields.this)==3 && bORFields)
        		{			
            		// The check runs again at click time; if it fails the dialog stays open and
            		// nothing is sent.
            		if(checkExtrasByDestiny())
            		{
    	                Intent resultIntent = new Intent();
    	                resultIntent.putExtra("extras", final_extra_fields);
    	                resultIntent.putExtra("action_types", action_types);
    	                setResult(Activity.RESULT_OK, resultIntent);
    	                finish();	            			
            		}
        		}
        		else
        		{
		        	if(checkExtras())
		        	{
		                Intent resultIntent = new Intent();
		                resultIntent.putExtra("extras", extra_fields);
		                resultIntent.putExtra("action_types", action_types);
		                setResult(Activity.RESULT_OK, resultIntent);
		                finish();	
		        	}	        		        			
        		}
	        }
		});
		
		// hlviews must be filled before setBrandColor runs, since it recolors each of these views.
		hlviews = Utils.getViewsByTag((LinearLayout)this.findViewById(R.id.linearLayout1), "horizontal_line");

		setBrandColor();		
	}
	
	private void getBundle()
	{
		// An "extras" value that is missing or not an ArrayList leaves the empty default list, so
		// the builders then add no field rows.
		Bundle b = getIntent().getExtras();
		Object o = b.getSerializable("extras");
		
        if (o != null && o instanceof ArrayList<?>)
        {
        	extra_fields = (ArrayList<FieldDefinition>)o;
        }
        
        Object oActionTypes = b.getSerializable("action_types");
        if (oActionTypes != null && oActionTypes instanceof ArrayList<?>)
        {
        	action_types = (ArrayList<AveriaTipo>)oActionTypes;
        	// Receiving action types alone is enough to turn on destiny mode when the mode is 3.
        	bORFields=true;
        }
        
        // Actions are only taken when the action types list was received too
        o = b.getSerializable("actions");
        if (o != null && oActionTypes instanceof ArrayList<?>)
        {
        	actions = (ArrayList<Averia>)o;
        	bORFields=true;
        }	
	}

	/**
	 * Title bar, title and close button take the brand color, with the theme text color for the
	 * title text and the close icon; dividers take the secondary color.
	 */
	private void setBrandColor()
	{
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(ExtraFields.this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
		
		for (View v : hlviews)
			v.setBackgroundColor(Theme.getSecondaryColor());
	}

	/**
	 * Walks extra_fields in order and adds a row for each field that checkActionType accepts,
	 * inserting a header whenever the table or the action type name differs from the previous
	 * shown field. Headers compare only with the previous shown field, so a list not grouped by
	 * table repeats them: tables A, B, A give three table headers.
	 */
	private void loadExtraFields()
	{
		String table="";
		String action_type_name="";
		final int iSize = extra_fields.size();
	    for (int pos = 0 ; pos < iSize ; pos++)
	    {
	    	final FieldDefinition fd = extra_fields.get(pos);
	    	// The index in extra_fields, not the count of shown rows, so listeners write back to
	    	// this very definition even when earlier fields were skipped.
	    	final int fieldPos = pos;
	    	
	    	if (checkActionType(fd))		// Si el tipo de operación a la que va asociado el campo extra es realizada se mostrará, si no, se omitirá.
	    	{
	        	// Marks the field as shown so checkExtras counts it.
	        	fd.save=true;
	        	
	        	// Si es el primer campo de una tabla, se muestra un encabezado con el nombre de la tabla
	        	if (!table.equalsIgnoreCase(fd.getTable()))
	        	{
	        		table=fd.getTable();
	        		addTableTitle(fd.getTable());
	        	}	    	    	
	        	// Si es el primer campo de un tipo de operación, se muestra un encabezado con el nombre del tipo de operación
	        	if (fd.action_type_name!=null && !action_type_name.equalsIgnoreCase(fd.action_type_name) && !fd.action_type_name.isEmpty())
	        	{
	        		action_type_name=fd.action_type_name;
	        		addTitle(action_type_name, true);
	        	}	    	
	
		        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v = li.inflate(R.layout.layout_extra_field, null);
	
		        TextView tvTitle = (TextView) v.findViewById(R.id.tvExtraFieldLabel);		        
		        // The label is shown in sentence case with a required marker: "NOMBRE CLIENTE"
		        // becomes "* Nombre cliente : ", while an empty label gives just "* ".
		        String label = fd.getLabel();
		        if (label.length()>0)
		        	tvTitle.setText("* "+label.substring(0, 1).toUpperCase()+label.substring(1).toLowerCase()+" : ");
		        else
		        	tvTitle.setText("* "+label);
		        final EditText et = (EditText) v.findViewById(R.id.etExtraFieldValue);
		        final Spinner sp = (Spinner) v.findViewById(R.id.spExtraFieldValue);
		        final EditText etm = (EditText) v.findViewById(R.id.etExtraFieldValueM);
		        // Si el tipo de campo no tiene valores posibles y no es Booleano, se mostrará un EditText para introducir el dato.
		        if (fd.getValues().size() <= 0 && fd.type.compareTo("BOOLEAN")!=0)
		        {
		        	sp.setVisibility(View.GONE);
		        	etm.setVisibility(View.GONE);
		        	et.setVisibility(View.GONE);
		        	// All three inputs are hidden first and only the single EditText is shown
		        	// again. MEMO gets a multi-line box 80dp tall, integer and decimal types get
		        	// number keyboards, and any other type keeps the layout's input type.
		        	if (fd.type.compareTo("MEMO")==0)
		        	{
		        		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		    		    et.getLayoutParams().height = (int) TypedValue.applyDimension(
		    		            TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		        	}
		        	else if (fd.type.compareTo("INTEGER")==0 || fd.type.compareTo("SHORT")==0)
		        	{
			        	et.setInputType(InputType.TYPE_CLASS_NUMBER);
		        	}
		        	else if (fd.type.compareTo("NUMBER")==0 || fd.type.compareTo("FLOAT")==0)
		        	{
			        	et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		        	}
		        	et.setVisibility(View.VISIBLE);
		        	
		    		Utils.setFilter(et, new InputFilter.LengthFilter(fd.getLength()));
	        		// Each change is stored at once through saveExtraField, which also recomputes
	        		// the OK state.
	        		et.addTextChangedListener(new TextWatcher() {

	        			public void afterTextChanged(Editable s) {
	        			}

	        			public void beforeTextChanged(CharSequence s, int start, 
	        					int count, int after) {
	        			}

	        			public void onTextChanged(CharSequence s, int start, 
	        					int before, int count) {
	        				saveExtraField(fieldPos, et.getText().toString());
	        			}
	        		});		        		
			        // The watcher is attached before the stored value is set, so setText also runs
			        // saveExtraField and the OK state reflects preloaded values.
			        if (fd.getValue()!=null && fd.getValue().length()>0)
			        	et.setText(fd.getValue());	        	
		        }
		        else	// Si el tipo de campo tiene valores posibles o es Booleano, se mostrará un Spinner para seleccionar el valor.
		        {
		        	sp.setVisibility(View.VISIBLE);
		        	et.setVisibility(View.GONE);
		        	etm.setVisibility(View.GONE);

		    		final TipoRecepcionAdapter adapter = new TipoRecepcionAdapter(this);
		    		adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
		    		sp.setAdapter(adapter);

		    		// The listener goes in before the items are added, so the selection the
		    		// spinner reports once populated is saved too. Booleans store "F" for the
		    		// first item (No) and "T" otherwise; other types store the option's value, not
		    		// its display name.
		    		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    				@Override
	    				public void onItemSelected(AdapterView<?> parent, View view, int pos2, long id) {
		    				if (fd.type.compareTo("BOOLEAN")==0)
		    				{
		    					if (pos2==0)
		    					{
				    				sp.setTag("F");
				    				saveExtraField(fieldPos, "F");
		    					}
		    					else
		    					{
				    				sp.setTag("T");
				    				saveExtraField(fieldPos, "T");
		    					}
		    				}
		    				else saveExtraField(fieldPos, fd.getValues().get(pos2).getValue());
	    				}

	    				@Override
	    				public void onNothingSelected(AdapterView<?> arg0) {
	    				}
		    		});	    		
		    		
		    		adapter.clear();
		    		// item_pos keeps the last option whose value equals the stored one ignoring
		    		// case: stored "b" with options a, B, b selects index 2. Index 0 needs no call
		    		// since a new spinner starts there, and a boolean counts as true only for "T"
		    		// or "TRUE".
		    		int item_pos=0;
		    		if (fd.type.compareTo("BOOLEAN")==0)
		    		{
		    			adapter.add(getResources().getString(R.string.no).toUpperCase());
		    			adapter.add(getResources().getString(R.string.si).toUpperCase());
		    			if (fd.getValue()!=null && (fd.getValue().equalsIgnoreCase("T") || fd.getValue().equalsIgnoreCase("TRUE")))
		    				item_pos=1;
		    		}
		    		else
		    		{
		    			for(int j=0;j<fd.getValues().size();j++)
		    			{
		    				String val = fd.getValues().get(j).getValue();
		    				// The option's name is displayed when it has one, otherwise its value.
		    				if(fd.getValues().get(j).name!=null && !fd.getValues().get(j).name.isEmpty()) adapter.add(fd.getValues().get(j).name);
		    				else adapter.add(fd.getValues().get(j).getValue());
			    			if (fd.getValue()!=null && fd.getValue().equalsIgnoreCase(val)) item_pos=j;
		    			}
		    		}
		    		if (item_pos>0)
		    		{
		    			sp.setSelection(item_pos);
		    		}
		    		adapter.notifyDataSetChanged();		    		
		        }
		        
		        // Rows of fields tied to an action type are indented 24px, lining up with the
		        // indented action type header from addTitle.
		        if (fd.action_type_name!=null && !fd.action_type_name.isEmpty())
		        {
			        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			        params.setMargins(24, 0, 0, 0); // left, top, right, bottom

			        llFieldsContainer.addView(v, params);
		        }
		        else
		        {
			        // Añade el nuevo campo a la vista.
			        llFieldsContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));		        	
		        }
	    	}
	    }	    
	    
	    // Computed once after all rows exist; afterwards each listener updates it through
	    // saveExtraField.
	    changeCorrectoState(checkExtras());
   }

	/**
	 * Builds the destiny-mode list in display order: destiny type 0, then 1, then 2, with a
	 * fallback when none of them shows anything. The OK state is set once all rows are built, and
	 * then changes when a row's listener calls saveExtraFieldByDestiny.
	 */
	private void loadExtraFieldsByDestinyType()
	{
		// averia holds the last group header added, so each destiny group header appears once per
		// run of that group; averia_name and action_type_name do the same for action and action
		// type sub-headers.
		String averia="";
		String averia_name="";
		String action_type_name="";
		boolean bSetExtra=false;

		final int iSize = extra_fields.size();
		final int iActionsSize = actions.size();
		final int iATSize = action_types.size();
		
		// Cleared so the indices handed to setExtraField start at 0 and match positions in this
		// list.
		final_extra_fields.clear();		
		
	    for (int i = 0 ; i < iSize ; i++)
	    {
	    	if (extra_fields.get(i).destiny_type==0)
	    	{
				// The destiny-0 header appears at the first destiny-0 field even if that field
				// then fails the action type test below.
				if (!averia.equalsIgnoreCase(getString(R.string.title_extra_field_type_0)))
				{
					averia=getString(R.string.title_extra_field_type_0);
					addTitle(getString(R.string.title_extra_field_type_0), false);
				}
	    		// Only the first action type takes part (j==0), so a destiny-0 field shows only
	    		// when its action type equals the id of action_types[0]; with no action types
	    		// nothing shows here.
	    		for (int j = 0 ; j < iATSize ; j++)
	    		{
	    			if (j==0 && extra_fields.get(i).action_type == action_types.get(j).getId().intValue())
	    			{
	    				extra_fields.get(i).save=true;
	    				// The same object as in extra_fields is added, so edits to this row also
	    				// change extra_fields.
	    				final_extra_fields.add(extra_fields.get(i));
	    				setExtraField(extra_fields.get(i), final_extra_fields.size()-1);
	    				bSetExtra=true;
	        		}
	    		}
	    	}
	    }
	    
	    for (int i = 0 ; i < iActionsSize ; i++)
	    {
	    	// Actions whose id is zero or below get no rows.
	    	if (actions.get(i).getId()>0)
	    	{
	    		for (int j = 0 ; j < iSize ; j++)
	    		{
	    			if (extra_fields.get(j).destiny_type==1 && extra_fields.get(j).action_type == actions.get(i).getTipo().intValue())
	    			{
	    				if (!averia.equalsIgnoreCase(getString(R.string.title_extra_field_type_1)))
	    				{
	    					averia=getString(R.string.title_extra_field_type_1);
	    					addTitle(getString(R.string.title_extra_field_type_1), false);
	    				}
	    				
	    				// Si es el primer campo de una avería, se muestra un encabezado con el nombre de la avería
	    				if (!actions.get(i).getAveria().isEmpty() && !actions.get(i).getAveria().equalsIgnoreCase(averia_name))
	    				{
	    					averia_name=actions.get(i).getAveria();
	    					addTitle(actions.get(i).getAveria(), true);
	    				}
	    		        
	    				// Each matching action gets its own new FieldDefinition filled from the
	    				// template and tagged with action_id, so one destiny-1 definition appears
	    				// once per action with separate values; two actions of the same type give
	    				// two rows. The template is marked saved first so the copy takes
	    				// save=true.
	    				extra_fields.get(j).save=true;
	    				final FieldDefinition fd = new FieldDefinition();
	    				fd.setName(extra_fields.get(j).getName());
	    				fd.setLabel(extra_fields.get(j).getLabel());
	    				fd.setTable(extra_fields.get(j).getTable());
	    				fd.setValue(extra_fields.get(j).getValue());
	    				fd.setValues(extra_fields.get(j).getValues());
	    				fd.setLength(extra_fields.get(j).getLength());
	    				fd.type=extra_fields.get(j).type;
	    				fd.action_type_name=extra_fields.get(j).action_type_name;
	    				fd.destiny_type=extra_fields.get(j).destiny_type;
	    				fd.action_type=extra_fields.get(j).action_type;
	    				fd.save=extra_fields.get(j).save;
	    				fd.action_id=actions.get(i).getId();
	    				
	    				final_extra_fields.add(fd);
	    				setExtraField(fd, final_extra_fields.size()-1);
	    				bSetExtra=true;
			    	}
	    		}
	    	}
	    }
	    
	    for (int i = 0 ; i < iSize ; i++)
	    {
	    	if (extra_fields.get(i).destiny_type==2)
	    	{
				if (!averia.equalsIgnoreCase(getString(R.string.title_extra_field_type_2)))
				{
					averia=getString(R.string.title_extra_field_type_2);
					addTitle(getString(R.string.title_extra_field_type_2), false);
				}
	    		// Unlike destiny 0, any action type may match here; a field matching two entries
	    		// with the same id is added twice.
	    		for (int j = 0 ; j < iATSize ; j++)
	    		{
			    	// Si la extra está vinculada a uno de los tipos de operación, se mostrará la extra y su valor
	    			if (extra_fields.get(i).action_type == action_types.get(j).getId().intValue())
	    			{
		    			// Si es el primer campo de un tipo de operación, se muestra un encabezado con el nombre del tipo de operación
		    			if (extra_fields.get(i).action_type_name!=null && !action_type_name.equalsIgnoreCase(extra_fields.get(i).action_type_name) && !extra_fields.get(i).action_type_name.isEmpty())
		    			{
		    				action_type_name=extra_fields.get(i).action_type_name;
		    				addTitle(action_type_name, true);
		    			}
	    				extra_fields.get(i).save=true;
	    				final_extra_fields.add(extra_fields.get(i));
	    				setExtraField(extra_fields.get(i), final_extra_fields.size()-1);
	    				bSetExtra=true;
	        		}
	    		}
	    	}
	    }

	    // When none of the three passes added a row, every field whose action type matches any
	    // action type is shown under the destiny-0 header, whatever its destiny type; headers
	    // already added by the passes stay in place.
	    if (!bSetExtra)
	    {
		    for (int i=0;i<iSize;i++)
		    {
		    	for (int j=0;j<iATSize;j++)
		    	{
		    		if (extra_fields.get(i).action_type == action_types.get(j).getId().intValue())
		    		{
		    			if (!averia.equalsIgnoreCase(getString(R.string.title_extra_field_type_0)))
		    			{
		    				averia=getString(R.string.title_extra_field_type_0);
		    				addTitle(getString(R.string.title_extra_field_type_0), false);
		    			}
		    			extra_fields.get(i).save=true;
		    			final_extra_fields.add(extra_fields.get(i));
		    			setExtraField(extra_fields.get(i), final_extra_fields.size()-1);
	    			}		    	
		    	}
		    }
	    }
	    
	    // Decided from final_extra_fields only, the list this mode returns.
	    changeCorrectoState(checkExtrasByDestiny());
	}
	
	/**
	 * Builds one row the same way as the loop body of loadExtraFields, but its listeners write
	 * through saveExtraFieldByDestiny to index pos of final_extra_fields, which must be the index
	 * fd was just added at.
	 */
	private void setExtraField(FieldDefinition fd, final int pos)
	{
        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = li.inflate(R.layout.layout_extra_field, null);

        TextView tvTitle = (TextView) v.findViewById(R.id.tvExtraFieldLabel);		        
        String label = fd.getLabel();
        if (label.length()>0)
        	tvTitle.setText("* "+label.substring(0, 1).toUpperCase()+label.substring(1).toLowerCase()+" : ");
        else
        	tvTitle.setText("* "+label);
        final EditText et = (EditText) v.findViewById(R.id.etExtraFieldValue);
        final Spinner sp = (Spinner) v.findViewById(R.id.spExtraFieldValue);
        final EditText etm = (EditText) v.findViewById(R.id.etExtraFieldValueM);
        // Si el tipo de campo no tiene valores posibles y no es Booleano, se mostrará un EditText para introducir el dato.
        if (fd.getValues().size() <= 0 && fd.type.compareTo("BOOLEAN")!=0)
        {
        	sp.setVisibility(View.GONE);
        	etm.setVisibility(View.GONE);
        	et.setVisibility(View.GONE);
        	if (fd.type.compareTo("MEMO")==0)
        	{
        		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    		    et.getLayoutParams().height = (int) TypedValue.applyDimension(
    		            TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        	}
        	else if (fd.type.compareTo("INTEGER")==0 || fd.type.compareTo("SHORT")==0)
        	{
	        	et.setInputType(InputType.TYPE_CLASS_NUMBER);
        	}
        	else if (fd.type.compareTo("NUMBER")==0 || fd.type.compareTo("FLOAT")==0)
        	{
	        	et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        	}
        	et.setVisibility(View.VISIBLE);
        	
    		Utils.setFilter(et, new InputFilter.LengthFilter(fd.getLength()));
    		et.addTextChangedListener(new TextWatcher() {

    			public void afterTextChanged(Editable s) {
    			}

    			public void beforeTextChanged(CharSequence s, int start, 
    					int count, int after) {
    			}

    			public void onTextChanged(CharSequence s, int start, 
    					int before, int count) {
    				// pos is fixed per row, so edits go to the entry built for this row, including
    				// a per-action copy.
    				saveExtraFieldByDestiny(pos, et.getText().toString());
    			}
    		});		        		
	        // Set after the watcher is attached, so a preloaded value is written back and counted
	        // in the OK state.
	        if (fd.getValue()!=null && fd.getValue().length()>0)
	        	et.setText(fd.getValue());	        	
        }
        else	// Si el tipo de campo tiene valores posibles o es Booleano, se mostrará un Spinner para seleccionar el valor.
        {
        	sp.setVisibility(View.VISIBLE);
        	et.setVisibility(View.GONE);
        	etm.setVisibility(View.GONE);

    		final TipoRecepcionAdapter adapter = new TipoRecepcionAdapter(this);
    		adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
    		sp.setAdapter(adapter);

    		// Same storage rule as in loadExtraFields, "F" or "T" for booleans and the option
    		// value otherwise, saved into final_extra_fields.
    		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos2, long id) {
    				if (fd.type.compareTo("BOOLEAN")==0)
    				{
    					if (pos2==0)
    					{
		    				sp.setTag("F");
		    				saveExtraFieldByDestiny(pos, "F");
    					}
    					else
    					{
		    				sp.setTag("T");
		    				saveExtraFieldByDestiny(pos, "T");
    					}
    				}
    				else saveExtraFieldByDestiny(pos, fd.getValues().get(pos2).getValue());
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
    		});	    		
    		
    		adapter.clear();
    		// The last matching option wins and index 0 is left to the spinner's default, as in
    		// loadExtraFields.
    		int item_pos=0;
    		if (fd.type.compareTo("BOOLEAN")==0)
    		{
    			adapter.add(getResources().getString(R.string.no).toUpperCase());
    			adapter.add(getResources().getString(R.string.si).toUpperCase());
    			if (fd.getValue()!=null && (fd.getValue().equalsIgnoreCase("T") || fd.getValue().equalsIgnoreCase("TRUE")))
    				item_pos=1;
    		}
    		else
    		{
    			for(int j=0;j<fd.getValues().size();j++)
    			{
    				String val = fd.getValues().get(j).getValue();
    				if(fd.getValues().get(j).name!=null && !fd.getValues().get(j).name.isEmpty()) adapter.add(fd.getValues().get(j).name);
    				else adapter.add(fd.getValues().get(j).getValue());
	    			if (fd.getValue()!=null && fd.getValue().equalsIgnoreCase(val)) item_pos=j;
    			}
    		}
    		if (item_pos>0)
    		{
    			sp.setSelection(item_pos);
    		}
    		adapter.notifyDataSetChanged();		    		
        }

        if (fd.action_type_name!=null && !fd.action_type_name.isEmpty())
        {
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        params.setMargins(24, 0, 0, 0); // left, top, right, bottom

	        llFieldsContainer.addView(v, params);
        }
        else
        {
	        // Añade el nuevo campo a la vista.
	        llFieldsContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));		        	
        }
	}
	
    @Override
    public void onBackPressed(){
    	// Back button is disabled; the dialog closes only through its own buttons
    }

    /**
     * Action type 0 means the field is shown whatever the action types; otherwise it must equal
     * the id of some action type. With ids 3 and 7, a field of type 7 is shown and one of type 5
     * is not. Only the matching case sets save here; the caller sets it for type 0 too.
     */
    private boolean checkActionType(FieldDefinition fd)
    {
    	if (fd.action_type==0) return true;
    	final int iATSize = action_types.size();
    	for (int i=0;i<iATSize;i++)
    	{
    		if (fd.action_type==action_types.get(i).getId().intValue())
    		{
    			fd.save=true;
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * A shown field (save true) with a null or empty value blocks OK when it is required, or in
     * any mode other than 3, where every shown field counts as required. In mode 1 an empty
     * optional shown field makes this false; in mode 3 it does not.
     */
    private boolean checkExtras()
    {
    	boolean res=true;
    	final int iSize = extra_fields.size();
    	for (int i=0;i<iSize;i++)
    	{
    		FieldDefinition field = extra_fields.get(i);
    		if ((field.getRequired() || Globals.getvDMS(this)!=3)&& (field.getValue()==null || field.getValue().length()==0) && field.save) res=false;
    	}
    	return res;
    }

    /**
     * Same rule as checkExtras, applied to the rows of destiny mode.
     */
    private boolean checkExtrasByDestiny()
    {
    	boolean res=true;
    	final int iSize = final_extra_fields.size();
    	for (int i=0;i<iSize;i++)
    	{
    		FieldDefinition field = final_extra_fields.get(i);
    		if ((field.getRequired() || Globals.getvDMS(this)!=3)&& (field.getValue()==null || field.getValue().length()==0) && field.save) res=false;
    	}
    	return res;    	
    }
    
    /**
     * Enabled state and the themed look of the OK icon are set together so the icon's look follows
     * whether it accepts clicks.
     */
    private void changeCorrectoState(boolean state)
	{
		btncorrecto.setEnabled(state);
		Theme.setImageViewEnabled(this, btncorrecto, state);
	}
    
    /**
     * Maps table names, ignoring case, to an uppercased header: "CLIENTES" or "CLIENT" to the
     * clientes title, "MATRICUL" or "VEHICLE" to the matricula title, "SECTIONS" to the sections
     * title, and any other table to the title_extra_fields_or text.
     */
    private void addTableTitle(String table)
    {
        String sText="";
		if (table.equalsIgnoreCase("CLIENTES") || table.equalsIgnoreCase("CLIENT"))
			sText=getString(R.string.title_extra_fields_clientes).toUpperCase();
		else if (table.equalsIgnoreCase("MATRICUL") || table.equalsIgnoreCase("VEHICLE"))
			sText=getString(R.string.title_extra_fields_matricula).toUpperCase();
		else if (table.equalsIgnoreCase("SECTIONS"))
			sText=getString(R.string.title_dms_sections).toUpperCase();
		else
			sText=getString(R.string.title_extra_fields_or).toUpperCase();
		
        addTitle(sText, false);
    }

    /**
     * Adds a header text with an 18px top margin and a 2px secondary-color divider below it with
     * an 18px bottom margin. With indent both start 24px from the left, and the divider is also
     * inset 24px on the right, matching the indented field rows.
     */
    private void addTitle(String title, boolean  indent)
    {
    	int iMargin=0;
        TextView tvTableTitle = new TextView(this);
        if (indent) iMargin=24;
        tvTableTitle.setText(title);        
        tvTableTitle.setTextAppearance(R.style.TextViewLabelStyle);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(iMargin, 18, 0, 0); // left, top, right, bottom
        tvTableTitle.setLayoutParams(params);

        // Añade el título de la tabla a la vista.
        llFieldsContainer.addView(tvTableTitle, params);
        
    	// Crea y añade la linea que va después del título sobre la tabla
        View linea = new View(this);
		LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
		linea.setBackgroundColor(Theme.getSecondaryColor());
		lineparams.setMargins(iMargin, 0, iMargin, 18);
		llFieldsContainer.addView(linea, lineparams);
    }
    
	/**
	 * Mode 1 only: one row per action type with its description, a section spinner and a client
	 * type spinner, preceded once by a title and the sections header layout. Picks write into
	 * action_types, not into field values, so they do not change the OK state.
	 */
	private void loadSections()
	{
		final int iSecSize = action_types.size();
	    for (int i = 0 ; i < iSecSize ; i++)
	    {
	    	AveriaTipo at = action_types.get(i);
	    	
	    	if (i==0)
	    	{
	    		addTitle(getString(R.string.title_dms_sections), false);
	    		LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		v = li.inflate(R.layout.sections_header, null);
	    		llFieldsContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    	}
	    	
	        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = li.inflate(R.layout.listitem_or_sections, null);
	        
	        TextView tv_description = (TextView) v.findViewById(R.id.tv_description);
	        final Spinner sp_section = (Spinner) v.findViewById(R.id.sp_section);
	        final Spinner sp_client_type = (Spinner) v.findViewById(R.id.sp_clienttype);
	        // The row index equals the action type's index, so listeners write back to the right
	        // AveriaTipo.
	        final int section_pos = i;
	        
	        tv_description.setText(at.getDescription());
	        
	        // Each spinner is filled only when its global list has entries; otherwise it stays
	        // without an adapter.
	        if (Globals.getvDmsSections().size()>0)
	        {
	    		final TipoRecepcionAdapter adapter = new TipoRecepcionAdapter(this);
	    		adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
	    		sp_section.setAdapter(adapter);
	
	    		sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos2, long id) {
	    				// Stores the chosen section name; if that section has a non-empty link,
	    				// the client type spinner of the same row is moved to the client type of
	    				// that name.
	    				saveActionTypeSection(section_pos, Globals.getvDmsSections().get(pos2).getName());
	    				if (!Globals.getvDmsSections().get(pos2).getLink().isEmpty())
	    				{
	    					selClientTypeFromSection(sp_client_type, Globals.getvDmsSections().get(pos2).getLink());
	    				}
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
	    		});	    		
	    		
	    		adapter.clear();
    			for(int j=0;j<Globals.getvDmsSections().size();j++)
    			{
    				String val = Globals.getvDmsSections().get(j).getName();
    				adapter.add(Globals.getvDmsSections().get(j).getName());
	    			// setSelection runs for every match inside the loop, so the last match wins
	    			// and index 0 is also selected explicitly.
	    			if (at.section!=null && at.section.equalsIgnoreCase(val)) sp_section.setSelection(j);
    			}
	    		
	    		adapter.notifyDataSetChanged();		    		
	        }
	        
	        if (Globals.getvDmsClientTypes().size()>0)
	        {
	    		final TipoRecepcionAdapter adapter = new TipoRecepcionAdapter(this);
	    		adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
	    		sp_client_type.setAdapter(adapter);

	    		sp_client_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos2, long id) {
	    				saveActionTypeClientType(section_pos, Globals.getvDmsClientTypes().get(pos2).getName());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
	    		});	    		
	    		
	    		adapter.clear();
	    		// Client type preselection keeps the last match, with index 0 left as the spinner
	    		// default.
	    		int item_pos=0;
    			for(int j=0;j<Globals.getvDmsClientTypes().size();j++)
    			{
    				String val = Globals.getvDmsClientTypes().get(j).getName();
    				adapter.add(Globals.getvDmsClientTypes().get(j).getName());
	    			if (at.client_type!=null && at.client_type.equalsIgnoreCase(val)) item_pos=j;
    			}
	    		
	    		if (item_pos>0)
	    		{
	    			sp_client_type.setSelection(item_pos);
	    		}
	    		adapter.notifyDataSetChanged();		    		
	        }
	        
	        // Añade la nueva sección a la vista.
	        llFieldsContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    }	
		
		// In mode 1 onCreate runs loadExtraFields next, which sets the OK state again once the
		// field rows exist.
		boolean check=checkExtras();
		changeCorrectoState(check);
	}
	
	/**
	 * Compares the link with each item as a string, ignoring case, and selects the first match;
	 * with no adapter or no match the selection stays. When the position changes, the client type
	 * listener stores the new type in action_types.
	 */
	private void selClientTypeFromSection(Spinner sp_client_type, String linked_client_type)
	{
		if (sp_client_type!=null && sp_client_type.getAdapter()!=null)
		{
			int iCount=sp_client_type.getAdapter().getCount();
			for (int j=0; j<iCount;j++)
			{
				String sClientTypeVal = (String) sp_client_type.getAdapter().getItem(j);
				if (linked_client_type.equalsIgnoreCase(sClientTypeVal))
				{
					sp_client_type.setSelection(j);
					break;
				}
			}
		}
	}
	
	/**
	 * An out-of-range index is ignored, but OK is recomputed either way; this runs on every
	 * keystroke and spinner pick.
	 */
	private void saveExtraField(final int pos, String value) 
	{
		if (extra_fields!=null && extra_fields.size()>pos) extra_fields.get(pos).setValue(value);

		boolean check=checkExtras();
		changeCorrectoState(check);
	}

	/**
	 * Destiny-0 and destiny-2 rows share their object with extra_fields, so a write here changes
	 * both lists; destiny-1 rows are copies and change only here.
	 */
	private void saveExtraFieldByDestiny(final int pos, String value) 
	{
		if (final_extra_fields!=null && final_extra_fields.size()>pos) final_extra_fields.get(pos).setValue(value);

		boolean check=checkExtrasByDestiny();
		changeCorrectoState(check);
	}

	/**
	 * These values reach the caller only through the "action_types" extra sent on OK.
	 */
	private void saveActionTypeSection(final int pos, String value) 
	{
		if (action_types!=null && action_types.size()>pos) action_types.get(pos).section = value;
	}

	private void saveActionTypeClientType(final int pos, String value) 
	{
		if (action_types!=null && action_types.size()>pos) action_types.get(pos).client_type = value;
	}
}
