package ifs.ra.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.shehabic.droppy.DroppyMenuPopup;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Media;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerCheckPoll;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerMediaListFromTemporaryFiles;
import ifs.ra.sync.SyncHandlerRentacarGetCurrentEntry;
import ifs.ra.sync.SyncHandlerSearchVehiclesAndWorkfiles;
import ifs.ra.views.WeekView;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;

public class Agenda extends BaseActivity implements SyncHandlerDelegate, WeekView.EventClickListener, WeekView.MonthChangeListener, WeekView.EventLongPressListener, OCR.OCRListener {

    /**
     * Set to true in onResume.
     */
    private static boolean active =false;
    private WeekView mWeekView;
    private ImageView chkAll,ckbfinalizada;

    private RelativeLayout rlAgenda,openHeader;
    private TextView tvCheckAll,tvTitleHeader;
    private ImageButton btnrefresh, btnuevo, btnOpen,btnRentacar,btnPrevMonth, btnNextMonth;
    private LinearLayout llListHeader, llListFooter;
    private AdaptadorRecepciones adaptador;
    private ListView lvlistarecepciones;
    private Boolean eliminado, vBuscar,bloadMatriculaAgenda,bloadReceptionAgenda;;
    private ArrayList<Recepcion> datos;
    private EditText etMatricula;
    /**
     * vFinalizada starts as "F", and resetClosedCheck returns it to "F".
     */
    private String vmatricula,vidempresa,vFinalizada="F";
    private ArrayList<Empresa> empreses;
    private Vehicle mat;
    private long id_schedule;
    private Spinner spempreses;
    private DroppyMenuPopup droppyMenu;

    private SyncHandlerGetMatricula handlerGetMatricula;
    private SyncHandlerSearchVehiclesAndWorkfiles handlerSearchVehiclesAndWorkfiles;
    private SyncHandlerCheckPoll handlerCheckPoll;
    private SyncHandlerRentacarGetCurrentEntry handlerRentacarEntry;
    private SyncHandlerMediaListFromTemporaryFiles handlerMediaListFromTemporaryFiles;
    private Boolean bOpenReceptions;
    private Boolean bshowRentacar;

    private int recepciones_layout;
    private long rentacarBranchId;
    private OCR ocrReader;
    private boolean bReadingOCR;
    private short workfile_type;
    public String filePhotoPath;
    public long last_geocar_id;
    public Integer reader_type;

    class AdaptadorRecepciones extends ArrayAdapter {

        final Activity context;

        AdaptadorRecepciones(Activity context) {

            // recepciones_layout and datos must be set before the adapter is built. ArrayAdapter
            // keeps the given list, so changes to datos show after notifyDataSetChanged.
            super(context, recepciones_layout, datos);

            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;      // Para reutilizar los objetos view existentes
            ViewHolder holder;            // Para almacenar referencias a los objetos usados en el layout del ListView.
                                          // Esto evita tener que hacer un findViewById() cada vez por item:
            /**
             * Si no se puede reutilizar el ListView
             * Crear una nueva instancia del layout a usar, y añadir referencias a los objetos del
             * layout en el objeto ViewHolder
             */
            if (item == null) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated without a parent, so the layout parameters of the root in
                // recepciones_layout are not applied.
                item = inflater.inflate(recepciones_layout, null);
                holder = new ViewHolder();
                holder.loadView(item);
                item.setTag(holder);

                /**
                 * Si se puede reutilizar el ListView, obtener las referencias a sus objetos haciendo
                 * un cast del objeto recuperado ViewHolder
                 */
            } else {
                // Recuperar el tag del item
                holder = (ViewHolder) item.getTag();
           }

