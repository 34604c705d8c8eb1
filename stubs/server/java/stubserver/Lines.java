/*
 * Stand-in for the app's backend, for tests and local runs: actions (the work asked for on a
 * reception or extension) and the lines chosen onto them from the seeded catalogues (kits,
 * offers, tyres, manual kits, GT and DAT estimates, campaigns, menu-pricing and PPS kits), their
 * negotiation, discounts, deferred sales and warehouse requests. A line's status is 0/1 accepted,
 * 2 deferred, 3 rejected, as the negotiation screens show it.
 */
package stubserver;

import static stubserver.Accounts.iter;
import static stubserver.Accounts.last;
import static stubserver.Accounts.with;
import static stubserver.Api.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Lines {
    private static final String[] KINDS = {"kit", "manual", "tyre", "offer", "gt", "dat", "campaign", "menu", "pps"};
    /** The keys each kind goes under in an action, in the accepted/deferred/rejected lists. */
    private static final Map<String, String> KEY = Map.of("kit", "kits", "manual", "manual_kits", "tyre", "tyres", "offer", "offers",
            "gt", "gt_estimate", "dat", "dat_iberica", "campaign", "campaigns", "menu", "kits", "pps", "pps_kits");
    /** Element types of the action-base suggestions, as ActionBaseElementAdapter labels them (it names no offer type: 2 is left unlabelled). */
    private static final Map<Long, String> ELEMENT_KIND = Map.of(0L, "kit", 1L, "tyre", 2L, "offer");

    private final Api api;
    private final Store db;

    Lines(Api api) {
        this.api = api;
        this.db = api.db;
        actions();
        kits();
        offersAndTyres();
        serviceKits();
        estimates();
        campaignsAndDiscounts();
        negotiation();
        warehouse();
    }

    // ---------------------------------------------------------------- lines

    List<ObjectNode> lines(Predicate<ObjectNode> p) {
        return db.find("lines", p);
    }

    List<ObjectNode> linesOf(long ref, int source) {
        return db.where("lines", "ref_id", ref, "source", source);
    }

    private List<ObjectNode> linesOf(ObjectNode action, String kind) {
        return db.where("lines", "action_id", l(action, "id"), "kind", kind);
    }

    void dropRef(long ref, int source) {
        linesOf(ref, source).forEach(x -> db.remove("lines", l(x, "id")));
        db.where("actions", "ref_id", ref, "source", source).forEach(x -> db.remove("actions", l(x, "id")));
    }

    /** Base of a line's amount: units times the (offer) price, or the estimate's parts. */
    private static void reprice(ObjectNode ln) {
        double base = ln.has("labours_price") || ln.has("spareparts_price")
                ? d(ln, "labours_price") + d(ln, "spareparts_price") + d(ln, "paint_price")
                : Math.max(1, d(ln, "units")) * (d(ln, "offer_price") > 0 ? d(ln, "offer_price") : d(ln, "price"));
        ln.put("final_amount", Math.round(base * (100 - d(ln, "discount"))) / 100.0);
    }

    /** A new line of the given kind, copied from a catalogue item, onto an action or a reference. */
    ObjectNode newLine(String kind, ObjectNode item, long actionId, long ref, long source, double units) {
        ObjectNode action = db.get("actions", actionId);
        ObjectNode ln = o("kind", kind, "item_id", l(item, "id"), "action_id", actionId,
                "ref_id", action != null ? l(action, "ref_id") : ref, "source", action != null ? l(action, "source") : source,
                "units", units, "status", 0, "discount", 0.0, "sale_date", "", "id_rejection", 0);
        String[][] names = {{"code", "codigo"}, {"description", "des_corta"}, {"large_description", "des_larga"}, {"price", "pvp"},
                {"offer_price", "pvp_oferta"}, {"importer_id", "importador"}, {"type", "tipo"}};
        for (String[] n : names) {
            JsonNode v = item.has(n[0]) ? item.get(n[0]) : item.get(n[1]);
            if (v != null) ln.set(n[0], v);
        }
        for (String k : new String[]{"reference", "comercial_name", "brand", "width", "aspect_ratio", "diameter", "load_index",
                "speed_rating", "vat_type_id", "vat_value", "editable_price", "campana", "spareparts", "labours", "data"})
            if (item.has(k)) ln.set(k, item.get(k));
        if (kind.equals("campaign")) ln.put("description", s(item, "campana"));
        reprice(ln);
        return db.add("lines", ln);
    }

    /** A line under every name the app reads it by; id is the catalogue item's where the reception reads it so. */
    ObjectNode lineOut(ObjectNode ln, boolean catalogueId) {
        ObjectNode out = ln.deepCopy();
        ObjectNode action = db.get("actions", l(ln, "action_id"));
        long id = l(ln, "id"), item = l(ln, "item_id");
        out.put("id", catalogueId && item > 0 ? item : id);
        for (String k : new String[]{"wf_kit_id", "wf_offer_id", "wf_tyre_id", "ra_kit"}) out.put(k, id);
        for (String k : new String[]{"kit_id", "offer_id", "tyre_id", "id_kit", "deferred_id"}) out.put(k, item);
        String[][] alias = {{"code", "codigo"}, {"description", "des_corta"}, {"description", "descripcion"}, {"large_description", "des_larga"},
                {"price", "pvp"}, {"offer_price", "pvp_oferta"}, {"units", "unidades"}, {"status", "estado"}, {"discount", "descuento"},
                {"final_amount", "importe_final"}, {"sale_date", "fecha_venta"}, {"id_rejection", "id_rechazo"}, {"importer_id", "importador"},
                {"type", "tipo"}, {"labours_price", "pvp_mat"}, {"spareparts_price", "pvp_ref"}, {"labours_price", "op_price"},
                {"spareparts_price", "ref_price"}, {"description", "campana"}};
        for (String[] a : alias) if (ln.has(a[0])) out.set(a[1], ln.get(a[0]));
        out.put("action_id", l(ln, "action_id")).put("id_averia", l(ln, "action_id"));
        out.put("action_type", l(action, "tipo")).put("tipo_averia", l(action, "tipo"));
        out.put("tax_value", d(ln, "final_amount") * d(ln, "vat_value") / 100);
        out.put("date", text(l(ln, "created")));
        for (String k : new String[]{"spareparts", "labours"}) if (!out.has(k)) out.set(k, Store.JSON.createArrayNode());
        return out;
    }

    private ObjectNode actionOut(ObjectNode a, boolean catalogueIds) {
        ObjectNode out = a.deepCopy();
        out.put("has_comment", db.where("action_comments", "action_id", l(a, "id")).size() > 0 ? 1 : 0);
        long media = db.where("media", "ref_id", l(a, "id")).size();
        out.put("has_media", media > 0 ? 1 : 0).put("media_elements", media);
        out.put("recepcion", l(a, "source") == Receptions.RECEPTION ? 1 : 0).put("from_ra", l(a, "source") == Receptions.RECEPTION ? 1 : 0);
        List<ObjectNode> kits = new ArrayList<>(linesOf(a, "kit"));
        kits.addAll(linesOf(a, "menu"));
        out.set("kits", arr(kits.stream().map(x -> lineOut(x, catalogueIds)).toList()));
        for (String[] k : new String[][]{{"manual", "kits_manual"}, {"tyre", "tyres"}, {"offer", "offers"}, {"gt", "gt_estimate"},
                {"dat", "dat"}, {"campaign", "campaigns"}, {"pps", "pps_kits"}})
            out.set(k[1], arr(linesOf(a, k[0]).stream().map(x -> lineOut(x, catalogueIds && !k[0].equals("manual"))).toList()));
        out.set("dat_iberica", out.get("dat"));
        out.set("campanas", out.get("campaigns"));
        out.set("warehouse_requests", arr(db.where("warehouse_requests", "action_id", l(a, "id")).stream().map(this::requestOut).toList()));
        return out;
    }

    ArrayNode averias(long ref, int source) {
        return arr(db.where("actions", "ref_id", ref, "source", source).stream().map(a -> actionOut(a, true)).toList());
    }

    private ArrayNode actionsNeg(long ref, int source) {
        return arr(db.where("actions", "ref_id", ref, "source", source).stream().map(a -> actionOut(a, false)).toList());
    }

    /** Lines by kind and status: kits / kits_deferred / kits_rejected and so on. */
    private ObjectNode splitLines(List<ObjectNode> ls) {
        ObjectNode out = Store.JSON.createObjectNode();
        for (String kind : KINDS) {
            String key = KEY.get(kind);
            for (String[] st : new String[][]{{"", "01"}, {"_deferred", "2"}, {"_rejected", "3"}}) {
                ArrayNode a = out.withArray(key + st[0]);
                ls.stream().filter(x -> s(x, "kind").equals(kind) && st[1].contains(String.valueOf(l(x, "status"))))
                        .forEach(x -> a.add(lineOut(x, false)));
            }
        }
        return out;
    }

    ObjectNode split(long ref, int source) {
        return splitLines(linesOf(ref, source));
    }

    ArrayNode actionsSplit(long ref, int source) {
        return arr(db.where("actions", "ref_id", ref, "source", source).stream().map(a -> {
            ObjectNode out = splitLines(db.where("lines", "action_id", l(a, "id")));
            out.setAll(a);
            out.set("tax_info", arr(db.all("tax_info")));
            return out;
        }).toList());
    }

    double total(long ref, int source) {
        return linesOf(ref, source).stream().filter(x -> l(x, "status") <= 1).mapToDouble(x -> d(x, "final_amount")).sum();
    }

    /** The selected/available counters of a reception or extension. */
    ObjectNode counts(ObjectNode rec) {
        ObjectNode v = db.get("vehicles", l(rec, "id_matricula") > 0 ? l(rec, "id_matricula") : l(rec, "plate_id"));
        int source = rec.has("workfile_id") && rec.has("plate_id") ? Receptions.EXTENSION : Receptions.RECEPTION;
        List<ObjectNode> mine = linesOf(l(rec, "id"), source);
        List<ObjectNode> kits = db.find("kits", k -> brandOk(k, v));
        return o("general_kits_selected", count(mine, x -> s(x, "kind").equals("kit") && l(x, "damage_id") == 0 && l(db.get("kits", l(x, "item_id")), "wheel") == 0),
                "general_kits_available", flag(kits.stream().anyMatch(k -> l(k, "wheel") == 0)),
                "desperfectos_kits_selected", count(mine, x -> s(x, "kind").equals("kit") && l(x, "damage_id") > 0),
                "desperfectos_kits_available", flag(kits.stream().anyMatch(k -> l(k, "wheel") == 0)),
                "ruedas_kits_selected", count(mine, x -> s(x, "kind").equals("kit") && l(db.get("kits", l(x, "item_id")), "wheel") == 1),
                "ruedas_kits_available", flag(kits.stream().anyMatch(k -> l(k, "wheel") == 1)),
                "ofertas_selected", count(mine, x -> s(x, "kind").equals("offer")), "ofertas_available", flag(!db.all("offers").isEmpty()),
                "tyres_selected", count(mine, x -> s(x, "kind").equals("tyre")), "tyres_available", db.all("tyres").size(),
                "pps_available", db.find("service_kits", k -> s(k, "kind").equals("pps") && brandOk(k, v)).size());
    }

    /** The *_available fields are flags: the app checks them against 1. */
    private static int flag(boolean any) {
        return any ? 1 : 0;
    }

    private static long count(List<ObjectNode> l, Predicate<ObjectNode> p) {
        return l.stream().filter(p).count();
    }

    private static boolean brandOk(JsonNode item, JsonNode vehicle) {
        return l(item, "brand_id") == 0 || vehicle == null || l(item, "brand_id") == l(vehicle, "brand_id");
    }

    /** What the delivery/validation screens check before closing: parts stock of what was chosen. */
    ObjectNode validation(long ref, int source) {
        List<ObjectNode> mine = linesOf(ref, source);
        ArrayNode kits = Store.JSON.createArrayNode(), manual = Store.JSON.createArrayNode(), tyres = Store.JSON.createArrayNode();
        for (ObjectNode ln : mine) {
            if (s(ln, "kind").equals("kit")) {
                ObjectNode k = db.get("kits", l(ln, "item_id"));
                kits.add(o("id", l(ln, "item_id"), "codigo", s(ln, "code"), "des_corta", s(ln, "description"),
                        "despiece", k == null ? Store.JSON.createArrayNode() : k.path("despiece")));
            } else if (s(ln, "kind").equals("manual")) {
                manual.add(o("id", l(ln, "id"), "description", s(ln, "description"), "spareparts", arr(iter(ln.path("spareparts")).stream()
                        .map(p -> with((ObjectNode) p, "stock", stock(s(p, "code")))).toList())));
            } else if (s(ln, "kind").equals("tyre")) {
                ObjectNode t = db.get("tyres", l(ln, "item_id"));
                tyres.add(o("id", l(ln, "item_id"), "reference", s(ln, "reference"), "comercial_name", s(ln, "comercial_name"), "stock", t == null ? null : t.get("stock")));
            }
        }
        return o("kits", kits, "manual_kits", manual, "tyres", tyres, "commercial_notifications", arr(commercial(ref)));
    }

    private Double stock(String code) {
        ObjectNode p = db.first("spareparts", "code", code);
        return p == null ? null : d(p, "stock");
    }

    private List<ObjectNode> commercial(long receptionId) {
        return db.all("commercial_notifications").stream().map(n -> {
            ObjectNode st = db.first("commercial_states", "notification_id", l(n, "id"), "reception_id", receptionId);
            return with(n, "status", st == null ? l(n, "status") : l(st, "status"));
        }).toList();
    }

    // ---------------------------------------------------------------- actions

    private ObjectNode saveAction(long id, JsonNode a, long ref, long source) {
        ObjectNode f = Store.JSON.createObjectNode();
        for (String k : new String[]{"action_base_id", "importer_id", "section_id", "workshop_id", "status", "from_id"})
            if (a.has(k)) f.put(k, l(a, k));
        String desc = a.has("descripcion") ? s(a, "descripcion") : s(a, "description");
        long type = a.has("tipo") ? l(a, "tipo") : l(a, "type");
        if (a.has("descripcion") || a.has("description")) f.put("descripcion", desc).put("description", desc);
        if (a.has("tipo") || a.has("type")) f.put("tipo", type).put("type", type);
        if (id > 0 && db.get("actions", id) != null) return db.update("actions", id, f);
        f.put("ref_id", ref).put("source", source);
        if (!f.has("status")) f.put("status", 0);
        if (!f.has("descripcion")) f.put("descripcion", "").put("description", "");
        return db.add("actions", f);
    }

    /** Makes the action's lines of one kind those sent: ids name catalogue items, wf ids the lines already there. */
    private void syncLines(ObjectNode action, String kind, String coll, String wfKey, String unitsKey, JsonNode sent) {
        List<Long> keep = new ArrayList<>();
        for (JsonNode x : sent) {
            ObjectNode ln = db.get("lines", l(x, wfKey));
            if (ln == null) ln = linesOf(action, kind).stream().filter(y -> l(y, "item_id") == l(x, "id")).findFirst().orElse(null);
            double units = x.has(unitsKey) ? d(x, unitsKey) : 1;
            if (ln == null) {
                ObjectNode item = db.get(coll, l(x, "id"));
                if (item == null) continue;
                ln = newLine(kind, item, l(action, "id"), 0, 0, units);
            } else {
                ln.put("units", units);
                reprice(ln);
            }
            keep.add(l(ln, "id"));
        }
        for (ObjectNode ln : linesOf(action, kind)) if (!keep.contains(l(ln, "id")) && l(ln, "from_base") != 1) db.remove("lines", l(ln, "id"));
    }

    /** For lists that only name lines already made elsewhere (manual kits, estimates): drop those left out. */
    private void keepLines(ObjectNode action, String kind, JsonNode sent) {
        Set<Long> keep = new java.util.HashSet<>();
        sent.forEach(x -> keep.add(l(x, "id")));
        for (ObjectNode ln : linesOf(action, kind)) if (!keep.contains(l(ln, "id"))) db.remove("lines", l(ln, "id"));
    }

    private void actions() {
        api.on("action-add", r -> {
            if (!r.a.has("elements")) return idOf(saveAction(0, r.a, l(r.a, "ref_id"), l(r.a, "source")));
            // AddActionBaseElement: an action from a base, with its chosen suggestions as lines.
            ObjectNode base = db.get("action_bases", l(r.a, "action_base_id"));
            ObjectNode a = saveAction(0, o("description", s(base, "description"), "action_base_id", l(r.a, "action_base_id"),
                    "importer_id", l(base, "importer_id"), "workshop_id", l(base, "workshop_id"), "type", 0), l(r.a, "ref_id"), l(r.a, "source"));
            for (JsonNode e : r.a.path("elements")) {
                String kind = ELEMENT_KIND.getOrDefault(l(e, "type"), "kit");
                ObjectNode item = db.get(kind.equals("kit") ? "kits" : kind + "s", l(e, "id"));
                // Made here, not named by the app's later lists of the action's lines: updateaverias keeps them.
                if (item != null) newLine(kind, item, l(a, "id"), 0, 0, Math.max(1, d(e, "units"))).put("from_base", 1);
            }
            return idOf(a);
        });
        api.on("action-edit", r -> {
            api.need("actions", l(r.a, "id"));
            return idOf(saveAction(l(r.a, "id"), r.a, 0, 0));
        });
        api.on("action-update_status", r -> {
            ObjectNode a = api.need("actions", l(r.a, "id"));
            if (!db.find("trackings", t -> l(t, "ref_id") == l(a, "id") && t.path("end_time").isNull()).isEmpty())
                throw new Err("73001_ACTION_TRACKING_OPENED", "status");
            a.put("status", l(r.a, "status")).put("acceptance_contact_method", l(r.a, "acceptance_contact_method"));
            if (r.a.has("description")) a.put("status_description", s(r.a, "description"));
            return idOf(a);
        });
        api.on("action-update_multiple_status", r -> {
            for (JsonNode x : r.a.path("actions")) {
                ObjectNode a = db.get("actions", l(x, "id"));
                if (a == null) continue;
                if (l(x, "deleted") == 1) {
                    db.where("lines", "action_id", l(a, "id")).forEach(ln -> db.remove("lines", l(ln, "id")));
                    db.remove("actions", l(a, "id"));
                    continue;
                }
                saveAction(l(a, "id"), x, 0, 0);
                db.where("lines", "action_id", l(a, "id")).forEach(ln -> ln.put("status", l(x, "status")));
            }
            return o("averias", averias(l(r.a, "ref_id"), (int) l(r.a, "source")));
        });
        api.on("updateaverias", r -> {
            long ref = l(r.a, "id_ra_recepcion");
            int source = (int) l(r.a, "source");
            for (JsonNode x : r.a.path("averias")) {
                if (l(x, "deleted") == 1) {
                    db.where("lines", "action_id", l(x, "id")).forEach(ln -> db.remove("lines", l(ln, "id")));
                    db.remove("actions", l(x, "id"));
                    continue;
                }
                ObjectNode a = saveAction(l(x, "id"), x, ref, source);
                if (x.has("kits")) syncLines(a, "kit", "kits", "wf_kit_id", "unidades", x.get("kits"));
                if (x.has("offers")) syncLines(a, "offer", "offers", "wf_offer_id", "units", x.get("offers"));
                if (x.has("tyres")) syncLines(a, "tyre", "tyres", "wf_tyre_id", "units", x.get("tyres"));
                if (x.has("manual_kits")) keepLines(a, "manual", x.get("manual_kits"));
                if (x.has("gt_estimate")) keepLines(a, "gt", x.get("gt_estimate"));
                if (x.has("dat_iberica")) keepLines(a, "dat", x.get("dat_iberica"));
            }
            ObjectNode owner = db.get(source == Receptions.EXTENSION ? "extensions" : "receptions", ref);
            if (owner != null && r.a.has("planning")) owner.set("planning", r.a.get("planning"));
            return o("averias", averias(ref, source), "planning", owner != null && owner.has("planning") ? owner.get("planning") : Store.JSON.createArrayNode());
        });
        api.on("action-add_kit", r -> {
            ObjectNode kit = api.need("kits", l(r.a, "kit_id"));
            return idOf(newLine("kit", kit, l(r.a, "action_id"), l(r.a, "ref_id"), 0, Math.max(1, d(r.a, "units"))));
        });
        api.on("action-update_kit", r -> {
            ObjectNode ln = api.need("lines", l(r.a, "id"));
            ln.put("units", d(r.a, "units"));
            reprice(ln);
            return idOf(ln);
        });
        H manual = r -> {
            ObjectNode f = o("kind", "manual", "action_id", l(r.a, "ref_id"), "description", s(r.a, "description"),
                    "labours_price", d(r.a, "op_price"), "spareparts_price", d(r.a, "ref_price"), "vat_type_id", l(r.a, "vat_type_id"),
                    "vat_value", d(r.a, "vat_value"), "spareparts", r.a.path("spareparts"), "labours", r.a.path("labours"));
            ObjectNode a = db.get("actions", l(r.a, "ref_id"));
            f.put("ref_id", l(a, "ref_id")).put("source", l(a, "source"));
            ObjectNode ln = l(r.a, "id") > 0 ? db.update("lines", l(api.need("lines", l(r.a, "id")), "id"), f)
                    : db.add("lines", f.put("status", 0).put("units", 1).put("discount", 0.0));
            reprice(ln);
            return idOf(ln);
        };
        api.on("action-add_manual_kit", manual);
        api.on("action-update_manual_kit", manual);
        api.on("action-delete_manual_kit", r -> {
            ObjectNode ln = db.remove("lines", l(r.a, "id"));
            if (ln == null) throw new Err("00008_ELEMENT_NOT_FOUND", "id");
            return o("id", s(r.a, "id"), "found", 1);
        });
        api.on("labourprice-get_price_from_action", r -> o("labour_price", labourPrice(db.get("actions", l(r.a, "action_id")))));
        api.on("action-check_labour_price", r -> {
            ObjectNode a = api.need("actions", l(r.a, "id"));
            ObjectNode w = db.get("workshops", l(r.a, "workshop_id"));
            return o("labour_price_changed", w != null && d(w, "labour_price") != labourPrice(a));
        });
        api.on("actionbase-get_dealer_importer", r -> o("items", arr(db.find("action_bases", x -> like(x, s(r.a, "filter"), "description")).stream()
                .map(x -> with(x, "workshop_name", s(db.get("workshops", l(x, "workshop_id")), "name"))).toList())));
        api.on("action-get_suggested_elements", r -> {
            ObjectNode base = api.need("action_bases", l(r.a, "action_base_id"));
            return o("elements", arr(iter(base.path("elements")).stream().map(e -> {
                String kind = ELEMENT_KIND.getOrDefault(l(e, "type"), "kit");
                boolean chosen = lines(x -> s(x, "kind").equals(kind) && l(x, "item_id") == l(e, "id")
                        && l(db.get("actions", l(x, "action_id")), "action_base_id") == l(base, "id")).size() > 0;
                return with((ObjectNode) e, "selected", chosen);
            }).toList()));
        });
        api.on("extension-get_reparation_actions", r -> o("actions", averias(l(r.a, "id"), Receptions.EXTENSION)));
        api.on("extension-get_new_actions", r -> o("actions", arr(db.where("actions", "ref_id", l(r.a, "id"), "source", Receptions.EXTENSION)
                .stream().filter(a -> l(a, "status") == 0).map(a -> actionOut(a, false)).toList())));
        api.on("extension-get_actions_by_status", r -> {
            ObjectNode e = api.need("extensions", l(r.a, "id"));
            ObjectNode wf = db.get("workfiles", l(e, "workfile_id"));
            List<ObjectNode> acts = new ArrayList<>(db.where("actions", "ref_id", l(wf, "reception_id"), "source", Receptions.RECEPTION));
            acts.addAll(db.where("actions", "ref_id", l(e, "id"), "source", Receptions.EXTENSION));
            List<ObjectNode> all = db.where("trackings", "workfile_id", l(e, "workfile_id"));
            ObjectNode out = tracking(all);
            out.set("actions", arr(acts.stream().map(a -> {
                ObjectNode x = actionOut(a, false);
                x.setAll(tracking(db.where("trackings", "ref_id", l(a, "id"))));
                x.set("users", arr(db.where("trackings", "ref_id", l(a, "id")).stream().map(t -> l(t, "user_id")).distinct()
                        .map(u -> o("id", u, "full_name", s(db.get("users", u), "nombre"))).toList()));
                return x;
            }).toList()));
            return out;
        });
    }

    private static ObjectNode tracking(List<ObjectNode> ts) {
        ObjectNode lastT = last(ts);
        // Hours, as the app shows them ("1.50 h").
        double total = ts.stream().mapToLong(t -> (t.path("end_time").isNull() ? Store.now() : l(t, "end_time")) - l(t, "start_time")).sum() / 3600.0;
        return o("last_tracking_id", l(lastT, "id"), "tracking_end_time", lastT == null ? null : lastT.get("end_time"),
                "total_tracking_time", total, "total_operation_time", total,
                "tracking_started", lastT != null && lastT.path("end_time").isNull() ? "1" : "0");
    }

    private double labourPrice(ObjectNode action) {
        ObjectNode w = action == null ? null : db.get("workshops", l(action, "workshop_id"));
        return w != null ? d(w, "labour_price") : d(db.setting("auxiliars"), "labour_price");
    }

    // ---------------------------------------------------------------- kits

    /** Catalogue rows with what this reference has chosen of each (units, line id). */
    private List<ObjectNode> catalogue(List<ObjectNode> items, String kind, String unitsKey, String wfKey, Predicate<ObjectNode> mine) {
        List<ObjectNode> chosen = lines(x -> s(x, "kind").equals(kind) && mine.test(x));
        return items.stream().map(k -> {
            ObjectNode ln = chosen.stream().filter(x -> l(x, "item_id") == l(k, "id")).findFirst().orElse(null);
            ObjectNode out = k.deepCopy();
            out.remove("despiece");
            out.put(unitsKey, ln == null ? 0 : (long) d(ln, "units"));
            out.put(wfKey, l(ln, "id"));
            return out;
        }).toList();
    }

    private static ObjectNode listResult(List<ObjectNode> items, Req r, String unitsKey) {
        return o("total", items.size(), "total_selected", items.stream().filter(x -> l(x, unitsKey) > 0).count(),
                "suggested_elements", 0, "items", page(items, r));
    }

    private ObjectNode upsertLine(Req r, String kind, String coll, long itemId, String wfKey, String unitsKey, long ref, long source) {
        ObjectNode ln = db.get("lines", l(r.a, wfKey));
        double units = d(r.a, unitsKey);
        if (ln == null) {
            ln = lines(x -> s(x, "kind").equals(kind) && l(x, "item_id") == itemId && l(x, "ref_id") == ref && l(x, "source") == source
                    && l(x, "action_id") == l(r.a, "action_id")).stream().findFirst().orElse(null);
        }
        if (units <= 0) {
            if (ln != null) db.remove("lines", l(ln, "id"));
            return o(wfKey, 0);
        }
        if (ln == null) ln = newLine(kind, api.need(coll, itemId), l(r.a, "action_id"), ref, source, units);
        ln.put("units", units);
        for (String k : new String[]{"vat_type_id", "vat_value", "damage_id", "extension_damage_id"})
            if (r.a.has(k)) ln.set(k, r.a.get(k));
        if (r.a.has("id_ipv_detalle")) ln.put("detail_id", l(r.a, "id_ipv_detalle"));
        if (r.a.has("id_detalle")) ln.put("detail_id", l(r.a, "id_detalle"));
        if (r.a.has("price") && d(r.a, "price") > 0) ln.put("price", d(r.a, "price")).put("offer_price", d(r.a, "price"));
        reprice(ln);
        return o(wfKey, l(ln, "id"));
    }

    private static ArrayNode labours(JsonNode parts) {
        return arr(iter(parts).stream().map(p -> {
            ObjectNode x = ((ObjectNode) p).deepCopy();
            x.put("codigo", s(p, "code").isEmpty() ? s(p, "codigo") : s(p, "code"));
            x.put("descripcion", s(p, "description").isEmpty() ? s(p, "descripcion") : s(p, "description"));
            if (!x.has("materiales")) x.set("materiales", Store.JSON.createArrayNode());
            return (JsonNode) x;
        }).toList());
    }

    private void kits() {
        api.on("getkits", r -> {
            long ref = l(r.a, "id");
            List<ObjectNode> items = db.find("kits", k -> like(k, s(r.a, "filter"), "codigo", "des_corta")
                    && (l(r.a, "id_categoria") == 0 || l(k, "id_categoria") == l(r.a, "id_categoria")));
            ObjectNode out = listResult(catalogue(items, "kit", "unidades", "ra_kit", x -> l(x, "ref_id") == ref), r, "unidades");
            out.set("categories", arr(db.all("kit_categories")));
            return out;
        });
        api.on("getkitstipo", r -> {
            long ref = l(r.a, "extension_id") > 0 ? l(r.a, "extension_id") : l(r.a, "id");
            long damage = Math.max(l(r.a, "damage_id"), l(r.a, "extension_damage_id"));
            List<ObjectNode> items = db.find("kits", k -> like(k, s(r.a, "filter"), "codigo", "des_corta")
                    && (l(r.a, "tipo") == 0 || l(k, "tipo") == 0 || l(k, "tipo") == l(r.a, "tipo"))
                    && (l(r.a, "id_categoria") == 0 || l(k, "id_categoria") == l(r.a, "id_categoria")));
            ObjectNode out = listResult(catalogue(items, "kit", "unidades", "wf_kit_id",
                    x -> l(x, "ref_id") == ref && (damage == 0 || l(x, "damage_id") == damage)), r, "unidades");
            out.set("categories", arr(db.all("kit_categories")));
            return out;
        });
        api.on("updatekittipo", r -> {
            long source = l(r.a, "extension_id") > 0 ? Receptions.EXTENSION : l(r.a, "source");
            long ref = l(r.a, "extension_id") > 0 ? l(r.a, "extension_id") : l(r.a, "id_ra");
            ObjectNode out = upsertLine(r, "kit", "kits", l(r.a, "id"), "wf_kit_id", "unidades", ref, source);
            ObjectNode ln = db.get("lines", l(out, "wf_kit_id"));
            if (ln != null && l(r.a, "extension_damage_id") > 0) ln.put("damage_id", l(r.a, "extension_damage_id"));
            return out;
        });
        api.on("updatekit", r -> {
            ObjectNode ln = db.get("lines", l(r.a, "id"));
            if (ln == null) ln = lines(x -> s(x, "kind").equals("kit") && l(x, "item_id") == l(r.a, "id")
                    && l(db.get("receptions", l(x, "ref_id")), "workfile_id") == l(r.a, "workfile_id")).stream().findFirst().orElse(null);
            if (ln == null) throw new Err("00008_ELEMENT_NOT_FOUND", "id");
            ln.put("units", d(r.a, "unidades"));
            reprice(ln);
            return idOf(ln);
        });
        api.on("getselectedkitsra", r -> {
            // Report sends its reception's id from every caller; source only tells where it was opened (1: a workfile).
            List<ObjectNode> mine = linesOf(l(r.a, "id"), Receptions.RECEPTION);
            ObjectNode out = o("wf_tax", o("value", d(db.setting("auxiliars"), "labour_tax")), "tax_info", arr(db.all("tax_info")));
            for (String[] k : new String[][]{{"kit", "kits"}, {"manual", "kits_manual"}, {"tyre", "tyres"}, {"gt", "gt_estimate"}, {"dat", "dat"}})
                out.set(k[1], arr(mine.stream().filter(x -> s(x, "kind").equals(k[0]))
                        .filter(x -> !k[0].equals("kit") || l(r.a, "tipo") == 0 || l(x, "type") == 0 || l(x, "type") == l(r.a, "tipo"))
                        .map(x -> lineOut(x, false)).toList()));
            return out;
        });
        api.on("kit-get_parts", r -> o("items", labours(api.need("kits", l(r.a, "id")).path("despiece"))));
        api.on("getkitdespiecestock", r -> o("stock", stock(s(r.a, "codigo")) == null ? "" : String.valueOf(stock(s(r.a, "codigo")))));
        api.on("sparepart-get_stock", r -> o("stock", stock(s(r.a, "code"))));
        api.on("manualkit-get_parts", r -> {
            ObjectNode ln = api.need("lines", l(r.a, "id"));
            return o("labours", labours(ln.path("labours")), "spareparts", labours(ln.path("spareparts")));
        });
        api.on("labour-list_wf", r -> parts(r, "labours", "labours", "wf_labour"));
        api.on("sparepart-list_wf", r -> parts(r, "spareparts", "spareparts", "wf_sparepart"));
    }

    /** Labour or spare-part catalogue, with what the manual kit already holds of each. */
    private ObjectNode parts(Req r, String coll, String key, String wfKey) {
        ObjectNode kit = db.get("lines", l(r.a, "manual_kit_id"));
        List<ObjectNode> items = db.find(coll, x -> like(x, s(r.a, "filter"), "code", "description")).stream().map(x -> {
            JsonNode held = kit == null ? null : iter(kit.path(key)).stream().filter(p -> s(p, "code").equals(s(x, "code"))).findFirst().orElse(null);
            ObjectNode out = with(x, wfKey, l(held, "id"));
            out.put("labour_id", l(x, "id"));
            if (held != null) out.put("units", d(held, "units"));
            else out.putNull("units");
            return out;
        }).toList();
        return o("total", items.size(), "total_selected", items.stream().filter(x -> l(x, wfKey) > 0).count(), "items", page(items, r));
    }

    // ---------------------------------------------------------------- offers and tyres

    private void offersAndTyres() {
        api.on("offer-list_wf", r -> {
            long ref = l(r.a, "id");
            List<ObjectNode> items = db.find("offers", x -> like(x, s(r.a, "filter"), "code", "description", "des_larga"));
            return listResult(catalogue(items, "offer", "units", "wf_offer_id", x -> l(x, "ref_id") == ref
                    && (l(r.a, "action_id") == 0 || l(x, "action_id") == l(r.a, "action_id"))).stream()
                    .map(x -> with(x, "offer_id", l(x, "id"))).toList(), r, "units");
        });
        api.on("offer-update_wf", r -> upsertLine(r, "offer", "offers", l(r.a, "id"), "wf_offer_id", "unidades", l(r.a, "id_ra"), l(r.a, "source")));
        api.on("getselectedofertasra", r -> {
            List<ObjectNode> mine = linesOf(l(r.a, "id"), (int) l(r.a, "source"));
            return o("items", arr(mine.stream().filter(x -> s(x, "kind").equals("offer")).map(x -> lineOut(x, false)).toList()),
                    "campanas", arr(mine.stream().filter(x -> s(x, "kind").equals("campaign")).map(x -> lineOut(x, false)).toList()));
        });
        api.on("offer", r -> o("content", Base64.getEncoder().encodeToString(StubServer.placeholder("ofertas", l(r.a, "id"), 320))));
        api.on("tyre-list_wf", r -> {
            long ref = l(r.a, "id");
            List<ObjectNode> items = db.find("tyres", t -> argsMatch(r, t, "width", "aspect_ratio", "diameter", "load_index", "speed_rating", "gamma")
                    && (s(r.a, "brand").isBlank() || l(r.a, "no_filter_brand") == 1 || s(t, "brand").equalsIgnoreCase(s(r.a, "brand"))));
            // The app shows offer_price as the tyre's price: a tyre without an offer is offered at its price.
            items = items.stream().map(t -> d(t, "offer_price") > 0 ? t : with(t, "offer_price", d(t, "price"))).toList();
            ObjectNode out = listResult(catalogue(items, "tyre", "units", "wf_tyre_id", x -> l(x, "ref_id") == ref), r, "units");
            out.set("tyre_types", arr(db.all("tyre_types")));
            return out;
        });
        api.on("tyre-update_wf", r -> upsertLine(r, "tyre", "tyres", l(r.a, "id"), "wf_tyre_id", "unidades", l(r.a, "id_ra"), l(r.a, "source")));
        api.on("tyre-update_wf_multiple", r -> {
            ArrayNode out = Store.JSON.createArrayNode();
            for (JsonNode t : r.a.path("tyres")) {
                Req one = new Req();
                one.a = o("id", l(t, "id"), "unidades", d(t, "unidades"), "importer_id", l(t, "importer_id"));
                out.add(upsertLine(one, "tyre", "tyres", l(t, "id"), "wf_tyre_id", "unidades", l(r.a, "id_ra"), l(r.a, "source")));
            }
            return o("tyres", out);
        });
    }

    // ---------------------------------------------------------------- menu pricing and PPS kits

    private void serviceKits() {
        for (String kind : new String[]{"menu", "pps"}) {
            String prefix = kind.equals("menu") ? "menupricing" : "pps";
            api.on(prefix + "-get_vehicle_kits", r -> {
                ObjectNode v = db.get("vehicles", l(r.a, "vehicle_id"));
                List<ObjectNode> items = db.find("service_kits", k -> s(k, "kind").equals(kind) && brandOk(k, v)
                        && like(k, s(r.a, "filter"), "code", "description")
                        && (l(r.a, "category_id") == 0 || l(k, "category_id") == l(r.a, "category_id")));
                ObjectNode out = listResult(catalogue(items, kind, "units", "wf_kit_id", x -> l(x, "ref_id") == l(r.a, "ref_id")
                        && (l(r.a, "detail_id") == 0 || l(x, "detail_id") == l(r.a, "detail_id"))), r, "units");
                out.set("categories", arr(db.find("kit_categories", c -> s(c, "kind").equals(kind))));
                out.put("detail_category_id", 0);
                out.set("system_messages", Store.JSON.createArrayNode());
                if (kind.equals("pps")) out.set("kdnrs", arr(db.all("pps_kdnrs")));
                return out;
            });
            H save = r -> {
                long source = l(r.a, "source");
                ObjectNode ln = db.get("lines", l(r.a, "wf_kit_id"));
                if (ln == null) {
                    ObjectNode kit = api.need("service_kits", l(r.a, "kit_id") > 0 ? l(r.a, "kit_id") : l(r.a, "id"));
                    ln = newLine(kind, kit, l(r.a, "action_id"), l(r.a, "ref_id"), source, Math.max(1, d(r.a, "units")));
                    ln.put("detail_id", l(r.a, "detail_id"));
                }
                ln.put("units", Math.max(1, d(r.a, "units")));
                if (l(r.a, "use_offer_price") == 0 && d(r.a, "price") > 0) ln.put("offer_price", d(r.a, "price"));
                for (JsonNode lab : r.a.path("labours"))
                    for (JsonNode held : ln.path("labours")) if (l(held, "id") == l(lab, "id")) ((ObjectNode) held).put("units", d(lab, "units"));
                reprice(ln);
                return o("wf_kit_id", l(ln, "id"), "price", d(ln, "final_amount"));
            };
            api.on(prefix + "-add_kit", save);
            api.on(prefix + "-update_kit", save);
            api.on(prefix + "-delete_kit", r -> {
                ObjectNode ln = db.remove("lines", l(r.a, "wf_kit_id") > 0 ? l(r.a, "wf_kit_id") : l(r.a, "id"));
                if (ln == null) throw new Err("00008_ELEMENT_NOT_FOUND", "wf_kit_id");
                return o("wf_kit_id", l(ln, "id"), "price", 0.0);
            });
        }
    }

    // ---------------------------------------------------------------- GT and DAT estimates

    private ObjectNode estimateOut(ObjectNode ln) {
        ObjectNode out = lineOut(ln, false);
        out.set("spareparts", ln.path("spareparts").isArray() ? ln.get("spareparts") : Store.JSON.createArrayNode());
        out.set("labours", ln.path("labours").isArray() ? ln.get("labours") : Store.JSON.createArrayNode());
        return out;
    }

    private void sumParts(ObjectNode ln) {
        double lab = 0, parts = 0;
        for (JsonNode p : ln.path("labours")) lab += d(p, "price") * Math.max(1, d(p, "units"));
        for (JsonNode p : ln.path("spareparts")) parts += d(p, "price") * Math.max(1, d(p, "units"));
        ln.put("labours_price", lab).put("spareparts_price", parts);
        reprice(ln);
    }

    private void estimates() {
        api.on("gtestimate-list", r -> {
            List<ObjectNode> items = db.find("gt_cupies", x -> like(x, s(r.a, "filter"), "code", "description")
                    && (s(r.a, "category_code").isBlank() || s(x, "category_code").equals(s(r.a, "category_code"))));
            return o("umc", s(db.setting("auxiliars"), "gt_umc"), "total", items.size(), "total_selected", 0,
                    "items", page(items, r), "categories", arr(db.all("gt_categories")));
        });
        api.on("gtestimate-ratecupis", r -> {
            double rate = d(r.a, "rate") > 0 ? d(r.a, "rate") : 1;
            ArrayNode items = Store.JSON.createArrayNode(), labours = Store.JSON.createArrayNode(), parts = Store.JSON.createArrayNode();
            double paint = 0;
            for (JsonNode c : r.a.path("cupies")) {
                ObjectNode cupi = db.first("gt_cupies", "code", s(c, "code"));
                if (cupi == null) throw new Err("00008_ELEMENT_NOT_FOUND", "cupies");
                double units = Math.max(1, d(c, "units"));
                items.add(o("code", s(c, "code"), "price", String.valueOf(d(cupi, "price") * units * rate), "gt_equipment", c.path("gt_equipment")));
                labours.add(o("id", l(cupi, "id"), "code", s(cupi, "code"), "description", s(cupi, "description"), "units", units, "price", d(cupi, "price") * rate, "paint", 0));
                if (d(cupi, "parts_price") > 0)
                    parts.add(o("id", l(cupi, "id"), "code", s(cupi, "code"), "description", s(cupi, "description"), "units", units, "price", d(cupi, "parts_price"), "paint", 0));
                paint += d(cupi, "paint_price") * units;
            }
            ObjectNode ln = db.get("lines", l(r.a, "id"));
            ObjectNode f = o("kind", "gt", "action_id", l(r.a, "action_id"), "description", s(ln, "description").isEmpty() ? "GT" : s(ln, "description"),
                    "labours", labours, "spareparts", parts, "paint_price", paint, "umc", s(r.a, "umc"));
            ObjectNode a = db.get("actions", l(r.a, "action_id"));
            f.put("ref_id", a == null ? l(r.a, "ref_id") : l(a, "ref_id")).put("source", a == null ? l(r.a, "source") : l(a, "source"));
            ln = ln == null ? db.add("lines", f.put("status", 0).put("units", 1).put("discount", 0.0)) : db.update("lines", l(ln, "id"), f);
            sumParts(ln);
            ObjectNode out = estimateOut(ln);
            out.put("umc", s(r.a, "umc"));
            out.set("items", items);
            return out;
        });
        H editEstimate = r -> {
            ObjectNode ln = api.need("lines", l(r.a, "id"));
            for (String k : new String[]{"description", "labours_price", "spareparts_price", "paint_price", "vat_type_id", "vat_value"})
                if (r.a.has(k)) ln.set(k, k.equals("description") ? r.a.get(k) : Store.JSON.valueToTree(d(r.a, k)));
            reprice(ln);
            return idOf(ln);
        };
        api.on("gtestimate-edit", editEstimate);
        api.on("datiberica-edit", editEstimate);
        api.on("gtestimate-delete", r -> {
            if (db.remove("lines", l(r.a, "id")) == null) throw new Err("00008_ELEMENT_NOT_FOUND", "id");
            return o("id", l(r.a, "id"), "found", 1);
        });
        H parts = r -> {
            ObjectNode ln = api.need("lines", l(r.a, "id"));
            return o("labours", labours(ln.path("labours")), "spareparts", labours(ln.path("spareparts")));
        };
        api.on("gtestimate-get_parts", parts);
        api.on("datiberica-get_parts", parts);
        api.on("datiberica-add", r -> {
            ObjectNode a = db.get("actions", l(r.a, "action_id"));
            ObjectNode ln = db.add("lines", o("kind", "dat", "action_id", l(r.a, "action_id"), "ref_id", l(a, "ref_id"), "source", l(a, "source"),
                    "vehicle_id", l(r.a, "vehicle_id"), "description", s(r.a, "description"), "labours_price", d(r.a, "labours_price"),
                    "spareparts_price", d(r.a, "spareparts_price"), "labours", Store.JSON.createArrayNode(),
                    "spareparts", Store.JSON.createArrayNode(), "status", 0, "units", 1, "discount", 0.0));
            reprice(ln);
            return estimateOut(ln);
        });
        api.on("datiberica-add_dvn", r -> {
            ObjectNode dvn = db.first("dat_dvns", "code", s(r.a, "code"));
            if (dvn == null) throw new Err("00008_ELEMENT_NOT_FOUND", "code");
            ObjectNode ln = db.get("lines", l(r.a, "id"));
            if (ln == null) {
                ObjectNode a = db.get("actions", l(r.a, "action_id"));
                ln = db.add("lines", o("kind", "dat", "action_id", l(r.a, "action_id"), "ref_id", l(a, "ref_id"), "source", l(a, "source"),
                        "vehicle_id", l(r.a, "vehicle_id"), "description", s(dvn, "description"), "labours", Store.JSON.createArrayNode(),
                        "spareparts", Store.JSON.createArrayNode(), "status", 0, "units", 1, "discount", 0.0));
            }
            ln.withArray(s(dvn, "operation").equalsIgnoreCase("part") ? "spareparts" : "labours").add(o("id", l(dvn, "id"), "code", s(dvn, "code"),
                    "description", s(dvn, "description"), "units", Math.max(1, l(dvn, "units")), "price", d(dvn, "price")));
            sumParts(ln);
            return estimateOut(ln);
        });
        api.on("datiberica-get_dvns", r -> {
            List<ObjectNode> items = db.find("dat_dvns", x -> like(x, s(r.a, "filter"), "code", "description"));
            return o("dvns", page(items, r), "total", items.size());
        });
    }

    // ---------------------------------------------------------------- campaigns and discounts

    ArrayNode campaignsFor(ObjectNode v, long ref, int source) {
        return arr(db.find("campaigns", c -> v != null && brandOk(c, v)
                && (c.path("vins").size() == 0 || iter(c.path("vins")).stream().anyMatch(x -> x.asText().equalsIgnoreCase(s(v, "vin"))))).stream().map(c -> {
            ObjectNode ln = lines(x -> s(x, "kind").equals("campaign") && l(x, "item_id") == l(c, "id") && l(x, "ref_id") == ref).stream().findFirst().orElse(null);
            ObjectNode out = c.deepCopy();
            out.put("description", s(c, "campana"));
            out.put("aceptada", ln == null ? "0" : s(ln, "aceptada").isEmpty() ? "1" : s(ln, "aceptada"));
            return out;
        }).toList());
    }

    private void campaignsAndDiscounts() {
        api.on("campaign-get_campaigns", r -> {
            ObjectNode v = db.first("vehicles", "vin", s(r.a, "vin"));
            if (v == null) v = o("brand_id", l(r.a, "brand_id"), "vin", s(r.a, "vin"));
            ObjectNode vv = v;
            return o("items", arr(db.find("campaigns", c -> brandOk(c, vv) && (s(r.a, "type").isBlank() || s(c, "type").equals(s(r.a, "type")))
                    && (c.path("vins").size() == 0 || iter(c.path("vins")).stream().anyMatch(x -> x.asText().equalsIgnoreCase(s(vv, "vin"))))).stream().map(c -> {
                ObjectNode ln = lines(x -> s(x, "kind").equals("campaign") && l(x, "item_id") == l(c, "id")
                        && (l(x, "ref_id") == l(r.a, "id") || l(x, "action_id") == l(r.a, "id"))).stream().findFirst().orElse(null);
                ObjectNode out = c.deepCopy();
                out.put("ref_id", ln == null ? 0 : l(ln, "action_id") > 0 ? l(ln, "action_id") : l(ln, "ref_id"));
                out.put("source", ln == null ? 0 : l(ln, "action_id") > 0 ? 3 : l(ln, "source"));
                return out;
            }).toList()));
        });
        api.on("campaign-edit", r -> {
            ObjectNode c = api.need("campaigns", l(r.a, "id"));
            boolean onAction = l(r.a, "source") == 3;
            ObjectNode ln = lines(x -> s(x, "kind").equals("campaign") && l(x, "item_id") == l(c, "id")).stream().findFirst().orElse(null);
            if (ln != null) db.remove("lines", l(ln, "id"));
            ln = newLine("campaign", c, onAction ? l(r.a, "ref_id") : 0, l(r.a, "ref_id"), l(r.a, "source"), 1);
            return idOf(ln);
        });
        api.on("updatecampana", r -> {
            ObjectNode ln = db.get("lines", l(r.a, "id"));
            if (ln == null) ln = lines(x -> s(x, "kind").equals("campaign") && l(x, "item_id") == l(r.a, "id")).stream().findFirst().orElse(null);
            if (ln == null) throw new Err("00008_ELEMENT_NOT_FOUND", "id");
            ln.put("aceptada", s(r.a, "aceptada"));
            return idOf(ln);
        });
        api.on("wfdiscount-add", r -> idOf(db.add("discounts", with(rec(r), "user_id", l(r.user, "id")))));
        api.on("wfdiscount-edit", api.edit("discounts"));
        api.on("wfdiscount-delete", api.delete("discounts"));
        for (String[] k : new String[][]{{"kit", "kit"}, {"tyre", "tyre"}, {"manual_kit", "manual"}, {"gt_estimate", "gt"}})
            api.on("wfdiscount-get_" + k[0] + "_discounts", r -> {
                ObjectNode ln = db.get("lines", l(r.a, "element_id"));
                List<ObjectNode> ds = db.where("discounts", "element_id", l(r.a, "element_id"));
                return o("total", ds.size(), "items", arr(ds.stream().map(x -> {
                    double base = ln == null ? 0 : d(ln, "final_amount");
                    double amount = d(x, "amount") > 0 ? d(x, "amount") : base * d(x, "percentage") / 100;
                    return o("id", l(x, "id"), "discount_id", l(x, "id"), "description", s(x, "description"),
                            "percentage", String.valueOf(d(x, "percentage")), "amount", String.valueOf(d(x, "amount")),
                            "applied_percentage", String.valueOf(base == 0 ? 0 : amount * 100 / base), "applied_amount", String.valueOf(amount),
                            "disabled", 0, "user", o("username", s(db.get("users", l(x, "user_id")), "username")));
                }).toList()));
            });
        api.on("wfdiscount-get_document_discount_by_element", r -> o("workfile_discount",
                arr(db.where("discounts", "element_id", l(r.a, "element_id"), "element_type", l(r.a, "element_type")))));
    }

    // ---------------------------------------------------------------- negotiation and deferred sales

    private void negotiation() {
        api.on("getdatosnegociacion", r -> {
            long ref = l(r.a, "id_recepcion");
            ObjectNode rec = db.get("receptions", ref);
            List<ObjectNode> mine = linesOf(ref, Receptions.RECEPTION);
            ObjectNode out = o("wf_tax", o("value", d(db.setting("auxiliars"), "labour_tax"), "max_value", d(db.setting("auxiliars"), "labour_tax_limit"),
                    "fix_value", d(db.setting("auxiliars"), "labour_tax_min_limit")),
                    "workfile_discount", arr(db.where("discounts", "element_type", 0, "element_id", l(rec, "workfile_id"))),
                    "actions", actionsNeg(ref, Receptions.RECEPTION));
            for (String[] k : new String[][]{{"offer", "ofertas"}, {"kit", "kits"}, {"manual", "kits_manual"}, {"tyre", "tyres"},
                    {"gt", "gt_estimate"}, {"dat", "dat"}, {"campaign", "campanas"}})
                out.set(k[1], arr(mine.stream().filter(x -> s(x, "kind").equals(k[0])).map(x -> lineOut(x, false)).toList()));
            return out;
        });
        api.on("updatedatosnegociacion", r -> {
            int n = 0;
            for (String k : new String[]{"campanas", "ofertas", "kits", "kits_manual", "tyres", "gt_estimate", "dat"})
                for (JsonNode x : r.a.path(k)) {
                    ObjectNode ln = db.get("lines", l(x, "id"));
                    if (ln == null) continue;
                    ln.put("status", l(x, "estado")).put("discount", d(x, "descuento")).put("final_amount", d(x, "importe_final"))
                            .put("sale_date", s(x, "fecha_venta")).put("id_rejection", l(x, "id_rechazo"));
                    n++;
                }
            return o("updated", n);
        });
        api.on("getrecepcionkitsstatus", r -> {
            ObjectNode rec = api.need("receptions", l(r.a, "id_ra"));
            ObjectNode c = counts(rec);
            c.put("commercial_notifications", commercial(l(rec, "id")).stream().filter(x -> l(x, "status") == 0).count());
            return c;
        });
        api.on("getdeferredavailable", r -> o("exists", !deferred(l(r.a, "id")).isEmpty()));
        api.on("getdeferredsalesra", r -> {
            long id = l(r.a, "id");
            ObjectNode rec = db.get("receptions", id);
            List<ObjectNode> ds = deferred(id);
            return o("deferred", arr(ds.stream().map(x -> o("id", l(x, "id"), "ref_id", l(x, "ref_id"), "deferred_id", l(x, "item_id"),
                            "type", java.util.Arrays.asList(KINDS).indexOf(s(x, "kind")), "source", l(x, "source"), "description", s(x, "description"),
                            "deferred_sale_date", s(x, "deferred_sale_date"), "sale_date", s(x, "sale_date"), "id_rejection", l(x, "id_rejection"),
                            "status", l(x, "status"), "created", text(l(x, "created")))).toList()),
                    "operations", arr(db.all("operations").stream().map(op -> {
                        ObjectNode st = db.first("operation_states", "operation_id", l(op, "id"), "vehicle_id", l(rec, "id_matricula"));
                        ObjectNode out = op.deepCopy();
                        if (st != null) for (String k : new String[]{"status", "sale_date", "id_rejection", "deferred_id"}) out.set(k, st.path(k));
                        return out;
                    }).toList()),
                    "deferred_notifications", ds.isEmpty() ? Store.JSON.createArrayNode()
                            : arr(List.of(o("subtype", 1, "message", ds.size() + " deferred from earlier visits"))),
                    "commercial_notifications", arr(commercial(id)));
        });
        api.on("updatedeferredsalesra", r -> {
            for (JsonNode x : r.a.path("deferred")) {
                ObjectNode ln = db.get("lines", l(x, "id"));
                if (ln != null) ln.put("status", l(x, "status")).put("deferred_sale_date", s(x, "deferred_sale_date")).put("id_rejection", l(x, "id_rejection"));
            }
            for (JsonNode x : r.a.path("operations")) {
                ObjectNode st = db.first("operation_states", "operation_id", l(x, "id"), "vehicle_id", l(r.a, "vehicle_id"));
                ObjectNode f = o("operation_id", l(x, "id"), "vehicle_id", l(r.a, "vehicle_id"), "status", l(x, "status"),
                        "sale_date", s(x, "sale_date"), "id_rejection", l(x, "id_rejection"), "deferred_id", l(x, "deferred_id"));
                if (st == null) db.add("operation_states", f);
                else st.setAll(f);
            }
            for (JsonNode x : r.a.path("commercial_notifications")) {
                ObjectNode st = db.first("commercial_states", "notification_id", l(x, "id"), "reception_id", l(r.a, "reception_id"));
                if (st == null) db.add("commercial_states", o("notification_id", l(x, "id"), "reception_id", l(r.a, "reception_id"), "status", l(x, "status")));
                else st.put("status", l(x, "status"));
            }
            return o("id", l(r.a, "reception_id"));
        });
    }

    /** Lines left deferred (status 2) on the vehicle's other receptions. */
    List<ObjectNode> deferred(long receptionId) {
        ObjectNode rec = db.get("receptions", receptionId);
        if (rec == null) return List.of();
        return lines(x -> l(x, "status") == 2 && l(x, "source") == Receptions.RECEPTION && l(x, "ref_id") != receptionId
                && l(db.get("receptions", l(x, "ref_id")), "id_matricula") == l(rec, "id_matricula"));
    }

    // ---------------------------------------------------------------- warehouse requests

    private ObjectNode requestOut(ObjectNode w) {
        ObjectNode out = w.deepCopy();
        out.put("sparepart_id", l(iter(w.path("kits")).stream().flatMap(k -> iter(k.path("spareparts")).stream()).findFirst().orElse(null), "sparepart_id"));
        return out;
    }

    private void warehouse() {
        H save = r -> {
            ObjectNode f = rec(r);
            if (l(r.a, "id") > 0) return idOf(db.update("warehouse_requests", l(api.need("warehouse_requests", l(r.a, "id")), "id"), f));
            f.putArray("messages");
            return idOf(db.add("warehouse_requests", f));
        };
        api.on("warehouserequest-add", save);
        api.on("warehouserequest-edit", save);
        api.on("warehouserequest-delete", api.delete("warehouse_requests"));
        api.on("warehouserequest-get", r -> {
            ObjectNode out = requestOut(api.need("warehouse_requests", l(r.a, "id")));
            for (String k : new String[]{"kits", "tyres", "offers", "manual_kits", "gt_estimate", "dat_iberica", "campaigns"})
                if (!out.has(k)) out.putArray(k);
            out.set("media", arr(List.of(o("images", arr(iter(out.path("messages")).stream().filter(m -> l(m, "media_id") > 0).toList())))));
            return out;
        });
        api.on("warehouserequest-list", r -> {
            List<ObjectNode> items = db.find("warehouse_requests", x -> argsMatch(r, x, "workfile_id", "action_id")
                    && like(x, s(r.a, "filter"), "description") && (l(r.a, "show_closed") == 1 || l(x, "status") < 2));
            return o("total", items.size(), "total_selected", items.size(),
                    "warehouse_requests", page(items.stream().map(this::requestOut).toList(), r));
        });
        api.on("warehouserequest-add_message", r -> {
            ObjectNode w = api.need("warehouse_requests", l(r.a, "id"));
            long mid = db.nextId("warehouse_messages");
            String key = "dealer/" + s(r.user, "account") + "/warehouse/" + l(w, "id") + "/" + mid + ".jpg";
            w.withArray("messages").add(o("id", mid, "message", s(r.a, "message"), "type", l(r.a, "type"), "user_id", l(r.user, "id"),
                    "created", Store.now(), "username", s(r.user, "username"), "media_id", l(r.a, "type") == 1 ? mid : 0, "keyname", key));
            return o("keyname", key);
        });
    }
}
