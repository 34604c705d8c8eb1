package ifs.ra.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.Comment;
import ifs.ra.obj.Foto;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Media;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.Recorrido;
import ifs.ra.obj.TaxInfo;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFDiscount;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetDeliveryInfo;
import ifs.ra.sync.SyncHandlerGetListaWFTrack;
import ifs.ra.sync.SyncHandlerGetTextoLegal;
import ifs.ra.sync.SyncHandlerGetVehicleClients;
import ifs.ra.sync.SyncHandlerGetWorkfileComment;
import ifs.ra.sync.SyncHandlerUpdateTextosLegales;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Preview of a delivery, filled in from several sync handlers. Each reply arrives through
 * syncDone, which tells the handlers apart by reference and drops each handler field once its
 * reply has been handled.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {
    private TextView tvTotalTaxeLabel;
    private TextView tvTotalTaxe;
    private LinearLayout lofertas;
    private LinearLayout llTotaltaxes;
    private ImageView btnPrint;
    private ImageView btnAcceptance;

    private LinearLayout llTracks;

    private LinearLayout lPhotosContainer;

    private LinearLayout llBudgetContent;
    private Dialog progressDialog;

    private ArrayList<KitTipo> kits = new ArrayList<>();
    private ArrayList<Averia> actions = new ArrayList<>();
    private ArrayList<KitTipo> kitsRechazados = new ArrayList<>();
    private ArrayList<KitTipo> kitsAplazados = new ArrayList<>();
    private ArrayList<KitManual> kitsManuals = new ArrayList<>();
    private ArrayList<KitManual> kitsManualsRechazados = new ArrayList<>();
    private ArrayList<KitManual> kitsManualsAplazados = new ArrayList<>();
    private ArrayList<Oferta> ofertes = new ArrayList<>();
    private ArrayList<Oferta> ofertasRechazadas = new ArrayList<>();
    private ArrayList<Oferta> ofertasAplazadas = new ArrayList<>();
    private ArrayList<Ipv> ipvs = new ArrayList<>();
    private ArrayList<Campana> campanas = new ArrayList<>();
    private ArrayList<Campana> campanasRechazadas = new ArrayList<>();
    private ArrayList<Campana> campanasAplazadas = new ArrayList<>();

    private ArrayList<ifs.ra.obj.TextoLegal> textoslegales = new ArrayList<>();

    private ArrayList<Foto> fotos = new ArrayList<>();

    private ArrayList<Recorrido> tracks = new ArrayList<>();

    private SyncHandlerGetTextoLegal handlerGetTextoLegal = null;
    private SyncHandlerUpdateTextosLegales handlerUpdateTextosLegales = null;
    private SyncHandlerGetDeliveryInfo handlerGetDeliveryInfo = null;
    private SyncHandlerGetListaWFTrack handlerGetListaWFTrack = null;
    private SyncHandlerGetWorkfileComment handlerGetWorkfileComment = null;

    private String sComentarios;

    private Boolean finalizada;
    private boolean bKitsLoaded;
    private boolean showKitsDiscount;
    private boolean showKitsManualsDiscount;
    private boolean showOfertasDiscount;

    private PrintConfig printConfig;

    public CarMailConfig carMailConfig;

    private String url_desperfectos;

    private ArrayList<ifs.ra.obj.Client> clients;
    private SyncHandlerGetVehicleClients handlerGetVehicleClients;

    private long owner_id;

    private int read_only_client;

    private Double taxes;

    private WFDiscount workfileDiscount;

    private Double defaultVatValue;

    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        if (success) {
            if (handler == handlerGetDeliveryInfo) {

                // The global VAT is replaced only when the reply carries one. Otherwise the value
                // already stored stays.
                if (handlerGetDeliveryInfo.vat != null) {
                    Globals.setvIva(this, handlerGetDeliveryInfo.vat);
                }

                url_desperfectos = handlerGetDeliveryInfo.getDelivery().getDamages_url();

                getData(handlerGetDeliveryInfo);

                showKitsDiscount = false;
                showKitsManualsDiscount = false;
                // The reply must include a client; its id becomes the owner id.
                owner_id = handlerGetDeliveryInfo.getCliente().getId();
                defaultVatValue = handlerGetDeliveryInfo.vat_value;

                ofertes.clear();
                kitsManuals.clear();
                kits.clear();
                campanas.clear();
                kitsAplazados.clear();
                kitsRechazados.clear();
                ofertasAplazadas.clear();
                ofertasRechazadas.clear();
                kitsManualsAplazados.clear();
                kitsManualsRechazados.clear();
                for (int i = 0; i < handlerGetDeliveryInfo.getActions().size(); i++) {
                    Averia oAveria = handlerGetDeliveryInfo.getActions().get(i);
                    // Only actions with a positive id are kept. An id of zero or below is skipped.
                    if (oAveria.getId() > 0) {
                        actions.add(oAveria);
                    }
                }
                for (int i = 0; i < handlerGetDeliveryInfo.getOffers().size(); i++) {
                    Oferta of = handlerGetDeliveryInfo.getOffers().get(i);
                    ofertes.add(of);
                    // One offer with a positive discount is enough to switch the offer discount
                    // column on. This loop never switches it back off.
                    if (of.getDescuento() > 0) {
                        showOfertasDiscount = true;
                    }
                }

                // Any kit, tyre or GT with a positive discount turns on the kit discount column.
                // The flag is reset to false above before these loops.
                for (int i = 0; i < handlerGetDeliveryInfo.getKits().size(); i++) {
                    KitTipo kt = handlerGetDeliveryInfo.getKits().get(i);
                    kits.add(kt);
                    if (kt.getDescuento() > 0) {
                        showKitsDiscount = true;
                    }
                }

                for (int i = 0; i < handlerGetDeliveryInfo.getKitsManuals().size(); i++) {
                    KitManual kt = handlerGetDeliveryInfo.getKitsManuals().get(i);
                    kitsManuals.add(kt);
                    if (kt.getDescuento() > 0) {
                        showKitsManualsDiscount = true;
                    }
                }

                // The tax total row is shown only when the reply reports taxes and the total is
                // above zero. A colon is appended to the label text each time this runs.
                if (handlerGetDeliveryInfo.getExist_tax()) {
                    taxes = handlerGetDeliveryInfo.getTotal_tax();
                    if (taxes > 0) {
                        llBudgetContent.setVisibility(View.VISIBLE);
                        llTotaltaxes.setVisibility(View.VISIBLE);
                        String fixed_text_taxes = tvTotalTaxeLabel.getText().toString() + ":";
                        tvTotalTaxeLabel.setText(fixed_text_taxes);
                        tvTotalTaxe.setText(Utils.getCurrencyFormat(handlerGetDeliveryInfo.getTotal_tax(), this));
                    }
                }

                // Tyres are turned into kits of type 5 so they share the kit list, sorting and
                // totals. Operation and reference prices are zeroed. A tyre with zero units is
                // dropped and does not count towards the discount flag.
                for (int i = 0; i < handlerGetDeliveryInfo.getTyres().size(); i++) {
                    KitTipo kt = new KitTipo();

                    Tyre oTyre = handlerGetDeliveryInfo.getTyres().get(i);
                    kt.setId(oTyre.getId());
                    kt.setEstado(oTyre.getStatus());
                    kt.setTipo(5);
                    kt.setUnidades(oTyre.getUnits());
                    kt.setCodigo(oTyre.getReference());
                    kt.setDescorta(oTyre.getComercialName());
                    kt.setPvp(oTyre.getPrice());
                    kt.setPvpOferta(oTyre.getOfferPrice());
                    kt.setDescuento(oTyre.getDiscount());
                    kt.setFechaVenta(oTyre.getSaleDate());
                    kt.setImporteFinal(oTyre.getFinalAmount());
                    kt.setIdRechazo(oTyre.getIdRejection());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.setIdAveria(oTyre.getActionId());
                    kt.setTipoAveria(oTyre.getActionType());
                    kt.vat_id = oTyre.vat_id;
                    kt.vat_value = oTyre.vat_value;
                    if (kt.getUnidades() > 0) {
                        if (kt.getDescuento() > 0) {
                            showKitsDiscount = true;
                        }
                        kits.add(kt);
                    }
                }

                // GT entries become kits of type 7 with one unit. Price, offer price and final
                // amount all take the final amount, so no price difference is shown for them.
                // Because units is fixed at 1, the units check below always passes.
                for (int i = 0; i < handlerGetDeliveryInfo.wfgts.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFGT oWFGT = handlerGetDeliveryInfo.wfgts.get(i);
                    kt.setId(oWFGT.getId());
                    kt.setEstado(oWFGT.getStatus());
                    kt.setTipo(7);
                    kt.setUnidades(1);
                    kt.setCodigo("GT");
                    kt.setDescorta(oWFGT.getDescription());
                    kt.setPvp(oWFGT.getFinalAmount());
                    kt.setPvpOferta(oWFGT.getFinalAmount());
                    kt.setDescuento(oWFGT.getDiscount());
                    kt.setFechaVenta(oWFGT.getSaleDate());
                    kt.setImporteFinal(oWFGT.getFinalAmount());
                    kt.setIdRechazo(oWFGT.getIdRejection());
                    kt.setTipoAveria(oWFGT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.vat_id = oWFGT.vat_id;
                    kt.vat_value = oWFGT.vat_value;

                    if (kt.getUnidades() > 0) {
                        if (kt.getDescuento() > 0) {
                            showKitsDiscount = true;
                        }
                        kits.add(kt);
                    }
                }

                // DAT entries become kits of type 8, built like the GT ones. No VAT id or value is
                // copied onto these kits.
                for (int i = 0; i < handlerGetDeliveryInfo.wfdat.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFDATIberica oWFDAT = handlerGetDeliveryInfo.wfdat.get(i);
                    kt.setId(oWFDAT.getId());
                    kt.setEstado(oWFDAT.getStatus());
                    kt.setTipo(8);
                    kt.setUnidades(1);
                    kt.setCodigo("DAT");
                    kt.setDescorta(oWFDAT.getDescription());
                    kt.setPvp(oWFDAT.getFinalAmount());
                    kt.setPvpOferta(oWFDAT.getFinalAmount());
                    kt.setDescuento(oWFDAT.getDiscount());
                    kt.setFechaVenta(oWFDAT.getSaleDate());
                    kt.setImporteFinal(oWFDAT.getFinalAmount());
                    kt.setIdRechazo(oWFDAT.getIdRejection());
                    kt.setTipoAveria(oWFDAT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);

                    if (kt.getUnidades() > 0) {
                        if (kt.getDescuento() > 0) {
                            showKitsDiscount = true;
                        }
                        kits.add(kt);
                    }
                }

                // Tax lines become kits of type 9 with id 0 and one unit. The final amount holds
                // the net value and pvp holds the value with VAT. They are always added and never
                // affect the discount flag.
                for (int i = 0; i < handlerGetDeliveryInfo.getTaxesInfo().size(); i++) {
                    KitTipo kt = new KitTipo();
                    TaxInfo oTaxInfo = handlerGetDeliveryInfo.getTaxesInfo().get(i);
                    kt.setId(0L);
                    kt.setUnidades(1);
                    kt.setTipo(9);
                    kt.setCodigo(oTaxInfo.getCode());
                    kt.setDescorta(oTaxInfo.getDescription());
                    kt.setImporteFinal(oTaxInfo.getValue());
                    kt.setPvp(oTaxInfo.getValue_with_vat());

                    kits.add(kt);
                }

                for (int i = 0; i < handlerGetDeliveryInfo.getCampanas().size(); i++) {
                    Campana cmp = handlerGetDeliveryInfo.getCampanas().get(i);
                    campanas.add(cmp);
                }

                for (int i = 0; i < handlerGetDeliveryInfo.getKitsDeferred().size(); i++) {
                    KitTipo kt = handlerGetDeliveryInfo.getKitsDeferred().get(i);
                    kitsAplazados.add(kt);
                }
                for (int i = 0; i < handlerGetDeliveryInfo.getKitsRejected().size(); i++) {
                    KitTipo kt = handlerGetDeliveryInfo.getKitsRejected().get(i);
                    kitsRechazados.add(kt);
                }
                for (int i = 0; i < handlerGetDeliveryInfo.getKitsManualsDeferred().size(); i++) {
                    KitManual kt = handlerGetDeliveryInfo.getKitsManualsDeferred().get(i);
                    kitsManualsAplazados.add(kt);
                }
                for (int i = 0; i < handlerGetDeliveryInfo.getKitsManualsRejected().size(); i++) {
                    KitManual kt = handlerGetDeliveryInfo.getKitsManualsRejected().get(i);
                    kitsManualsRechazados.add(kt);
                }

                // A deferred tyre is listed only if its status is 2 and it has at least one unit.
                // Any other status in this list is ignored.
                for (int i = 0; i < handlerGetDeliveryInfo.getTyresDeferred().size(); i++) {
                    KitTipo kt = new KitTipo();

                    Tyre oTyre = handlerGetDeliveryInfo.getTyresDeferred().get(i);
                    kt.setId(oTyre.getId());
                    kt.setEstado(oTyre.getStatus());
                    kt.setTipo(5);
                    kt.setUnidades(oTyre.getUnits());
                    kt.setCodigo(oTyre.getReference());
                    kt.setDescorta(oTyre.getComercialName());
                    kt.setPvp(oTyre.getPrice());
                    kt.setPvpOferta(oTyre.getOfferPrice());
                    kt.setDescuento(oTyre.getDiscount());
                    kt.setFechaVenta(oTyre.getSaleDate());
                    kt.setImporteFinal(oTyre.getFinalAmount());
                    kt.setIdRechazo(oTyre.getIdRejection());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.setIdAveria(oTyre.getActionId());
                    kt.setTipoAveria(oTyre.getActionType());
                    kt.vat_id = oTyre.vat_id;
                    kt.vat_value = oTyre.vat_value;
                    if (kt.getEstado() == 2) {
                        if (kt.getUnidades() > 0) {
                            kitsAplazados.add(kt);
                        }
                    }
                }

                // A rejected tyre is listed only if its status is 3 and it has at least one unit.
                for (int i = 0; i < handlerGetDeliveryInfo.getTyresRejected().size(); i++) {
                    KitTipo kt = new KitTipo();

                    Tyre oTyre = handlerGetDeliveryInfo.getTyresRejected().get(i);
                    kt.setId(oTyre.getId());
                    kt.setEstado(oTyre.getStatus());
                    kt.setTipo(5);
                    kt.setUnidades(oTyre.getUnits());
                    kt.setCodigo(oTyre.getReference());
                    kt.setDescorta(oTyre.getComercialName());
                    kt.setPvp(oTyre.getPrice());
                    kt.setPvpOferta(oTyre.getOfferPrice());
                    kt.setDescuento(oTyre.getDiscount());
                    kt.setFechaVenta(oTyre.getSaleDate());
                    kt.setImporteFinal(oTyre.getFinalAmount());
                    kt.setIdRechazo(oTyre.getIdRejection());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.setIdAveria(oTyre.getActionId());
                    kt.setTipoAveria(oTyre.getActionType());
                    kt.vat_id = oTyre.vat_id;
                    kt.vat_value = oTyre.vat_value;
                    if (kt.getEstado() == 3) {
                        if (kt.getUnidades() > 0) {
                            kitsRechazados.add(kt);
                        }
                    }
                }

                // Deferred GT and DAT entries need status 2 and rejected ones need status 3, the
                // same rule as tyres.
                for (int i = 0; i < handlerGetDeliveryInfo.wfgts_deferred.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFGT oWFGT = handlerGetDeliveryInfo.wfgts_deferred.get(i);
                    kt.setId(oWFGT.getId());
                    kt.setEstado(oWFGT.getStatus());
                    kt.setTipo(7);
                    kt.setUnidades(1);
                    kt.setCodigo("GT");
                    kt.setDescorta(oWFGT.getDescription());
                    kt.setPvp(oWFGT.getFinalAmount());
                    kt.setPvpOferta(oWFGT.getFinalAmount());
                    kt.setDescuento(oWFGT.getDiscount());
                    kt.setFechaVenta(oWFGT.getSaleDate());
                    kt.setImporteFinal(oWFGT.getFinalAmount());
                    kt.setIdRechazo(oWFGT.getIdRejection());
                    kt.setTipoAveria(oWFGT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.vat_id = oWFGT.vat_id;
                    kt.vat_value = oWFGT.vat_value;
                    if (kt.getEstado() == 2) {
                        if (kt.getUnidades() > 0) {
                            kitsAplazados.add(kt);
                        }
                    }
                }
                for (int i = 0; i < handlerGetDeliveryInfo.wfdat_deferred.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFDATIberica oWFDAT = handlerGetDeliveryInfo.wfdat_deferred.get(i);
                    kt.setId(oWFDAT.getId());
                    kt.setEstado(oWFDAT.getStatus());
                    kt.setTipo(8);
                    kt.setUnidades(1);
                    kt.setCodigo("DAT");
                    kt.setDescorta(oWFDAT.getDescription());
                    kt.setPvp(oWFDAT.getFinalAmount());
                    kt.setPvpOferta(oWFDAT.getFinalAmount());
                    kt.setDescuento(oWFDAT.getDiscount());
                    kt.setFechaVenta(oWFDAT.getSaleDate());
                    kt.setImporteFinal(oWFDAT.getFinalAmount());
                    kt.setIdRechazo(oWFDAT.getIdRejection());
                    kt.setTipoAveria(oWFDAT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    if (kt.getEstado() == 2) {
                        if (kt.getUnidades() > 0) {
                            kitsAplazados.add(kt);
                        }
                    }
                }

                for (int i = 0; i < handlerGetDeliveryInfo.wfgts_rejected.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFGT oWFGT = handlerGetDeliveryInfo.wfgts_rejected.get(i);
                    kt.setId(oWFGT.getId());
                    kt.setEstado(oWFGT.getStatus());
                    kt.setTipo(7);
                    kt.setUnidades(1);
                    kt.setCodigo("GT");
                    kt.setDescorta(oWFGT.getDescription());
                    kt.setPvp(oWFGT.getFinalAmount());
                    kt.setPvpOferta(oWFGT.getFinalAmount());
                    kt.setDescuento(oWFGT.getDiscount());
                    kt.setFechaVenta(oWFGT.getSaleDate());
                    kt.setImporteFinal(oWFGT.getFinalAmount());
                    kt.setIdRechazo(oWFGT.getIdRejection());
                    kt.setTipoAveria(oWFGT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.vat_id = oWFGT.vat_id;
                    kt.vat_value = oWFGT.vat_value;
                    if (kt.getEstado() == 3) {
                        if (kt.getUnidades() > 0) {
                            kitsRechazados.add(kt);
                        }
                    }
                }

                for (int i = 0; i < handlerGetDeliveryInfo.wfdat_rejected.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFDATIberica oWFDAT = handlerGetDeliveryInfo.wfdat_rejected.get(i);
                    kt.setId(oWFDAT.getId());
                    kt.setEstado(oWFDAT.getStatus());
                    kt.setTipo(8);
                    kt.setUnidades(1);
                    kt.setCodigo("DAT");
                    kt.setDescorta(oWFDAT.getDescription());
                    kt.setPvp(oWFDAT.getFinalAmount());
                    kt.setPvpOferta(oWFDAT.getFinalAmount());
                    kt.setDescuento(oWFDAT.getDiscount());
                    kt.setFechaVenta(oWFDAT.getSaleDate());
                    kt.setImporteFinal(oWFDAT.getFinalAmount());
                    kt.setIdRechazo(oWFDAT.getIdRejection());
                    kt.setTipoAveria(oWFDAT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    if (kt.getEstado() == 3) {
                        if (kt.getUnidades() > 0) {
                            kitsRechazados.add(kt);
                        }
                    }
                }

                for (int i = 0; i < handlerGetDeliveryInfo.getOffersDeferred().size(); i++) {
                    Oferta kt = handlerGetDeliveryInfo.getOffersDeferred().get(i);
                    ofertasAplazadas.add(kt);
                }
                for (int i = 0; i < handlerGetDeliveryInfo.getOffersRejected().size(); i++) {
                    Oferta kt = handlerGetDeliveryInfo.getOffersRejected().get(i);
                    ofertasRechazadas.add(kt);
                }

                for (int i = 0; i < handlerGetDeliveryInfo.campaigns_deferred.size(); i++) {
                    Campana kt = handlerGetDeliveryInfo.campaigns_deferred.get(i);
                    campanasAplazadas.add(kt);
                }
                for (int i = 0; i < handlerGetDeliveryInfo.campaigns_rejected.size(); i++) {
                    Campana kt = handlerGetDeliveryInfo.campaigns_rejected.get(i);
                    campanasRechazadas.add(kt);
                }

                // The photo container is hidden before rebuilding. addMedia runs only when there
                // is at least one media item, so with none the container stays hidden.
                lPhotosContainer.setVisibility(View.GONE);
                fotos.clear();
                for (int i = 0; i < handlerGetDeliveryInfo.getMedias().size(); i++) {
                    Media foto = handlerGetDeliveryInfo.getMedias().get(i);
                    Foto fPlus = new Foto();
                    fPlus.setId(foto.id);
                    // media type 1 is a video, 2 an audio clip
                    fPlus.setIsVideo(foto.type == 1);
                    fPlus.setIsAudio(foto.type == 2);
                    fPlus.setSource(foto.source);
                    // Every "amp;" is removed from the URL, so an escaped "&amp;" becomes "&".
                    // Example: "f?a=1&amp;b=2" becomes "f?a=1&b=2". The edited URL is also written
                    // back onto the Media object.
                    foto.url = foto.url.replace("amp;", "");
                    fPlus.setFilename(foto.url);
                    fotos.add(fPlus);
                }

                if (handlerGetDeliveryInfo.getMedias().size() > 0) {
                    addMedia();
                }

                addTracks();

                // Reception IPVs go first, then checklists, all in one list read by
                // loadChecklists.
                if (ipvs != null) {
                    ipvs.clear();
                }

                for (int i = 0; i < handlerGetDeliveryInfo.getReception().getIpvs().size(); i++) {
                    Ipv oIpv = handlerGetDeliveryInfo.getReception().getIpvs().get(i);
                    ipvs.add(oIpv);
                }

                for (int i = 0; i < handlerGetDeliveryInfo.checklists.size(); i++) {
                    Ipv oIpv = handlerGetDeliveryInfo.checklists.get(i);
                    ipvs.add(oIpv);
                }

                loadChecklists();

                // Manual kits (3) and tyres (5) go before plain kits (2); otherwise by type, then by code
                Collections.sort(kits, new Comparator<KitTipo>() {
                    public int compare(KitTipo o1, KitTipo o2) {
                        int iTipo1 = o1.getTipo();
                        int iTipo2 = o2.getTipo();
                        if (iTipo1 == 3 && iTipo2 == 2) {
                            return -1;
                        }
                        if (iTipo1 == 2 && iTipo2 == 3) {
                            return +1;
                        }
                        if (iTipo1 == 5 && iTipo2 == 2) {
                            return -1;
                        }
                        if (iTipo1 == 2 && iTipo2 == 5) {
                            return +1;
                        }
                        if (iTipo1 == iTipo2) {
                            return o1.getCodigo().compareToIgnoreCase(o2.getCodigo());
                        } else {
                            if (iTipo1 > iTipo2) {
                                return +1;
                            } else if (iTipo1 < iTipo2) {
                                return -1;
                            } else {
                                return o1.getCodigo().compareToIgnoreCase(o2.getCodigo());
                            }
                        }
                    }
                });

                // Rejected and deferred kits are sorted by code only, ignoring case, with no
                // grouping by type.
                Collections.sort(kitsRechazados, new Comparator<KitTipo>() {
                    public int compare(KitTipo o1, KitTipo o2) {
                        return o1.getCodigo().compareToIgnoreCase(o2.getCodigo());
                    }
                });

                Collections.sort(kitsAplazados, new Comparator<KitTipo>() {
                    public int compare(KitTipo o1, KitTipo o2) {
                        return o1.getCodigo().compareToIgnoreCase(o2.getCodigo());
                    }
                });

                workfileDiscount = handlerGetDeliveryInfo.workfileDiscount;

                // The rejected and deferred totals and the section titles are loaded after all
                // lists have been filled and sorted.
                loadKits();
                loadTotals();
                loadKitsAplazados();
                loadKitsRechazados();
                loadOfertas(lofertas);
                loadOfertaAplazadas();
                loadOfertaRechazadas();
                loadCampanas();
                loadCampanasAplazadas();
                loadCampanasRechazadas();
                loadTotals();
                bKitsLoaded = true;

                loadTotalsRechazados();
                loadTotalsAplazados();

                checkRechazadosAplazadosTitles();

                carMailConfig = handlerGetDeliveryInfo.getCarMailConfig();

                printConfig = handlerGetDeliveryInfo.getPrinterConfig();

                read_only_client = handlerGetDeliveryInfo.getCliente().getReadOnly();

                // Button rules: while acceptance is pending, only the acceptance button shows.
                // When the delivery is not finished, print is hidden. When it is finished and at
                // least one printer is configured, print shows and acceptance stays invisible but
                // keeps its space. Otherwise print keeps its space and acceptance is removed.
                // finalizada is a Boolean that gets unboxed here, so it must be non-null by now.
                if (isAcceptancePending()) {
                    btnAcceptance.setVisibility(View.VISIBLE);
                    btnPrint.setVisibility(View.GONE);
                } else {
                    if (!finalizada) {
                        btnPrint.setVisibility(View.GONE);
                    } else {
                        if (printConfig != null && printConfig.getPrinters() != null && printConfig.getPrinters().size() > 0) {
                            btnPrint.setVisibility(View.VISIBLE);
                            btnAcceptance.setVisibility(View.INVISIBLE);
                        } else {
                            btnPrint.setVisibility(View.INVISIBLE);
                            btnAcceptance.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (handler == handlerGetTextoLegal) {
                textoslegales = handlerGetTextoLegal.getTextos();
                // Legal texts are listed only once the delivery is finished and no acceptance is
                // pending. When the reply asks to show them, an empty list goes straight to the
                // signature.
                if (finalizada && !isAcceptancePending()) loadTextosLegals();
                if (handlerGetTextoLegal.show) {
                    if (textoslegales.size() > 0) {
                        showLegalTexts();
                    } else {
                        showSignature();
                    }
                }
            } else if (handler == handlerGetListaWFTrack) {
                tracks = handlerGetListaWFTrack.getRecorridos();
                loadTracks(llTracks);
            } else if (handler == handlerGetWorkfileComment) {
                for (Comment comment : handlerGetWorkfileComment.comments) {
                    // Only comments of type 0 are joined, with a blank line between them. Example:
                    // "A" then "B" gives "A\n\nB". sComentarios must already be non-null, because
                    // equals is called on it.
                    if (comment.getType().shortValue() == 0) {
                        if (!sComentarios.equals("")) sComentarios += "\n\n";
                        sComentarios += comment.getComment();
                    }
                }
                showComments();
            } else if (handler == handlerGetVehicleClients) {
                // A null or empty client list leaves the previous clients and their view as they
                // were. The loading indicator is hidden either way.
                if (handlerGetVehicleClients.clients != null && handlerGetVehicleClients.clients.size() > 0) {
                    clients = handlerGetVehicleClients.clients;

                    loadVehicleClientsView();
                }
                hideLoading();
            }
        } else {
            // Cancelled requests skip the access check, so cancelling one shows nothing.
            if (!handler.getCancelled()) {
                Utils.checkAccess(this, handler);
            }
        }
        // The dialog is not touched while the activity is finishing.
        if (!Utils.checkActivityIsFinishing(this)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        // Only the finished handler is cleared; the others may still be waiting for replies.
        if (handler == handlerGetTextoLegal) {
            handlerGetTextoLegal = null;
        }
        if (handler == handlerUpdateTextosLegales) {
            handlerUpdateTextosLegales = null;
        }
        if (handler == handlerGetDeliveryInfo) {
            handlerGetDeliveryInfo = null;
        }
        if (handler == handlerGetListaWFTrack) {
            handlerGetListaWFTrack = null;
        }
        if (handler == handlerGetVehicleClients) {
            handlerGetVehicleClients = null;
        }
    }
}
