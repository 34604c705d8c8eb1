/*
 * Collects the fields of a vehicle reception record through setters and writes them into a JSON
 * request object when the base SyncHandler asks for request parameters under the method name
 * "updateRA". fillRequestParams is the one place where the whole state is read. It adds the scalar
 * fields, then optional print and mail settings, then three arrays built from the wheels, the
 * legal texts and the planning entries. Legal-text signatures are re-encoded as PNG Base64, and
 * planning entries are deduplicated by action id. Setters only store values, so their effect shows
 * up the next time fillRequestParams runs. The server reply is not read.
 */
package ifs.ra.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Planning;
import ifs.ra.obj.PlanningColumn;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.ReportMailConfig;
import ifs.ra.obj.TextoLegal;
import ifs.ra.obj.User;
import ifs.ra.obj.WFWheel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Holds one reception's state between the setter calls and the request build; fillRequestParams
 * reads every field below.
 */
public class SyncHandlerUpdateRecepcion extends SyncHandler{

    private String id_ra_recepcion = "";
    private String matricula = "";
    private String id_matricula = "";
    private String id_empresa = "";
    private String id_cliente = "";
    private String id_receptor = "";
    private String tipohoja = "";
    /**
     * Boxed so setSectionId can store null, which getSectionId then hands straight to the
     * section_id parameter.
     */
    private Long   sectionid = 0L;
    private String fechaentrega = "";
    private String horaentrega = "";
    private String kms = "";
    private String fecha = "";
    private String  observaciones = "";
    private String  combustible = "";
    /**
     * Kept as 0 or 1 by setFinalizada, so the request carries a number rather than a boolean.
     */
    private Integer finalizada = 0;
    private String numero = "";
    private String fecultimaactu = "";
    private String firma = "";
    private String email = "";
    private String fechacaducidad = "";
    private String fechaaviso = "";
    private String dnifirma = "";
    private String nomfirma = "";
    private int sucio  = 0;
    /**
     * These default to the empty string, but their setters turn an empty string into null. So a
     * measurement never set is sent as "", while one explicitly set to "" is sent as JSON null.
     */
    private String rueda1_mm = "";
    private String rueda2_mm = "";
    private String rueda3_mm = "";
    private String rueda4_mm = "";
    private int invierno = 0;
    private String ruedaRec_mm = "";
    private String nor = "";
    private int substitucion = 0;
    private int texto_legal_aceptado = 0;
    private int tyre_width = 0;
    private int tyre_aspect_ratio = 0;
    private int tyre_diameter = 0;
    private String tyre_load_index = "";
    private String tyre_speed_rating = "";
    private String tyre_brand = "";
    /**
     * Sent as the print parameter only when printConfig is null; otherwise the print configuration
     * supplies that key.
     */
    private int print = 0;
    private String sec_spare_tyre = "";
    /**
     * Defaults to 1, unlike the other numeric fields, so spare_tyre is sent as 1 unless a setter
     * changes it.
     */
    private Integer spare_tyre = 1;
    /**
     * Public and null by default; while it is null, no send_mail_* keys are added to the request.
     */
    public ReportMailConfig reportMailConfig;
    private String keytag = "";
    private long workshop_id = 0;
    private int client_waiting = 0;
    private int save_client_data = 0;
    private String agreement_number = "";
    private int rear_tyre_width = 0;
    private int rear_tyre_aspect_ratio = 0;
    private int rear_tyre_diameter = 0;
    private String rear_tyre_load_index = "";
    private String rear_tyre_speed_rating = "";
    private String rear_tyre_brand = "";
    /**
     * Stored as given by setItv and reformatted only when read through getItv.
     */
    private String fechaItv = "";
    private String tachograph_date = "";
    public String certification = ""; 
    /**
     * These boxed values start as null and have no default, so any that are never set reach the
     * request as null values.
     */
    private Double refrigerante, aceite, limpias, bateria, brake_fluid, steering_wheel;
    private Double sec_fuel;
    private ArrayList<WFWheel> wheels = new ArrayList<>();
    public long mechanic_id = 0;
    public String internal_comments = "", client_signature_mobile = "";