            /**
             * Cargar el contenido del item desde la lista de datos segun la posición del mismo.
             */
           if (datos!=null && datos.size()>position)
           {
               // Rows at or past the end of datos are not filled, so a recycled view keeps its old
               // text.
               holder.tvfecha.setText(datos.get(position).getNumero());
               holder.tvnor.setText(datos.get(position).getNor());

               java.util.Date dfecha =  Utils.geDateFromString(datos.get(position).getFecha());
               java.util.Date dfechaentrega =  Utils.geDateFromString(datos.get(position).getFechaEntrega());

               holder.tvdocumento.setText(Utils.getDateTimeFormat(dfecha, Agenda.this));
               holder.tvkilometros.setText(Utils.getDateTimeFormat(dfechaentrega, Agenda.this));

               holder.tvdescripcion.setText(datos.get(position).getTipoHoja());
               holder.tvtipo.setText(datos.get(position).getRecepcionista());
               holder.tvcantidad.setText(Utils.getFormatedKms(Agenda.this,datos.get(position).getKms()));
               holder.hl1.setBackgroundColor(Theme.getSecondaryColor());
           }

            return (item);

        }

        private class ViewHolder {
            public TextView tvfecha,tvdocumento,tvnor,tvkilometros,tvtipo,tvcantidad,tvdescripcion;
            public int position;
            public View hl1;

