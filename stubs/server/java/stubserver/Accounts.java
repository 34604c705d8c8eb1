/*
 * Stand-in for the app's backend, for tests and local runs: session, user and branch set-up
 * (login, logout, password recovery, getauxiliars, DMS field definitions), notifications, polls,
 * the agenda's appointments, time tracking and the drivers' pick-ups (geocar).
 */
package stubserver;

import static stubserver.Api.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

final class Accounts {
    private final Api api;
    private final Store db;

    Accounts(Api api) {
        this.api = api;
        this.db = api.db;
        session();
        setup();
        notifications();
        polls();
        agenda();
        tracking();
    }

    // ---------------------------------------------------------------- session and users

    private void session() {
        api.on("login", r -> {
            String nfc = s(r.a, "nfc");
            ObjectNode u = !nfc.isEmpty() ? db.first("users", "nfc", nfc)
                    : db.find("users", x -> s(x, "account").equalsIgnoreCase(s(r.a, "account"))
                    && s(x, "username").equalsIgnoreCase(s(r.a, "user"))
                    && s(x, "password").equals(s(r.a, "password"))).stream().findFirst().orElse(null);
            if (u == null) throw new Err("01001_INVALID_USERNAME_PASSWORD", nfc.isEmpty() ? "password" : "nfc");
            if (!s(r.a, "notification_token").isEmpty()) u.put("notification_token", s(r.a, "notification_token"));
            ObjectNode res = db.setting("login_flags").deepCopy();
            res.setAll(u);
            if (u.path("flags").isObject()) res.setAll((ObjectNode) u.get("flags"));
            res.remove(Set.of("password", "branch_ids", "flags", "auxiliars", "recovery_key", "mechanic", "driver", "sign_image",
                    "notification_token", "created", "modified"));
            res.put("id", String.valueOf(l(u, "id")));
            res.put("user", s(u, "username"));
            res.put("host", r.base);
            res.put("validation_key", api.newSession(l(u, "id")));
            res.set("items", arr(branchesOf(u)));
            for (String kind : new String[]{"client", "plate", "or"})
                res.set(kind + "_definitions", arr(db.where("field_definitions", "kind", kind)));
            res.set("dms_sections", arr(db.all("dms_sections")));
            res.set("dms_client_types", arr(db.all("dms_client_types")));
            res.set("webhooks_sync", arr(db.all("webhooks")));
            return res;
        });
        api.on("logout", r -> {
            api.sessions.remove(r.key);
            return o();
        });
        api.on("getrecoverykeydata", r -> {
            ObjectNode u = s(r.a, "recoverykey").isEmpty() ? null : db.first("users", "recovery_key", s(r.a, "recoverykey"));
            if (u == null) throw new Err("26005_INVALID_RECOVERY_KEY", "recoverykey");
            return o("id", l(u, "id"), "name", s(u, "nombre"), "username", s(u, "username"),
                    "account", s(u, "account"), "validationkey", api.newSession(l(u, "id")));
        });
        api.on("user-update_password", r -> {
            ObjectNode u = db.find("users", x -> s(x, "account").equalsIgnoreCase(s(r.a, "account"))
                    && s(x, "username").equalsIgnoreCase(s(r.a, "username"))).stream().findFirst().orElse(null);
            // Without the old password only the session of that user (the recovery link's) may change it.
            if (u == null || (r.a.has("old_password") ? !s(u, "password").equals(s(r.a, "old_password")) : r.user != u))
                throw new Err("01001_INVALID_USERNAME_PASSWORD", "old_password");
            if (s(u, "password").equals(s(r.a, "new_password")))
                throw new Err("09003_NEW_PASSWORD_SAME_AS_OLD_PASSWORD", "new_password");
            u.put("password", s(r.a, "new_password"));
            u.remove("recovery_key");
            return o("id", l(u, "id"));
        });
        api.on("user-edit", r -> {
            ObjectNode u = r.user;
            for (String k : new String[]{"username", "mail", "sign_image", "nfc", "fingerprint_key"})
                if (r.a.has(k)) u.put(k, s(r.a, k));
            if (r.a.has("full_name")) u.put("nombre", s(r.a, "full_name"));
            if (!s(r.a, "password").isEmpty()) u.put("password", s(r.a, "password"));
            return o("id", l(u, "id"));
        });
        api.on("user-update_device_token", r -> {
            r.user.put("notification_token", s(r.a, "notification_token"));
            return o("id", l(r.user, "id"));
        });
        api.on("dblog-add", api.add("logs"));
        api.on("userincentive-log_list", r -> {
            List<ObjectNode> items = db.find("user_incentives", x -> l(x, "user_id") == l(r.a, "user_id")
                    && argsMatch(r, x, "branch_id"));
            double total = items.stream().mapToDouble(x -> d(x, "value")).sum();
            return o("items", page(items, r), "total_value", total, "total", items.size());
        });
    }

