package ifs.ra.activities;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.EmpresaAdapter;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.views.WeekView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Screen that switches between a week-view agenda and a reception list for the selected company,
 * and drives plate lookups and the OCR reader.
 */
public  class Agenda extends BaseActivity implements SyncHandlerDelegate, WeekView.EventClickListener, WeekView.MonthChangeListener,WeekView.EventLongPressListener, OCR.OCRListener {
    private ImageButton btnuevo, btnrefresh;
    private ImageButton btnPrevMonth;
    private ImageButton btnNextMonth;
    private ImageButton btnRentacar;
    private ImageButton btnReceptionType;
    private ImageView ckbfinalizada;
    private ImageView chkAll;
    private TextView tvCheckAll;
    private Spinner spempreses;
    private EmpresaAdapter empresa_adapter;
    private EditText etMatricula;

    private String vidrecepcion="";
    private Boolean vBuscar;
    private Boolean bloadMatriculaAgenda;
    private Boolean bloadReceptionAgenda;
    private String vidmatricula, vmatricula, vidempresa;
    private ArrayList<Brand> listaMarcas;

    /**
     * Subset of recepciones shown by adaptador; CarregarRecepcions rebuilds it.
     */
    private ArrayList<Recepcion> datos;
    private ArrayList<Recepcion> recepciones;
    private ArrayList<Empresa> empreses;
    private ArrayList<AveriaTipo> action_types;
    private ArrayList<MotivoRechazo> rejection_reasons;
    private AdaptadorRecepciones adaptador;
    private Vehicle mat;
    private SyncHandlerGetMatricula handlerGetMatricula;

    private LinearLayout llListHeader, llListHeaderOpen;
    private LinearLayout llListFooter;
    private TextView tvInfoEmpresa;
    private Integer bastidorws;

    private RelativeLayout rlAgenda, openHeader;
    private WeekView mWeekView;

    /**
     * Stays true until the first CarregarRecepcions call, which loads the agenda instead of the
     * list.
     */
    private Boolean bFirstLoad;
    private Boolean bOpenReceptions;