            /**
             * Field names do not match the ids they hold: tvfecha is R.id.tvnumero, tvdocumento is
             * R.id.tvfecha, tvkilometros is R.id.tvfechaentrega, tvtipo is R.id.tvrecepcionista
             * and tvcantidad is R.id.tvkms.
             */
            private void loadView(View item) {

                // Cargar los objetos visuales del item especificando el objeto View dentro del item que
                // lo contiene
                tvfecha = (TextView) item.findViewById(R.id.tvnumero);
                tvnor = (TextView) item.findViewById(R.id.tvnor);
                tvdocumento = (TextView) item.findViewById(R.id.tvfecha);
                tvkilometros = (TextView) item.findViewById(R.id.tvfechaentrega);
                tvdescripcion = (TextView) item.findViewById(R.id.tvtipohoja);
                tvtipo = (TextView) item.findViewById(R.id.tvrecepcionista);
                tvcantidad = (TextView) item.findViewById(R.id.tvkms);
                hl1 = (View) item.findViewById(R.id.hl1);

            }
        }

    }

    /**
     * Setting the same adapter again rebuilds the rows and drops any selection the list held.
     */
    public void unSelectListView() {
        lvlistarecepciones.setAdapter(adaptador);

        adaptador.notifyDataSetChanged();

    }

    /**
     * Clears the search state and plate text, then shows the calendar and hides the list header
     * and footer. eliminado must not be null when unboxed.
     */
    private void showCalendar() {
        bOpenReceptions =false;
        vBuscar = false;
        bloadMatriculaAgenda = false;
        bloadReceptionAgenda = false;
        mat = null;
        vmatricula = "";
        vBuscar = false;
        etMatricula.setText("");
        tvTitleHeader.setText(getString(R.string.title_agenda).toUpperCase());
        btnOpen.setImageResource(R.drawable.open_folder);
        rlAgenda.setVisibility(View.VISIBLE);
        mWeekView.setVisibility(View.VISIBLE);
        openHeader.setVisibility(View.VISIBLE);
        btnrefresh.setVisibility(View.VISIBLE);
        btnNextMonth.setVisibility(View.VISIBLE);
        btnPrevMonth.setVisibility(View.VISIBLE);
        tvCheckAll.setVisibility(View.VISIBLE);
        chkAll.setVisibility(View.VISIBLE);
        llListHeader.setVisibility(View.GONE);
        llListFooter.setVisibility(View.GONE);

        if (eliminado) {
            if(bOpenReceptions) {
                loadOpen();
            }
            else {
                syncAgenda();
            }
        }
    }

    private void checkPoll(long workfile_id, long brand_id, long branch_id) {
        handlerCheckPoll = new SyncHandlerCheckPoll(this,this);
        handlerCheckPoll.workfile_id = workfile_id;
        // The source is fixed at 5 for polls checked from this screen.
        handlerCheckPoll.source = 5;
        handlerCheckPoll.brand_id = brand_id;
        handlerCheckPoll.branch_id = branch_id;
        handlerCheckPoll.start();
    }
    public void resetClosedCheck() {
        vFinalizada="F";
        ckbfinalizada.setImageResource(R.drawable.checkbox);
        // Theme colours are passed only when the user has a text colour set.
        if (!Globals.getvUserTextcolor(this).isEmpty()) {
            Theme.setImageViewEnabled(this,ckbfinalizada,false,Theme.getSecondaryColor(),Theme.getDisabledColor());
        } else {
            Theme.setImageViewEnabled(this,ckbfinalizada,false);
        }
    }
    @Override
    public void onFinishOCR() {
        bReadingOCR = false;
        if (ocrReader != null) {
            // Reader types 48 and 100 ask the user to confirm the detected text before searching,
            // while type 128 searches at once. The plate text wins over the VIN when both were
            // read.
            if (ocrReader.getReaderType() == 48 || ocrReader.getReaderType() == 100) {
                // Both texts empty means nothing was read, so only a message is shown and no
                // search starts.
                if (ocrReader.getPlateText().equals("") && ocrReader.getVinText().equals("")) {
                    Utils.showMessage(getString(R.string.title_ocr_not_found), getString(R.string.ok), this);
                } else {
                    String code_search;
                    String title;
                    if (!ocrReader.getPlateText().equals("")) {
                        code_search = ocrReader.getPlateText();
                        title = getString(R.string.title_plate_detected);
                    } else {
                        code_search = ocrReader.getVinText();
                        title = getString(R.string.title_vin_found);
                        // A VIN longer than 17 characters keeps the 17 characters from index 1 to
                        // 17, dropping the first and anything past the 18th. For example, a
                        // 19-character read keeps characters 2 to 18.
                        if (code_search.length() > 17)
                            code_search = code_search.substring(1, 18);
                    }
                    // code_search is assigned in two branches, so a final copy is needed for the
                    // anonymous listener to capture it.
                    final String code_search_final = code_search;
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            etMatricula.setText(code_search_final);
                            getMatricula(false);
                        }
                    };

                    DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            OCR.startReader(Agenda.this);
                            // Retry restarts the OCR reader and then sets reader_type to 129.
                            reader_type = 129;
                        }
                    };

                    // The title string is used as the format pattern. It needs a placeholder for
                    // the code to appear in the message, because String.format ignores extra
                    // arguments.
                    String message = String.format(title, code_search);
                    String btnconfirm = getString(R.string.title_confirm).toUpperCase();
                    String btncancel = getString(R.string.title_retry).toUpperCase();

                    Utils.showTwoButtonsMessage(this, message, btnconfirm, dialogClickListener, btncancel, negativeButtonClickListener, false);

                }
            } else if (ocrReader.getReaderType() == 128) {
                handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
                // An empty plate falls back to the VIN. Either way the search starts from a blank
                // vehicle with zero ids.
                if (ocrReader.getPlateText().equalsIgnoreCase("")) {
                    handlerGetMatricula.setMatricula(ocrReader.getVinText());
                    handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "",
                            "", Long.valueOf(0), "", "", false, ""));
                } else {
                    handlerGetMatricula.setMatricula(ocrReader.getPlateText());
                    handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "",
                            "", Long.valueOf(0), "", "", false, ""));
                }
                handlerGetMatricula.setId_empresa(vidempresa);
                handlerGetMatricula.setNova(false);
                handlerGetMatricula.start();
                // vBuscar marks that a search is running, and loading() shows progress until the
                // handler answers.
                vBuscar = true;
                loading();
            }
        }
    }
    @Override
    public int getReader_type() {
        // reader_type is an Integer, so it must be set before this is called. Unboxing null throws
        // NullPointerException.
        return this.reader_type;
    }

    @Override
    public void setReader_type(int reader_type) {
        this.reader_type = reader_type;
    }
    private void SearchVehicleData() {
        // Old results are cleared and the list refreshed before the search starts, so they never
        // show next to new ones.
        datos.clear();
        adaptador.notifyDataSetChanged();
        handlerSearchVehiclesAndWorkfiles = new SyncHandlerSearchVehiclesAndWorkfiles(this, this);
        // The search filter is the raw text of the plate box, which may be empty.
        handlerSearchVehiclesAndWorkfiles.filter = etMatricula.getText().toString();
        handlerSearchVehiclesAndWorkfiles.start();
        vBuscar = true;
        loading();
    }

    private void loading(String text) {
        // A dialog is created only when none exists, so repeated calls never stack progress
        // dialogs.
        if (progressDialog == null)
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, text);
    }

    private void checkRentacar(long selectedRentacarId) {
        // Ids of 0 or less mean no rentacar was selected, and the calendar is shown instead.
        if (selectedRentacarId > 0) {
            LoadRentacar(selectedRentacarId);
        }
        else {
            showCalendar();
        }
    }

    private void LoadRentacar(long id) {
        handlerRentacarEntry = new SyncHandlerRentacarGetCurrentEntry(this,this);
        handlerRentacarEntry.rentacarId = id;

        handlerRentacarEntry.start();

        loading(getString(R.string.comentario3));
    }

    private void checkRentacarVisibility() {
        if (Globals.getvRentacar() ==1) {
            // Once bshowRentacar is false this branch keeps the button hidden, and this method
            // never sets it back to true. bshowRentacar must not be null when unboxed.
            if (!bshowRentacar) {
                btnRentacar.setVisibility(View.GONE);
            }
            else if (empreses.size() == 1 && rentacarBranchId == 0) {
                btnRentacar.setVisibility(View.VISIBLE);
                btnRentacar.setEnabled(true);
                bshowRentacar = true;
            } else if (empreses.size() > 0) {
                int idx = spempreses.getSelectedItemPosition();
                // The spinner must have a selected Empresa here, otherwise getId fails.
                Empresa em = (Empresa) spempreses.getItemAtPosition(idx);
                long idempresa = em.getId();

                // A negative rentacarBranchId leaves the button's visibility as it was.
                if (rentacarBranchId >= 0) {
                    if (idempresa != rentacarBranchId) {
                        btnRentacar.setVisibility(View.GONE);
                        bshowRentacar = false;
                    } else {
                        btnRentacar.setVisibility(View.VISIBLE);
                        btnRentacar.setEnabled(true);
                        bshowRentacar = true;
                    }
                }
            }
        }
    }

    private void checkLinkGeocarEvent(WeekViewEvent event) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                dialog.cancel();
                // Only the "yes" answer copies the event's geocar id. "No" processes the event
                // with last_geocar_id left at whatever it already held. The third listener just
                // closes the dialog without processing.
                last_geocar_id = event.last_geocar_id;
                processEventData(event);
            }
        };

        DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                dialog.cancel();
                processEventData(event);
            }
        };

        Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_link_geocar_to_workfile),
                getString(R.string.si), dialogClickListener,
                getString(R.string.no),negativeButtonClickListener,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The week view is initialised before being notified, so its data is requested again on
        // each resume.
        mWeekView.init();
        mWeekView.notifyDatasetChanged();
        active=true;
        // On resume, open receptions reload only while that mode is on and the list header is
        // hidden. Every other case reloads the agenda.
        if (bOpenReceptions && llListHeader.getVisibility()==View.GONE) {
            loadOpen();
        }
        else {
            syncAgenda();
        }

    }
    private void loadWorkfilePreview(long receptionNumero, int receptionType) {
        Intent receptionpreview = new Intent(this, WorkfilePreview.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", receptionNumero);
        bundle.putInt("workfile_status", receptionType);
        bundle.putBoolean("from_ra", true);
        // The branch id is taken from empreses by spinner position, so the spinner items must be
        // in the same order as empreses.
        bundle.putLong("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
        receptionpreview.putExtras(bundle);
        // The result comes back through onActivityResult with request code 25.
        startActivityForResult(receptionpreview, 25);
    }

    /**
     * Left empty so the back key does nothing and the activity is not finished.
     */
    @Override
    public void onBackPressed() {
    //  RA disable the button back
    }

    private boolean isReceptionTypesAvailable () {
        Empresa emp = (Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition());
        // An empty but non-null type list still counts as available.
        if (emp.getWorkfileTypes() != null) {
            return true;
        }
        return false;
    }

    private void showReceptionTypes () {
        MaterialPopupMenuBuilder popupMenu = new MaterialPopupMenuBuilder();
        popupMenu.setDropdownGravity(Gravity.END);
        popupMenu.section(sectionHolder -> {
            sectionHolder.item(item -> {
                item.setLabel(getString(R.string.title_report_ra_type));
                return item;
            });
            return sectionHolder;
        });

        popupMenu.section(sectionHolder -> {
            Empresa emp = (Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition());

            // Reception types are listed only when the selected company is the one in vidempresa.
            // Otherwise the section stays empty and the menu shows just its header.
            if (emp.getId().toString().equals(vidempresa)) {
                // Type values other than 1, 2 and 3 add no item.
                for (int wft_type : emp.getWorkfileTypes()) {
                    switch (wft_type) {
                        case 1:
                            sectionHolder.item(item -> {
                                item.setLabel("VO");
                                item.setCallback(() -> {
                                    // id_schedule is reset so that a reception started from this
                                    // menu is not tied to a previously picked agenda event.
                                    id_schedule = 0;
                                    workfile_type = 1;
                                    BuscarMatricula(vmatricula);
                                    return null;
                                });
                                return item;
                            });
                            break;
                        case 2:
                            sectionHolder.item(item -> {
                                item.setLabel("VN");
                                item.setCallback(() -> {
                                    id_schedule = 0;
                                    workfile_type = 2;
                                    BuscarMatricula(vmatricula);
                                    return null;
                                });
                                return item;
                            });
                            break;
                        case 3:
                            sectionHolder.item(item -> {
                                item.setLabel("Inspection");
                                item.setCallback(() -> {
                                    id_schedule = 0;
                                    workfile_type = 3;
                                    BuscarMatricula(vmatricula);
                                    return null;
                                });
                                return item;
                            });
                            break;
                    }
                }
                return sectionHolder;
            }
            return sectionHolder;
        });
        MaterialPopupMenu menu = popupMenu.build();
        menu.show(this, btnuevo);
    }

    private void processMediaTemporaryFiles () {
        handlerMediaListFromTemporaryFiles = new SyncHandlerMediaListFromTemporaryFiles(this, this);
        Media.getMediaFromMediaDirectoryTemporaryFiles(this, handlerMediaListFromTemporaryFiles);
        // temporaryFiles is read right after the call, so that call must fill it. If it is empty,
        // the popup menu is closed and nothing is asked.
        if (handlerMediaListFromTemporaryFiles.temporaryFiles.isEmpty()) {
            if (droppyMenu != null) {
                droppyMenu.dismiss(true);
            }
        } else {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.cancel();
                    // The handler starts before loading() so the progress dialog covers the
                    // processing. It is hidden again in startProcessMediaTemporaryFiles.
                    handlerMediaListFromTemporaryFiles.start();
                    if (droppyMenu != null) {
                        droppyMenu.dismiss(true);
                    }
                    loading();
                }
            };

            DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (droppyMenu != null) {
                        droppyMenu.dismiss(true);
                    }
                    dialog.cancel();
                }
            };

            Utils.showTwoButtonsMessage(this, getString(R.string.title_process_temporal_media_files),
                    getString(R.string.si), dialogClickListener,
                    getString(R.string.no),negativeButtonClickListener,
                    false);
        }
    }

    private void startProcessMediaTemporaryFiles(ArrayList<Media> temporaryFiles) {
        Media.processMediaDirectoryFiles(getApplicationContext(), null, temporaryFiles);
        hideLoading();
    }


    @Override
    public String getFilePhotoPath() {
        return this.filePhotoPath;
    }

    @Override
    public void setFilePhotoPath(String path) {
        filePhotoPath = path;
    }

    @Override
    public OCR getOcrReader() {
        return this.ocrReader;
    }

    @Override
    public void setOcrReader(OCR reader) {
        this.ocrReader = reader;
    }

    @Override
    public Activity getOCRListenerActivity() {
        return this;
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {

    }
}