    /** The user's branches as login's items[] (Empresa). */
    List<ObjectNode> branchesOf(JsonNode u) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode id : u.path("branch_ids")) {
            ObjectNode b = db.get("branches", id.asLong());
            if (b == null) continue;
            ObjectNode e = b.deepCopy();
            e.put("branch_id", l(b, "id"));
            out.add(e);
        }
        return out;
    }

    // ---------------------------------------------------------------- branch set-up

    private void setup() {
        api.on("getauxiliars", r -> {
            long branch = l(r.a, "branch_id");
            ObjectNode res = db.setting("auxiliars").deepCopy();
            // A branch may hold its own settings over the account's.
            ObjectNode own = db.get("branches", branch);
            if (own != null && own.path("auxiliars").isObject()) res.setAll((ObjectNode) own.get("auxiliars"));
            // And a user may hold its own over the branch's.
            if (r.user != null && r.user.path("auxiliars").isObject()) res.setAll((ObjectNode) r.user.get("auxiliars"));
            res.put("amazon_endpoint", r.base);
            // A user whose dealer runs another DMS carries it in its flags, as its login answers it.
            if (r.user != null && r.user.path("flags").has("dms")) res.put("dms", l(r.user.get("flags"), "dms"));
            res.set("sections", arr(db.find("sections", x -> branch == 0 || l(x, "branch_id") == branch).stream()
                    .map(x -> o("section", s(x, "section"), "branch_id", l(x, "branch_id"), "section_id", l(x, "id"), "type", l(x, "type"))).toList()));
            res.set("drivers", arr(staff("driver", branch, "name")));
            res.set("mechanics", arr(staff("mechanic", branch, "nombre")));
            res.set("brand", arr(db.all("brands").stream()
                    .map(x -> o("brand_id", l(x, "id"), "brand", s(x, "brand"), "vehicle_type_id", l(x, "vehicle_type_id"))).toList()));
            res.set("countries", arr(db.all("countries")));
            res.set("action_type", arr(db.all("action_types")));
            res.set("rejection_reason", arr(db.all("rejection_reasons")));
            res.set("tyre_brands", arr(db.all("tyre_brands")));
            res.set("tyre_tread_depth", o("values", arr(db.all("tyre_tread_depth"))));
            res.set("workshops", arr(db.find("workshops", x -> branch == 0 || l(x, "branch_id") == branch)));
            return res;
        });
        api.on("branchvattype-get_branch_vat_types_from_branch", r -> o("items", arr(
                db.find("vat_types", x -> l(x, "branch_id") == l(r.a, "branch_id") || l(x, "branch_id") == 0).stream()
                        .map(x -> with(x, "vat_type_id", l(x, "id"))).toList())));
        api.on("printer-get_config_data", r -> {
            ObjectNode res = db.setting("printing").deepCopy();
            res.set("printers", arr(db.find("printers", x -> argsMatch(r, x, "branch_id"))));
            return res;
        });
        api.on("syncdms-get_extra_fields_data", r -> {
            ArrayNode fields = Store.JSON.createArrayNode();
            for (JsonNode f : r.a.path("fields"))
                fields.add(o("name", s(f, "name"), "values", arr(db.where("dms_field_values", "name", s(f, "name")).stream()
                        .map(v -> o("value", s(v, "value"))).toList())));
            return o("fields", fields);
        });
        api.on("syncdms-get_multiple_fields_data", r -> o(
                "client_definitions", arr(definitions("client")), "plate_definitions", arr(definitions("plate"))));
        api.on("syncdms-get_nor_fields_data", r -> o("or_definitions", arr(definitions("or")),
                "dms_sections", arr(db.all("dms_sections")), "dms_client_types", arr(db.all("dms_client_types"))));
        api.on("syncdms-get_payment_methods", r -> {
            ObjectNode c = db.get("clients", l(r.a, "client_id"));
            return o("payment_method", c == null ? "" : s(c, "payment_method"));
        });
    }

    /** Users flagged as drivers or mechanics, with their branches. */
    private List<ObjectNode> staff(String flag, long branch, String nameKey) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode u : db.where("users", flag, 1)) {
            List<ObjectNode> bs = branchesOf(u);
            if (branch != 0 && bs.stream().noneMatch(b -> l(b, "id") == branch)) continue;
            out.add(o("id", l(u, "id"), nameKey, s(u, "nombre"), "deleted", "0", "deleted_date", "",
                    "branches", arr(bs.stream().map(b -> o("id", l(b, "id"), "name", s(b, "nomemp"))).toList())));
        }
        return out;
    }

    private List<ObjectNode> definitions(String kind) {
        return db.where("field_definitions", "kind", kind).stream().map(x -> with(x, "values",
                arr(db.where("dms_field_values", "name", s(x, "name")).stream()
                        .map(v -> o("value", s(v, "value"), "label", s(v, "label"))).toList()))).toList();
    }

    static ObjectNode with(ObjectNode x, String k, Object v) {
        ObjectNode c = x.deepCopy();
        put(c, k, v);
        return c;
    }

    // ---------------------------------------------------------------- notifications

    private List<ObjectNode> notificationsOf(Req r) {
        return db.find("notifications", x -> l(x, "user_id") == 0 || l(x, "user_id") == l(r.user, "id"));
    }

    private void notifications() {
        // "content" is the app's 1/0 flag for the texts, which every item carries here.
        api.on("notification-get_notifications", r -> o("items", arr(notificationsOf(r))));
        api.on("notification-get_total_notifications_not_seen", r -> {
            List<ObjectNode> unseen = notificationsOf(r).stream().filter(x -> l(x, "status") == 0).toList();
            return o("total_not_seen", unseen.size(), "mandatory", unseen.stream().anyMatch(x -> l(x, "closable") == 0));
        });
        api.on("notification-update_status", r -> {
            List<ObjectNode> mine = notificationsOf(r);
            mine.forEach(x -> x.put("status", l(r.a, "status")));
            return o("total", mine.size());
        });
        api.on("vehicle-get_custom_notifications", r -> o("items", arr(db.find("custom_notifications",
                x -> l(x, "vehicle_id") == l(r.a, "id") || (!s(r.a, "vin").isEmpty() && s(x, "vin").equalsIgnoreCase(s(r.a, "vin")))))));
    }

    // ---------------------------------------------------------------- polls

    private ObjectNode pollMaster(JsonNode a) {
        return db.find("poll_masters", x -> (l(x, "brand_id") == l(a, "brand_id") || l(x, "generic_brand") == 1)
                && (l(x, "branch_id") == 0 || l(x, "branch_id") == l(a, "branch_id"))
                && l(x, "source") == l(a, "source")).stream().findFirst().orElse(null);
    }

    private void polls() {
        api.on("pollmaster-check_poll", r -> {
            ObjectNode m = pollMaster(r.a);
            boolean done = m != null && db.first("wf_polls", "poll_master_id", l(m, "id"), "workfile_id", l(r.a, "workfile_id"), "state", 1) != null;
            // 1: a poll to answer; 2: one to answer but the client has no mail or mobile to send it to.
            ObjectNode wf = db.get("workfiles", l(r.a, "workfile_id"));
            ObjectNode c = wf == null ? null : db.get("clients", l(wf, "client_id"));
            boolean contact = c != null && !(s(c, "mail") + s(c, "mobile")).isBlank();
            return o("poll_value", m == null || done ? 0 : contact ? 1 : 2);
        });
        api.on("wfpoll-get", r -> {
            ObjectNode m = l(r.a, "poll_master_id") > 0 ? db.get("poll_masters", l(r.a, "poll_master_id")) : pollMaster(r.a);
            if (m == null) throw new Err("00008_ELEMENT_NOT_FOUND", "poll_master_id");
            ObjectNode p = db.first("wf_polls", "poll_master_id", l(m, "id"), "workfile_id", l(r.a, "workfile_id"));
            if (p == null) {
                p = m.deepCopy();
                p.remove(Set.of("questions", "id"));
                p.put("poll_master_id", l(m, "id"));
                p.put("workfile_id", l(r.a, "workfile_id"));
                p.put("branch_id", l(r.a, "branch_id"));
                p.put("state", 0);
                p.putObject("answers");
                db.add("wf_polls", p);
            }
            long pid = l(p, "id");
            ArrayNode qs = Store.JSON.createArrayNode();
            for (JsonNode q : m.path("questions")) {
                ObjectNode wq = ((ObjectNode) q).deepCopy();
                wq.put("poll_question_id", l(q, "id"));
                wq.put("wf_poll_master_id", pid);
                wq.set("answers", arr(iter(q.path("answers")).stream().map(a -> with((ObjectNode) a, "poll_answer_id", l(a, "id")))
                        .map(a -> with(a, "wf_poll_question_id", l(q, "id"))).toList()));
                JsonNode given = p.path("answers").path(q.path("id").asText());
                wq.set("answers_values", given.isArray() ? given : Store.JSON.createArrayNode());
                qs.add(wq);
            }
            ObjectNode item = p.deepCopy();
            item.remove("answers");
            return o("items", arr(List.of(item)), "questions", qs);
        });
        api.on("wfpoll-edit", r -> {
            JsonNode w = r.a.path("wf_poll");
            ObjectNode p = api.need("wf_polls", l(w, "id"));
            ObjectNode answers = p.withObject("/answers");
            boolean given = false;
            for (JsonNode q : w.path("questions")) {
                answers.set(q.path("id").asText(), q.path("answers_values"));
                given |= q.path("answers_values").size() > 0;
            }
            // The app resends the state it read (0); a poll whose answers are stored is answered (1).
            p.put("state", given ? 1 : l(w, "state"));
            return o("id", l(p, "id"));
        });
    }

    static List<JsonNode> iter(JsonNode a) {
        List<JsonNode> out = new ArrayList<>();
        a.forEach(out::add);
        return out;
    }

    // ---------------------------------------------------------------- agenda

    /** An appointment joined with its client, vehicle, advisor and reception, as the agenda reads it. */
    ObjectNode appointment(ObjectNode x) {
        ObjectNode out = x.deepCopy();
        ObjectNode c = db.get("clients", l(x, "id_client"));
        ObjectNode v = db.get("vehicles", l(x, "id_plate"));
        ObjectNode adv = db.get("users", l(x, "id_advisor"));
        if (c != null) for (String k : new String[]{"firstname", "lastname", "secondlastname", "vat_number", "telephone", "mail",
                "company", "city", "state", "postal_code", "mobile", "address"}) out.put(k, s(c, k));
        if (c != null) out.put("client_type", l(c, "type"));
        out.put("name", (s(c, "firstname") + " " + s(c, "lastname")).trim());
        if (v != null) {
            for (String k : new String[]{"plate", "vin", "brand", "model", "technical_model", "motor_code", "color"}) out.put(k, s(v, k));
            out.put("id_brand", l(v, "brand_id"));
            out.put("id_model", l(v, "model_id"));
            // The app reads this date in the appointment's own format, with a time.
            out.put("plate_registration_date", s(v, "plate_date").isEmpty() ? "" : s(v, "plate_date") + " 00:00");
        }
        out.put("advisor", s(adv, "nombre"));
        ObjectNode rec = l(x, "type") == 1 ? db.get("receptions", l(x, "id_reception")) : db.first("receptions", "id_schedule", l(x, "id"));
        out.put("id_reception", rec == null ? 0 : l(rec, "id"));
        out.put("finalizada", rec == null ? "0" : String.valueOf(l(rec, "finalizada")));
        if (rec != null) {
            ObjectNode wf = db.get("workfiles", l(rec, "workfile_id"));
            out.put("workfile_id", l(rec, "workfile_id"));
            out.put("wf_status", l(wf, "status"));
            out.put("nor", s(rec, "nor"));
            ObjectNode ext = db.first("extensions", "workfile_id", l(rec, "workfile_id"));
            out.put("reparation_id", ext == null ? 0 : l(ext, "id"));
        }
        out.put("fecha_inicio", s(x, "start_date"));
        out.put("fecha_fin", s(x, "end_date"));
        return out;
    }

    private List<ObjectNode> appointments(Req r, String from, String to, long advisor) {
        // An appointment not yet given to a branch shows in every branch's agenda, for the advisor to assign.
        return db.find("schedules", x -> inDays(s(x, "start_date"), from, to) && (l(x, "branch_id") == 0 || argsMatch(r, x, "branch_id"))
                && (advisor == 0 || l(x, "id_advisor") == advisor)).stream()
                .sorted(Comparator.comparing(x -> s(x, "start_date"))).map(this::appointment).toList();
    }

    /** The branch's deliveries of the day as the agenda's delivery events (type 1): at the workfile's promised time, else when begun. */
    private List<ObjectNode> deliveries(Req r, String from, String to) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode d : db.find("deliveries", x -> argsMatch(r, x, "branch_id"))) {
            ObjectNode wf = db.get("workfiles", l(d, "workfile_id"));
            String at = s(wf, "delivery_date").isBlank() ? text(l(d, "start_date")) : s(wf, "delivery_date");
            if (inDays(at, from, to)) out.add(appointment(o("id", l(d, "id"), "type", 1, "id_reception", l(wf, "reception_id"),
                    "id_client", l(wf, "client_id"), "id_plate", l(wf, "plate_id"), "branch_id", l(d, "branch_id"), "start_date", at, "end_date", at, "code", s(d, "code"))));
        }
        return out;
    }

    private void agenda() {
        // Seeded appointments give their day as an offset from today and their times as HH:mm.
        for (ObjectNode x : db.all("schedules")) {
            if (!x.has("day")) continue;
            LocalDate day = LocalDate.now().plusDays(l(x, "day"));
            x.put("start_date", fmt(day.atTime(LocalTime.parse(s(x, "start"))), "dd/MM/yyyy HH:mm"));
            x.put("end_date", fmt(day.atTime(LocalTime.parse(s(x, "end"))), "dd/MM/yyyy HH:mm"));
        }
        api.on("schedule-get_schedules_ra", r -> {
            List<ObjectNode> items = new ArrayList<>(appointments(r, s(r.a, "start_date"), s(r.a, "end_date"), l(r.a, "id_advisor")));
            items.addAll(deliveries(r, s(r.a, "start_date"), s(r.a, "end_date")));
            return o("items", arr(items));
        });
        api.on("getagenda", r -> o("items", arr(appointments(r, s(r.a, "fecha_inicio"), s(r.a, "fecha_fin"), 0))));
        api.on("autoreceptions-search_for_schedules", r -> o("items", arr(db.all("schedules").stream().map(this::appointment)
                .filter(x -> !s(r.a, "filter").isBlank() && like(x, s(r.a, "filter"), "plate", "vin", "name", "lastname", "code"))
                .map(x -> with(x, "id_reception", l(x, "id_reception"))).toList())));
        api.on("updateschedulebranch", r -> idOf(api.need("schedules", l(r.a, "id")).put("branch_id", l(r.a, "branch_id"))));
        api.on("schedule-advisor_availability_by_dates", r -> {
            LocalDate from = day(s(r.a, "start_date")), to = day(s(r.a, "end_date"));
            if (from == null) from = LocalDate.now();
            if (to == null || to.isBefore(from)) to = from;
            ArrayNode days = Store.JSON.createArrayNode();
            for (LocalDate dd = from; !dd.isAfter(to) && days.size() < 62; dd = dd.plusDays(1)) {
                ArrayNode slots = Store.JSON.createArrayNode();
                for (int h = 8; h < 18; h++) {
                    String slot = fmt(dd.atTime(h, 0), "dd/MM/yyyy HH:mm");
                    LocalDateTime at = dd.atTime(h, 0);
                    boolean busy = db.find("schedules", x -> (l(r.a, "advisor_id") == 0 || l(x, "id_advisor") == l(r.a, "advisor_id"))
                            && overlaps(x, at)).size() > 0;
                    slots.add(o("date", slot, "occupied", busy));
                }
                days.add(o("date", fmt(dd.atStartOfDay(), "dd/MM/yyyy"), "slots", slots));
            }
            return o("days", days);
        });
        api.on("schedule", r -> {
            ArrayNode items = Store.JSON.createArrayNode();
            int year = (int) l(r.a, "year"), month = (int) l(r.a, "month");
            if (year <= 0 || month < 1 || month > 12) throw new Err(INVALID_PARAMS, "month");
            LocalDate first = LocalDate.of(year, month, 1);
            for (LocalDate dd = first; dd.getMonthValue() == month; dd = dd.plusDays(1)) {
                String text = fmt(dd.atStartOfDay(), "dd/MM/yyyy");
                long n = db.find("schedules", x -> s(x, "start_date").startsWith(text) && argsMatch(r, x, "branch_id")
                        && (l(r.a, "advisor_id") == 0 || l(x, "id_advisor") == l(r.a, "advisor_id"))).size();
                if (n > 0) items.add(o("code", text, "offer_id", 0, "schedules", n));
            }
            return o("items", items);
        });
        api.on("planning-list_available_users_columns", r -> o(
                "mechanics", arr(staff("mechanic", l(r.a, "list_all_branch") == 1 ? 0 : l(r.a, "branch_id"), "full_name")),
                "columns", arr(db.find("planning_columns", x -> argsMatch(r, x, "workshop_id")))));
    }

    private static boolean overlaps(JsonNode x, LocalDateTime slot) {
        LocalDate dd = day(s(x, "start_date"));
        if (dd == null || !dd.equals(slot.toLocalDate())) return false;
        String from = s(x, "start_date").substring(11), to = s(x, "end_date").length() > 11 ? s(x, "end_date").substring(11) : from;
        String at = fmt(slot, "HH:mm"), end = fmt(slot.plusHours(1), "HH:mm");
        return from.compareTo(end) < 0 && to.compareTo(at) > 0;
    }

    // ---------------------------------------------------------------- time tracking, pick-ups

    private ObjectNode close(long trackingId) {
        ObjectNode t = db.get("trackings", trackingId);
        if (t != null && t.path("end_time").isNull()) t.put("end_time", Store.now());
        return t;
    }

    private void tracking() {
        api.on("trackingreason-list_dealer_and_importer", r -> o("items", arr(db.all("tracking_reasons"))));
        api.on("tracking-add", r -> {
            ObjectNode closed = close(l(r.a, "close_tracking_id"));
            if (l(r.a, "ref_id") == 0) return o("id", closed == null ? 0 : l(closed, "id"));
            long user = l(r.a, "tracking_user_id") > 0 ? l(r.a, "tracking_user_id") : l(r.user, "id");
            ObjectNode open = db.find("trackings", x -> l(x, "user_id") == user && x.path("end_time").isNull()).stream().findFirst().orElse(null);
            if (open != null && l(open, "ref_id") != l(r.a, "ref_id"))
                throw new Err("73003_USER_WORKING_IN_OTHER_ACTION", "tracking_user_id");
            // The same call starts and stops: an open tracking of this user on this element is stopped.
            if (open != null) return idOf(close(l(open, "id")));
            return idOf(db.add("trackings", o("ref_id", l(r.a, "ref_id"), "workfile_id", l(r.a, "workfile_id"), "user_id", user,
                    "source", l(r.a, "source"), "start_time", Store.now(), "end_time", null)));
        });
        api.on("tracking-add_user_tracking", r -> {
            long user = l(r.user, "id");
            ObjectNode closed = close(l(r.a, "close_tracking_id"));
            // Without a tracking named to close, the same call stops the user's running unproductive time, else starts it.
            ObjectNode running = closed != null ? null : db.find("trackings", x -> l(x, "user_id") == user && l(x, "tracking_reason_id") > 0
                    && x.path("end_time").isNull()).stream().findFirst().orElse(null);
            if (running != null) closed = close(l(running, "id"));
            if (closed != null || l(r.a, "tracking_reason_id") == 0)
                return o("found", closed == null ? "false" : "true", "tracking_end_time", closed == null ? null : closed.get("end_time"), "opentrack", 0);
            db.add("trackings", o("ref_id", 0, "user_id", user, "tracking_reason_id", l(r.a, "tracking_reason_id"),
                    "importer_id", l(r.a, "importer_id"), "comments", s(r.a, "comments"), "start_time", Store.now(), "end_time", null));
            // Time still running on an action: the app then offers to stop it.
            ObjectNode onAction = db.find("trackings", x -> l(x, "user_id") == user && l(x, "ref_id") > 0 && x.path("end_time").isNull())
                    .stream().findFirst().orElse(null);
            return o("found", "true", "tracking_end_time", null, "opentrack", l(onAction, "id"));
        });
        api.on("tracking-check_last_unproductive_tracking", r -> {
            long user = l(r.a, "user_id") > 0 ? l(r.a, "user_id") : l(r.user, "id");
            ObjectNode t = last(db.find("trackings", x -> l(x, "user_id") == user && l(x, "tracking_reason_id") > 0));
            if (t == null) return o();
            ObjectNode reason = db.get("tracking_reasons", l(t, "tracking_reason_id"));
            return o("tracking_start_time", t.get("start_time"), "tracking_end_time", t.get("end_time"),
                    "description", s(reason, "description"), "comments", s(t, "comments"));
        });
        api.on("tracking-get_last_tracking_status", r -> {
            ObjectNode t = last(db.find("trackings", x -> l(x, "user_id") == l(r.user, "id") && l(x, "ref_id") > 0));
            if (t == null) return o("id", 0, "tracking_status", 0);
            ObjectNode action = db.get("actions", l(t, "ref_id"));
            ObjectNode wf = db.get("workfiles", l(t, "workfile_id"));
            ObjectNode v = wf == null ? null : db.get("vehicles", l(wf, "plate_id"));
            ObjectNode c = wf == null ? null : db.get("clients", l(wf, "client_id"));
            return o("id", l(t, "id"), "tracking_status", t.path("end_time").isNull() ? 1 : 0, "workfile_id", l(t, "workfile_id"),
                    "plate", s(v, "plate"), "vin", s(v, "vin"), "nor", s(wf, "nor"), "workfile_status", l(wf, "status"),
                    "action_id", action == null ? null : l(action, "id"), "action_status", action == null ? null : l(action, "status"),
                    "delivery_date", s(wf, "delivery_date"), "firstname", s(c, "firstname"), "lastname", s(c, "lastname"),
                    "description", s(action, "description"));
        });
        api.on("extension-get_total_time", r -> o("total", db.where("trackings", "ref_id", l(r.a, "action_id")).stream()
                .mapToLong(t -> (t.path("end_time").isNull() ? Store.now() : l(t, "end_time")) - l(t, "start_time")).sum() / 3600.0));

        for (ObjectNode g : db.all("geocars"))
            if (g.has("day")) g.put("geocar_date", LocalDate.now().plusDays(l(g, "day")).atTime(10, 0)
                    .atZone(ZoneId.systemDefault()).toEpochSecond());
        api.on("geocar-list", r -> {
            long user = l(r.a, "geocar_ALLUSERS") == 1 ? 0 : l(r.a, "geocar_user_id") > 0 ? l(r.a, "geocar_user_id") : l(r.user, "id");
            return o("items", arr(db.find("geocars", x -> inDays(s(x, "geocar_date"), s(r.a, "start_date"), s(r.a, "end_date"))
                    && argsMatch(r, x, "branch_id") && (user == 0 || l(x, "user_id") == user)).stream().map(this::geocar).toList()));
        });
        api.on("geocar-change_status", r -> {
            ObjectNode g = api.need("geocars", l(r.a, "id"));
            for (String k : new String[]{"status", "comments", "signature", "legaltexts"})
                if (r.a.has(k)) g.set(k, r.a.get(k));
            // Where the driver was at the change; the job keeps the coordinates of its address.
            g.set("status_latitude", r.a.get("latitude"));
            g.set("status_longitude", r.a.get("longitude"));
            if (r.a.has("kms")) g.put("km", l(r.a, "kms"));
            if (l(r.a, "geocar_user_id") > 0) g.put("user_id", l(r.a, "geocar_user_id"));
            return idOf(g);
        });
    }

    private ObjectNode geocar(ObjectNode g) {
        ObjectNode out = g.deepCopy();
        ObjectNode c = db.get("clients", l(g, "client_id"));
        ObjectNode v = db.get("vehicles", l(g, "vehicle_id"));
        ObjectNode b = db.get("branches", l(g, "branch_id"));
        out.put("client_name", (s(c, "firstname") + " " + s(c, "lastname")).trim());
        out.put("client_telephone", s(c, "telephone"));
        for (String k : new String[]{"plate", "vin", "brand", "model"}) out.put(k, s(v, k));
        out.put("branch_address", s(b, "direemp"));
        out.put("branch_city", s(b, "poblaemp"));
        return out;
    }

    static ObjectNode last(List<ObjectNode> l) {
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }
}