    private boolean openfirst;
    /**
     * Reads the slot length as "hours:minutes". It is true only for zero hours and under ten
     * minutes: "0:05" gives true, while "0:15" and "1:05" give false. A missing, empty or
     * unparsable value also gives false.
     */
    private boolean hasShortSlotDuration() {
        try {
            if (Globals.getvSlotDuration() != null && !Globals.getvSlotDuration().isEmpty()) {
                String[] time = Globals.getvSlotDuration().split(":");
                // Any nonzero hour part rules out a short slot before minutes are looked at.
                if (time.length > 0 && Integer.valueOf(time[0]) > 0)
                    return false;
                if (time.length > 1 && Integer.valueOf(time[1]) < 10)
                    return true;
            }
        } catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * Asks for confirmation. Either answer sets openfirst, and only "yes" closes this screen.
     */
    public void goToExScheduler() {
        // Mostrar dialog de confirmación
        DialogInterface.OnClickListener doOnClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();

                // The progress dialog is dismissed only while the activity is not finishing, and
                // the field is cleared so it is not dismissed twice.
                if (!Utils.checkActivityIsFinishing(Agenda.this) && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                Bundle b = new Bundle();
                b.putString("accion", "goToExScheduler");

                Intent result = new Intent();
                result.putExtras(b);

                // The result carries accion=goToExScheduler for the calling activity to act on.
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        };
        DialogInterface.OnClickListener noOnClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
            }
        };
        Utils.showTwoButtonsMessage(Agenda.this, getString(R.string.change_to_mechanic), getString(R.string.si), doOnClick, getString(R.string.no), noOnClick, false);
    }


    public Integer reader_type;
    private boolean bReadingOCR;
    public boolean intentQr;
    private void checkPermision() {

        // Request code 1235 must match the one checked in onRequestPermissionsResult.
        if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1235);

        } else {
            // ya lo tiene
            if(!bReadingOCR) {
                OCR.startReader(this);
                bReadingOCR = true;
                if(intentQr)
                    reader_type=128;
                else
                    reader_type=129;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1235) {
            // Only the first result is checked. On denial nothing starts and bReadingOCR stays
            // false, so a later call asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //se le ha concedido los permisos
                if(!bReadingOCR) {
                    OCR.startReader(this);
                    bReadingOCR = true;
                    if (intentQr)
                        reader_type = 128;
                    else
                        reader_type = 129;
                }
            }
        }
    }

    private void getBundle(){
        // A failure while reading extras is only printed. The code below still runs with whatever
        // fields were set before the failure.
        try {
            Bundle b = getIntent().getExtras();
            vidrecepcion = b.getString("IDRECEPCION");
            vidmatricula = b.getString("IDMATRICULA");
            vidempresa= b.getString("IDEMPRESA");
            // vmatricula keeps its previous value when no plate was passed.
            if(b.getString("MATRICULA")!=null)
                vmatricula= b.getString("MATRICULA");
            // getInt yields 0 when the extra is absent.
            bastidorws= b.getInt("bastidorws");

            // The new and finished toggles stay disabled until CarregarRecepcions finds a plate.
            btnuevo.setEnabled(false);
            if (!Globals.getvUserTextcolor(this).isEmpty()) {
                Theme.setImageButtonEnabled(this, btnuevo,false,Theme.getSecondaryColor(), Theme.getDisabledColor());
            } else {
                Theme.setImageButtonEnabled(this, btnuevo,false);
            }
            ckbfinalizada.setEnabled(false);
            if (!Globals.getvUserTextcolor(this).isEmpty()) {
                Theme.setImageViewEnabled(this, ckbfinalizada,false,Theme.getSecondaryColor(), Theme.getDisabledColor());
            } else {
                Theme.setImageViewEnabled(this, ckbfinalizada,false);
            }

            listaMarcas= (ArrayList<Brand>) b.getSerializable("marcas");
            empreses= (ArrayList<Empresa>) b.getSerializable("empreses");

            Serializable serRejectionReasons = b.getSerializable("rejection_reasons");
            // Only an ArrayList replaces the current list, and its element type is not checked
            // here.
            if (serRejectionReasons != null && serRejectionReasons instanceof ArrayList<?>) {
                rejection_reasons = (ArrayList<MotivoRechazo>) serRejectionReasons;
            }

            Serializable serActionTypes = b.getSerializable("action_types");
            if (serActionTypes != null && serActionTypes instanceof ArrayList<?>) {
                action_types = (ArrayList<AveriaTipo>) serActionTypes;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        int pos=0;
            // The adapter is filled only once. Later calls reuse it along with the companies from
            // the first call.
            if (empresa_adapter  == null) {
                empresa_adapter = new EmpresaAdapter(this);
                empresa_adapter.setNotifyOnChange(true);
                empresa_adapter.clear();

                // pos ends at the last company whose id matches vidempresa, or stays 0 when none
                // matches.
                for (int i = 0; i < empreses.size(); i++) {
                    if (vidempresa.equals(String.valueOf(empreses.get(i).getId())))
                        pos = i;
                    empresa_adapter.add(empreses.get(i));
                }

                // With a single company the spinner is hidden and its name is shown as plain text
                // instead.
                if (empreses.size() == 1) {
                    spempreses.setVisibility(View.GONE);
                    tvInfoEmpresa.setVisibility(View.VISIBLE);
                    tvInfoEmpresa.setText(empreses.get(0).getNombre());
                }
            }
            empresa_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
            spempreses.setAdapter(empresa_adapter);

            spempreses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // With an empty company list the selection is ignored.
                    if (empreses.size() > 0) {
                        vidempresa = String.valueOf(empreses.get(pos).getId());
                        // Without a plate the agenda or open list is loaded. With one, the
                        // rentacar button is hidden before checkRentacarVisibility decides again.
                        if(vmatricula.isEmpty()) {
                            if (!bFirstLoad)
                                loading();

                            if(bOpenReceptions)
                                loadOpen();
                            else
                                loadAgenda();
                        }else{
                            btnRentacar.setVisibility(View.GONE);
                        }
                        checkRentacarVisibility();

                        if(bOpenReceptions)
                            loadOpen();
                        else
                            syncAgenda();

                        // Runs only when a plate is typed and no search is already flagged. Both
                        // load flags are cleared so the results count as a fresh search.
                        if (!etMatricula.getText().toString().equalsIgnoreCase("") && !vBuscar) {
                            vBuscar = true;
                            bloadMatriculaAgenda = false;
                            bloadReceptionAgenda = false;
                            // Spaces and hyphens are stripped before searching, so "12 34-AB" is
                            // sent as "1234AB".
                            doBuscarMatricula(etMatricula.getText().toString().replace(" ", "").replace("-", ""));
                        }

                        if (isReceptionTypesAvailable())
                            btnReceptionType.setVisibility(View.VISIBLE);
                        else
                            btnReceptionType.setVisibility(View.GONE);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The saved company is selected after the listener is attached, so the listener
            // handles the preselected company.
            spempreses.setSelection(pos);

            empresa_adapter.notifyDataSetChanged();

            if (isReceptionTypesAvailable())
                btnReceptionType.setVisibility(View.VISIBLE);
            else
                btnReceptionType.setVisibility(View.GONE);

        loadNotificationsNotSeen();
        CarregarRecepcions(false);

    }

    /**
     * Creates a dialog only when none is held, so repeated calls do not stack dialogs.
     */
    private void loading(){
        if (progressDialog == null) {
            DialogInterface.OnCancelListener cancel_listener=new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            };

            progressDialog = Utils.showNewProgressDialog(Agenda.this, progressDialog, this.getResources().getString(R.string.cargandorecepciones));
        }

    }

    /**
     * Hides the keyboard, then shows recepciones filtered by finished state. The first call only
     * clears bFirstLoad and loads the agenda.
     */
    private void CarregarRecepcions(boolean bfinalizadas) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if(recepciones!=null && !bFirstLoad) {
            datos.clear();
            for (int i = 0; i < recepciones.size(); i++) {
                Recepcion rr = recepciones.get(i);
                // A reception goes into datos only when its finished flag equals bfinalizadas.
                if (bfinalizadas && rr.getFinalizada())
                    datos.add(rr);
                else if (!bfinalizadas && !rr.getFinalizada())
                    datos.add(rr);
            }
            adaptador.notifyDataSetChanged();
        }

        if(!bFirstLoad){
            rlAgenda.setVisibility(View.GONE);
            mWeekView.setVisibility(View.GONE);
            btnrefresh.setVisibility(View.GONE);
            btnNextMonth.setVisibility(View.GONE);
            btnPrevMonth.setVisibility(View.GONE);
            tvCheckAll.setVisibility(View.GONE);
            chkAll.setVisibility(View.GONE);
            openHeader.setVisibility(View.GONE);
            llListHeaderOpen.setVisibility(View.GONE);
            llListHeader.setVisibility(View.VISIBLE);
            llListFooter.setVisibility(View.VISIBLE);

            // The new and finished toggles are enabled only once a plate is known.
            if (!vmatricula.equalsIgnoreCase("")) {
                ckbfinalizada.setEnabled(true);
                btnuevo.setEnabled(true);
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setImageButtonEnabled(this, btnuevo,true,Theme.getSecondaryColor(), Theme.getDisabledColor());
                } else {
                    Theme.setImageButtonEnabled(this, btnuevo,true);
                }
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setImageViewEnabled(this, ckbfinalizada,true,Theme.getSecondaryColor(), Theme.getDisabledColor());
                } else {
                    Theme.setImageViewEnabled(this, ckbfinalizada,true);
                }

                // Rentacar visibility is rechecked only when the vehicle carries rentacar data.
                if (mat != null && mat.getRentacar() != null)
                    checkRentacarVisibility();
            }

            hideLoading();
        }else {
            bFirstLoad=false;
            loadAgenda();
        }
    }

    /**
     * Removes the first reception with this id from both lists, but only when its finished state
     * matches bfinalizadas. The loading dialog is hidden in every case, even with no list.
     */
    private void DeleteRecepcio(String idRecepcion, boolean bfinalizadas) {
        if(recepciones!=null) {
            int pos = -1;
            for (int i = 0; i < recepciones.size(); i++) {
                Recepcion rr = recepciones.get(i);
                if (rr.getId().equals(idRecepcion)) {
                    if (bfinalizadas && rr.getFinalizada()) {
                        pos = i;
                        datos.remove(rr);
                        break;
                    } else if (!bfinalizadas && !rr.getFinalizada()) {
                        pos = i;
                        datos.remove(rr);
                        break;
                    }
                    // first matching id decides; no further search
                    break;
                }
            }
            if (pos >= 0 && recepciones.size() > pos)
                recepciones.remove(pos);
            adaptador.notifyDataSetChanged();
        }

        hideLoading();
    }



    /**
     * Clears the visible list and starts a lookup of the plate exactly as typed, with a blank
     * vehicle of id 0. intentQr is reset, and vBuscar is set so the company listener does not
     * start another search.
     */
    private void getMatricula(Boolean bNueva){
        datos.clear();
        adaptador.notifyDataSetChanged();

        handlerGetMatricula = new SyncHandlerGetMatricula(this,this);
        handlerGetMatricula.setMatricula(etMatricula.getText().toString());
        handlerGetMatricula.setId_empresa(vidempresa);
        handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", false,""));
        handlerGetMatricula.setNova(bNueva);
        handlerGetMatricula.start();
        intentQr = false;
        vBuscar = true;

        loading();
    }

    /**
     * Same lookup, but the blank vehicle carries the given id.
     */
    private void getMatriculaById(Boolean bNueva, Long id){
        datos.clear();
        adaptador.notifyDataSetChanged();

        handlerGetMatricula = new SyncHandlerGetMatricula(this,this);
        handlerGetMatricula.setMatricula(etMatricula.getText().toString());
        handlerGetMatricula.setId_empresa(vidempresa);
        handlerGetMatricula.setMat(new Vehicle(id, "", "", "", "", Long.valueOf(0), "", "", false,""));
        handlerGetMatricula.setNova(bNueva);
        handlerGetMatricula.start();
        intentQr = false;
        vBuscar = true;

        loading();
    }

    /**
     * Same lookup as getMatricula, but marked as plate only.
     */
    private void getOnlyMatricula(Boolean bNueva){
        datos.clear();
        adaptador.notifyDataSetChanged();

        handlerGetMatricula = new SyncHandlerGetMatricula(this,this);
        handlerGetMatricula.setMatricula(etMatricula.getText().toString());
        handlerGetMatricula.setId_empresa(vidempresa);
        handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", false,""));
        handlerGetMatricula.setNova(bNueva);
        handlerGetMatricula.setOnlyPlate(1);
        handlerGetMatricula.start();

        intentQr = false;
        vBuscar = true;

        loading();
    }

}
