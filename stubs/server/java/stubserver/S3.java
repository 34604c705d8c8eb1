/*
 * Stand-in for Amazon S3, for tests and local runs: path-style object storage in memory
 * (PUT/GET/HEAD/DELETE /<bucket>/<key>, and multipart upload: POST ?uploads, PUT ?partNumber&uploadId,
 * POST ?uploadId, DELETE ?uploadId), as the AWS SDK's AmazonS3Client and TransferUtility send
 * them. Bodies signed in aws-chunked form are unwrapped. ETags are the content's MD5, which the SDK
 * checks. Signatures and credentials are not checked.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class S3 {
    private record Obj(byte[] data, String type, String etag, ZonedDateTime modified) {
    }

    private final Map<String, Obj> objects = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    byte[] get(String bucket, String key) {
        Obj o = objects.get(bucket + "/" + key);
        return o == null ? null : o.data;
    }

    void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath().replaceFirst("^/+", "");
        int slash = path.indexOf('/');
        if (path.isEmpty()) {
            error(ex, 400, "InvalidBucketName", "");
            return;
        }
        String bucket = slash < 0 ? path : path.substring(0, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        String name = bucket + "/" + key;
        Map<String, String> q = query(uri.getRawQuery());
        String method = ex.getRequestMethod();
        // Bucket-level requests, such as listing a bucket's objects, get NoSuchKey here. Real S3
        // serves them, and it answers NoSuchBucket for a bucket that does not exist, while this
        // stub accepts any bucket name.
        if (key.isEmpty()) {
            error(ex, 404, "NoSuchKey", name);
            return;
        }
        switch (method) {
            case "PUT" -> {
                byte[] body = body(ex);
                if (q.containsKey("uploadId")) {
                    TreeMap<Integer, byte[]> parts = uploads.get(q.get("uploadId"));
                    if (parts == null) {
                        error(ex, 404, "NoSuchUpload", name);
                        return;
                    }
                    // A missing partNumber counts as part 1 here, and part sizes are never
                    // checked. Real S3 requires the number and, on completion, rejects any part
                    // but the last that is under 5 MiB.
                    parts.put(Integer.parseInt(q.getOrDefault("partNumber", "1")), body);
                    ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                } else {
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    // Only Content-Type is kept and x-amz-meta-* headers are dropped, unlike real
                    // S3, which stores them and returns them on GET and HEAD.
                    Obj o = new Obj(body, type == null ? "application/octet-stream" : type, md5(body), ZonedDateTime.now(ZoneOffset.UTC));
                    objects.put(name, o);
                    ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
                }
                ex.sendResponseHeaders(200, -1);
            }
            case "POST" -> {
                byte[] body = body(ex);
                if (q.containsKey("uploads")) {
                    String id = UUID.randomUUID().toString();
                    uploads.put(id, new TreeMap<>());
                    xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
                            + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                } else if (q.containsKey("uploadId")) {
                    TreeMap<Integer, byte[]> parts = uploads.remove(q.get("uploadId"));
                    if (parts == null) {
                        error(ex, 404, "NoSuchUpload", name);
                        return;
                    }
                    // The parts named in the completion request, in order (all of them if it names none).
                    Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
                    // The ETag listed with each part is ignored here, whereas real S3 rejects a
                    // part whose ETag does not match with InvalidPart.
                    TreeMap<Integer, byte[]> chosen = new TreeMap<>();
                    while (m.find()) chosen.put(Integer.parseInt(m.group(1)), parts.get(Integer.parseInt(m.group(1))));
                    if (chosen.isEmpty()) chosen = parts;
                    ByteArrayOutputStream all = new ByteArrayOutputStream(), digests = new ByteArrayOutputStream();
                    for (byte[] p : chosen.values()) {
                        if (p == null) {
                            error(ex, 400, "InvalidPart", name);
                            return;
                        }
                        all.write(p);
                        digests.write(HexFormat.of().parseHex(md5(p)));
                    }
                    String etag = md5(digests.toByteArray()) + "-" + chosen.size();
                    // The Content-Type given when the upload began is not kept, while real S3
                    // stores it with the completed object.
                    objects.put(name, new Obj(all.toByteArray(), "application/octet-stream", etag, ZonedDateTime.now(ZoneOffset.UTC)));
                    xml(ex, 200, "<CompleteMultipartUploadResult><Location>/" + esc(name) + "</Location><Bucket>" + esc(bucket)
                            + "</Bucket><Key>" + esc(key) + "</Key><ETag>\"" + etag + "\"</ETag></CompleteMultipartUploadResult>");
                } else error(ex, 400, "InvalidRequest", name);
            }
            case "DELETE" -> {
                // An unknown uploadId still gets 204 here, where real S3 answers NoSuchUpload.
                if (q.containsKey("uploadId")) uploads.remove(q.get("uploadId"));
                else objects.remove(name);
                ex.sendResponseHeaders(204, -1);
            }
            case "GET", "HEAD" -> {
                if (q.containsKey("uploadId") && method.equals("GET")) {
                    // ListParts: TransferManager asks which parts a new upload already holds.
                    TreeMap<Integer, byte[]> parts = uploads.get(q.get("uploadId"));
                    if (parts == null) {
                        error(ex, 404, "NoSuchUpload", name);
                        return;
                    }
                    StringBuilder x = new StringBuilder("<ListPartsResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
                            + "</Key><UploadId>" + q.get("uploadId") + "</UploadId><IsTruncated>false</IsTruncated>");
                    parts.forEach((n, p) -> x.append("<Part><PartNumber>").append(n).append("</PartNumber><ETag>\"").append(md5(p))
                            .append("\"</ETag><Size>").append(p.length).append("</Size></Part>"));
                    xml(ex, 200, x.append("</ListPartsResult>").toString());
                    return;
                }
                Obj o = objects.get(name);
                if (o == null) {
                    error(ex, 404, "NoSuchKey", name);
                    return;
                }
                byte[] data = o.data;
                int status = 200;
                String range = ex.getRequestHeaders().getFirst("Range");
                Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
                // A range that cannot be satisfied falls back to the whole object with status 200,
                // where real S3 answers 416 InvalidRange.
                if (m != null && m.matches() && data.length > 0) {
                    int from = m.group(1).isEmpty() ? Math.max(0, data.length - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
                    int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
                    if (from <= to) {
                        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                        data = java.util.Arrays.copyOfRange(data, from, to + 1);
                        status = 206;
                    }
                }
                ex.getResponseHeaders().set("Content-Type", o.type);
                ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
                ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(o.modified));
                ex.getResponseHeaders().set("Accept-Ranges", "bytes");
                if (method.equals("HEAD")) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                    ex.sendResponseHeaders(status, -1);
                } else {
                    ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
                    ex.getResponseBody().write(data);
                }
            }
            default -> error(ex, 405, "MethodNotAllowed", name);
        }
    }

    /** The request body, unwrapped when the SDK sent it in aws-chunked form (hex size;chunk-signature=...\r\n data \r\n). */
    private static byte[] body(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (!(sha != null && sha.startsWith("STREAMING-") || enc != null && enc.contains("aws-chunked"))) return raw;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < raw.length) {
            int eol = pos;
            while (eol + 1 < raw.length && !(raw[eol] == '\r' && raw[eol + 1] == '\n')) eol++;
            String header = new String(raw, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(raw, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            q.put(java.net.URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : java.net.URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void xml(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    private static void error(HttpExchange ex, int status, String code, String resource) throws IOException {
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + code + "</Message><Resource>/" + esc(resource)
                + "</Resource><RequestId>" + UUID.randomUUID() + "</RequestId></Error>");
    }
}
