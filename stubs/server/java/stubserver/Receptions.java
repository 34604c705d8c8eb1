/*
 * Stand-in for the app's backend, for tests and local runs: clients and vehicles, receptions and
 * their workfiles, workshop extensions, deliveries, self-receptions, out-of-workshop and rent-a-car
 * entries, with what hangs on them (damages, wheels, checklists, legal texts, media, comments,
 * test drives, GDPR). Source 0 is the reception's side of a workfile and 1 the workshop's, as the
 * app sends it.
 */
package stubserver;

import static stubserver.Accounts.iter;
import static stubserver.Accounts.last;
import static stubserver.Accounts.with;
import static stubserver.Api.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class Receptions {
    static final int RECEPTION = 0, EXTENSION = 1, RENTACAR = 2, DELIVERY = 5;
    static final int WF_OPEN = 1, WF_RECEIVED = 2, WF_REPARATION = 3, WF_DONE = 16;
    /** A delivery under way and a delivered car: the homes open the delivery at 9 and its report above 10. */
    static final int WF_DELIVERING = 9, WF_DELIVERED = 11;
    private static final Set<String> CLIENT_KEYS = Set.of("vat_number", "firstname", "lastname", "secondlastname", "address",
            "address_extension", "telephone", "city", "state", "country", "mobile", "mail", "postal_code", "company", "lang",
            "send_commercial", "contact_method", "contact_method_config", "type", "comments", "country_id", "country_iso",
            "birthdate", "obervaciones", "number_family_members", "vehicle_client_type", "dms_id", "payment_method");
    private static final Set<String> VEHICLE_KEYS = Set.of("plate", "brand", "brand_id", "model", "model_id", "technical_model",
            "vin", "color", "plate_date", "production_date", "motor_code", "fleet", "model_year", "vehicle_comments", "kms",
            "warranty_end_date", "warranty_extension_date", "motor_type_id", "dms_vehicle_id", "itv", "tachograph_date", "extras");

    private final Api api;
    private final Store db;

    Receptions(Api api) {
        this.api = api;
        this.db = api.db;
        clients();
        vehicles();
        receptions();
        workfiles();
        extensions();
        deliveries();
        damagesAndWheels();
        checklistsAndLegal();
        media();
        comments();
        testDrives();
    }

    private Lines lines() {
        return api.lines;
    }

    // ---------------------------------------------------------------- clients and vehicles

    /** Sent for remote acceptance, a reception or delivery gets the code of the client's acceptance link once. */
    private static void acceptanceCode(ObjectNode x) {
        if (l(x, "acceptance_contact_method") > 0 && s(x, "code").isEmpty())
            x.put("code", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
    }

    private static ObjectNode pick(JsonNode a, Set<String> keys) {
        ObjectNode x = Store.JSON.createObjectNode();
        a.fields().forEachRemaining(e -> {
            if (keys.contains(e.getKey())) x.set(e.getKey(), e.getValue());
        });
        return x;
    }

    private void unique(String coll, String field, JsonNode a, long self) {
        String v = s(a, field);
        if (!v.isBlank() && db.find(coll, x -> l(x, "id") != self && s(x, field).equalsIgnoreCase(v)).size() > 0)
            throw new Err("00010_ELEMENT_ALREADY_EXISTS", field);
    }

    private ObjectNode saveClient(long id, ObjectNode fields) {
        if (fields.has("client_comments")) fields.set("comments", fields.get("client_comments"));
        unique("clients", "vat_number", fields, id);
        if (id <= 0) return db.add("clients", fields);
        ObjectNode c = need("clients", id, "id");
        if (l(c, "read_only") == 1) throw new Err("02038_CLIENT_IS_READONLY", "id");
        return db.update("clients", id, fields);
    }

    private ObjectNode saveVehicle(long id, ObjectNode fields) {
        if (fields.has("license_plate_date")) fields.set("plate_date", fields.get("license_plate_date"));
        unique("vehicles", "plate", fields, id);
        unique("vehicles", "vin", fields, id);
        ObjectNode brand = db.get("brands", l(fields, "brand_id"));
        if (brand != null) fields.put("brand", s(brand, "brand"));
        ObjectNode model = db.get("models", l(fields, "model_id"));
        if (model != null) fields.put("model", s(model, "model"));
        ObjectNode motor = db.get("motor_types", l(fields, "motor_type_id"));
        if (motor != null) fields.put("code_motor_type", s(motor, "code"));
        if (id <= 0) return db.add("vehicles", fields);
        ObjectNode v = need("vehicles", id, "id");
        if (fields.has("kms") && l(fields, "kms") != l(v, "kms")) fields.put("previous_mileage", l(v, "kms"));
        return db.update("vehicles", id, fields);
    }

    ObjectNode need(String coll, long id, String field) {
        ObjectNode x = db.get(coll, id);
        if (x == null) throw new Err("00008_ELEMENT_NOT_FOUND", field);
        return x;
    }

    /** A client as the client lists read it. */
    ObjectNode clientOut(ObjectNode c) {
        ObjectNode out = c.deepCopy();
        if (!out.has("contact_method_config")) out.set("contact_method_config", o("contact_mail", 0, "sms", 0, "telephone", 0, "postal_mail", 0, "whatsapp", 0));
        out.put("client_type", l(c, "type"));
        out.put("birthdate", secs(s(c, "birthdate")));
        return out;
    }

    List<ObjectNode> clientsOf(ObjectNode v) {
        List<ObjectNode> out = new ArrayList<>();
        if (v == null) return out;
        ObjectNode owner = db.get("clients", l(v, "client_id"));
        if (owner != null) out.add(owner);
        for (JsonNode id : v.path("client_ids")) {
            ObjectNode c = db.get("clients", id.asLong());
            if (c != null && !out.contains(c)) out.add(c);
        }
        return out;
    }

    private void clients() {
        api.on("addclientematricula", r -> {
            ObjectNode cf = pick(r.a, CLIENT_KEYS), vf = pick(r.a, VEHICLE_KEYS);
            if (r.a.has("client_comments")) cf.set("comments", r.a.get("client_comments"));
            if (r.a.has("dms_client_id")) cf.set("dms_id", r.a.get("dms_client_id"));
            long vehicleId = l(r.a, "id_plate");
            unique("vehicles", "plate", vf, vehicleId);
            unique("vehicles", "vin", vf, vehicleId);
            ObjectNode c = saveClient(l(r.a, "client_id"), cf);
            vf.put("client_id", l(c, "id"));
            ObjectNode v = saveVehicle(vehicleId, vf);
            if (l(r.a, "id_schedule") > 0 && db.get("schedules", l(r.a, "id_schedule")) != null)
                db.get("schedules", l(r.a, "id_schedule")).put("id_plate", l(v, "id")).put("id_client", l(c, "id"));
            return o("id", l(v, "id"), "id_cliente", String.valueOf(l(c, "id")));
        });
        // Client (short form) and UpdateClient (the full form with the vehicle) share client-edit.
        api.on("client-add", r -> {
            ObjectNode c = saveClient(0, pick(r.a, CLIENT_KEYS));
            link(r, c);
            return idOf(c);
        });
        api.on("client-edit", r -> {
            ObjectNode c = saveClient(l(r.a, "id"), pick(r.a, CLIENT_KEYS));
            link(r, c);
            ObjectNode res = idOf(c);
            if (l(r.a, "id_matricula") > 0) {
                ObjectNode vf = pick(r.a, VEHICLE_KEYS);
                if (l(vf, "client_id") == 0 && l(db.get("vehicles", l(r.a, "id_matricula")), "client_id") == 0) vf.put("client_id", l(c, "id"));
                saveVehicle(l(r.a, "id_matricula"), vf);
                long rec = l(r.a, "reception_id");
                res.put("url_imagen_desperfectos", damagesUrl(r, rec, RECEPTION));
            }
            return res;
        });
        api.on("client-update_payment_method", r -> idOf(need("clients", l(r.a, "id"), "id").put("payment_method", l(r.a, "payment_method"))));
        api.on("getclientera", r -> {
            List<ObjectNode> found;
            if (l(r.a, "id") > 0) found = List.of(need("clients", l(r.a, "id"), "id"));
            else if (l(r.a, "vehicle_id") > 0) found = clientsOf(db.get("vehicles", l(r.a, "vehicle_id")));
            else found = s(r.a, "filter").isBlank() ? List.of() : db.find("clients",
                    x -> like(x, s(r.a, "filter"), "vat_number", "firstname", "lastname", "company", "mail", "mobile", "telephone"));
            if (found.isEmpty()) throw new Err("00008_ELEMENT_NOT_FOUND", l(r.a, "id") > 0 ? "id" : "filter");
            return o("items", arr(found.stream().map(this::clientOut).toList()));
        });
        api.on("vehicle-get_clients", r -> o("clients", arr(clientsOf(need("vehicles", l(r.a, "id"), "id")).stream()
                .map(this::clientOut).toList())));
        api.on("autoreceptions-update_client_data", r -> {
            ObjectNode c = need("clients", l(r.a, "id"), "id");
            c.put("telephone", s(r.a, "telephone")).put("mail", s(r.a, "mail"));
            return idOf(c);
        });
        api.on("gdpr-add_client_vehicle", r -> {
            ObjectNode cf = pick(r.a, CLIENT_KEYS);
            if (r.a.has("nif")) cf.set("vat_number", r.a.get("nif"));
            ObjectNode c = db.first("clients", "vat_number", s(cf, "vat_number"));
            c = s(cf, "vat_number").isBlank() || c == null ? db.add("clients", cf) : db.update("clients", l(c, "id"), cf);
            if (!s(r.a, "plate").isBlank()) {
                ObjectNode vf = pick(r.a, VEHICLE_KEYS);
                vf.put("client_id", l(c, "id"));
                ObjectNode v = db.first("vehicles", "plate", s(r.a, "plate"));
                saveVehicle(v == null ? 0 : l(v, "id"), vf);
            }
            ObjectNode g = db.add("gdpr", o("client_id", l(c, "id"), "branch_id", l(r.a, "branch_id"), "brand_id", l(r.a, "brand_id"),
                    "department", s(r.a, "department"), "status", 0));
            ObjectNode b = db.get("branches", l(r.a, "branch_id"));
            return o("client_gdpr_id", l(g, "id"), "client_id", l(c, "id"), "branch_name", s(b, "nomemp"),
                    "items", arr(legalTexts(l(r.a, "branch_id"), l(r.a, "brand_id"), -1).stream().filter(x -> l(x, "gdpr") == 1)
                            .map(x -> englishLegal(x, null)).toList()));
        });
        api.on("gdpr-close_client_gdpr", r -> {
            ObjectNode g = need("gdpr", l(r.a, "client_gdpr_id"), "client_gdpr_id");
            g.setAll(rec(r));
            g.put("status", 1);
            return idOf(g);
        });
        api.on("syncgdpr-get_clients", r -> o("clients", arr(db.find("clients", x -> !s(r.a, "vat_number").isBlank() && s(x, "vat_number").equalsIgnoreCase(s(r.a, "vat_number"))
                || !s(r.a, "mail").isBlank() && s(x, "mail").equalsIgnoreCase(s(r.a, "mail"))
                || !s(r.a, "mobile").isBlank() && s(x, "mobile").equals(s(r.a, "mobile"))
                || !s(r.a, "telephone").isBlank() && s(x, "telephone").equals(s(r.a, "telephone"))
                || !s(r.a, "full_name").isBlank() && like(o("n", s(x, "firstname") + " " + s(x, "lastname")), s(r.a, "full_name"), "n"))
                .stream().map(c -> {
                    ObjectNode out = clientOut(c);
                    out.put("client_type", String.valueOf(l(c, "type")));
                    out.put("birthdate", isoDate(s(c, "birthdate")));
                    ObjectNode g = last(db.where("gdpr", "client_id", l(c, "id")));
                    // The answers stored on the client's last GDPR record, on their texts.
                    out.set("consents", arr(g == null ? List.of() : iter(g.path("legaltexts")).stream()
                            .filter(t -> db.get("legal_texts", l(t, "id")) != null)
                            .map(t -> englishLegal(db.get("legal_texts", l(t, "id")), t)).toList()));
                    out.set("legalTextsAuthorizations", Store.JSON.createArrayNode());
                    return out;
                }).toList())));
    }

    /** Client-add/-edit with a vehicle_id links the client to that vehicle. */
    private void link(Req r, ObjectNode c) {
        ObjectNode v = db.get("vehicles", l(r.a, "vehicle_id"));
        if (v == null || l(v, "client_id") == l(c, "id")) return;
        if (l(v, "client_id") == 0) v.put("client_id", l(c, "id"));
        else if (iter(v.path("client_ids")).stream().noneMatch(x -> x.asLong() == l(c, "id"))) v.withArray("client_ids").add(l(c, "id"));
    }

    /** A date as the consents API answers it: yyyy-MM-dd, or "" when none (stored as Unix seconds, 0 for none). */
    static String isoDate(String date) {
        if (!date.matches("-?\\d+")) return date;
        long seconds = Long.parseLong(date);
        return seconds == 0 ? "" : java.time.Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    static Long secs(String date) {
        if (date.matches("-?\\d+")) return Long.parseLong(date);
        LocalDate dd = day(date);
        return dd == null ? null : dd.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** A vehicle with its owner's data flattened in, as vehicle-get and getbastidor read it. */
    ObjectNode vehicleOut(ObjectNode v, Req r, boolean dateSeconds) {
        ObjectNode out = Store.JSON.createObjectNode();
        ObjectNode c = db.get("clients", l(v, "client_id"));
        if (c != null) {
            out.setAll(clientOut(c));
            out.put("client_comments", s(c, "comments"));
        }
        out.setAll(v);
        out.put("client_id", c == null ? 0 : l(c, "id"));
        out.put("comments", s(v, "vehicle_comments"));
        ObjectNode brand = db.get("brands", l(v, "brand_id"));
        if (brand != null) for (String k : new String[]{"brand_color", "secondary_brand_color", "brand_text_color", "oficial", "ws_campanas", "vehicle_type_id"})
            if (brand.has(k)) out.set(k, brand.get(k));
        out.put("logo_marca", r.base + "/wsaux/Service.svc/GetImage?action=brand&id=" + l(v, "brand_id") + "&validation_key=" + r.key);
        out.put("url_imagen_desperfectos", damagesUrl(r, 0, RECEPTION));
        out.put("plate_id", l(v, "id"));
        if (dateSeconds) for (String k : new String[]{"plate_date", "production_date", "itv", "tachograph_date", "birthdate",
                "warranty_end_date", "warranty_extension_date"}) out.put(k, secs(s(out, k)));
        return out;
    }

    private ObjectNode vehicleDetail(ObjectNode v, Req r) {
        return vehicleDetail(v, r, l(r.a, "finalizadas") == 1);
    }

    private ObjectNode vehicleDetail(ObjectNode v, Req r, boolean finished) {
        ObjectNode out = vehicleOut(v, r, true);
        List<ObjectNode> recs = db.where("receptions", "id_matricula", l(v, "id"));
        out.set("items", arr(recs.stream().filter(x -> finished || l(x, "finalizada") != 1)
                .map(x -> {
                    // Each row carries its workfile's status and the workfile's latest workshop extension.
                    ObjectNode row = with(x, "id", String.valueOf(l(x, "id")));
                    ObjectNode rowWf = db.get("workfiles", l(x, "workfile_id"));
                    ObjectNode rowExt = rowWf == null ? null : last(db.where("extensions", "workfile_id", l(rowWf, "id")));
                    row.put("workfile_status", l(rowWf, "status"));
                    row.put("reparation_id", l(rowExt, "id"));
                    return row;
                }).toList()));
        ObjectNode wf = last(db.where("workfiles", "plate_id", l(v, "id")));
        out.put("last_workfile_status", wf == null ? -1 : l(wf, "status"));
        out.put("last_workfile_id", l(wf, "id"));
        out.put("last_workfile_date", l(wf, "created"));
        out.put("last_workfile_nor", s(wf, "nor"));
        ObjectNode ext = wf == null ? null : last(db.where("extensions", "workfile_id", l(wf, "id")));
        out.put("last_reparation_id", l(ext, "id"));
        ObjectNode next = db.find("schedules", x -> l(x, "id_plate") == l(v, "id") && db.first("receptions", "id_schedule", l(x, "id")) == null)
                .stream().findFirst().orElse(null);
        out.put("schedule_id", l(next, "id"));
        out.put("start_date", next == null ? 0L : secs(s(next, "start_date")));
        out.set("clients", arr(clientsOf(v).stream().map(this::clientOut).toList()));
        ObjectNode rent = last(db.where("rentacar_entries", "vehicle_id", l(v, "id")));
        if (rent != null) out.set("current_rentacar", rent);
        // A quotation made for the vehicle that no reception has taken up yet.
        db.find("quotations", x -> l(x, "vehicle_id") == l(v, "id") && db.first("receptions", "quotation_id", l(x, "id")) == null)
                .stream().findFirst().ifPresent(q -> out.set("quotation", q));
        return out;
    }

    private List<ObjectNode> vehiclesLike(String plate) {
        String p = plate.replace(" ", "").replace("-", "");
        return db.find("vehicles", x -> l(x, "deleted") != 1 && s(x, "plate").replace(" ", "").replace("-", "").toUpperCase().contains(p.toUpperCase()));
    }

    private void vehicles() {
        api.on("vehicle-get", r -> {
            if (l(r.a, "id") > 0) return vehicleDetail(need("vehicles", l(r.a, "id"), "id"), r);
            String plate = s(r.a, "plate").trim();
            if (plate.isEmpty()) throw new Err("00008_ELEMENT_NOT_FOUND", "plate");
            List<ObjectNode> found = vehiclesLike(plate);
            List<ObjectNode> exact = found.stream().filter(x -> s(x, "plate").equalsIgnoreCase(plate)).toList();
            if (exact.size() == 1) return vehicleDetail(exact.get(0), r);
            if (found.isEmpty()) throw new Err("00008_ELEMENT_NOT_FOUND", "plate");
            return o("plates", arr(found.stream().map(x -> vehicleOut(x, r, true)).toList()));
        });
        api.on("vehicle-search_vehicle_and_workfiles", r -> {
            List<ObjectNode> found = vehiclesLike(s(r.a, "plate").trim());
            if (found.isEmpty() || s(r.a, "plate").isBlank()) throw new Err("00008_ELEMENT_NOT_FOUND", "plate");
            if (found.size() > 1) return o("plates", arr(found.stream().map(x -> vehicleOut(x, r, true)).toList()));
            // The agenda lists the vehicle's open and, on request, finished receptions from this one answer.
            ObjectNode out = vehicleDetail(found.get(0), r, true);
            out.set("workfiles", arr(db.where("workfiles", "plate_id", l(found.get(0), "id")).stream().map(w -> {
                ObjectNode c = db.get("clients", l(w, "client_id"));
                return o("id", l(w, "id"), "status", l(w, "status"), "modified", l(w, "modified"), "delivery_date", secs(s(w, "delivery_date")),
                        "nor", s(w, "nor"), "client_name", (s(c, "firstname") + " " + s(c, "lastname")).trim(),
                        "plate", s(found.get(0), "plate"), "vin", s(found.get(0), "vin"));
            }).toList()));
            return out;
        });
        api.on("vehicle-edit", r -> {
            ObjectNode vf = pick(r.a, VEHICLE_KEYS);
            if (r.a.has("client_id")) vf.put("client_id", l(r.a, "client_id"));
            if (l(r.a, "client_id") > 0) need("clients", l(r.a, "client_id"), "client_id");
            return idOf(saveVehicle(l(r.a, "id"), vf));
        });
        api.on("getbastidor", r -> {
            String vin = s(r.a, "vin").trim(), plate = s(r.a, "plate").trim();
            ObjectNode v = db.find("vehicles", x -> !vin.isEmpty() && s(x, "vin").equalsIgnoreCase(vin)
                    || vin.isEmpty() && !plate.isEmpty() && s(x, "plate").equalsIgnoreCase(plate)).stream().findFirst().orElse(null);
            if (v != null) return vehicleOut(v, r, false);
            // Not held: decode the VIN's manufacturer code (its first three characters) from the seed.
            ObjectNode wmi = vin.length() >= 3 ? db.first("vin_decoder", "wmi", vin.substring(0, 3).toUpperCase()) : null;
            if (wmi == null) throw new Err("00008_ELEMENT_NOT_FOUND", vin.isEmpty() ? "plate" : "vin");
            ObjectNode brand = db.get("brands", l(wmi, "brand_id"));
            return o("vin", vin, "plate", plate, "brand_id", l(wmi, "brand_id"), "brand", s(brand, "brand"), "plate_id", 0,
                    "model_year", vin.length() >= 10 ? 2001 + "123456789ABCDEFGHJKLMNPRSTVWXY".indexOf(vin.toUpperCase().charAt(9)) : 0,
                    "from_vin_decoder", 1);
        });
        api.on("vehicle-get_vehicle_history", r -> {
            ArrayNode items = Store.JSON.createArrayNode();
            for (ObjectNode rec : db.where("receptions", "id_matricula", l(r.a, "id")))
                for (ObjectNode line : lines().linesOf(l(rec, "id"), RECEPTION))
                    items.add(o("id", l(line, "id"), "date", s(rec, "fecha"), "km", s(rec, "kms"), "description", s(line, "description"),
                            "units", d(line, "units"), "price", String.valueOf(d(line, "price")), "discount", String.valueOf(d(line, "discount")),
                            "final_amount", String.valueOf(d(line, "final_amount"))));
            return o("items", items);
        });
        api.on("model-list", r -> o("items", arr(db.find("models", x -> argsMatch(r, x, "brand_id") && like(x, s(r.a, "filter"), "model")))));
        api.on("motortype-get_motor_types", r -> o("motor_types", arr(db.find("motor_types", x -> argsMatch(r, x, "brand_id", "model_id")))));
        api.on("avl-get", r -> {
            ObjectNode v = need("vehicles", l(r.a, "vehicle_id"), "vehicle_id");
            ObjectNode avl = db.first("avl", "vin", s(v, "vin"));
            if (avl == null) throw new Err("00008_ELEMENT_NOT_FOUND", "vehicle_id");
            return with(avl, "kms", String.valueOf(l(v, "kms")));
        });
        api.on("volkswagen-generate_link_ocw", r -> {
            ObjectNode link = db.add("ocw_links", o("vehicle_id", l(r.a, "vehicle_id"), "vin", s(r.a, "vin"), "mail", s(r.a, "mail")));
            return o("deep_link_url", r.base + "/ocw/enrol/" + l(link, "id"));
        });
        api.on("volkswagen-get_vehicle_status_ocw", r -> {
            String vin = s(r.a, "vin");
            boolean enrolled = !vin.isEmpty() && db.first("ocw_links", "vin", vin) != null;
            ObjectNode v = vin.isEmpty() ? null : db.first("vehicles", "vin", vin);
            ObjectNode st = o("enrolled", enrolled, "isConnectCapable", l(v, "connect_capable"), "serviceAppointmentActivation", enrolled,
                    "preferredDealer", enrolled, "workshopMode", l(v, "workshop_mode"), "errors", Store.JSON.createArrayNode(),
                    "licenses", Store.JSON.createArrayNode(), "functionsOnDemand", Store.JSON.createArrayNode());
            return o("found", vin.isEmpty() ? "false" : "true", "response", o(vin, st).toString());
        });
        api.on("wfmaintenanceprogram-list", r -> {
            ObjectNode wf = db.get("workfiles", l(r.a, "workfile_id"));
            ObjectNode v = wf == null ? null : db.get("vehicles", l(wf, "plate_id"));
            long km = l(r.a, "mileage");
            return o("maintenance_programs", arr(db.find("maintenance_programs", x -> (v == null || l(x, "brand_id") == 0 || l(x, "brand_id") == l(v, "brand_id"))
                    && (km == 0 || km >= l(x, "mileage_from") && km <= l(x, "mileage_until")))));
        });
    }

    // ---------------------------------------------------------------- receptions

    String damagesUrl(Req r, long ref, int source) {
        return r.base + "/wsaux/Service.svc/GetImage?action=desperfectos&id=" + ref + "&source=" + source + "&width=900&validation_key=" + r.key;
    }

    /** Branch columns under both the reception's and the extension/delivery names. */
    void branchFields(ObjectNode out, long branchId) {
        ObjectNode b = db.get("branches", branchId);
        if (b == null) return;
        String[][] names = {{"nomemp", "branch_name"}, {"cif_empresa", "branch_idnumber"}, {"direemp", "branch_address"},
                {"cpemp", "branch_postalcode"}, {"poblaemp", "branch_city"}, {"proemp", "branch_state"}, {"telemp", "branch_telephone"},
                {"web_empresa", "branch_web"}};
        for (String[] n : names) out.put(n[1], s(b, n[0]));
        out.put("nomemp", s(b, "nomemp"));
        out.put("cif_empresa", s(b, "cif_empresa"));
        out.put("direccio_empresa", s(b, "direemp"));
        out.put("cp_empresa", s(b, "cpemp"));
        out.put("poblacio_empresa", s(b, "poblaemp"));
        out.put("provincia_empresa", s(b, "proemp"));
        out.put("telefon_empresa", s(b, "telemp"));
        out.put("web_empresa", s(b, "web_empresa"));
        out.put("timetable", s(b, "timetable"));
        out.put("default_workshop_id", l(b, "default_workshop_id"));
        out.put("subdivision_id", l(b, "subdivision_id"));
        out.put("vat", d(b, "vat"));
        out.set("branch_workshops", arr(db.where("workshops", "branch_id", branchId)));
    }

    /** Vehicle, client and branch columns of a workfile, then the entity's own fields over them. */
    ObjectNode wide(ObjectNode entity, ObjectNode wf, Req r) {
        ObjectNode out = Store.JSON.createObjectNode();
        ObjectNode v = wf == null ? null : db.get("vehicles", l(wf, "plate_id"));
        if (v != null) out.setAll(vehicleOut(v, r, false));
        ObjectNode c = wf == null ? null : db.get("clients", l(wf, "client_id"));
        // client_name is the first name: the app joins client_lastname and client_secondlastname to it.
        out.put("client_name", s(c, "firstname"));
        out.put("client_lastname", s(c, "lastname"));
        out.put("client_secondlastname", s(c, "secondlastname"));
        out.put("client_id_number", s(c, "vat_number"));
        out.put("client", c == null ? "" : (s(c, "firstname") + " " + s(c, "lastname")).trim());
        out.put("id_matricula", l(v, "id"));
        out.put("license_plate_date", secs(s(v, "plate_date")));
        if (wf != null) branchFields(out, l(wf, "branch_id"));
        ObjectNode rec = wf == null ? null : db.get("receptions", l(wf, "reception_id"));
        if (rec != null && rec != entity) out.setAll(rec);
        out.put("advisor", s(db.get("users", l(rec, "id_receptor")), "nombre"));
        out.put("advisor_mail", s(db.get("users", l(rec, "id_receptor")), "mail"));
        out.setAll(entity);
        out.put("workfile_id", wf == null ? 0 : l(wf, "id"));
        out.put("workfile_status", l(wf, "status"));
        out.put("status", entity.has("status") ? l(entity, "status") : l(wf, "status"));
        out.put("nor", s(wf, "nor"));
        return out;
    }

    ObjectNode receptionOut(ObjectNode rec, Req r) {
        long id = l(rec, "id");
        ObjectNode wf = db.get("workfiles", l(rec, "workfile_id"));
        ObjectNode out = wide(rec, wf, r);
        out.put("id", String.valueOf(id));
        out.put("nombre", s(db.get("users", l(rec, "id_receptor")), "nombre"));
        out.put("url_imagen_desperfectos", damagesUrl(r, id, RECEPTION));
        out.put("vehicle_client_id", l(rec, "vehicle_client_id") > 0 ? l(rec, "vehicle_client_id") : l(rec, "id_cliente"));
        out.put("acceptance_contact_method", l(rec, "acceptance_contact_method"));
        ArrayNode checklists = checklists(id, RECEPTION, true);
        out.set("items", checklists);
        out.set("inspecciones", checklists);
        out.set("averias", lines().averias(id, RECEPTION));
        out.set("puntos_desperfectos", arr(damages(id, RECEPTION)));
        out.set("wheels", arr(db.where("wheels", "ref_id", id, "source", RECEPTION)));
        out.setAll(lines().counts(rec));
        ObjectNode v = db.get("vehicles", l(rec, "id_matricula"));
        out.put("previous_mileage", l(v, "previous_mileage"));
        out.put("menu_pricing", l(db.get("brands", l(v, "brand_id")), "menu_pricing"));
        out.set("client_status", arr(db.where("client_status", "client_id", l(rec, "id_cliente"))));
        out.set("maintenance_programs", arr(db.find("maintenance_programs", x -> l(x, "brand_id") == 0 || l(x, "brand_id") == l(v, "brand_id"))));
        ArrayNode campaigns = lines().campaignsFor(v, id, RECEPTION);
        out.set("campaigns", campaigns);
        out.put("has_campaigns", campaigns.size() > 0);
        out.put("has_deferred_sales", !lines().deferred(id).isEmpty());
        if (!out.has("planning")) out.set("planning", Store.JSON.createArrayNode());
        ObjectNode rent = v == null ? null : last(db.where("rentacar_entries", "vehicle_id", l(v, "id")));
        if (rent != null) out.set("current_rentacar", rent);
        out.put("modified", text(l(rec, "modified")));
        return out;
    }

    private void receptions() {
        api.on("addra", r -> {
            ObjectNode v = db.get("vehicles", l(r.a, "id_matricula"));
            if (v == null && !s(r.a, "plate").isBlank()) v = db.first("vehicles", "plate", s(r.a, "plate").trim().toUpperCase());
            if (v == null && s(r.a, "plate").isBlank()) throw new Err("06011_PLATE_IS_NOT_VALID", "plate");
            if (v == null) v = db.add("vehicles", o("plate", s(r.a, "plate").trim().toUpperCase(), "client_id", l(r.a, "id_cliente")));
            long vid = l(v, "id");
            ObjectNode open = db.find("receptions", x -> l(x, "id_matricula") == vid && l(x, "finalizada") != 1).stream().findFirst().orElse(null);
            if (open != null) return receptionOut(open, r);
            long client = l(r.a, "id_cliente") > 0 ? l(r.a, "id_cliente") : l(v, "client_id");
            long schedule = l(r.a, "id_schedule");
            if (schedule == 0 && l(r.a, "force_no_schedule") != 1) {
                ObjectNode today = db.find("schedules", x -> l(x, "id_plate") == vid && LocalDate.now().equals(day(s(x, "start_date")))).stream().findFirst().orElse(null);
                schedule = l(today, "id");
            }
            long branch = l(r.a, "branch_id") > 0 ? l(r.a, "branch_id") : r.user.path("branch_ids").path(0).asLong();
            ObjectNode wf = db.add("workfiles", o("plate_id", vid, "client_id", client, "branch_id", branch, "status", WF_OPEN,
                    "nor", "", "user_id", l(r.user, "id"), "workfile_type", l(r.a, "workfile_type")));
            ObjectNode rec = db.add("receptions", o("id_matricula", vid, "id_cliente", client, "branch_id", branch,
                    "id_receptor", l(r.a, "id_receptor") > 0 ? l(r.a, "id_receptor") : l(r.user, "id"), "id_schedule", schedule,
                    "autoreception", l(r.a, "autoreception"), "geocar_id", l(r.a, "geocar_id"), "workfile_type", l(r.a, "workfile_type"),
                    "quotation_id", l(r.a, "quotation"), "acceptance_contact_method", 0,
                    "workfile_id", l(wf, "id"), "fecha", nowText("dd/MM/yyyy HH:mm"), "fechaentrega", "", "horaentrega", "",
                    "kms", s(v, "kms"), "finalizada", 0, "guid", UUID.randomUUID().toString(), "tipohoja", "", "combustible", "",
                    "comentarios", "", "internal_comments", "", "acceptance_contact_method", 0, "importer_id", l(db.get("brands", l(v, "brand_id")), "importer_id")));
            rec.put("numero", String.format("RA%06d", l(rec, "id")));
            wf.put("reception_id", l(rec, "id"));
            for (ObjectNode cl : db.find("checklists", x -> l(x, "por_defecto") == 1 && s(x, "stage").equals("reception")
                    && (l(x, "brand_id") == 0 || l(x, "brand_id") == l(db.get("vehicles", vid), "brand_id"))))
                instantiate(cl, l(rec, "id"), RECEPTION);
            defaultWheels(l(rec, "id"), RECEPTION);
            // At the kiosk, the work the client asked for when booking becomes the reception's first actions.
            ObjectNode booked = l(r.a, "autoreception") == 1 ? db.get("schedules", schedule) : null;
            if (booked != null) for (JsonNode w : booked.path("requested_work"))
                db.add("actions", o("ref_id", l(rec, "id"), "source", RECEPTION, "status", 0, "descripcion", w.asText(), "description", w.asText()));
            return receptionOut(rec, r);
        });
        api.on("getrecepcion", r -> receptionOut(need("receptions", l(r.a, "id_ra"), "id_ra"), r));
        api.on("updatera", r -> {
            ObjectNode rec = need("receptions", l(r.a, "id_ra_recepcion"), "id_ra_recepcion");
            ObjectNode f = rec(r);
            f.remove(Set.of("id_ra_recepcion", "wheels", "planning", "legaltexts", "plate"));
            boolean finishing = l(f, "finalizada") == 1 && l(rec, "finalizada") != 1;
            rec.setAll(f);
            rec.put("modified", Store.now());
            acceptanceCode(rec);
            if (r.a.has("planning")) rec.set("planning", r.a.get("planning"));
            if (r.a.has("legaltexts")) rec.set("legaltexts", r.a.get("legaltexts"));
            updateWheels(r.a.path("wheels"));
            ObjectNode wf = db.get("workfiles", l(rec, "workfile_id"));
            if (wf != null) {
                if (l(r.a, "id_matricula") > 0) wf.put("plate_id", l(r.a, "id_matricula"));
                if (l(r.a, "id_cliente") > 0) wf.put("client_id", l(r.a, "id_cliente"));
                wf.put("nor", s(rec, "nor")).put("delivery_date", (s(rec, "fechaentrega") + " " + s(rec, "horaentrega")).trim());
                if (finishing) wf.put("status", WF_RECEIVED);
            }
            ObjectNode v = db.get("vehicles", l(rec, "id_matricula"));
            if (v != null && r.a.has("kms") && l(r.a, "kms") > 0 && l(r.a, "kms") != l(v, "kms"))
                v.put("previous_mileage", l(v, "kms")).put("kms", l(r.a, "kms"));
            // The vehicle's ITV and tachograph dates travel with the reception.
            for (String k : new String[]{"itv", "tachograph_date"}) if (v != null && !s(r.a, k).isEmpty()) v.put(k, s(r.a, k));
            ObjectNode c = db.get("clients", l(rec, "id_cliente"));
            if (c != null && l(r.a, "save_client_data") == 1 && !s(r.a, "email").isBlank()) c.put("mail", s(r.a, "email"));
            if (l(r.a, "print") == 1) db.add("prints", o("workfile_id", l(wf, "id"), "ref_id", l(rec, "id"), "source", RECEPTION));
            return o("id", l(rec, "id"));
        });
        api.on("autoreceptions-edit", r -> {
            ObjectNode rec = need("receptions", l(r.a, "id_ra_recepcion"), "id_ra_recepcion");
            ObjectNode f = rec(r);
            f.remove("id_ra_recepcion");
            rec.setAll(f);
            // The client's remark, which the app reads back as the reception's comentarios.
            if (f.has("observaciones")) rec.put("comentarios", s(f, "observaciones"));
            if (l(f, "finalizada") == 1) db.get("workfiles", l(rec, "workfile_id")).put("status", WF_RECEIVED);
            return idOf(rec);
        });
        api.on("deletera", r -> {
            long id = l(r.a, "id_ra_recepcion");
            ObjectNode rec = need("receptions", id, "id_ra_recepcion");
            if (l(rec, "finalizada") == 1) throw new Err("00015_ELEMENT_CANNOT_BE_DELETED", "id_ra_recepcion");
            lines().dropRef(id, RECEPTION);
            for (String c : new String[]{"damages", "wheels", "wf_checklists"})
                db.where(c, "ref_id", id, "source", RECEPTION).forEach(x -> db.remove(c, l(x, "id")));
            db.remove("workfiles", l(rec, "workfile_id"));
            db.remove("receptions", id);
            return o("id", id);
        });
        api.on("getopenreceptions", r -> o("items", arr(db.find("receptions", x -> l(x, "finalizada") != 1
                && inDays(s(x, "fecha"), s(r.a, "start_date"), s(r.a, "end_date")) && argsMatch(r, x, "branch_id")
                && (l(r.a, "id_advisor") == 0 || l(x, "id_receptor") == l(r.a, "id_advisor"))).stream().map(x -> {
            ObjectNode out = receptionOut(x, r);
            ObjectNode short_ = Store.JSON.createObjectNode();
            for (String k : new String[]{"id", "id_matricula", "numero", "fecha", "fechaentrega", "tipohoja", "id_receptor", "kms",
                    "section_id", "id_cliente", "branch_id", "client", "brand", "model", "modified", "plate", "nor", "vin", "code", "workfile_type"})
                short_.set(k, out.path(k));
            short_.put("advisor", s(out, "nombre"));
            return short_;
        }).toList())));
        api.on("getnor", r -> {
            ObjectNode rec = need("receptions", l(r.a, "id_ra"), "id_ra");
            if (s(rec, "nor").isBlank()) rec.put("nor", String.format("OR%06d", db.nextId("nor")));
            for (String k : new String[]{"fechaentrega", "horaentrega", "vehicle_client_id", "mechanic_id"})
                if (r.a.has(k)) rec.set(k, r.a.get(k));
            db.get("workfiles", l(rec, "workfile_id")).put("nor", s(rec, "nor"));
            return o("nor", s(rec, "nor"));
        });
        api.on("reception-resend_acceptance_link", r -> {
            ObjectNode rec = need("receptions", l(r.a, "id"), "id");
            rec.put("acceptance_contact_method", l(r.a, "acceptance_contact_method"));
            return idOf(db.add("acceptance_links", with(rec(r), "reception_id", l(rec, "id"))));
        });
        api.on("validardatosrecepcion", r -> {
            long id = l(r.a, "id");
            int source = (int) l(r.a, "source") == EXTENSION || (int) l(r.a, "source") == DELIVERY ? (int) l(r.a, "source") : RECEPTION;
            ArrayNode required = Store.JSON.createArrayNode();
            for (ObjectNode cl : db.where("wf_checklists", "ref_id", id, "source", source)) {
                List<ObjectNode> open = db.find("wf_details", x -> l(x, "wf_checklist_id") == l(cl, "id") && l(x, "obligatorio") == 1 && l(x, "estado") == 0);
                if (open.isEmpty()) continue;
                required.add(o("id", l(cl, "id"), "titulo", s(cl, "titulo"), "maestros", arr(open.stream().map(x -> o("id", l(x, "master_id"),
                        "titulo", s(x, "master_titulo"), "detalles", arr(List.of(o("id", l(x, "id"), "descripcion", s(x, "descripcion")))))).toList())));
            }
            ObjectNode out = lines().validation(id, source);
            ObjectNode rec = db.get(source == EXTENSION ? "extensions" : source == DELIVERY ? "deliveries" : "receptions", id);
            if (source == DELIVERY && rec != null) rec = db.get("receptions", l(db.get("workfiles", l(rec, "workfile_id")), "reception_id"));
            ObjectNode c = rec == null ? null : db.get("clients", l(rec, "id_cliente"));
            out.set("required_items", required);
            out.set("mandatory_pictures", Store.JSON.createArrayNode());
            out.set("mandatory_description", Store.JSON.createArrayNode());
            out.put("client_status_defaulter", c != null && db.where("client_status", "client_id", l(c, "id")).size() > 0);
            return out;
        });
    }

    // ---------------------------------------------------------------- workfiles

    private void workfiles() {
        api.on("workfiles-get_status", r -> {
            ObjectNode wf = need("workfiles", l(r.a, "id"), "id");
            ObjectNode ext = last(db.where("extensions", "workfile_id", l(wf, "id")));
            return o("status", l(wf, "status"), "id_ra", l(wf, "reception_id"), "plate_id", l(wf, "plate_id"), "reparation_id", l(ext, "id"));
        });
        api.on("workfiles-edit", r -> idOf(need("workfiles", l(r.a, "id"), "id").put("status", l(r.a, "status"))));
        api.on("workfiles-print", r -> idOf(db.add("prints", with(rec(r), "workfile_id", l(need("workfiles", l(r.a, "id"), "id"), "id")))));
        api.on("workfiles-update_out_of_workshop", r -> {
            ObjectNode wf = need("workfiles", l(r.a, "id"), "id");
            wf.put("out_of_workshop", l(r.a, "out_of_workshop")).put("out_of_workshop_entry_date", s(r.a, "out_of_workshop_entry_date"));
            ObjectNode rec = db.get("receptions", l(wf, "reception_id"));
            if (rec != null) rec.put("out_of_workshop", l(r.a, "out_of_workshop")).put("out_of_workshop_entry_date", secs(s(r.a, "out_of_workshop_entry_date")));
            return idOf(wf);
        });
        api.on("workfiles-info", r -> {
            ObjectNode wf = need("workfiles", l(r.a, "id"), "id");
            ObjectNode rec = db.get("receptions", l(wf, "reception_id"));
            ObjectNode out = wide(rec == null ? o() : rec, wf, r);
            out.put("id", String.valueOf(l(rec, "id")));
            out.put("user_id", l(wf, "user_id"));
            out.put("workfile_id", l(wf, "id"));
            out.put("fuel", s(rec, "combustible"));
            out.put("fecha_inicio", s(rec, "fecha"));
            out.put("delivery_date", s(wf, "delivery_date"));
            out.set("wf_tax", o("value", d(db.setting("auxiliars"), "labour_tax")));
            out.put("iva", d(db.setting("auxiliars"), "iva"));
            out.put("branch_subdivision_id", l(db.get("branches", l(wf, "branch_id")), "subdivision_id"));
            ObjectNode reception = lines().split(l(rec, "id"), RECEPTION);
            reception.set("media", mediaGroups(l(rec, "id"), RECEPTION, r));
            out.set("reception", reception);
            out.set("extensions", arr(db.where("extensions", "workfile_id", l(wf, "id")).stream().map(e -> {
                ObjectNode x = lines().split(l(e, "id"), EXTENSION);
                x.setAll(e);
                // The extension works on the reception's actions as well as its own, as Extension/GET_ACTIONS_BY_STATUS lists them.
                ArrayNode actions = lines().actionsSplit(l(rec, "id"), RECEPTION);
                lines().actionsSplit(l(e, "id"), EXTENSION).forEach(actions::add);
                x.set("actions", actions);
                x.set("checklists", checklists(l(e, "id"), EXTENSION, false));
                x.set("media", mediaGroups(l(e, "id"), EXTENSION, r));
                x.set("wf_tax", o("value", d(db.setting("auxiliars"), "labour_tax")));
                return x;
            }).toList()));
            return out;
        });
        api.on("outofworkshop-add", r -> {
            ObjectNode wf = need("workfiles", l(r.a, "workfile_id"), "workfile_id");
            ObjectNode x = db.add("out_of_workshop", with(rec(r), "out_of_workshop", 1));
            wf.put("out_of_workshop", 1).put("out_of_workshop_id", l(x, "id"));
            return idOf(x);
        });
        api.on("outofworkshop-edit", api.edit("out_of_workshop"));
        api.on("outofworkshop-get_last_oow", r -> {
            ObjectNode wf = need("workfiles", l(r.a, "workfile_id"), "workfile_id");
            ObjectNode x = last(db.where("out_of_workshop", "workfile_id", l(wf, "id")));
            return o("out_of_workshop_id", l(x, "id"), "out_of_workshop", l(wf, "out_of_workshop"), "workfile_status", l(wf, "status"));
        });
        api.on("rentacar-get_current_rentacar_entry", r -> {
            ObjectNode e = db.get("rentacar_entries", l(r.a, "id"));
            if (e == null) e = last(db.where("rentacar_entries", "vehicle_id", l(r.a, "id")));
            if (e == null) throw new Err("00008_ELEMENT_NOT_FOUND", "id");
            ObjectNode out = e.deepCopy();
            ObjectNode v = db.get("vehicles", l(e, "vehicle_id")), c = db.get("clients", l(e, "driver_client_id"));
            ObjectNode u = db.get("users", l(e, "user_id")), b = db.get("branches", l(e, "branch_id"));
            out.put("branch_name", s(b, "nomemp"));
            out.put("damage_image_url", damagesUrl(r, l(e, "id"), RENTACAR));
            if (c != null) out.set("client_data", clientOut(c));
            if (u != null) out.set("user_data", o("id", l(u, "id"), "full_name", s(u, "nombre"), "telephone", s(u, "telephone"), "mail", s(u, "mail")));
            if (v != null) out.set("vehicle_data", with(vehicleOut(v, r, false), "license_plate_date", s(v, "plate_date")));
            out.set("damages", arr(damages(l(e, "id"), RENTACAR)));
            out.set("checklists", checklists(l(e, "id"), RENTACAR, false));
            out.setAll((ObjectNode) db.setting("printing").deepCopy());
            out.set("printers", arr(db.where("printers", "branch_id", l(e, "branch_id"))));
            return out;
        });
        api.on("rentacarentry-edit", api.edit("rentacar_entries"));
    }

    // ---------------------------------------------------------------- extensions (the workshop's part of a workfile)

    ObjectNode extensionOut(ObjectNode e, Req r) {
        long id = l(e, "id");
        ObjectNode wf = db.get("workfiles", l(e, "workfile_id"));
        ObjectNode out = wide(e, wf, r);
        ObjectNode u = db.get("users", l(e, "user_id"));
        out.put("username", s(u, "nombre"));
        out.put("user_mail", s(u, "mail"));
        for (String k : new String[]{"created", "modified", "start_date", "end_date"})
            if (e.path(k).isNumber()) out.put(k, l(e, k) == 0 ? "" : text(l(e, k)));
        out.put("url_imagen_desperfectos", damagesUrl(r, id, EXTENSION));
        out.set("reception_actions", lines().averias(l(wf, "reception_id"), RECEPTION));
        out.set("averias", lines().averias(id, EXTENSION));
        out.set("items", checklists(id, EXTENSION, true));
        out.set("puntos_desperfectos", arr(damages(id, EXTENSION)));
        out.set("wheels", arr(db.where("wheels", "ref_id", id, "source", EXTENSION)));
        out.setAll(lines().counts(e));
        out.put("id", id);
        out.put("status", l(e, "status"));
        out.put("extension_from_scratch", l(wf, "from_scratch"));
        // The app takes the workfile's reception id from "numero" here (Report opens it with that id).
        out.put("numero", String.valueOf(l(wf, "reception_id")));
        return out;
    }

    private void extensions() {
        api.on("extension-add", r -> {
            // Without a workfile the extension starts one of its own for the plate (an extension from scratch).
            ObjectNode plate = r.a.has("workfile_id") ? null : need("vehicles", l(r.a, "plate_id"), "plate_id");
            ObjectNode wf = plate == null ? need("workfiles", l(r.a, "workfile_id"), "workfile_id")
                    : db.add("workfiles", o("plate_id", l(plate, "id"), "client_id", l(plate, "client_id"), "branch_id",
                    r.user.path("branch_ids").path(0).asLong(), "nor", "", "user_id", l(r.user, "id"), "reception_id", 0, "from_scratch", 1));
            ObjectNode e = db.add("extensions", o("workfile_id", l(wf, "id"), "plate_id", l(wf, "plate_id"), "id_cliente", l(wf, "client_id"),
                    "user_id", l(r.a, "user_id") > 0 ? l(r.a, "user_id") : l(r.user, "id"), "status", 0, "start_date", Store.now(), "end_date", 0,
                    "branch_id", l(wf, "branch_id")));
            wf.put("status", WF_REPARATION);
            ObjectNode v = db.get("vehicles", l(wf, "plate_id"));
            for (ObjectNode cl : db.find("checklists", x -> l(x, "por_defecto") == 1 && s(x, "stage").equals("extension")
                    && (l(x, "brand_id") == 0 || l(x, "brand_id") == l(v, "brand_id"))))
                instantiate(cl, l(e, "id"), EXTENSION);
            defaultWheels(l(e, "id"), EXTENSION);
            return extensionOut(e, r);
        });
        api.on("extension-get", r -> extensionOut(need("extensions", l(r.a, "id"), "id"), r));
        api.on("extension-edit", r -> {
            ObjectNode e = need("extensions", l(r.a, "id"), "id");
            ObjectNode f = rec(r);
            f.remove("wheels");
            // The promised date comes as the seconds of its wall-clock time read as UTC; it is read back as text.
            if (r.a.path("delivery_date").isNumber())
                f.put("delivery_date", java.time.LocalDateTime.ofEpochSecond(l(r.a, "delivery_date"), 0, java.time.ZoneOffset.UTC)
                        .format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
            e.setAll(f);
            updateWheels(r.a.path("wheels"));
            if (r.a.has("nor")) db.get("workfiles", l(e, "workfile_id")).put("nor", s(r.a, "nor"));
            // A closed extension leaves its workfile with the repair finished, ready for delivery.
            if (l(r.a, "status") == 1) db.get("workfiles", l(e, "workfile_id")).put("status", WF_DONE);
            if (r.a.has("delivery_date")) db.get("workfiles", l(e, "workfile_id")).put("delivery_date", s(f, "delivery_date"));
            return idOf(e);
        });
        api.on("extension-list", r -> o("items", arr(db.find("extensions", x -> inDays(String.valueOf(l(x, "start_date")), s(r.a, "start_date"), s(r.a, "end_date"))
                && argsMatch(r, x, "branch_id")).stream().map(e -> {
            ObjectNode out = extensionOut(e, r);
            out.put("plate_id", l(e, "plate_id"));
            return out;
        }).toList())));
        api.on("extension-search_for_reparations", r -> o("items", arr(db.find("receptions", x -> l(x, "finalizada") == 1).stream().map(rec -> {
            ObjectNode out = receptionOut(rec, r);
            ObjectNode ext = last(db.where("extensions", "workfile_id", l(rec, "workfile_id")));
            ObjectNode del = last(db.where("deliveries", "workfile_id", l(rec, "workfile_id")));
            out.put("reparation_id", l(ext, "id"));
            out.put("delivery_id", l(del, "id"));
            out.put("sincronizado", "1");
            out.put("desperfectos", String.valueOf(damages(l(rec, "id"), RECEPTION).size()));
            List<ObjectNode> who = db.find("trackings", t -> l(t, "workfile_id") == l(rec, "workfile_id"));
            out.set("users", arr(who.stream().map(t -> l(t, "user_id")).distinct()
                    .map(u -> o("id", u, "full_name", s(db.get("users", u), "nombre"))).toList()));
            return out;
        }).filter(x -> like(x, s(r.a, "filter"), "plate", "vin", "nor", "client_name", "numero", "keytag")
                && (s(r.a, "status").isBlank() ? l(x, "workfile_status") != WF_DONE
                        : Set.of(s(r.a, "status").split(",\\s*")).contains(String.valueOf(l(x, "workfile_status"))))
                && (s(r.a, "filter").isBlank() ? inDays(s(x, "fecha"), s(r.a, "start_date"), s(r.a, "end_date")) : true)).toList())));
    }

    // ---------------------------------------------------------------- deliveries

    private void deliveries() {
        api.on("delivery-add", r -> {
            ObjectNode wf = need("workfiles", l(r.a, "workfile_id"), "workfile_id");
            ObjectNode open = db.find("deliveries", x -> l(x, "workfile_id") == l(wf, "id") && l(x, "status") != 2).stream().findFirst().orElse(null);
            if (open != null) return idOf(open);
            wf.put("status", WF_DELIVERING);
            ObjectNode d = db.add("deliveries", o("workfile_id", l(wf, "id"), "branch_id", l(wf, "branch_id"), "reception_id", String.valueOf(l(wf, "reception_id")),
                    "user_id", l(r.user, "id"), "start_date", Store.now(), "end_date", 0, "status", 0, "next_visit", 0));
            ObjectNode v = db.get("vehicles", l(wf, "plate_id"));
            for (ObjectNode cl : db.find("checklists", x -> l(x, "por_defecto") == 1 && s(x, "stage").equals("delivery")
                    && (l(x, "brand_id") == 0 || l(x, "brand_id") == l(v, "brand_id"))))
                instantiate(cl, l(d, "id"), DELIVERY);
            return idOf(d);
        });
        api.on("delivery-info", r -> {
            ObjectNode d = l(r.a, "id") > 0 ? need("deliveries", l(r.a, "id"), "id")
                    : last(db.where("deliveries", "workfile_id", l(r.a, "workfile_id")));
            if (d == null) throw new Err("00008_ELEMENT_NOT_FOUND", "id");
            ObjectNode wf = db.get("workfiles", l(d, "workfile_id"));
            ObjectNode rec = db.get("receptions", l(wf, "reception_id"));
            ObjectNode out = wide(d, wf, r);
            out.put("id", l(d, "id"));
            out.put("plate_id", l(wf, "plate_id"));
            out.put("kms", s(rec, "kms"));
            out.put("km", l(rec, "kms"));
            out.put("fecha_inicio", s(rec, "fecha"));
            out.put("delivery_date", s(wf, "delivery_date"));
            out.put("damages_url", damagesUrl(r, l(rec, "id"), RECEPTION));
            out.set("wf_tax", o("value", d(db.setting("auxiliars"), "labour_tax")));
            out.put("vat_value", d(db.get("branches", l(wf, "branch_id")), "vat"));
            ObjectNode ext = last(db.where("extensions", "workfile_id", l(wf, "id")));
            if (ext != null) out.put("rp_id", l(ext, "id")).put("rp_km", l(ext, "km"));
            ArrayNode actions = lines().actionsSplit(l(rec, "id"), RECEPTION);
            if (ext != null) lines().actionsSplit(l(ext, "id"), EXTENSION).forEach(actions::add);
            out.set("actions", actions);
            out.setAll(lines().split(l(rec, "id"), RECEPTION));
            out.set("media", mediaGroups(l(rec, "id"), RECEPTION, r));
            out.setAll((ObjectNode) db.setting("printing").deepCopy());
            out.set("printers", arr(db.where("printers", "branch_id", l(wf, "branch_id"))));
            out.set("checklists", checklists(l(rec, "id"), RECEPTION, false));
            out.set("delivery_checklist", checklists(l(d, "id"), DELIVERY, false));
            ObjectNode v = db.get("vehicles", l(wf, "plate_id"));
            boolean poll = v != null && db.find("poll_masters", x -> l(x, "brand_id") == l(v, "brand_id") || l(x, "generic_brand") == 1).size() > 0;
            out.put("active_poll", poll);
            out.put("poll_sender", 0);
            out.put("workfile_pending_payment", lines().total(l(rec, "id"), RECEPTION));
            out.set("workfile_discount", arr(db.where("discounts", "element_type", 0, "element_id", l(wf, "id"))));
            return out;
        });
        api.on("delivery-edit", r -> {
            ObjectNode d = need("deliveries", l(r.a, "id"), "id");
            d.setAll(rec(r));
            acceptanceCode(d);
            if (l(r.a, "status") == 2) {
                d.put("end_date", Store.now());
                ObjectNode wf = db.get("workfiles", l(d, "workfile_id"));
                if (wf != null) wf.put("status", WF_DELIVERED);
            }
            return idOf(d);
        });
        api.on("delivery-resend_acceptance_link", r -> {
            ObjectNode d = need("deliveries", l(r.a, "id"), "id");
            d.put("acceptance_contact_method", l(r.a, "acceptance_contact_method"));
            return idOf(db.add("acceptance_links", with(rec(r), "delivery_id", l(d, "id"))));
        });
    }

    // ---------------------------------------------------------------- damages and wheels

    List<ObjectNode> damages(long ref, int source) {
        return db.where("damages", "ref_id", ref, "source", source).stream().map(x -> {
            ObjectNode out = x.deepCopy();
            out.put("id_ra_recepcion", ref);
            out.put("has_media", db.where("media", "ref_id", l(x, "id")).size() > 0 ? 1 : 0);
            out.put("has_kits", lines().lines(y -> l(y, "damage_id") == l(x, "id")).size() > 0 ? 1 : 0);
            return out;
        }).toList();
    }

    /** Adds, edits or (deleted=1) removes damage points; Spanish and English names both accepted. */
    private void saveDamages(long ref, int source, JsonNode list) {
        for (JsonNode p : list) {
            ObjectNode f = ((ObjectNode) p).deepCopy();
            long id = l(p, "id");
            f.remove(Set.of("id", "deleted", "id_ra_recepcion"));
            if (p.has("tipo")) f.set("type", p.get("tipo"));
            f.set("tipo", f.path("type"));
            String date = p.has("fecha") ? s(p, "fecha") : p.has("date") ? s(p, "date") : nowText("dd/MM/yyyy HH:mm");
            f.put("fecha", date).put("date", date);
            f.put("ref_id", ref).put("source", source);
            ObjectNode old = db.get("damages", id);
            if (l(p, "deleted") == 1) {
                if (old != null) db.remove("damages", id);
            } else if (old != null) db.update("damages", id, f);
            else db.add("damages", f);
        }
    }

    /** A car's four wheels; the app counts axles from 0 (the front one). */
    private void defaultWheels(long ref, int source) {
        for (int axel = 0; axel <= 1; axel++)
            for (int side = 0; side <= 1; side++)
                db.add("wheels", o("ref_id", ref, "source", source, "axel", axel, "position", 0, "side", side, "type", 0,
                        "slot", 0, "status", 0, "depth", 0.0, "pads", 0.0, "width", 0.0, "aspect_ratio", 0.0, "diameter", 0.0,
                        "load_index", "", "speed_rating", "", "brand", ""));
    }

    private void updateWheels(JsonNode list) {
        for (JsonNode w : list) {
            ObjectNode f = ((ObjectNode) w).deepCopy();
            f.remove("id");
            db.update("wheels", l(w, "id"), f);
        }
    }

    private void damagesAndWheels() {
        api.on("updatedesperfectos", r -> {
            long id = l(r.a, "id");
            ObjectNode rec = need("receptions", id, "id");
            if (r.a.has("desperfectos")) rec.put("desperfectos", s(r.a, "desperfectos"));
            saveDamages(id, RECEPTION, r.a.path("puntos_desperfectos"));
            return o("puntos_desperfectos", arr(damages(id, RECEPTION)));
        });
        api.on("reception-update_damages", r -> {
            need("receptions", l(r.a, "id"), "id");
            saveDamages(l(r.a, "id"), RECEPTION, r.a.path("damages"));
            return o("damages", arr(damages(l(r.a, "id"), RECEPTION)));
        });
        api.on("extension-update_damages", r -> {
            need("extensions", l(r.a, "id"), "id");
            saveDamages(l(r.a, "id"), EXTENSION, r.a.path("damages"));
            return o("damages", arr(damages(l(r.a, "id"), EXTENSION)));
        });
        api.on("rentacarentry-update_damages", r -> {
            need("rentacar_entries", l(r.a, "id"), "id");
            saveDamages(l(r.a, "id"), RENTACAR, r.a.path("damages"));
            return o("damages", arr(damages(l(r.a, "id"), RENTACAR)));
        });
        api.on("wfwheel-list", r -> o("wheels", arr(db.where("wheels", "ref_id", l(r.a, "ref_id"), "source", l(r.a, "source")))));
        api.on("wfwheel-add_axel_wheels", r -> {
            // Without a position the pair goes outside the axle's outermost wheels (0 on a new axle).
            long position = r.a.has("position") ? l(r.a, "position")
                    : db.where("wheels", "ref_id", l(r.a, "ref_id"), "source", l(r.a, "source"), "axel", l(r.a, "axel"))
                            .stream().mapToLong(w -> l(w, "position") + 1).max().orElse(0);
            for (int side = 0; side <= 1; side++)
                db.add("wheels", o("ref_id", l(r.a, "ref_id"), "source", l(r.a, "source"), "axel", l(r.a, "axel"),
                        "position", position, "side", side, "type", 0, "slot", 0, "status", 0, "depth", 0.0, "pads", 0.0,
                        "width", 0.0, "aspect_ratio", 0.0, "diameter", 0.0, "load_index", "", "speed_rating", "", "brand", ""));
            return o("wheels", arr(db.where("wheels", "ref_id", l(r.a, "ref_id"), "source", l(r.a, "source"))));
        });
        api.on("wfwheel-delete_axel_wheels", r -> {
            // The pair at the given position goes (position 0: the whole axle); without one, the whole axle.
            db.where("wheels", "ref_id", l(r.a, "ref_id"), "source", l(r.a, "source"), "axel", l(r.a, "axel")).stream()
                    .filter(w -> !r.a.has("position") || l(r.a, "position") == 0 || l(w, "position") == l(r.a, "position"))
                    .forEach(w -> db.remove("wheels", l(w, "id")));
            return o("wheels", arr(db.where("wheels", "ref_id", l(r.a, "ref_id"), "source", l(r.a, "source"))));
        });
        api.on("wfwheel-edit", r -> {
            updateWheels(r.a.path("wheels"));
            return o("wheels", arr(iter(r.a.path("wheels")).stream().map(w -> db.get("wheels", l(w, "id"))).filter(w -> w != null).toList()));
        });
    }

    // ---------------------------------------------------------------- checklists and legal texts

    /** Copies a seeded checklist onto a reception, extension or delivery, with its own detail ids. */
    private void instantiate(ObjectNode cl, long ref, int source) {
        ObjectNode inst = cl.deepCopy();
        inst.remove(Set.of("id", "maestros"));
        inst.put("checklist_id", l(cl, "id")).put("ref_id", ref).put("source", source);
        db.add("wf_checklists", inst);
        for (JsonNode m : cl.path("maestros"))
            for (JsonNode dt : m.path("detalles")) {
                ObjectNode x = ((ObjectNode) dt).deepCopy();
                x.remove("id");
                x.put("wf_checklist_id", l(inst, "id")).put("master_id", l(m, "id")).put("master_titulo", s(m, "titulo"))
                        .put("estado", 0).put("observaciones", "").put("fecultimaactu", "");
                db.add("wf_details", x);
            }
    }

    /** A checklist's masters and details: Spanish names (getchecklistra) or English (reception-get_checklists). */
    private ArrayNode masters(ObjectNode inst, boolean spanish) {
        ObjectNode seed = db.get("checklists", l(inst, "checklist_id"));
        ArrayNode out = Store.JSON.createArrayNode();
        for (JsonNode m : seed == null ? Store.JSON.createArrayNode() : seed.path("maestros")) {
            List<ObjectNode> ds = db.where("wf_details", "wf_checklist_id", l(inst, "id"), "master_id", l(m, "id"));
            ArrayNode details = arr(ds.stream().map(x -> {
                ObjectNode dt = x.deepCopy();
                dt.put("has_media", db.where("media", "ref_id", l(x, "id")).size() > 0 ? 1 : 0);
                dt.put("has_selected_kits", lines().lines(y -> l(y, "detail_id") == l(x, "id")).size() > 0 ? 1 : 0);
                dt.put("obervaciones", s(x, "observaciones"));
                dt.put("description", s(x, "descripcion")).put("check_status", l(x, "estado")).put("status", l(x, "estado"))
                        .put("comments", s(x, "observaciones")).put("mandatory", l(x, "obligatorio"));
                if (!dt.has("videos")) dt.set("videos", Store.JSON.createArrayNode());
                return dt;
            }).toList());
            out.add(spanish ? o("id", l(m, "id"), "brand", s(seed, "brand"), "titulo", s(m, "titulo"), "fecultimaactu", "",
                    "orden", l(m, "orden"), "detalles", details) : o("id", l(m, "id"), "title", s(m, "titulo"), "details", details));
        }
        return out;
    }

    ArrayNode checklists(long ref, int source, boolean spanish) {
        return arr(db.where("wf_checklists", "ref_id", ref, "source", source).stream().map(c -> {
            ObjectNode out = c.deepCopy();
            out.put("title", s(c, "titulo"));
            out.put("importador", l(c, "importer_id"));
            out.set(spanish ? "maestros" : "masters", masters(c, spanish));
            return out;
        }).toList());
    }

    List<ObjectNode> legalTexts(long branch, long brand, long source) {
        return db.find("legal_texts", x -> (l(x, "branch_id") == 0 || l(x, "branch_id") == branch)
                && (l(x, "brand_id") == 0 || l(x, "brand_id") == brand) && (source < 0 || l(x, "source") == 0 || l(x, "source") == source));
    }

    private static ObjectNode englishLegal(ObjectNode x, JsonNode sel) {
        ObjectNode out = x.deepCopy();
        out.put("text", s(x, "texto")).put("type", l(x, "tipo")).put("position", l(x, "posicion")).put("rank", l(x, "orden"))
                .put("values", sel == null ? s(x, "valores") : s(sel, "values")).put("selected", l(sel, "seleccionado"))
                .put("summary", s(x, "resumen")).put("title", s(x, "titulo"));
        out.set("options", arr(iter(x.path("opciones")).stream().map(op -> o("id", l(op, "id"), "description", s(op, "descripcion"),
                "selected", l(choice(sel, l(op, "id")), "seleccionado"))).toList()));
        return out;
    }

    private static JsonNode choice(JsonNode sel, long optionId) {
        if (sel == null) return null;
        for (JsonNode op : sel.path("opciones")) if (l(op, "id") == optionId) return op;
        return null;
    }

    private JsonNode accepted(long ref, long textId) {
        ObjectNode acc = db.first("legal_acceptances", "ref_id", ref);
        if (acc == null) return null;
        for (JsonNode t : acc.path("textoslegales")) if (l(t, "id") == textId) return t;
        return null;
    }

    private void checklistsAndLegal() {
        api.on("getchecklistra", r -> o("maestros", masters(need("wf_checklists", l(r.a, "ref_checklist"), "ref_checklist"), true)));
        api.on("reception-get_checklists", r -> o("checklists", checklists(l(need("receptions", l(r.a, "id"), "id"), "id"), RECEPTION, false)));
        api.on("updateipvdetalle", r -> {
            ObjectNode x = need("wf_details", l(r.a, "id"), "id");
            x.put("estado", l(r.a, "status")).put("observaciones", s(r.a, "obervaciones")).put("fecultimaactu", nowText("dd/MM/yyyy HH:mm"));
            return idOf(x);
        });
        api.on("gettextolegalra", r -> {
            long ref = l(r.a, "id_ra_recepcion");
            return o("items", arr(legalTexts(l(r.a, "branch_id"), l(r.a, "brand_id"), l(r.a, "source")).stream().map(x -> {
                JsonNode sel = accepted(ref, l(x, "id"));
                ObjectNode out = x.deepCopy();
                out.put("seleccionado", l(sel, "seleccionado"));
                if (sel != null) out.put("valores", s(sel, "values"));
                out.set("opciones", arr(iter(x.path("opciones")).stream().map(op -> with((ObjectNode) op, "seleccionado",
                        l(choice(sel, l(op, "id")), "seleccionado"))).toList()));
                return out;
            }).toList()));
        });
        api.on("updatetextoslegalesra", r -> {
            long ref = l(r.a, "id_ra_recepcion");
            // The GDPR kiosk's texts are the consents of the client's GDPR record.
            if (l(r.user, "role") == 6) {
                ObjectNode g = need("gdpr", ref, "id_ra_recepcion");
                g.set("legaltexts", r.a.path("textoslegales"));
                return idOf(g);
            }
            ObjectNode acc = db.first("legal_acceptances", "ref_id", ref);
            ObjectNode f = o("ref_id", ref, "final_price", s(r.a, "final_price"), "textoslegales", r.a.path("textoslegales"));
            return idOf(acc == null ? db.add("legal_acceptances", f) : db.update("legal_acceptances", l(acc, "id"), f));
        });
        api.on("legaltext-get_wf", r -> {
            ObjectNode g = db.get("geocars", l(r.a, "id"));
            ObjectNode rec = db.get("receptions", l(r.a, "id"));
            long branch = g != null ? l(g, "branch_id") : l(rec, "branch_id");
            return o("items", arr(legalTexts(branch, 0, l(r.a, "source")).stream().map(x -> englishLegal(x, accepted(l(r.a, "id"), l(x, "id")))).toList()));
        });
    }

    // ---------------------------------------------------------------- media (files in the S3 stand-in)

    ObjectNode mediaOut(ObjectNode m, Req r) {
        ObjectNode out = m.deepCopy();
        String s3url = r.base + "/" + s(db.setting("auxiliars"), "amazon_bucket") + "/" + s(m, "keyname");
        out.put("titulo", s(m, "title"));
        out.put("is_video", Math.max(0, l(m, "type") - 1));
        out.put("url", l(m, "type") == 1 ? r.base + "/wsaux/Service.svc/GetImage?action=fotos&id=" + l(m, "id") + "&validation_key=" + r.key : s3url);
        out.put("url_video", s3url);
        return out;
    }

    private ArrayNode mediaGroups(long ref, int source, Req r) {
        List<ObjectNode> all = db.where("media", "ref_id", ref, "source", source).stream().map(m -> mediaOut(m, r)).toList();
        return arr(List.of(o("images", arr(all.stream().filter(m -> l(m, "type") == 1).toList()),
                "videos", arr(all.stream().filter(m -> l(m, "type") == 2).toList()),
                "audios", arr(all.stream().filter(m -> l(m, "type") == 3).toList()))));
    }

    /** The app sends its own media types (0 image, 1 video, 2 audio, 3 document); they are stored one above. */
    private ObjectNode addMedia(Req r, JsonNode m, long ref, long source) {
        String name = s(m, "filename").isBlank() ? "media.jpg" : s(m, "filename");
        ObjectNode x = db.add("media", o("ref_id", ref, "source", source, "title", s(m, "title").isBlank() ? name : s(m, "title"),
                "type", l(m, "type") + 1, "parent_id", l(m, "parent_id"), "filename", name, "status", 0, "device_path", name));
        x.put("keyname", "dealer/" + s(r.user, "account") + "/media/" + source + "/" + ref + "/" + l(x, "id") + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
        return x;
    }

    private void media() {
        api.on("media-add", r -> {
            ObjectNode m = l(r.a, "id") > 0 && db.get("media", l(r.a, "id")) != null ? db.get("media", l(r.a, "id"))
                    : addMedia(r, r.a, l(r.a, "ref_id"), l(r.a, "source"));
            ObjectNode out = mediaOut(m, r);
            out.set("items", arr(db.where("media", "ref_id", l(m, "ref_id"), "source", l(m, "source")).stream().map(x -> mediaOut(x, r)).toList()));
            return out;
        });
        api.on("media-add_batch", r -> o("items", arr(iter(r.a.path("medias")).stream()
                .map(m -> mediaOut(addMedia(r, m, l(r.a, "ref_id"), l(r.a, "source")), r)).toList())));
        api.on("media-update_status", r -> {
            ObjectNode m = need("media", l(r.a, "id"), "id");
            m.put("status", l(r.a, "status"));
            return o("url", s(mediaOut(m, r), "url"));
        });
        api.on("media-delete", r -> {
            ObjectNode m = need("media", l(r.a, "id"), "id");
            db.remove("media", l(m, "id"));
            return o("id", l(m, "id"));
        });
        api.on("deletefoto", r -> {
            ObjectNode m = need("media", l(r.a, "id"), "id");
            db.remove("media", l(m, "id"));
            return o("id", l(m, "id"));
        });
        api.on("media-list_from_temporary_files", r -> {
            // The device keeps a local copy under its key's last segment (or its id): each file
            // names its media, which now has that device path. Types are answered in the app's
            // meaning (0 image, 1 video), one below the stored ones.
            List<ObjectNode> found = new ArrayList<>();
            r.a.path("files").forEach(f -> {
                String path = s(f, "name");
                String file = path.substring(path.lastIndexOf('/') + 1);
                String id = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
                for (ObjectNode m : db.find("media", m -> s(m, "filename").equals(path) || s(m, "keyname").endsWith("/" + file)
                        || String.valueOf(l(m, "id")).equals(id))) {
                    m.put("device_path", path);
                    ObjectNode out = mediaOut(m, r);
                    out.put("type", Math.max(0, l(m, "type") - 1));
                    found.add(out);
                }
            });
            return o("items", arr(found));
        });
        api.on("getlistafotosra", r -> o("items", arr(db.where("media", "ref_id", l(r.a, "id"), "source", l(r.a, "source")).stream()
                .map(m -> mediaOut(m, r)).toList())));
        api.on("getfotosra", r -> o("items", arr(iter(r.a.path("fotos")).stream().map(id -> db.get("media", id.asLong())).filter(m -> m != null)
                .map(m -> {
                    byte[] data = api.s3.get(s(db.setting("auxiliars"), "amazon_bucket"), s(m, "keyname"));
                    if (data == null) data = StubServer.placeholder("fotos", l(m, "id"), 320);
                    return o("id", l(m, "id"), "titulo", s(m, "title"), "content", Base64.getEncoder().encodeToString(data));
                }).toList())));
        api.on("geturlvideo", r -> {
            ObjectNode m = need("media", l(r.a, "id"), "id");
            return o("url", s(mediaOut(m, r), "url_video"), "title", s(m, "title"));
        });
    }

    // ---------------------------------------------------------------- comments

    private H saveComment(String coll) {
        return r -> {
            ObjectNode f = rec(r);
            f.put("user_id", l(r.user, "id")).put("full_name", s(r.user, "nombre"));
            if (l(r.a, "id") > 0) return idOf(db.update(coll, api.need(coll, l(r.a, "id")).path("id").asLong(), f));
            return idOf(db.add(coll, f));
        };
    }

    private void comments() {
        api.on("workfilecomment-add", saveComment("workfile_comments"));
        api.on("workfilecomment-edit", saveComment("workfile_comments"));
        api.on("workfilecomment-delete", api.delete("workfile_comments"));
        api.on("workfilecomment-get_by_workfile", r -> {
            List<ObjectNode> l = db.where("workfile_comments", "workfile_id", l(r.a, "workfile_id"));
            long newest = l.stream().mapToLong(x -> l(x, "id")).max().orElse(0);
            return o("workfile_comments", arr(l.stream().map(x -> with(x, "last", l(x, "id") == newest)).toList()));
        });
        api.on("actioncomment-add", saveComment("action_comments"));
        api.on("actioncomment-edit", saveComment("action_comments"));
        api.on("actioncomment-delete", api.delete("action_comments"));
        api.on("actioncomment-get_by_action", api.list("action_comments", "workfile_comments", "action_id"));
    }

    // ---------------------------------------------------------------- test drives

    private void testDrives() {
        api.on("wftrack-add", r -> {
            ObjectNode t = db.add("wf_tracks", rec(r));
            t.put("user_id", l(r.a, "track_user_id") > 0 ? l(r.a, "track_user_id") : l(r.user, "id"));
            t.put("keyname", "dealer/" + s(r.user, "account") + "/track/" + l(t, "id") + ".gpx");
            return o("id", String.valueOf(l(t, "id")), "keyname", s(t, "keyname"));
        });
        // UpdateWFTrack (id, comments) and UpdateRARecPrue (wf_track_id and the drive) share wftrack-edit.
        api.on("wftrack-edit", r -> {
            long id = l(r.a, "wf_track_id") > 0 ? l(r.a, "wf_track_id") : l(r.a, "id");
            ObjectNode f = rec(r);
            f.remove("wf_track_id");
            ObjectNode t = db.get("wf_tracks", id) != null ? db.update("wf_tracks", id, f) : db.add("wf_tracks", f);
            if (!t.has("keyname")) t.put("keyname", "dealer/" + s(r.user, "account") + "/track/" + l(t, "id") + ".gpx");
            return o("id", String.valueOf(l(t, "id")), "number", String.valueOf(l(t, "id")), "keyname", s(t, "keyname"));
        });
        api.on("wftrack-delete", api.delete("wf_tracks"));
        api.on("wftrack-list", r -> o("items", arr(db.find("wf_tracks", x -> l(x, "id_ra") == l(r.a, "id_reception")
                && (s(r.a, "source").isBlank() || s(x, "source").equals(s(r.a, "source")))).stream().map(t -> {
            ObjectNode out = t.deepCopy();
            out.put("user_id", String.valueOf(l(t, "user_id")));
            out.put("user_name", s(db.get("users", l(t, "user_id")), "nombre"));
            return out;
        }).sorted(Comparator.comparing(x -> l(x, "id"))).toList())));
        api.on("wftrack-get_track_drivers", r -> o("drivers", arr(db.where("users", "driver", 1).stream().map(u -> o("id", l(u, "id"),
                "name", s(u, "nombre"), "deleted", "0", "deleted_date", "", "branches", arr(api.accounts.branchesOf(u).stream()
                        .map(b -> o("id", l(b, "id"), "name", s(b, "nomemp"))).toList()))).toList())));
    }
}
