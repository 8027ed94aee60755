// Part of the stand-in for the app's backend: a tiny JSON writer and a tiny JSON object reader.
package stubserver;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns maps, collections, object arrays and scalars into JSON text by recursive descent, quoting
 * keys with String.valueOf and any other object with its toString, and reads back only the
 * top-level fields of one JSON object. Reading goes through Reader, a cursor that advances pos
 * over the text. readObjectFields keeps nested objects and arrays as raw text, because skipValue
 * counts bracket depth and steps over each string whole. Input that ends early or lacks an
 * expected character throws IllegalArgumentException.
 */
public final class Json {
    private Json() {}

    /** Writes maps, collections, arrays of objects, strings, numbers, booleans and null. */
    public static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String || v instanceof Character) {
            string(sb, v.toString());
        } else if (v instanceof BigDecimal) {
            sb.append(((BigDecimal) v).toPlainString());
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                string(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection || v instanceof Object[]) {
            Iterable<?> items = v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v);
            sb.append('[');
            boolean first = true;
            for (Object o : items) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            string(sb, v.toString());
        }
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    /** A map with the given key/value pairs, in order: map("a", 1, "b", "x"). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    /**
     * Top-level fields of a JSON object as strings: strings unescaped, numbers/booleans as written,
     * null as null, nested objects and arrays as their raw JSON text.
     */
    public static Map<String, String> readObjectFields(String text) {
        Reader r = new Reader(text);
        Map<String, String> out = new LinkedHashMap<>();
        r.ws();
        r.expect('{');
        r.ws();
        if (r.peek() == '}') return out;
        while (true) {
            r.ws();
            String key = r.string();
            r.ws();
            r.expect(':');
            r.ws();
            char c = r.peek();
            if (c == '"') {
                out.put(key, r.string());
            } else {
                int start = r.pos;
                r.skipValue();
                String raw = text.substring(start, r.pos).trim();
                out.put(key, raw.equals("null") ? null : raw);
            }
            r.ws();
            char d = r.next();
            if (d == '}') return out;
            if (d != ',') throw new IllegalArgumentException("bad JSON at " + (r.pos - 1));
        }
    }

    private static final class Reader {
        final String s;
        int pos;
        Reader(String s) { this.s = s; }

        char peek() {
            if (pos >= s.length()) throw new IllegalArgumentException("JSON ends early");
            return s.charAt(pos);
        }
        char next() { char c = peek(); pos++; return c; }
        void ws() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
        void expect(char c) {
            if (next() != c) throw new IllegalArgumentException("expected '" + c + "' at " + (pos - 1));
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = next();
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16)); pos += 4; break;
                    default: sb.append(e);
                }
            }
        }

        void skipValue() {
            ws();
            char c = peek();
            if (c == '"') { string(); return; }
            if (c == '{' || c == '[') {
                int depth = 0;
                do {
                    char d = peek();
                    if (d == '"') { string(); continue; }
                    pos++;
                    if (d == '{' || d == '[') depth++;
                    else if (d == '}' || d == ']') depth--;
                } while (depth > 0);
                return;
            }
            while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0) pos++;
        }
    }
}
