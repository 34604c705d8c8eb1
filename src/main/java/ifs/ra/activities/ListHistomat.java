/*
 * Shows a list of Histomat records fetched for the id passed in the launching intent, inside a
 * dialog-styled screen. onCreate picks a layout by screen aspect ratio, themes the title bar,
 * opens a progress dialog and starts a SyncHandlerGetRAHistomat for the id. The syncDone callback
 * copies the handler's results into the shared datos list, which the inner adapter also reads,
 * then refreshes the list and dismisses the dialog. The handler field is cleared once the handler
 * reports back, so later callbacks from it no longer match.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Histomat;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetRAHistomat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListHistomat extends BaseActivity implements SyncHandlerDelegate{
 	private AdaptadorHistoria adaptador;
 	private final ArrayList<Histomat> datos = new ArrayList<Histomat>();
 	private ListView lvlistahistoria;
 	private String vidmatricula;
 	private RelativeLayout clDialogTitlebar;
    private TextView tvDialogTitle;
    private Dialog progressDialog;
    private SyncHandlerGetRAHistomat handlerGetHistomats = null;
    private float aspectRatio = 2.0F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    	aspectRatio = Utils.getScreenAspectRatio(this);
		
    	// Ratios at or below 1.5 use the _43 layouts here and in each list row; for example 1.33
    	// takes historia_43 and 1.78 takes historia.
    	if (aspectRatio <= 1.5) {
    		setContentView(R.layout.historia_43);
    	} else {
    		setContentView(R.layout.historia);
    	}
    	
    	// getBundle must run before setId below, which reads vidmatricula, and getViews must run
    	// before tvDialogTitle is used on the next line.
    	getBundle();
        getViews();
        
        tvDialogTitle.setText(getString(R.string.historia));
        
        loading();

        // The handler reports back through syncDone or catchHandlerMessage on this activity.
        handlerGetHistomats = new SyncHandlerGetRAHistomat(this, this);
		handlerGetHistomats.setId(vidmatricula);
		handlerGetHistomats.start();
       
        adaptador = new AdaptadorHistoria(this);
    	lvlistahistoria.setAdapter(adaptador);
    }
    
    private void getBundle() {
    	// The launching intent must carry extras; getString yields null if the IDMATRICULA key is
    	// absent.
    	Bundle bundleParameters = this.getIntent().getExtras();
 		vidmatricula=bundleParameters.getString("IDMATRICULA");
    }

    private void getViews() {
    	clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
    	ImageView ivClose = (ImageView) findViewById(R.id.btnCloseDialog);
    	lvlistahistoria = (ListView) findViewById(R.id.lvlistahistoria);
    	tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
    	
    	clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
    	tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
    	tvDialogTitle.setTextColor(Theme.getTextColor());
    	ivClose.setBackgroundColor(Theme.getBrandColor());
    	Theme.setImageViewEnabled(this, ivClose, true, Theme.getTextColor(), Theme.getTextColor());
    	
    	ivClose.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			finish();
    		}
    	});
    	
    	View hl2 = findViewById(R.id.hl2);
    	hl2.setBackgroundColor(Theme.getSecondaryColor());
    }

    private void loading() {
		DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			};
		// The returned dialog is kept so syncDone can dismiss it when loading ends.
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getResources().getString(R.string.comentario3));
	}
	
	public void syncDone(boolean success, SyncHandler handler) {
		if (success) {
			if (handler == handlerGetHistomats) {
				// Clearing first makes each successful sync replace the rows rather than append to
				// them.
				datos.clear();
				
				for (int i=0;i < handlerGetHistomats .getHistomats().size();i++) {
					Histomat actual = handlerGetHistomats .getHistomats().get(i);
					datos.add(actual);
				}
				
				adaptador.notifyDataSetChanged();
			}
		} else {
			// A failure from a cancelled handler skips the access check.
			if (!handler.getCancelled()) {
				Utils.checkAccess(this, handler);
			}
		}
		
		// The reference is dropped on success and on failure alike.
		if (handler == handlerGetHistomats) {
			handlerGetHistomats = null;
		}
		
		// While the activity is finishing, the dialog is left as it is.
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	public void catchHandlerMessage(SyncHandler handler) {
		if (handler == handlerGetHistomats) {
			handlerGetHistomats = null;
		}
		
		// The handler's error message is handed to Utils for display or handling.
		Utils.parseHandlerMessage(this, handler.getErrorMessage());
	}

    /**
     * Backed by the same datos list, so changing datos and calling notifyDataSetChanged is enough
     * to redraw the rows.
     */
    class AdaptadorHistoria extends ArrayAdapter {
    	final Activity context;

	    AdaptadorHistoria(Activity context) {
	    	super(context,R.layout.listitem_histomat, datos);
	    	this.context = context;
	    }

	    /**
	     * A new row is inflated on every call; convertView is not reused.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater = context.getLayoutInflater();
	    	View item = inflater.inflate(R.layout.listitem_histomat, null);
	    	
	    	// On narrow ratios the first inflation is discarded and replaced by the _43 row.
	    	if (aspectRatio <= 1.5) {
	    		item = inflater.inflate(R.layout.listitem_histomat_43, null);
			}
	        
	    	TextView tvFecha = (TextView) item.findViewById(R.id.tvfecha);
	    	// Any parse failure is swallowed and the date field stays empty; for example
	    	// "1500000000" becomes 1500000000000 ms.
	    	try {
		    	if (datos.get(position).getFecha().length() > 0) {
		    		// fecha holds seconds; Date expects milliseconds
		    		Double fecha = 1000 * Double.parseDouble(datos.get(position).getFecha());
		    		tvFecha.setText(Utils.getDateTimeFormat(new Date(fecha.longValue()), context));
		    	}
	    	} catch (Exception ex) {
		    	
	    	}
	        ((TextView)item.findViewById(R.id.tvkilometros)).setText(datos.get(position).getKm());
	        ((TextView)item.findViewById(R.id.tvdescripcion)).setText(datos.get(position).getDescripcion());
	        // Prints at least one integer digit and exactly two decimals; "12,5" becomes 12.5 and
	        // then "12.50", with the decimal sign taken from the default locale.
	        DecimalFormat f = new DecimalFormat("######0.00");
	        // A non-numeric discount leaves tvtipo blank.
	        try {
	        	((TextView)item.findViewById(R.id.tvtipo)).setText(f.format(Double.parseDouble(datos.get(position).getDescuento().replace(",", "."))));
	        } catch (NumberFormatException ex) {
	        	
	        }
	        ((TextView)item.findViewById(R.id.tvcantidad)).setText(String.valueOf(datos.get(position).getUnidades()));
	    	((TextView)item.findViewById(R.id.tvprecio)).setText(Utils.getCurrencyFormat(datos.get(position).getPrecio(), ListHistomat.this));
	    	((TextView)item.findViewById(R.id.tvimporte)).setText(Utils.getCurrencyFormat(datos.get(position).getImporte(), ListHistomat.this));
	    	
	    	View hlfooter = item.findViewById(R.id.hlfooter);
	    	hlfooter.setBackgroundColor(Theme.getSecondaryColor());

	        return(item);
	    }
    }
}
