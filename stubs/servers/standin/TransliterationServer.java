/*
 * Stand-in for the transliteration service that TextEditorDialogFragment asks for Tamil suggestions (the
 * real one can't be reached here). It answers GET /request?text=WORD&num=N in the shape the dialog reads,
 * ["SUCCESS",[["WORD",[candidate, ...],[],{}]]], computing the candidates from the word with its own
 * Latin-to-Tamil rule table: letters with more than one Tamil consonant (n, l, r, t, d, s) give one
 * candidate per choice, the first choices first, at most num (13 when not given).
 *
 * Start: java stubs/servers/standin/TransliterationServer.java [port]   (default 8089, on 127.0.0.1)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransliterationServer {

    private static final char VIRAMA = '\u0BCD';
    /** Latin consonant -> Tamil consonants, the usual one first. */
    private static final Map<String, String[]> CONSONANTS = new LinkedHashMap<>();
    /** Latin vowel -> {independent letter, sign after a consonant ("" for the inherent a)}. */
    private static final Map<String, String[]> VOWELS = new LinkedHashMap<>();

    static {
        consonant("ng", "\u0B99");           // nga
        consonant("nj", "\u0B9E");           // nya
        consonant("ch", "\u0B9A");           // ca
        consonant("sh", "\u0BB7");           // ssa
        consonant("zh", "\u0BB4");           // llla
        consonant("th", "\u0BA4");           // ta
        consonant("dh", "\u0BA4");           // ta
        consonant("k", "\u0B95");            // ka
        consonant("g", "\u0B95");
        consonant("c", "\u0B9A");
        consonant("s", "\u0B9A", "\u0BB8");  // ca, sa
        consonant("j", "\u0B9C");            // ja
        consonant("t", "\u0B9F", "\u0BA4");  // tta, ta
        consonant("d", "\u0B9F", "\u0BA4");
        consonant("n", "\u0BA9", "\u0BA3", "\u0BA8");  // nnna, nna, na
        consonant("p", "\u0BAA");            // pa
        consonant("b", "\u0BAA");
        consonant("f", "\u0BAA");
        consonant("m", "\u0BAE");            // ma
        consonant("y", "\u0BAF");            // ya
        consonant("r", "\u0BB0", "\u0BB1");  // ra, rra
        consonant("l", "\u0BB2", "\u0BB3", "\u0BB4");  // la, lla, llla
        consonant("v", "\u0BB5");            // va
        consonant("w", "\u0BB5");
        consonant("h", "\u0BB9");            // ha
        vowel("aa", "\u0B86", "\u0BBE");
        vowel("ai", "\u0B90", "\u0BC8");
        vowel("au", "\u0B94", "\u0BCC");
        vowel("ii", "\u0B88", "\u0BC0");
        vowel("ee", "\u0B8F", "\u0BC7");
        vowel("uu", "\u0B8A", "\u0BC2");
        vowel("oo", "\u0B93", "\u0BCB");
        vowel("a", "\u0B85", "");
        vowel("i", "\u0B87", "\u0BBF");
        vowel("u", "\u0B89", "\u0BC1");
        vowel("e", "\u0B8E", "\u0BC6");
        vowel("o", "\u0B92", "\u0BCA");
    }

    private static void consonant(String latin, String... tamil) {
        CONSONANTS.put(latin, tamil);
    }

    private static void vowel(String latin, String independent, String sign) {
        VOWELS.put(latin, new String[]{independent, sign});
    }

    /** A piece of the word: a consonant's choices, a vowel, or a character kept as it is. */
    private static final class Unit {
        final String[] consonants;
        final String[] vowel;
        final String other;

        Unit(String[] consonants, String[] vowel, String other) {
            this.consonants = consonants;
            this.vowel = vowel;
            this.other = other;
        }
    }

    /** Splits the word into units, longest Latin match first. */
    static List<Unit> parse(String word) {
        List<Unit> units = new ArrayList<>();
        String rest = word.toLowerCase();
        while (!rest.isEmpty()) {
            Unit unit = null;
            int length = 1;
            for (int n = Math.min(2, rest.length()); n >= 1 && unit == null; n--) {
                String head = rest.substring(0, n);
                if (CONSONANTS.containsKey(head)) unit = new Unit(CONSONANTS.get(head), null, null);
                else if (VOWELS.containsKey(head)) unit = new Unit(null, VOWELS.get(head), null);
                length = n;
            }
            if (unit == null) unit = new Unit(null, null, rest.substring(0, 1));
            units.add(unit);
            rest = rest.substring(length);
        }
        return units;
    }

    /** Candidates in order: every combination of consonant choices, the last letters varying first. */
    public static List<String> transliterate(String word, int max) {
        List<Unit> units = parse(word);
        List<String> candidates = new ArrayList<>();
        int[] choice = new int[units.size()];
        while (candidates.size() < max) {
            candidates.add(spell(units, choice));
            int i = units.size() - 1;
            while (i >= 0 && (units.get(i).consonants == null || ++choice[i] == units.get(i).consonants.length)) {
                choice[i] = 0;
                i--;
            }
            if (i < 0) break;
        }
        return candidates;
    }

    private static String spell(List<Unit> units, int[] choice) {
        StringBuilder tamil = new StringBuilder();
        for (int i = 0; i < units.size(); i++) {
            Unit unit = units.get(i);
            boolean afterConsonant = i > 0 && units.get(i - 1).consonants != null;
            if (unit.consonants != null) {
                tamil.append(unit.consonants[choice[i]]);
                boolean vowelNext = i + 1 < units.size() && units.get(i + 1).vowel != null;
                if (!vowelNext) tamil.append(VIRAMA);
            } else if (unit.vowel != null) {
                tamil.append(afterConsonant ? unit.vowel[1] : unit.vowel[0]);
            } else {
                tamil.append(unit.other);
            }
        }
        return tamil.toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String word = params.get("text");
        byte[] body;
        int status;
        if (!"GET".equals(exchange.getRequestMethod()) || word == null || word.isEmpty()) {
            status = 400;
            body = "[\"FAILED_TO_PROCESS_REQUEST\"]".getBytes(StandardCharsets.UTF_8);
        } else {
            int max = params.containsKey("num") ? Integer.parseInt(params.get("num")) : 13;
            StringBuilder candidates = new StringBuilder();
            for (String candidate : transliterate(word, max)) {
                if (candidates.length() > 0) candidates.append(',');
                candidates.append(quote(candidate));
            }
            status = 200;
            body = ("[\"SUCCESS\",[[" + quote(word) + ",[" + candidates + "],[],{}]]]").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/request", TransliterationServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Transliteration stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/request");
    }
}
