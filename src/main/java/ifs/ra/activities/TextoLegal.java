/*
 * Shows the legal-text items passed in the launching intent one at a time, rendering each
 * according to its type and collecting acceptance, option choices and typed values before
 * returning the whole list to the caller. onCreate wires the views, reads the list and price from
 * the extras, then calls loadTextoLegal for the item at position. The confirm button calls
 * saveCurrentLegalText, advances position, and either renders the next item or finishes with
 * RESULT_OK and the list. The close button finishes with RESULT_CANCELED. processText turns
 * ##EDIT## markers into inline edit fields, and type 6 items can be filled by speech recognition
 * through onActivityResult.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velterio.FlowLayout;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.common.CustomHtmlTagHandler;
import ifs.ra.obj.OpcionTextoLegal;

import java.io.Serializable;
import java.util.ArrayList;

public class TextoLegal extends BaseActivity 
{
	/**
	 * Items are edited in place and sent back under the same extra key in both the OK and the
	 * cancel result.
	 */
	private ArrayList<ifs.ra.obj.TextoLegal> textoslegales = new ArrayList<ifs.ra.obj.TextoLegal>();
	
	/**
	 * Index of the item being shown; the confirm button raises it and the option listeners read it
	 * at click time.
	 */
	private int position = 0;
	/**
	 * Price read from the extras; every ##PRICE## marker is replaced by Utils.getTaxPrice of this
	 * value, formatted by Utils.getCurrencyFormat.
	 */
	private Double preu_final = 0.0;
	/**
	 * Only assigned for type 6 items; speech results picked in onActivityResult are appended to
	 * it.
	 */
	private EditText etTextoLegal;
private Dialog match_text_dialog;
private ArrayList<String> matches_text;
/**
 * Tags the speech recognizer request so onActivityResult can tell its result apart from others.
 */
