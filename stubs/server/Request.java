// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * One call to the stand-in: method, routed path key, parameters (query string, url-encoded body or
 * multipart body, all UTF-8), uploaded files, and the session named by the JSESSIONID cookie.
 */
public final class Request {
    public final String method;
    /** The routed key, e.g. "userBasic/login". */
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Uploaded file parts by field name ("imageFile", "file1"...). */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The file name the client gave for each file part. */
    public final Map<String, String> fileNames = new LinkedHashMap<>();
    public final Store store;

    final List<String[]> responseHeaders = new ArrayList<>();
    private final String cookieSessionId;
    private Session session;

    Request(HttpExchange ex, String key, Store store) throws IOException {
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        this.path = key;
        this.store = store;
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, boundary(type));
            } else if (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")
                    || type.toLowerCase(Locale.ROOT).startsWith("text/plain")) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
            }
        }
        this.cookieSessionId = cookie(ex.getRequestHeaders().get("Cookie"), "JSESSIONID");
        this.session = store.session(cookieSessionId);
    }

    // ---- parameters ----

    /** The parameter's value, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter's value, or def when missing or empty. */
    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public long longParam(String name, long def) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    public double doubleParam(String name, double def) {
        String v = params.get(name);
        try {
            return v == null || v.trim().isEmpty() ? def : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The uploaded file under this field name, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    public String fileName(String name) {
        return fileNames.get(name);
    }

    // ---- session ----

    /** The session named by the request's cookie; a new one (sent back as a cookie) when it has none. */
    public Session session() {
        if (session == null) {
            session = store.newSession();
        }
        if (!session.id.equals(cookieSessionId)) {
            setCookie(session.id);
        }
        return session;
    }

    /** True when the request's cookie names a session the stand-in knows. */
    public boolean hasSession() {
        return session != null;
    }

    /** Logs the user in: the session (made when needed) now acts for userId; the answer sets the cookie. */
    public void login(long userId) {
        Session s = session();
        s.userId = userId;
        setCookie(s.id);
    }

    /** Forgets the session's user. */
    public void logout() {
        if (session != null) {
            session.userId = 0;
        }
    }

    /** The session's user id; 0 when there is no session or no one logged in. */
    public long userId() {
        return session == null ? 0 : session.userId;
    }

    /** The user a call acts for: the parameter when it holds a positive id, else the session's user. */
    public long userId(String param) {
        long id = longParam(param, 0);
        return id > 0 ? id : userId();
    }

    /** Adds a header to the response. */
    public void header(String name, String value) {
        responseHeaders.add(new String[] {name, value});
    }

    private void setCookie(String id) {
        String value = "JSESSIONID=" + id + "; Path=/";
        for (String[] h : responseHeaders) {
            if (h[0].equalsIgnoreCase("Set-Cookie") && h[1].equals(value)) {
                return;
            }
        }
        header("Set-Cookie", value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(method).append(' ').append(path).append(' ');
        Map<String, String> shown = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = e.getValue();
            shown.put(e.getKey(), v != null && v.length() > 60 ? v.substring(0, 60) + "..." : v);
        }
        sb.append(shown);
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            sb.append(" file ").append(f.getKey()).append('=').append(fileNames.get(f.getKey()))
                    .append(" (").append(f.getValue().length).append(" bytes)");
        }
        return sb.toString();
    }

    // ---- parsing ----

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            part(body, start, Math.max(start, end));
            pos = next;
        }
    }

    private void part(byte[] body, int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int dataStart;
        if (headerEnd >= 0 && headerEnd < end) {
            dataStart = headerEnd + 4;
        } else {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd >= end) {
                return;
            }
            dataStart = headerEnd + 2;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        for (String line : headers.split("\r?\n")) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                name = attr(line, "name");
                fileName = attr(line, "filename");
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[end - dataStart];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null) {
            files.put(name, data);
            fileNames.put(name, fileName);
        } else {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    /** The value of name="..." in a Content-Disposition line (not matching filename= for name). */
    private static String attr(String line, String attr) {
        for (String piece : line.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String cookie(List<String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (String h : headers) {
            for (String c : h.split(";")) {
                String t = c.trim();
                if (t.startsWith(name + "=")) {
                    return t.substring(name.length() + 1).trim();
                }
            }
        }
        return null;
    }
}
