/*
 * Asks the SyncGDPR server method for the clients that match a set of search values, and turns the
 * JSON reply into Client objects. The setters must be called before fillRequestParams runs, since
 * it reads the six search fields into the request body along with the GET_CLIENTS operation.
 * processJSON then rebuilds the shared clientes list from result.clients. For each client it also
 * fills the birth date, the contact-method flags, the consents with their options, and the
 * legal-text authorizations.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Client;
import ifs.ra.obj.LegalTextsAuthorizations;
import ifs.ra.obj.OpcionTextoLegal;
import ifs.ra.obj.TextoLegal;

import java.util.ArrayList;

public class SyncHandlerGetClientsGdprApi extends SyncHandler {
    /**
     * Each search field starts as "", so any criterion the caller never sets is sent as an empty
     * string and not as JSON null.
     */
    private String vatNumber = "";
    private String mail = "";
    private String mobile = "";
    private String phone = "";
    private String fullName = "";
    private String department = "";
    /**
     * processJSON clears and refills this one list, so a reference taken earlier through
     * getClientes sees the new contents.
     */
    private ArrayList<Client> clientes = new ArrayList<Client>();

    public SyncHandlerGetClientsGdprApi(Context activity, SyncHandlerDelegate d) {
        super(activity, d);
    }

    @Override
    protected void fillRequestParams(ObjectMapper omapper, ObjectNode on) {
        // The base parameters go in first, and then this call's operation and search values are
        // added to the same node.
        super.fillRequestParams(omapper, on);

        on.put("operation", "GET_CLIENTS");
        on.put("vat_number", getVatNumber());
        on.put("mail", getMail());
        on.put("mobile", getMobile());
        on.put("telephone", getPhone());
        on.put("full_name", getFullName());
        on.put("department", getDepartment());
    }

    @Override
    protected boolean processJSON(JsonNode root) {
        // The reply must contain a result node, because result.has below is called on it with no
        // null check.
        JsonNode result = root.get("result");

        Client cli;
        JsonNode node = null;

        // Clearing first means a reply with no clients key leaves the list empty and does not keep
        // clients from an earlier response.
        getClientes().clear();

        if(result.has("clients")){
            for(JsonNode client: result.get("clients")){
                cli = new Client();

                cli.setId(longFromJSON("id",client));
                cli.setVat_number(stringFromJSON("vat_number",client));
                cli.setNombre(stringFromJSON("firstname",client));
                cli.setAddress(stringFromJSON("address",client));
                cli.setAddress_extension(stringFromJSON("address_extension", client));
                cli.setCp(stringFromJSON("postal_code",client));
                cli.setTelephone(stringFromJSON("telephone",client));
                cli.setMobile(stringFromJSON("mobile",client));
                cli.setCity(stringFromJSON("city",client));
                cli.setMail(stringFromJSON("mail",client));
                cli.setObservaciones(stringFromJSON("obervaciones",client));
                cli.setLastname(stringFromJSON("lastname",client));
                cli.setSecondlastname(stringFromJSON("secondlastname",client));
                cli.setCompany(stringFromJSON("company",client));
                cli.setState(stringFromJSON("state",client));
                cli.setCountry(stringFromJSON("country",client));
                cli.lang = stringFromJSON("lang",client);
                // These int values are cast to short, so any value outside the short range wraps
                // around.
                cli.send_commercial = (short)intFromJSON("send_commercial",client);
                cli.contact_method = (short)intFromJSON("contact_method",client);
                cli.type = (short)intFromJSON("type",client);
                cli.comments = stringFromJSON("comments",client);
                cli.setNumberFamilyMembers(intFromJSON("number_family_members",client));
                cli.dms_id = stringFromJSON("dms_id",client);
                cli.dms_client_type = stringFromJSON("client_type",client);

                // The birth date is parsed only when the value is neither empty nor the text
                // "null"; any other value must look like yyyy-MM-dd, or the substring and parseInt
                // calls below throw.
                if(!stringFromJSON("birthdate",client).isEmpty() &&
                        !stringFromJSON("birthdate",client).equals("") &&
                        !stringFromJSON("birthdate",client).equals("null")){
                    String date = stringFromJSON("birthdate",client);

                    // A time part after a T is dropped, so "1985-03-07T00:00:00" becomes
                    // "1985-03-07".
                    if(date.contains("T"))
                        date = date.substring(0,date.indexOf("T"));

                    // Fecha en formato yyyy-MM-dd
                    int anio = Integer.parseInt(date.substring(0,date.indexOf("-")));
                    // The month is the text between the first dash and the last dash, so
                    // "1985-03-07" gives 3.
                    int mes = Integer.parseInt(date.substring(date.indexOf("-")+1,date.lastIndexOf("-")));
                    int dia = Integer.parseInt(date.substring(date.lastIndexOf("-") + 1));

                    // The parts are rebuilt as day/month/year with no zero padding, so the example
                    // becomes "7/3/1985" before it is turned into the long stored as the birth
                    // date.
                    String newdate = dia + "/" + mes + "/" + anio;

                    long time = Utils.getLongTimestampFromString(newdate);

                    cli.setBirthDate(time);
                }else{
                    // Without a usable value the birth date is set to null, not to 0.
                    cli.setBirthDate(null);
                }

                // When contact_method_config is missing, the five per-channel contact fields are
                // left as the new Client has them.
                if(client.has("contact_method_config")){
                    node = client.get("contact_method_config");
                    cli.contact_method_mail = (short) intFromJSON("contact_mail",node);
                    cli.contact_method_sms = (short) intFromJSON("sms",node);
                    cli.contact_method_telephone = (short) intFromJSON("telephone",node);
                    cli.contact_method_postal_mail = (short) intFromJSON("postal_mail",node);
                    cli.contact_method_whatsapp = (short) intFromJSON("whatsapp",node);

                }

                cli.dms_id = stringFromJSON("dms_id",client);

                // Each consent becomes a TextoLegal, and its options array, if present, becomes
                // its OpcionTextoLegal list.
                cli.getConsents().clear();
                if(client.has("consents")){
                    for(JsonNode cons:client.get("consents")){
                        TextoLegal tLegal = new TextoLegal();

                        tLegal.setId(longFromJSON("id",cons));
                        tLegal.setIdEmpresa(intFromJSON("branch_id",cons));
                        tLegal.setTexto(stringFromJSON("text",cons));
                        tLegal.setTipo(intFromJSON("type",cons));
                        tLegal.setPosicion(intFromJSON("position",cons));
                        tLegal.setOrden(intFromJSON("rank",cons));
                        tLegal.setValores(stringFromJSON("values",cons));
                        tLegal.setGdpr(intFromJSON("gdpr",cons));
                        tLegal.setQuestion(stringFromJSON("question",cons));

                        tLegal.getOpciones().clear();
                        if(cons.has("options")){
                            for(JsonNode opcion:cons.get("options")){
                                OpcionTextoLegal op = new OpcionTextoLegal();
                                op.setId(longFromJSON("id",opcion));
                                op.setDescripcion(stringFromJSON("description",opcion));
                                op.setSeleccionado(intFromJSON("selected",opcion));

                                tLegal.getOpciones().add(op);
                            }
                        }

                        cli.getConsents().add(tLegal);
                    }
                }

                // Each authorization entry keeps only its transfer flag (read as an int) and its
                // brand text.
                cli.getLegalTextsAuthorizations().clear();
                if(client.has("legalTextsAuthorizations")) {

                    for(JsonNode auth:client.get("legalTextsAuthorizations")) {

                        LegalTextsAuthorizations lTextsAuthorization = new LegalTextsAuthorizations();

                        lTextsAuthorization.setAuthorizationTransfer(intFromJSON("authorizationTransfer",auth));
                        lTextsAuthorization.setAuthorizationBrand(stringFromJSON("authorizationBrand",auth));

                        cli.getLegalTextsAuthorizations().add(lTextsAuthorization);
                    }
                }

                this.getClientes().add(cli);
            }
        }

        // Parsing that finishes always reports success, even when no clients were found.
        return true;
    }

    public ArrayList<Client> getClientes() {
        return clientes;
    }

    public String getDepartment() {
        return department;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMail() {
        return mail;
    }

    @Override
    protected String getMethod() {
        // The server method is fixed; the operation field in the request picks GET_CLIENTS within
        // it.
        return "SyncGDPR";
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    /**
     * The list given here is the one the next processJSON clears and fills.
     */
    public void setClientes(ArrayList<Client> clientes) {
        this.clientes = clientes;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

}