    public ArrayList<TextoLegal> legalTexts = new ArrayList<>();
    /**
     * Null by default; fillRequestParams leaves out running_hours entirely while this is null or
     * zero.
     */
    private Double runningHours = null;
    private long planning_column_id = 0;
    private Double adblue;
    public long vehicle_client_id;
    /**
     * Boxed so "not chosen" can be sent as null instead of a numeric code.
     */
    public Integer payment_method = null, acceptance_contact_method = null;
    /**
     * When non-null, replaces the single print flag with the full set of per-recipient print flags
     * and printer ids.
     */
    private PrintConfig printConfig;
    /**
     * Source of the planning array; entries are filtered and deduplicated by action id while the
     * request is built.
     */
    private ArrayList<Planning> planningList = new ArrayList<>();

    public SyncHandlerUpdateRecepcion(Context context, SyncHandlerDelegate _delegate) {
        super(context, _delegate);

    }

    /**
     * Maps the boolean to the 0/1 integer stored in finalizada, e.g. true becomes 1.
     */
    public void setFinalizada(boolean finalizada) {
        if (finalizada)
            this.finalizada = 1;
        else
            this.finalizada = 0;
    }

    /**
     * An empty string becomes null so the server receives no value rather than an empty
     * measurement. Any other value, null included, is stored unchanged. The four setters below
     * follow the same rule.
     */
    public void setRueda1_mm(String rueda1_mm) {
        if (Objects.equals(rueda1_mm, ""))
            this.rueda1_mm = null;
        else
            this.rueda1_mm = rueda1_mm;
    }

    public void setRueda2_mm(String rueda2_mm) {
        if (Objects.equals(rueda2_mm, ""))
            this.rueda2_mm = null;
        else
            this.rueda2_mm = rueda2_mm;
    }

    public void setRueda3_mm(String rueda3_mm) {
        if (Objects.equals(rueda3_mm, ""))
            this.rueda3_mm = null;
        else
            this.rueda3_mm = rueda3_mm;
    }

    public void setRueda4_mm(String rueda4_mm) {
        if (Objects.equals(rueda4_mm, ""))
            this.rueda4_mm = null;
        else
            this.rueda4_mm = rueda4_mm;
    }

    public void setRuedaRec_mm(String ruedaRec_mm) {
        if (Objects.equals(ruedaRec_mm, ""))
            this.ruedaRec_mm = null;
        else
            this.ruedaRec_mm = ruedaRec_mm;
    }

    /**
     * Same empty-to-null rule as the tread-depth setters, so sec_spare_tyre is sent as null for
     * "".
     */
    public void setSecSpareTyre(String sec_spare_tyre) {
        if (Objects.equals(sec_spare_tyre, ""))
            this.sec_spare_tyre = null;
        else
            this.sec_spare_tyre = sec_spare_tyre;
    }

    /**
     * An empty date is returned as is, so Utils.formatDateWithouTime is only given a non-empty
     * stored value; its output is what the itv parameter carries.
     */
    public String getItv() {
        if (fechaItv.equals("")) return fechaItv;
        return Utils.formatDateWithouTime(fechaItv);
    }

