/*
 * Stand-in for the app's backend, for tests and local runs, on loopback only. It serves:
 *  - the operation API, POST <prefix>/api/operation/<method>[-<operation>] for any prefix
 *    (/inforserveis_api for the app, /example_api for the polls module), see Api;
 *  - /wsaux/Service.svc/GetImage (stored photos and signatures, uploaded damage diagrams, or a
 *    small generated placeholder) and /wsaux/Service.svc/GetPDF (a reception's report);
 *  - everything else as the S3 stand-in, path-style /<bucket>/<key>, see S3.
 * Master data comes from seed.json (beside this folder, or the path given); all else is held in
 * memory and lost when it stops.
 *
 * Run: java stubserver.StubServer <port> [seed.json]; in tests: StubServer.start(0).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class StubServer {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store db;
    private final S3 s3 = new S3();
    private final Api api;
    private volatile Request last;

    /** An operation call as it arrived: its path and its body as the app sent it. */
    public record Request(String path, String body) {
    }

    private StubServer(int port, JsonNode seed) throws IOException {
        db = new Store(seed);
        api = new Api(db, s3);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on the port (0: a free one) with the seed file beside this package's sources. */
    public static StubServer start(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return new StubServer(port, Store.JSON.readTree(in));
        }
        return start(port, Path.of("stubs/server/seed.json"));
    }

    public static StubServer start(int port, Path seed) throws IOException {
        return new StubServer(port, Store.JSON.readTree(Files.readAllBytes(seed)));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to give the app as its host setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The last operation call received, for tests of what the app sends. */
    public Request lastRequest() {
        return last;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println("Stand-in server on " + s.url());
    }

    // ---------------------------------------------------------------- routing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int op = path.indexOf("/api/operation/");
            if (op >= 0 && ex.getRequestMethod().equals("POST")) operation(ex, path.substring(op + "/api/operation/".length()));
            else if (path.equals("/wsaux/Service.svc/GetImage")) image(ex);
            else if (path.equals("/wsaux/Service.svc/GetPDF")) pdf(ex);
            else s3.handle(ex);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            if (ex.getResponseCode() < 0) send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void operation(HttpExchange ex, String endpoint) throws IOException {
        String ep = endpoint.toLowerCase();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        last = new Request(ex.getRequestURI().getPath(), body);
        // The app sends every '+' as "%2B" (all calls but login).
        if (!ep.equals("login")) body = body.replace("%2B", "+");
        ObjectNode args;
        try {
            JsonNode args0 = Store.JSON.readTree(body).path("OperationParams").path("args");
            args = args0.isObject() ? (ObjectNode) args0 : Store.JSON.createObjectNode();
        } catch (IOException e) {
            args = null;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String out = args == null ? "{\"success\":0,\"msg\":{\"error\":\"" + Api.INVALID_PARAMS + "\",\"field\":\"OperationParams\"},\"data\":{}}"
                : api.call(ep, args, host == null ? url() : "http://" + host);
        send(ex, 200, "application/json;charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.replace("amp;", "").split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i).toLowerCase(), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- /wsaux

    /** GetImage?action=..&id=..&width=..&validation_key=..: what the store holds for it, else a placeholder. */
    private void image(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if (!api.validKey(q.getOrDefault("validation_key", ""))) {
            send(ex, 403, "text/plain", "ACCESS_DENIED".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String action = q.getOrDefault("action", "");
        long id = num(q.get("id"));
        int width = (int) Math.max(16, Math.min(1024, num(q.getOrDefault("width", "200"))));
        byte[] data = null;
        synchronized (api) {
            String bucket = db.setting("auxiliars").path("amazon_bucket").asText();
            switch (action) {
                case "fotos", "thumbnail", "audio" -> {
                    ObjectNode m = db.get("media", id);
                    String key = m == null ? "" : m.path("keyname").asText();
                    if (action.equals("thumbnail")) data = s3.get(bucket, key.replace(".jpg", "_thumb.jpg").replace(".mp4", "_frame.jpg"));
                    if (data == null) data = s3.get(bucket, key);
                    if (data == null && (m == null || action.equals("audio"))) {
                        send(ex, 404, "text/plain", new byte[0]);
                        return;
                    }
                }
                case "firma_receptor" -> {
                    ObjectNode u = db.get("users", id);
                    String sign = u == null ? "" : u.path("sign_image").asText();
                    if (!sign.isEmpty()) data = Base64.getMimeDecoder().decode(sign.substring(sign.indexOf(',') + 1));
                }
                case "desperfectos" -> {
                    // The diagram the app uploads itself (MainActivity/ExActivity build the key).
                    boolean ext = num(q.get("source")) == Receptions.EXTENSION;
                    ObjectNode owner = db.get(ext ? "extensions" : "receptions", id);
                    ObjectNode wf = owner == null ? null : db.get("workfiles", owner.path("workfile_id").asLong());
                    ObjectNode u = owner == null ? null : db.get("users", owner.path(ext ? "user_id" : "id_receptor").asLong());
                    if (wf != null && u != null) data = s3.get(bucket, "dealer/" + u.path("account").asText() + "/workfile/" + wf.path("id").asLong()
                            + (ext ? "/extension/" : "/reception/") + id + "_damages.jpg");
                }
                default -> {
                }
            }
        }
        if (data == null) data = placeholder(action, id, width);
        send(ex, 200, data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' ? "image/png" : "image/jpeg", data);
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s == null ? "0" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A small solid PNG, its colour from the kind of image and its id, so that images tell apart. */
    static byte[] placeholder(String action, long id, int width) {
        BufferedImage img = new BufferedImage(width, Math.max(16, width * 3 / 4), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(((action.hashCode() * 31L + id) & 0xff) / 255f, 0.55f, 0.85f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** GetPDF?guid=..&validation_key=..: a one-page report of the reception with that guid. */
    private void pdf(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if (!api.validKey(q.getOrDefault("validation_key", ""))) {
            send(ex, 403, "text/plain", "ACCESS_DENIED".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> text = new ArrayList<>();
        synchronized (api) {
            ObjectNode rec = db.first("receptions", "guid", q.getOrDefault("guid", ""));
            if (rec == null) {
                send(ex, 404, "text/plain", "16010_PDF_NOT_EXISTS".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ObjectNode v = db.get("vehicles", rec.path("id_matricula").asLong());
            ObjectNode c = db.get("clients", rec.path("id_cliente").asLong());
            text.add("Recepcion " + rec.path("numero").asText() + "  " + rec.path("fecha").asText());
            text.add("Matricula: " + (v == null ? "" : v.path("plate").asText() + "  " + v.path("brand").asText() + " " + v.path("model").asText()));
            text.add("Cliente: " + (c == null ? "" : c.path("firstname").asText() + " " + c.path("lastname").asText()));
            text.add("Kms: " + rec.path("kms").asText() + "  OR: " + rec.path("nor").asText());
            for (ObjectNode a : db.where("actions", "ref_id", rec.path("id").asLong(), "source", Receptions.RECEPTION))
                text.add("- " + a.path("descripcion").asText());
        }
        send(ex, 200, "application/pdf", pdfOf(text));
    }

    private static byte[] pdfOf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String l : lines) content.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        content.append("ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