private final int REQUEST_CODE=1111;
	private ImageView btspeak;
	/**
	 * Root view of the current item's main text, set by loadTextoLegal; saveCurrentLegalText scans
	 * its direct children for EditText values.
	 */
	private View currentLegalView = null;
	
	private ImageView btncorrecto, btnCloseDialog;
	private TextView tvDialogTitle;
	
	private LinearLayout llTextContainer;
	
	/**
	 * Filled with what Utils.getViewsByTag returns for the tag horizontal_line under
	 * linearLayout1, and painted with the brand colour.
	 */
	private ArrayList<View> hlviews;

	
	private ImageView chkAceptado;
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		// Keeps a touch outside the window from finishing the activity, so the user can only leave
		// through the two buttons.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.textolegal);
		
		// The order matters: loadTextoLegal needs both the views from getViews and the list from
		// getBundle.
		getViews();
		getBundle();
		loadTextoLegal();
	}
	
	private void getViews()
	{
		btncorrecto = (ImageView)findViewById(R.id.btncorrecto);
		// Starts disabled; loadTextoLegal enables it according to the rules of the item's type,
		// and an empty list leaves it disabled.
		btncorrecto.setEnabled(false);
		
		btnCloseDialog = (ImageView)findViewById(R.id.btnCloseDialog);
		tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
		tvDialogTitle.setText(getString(R.string.title_texto_legal));
		
		llTextContainer = (LinearLayout)this.findViewById(R.id.llTextContainer);
		btspeak=(ImageView)findViewById(R.id.btspeak);
		
		btncorrecto.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The button is disabled while the item is saved; loadTextoLegal then sets its
				// final state for the next item.
				btncorrecto.setEnabled(false);
				
				TextoLegal.this.saveCurrentLegalText();
						
				btncorrecto.setEnabled(true);
				// The guard keeps position at most size. With 3 items, a confirm on index 2 moves
				// to 3, which fails the next test and returns the result.
				if(position < textoslegales.size()) position++;
				
				if(position < textoslegales.size())
				{
					loadTextoLegal();
				}
				else
				{
					Intent intent = new Intent();
					intent.putExtra("textoslegales", textoslegales);

					TextoLegal.this.setResult(Activity.RESULT_OK, intent);

					TextoLegal.this.finish();
				}
			}
		});
		
		btnCloseDialog.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A cancel still carries the list with any edits made so far, plus a status of
				// cancel.
				Bundle result = new Bundle();
				result.putString("status", "cancel");
				
				Intent intent = new Intent();
				intent.putExtras(result);
				intent.putExtra("textoslegales", textoslegales);

				setResult(Activity.RESULT_CANCELED, intent);
				
				finish();
			}
		});
		
		
		
		chkAceptado = (ImageView)findViewById(R.id.chkAceptado);
		ImageView btnlogo = (ImageView)findViewById(R.id.btnlogo);
		
		
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.linearLayout1);
		hlviews = Utils.getViewsByTag(ll, "horizontal_line");
		
		
		// Must run after hlviews is filled, because setBrandColor iterates over it.
		setBrandColor();
	}
	
	private void getBundle()
	{
		Bundle b = getIntent().getExtras();
		Serializable textoslegales_serializable = b.getSerializable("textoslegales");
		// Any other kind of extra leaves the empty list in place, so nothing is rendered.
		if(textoslegales_serializable != null && textoslegales_serializable instanceof ArrayList)
		{
			textoslegales = (ArrayList<ifs.ra.obj.TextoLegal>)textoslegales_serializable;
		}
		
		// getDouble yields 0.0 when the key is missing.
		preu_final = b.getDouble("preu_final");
	}
	
	@Override
	public void onBackPressed() 
	{
		// The back key is ignored, so the result always comes from the confirm or close button.
		return;
		 
	}
	
	private void setBrandColor()
	{
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		
		for(View view:hlviews)
		{
			view.setBackgroundColor(Theme.getBrandColor());
		}
	}
	
	
	//
	//	SHOW TEXTO LEGAL
	//
	
	private void loadTextoLegal()
	{
		if(position < textoslegales.size())
		{
			ifs.ra.obj.TextoLegal textolegal = textoslegales.get(position);
			
			// Clears the previous item's views before the new item's text and options are added.
			if(llTextContainer.getChildCount() > 0) llTextContainer.removeAllViews();
			
			String texto = textolegal.getTexto();
			
			//Si es un texto legal (tipo 1, 2 o 3)
			if(textolegal.getTipo() < 4)
			{
				// Types below 4 use the WebView layout when the text has no ##EDIT## marker; the
				// index -1 marks the text as the main text, not an option.
				currentLegalView = processText(texto, R.layout.layout_textolegal_edittext, R.layout.layout_textolegal_webview, -1);
				llTextContainer.addView(currentLegalView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				btspeak.setVisibility(View.INVISIBLE);
				
			}
			else if(textolegal.getTipo() < 6)
			{
				// Types 4 and 5 render their main text in a TextView layout, and their options are
				// added below it.
				currentLegalView =processText(texto, R.layout.layout_textolegal_edittext, R.layout.layout_textolegal, -1);
				llTextContainer.addView(currentLegalView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				btspeak.setVisibility(View.INVISIBLE);
			}
			else if(textolegal.getTipo() == 6)
			{
				LayoutInflater vi;
				vi = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Type 6 shows a question with an edit field prefilled from getTexto; only this
				// type makes the speech button visible.
				currentLegalView = vi.inflate(R.layout.layout_textolegal_textarea, null);
				
				TextView tvQuestion = (TextView)currentLegalView.findViewById(R.id.tvQuestion);
				tvQuestion.setText(textolegal.getQuestion());
				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				
				etTextoLegal = (EditText)currentLegalView.findViewById(R.id.etTextoLegal);

				etTextoLegal.setText(textolegal.getTexto());
				
				llTextContainer.addView(currentLegalView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				btspeak.setVisibility(View.VISIBLE);
				
				btspeak.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						try {
						    // The free-form recognizer returns its candidates to onActivityResult
						    // under REQUEST_CODE.
						    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						    startActivityForResult(intent, REQUEST_CODE);

						} catch (ActivityNotFoundException a) {
						    // When no recognizer exists, this opens the store page for the Google
						    // search app, and falls back to the web page if nothing handles the
						    // market scheme.
						    try {
						        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")));
						    } catch (ActivityNotFoundException b) {
						        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox")));
						    }
						}
					}
				});
				Theme.setImageViewEnabled(this, btspeak, true);
			}
			

			// Acceptance rules: type 2 needs its checkbox ticked, type 4 needs a selected option
			// (or no options at all), and every other type may confirm at once.
			if(textolegal.getTipo() == 2)
			{
				chkAceptado.setVisibility(View.VISIBLE);
				if(textolegal.getSeleccionado() == 1) 
				{
					chkAceptado.setImageResource(R.drawable.checkbox_checked);
					Theme.setImageViewEnabled(this, chkAceptado, true);
					changeCorrectoState(true);
				}
				else
				{
					chkAceptado.setImageResource(R.drawable.checkbox);
					Theme.setImageViewEnabled(this, chkAceptado, true);
					changeCorrectoState(false);
				}
				
				// The listener flips the selection of the item at position when clicked and
				// enables the confirm button only while it is checked.
				chkAceptado.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						ifs.ra.obj.TextoLegal tl = textoslegales.get(position);
						if(tl.getSeleccionado() == 1) 
						{
							tl.setSeleccionado(0);
							chkAceptado.setImageResource(R.drawable.checkbox);
							Theme.setImageViewEnabled(TextoLegal.this, chkAceptado, true);
							
							changeCorrectoState(false);
						}
						else
						{
							tl.setSeleccionado(1);
							chkAceptado.setImageResource(R.drawable.checkbox_checked);
							Theme.setImageViewEnabled(TextoLegal.this, chkAceptado, true);
							
							changeCorrectoState(true);
						}	
					}
				});
			}
			else if(textolegal.getTipo() == 4)
			{
				chkAceptado.setVisibility(View.GONE);
				changeCorrectoState(checkOpciones());
			}
			else
			{
				chkAceptado.setVisibility(View.GONE);
				changeCorrectoState(true);
			}
			
			int size = textolegal.getOpciones().size();
			
			//Si hay opciones
			if(textolegal.getTipo() == 4 || textolegal.getTipo() == 5)
			{
				for(int i=0; i<size; i++)
				{
					OpcionTextoLegal opcion = textolegal.getOpciones().get(i);
					String descripcion = opcion.getDescripcion();
					
					LayoutInflater vi;
					ImageView ivCheck;
					TextView tvOpcion;						
					vi = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					
					// Passing i lets processText disable the option's edit fields while it is
					// unselected and store typed text on this option.
					View v = processText(descripcion, R.layout.layout_textolegal_opcion_edittext, R.layout.layout_textolegal_opcion, i);
					
					tvOpcion = (TextView)v.findViewById(R.id.tvTextoLegal);
					ivCheck = (ImageView)v.findViewById(R.id.chkAceptadoOpcion);
					
					//Es una descripción (tipo 3)
					if(textolegal.getTipo() == 3) 
					{
						ivCheck.setVisibility(View.GONE);
						tvOpcion.setText(String.format("- %s", Html.fromHtml(opcion.getDescripcion())));
					}
					//Es una opción
					else 
					{
						ivCheck.setVisibility(View.VISIBLE);
						
						if(opcion.getSeleccionado() == 1)
						{
							//Checked para opciones de selección única (Radio button)
							if(textolegal.getTipo() == 4) ivCheck.setImageResource(R.drawable.radio_on);
							//Checked para opciones de selección múltiple (Checkbox)
							else ivCheck.setImageResource(R.drawable.checkbox_checked);
							
							Theme.setImageViewEnabled(this, ivCheck, true);
						}
						else
						{
							//Unchecked para opciones de selección única (Radio buttton)
							if(textolegal.getTipo() == 4) ivCheck.setImageResource(R.drawable.radio_off);
							//Unchecked para opciones de selección múltiple (Checkbox)
							else ivCheck.setImageResource(R.drawable.checkbox);
							
							Theme.setImageViewEnabled(this, ivCheck, true);
						}
						
						// Final copy of the loop index, needed because the anonymous listener
						// captures it.
						final int opcionIndex = i;
						ivCheck.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								checkOpcion(opcionIndex, (ImageView)v);
							}
						});
					}
					
					
					llTextContainer.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
			}
		}
		
	}
	
	private void changeCorrectoState(boolean enabled)
	{
		btncorrecto.setEnabled(enabled);
		Theme.setImageViewEnabled(this, btncorrecto, enabled);
	}
	
	private boolean checkOpciones()
	{
		// Example: option selections [0,1,0] give true and [0,0] give false; an item with no
		// options also gives true.
		boolean show = false;
		
		ifs.ra.obj.TextoLegal textolegal = textoslegales.get(position);
		int size = textolegal.getOpciones().size();
		if(size == 0) show = true;
		else
		{
			for(int i=0; i<size; i++)
			{
				OpcionTextoLegal opcion = textolegal.getOpciones().get(i);
				
				if(opcion.getSeleccionado() == 1) show = true;
			}
		}
		
		return show;
	}
	
	private void checkOpcion(int index, ImageView iv)
	{
		// Type 4 acts as a radio group, so it clears every option, sets the chosen one, and
		// reloads the whole item. The reload redraws the radio images, re-enables the edit fields
		// of the newly selected option and rechecks the confirm state.
		int tipo = textoslegales.get(position).getTipo();
		//Tipo seleección simple
		if(tipo == 4)
		{
			int size = textoslegales.get(position).getOpciones().size();
			for(int i=0; i<size; i++)
			{
				OpcionTextoLegal opcion = textoslegales.get(position).getOpciones().get(i);
				
				opcion.setSeleccionado(0);
			}
			
			
			OpcionTextoLegal opcion = textoslegales.get(position).getOpciones().get(index);
			
			opcion.setSeleccionado(1);
			
			loadTextoLegal();
		}
		//Tipo selección múltiple
		else
		{
			{
				// Other types toggle just this option and redraw only its checkbox image.
				OpcionTextoLegal opcion = textoslegales.get(position).getOpciones().get(index);
				
				boolean selected = opcion.getSeleccionado() == 1;
				if(selected)
				{
					opcion.setSeleccionado(0);

					iv.setImageResource(R.drawable.checkbox);
					Theme.setImageViewEnabled(this, iv, true);
					changeCorrectoState(false);
				}
				else
				{
					opcion.setSeleccionado(1);
					
					iv.setImageResource(R.drawable.checkbox_checked);
					Theme.setImageViewEnabled(this, iv, true);
					changeCorrectoState(true);
				}
			}
			
			
			int tipo_legal = textoslegales.get(position).getTipo();
			
			// For type 5 the confirm button is turned back on even after an option is unticked, so
			// multiple selection never blocks confirming.
			if(tipo_legal == 5)
			{
				changeCorrectoState(true);
			}
			
		}
	}
	
	/**
	 * Renders text without edit markers: option text goes into a TextView, the WebView layout gets
	 * a full HTML page, and any other layout gets a TextView.
	 */
	private View getSimpleLegalText(String texto, int layout, boolean opcion)
	{
		LayoutInflater vi;
		vi = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(layout, null);
		if(opcion)
		{
			TextView tvEditText = (TextView)v.findViewById(R.id.tvTextoLegal);
			// Newlines become <br/> because Html.fromHtml ignores plain line breaks; ##PRICE## is
			// replaced before parsing.
			tvEditText.setText(Html.fromHtml(texto.replace("\n", "<br/>").replace("##PRICE##", Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final), TextoLegal.this)), null, new CustomHtmlTagHandler()));
		}
		else
		{
			if(layout == R.layout.layout_textolegal_webview)
			{
				WebView tvEditText = (WebView)v.findViewById(R.id.tvTextoLegal);

				String t = texto.replace("\n", "<br/>").replace("##PRICE##", Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final), TextoLegal.this));
				Html.fromHtml(t, null, new CustomHtmlTagHandler());
				// Create a proper HTML page
                String beginHtml = "<html><body align=\"justify\">";
                String endHtml = "</body></html>";

                // Display text on WebView
                String textDisplay = "";
                String formattedText = "";
                
                formattedText = beginHtml + t;
                formattedText += endHtml;
                textDisplay = formattedText;

                // The alpha of 1 out of 255 makes the WebView background almost fully transparent.
                tvEditText.setBackgroundColor(Color.argb(1, 0, 0, 0));
                tvEditText.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null); // Default to show transparent
                // Loads the string as UTF-8 HTML with no base URL.
                tvEditText.loadDataWithBaseURL(null, textDisplay, "text/html; charset=UTF-8", null, null);
			}
			else
			{
				TextView tvEditText = (TextView)v.findViewById(R.id.tvTextoLegal);

				String t = texto.replace("\n", "<br/>").replace("##PRICE##", Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final), TextoLegal.this));
				tvEditText.setText(Html.fromHtml(t, null, new CustomHtmlTagHandler()));
			}
		}
		return v;
	}
	
	
	/**
	 * Stores the current item's entries. The text of each EditText directly under currentLegalView
	 * is joined with "||", so fields holding "Ana" and "12" give "Ana||12", and no fields give an
	 * empty string. Every option that has both a description and values then gets a new
	 * description: each ##EDIT## is replaced by the values and a space is put in front, so "Name
	 * ##EDIT##" with "Ana" becomes " Name Ana".
	 */
	public void saveCurrentLegalText()
	{
		ifs.ra.obj.TextoLegal textolegal = textoslegales.get(position);
		
		textolegal.setValores("");
		
		View view = this.currentLegalView;
		
		
		String valores = "";

		
		if(view != null)
		{
			for(int i=0; i<((ViewGroup)view).getChildCount(); i++)
			{
				View v = ((ViewGroup)view).getChildAt(i);
				if(v instanceof EditText)
				{
					EditText et = (EditText)v;
					if(et.getText() != null)
					{
						if(valores.length() > 0) valores += "||";
						valores += et.getText().toString();
					}
				}
			}
		}
		
		
		textoslegales.get(position).setValores(valores);
		
		
		// get and modify options
		
		int _size = textoslegales.get(position).getOpciones().size();
		for(int i=0; i<_size; i++)
		{
			OpcionTextoLegal _opcion = textoslegales.get(position).getOpciones().get(i);
			
			if(_opcion.getDescripcion()!=null && _opcion.getValues()!=null)
			{
				String _text = " " + _opcion.getDescripcion().replace("##EDIT##", _opcion.getValues());
				textoslegales.get(position).getOpciones().get(i).setDescripcion(_text);
			}
		}
		
	}
	
	/**
	 * Called on every text change of an option's edit field, so the option's values always hold
	 * the latest text.
	 */
	private void saveOptionText(int opcionIndex, String text)
	{
		ifs.ra.obj.OpcionTextoLegal _opcion = textoslegales.get(position).getOpciones().get(opcionIndex);
		_opcion.setValues(text);
	}
	
	
	/**
	 * Splits text containing ##EDIT## into words inside a FlowLayout, with an EditText for each
	 * marker and a TextView for each other word. For example, "Acepto ##EDIT## euros" yields
	 * "Acepto", a 100dp edit field, and "euros". Text without a marker goes to getSimpleLegalText.
	 */
	private View processText(String text, int layoutEdit, int layoutText, final int opcionIndex)
	{
		if(text.contains("##EDIT##"))
		{
			View _v;
			
			// replace common cases
			text = text.replace("##EDIT##", " " + "##EDIT##" + " ").replace("<br />", " <br/> ").replace("\n", " <br/> ");
			
			String[] array = text.split(" ");

			// An option that is not selected gets disabled edit fields; main text (index -1) is
			// never disabled.
			boolean disabled = (opcionIndex >= 0 && textoslegales.get(position).getOpciones().get(opcionIndex).getSeleccionado() == 0);
			
			LayoutInflater vi;
			vi = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_v = vi.inflate(layoutEdit, null);
			
			FlowLayout _fl = (FlowLayout) _v.findViewById(R.id.flowLegalText);

			int focusSet = 0;
			
			// convert 5dp to pixels
			Resources r = getResources();
			// hMargin is used both as the left margin of edit fields and as the height of
			// line-break rows.
			int hMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

			for(int i=0; i<array.length; i++)
			{
				String value = array[i].trim();
				
				if(value.equalsIgnoreCase("##EDIT##"))
				{
					EditText _et = (EditText)getLayoutInflater().inflate(R.layout.legaltext_edittext, null);

					LinearLayout.LayoutParams _lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					_lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());
					
					_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					_et.setMaxLines(1);
					_et.setLines(1);
					_et.setSingleLine(true);
					_lp.leftMargin = hMargin;

					_et.setEnabled(!disabled);
					// Only the first enabled field requests focus; focusSet records that this has
					// been done.
					if(!disabled && focusSet == 0)
					{
						_et.requestFocus();
						focusSet = 1;
					}

					_fl.addView(_et, _lp);
					
					// Only option fields save text live, and the main text's fields are read later
					// by saveCurrentLegalText.
					if(opcionIndex >= 0)
					{
						_et.addTextChangedListener(new TextWatcher() 
						{
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) 
							{
								saveOptionText(opcionIndex, _et.getText().toString());
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {}
							
							@Override
							public void afterTextChanged(Editable s) { }
						});
					}

				}
				else if(value != null && value.length() > 0)
				{
					TextView _et = new TextView(this);
					_et.setTextColor(Color.BLACK);
					String htmlTxt = value.replace("\n", "<br/>").replace("##PRICE##", Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final), TextoLegal.this));
					_et.setText(Html.fromHtml(htmlTxt, null, new CustomHtmlTagHandler()));
					LinearLayout.LayoutParams _lp;
					// A <br/> token becomes a full-width view only hMargin tall, standing for the
					// line break inside the flow.
					if(htmlTxt.equalsIgnoreCase("<br/>")) _lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, hMargin);
					else _lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					_et.setPadding(0,0,0,0);
					_et.setLayoutParams(_lp);
					_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					_fl.addView(_et, _lp);

				}
			}
			return _v;
		}
		else
		{
			boolean isOptions = (opcionIndex >= 0);
			return getSimpleLegalText(text, layoutText, isOptions);
		}
	}
	
	// RECOGNITION
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shows the recognizer's candidates in a dialog; tapping one appends it to etTextoLegal
        // after a space and trims the result. For example, "Hola" plus "mundo" gives "Hola mundo",
        // and an empty field plus "mundo" gives "mundo".
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK){  //Sucessfully finished the process

            matches_text = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            
            match_text_dialog = new Dialog(TextoLegal.this);
            match_text_dialog.setContentView(R.layout.dialog_matches_frag);
            match_text_dialog.setTitle("Select Matching Text");
            ListView modeList = (ListView) match_text_dialog
                    .findViewById(R.id.list);
            matches_text = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, matches_text);
            modeList.setAdapter(modeAdapter);
            modeList.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                	
                	// Inside this listener, position is the tapped row of the list, which hides
                	// the activity's item index.
                	etTextoLegal.setText(etTextoLegal.getText().toString()+ " " +matches_text.get(position));
                	etTextoLegal.setText(etTextoLegal.getText().toString().trim());

                    // The dialog is dismissed only when Utils.checkActivityIsFinishing reports
                    // false for this activity.
                    if (!Utils.checkActivityIsFinishing(TextoLegal.this)) {
                        if (match_text_dialog != null) {
                            match_text_dialog.dismiss();
                        }
                    }

                }
            });

            match_text_dialog.show();
        }

    // Other request codes, and a cancelled recognition, pass straight to the base class.
    super.onActivityResult(requestCode, resultCode, data);
    }
}