    /**
     * Same rule as getItv: "" passes through unformatted, and anything else goes through
     * Utils.formatDateWithouTime before reaching tachograph_date.
     */
    public String getTachograph_date() {
        if (tachograph_date.equals("")) return tachograph_date;
        return Utils.formatDateWithouTime(tachograph_date);
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode params) {
        // The base parameters are added first, so any key this method puts with the same name
        // replaces the base value.
        super.fillRequestParams(objectMapper, params);

        params.put("id_ra_recepcion", getId_ra_recepcion());
        params.put("plate", getMatricula());
        params.put("id_matricula", getId_matricula());
        params.put("branch_id", getId_empresa());
        params.put("id_cliente", getId_cliente());
        params.put("id_receptor", getId_receptor());
        params.put("tipohoja", getTipohoja());
        params.put("section_id", getSectionId());
        params.put("fechaentrega", getFechaentrega());
        params.put("horaentrega", getHoraentrega());
        params.put("kms", getKms());
        // The null check must come first, because the comparison with 0 unboxes the Double; for
        // example, null or 0.0 omits the key, and 12.5 sends running_hours 12.5.
        if (getRunningHours() != null && getRunningHours() != 0)
            params.put("running_hours", getRunningHours());
        // An unset fecha is replaced by the current date and time in the format from
        // Utils.getDateTimeFormat, so the request always carries a fecha value.
        if (getFecha().equalsIgnoreCase("")) {
            params.put("fecha",Utils.getCurrentDateTimeFormat(Utils.getDateTimeFormat()));
        } else {
            params.put("fecha", getFecha());
        }
        params.put("observaciones", getObservaciones());
        params.put("combustible", getCombustible());
        params.put("finalizada", getFinalizada());
        params.put("numero", getNumero());
        params.put("fecultimaactu", getFecultimaactu());
        params.put("email", getEmail());
        params.put("firma", getFirma());
        params.put("dnifirma", getDniFirma());
        params.put("nomfirma", getNomFirma());
        // These two dates pass through Utils.parseJSONSendDate, while fechaentrega and fecha above
        // are sent exactly as stored.
        params.put("fechacaducidad", Utils.parseJSONSendDate(getFechacaducidad()));
        params.put("fechaaviso", Utils.parseJSONSendDate(getFechaaviso()));
        params.put("sucio", getSucio());
        // Each value is either the text set earlier, "" if never set, or null if it was set to "".
        params.put("rueda1_mm", getRueda1_mm());
        params.put("rueda2_mm", getRueda2_mm());
        params.put("rueda3_mm", getRueda3_mm());
        params.put("rueda4_mm", getRueda4_mm());
        params.put("ruedarec_mm", getRuedaRec_mm());
        params.put("invierno", getInvierno());
        params.put("nor", getNor());
        params.put("substitucion", getSubstitucion());
        params.put("aceite", getAceite());
        params.put("refrigerante", getRefrigerante());
        params.put("limpias", getLimpias());
        params.put("bateria", getBateria());
        params.put("brake_fluid", getBrakeFluid());
        params.put("steering_wheel", getSteeringWheel());
        params.put("texto_legal_aceptado", getTextoLegalAceptado());
        params.put("tyre_width", getTyreWidth());
        params.put("tyre_aspect_ratio", getTyreAspectRatio());
        params.put("tyre_diameter", getTyreDiameter());
        params.put("tyre_load_index", getTyreLoadIndex());
        params.put("tyre_speed_rating", getTyreSpeedRating());
        params.put("tyre_brand", getTyreBrand());
        params.put("sec_spare_tyre", getSecSpareTyre());
        params.put("spare_tyre", getSpareTyre());
        params.put("sec_fuel", getSecFuel());
        params.put("keytag", getKeytag());
        params.put("workshop_id", getWorkshopId());
        params.put("client_waiting", getClientWaiting());
        params.put("save_client_data", getSaveClientData());
        params.put("agreement_number", getAgreementNumber());
        params.put("rear_tyre_width", getRearTyreWidth());
        params.put("rear_tyre_aspect_ratio", getRearTyreAspectRatio());
        params.put("rear_tyre_diameter", getRearTyreDiameter());
        params.put("rear_tyre_load_index", getRearTyreLoadIndex());
        params.put("rear_tyre_speed_rating", getRearTyreSpeedRating());
        params.put("rear_tyre_brand", getRearTyreBrand());
        // These go through the formatting getters, not the raw fields, so an empty date stays ""
        // and any other value is sent formatted.
        params.put("itv", getItv());
        params.put("tachograph_date", getTachograph_date());
        // These public fields are written directly without getters, so whatever callers assigned
        // is sent unchanged.
        params.put("mechanic_id", mechanic_id);
        params.put("planning_column_id", planning_column_id);
        params.put("internal_comments", internal_comments);
        params.put("vehicle_client_id", vehicle_client_id);
        params.put("adblue", getAdblue());
        // Either Integer may be null, in which case the key is written with a JSON null value
        // rather than left out.
        params.put("payment_method", payment_method);
        params.put("acceptance_contact_method", acceptance_contact_method);
        params.put("sms_reception_mobile", client_signature_mobile);
        params.put("certification", certification);

        // With a print configuration, seven print keys come from it and the plain print field is
        // ignored; without one, only print is sent.
        if (printConfig != null) {
            params.put("print", printConfig.getPrint());
            params.put("print_client", printConfig.getPrint_client());
            params.put("print_advisor", printConfig.getPrint_advisor());
            params.put("print_warehouse", printConfig.getPrint_warehouse());
            params.put("client_printer_id", printConfig.getClient_printer_id());
            params.put("advisor_printer_id", printConfig.getAdvisor_printer_id());
            params.put("warehouse_printer_id", printConfig.getWarehouse_printer_id());
        } else {
            params.put("print", getPrint());
        }

        // The wheels array is always added, even when empty, with one object of id, depth and pads
        // for each WFWheel in list order.
        ArrayNode values = objectMapper.createArrayNode();
        for (WFWheel wheel : wheels) {
            ObjectNode jWhWheel = objectMapper.createObjectNode();
            jWhWheel.put("id", wheel.getId());
            jWhWheel.put("depth", wheel.getDepth());
            jWhWheel.put("pads", wheel.getPads());
            values.add(jWhWheel);
        }
        params.put("wheels", values);

        // Mail flags are sent only when a config was assigned; otherwise the three keys are absent
        // rather than false.
        if (reportMailConfig != null) {
            params.put("send_mail_client", reportMailConfig.getClient());
            params.put("send_mail_advisor", reportMailConfig.getAdvisor());
            params.put("send_mail_warehouse", reportMailConfig.getWarehouse());
        }

        // The values variable is reused for a new array; the wheels array already put in params is
        // not affected.
        values = objectMapper.createArrayNode();
        for (TextoLegal legal : legalTexts) {
            ObjectNode obj = objectMapper.createObjectNode();
            obj.put("id", legal.getId());
            obj.put("type", legal.getTipo());
            String signature = "";
            // A null or empty signature is sent as "". Otherwise the stored bytes are decoded to a
            // Bitmap and recompressed as PNG. The result is Base64 encoded with flag 0
            // (Base64.DEFAULT), which wraps lines in the output.
            if (legal.signature != null && legal.signature.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(legal.signature, 0, legal.signature.length);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                signature = Base64.encodeToString(stream.toByteArray(), 0);
            }
            obj.put("signature", signature);
            values.add(obj);
        }
        params.put("legaltexts", values);

        values = objectMapper.createArrayNode();
        // Records the planning entries already emitted, so later entries with the same action id
        // can be recognised and skipped.
        ArrayList<Planning> actionsFilled = new ArrayList<>();;
        // Labelled so the duplicate scan below can jump straight to the next planning entry.
        PLANNING_LOOP: for (Planning planning : getPlanningList()) {
            ObjectNode obj = objectMapper.createObjectNode();
            obj.put("action_id", planning.getAction_id());
            obj.put("workshop_id", planning.getWorkshop_id());
            ArrayNode users = objectMapper.createArrayNode();
            // The users key is added only when the list has at least one user; an empty or null
            // list leaves it out rather than sending [].
            if (planning.getUsers() != null && planning.getUsers().size() > 0) {
                for (User user : planning.getUsers()) {
                    ObjectNode juser = objectMapper.createObjectNode();
                    juser.put("id", user.getId());
                    users.add(juser);
                }
                obj.put("users", users);
            }
            ArrayNode columns = objectMapper.createArrayNode();
            // Same rule as users: columns is written only for a non-empty list of PlanningColumn
            // ids.
            if (planning.getColumns() != null && planning.getColumns().size() > 0) {
                for (PlanningColumn column : planning.getColumns()) {
                    ObjectNode jcolumn = objectMapper.createObjectNode();
                    jcolumn.put("id", column.getId());
                    columns.add(jcolumn);
                }
                obj.put("columns", columns);
            }
            // Only one planning entry per action; entries without an action are skipped
            if (planning.getAction_id() != 0) {
                // A linear scan in which the first entry for an action wins. For action ids 5, 0,
                // 5, 7, only the entries for 5 and 7 are sent: 0 fails the check above, and the
                // second 5 matches here. The object for a skipped entry is built but discarded.
                for (int j = 0; j < actionsFilled.size(); j++) {
                    if (actionsFilled.get(j).getAction_id() == planning.getAction_id()) continue PLANNING_LOOP;
                }
                values.add(obj);
                actionsFilled.add(planning);
            }
        }
        // When no planning entry survives the filtering, the planning key is left out entirely
        // instead of being sent as an empty array.
        if (values.size() > 0)
            params.put("planning", values);
    }

