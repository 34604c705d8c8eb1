package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Dni;
import ifs.ra.obj.Foto;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetWorkfileComment;
import java.util.ArrayList;

public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {
   private Dialog progressDialog;
   private ArrayList<IpvMaestro> datosMae = new ArrayList<>();
   private ArrayList<IpvMaestroDetalle> datos = new ArrayList<>();
   private ArrayList<Averia> averias = new ArrayList<>();
   //MEDIA
   private RecyclerView recyclerView = null;
   private RecyclerImageAdapter adapter;
   private ArrayList<Foto> fotos = new ArrayList<>();
   private LinearLayout lPhotosContainer;
   private Button btnPayment;
   private ImageView chkPaymentMail;
   private ImageView chkPaymentSMS;

   private SyncHandlerGetWorkfileComment handlerGetWorkfileComment = null;

   private LinearLayout lAveriesContainer;
   private LinearLayout llHorizontalAverias;
   private LinearLayout lAveries;
   private String sComentarios;
   private String sMailClient;
   private String sMobile;
   private Boolean finalizada;
   private int source;
   private boolean bFirmaShown;
   private long workfile_id;
   private Boolean bNoSignature;
   private Group ClientPaymentGroup, ClientPaymentSMSGroup, ClientPaymentMailGroup;

   private boolean save_client_data;
   private Short client_type;
   private String client_signature_mobile;
   private String client_signature_email;
   private String client_signature_document;
   private CountryCodePicker ccpSignatureClientMobile;
   private EditText etSignatureClientMobile;
   private EditText etSignatureClientEmail;
   private EditText etSignatureClientDocumentNumber;

   private void loadComments() {
      // This activity is both the context and the delegate that receives the result. workfile_id
      // has to be set before start().
      handlerGetWorkfileComment = new SyncHandlerGetWorkfileComment(this, this);
      handlerGetWorkfileComment.workfile_id = this.workfile_id;
      handlerGetWorkfileComment.start();
   }

   private void showComments() {
      LinearLayout lComentariosContainer = findViewById(R.ViewIds.lComentariosContainer);
      LinearLayout lComentarios = (LinearLayout) findViewById(R.ViewIds.lComentarios);
      TextView tvComentarios = findViewById(R.ViewIds.tvComentarios);

      // sComentarios must be non-null. Each call appends another TextView, and earlier ones are
      // not removed here.
      if (!sComentarios.isEmpty()) {
         lComentariosContainer.setVisibility(View.VISIBLE);
         tvComentarios.setText(getResources().getString(R.string.Comentarios));
         TextView tvField = new TextView(this);
         // Server line breaks arrive as "<br>" and are shown as plain newlines.
         tvField.setText(sComentarios.replace("<br>", "\n"));
         tvField.setTextColor(Color.BLACK);
         tvField.setGravity(Gravity.LEFT);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         params.setMargins(0, 0, 0, 0);
         tvField.setLayoutParams(params);
         lComentarios.addView(tvField, params);
      } else {
         lComentariosContainer.setVisibility(View.GONE);
      }
   }

   private void loadClientPaymentView(double importe) {
      btnPayment = findViewById(R.ViewIds.btnPayment);
      ClientPaymentGroup = findViewById(R.ViewIds.ClientPaymentGroup);
      ClientPaymentSMSGroup = findViewById(R.ViewIds.ClientPaymentSMSGroup);
      ClientPaymentMailGroup = findViewById(R.ViewIds.ClientPaymentMailGroup);
      boolean bShowMail = !sMailClient.isEmpty();
      boolean bShowSMS = !sMobile.isEmpty();

      // The payment group is hidden when the file is finished, there is no payment provider, the
      // amount is 0, the role is 8, the screen was opened from TA, or the client has neither email
      // nor mobile. sMailClient and sMobile must be non-null.
      if (finalizada || Globals.getvPaymentProvider(this) == 0 || importe == 0 || Globals.getvRole() == 8 || bFromTA || !(bShowMail || bShowSMS)) {
         ClientPaymentGroup.setVisibility(View.GONE);
      } else {
         ClientPaymentGroup.setVisibility(View.VISIBLE);
         // SMS also needs getvSMS() to be non-zero. Mail needs only a client email.
         if (Globals.getvSMS() != 0 && bShowSMS) {
            ClientPaymentSMSGroup.setVisibility(View.VISIBLE);
         } else {
            ClientPaymentSMSGroup.setVisibility(View.GONE);
         }
         if (!bShowMail) {
            ClientPaymentMailGroup.setVisibility(View.GONE);
         } else {
            ClientPaymentMailGroup.setVisibility(View.VISIBLE);
         }
      }

      // This runs even when the group is hidden, so the listeners are always attached.
      loadPaymentChecks();
   }


   private void loadPaymentChecks() {
      btnPayment.setVisibility(View.GONE);
      chkPaymentMail = findViewById(R.ViewIds.chkPaymentMail);
      chkPaymentSMS = findViewById(R.ViewIds.chkPaymentSMS);
      Theme.setImageViewEnabled(this, chkPaymentMail, true);
      Theme.setImageViewEnabled(this, chkPaymentSMS, true);
      chkPaymentMail.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            checkClientPayment((short) 1);
         }
      });
      chkPaymentSMS.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            checkClientPayment((short) 2);
         }
      });
   }

   private short doPayment;

   // 1 = mail, 2 = SMS; choosing the selected option again clears it
   private void checkClientPayment(short payment) {
      if (this.doPayment == payment)
         this.doPayment = 0;
      else
         this.doPayment = payment;

      // Any value other than 1 or 2, including 0, leaves both boxes unchecked.
      if (Short.compare(this.doPayment, (short) 1) == 0) {
         chkPaymentMail.setImageResource(R.drawable.checkbox_checked);
         chkPaymentSMS.setImageResource(R.drawable.checkbox);
      } else {
         if (Short.compare(this.doPayment, (short) 2) == 0) {
            chkPaymentMail.setImageResource(R.drawable.checkbox);
            chkPaymentSMS.setImageResource(R.drawable.checkbox_checked);
         } else {
            chkPaymentMail.setImageResource(R.drawable.checkbox);
            chkPaymentSMS.setImageResource(R.drawable.checkbox);
         }
      }
   }

   private void loadIpvMaestros(Ipv ipv) {
      datosMae.clear();
      // This replaces, not appends to, the previous contents of datosMae.
      for (int i = 0; i < ipv.getMaestros().size(); i++) {
         IpvMaestro dato = (IpvMaestro) ipv.getMaestros().get(i);
         datosMae.add(dato);
      }
   }

   private boolean bRegenerateLegaltext;

   private void checkClientDataHasChanged() {
      boolean updateClientData = false;
      if (Globals.getvVehicleClients() == 1 && ccpSignatureClientMobile != null) {
         // Emails and document numbers compare case-insensitively, so a case-only edit does not
         // count as a change. When their fields exist, client_signature_email and
         // client_signature_document must be non-null here.
         if ((etSignatureClientEmail != null && !client_signature_email.equalsIgnoreCase(etSignatureClientEmail.getText().toString())) || !ccpSignatureClientMobile.sameNumbers(client_signature_mobile) || (etSignatureClientDocumentNumber != null && !client_signature_document.equalsIgnoreCase(etSignatureClientDocumentNumber.getText().toString()))) {
            updateClientData = true;
         }
      }
      // With no signature required, the client data is never saved and no prompt is shown.
      if (bNoSignature) {
         save_client_data = false;
      } else if (updateClientData) {
         DialogInterface.OnClickListener confirm_click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               dialog.cancel();
               // Each failed check resets bFirmaShown and stops, so the user stays on this screen
               // to correct the data. Only the final branch saves and continues.
               if ((etSignatureClientMobile != null) && !(etSignatureClientMobile.getText().toString().isEmpty()) && (!ccpSignatureClientMobile.isValid())) {
                  bFirmaShown = false;
                  Utils.showMessage(getString(R.string.title_wrong_mobile), getString(R.string.title_ok), DeliveryPreview.this);
               } else if (etSignatureClientDocumentNumber != null && etSignatureClientDocumentNumber.getText().toString().compareTo("") == 0 && (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3)) {
                  Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), DeliveryPreview.this);
                  etSignatureClientDocumentNumber.requestFocus();
                  bFirmaShown = false;
               } else if (etSignatureClientDocumentNumber != null && etSignatureClientDocumentNumber.getText().toString().compareTo("") != 0 && !Dni.Companion.verifyDni(etSignatureClientDocumentNumber.getText().toString(), 0, client_type, Globals.getvCountry())) {
                  Utils.showMessage(getString(R.string.title_error_dni), getString(R.string.title_ok), DeliveryPreview.this);
                  etSignatureClientDocumentNumber.requestFocus();
                  bFirmaShown = false;
               } else {
                  save_client_data = true;
                  checkShowLegalText();
               }
            }
         };
         DialogInterface.OnClickListener cancel_click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               // Declining still continues to the legal text step, just without saving.
               dialog.cancel();
               save_client_data = false;
               checkShowLegalText();
            }
         };
         Utils.showTwoButtonsMessage(this, getString(R.string.title_save_data_to_client_delivery), getString(R.string.si), confirm_click, getString(R.string.no), cancel_click, false);
      } else checkShowLegalText();
   }

   private void checkShowLegalText() {
      // The signature options are saved here only when there is no signature activity.
      if (!hasSignatureActivity()) {
         saveClientSignatureOptions();
      }
      // The legal texts are skipped when there is no signature, when a signature activity exists,
      // or when an acceptance contact method is already set. In those cases the signature is shown
      // directly and this activity is hidden.
      if (bNoSignature || hasSignatureActivity() || acceptance_contact_method > 0) {
         showSignature();
         setVisible(false);
      } else {
         getLegalTexts(true, this.bRegenerateLegaltext);
      }
   }

   private short acceptance_contact_method;
   private boolean bFromTA;

   private void loadIpvMaestroDetalles(IpvMaestro dato_maestro) {
      datos.clear();
      for (int i = 0; i < dato_maestro.getDetalles().size(); i++) {
         IpvMaestroDetalle dato = (IpvMaestroDetalle) dato_maestro.getDetalles().get(i);
         datos.add(dato);
      }
   }

   private boolean getShowInspeccion(Ipv ipv) {
      boolean bShowInspeccion = false;
      // The inspection is shown if any detail in any maestro has a non-zero status or non-empty
      // observations. getObservaciones() must be non-null.
      for (int i = 0; i < ipv.getMaestros().size(); i++) {
         IpvMaestro dato = (IpvMaestro) ipv.getMaestros().get(i);
         for (int j = 0; j < dato.getDetalles().size(); j++) {
            IpvMaestroDetalle detalle = (IpvMaestroDetalle) dato.getDetalles().get(j);
            if (detalle.getStatus() != 0) bShowInspeccion = true;
            if (!detalle.getObservaciones().equalsIgnoreCase("")) bShowInspeccion = true;
         }
      }
      return bShowInspeccion;
   }

   private boolean getShowMaestro(IpvMaestro dato_maestro) {
      boolean bShowMaestro = false;
      // This overwrites the shared datos list with this maestro's details. After the call, datos
      // holds the last maestro that was checked.
      loadIpvMaestroDetalles(dato_maestro);
      if (datos != null && datos.size() > 0) {
         for (int j = 0; j < datos.size(); j++) {
            IpvMaestroDetalle detalle = datos.get(j);
            if (detalle.getStatus() != 0) bShowMaestro = true;
            if (!detalle.getObservaciones().equalsIgnoreCase("")) bShowMaestro = true;
         }
      }
      return bShowMaestro;
   }

   private void addMedia() {
      lPhotosContainer.setVisibility(View.VISIBLE);
      RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
      // A new adapter is built over the same fotos list on every call.
      adapter = new RecyclerImageAdapter(this, fotos);
      adapter.setClickListener(this);
      adapter.setSource(source);
      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
   }

   @Override
   public void onItemClick(View view, int position) {
      final Foto foto = fotos.get(position);
      if (foto.getIsVideo()) {
         Intent intent = new Intent(this, Vervideos.class);
         Bundle bundle = new Bundle();
         if (foto != null) {
            // A non-empty keyname takes precedence over the local filename as the video source.
            if (foto.getKeyname() != null && !foto.getKeyname().equalsIgnoreCase("")) {
               bundle.putString("url_video", foto.getKeyname());
            } else {
               bundle.putString("url_video", foto.getFilename());
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 74);
         }
      } else if (foto.getIsAudio()) {
         try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The audio URL uses a fixed width of 250 and ra=3. The photo's source is appended as
            // a separate parameter.
            String sURL = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=audio&id=%s&width=%d&validation_key=%s&ra=%d", foto.getId(), 250, Globals.getvValidation_key(), 3);
            sURL += String.format("&source=%d", foto.getSource());
            Uri uri = Uri.parse(sURL);
            intent.setDataAndType(uri, "audio/*");
            startActivityForResult(intent, 74);
         } catch (Exception ignored) {
         }
      } else { //Image
         Intent intent = new Intent(this, AmpliarFoto.class);
         Bundle bundle = new Bundle();
         if (foto != null) {
            // The photo is identified to AmpliarFoto by its id as a string, and opened read-only.
            bundle.putString("ruta", String.valueOf(foto.getId()));
            bundle.putInt("source", foto.getSource());
            bundle.putBoolean("edit", false);
            intent.putExtras(bundle);
            startActivityForResult(intent, 74);
         }
      }
   }

   private void loading() {
      DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            dialog.cancel();
         }
      };

      // The existing dialog is passed in so the helper can reuse or replace it. The returned one
      // is kept for later dismissal.
      progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentario9));
   }

   private LinearLayout newLineAveria() {
      LinearLayout llAverias = new LinearLayout(this);
      llAverias.setOrientation(LinearLayout.HORIZONTAL);
      ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      llAverias.setLayoutParams(p);
      // The new row is attached to lAveries before it is returned, so callers only fill it.
      lAveries.addView(llAverias);
      return llAverias;
   }

   private void loadAverias() {
      boolean bAveries = false;
      boolean bOnePerLine = true;
      for (int j = 0; j < averias.size(); j++) {
         // Damages with id 0 or status 9 or 10 are skipped entirely. They neither start a row nor
         // toggle the two-per-row pairing.
         if (averias.get(j).getId() != 0 && averias.get(j).status != 9 && averias.get(j).status != 10) {
            if ((!averias.get(j).getAveria().isEmpty()) || (averias.get(j).getId() > 0) || (averias.get(j).getKits().size() > 0) || (averias.get(j).getKitsManual().size() > 0)) {
               bAveries = true;
            }

            // two damages per row: a new row starts every other item
            if (bOnePerLine) {
               llHorizontalAverias = newLineAveria();
            }

            TextView text_view = new TextView(this);
            // A damage with an empty description still adds an empty TextView, so it takes up a
            // slot in its row.
            text_view.setText(Html.fromHtml(
                    (!averias.get(j).getAveria().isEmpty()) ? averias.get(j).getAveria() +
                            " (" + Averia.getAllTipoAveria(Globals.getvActionTypes(this), averias.get(j).getTipo()) +
                            ")" : "", Html.FROM_HTML_MODE_COMPACT));
            text_view.setTextColor(Color.BLACK);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f);
            if (j % 2 == 0) {
               params.setMargins(0, 0, 40, 0);
            }
            text_view.setLayoutParams(params);
            llHorizontalAverias.addView(text_view);
            bOnePerLine = !bOnePerLine;
         }
      }

      // The container is shown only when at least one listed damage qualifies.
      if (bAveries) {
         lAveriesContainer.setVisibility(View.VISIBLE);
      } else {
         lAveriesContainer.setVisibility(View.GONE);
      }
   }
}
