package ifs.ra.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.common.CustomHtmlTagHandler;
import ifs.ra.obj.Campana;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.OpcionTextoLegal;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateTextosLegales;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Preview of a delivery report before signing. It builds the rejected and postponed campaign
 * tables and the legal text list. It hands its caller either the edited delivery values, with
 * RESULT_CANCELED on close, or the signature data, with RESULT_OK after signing.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, 
        DownloaderListener
{
    private String sNOR;
    private String sFechaEntrega;
    private String sHoraEntrega;
    private String sTextoLegal;
    private String sNombreClient;
    private String sCifClient;
    private String sMailClient;
    private int iSubstitucion;
    private int iClientWaiting;
    private int layout;
    
    private LinearLayout llTextoLegalContainer;
    private LinearLayout lkitsrechazados;
    private LinearLayout lkitsaplazados;
    private LinearLayout lkitsRechazadosTitle;
    private LinearLayout lkitsAplazadosTitle;

    private ArrayList<KitTipo> kitsRechazados = new ArrayList<>();
    private ArrayList<KitTipo> kitsAplazados = new ArrayList<>();
    private ArrayList<KitManual> kitsManualsRechazados = new ArrayList<>();
    private ArrayList<KitManual> kitsManualsAplazados = new ArrayList<>();
    private ArrayList<Oferta> ofertasRechazadas = new ArrayList<>();
    private ArrayList<Oferta> ofertasAplazadas = new ArrayList<>();
    private ArrayList<MotivoRechazo> motivos = new ArrayList<>();
    private ArrayList<Campana> campanasRechazadas = new ArrayList<>();
    private ArrayList<Campana> campanasAplazadas = new ArrayList<>();
    private ArrayList<ifs.ra.obj.TextoLegal> textoslegales = new ArrayList<>();

    private Double finalPriceWithTax ;

    private SyncHandlerUpdateTextosLegales handlerUpdateTextosLegales = null;

    /**
     * Each flag must be true before its section is loaded for that section to get a header;
     * loading clears it.
     */
    private boolean showCampanasAplazadasHeader;
    private boolean showCampanasRechazadasHeader;
    private Boolean bGetWorkshopsShown;
    private boolean bPrintShown;
    private boolean bFirmaShown;
    private boolean save_client_data;
    private boolean bRegenerateLegaltext;
    private boolean bAcceptanceShown;

    private int poll;
    private long vehicle_client_id;
    private short acceptance_contact_method;
    private short doPayment;

    private long workshop_id;
    private long workfile_id;
    private long company_id;
    private long brand_id;
    private long owner_id;
    
    private String client_signature_name;
    private String client_signature_document;
    private String client_signature_email;
    private String client_signature_mobile;

    private ArrayList<ifs.ra.obj.Client> clients;
    private Delivery delivery;
    private Boolean bNoSignature;

    private TextView tvWorkshop;

    int brand_primary_color;

   
    private void loadCampanasRechazadas()
    {
        // The title shows when any rejected item exists, not only campaigns, so it can be visible
        // with no campaign rows below it.
        if (kitsRechazados.size() > 0 || kitsManualsRechazados.size() > 0 || ofertasRechazadas.size() > 0 || campanasRechazadas.size() > 0)
            lkitsRechazadosTitle.setVisibility(View.VISIBLE);
        else
            lkitsRechazadosTitle.setVisibility(View.GONE);

        // Rejected campaign lines
        for (int i = 0; i < campanasRechazadas.size() ; i++)
        {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            Campana campana = campanasRechazadas.get(i);

            // The header is built once, with the first campaign. The flag must be true before this
            // method runs and is left false, so a second run adds rows with no header. An empty
            // list adds no header at all.
            if (showCampanasRechazadasHeader)
            {
                showCampanasRechazadasHeader = false; // From here, only show campana lines

                // Section header
                TextView tvsection = new TextView(this);
                String title = getResources().getString(R.string.titulo_campanas);
                // Only the first letter stays upper case, e.g. "CAMPAÑAS" becomes "Campañas". The
                // string must not be empty or substring(0, 1) throws.
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
                tvsection.setText(title);
                tvsection.setTextColor(Color.BLACK);
                tvsection.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tvsection.setTypeface(null, Typeface.BOLD);
                tvsection.setPadding(5, 5, 5, 5);

                Typeface custom_font = ResourcesCompat.getFont(this, Theme.getFontType());
                tvsection.setTypeface(custom_font, Typeface.BOLD);
                LinearLayout.LayoutParams lpeg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpeg.setMargins(0,10,0,0);
                tvsection.setLayoutParams(lpeg);
                lkitsrechazados.addView(tvsection,lpeg);


                // Adding a divisor for header
                View v = new View(this);
                v.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lkitsrechazados.addView(v, lp);

                // Adding headers for table. Two columns
                LinearLayout llhead = new LinearLayout(this);
                llhead.setOrientation(LinearLayout.HORIZONTAL);
                // Description column
                TextView tvhead1 = new TextView(this);
                tvhead1.setText(getResources().getString(R.string.descripcion));
                tvhead1.setTextColor(Color.BLACK);
                tvhead1.setTypeface(null, Typeface.BOLD);
                tvhead1.setGravity(Gravity.START);
                tvhead1.setTypeface(custom_font, Typeface.BOLD);
                // Width 0 with weights 4 and 1 splits the row 4:1, e.g. 400 px for the description
                // and 100 px for the second column on a 500 px row. Campaign rows use the same
                // weights so the columns line up.
                LinearLayout.LayoutParams lpeg1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
                lpeg1.setMargins(14,4,0,0);
                tvhead1.setLayoutParams(lpeg1);
                llhead.addView(tvhead1, lpeg1);
                // Rejection reason column
                TextView tvhead2 = new TextView(this);
                tvhead2.setText(getResources().getString(R.string.title_motivo_rechazo));
                tvhead2.setTextColor(Color.BLACK);
                tvhead2.setTypeface(null, Typeface.BOLD);
                tvhead2.setGravity(Gravity.BOTTOM | Gravity.END);
                tvhead2.setTypeface(custom_font, Typeface.BOLD);
                LinearLayout.LayoutParams lpeg2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lpeg2.setMargins(4,4,0,0);
                tvhead2.setLayoutParams(lpeg2);
                llhead.addView(tvhead2, lpeg2);
                // Adding layout into section layout
                lkitsrechazados.addView(llhead, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Campaign name text view
            TextView tv1 = new TextView(this);
            String sCampName = campana.getCampana();
            // With a code the line reads "code - name", e.g. "C7 - Frenos"; a null or empty code
            // shows the name alone.
            if (campana.code != null && !campana.code.isEmpty())
                sCampName = String.format("%s - %s", campana.code, campana.getCampana());
            tv1.setText(sCampName);
            tv1.setTextColor(Color.BLACK);
            tv1.setGravity(Gravity.START);
            Typeface custom_font = ResourcesCompat.getFont(this, Theme.getFontType());
            tv1.setTypeface(custom_font);
            LinearLayout.LayoutParams lpeg = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            lpeg.setMargins(14,4,0,0);
            tv1.setLayoutParams(lpeg);
            ll.addView(tv1,lpeg);

            // Rejection reason text view
            TextView tv2 = new TextView(this);
            String motivo = "";

            // An id of 0 or below means no reason, and an id missing from motivos also leaves the
            // cell empty. If several reasons share the id, the last one wins.
            if(campana.getIdRechazo() > 0)
            {
                for(int j=0; j<motivos.size(); j++){
                    MotivoRechazo aux = motivos.get(j);

                    if(aux.getId() == campana.getIdRechazo())
                    {
                        motivo = aux.getDescription();
                        tv2.setText(motivo);
                    }
                }
            }
            tv2.setTextColor(Color.BLACK);
            tv2.setGravity(Gravity.BOTTOM | Gravity.END);

            tv2.setTypeface(custom_font);
            LinearLayout.LayoutParams lpeg2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lpeg2.setMargins(4,4,0,0);
            tv2.setLayoutParams(lpeg2);
            ll.addView(tv2, lpeg2);

            // Adding layout into section layout
            lkitsrechazados.addView(ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
   
    private void loadCampanasAplazadas()
    {
        // The title shows when any postponed item exists, not only campaigns.
        if (kitsAplazados.size() > 0 || kitsManualsAplazados.size() > 0 || ofertasAplazadas.size() > 0 || campanasAplazadas.size() > 0)
            lkitsAplazadosTitle.setVisibility(View.VISIBLE);
        else
            lkitsAplazadosTitle.setVisibility(View.GONE);

        // Campaign lines
        for (int i = 0; i < campanasAplazadas.size() ; i++)
        {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            Campana campana = campanasAplazadas.get(i);

            // Same rule as the rejected section: the header is added once, with the first
            // campaign, and only if the flag was true on entry.
            if (showCampanasAplazadasHeader)
            {
                showCampanasAplazadasHeader = false; // From here, only show campana lines

                // Section header
                TextView tvsection = new TextView(this);
                String title = getResources().getString(R.string.titulo_campanas);
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
                tvsection.setText(title);
                tvsection.setTextColor(Color.BLACK);
                tvsection.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tvsection.setTypeface(null, Typeface.BOLD);
                tvsection.setPadding(5, 5, 5, 5);

                Typeface custom_font = ResourcesCompat.getFont(this, Theme.getFontType());
                tvsection.setTypeface(custom_font, Typeface.BOLD);
                LinearLayout.LayoutParams lpeg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpeg.setMargins(0,10,0,0);
                tvsection.setLayoutParams(lpeg);
                lkitsaplazados.addView(tvsection,lpeg);

                // Adding a divisor for header
                View v = new View(this);
                v.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lkitsaplazados.addView(v, lp);

                // Adding headers for table. Two columns
                LinearLayout llhead = new LinearLayout(this);
                llhead.setOrientation(LinearLayout.HORIZONTAL);
                // Description column
                TextView tvhead1 = new TextView(this);
                tvhead1.setText(getResources().getString(R.string.descripcion));
                tvhead1.setTextColor(Color.BLACK);
                tvhead1.setTypeface(null, Typeface.BOLD);
                tvhead1.setGravity(Gravity.START);
                tvhead1.setTypeface(custom_font, Typeface.BOLD);
                LinearLayout.LayoutParams lpeg1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
                lpeg1.setMargins(14,4,0,0);
                tvhead1.setLayoutParams(lpeg1);
                llhead.addView(tvhead1, lpeg1);
                // Sale date column
                TextView tvhead2 = new TextView(this);
                tvhead2.setText(getResources().getString(R.string.title_fecha_venta));
                tvhead2.setTextColor(Color.BLACK);
                tvhead2.setTypeface(null, Typeface.BOLD);
                tvhead2.setGravity(Gravity.BOTTOM | Gravity.END);
                tvhead2.setTypeface(custom_font, Typeface.BOLD);
                LinearLayout.LayoutParams lpeg2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lpeg2.setMargins(4,4,0,0);
                tvhead2.setLayoutParams(lpeg2);
                llhead.addView(tvhead2, lpeg2);
                // Adding layout into section layout
                lkitsaplazados.addView(llhead, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Campaign name text view
            String sCampName = campana.getCampana();
            if (campana.code != null && !campana.code.isEmpty())
                sCampName = String.format("%s - %s", campana.code, campana.getCampana());
            TextView tv1 = new TextView(this);
            tv1.setText(sCampName);
            tv1.setTextColor(Color.BLACK);
            tv1.setGravity(Gravity.START);
            Typeface custom_font = ResourcesCompat.getFont(this, Theme.getFontType());
            tv1.setTypeface(custom_font);
            LinearLayout.LayoutParams lpeg = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            lpeg.setMargins(14,4,0,0);
            tv1.setLayoutParams(lpeg);
            ll.addView(tv1,lpeg);

            // Fecha venta text view
            TextView tv2 = new TextView(this);
            tv2.setText("");
            // Only campaigns in state 2 show a sale date; any other state leaves the cell empty.
            if(campana.getEstado() == 2)
            {
                String sAux = Utils.getDateTimeFormat(campana.getFechaVenta(), this);

                tv2.setText(sAux);
            }
            tv2.setTextColor(Color.BLACK);
            tv2.setGravity(Gravity.BOTTOM | Gravity.END);

            tv2.setTypeface(custom_font);
            LinearLayout.LayoutParams lpeg2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lpeg2.setMargins(4,4,0,0);
            tv2.setLayoutParams(lpeg2);
            ll.addView(tv2, lpeg2);

            // Adding layout into section layout
            lkitsaplazados.addView(ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Ends the preview without signing and returns the current delivery values. Colours are reset
     * only when Globals holds no colour.
     */
    private void closeReport()
    {
        Intent returnIntent = new Intent();

        Bundle bValues = new Bundle();
        bValues.putString("fechaentrega", sFechaEntrega);

        // A time containing "/" is taken to hold the date already and is passed as is. Otherwise
        // the date is put in front, e.g. "10:30" becomes sFechaEntrega + " 10:30". sHoraEntrega
        // must not be null here.
        if (sHoraEntrega.contains("/")) // Just replace date and hour
            bValues.putString("horaentrega", sHoraEntrega);
        else
            bValues.putString("horaentrega", sFechaEntrega + " " + sHoraEntrega);

        bValues.putString("nor", sNOR);
        bValues.putString("textoLegal", sTextoLegal);
        bValues.putInt("substitucion", iSubstitucion);
        bValues.putInt("client_waiting", iClientWaiting);
        bValues.putLong("workshop_id", this.workshop_id);

        returnIntent.putExtras(bValues);
        // The result is RESULT_CANCELED, yet the edited date, time, NOR, legal text, substitution,
        // waiting flag and workshop travel with it.
        setResult(RESULT_CANCELED, returnIntent);

        if (Globals.getvColor(this).isEmpty())
        {
            Theme.resetColors();
        }

        finish();
    }

    @Override
    public void onBackPressed()
    {
        // closeReport sets the result and calls finish before the default back handling runs, so
        // the caller gets the values built there.
        closeReport();
        super.onBackPressed();
    }

    /**
     * Request codes: 87 print, 52 workshop list, 1 and 104 signature, 38 client choice, 121
     * acceptance, 43 legal texts. A code not listed is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 87) // Printing
        {
            // Clearing the flag lets the print screen be opened again.
            bPrintShown = false;
        }
        else if(requestCode == 52) // Workshop list
        {
            // Clearing the flag lets the workshop list be opened again, whatever the result.
            bGetWorkshopsShown = false; // Workshop list is closed

            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    // The workshop id is read with getInt, so the list screen must store it as an
                    // int. A value stored under this key with another type reads as 0.
                    int iWkshop = extras.getInt("workshop_id");
                    this.workshop_id = iWkshop;
                    this.tvWorkshop.setText(getWorkShopName((long) this.workshop_id));
                }
            }
        }
        else if(requestCode == 1) // Client signature
        {
            // Cleared on every result so the signature can be started again after a cancel.
            bFirmaShown = false;

            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                Bundle b = new Bundle();
                b.putLong("id", this.delivery.getId());

                if (this.delivery.getNextVisit() > 0)
                    b.putLong("next_visit",this.delivery.getNextVisit());

                b.putString("mail", this.client_signature_email);
                b.putString("signature", extras.getString("signature"));
                b.putParcelable("print_config", extras.getParcelable("print_config"));
                b.putParcelable("report_mail_config", extras.getParcelable("report_mail_config"));

                b.putString("agreement_number", extras.getString("agreement_number"));
                b.putLong("workfile_id", this.workfile_id);
                b.putLong("brand_id", this.brand_id);
                b.putLong("company_id", this.company_id);
                b.putInt("polls",poll);
                b.putInt("brand_primary_color",brand_primary_color);
                b.putLong("vehicle_client_id", extras.getLong("vehicle_client_id"));
                b.putSerializable("legaltexts", this.textoslegales);

                // With no signature, the client id, document and name of the signer are blanked.
                // Otherwise a signer who is the owner is sent as client id 0, so 0 covers both
                // cases where no separate client signs.
                if (this.bNoSignature)
                {
                    this.vehicle_client_id = 0;
                    this.client_signature_document = "";
                    this.client_signature_name = "";
                }
                else
                {
                    if (this.vehicle_client_id == this.owner_id)
                        this.vehicle_client_id = 0;
                }

                b.putString("dnifirma", this.client_signature_document);
                b.putString("nomfirma", this.client_signature_name);
                // This put replaces the "vehicle_client_id" copied from the signature screen a few
                // lines above, since a Bundle keeps one value per key. This branch therefore
                // returns this activity's own client id, after the adjustment below.
                b.putLong("vehicle_client_id", this.vehicle_client_id);
                b.putBoolean("save_client_data", this.save_client_data);
                b.putShort("acceptance_contact_method", this.acceptance_contact_method);
                b.putString("client_signature_mobile", this.client_signature_mobile);
                b.putString("certification", extras.getString("certification"));

                b.putShort("do_payment",this.doPayment);

                Intent returnIntent = new Intent();
                returnIntent.putExtras(b);

                setResult(RESULT_OK,returnIntent);
                finish();
            }
            else
            {
                // Returning to report
                setVisible(true);
            }
        }
        else if(requestCode == 104) // Signature with client data
        {
            bFirmaShown = false;

            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                Bundle b = new Bundle();
                b.putLong("id", this.delivery.getId());

                if (this.delivery.getNextVisit() > 0)
                    b.putLong("next_visit",this.delivery.getNextVisit());

                b.putString("mail", extras.getString("mail"));
                b.putString("dnifirma", extras.getString("dnifirma"));
                b.putString("nomfirma", extras.getString("nomfirma"));
                b.putString("signature", extras.getString("signature"));
                b.putBoolean("save_client_data",extras.getBoolean("save_client_data"));
                b.putParcelable("print_config", extras.getParcelable("print_config"));
                b.putParcelable("report_mail_config", extras.getParcelable("report_mail_config"));

                b.putString("agreement_number", extras.getString("agreement_number"));
                b.putLong("workfile_id", this.workfile_id);
                b.putLong("brand_id", this.brand_id);
                b.putLong("company_id", this.company_id);
                b.putInt("polls",poll);
                b.putInt("brand_primary_color",brand_primary_color);
                // Unlike the plain signature path, the client id sent on here is the one the
                // signature screen returned.
                b.putLong("vehicle_client_id", extras.getLong("vehicle_client_id"));
                b.putSerializable("legaltexts", this.textoslegales);
                b.putShort("acceptance_contact_method", this.acceptance_contact_method);
                b.putString("client_signature_mobile", extras.getString("client_mobile"));
                b.putString("certification", extras.getString("certification"));

                b.putShort("do_payment",this.doPayment);

                Intent returnIntent = new Intent();
                returnIntent.putExtras(b);

                setResult(RESULT_OK,returnIntent);

                if (Globals.getvColor(this).isEmpty())
                {
                    Theme.resetColors();
                }

                finish();
            }
            else
            {
                // Returning to report
                setVisible(true);
            }
        }
        else if(requestCode == 38) // Select vehicle client
        {
            if (resultCode == RESULT_OK)
            {
                // Clearing the cached clients makes loadVehicleClientsView build the list again.
                // The selected id changes only when the picker returned "client_id".
                this.clients = null;
                if (data != null && data.getExtras() != null && data.hasExtra("client_id"))
                    this.vehicle_client_id = data.getExtras().getLong("client_id");
                // The chosen client changed, so the legal text is flagged to be built again.
                this.bRegenerateLegaltext = true;

                loadVehicleClientsView();
            }
        }
        else if(requestCode == 121) // Acceptance
        {
            // Client data is replaced only on OK with extras; a cancel keeps the values already
            // held.
            bAcceptanceShown = false;
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    this.vehicle_client_id = extras.getLong("vehicle_client_id");
                    this.acceptance_contact_method = extras.getShort("acceptance_contact_method");
                    this.sNombreClient=extras.getString("client_name");
                    this.sMailClient=extras.getString("client_mail");
                    this.sCifClient=extras.getString("client_vat_number");
                    this.client_signature_mobile=extras.getString("client_mobile");
                }
            }
        }
        else if(requestCode == 43) // Legal texts
        {
            // Both OK and CANCELED store the returned legal texts and start a sync of them; only
            // OK goes on to the signature. Any other result code only brings the preview back.
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    Serializable obj = extras.getSerializable("textoslegales");
                    if (obj != null && obj instanceof ArrayList)
                    {
                        // Only the list type is checked; its items must be TextoLegal for the rest
                        // of this class to read them.
                        textoslegales = (ArrayList)obj;
                    }
                }
                handlerUpdateTextosLegales = new SyncHandlerUpdateTextosLegales(this,this);
                handlerUpdateTextosLegales.setIdRecepcion(Long.valueOf(String.valueOf(delivery.getId())));
                handlerUpdateTextosLegales.setTextosLegales(textoslegales);
                // The price sent is finalPriceWithTax passed through Utils.getTaxPrice and
                // formatted as currency. finalPriceWithTax must be set before this result arrives.
                handlerUpdateTextosLegales.setFinalPrice(Utils.getCurrencyFormat(Utils.getTaxPrice(finalPriceWithTax),this));
                handlerUpdateTextosLegales.start();

                showSignature();
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    Serializable obj = extras.getSerializable("textoslegales");
                    if (obj != null && obj instanceof ArrayList)
                    {
                        textoslegales = (ArrayList)obj;
                    }
                }
                handlerUpdateTextosLegales = new SyncHandlerUpdateTextosLegales(this,this);
                handlerUpdateTextosLegales.setIdRecepcion(Long.valueOf(String.valueOf(delivery.getId())));
                handlerUpdateTextosLegales.setTextosLegales(textoslegales);
                handlerUpdateTextosLegales.setFinalPrice(Utils.getCurrencyFormat(Utils.getTaxPrice(finalPriceWithTax),this));
                handlerUpdateTextosLegales.start();

                bFirmaShown = false;
                setVisible(true);
            }
            else
            {
                bFirmaShown = false;
                setVisible(true);
            }
        }
    }

    private void loadTextosLegals()
    {
        // Clearing first lets this run again after the legal texts change without duplicating
        // rows.
        if(llTextoLegalContainer.getChildCount() > 0)
            llTextoLegalContainer.removeAllViews();

        ifs.ra.obj.TextoLegal aux;
        View item;

        for(int i = 0, size = textoslegales.size(); i < size; i++)
        {
            aux = textoslegales.get(i);

            String sText = aux.getTexto();

            LayoutInflater lInflater_aceptado = (LayoutInflater) getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            item = lInflater_aceptado.inflate(R.layout.layout_textolegal_report, null);

            TextView tvTextoLegal = ((TextView) item.findViewById(R.id.tvTextoLegal));
            ImageView chkAceptado = ((ImageView) item.findViewById(R.id.chkAceptado));

            // Html.fromHtml treats raw line breaks as plain spaces, so they become <br/>. "<br />"
            // is rewritten to the same form so every break reaches the parser alike.
            sText = sText.replace("\n","<br/>");
            sText = sText.replace("<br />","<br/>");

            tvTextoLegal.setText(Html.fromHtml(sText,null, new CustomHtmlTagHandler()));

            // Only type 2 shows the header checkbox, drawn from getSeleccionado. Type 4 and all
            // other types hide it.
            if (aux.getTipo() == 2) // Acceptance checkbox
            {
                chkAceptado.setVisibility(View.VISIBLE);
                if (aux.getSeleccionado() == 1)
                {
                    chkAceptado.setImageResource(R.drawable.checkbox_checked);
                    Theme.setImageViewEnabled(this, chkAceptado, true);
                }
                else
                {
                    chkAceptado.setImageResource(R.drawable.checkbox);
                    Theme.setImageViewEnabled(this, chkAceptado, true);
                }
            }
            else if (aux.getTipo() == 4) // Single selection
            {
                chkAceptado.setVisibility(View.GONE);
            }
            else
                chkAceptado.setVisibility(View.GONE);
            
            llTextoLegalContainer.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Adding option for legal text
            OpcionTextoLegal opcion;
            View item_opcion;

            for(int j = 0, optionsize = aux.getOpciones().size(); j < optionsize; j++)
            {
                opcion = (OpcionTextoLegal) aux.getOpciones().get(j);

                String sOpText = opcion.getDescripcion();

                opcion.setDescripcion(sOpText);

                LayoutInflater lInflater = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                item_opcion = lInflater.inflate(R.layout.layout_textolegal_opcion_report, null);

                TextView tvOpcion = (TextView) item_opcion.findViewById(R.id.tvOpcion);
                tvOpcion.setText(Html.fromHtml(opcion.getDescripcion()));

                ImageView chkOpcion = (ImageView) item_opcion.findViewById(R.id.chkAceptadoOpcion);
                // Type 3 options are always added, as a list with a "- " prefix.
                if (aux.getTipo() == 3) // Listed options get no checkbox
                {
                    chkOpcion.setVisibility(View.GONE);
                    tvOpcion.setText("- " + Html.fromHtml(opcion.getDescripcion()));
                    llTextoLegalContainer.addView(item_opcion, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                else
                {
                    chkOpcion.setVisibility(View.VISIBLE);

                    // For the other types only selected options are added. An unselected option
                    // gets its icon but is never added, so the preview lists chosen options only.
                    // Type 4 uses radio icons, the rest checkboxes.
                    if (opcion.getSeleccionado() == 1)
                    {
                        if (aux.getTipo() == 4) // Single selection
                            chkOpcion.setImageResource(R.drawable.radio_on);
                        else
                            chkOpcion.setImageResource(R.drawable.checkbox_checked);
                        Theme.setImageViewEnabled(this, chkOpcion, true);
                        llTextoLegalContainer.addView(item_opcion, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    else
                    {
                        if (aux.getTipo() == 4) // Single selection
                            chkOpcion.setImageResource(R.drawable.radio_off);
                        else
                            chkOpcion.setImageResource(R.drawable.checkbox);
                        Theme.setImageViewEnabled(this, chkOpcion, true);
                    }
                }
            }
            // Adding a divisor line in between
            View div = new View(this);
            div.setBackgroundColor(Color.BLACK);

            LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1); // Adding just 1px to show divisor
            // The top margin of 10 separates the line from the text above, and the right margin of
            // 10 stops it short of the right edge.
            lpt.setMargins(0, 10, 10, 0);
            llTextoLegalContainer.addView(div, lpt);
        }
    }
}