    @Override
    protected String getMethod() {
        // The constant method name this handler gives its base class for the reception update
        // request.
        return "updateRA";
    }


    @Override
    protected boolean processJSON(JsonNode rootNode) {
        // Returns true without reading rootNode, so nothing from the reply is copied back into
        // this handler.
        return true;
    }

    public Double getAceite() {
        return aceite;
    }

    public Double getAdblue() {
        return adblue;
    }

    public String getAgreementNumber() {
        return agreement_number;
    }

    public Double getBateria() {
        return bateria;
    }

    public Double getBrakeFluid() {
        return brake_fluid;
    }

    public int getClientWaiting() {
        return client_waiting;
    }

    public String getCombustible() {
        return combustible;
    }

    public String getDniFirma() {
        return dnifirma;
    }

    public String getEmail() {
        return email;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFechaaviso() {
        return fechaaviso;
    }

    public String getFechacaducidad() {
        return fechacaducidad;
    }

    public String getFechaentrega() {
        return fechaentrega;
    }

    public String getFecultimaactu() {
        return fecultimaactu;
    }

    /**
     * Returns the stored 0/1 value set through setFinalizada, not a boolean.
     */
    public Integer getFinalizada() {
        return finalizada;
    }

    public String getFirma() {
        return firma;
    }

    public String getHoraentrega() {
        return horaentrega;
    }

    public String getId_cliente() {
        return id_cliente;
    }

    public String getId_empresa() {
        return id_empresa;
    }

    public String getId_matricula() {
        return id_matricula;
    }

    public String getId_ra_recepcion() {
        return id_ra_recepcion;
    }

    public String getId_receptor() {
        return id_receptor;
    }

    public int getInvierno() {
        return invierno;
    }

    public String getKeytag() {
        return keytag;
    }

    public String getKms() {
        return kms;
    }

    public Double getLimpias() {
        return limpias;
    }

    public String getMatricula() {
        return matricula;
    }

    public String getNomFirma() {
        return nomfirma;
    }

    public String getNor() {
        return nor;
    }

    public String getNumero() {
        return numero;
    }

    public String getObservaciones() {
        return observaciones;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in the next request
     * build.
     */
    public ArrayList<Planning> getPlanningList() {
        return planningList;
    }

    public long getPlanning_column_id() {
        return planning_column_id;
    }

    public int getPrint() {
        return print;
    }

    public int getRearTyreAspectRatio() {
        return rear_tyre_aspect_ratio;
    }

    public String getRearTyreBrand() {
        return rear_tyre_brand;
    }

    public int getRearTyreDiameter() {
        return rear_tyre_diameter;
    }

    public String getRearTyreLoadIndex() {
        return rear_tyre_load_index;
    }

    public String getRearTyreSpeedRating() {
        return rear_tyre_speed_rating;
    }

    public int getRearTyreWidth() {
        return rear_tyre_width;
    }

    public Double getRefrigerante() {
        return refrigerante;
    }

    public String getRueda1_mm() {
        return rueda1_mm;
    }

    public String getRueda2_mm() {
        return rueda2_mm;
    }

    public String getRueda3_mm() {
        return rueda3_mm;
    }

    public String getRueda4_mm() {
        return rueda4_mm;
    }

    public String getRuedaRec_mm() {
        return ruedaRec_mm;
    }

    /**
     * May be null; fillRequestParams checks it for null before comparing with zero.
     */
    public Double getRunningHours() {
        return runningHours;
    }

    public int getSaveClientData() {
        return save_client_data;
    }

    public Double getSecFuel() {
        return sec_fuel;
    }

    public String getSecSpareTyre() {
        return sec_spare_tyre;
    }

    /**
     * Can return null if setSectionId was given null; that value goes directly to section_id.
     */
    public Long getSectionId() {
        return sectionid;
    }

    public Integer getSpareTyre() {
        return spare_tyre;
    }

    public Double getSteeringWheel() {
        return steering_wheel;
    }

    public int getSubstitucion() {
        return substitucion;
    }

    public int getSucio() {
        return sucio;
    }

    public int getTextoLegalAceptado() {
        return texto_legal_aceptado;
    }

    public String getTipohoja() {
        return tipohoja;
    }

    public int getTyreAspectRatio() {
        return tyre_aspect_ratio;
    }

    public String getTyreBrand() {
        return tyre_brand;
    }

    public int getTyreDiameter() {
        return tyre_diameter;
    }

    public String getTyreLoadIndex() {
        return tyre_load_index;
    }

    public String getTyreSpeedRating() {
        return tyre_speed_rating;
    }

    public int getTyreWidth() {
        return tyre_width;
    }

    /**
     * Returns the stored list itself; entries added here are serialized into the wheels array.
     */
    public ArrayList<WFWheel> getWheels() {
        return wheels;
    }

    public long getWorkshopId() {
        return workshop_id;
    }


    public void setAceite(Double aceite) {
        this.aceite = aceite;
    }

    public void setAdblue(Double adblue) {
        this.adblue = adblue;
    }

    public void setAgreementNumber(String agreement_number) {
        this.agreement_number = agreement_number;
    }

    public void setBateria(Double bateria) {
        this.bateria = bateria;
    }

    public void setBrakeFluid(Double brake_fluid) {
        this.brake_fluid = brake_fluid;
    }

    public void setClientWaiting(int client_waiting) {
        this.client_waiting = client_waiting;
    }

    public void setCombustible(String combustible) {
        this.combustible = combustible;
    }

    public void setDniFirma(String dnifirma) {
        this.dnifirma = dnifirma;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setFechaaviso(String fechaaviso) {
        this.fechaaviso = fechaaviso;
    }

    public void setFechacaducidad(String fechacaducidad) {
        this.fechacaducidad = fechacaducidad;
    }

    public void setFechaentrega(String fechaentrega) {
        this.fechaentrega = fechaentrega;
    }

    public void setFecultimaactu(String fecultimaactu) {
        this.fecultimaactu = fecultimaactu;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public void setHoraentrega(String horaentrega) {
        this.horaentrega = horaentrega;
    }

    public void setId_cliente(String id_cliente) {
        this.id_cliente = id_cliente;
    }

    public void setId_empresa(String id_empresa) {
        this.id_empresa = id_empresa;
    }

    public void setId_matricula(String id_matricula) {
        this.id_matricula = id_matricula;
    }

    public void setId_ra_recepcion(String id_ra_recepcion) {
        this.id_ra_recepcion = id_ra_recepcion;
    }

    public void setId_receptor(String id_receptor) {
        this.id_receptor = id_receptor;
    }

    public void setInvierno(int invierno) {
        this.invierno = invierno;
    }

    /**
     * Stores the raw date; formatting happens only in getItv, when the request is built.
     */
    public void setItv(String v) { this.fechaItv = v; }

    public void setKeytag(String keytag) {
        this.keytag = keytag;
    }

    public void setKms(String kms) {
        this.kms = kms;
    }

    public void setLimpias(Double limpias) {
        this.limpias = limpias;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public void setNomFirma(String nomfirma) {
        this.nomfirma = nomfirma;
    }

    public void setNor(String nor) {
        this.nor = nor;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes by the caller reach
     * the request.
     */
    public void setPlanningList(ArrayList<Planning> planningList) {
        this.planningList = planningList;
    }

    public void setPlanning_column_id(long planning_column_id) {
        this.planning_column_id = planning_column_id;
    }

    public void setPrint(int print) {
        this.print = print;
    }

    /**
     * Passing a non-null config switches fillRequestParams to the seven-key print output; passing
     * null returns to the single print flag.
     */
    public void setPrintConfig(PrintConfig printConfig) {
        this.printConfig = printConfig;
    }

    public void setRearTyreAspectRatio(int rear_tyre_aspect_ratio) {
        this.rear_tyre_aspect_ratio = rear_tyre_aspect_ratio;
    }

    public void setRearTyreBrand(String rear_tyre_brand) {
        this.rear_tyre_brand = rear_tyre_brand;
    }

    public void setRearTyreDiameter(int rear_tyre_diameter) {
        this.rear_tyre_diameter = rear_tyre_diameter;
    }

    public void setRearTyreLoadIndex(String rear_tyre_load_index) {
        this.rear_tyre_load_index = rear_tyre_load_index;
    }

    public void setRearTyreSpeedRating(String rear_tyre_speed_rating) {
        this.rear_tyre_speed_rating = rear_tyre_speed_rating;
    }

    public void setRearTyreWidth(int rear_tyre_width) {
        this.rear_tyre_width = rear_tyre_width;
    }

    public void setRefrigerante(Double refrigerante) {
        this.refrigerante = refrigerante;
    }

    /**
     * Zero is treated like null here: running_hours is left out of the request for both values.
     */
    public void setRunningHours(Double runningHours) {
        this.runningHours = runningHours;
    }

    public void setSaveClientData(int save_client_data) {
        this.save_client_data = save_client_data;
    }

    public void setSecFuel(Double sec_fuel) {
        this.sec_fuel = sec_fuel;
    }

    public void setSectionId(Long sectionid) {
        this.sectionid = sectionid;
    }

    /**
     * Overrides the default of 1 used when nothing is set; null is sent as a JSON null value.
     */
    public void setSpareTyre(Integer spare_tyre) {
        this.spare_tyre = spare_tyre;
    }

    public void setSteeringWheel(Double steering_wheel) {
        this.steering_wheel = steering_wheel;
    }

    public void setSubstitucion(int substitucion) {
        this.substitucion = substitucion;
    }

    public void setSucio(int sucio) {
        this.sucio = sucio;
    }

    /**
     * Stores the raw date; getTachograph_date formats it, unless it is empty, when the request is
     * built.
     */
    public void setTachograph_date(String tachograph_date) { this.tachograph_date = tachograph_date; }

    public void setTextoLegalAceptado(int texto_legal_aceptado) {
        this.texto_legal_aceptado = texto_legal_aceptado;
    }

    public void setTipohoja(String tipohoja) {
        this.tipohoja = tipohoja;
    }

    public void setTyreAspectRatio(int tyre_aspect_ratio) {
        this.tyre_aspect_ratio = tyre_aspect_ratio;
    }

    public void setTyreBrand(String tyre_brand) {
        this.tyre_brand = tyre_brand;
    }

    public void setTyreDiameter(int tyre_diameter) {
        this.tyre_diameter = tyre_diameter;
    }

    public void setTyreLoadIndex(String tyre_load_index) {
        this.tyre_load_index = tyre_load_index;
    }

    public void setTyreSpeedRating(String tyre_speed_rating) {
        this.tyre_speed_rating = tyre_speed_rating;
    }

    public void setTyreWidth(int tyre_width) {
        this.tyre_width = tyre_width;
    }

    /**
     * Keeps the caller's list reference, so wheels added to it afterwards still reach the next
     * request.
     */
    public void setWheels(ArrayList<WFWheel> wheels) {
        this.wheels = wheels;
    }

    public void setWorkshopId(long workshop_id) {
        this.workshop_id = workshop_id;
    }
}
