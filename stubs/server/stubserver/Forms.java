// Part of the stand-in for the app's backend: turns a request body into a map of fields.
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads multipart bodies (form-data or okhttp's default multipart/mixed, whose parts still carry
 * Content-Disposition: form-data; name="..."), url-encoded forms and JSON objects. The body is
 * sniffed as well as the Content-Type, because the app's interceptor also adds a form Content-Type.
 * A file part gives its file name as the value.
 */
public final class Forms {
    private Forms() {}

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    public static Map<String, String> parse(List<String> contentTypes, String query, byte[] body) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) urlEncoded(query, out);
        String text = new String(body, StandardCharsets.ISO_8859_1); // 1 byte = 1 char, so offsets match
        String trimmed = text.trim();
        String boundary = null;
        if (contentTypes != null) {
            for (String ct : contentTypes) {
                Matcher m = BOUNDARY.matcher(ct);
                if (m.find()) boundary = m.group(1);
            }
        }
        if (boundary == null && trimmed.startsWith("--")) {
            int eol = trimmed.indexOf("\r\n");
            if (eol > 2) boundary = trimmed.substring(2, eol);
        }
        if (boundary != null && text.contains("--" + boundary)) {
            multipart(text, boundary, out);
        } else if (trimmed.startsWith("{")) {
            out.putAll(Json.readObjectFields(new String(body, StandardCharsets.UTF_8)));
        } else if (!trimmed.isEmpty()) {
            urlEncoded(new String(body, StandardCharsets.UTF_8).trim(), out);
        }
        return out;
    }

    private static void multipart(String text, String boundary, Map<String, String> out) {
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (text.startsWith("--", start)) break; // closing delimiter
            int next = text.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = text.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                String value = part.substring(headEnd + 4);
                Matcher n = NAME.matcher(head);
                if (n.find()) {
                    Matcher f = FILENAME.matcher(head);
                    String name = utf8(n.group(1));
                    out.put(name, f.find() ? utf8(f.group(1)) : utf8(value));
                }
            }
            pos = next + 2;
        }
    }

    /** Re-reads ISO-8859-1 text (one char per byte) as UTF-8. */
    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void urlEncoded(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
