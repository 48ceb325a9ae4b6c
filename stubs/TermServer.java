/*
 * Replacement for the terminal's web service (term_*.php), which is not part of this repository.
 * Written from the app's callers: MyIntentService, MyExciseService, StartActivity, MainActivity,
 * ResultFragment and ExciseFragment. Restaurants, items and document types come from a plain data
 * file (termdata.txt); document lines and excise stamps are kept in memory while it runs.
 *
 * Start: java stubs/TermServer.java stubs/termdata.txt [port]   (port 0 or none: any free port)
 * It prints "TermServer listening on http://localhost:PORT" and serves loopback only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TermServer {

    private final List<String[]> rests = new ArrayList<>();
    private final List<String[]> items = new ArrayList<>();
    private final Map<String, String> docTypes = new HashMap<>();
    // document lines (doc, code, quantity, date) and stamps (doc, scan, plu), by restaurant base
    private final Map<String, List<String[]>> lines = new HashMap<>();
    private final Map<String, List<String[]>> stamps = new HashMap<>();

    TermServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("rest")) rests.add(f);
            else if (f[0].equals("item")) items.add(f);
            else if (f[0].equals("doc")) docTypes.put(f[1], f[2]);
        }
    }

    public static void main(String[] args) throws IOException {
        TermServer data = new TermServer(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", data::handle);
        server.start();
        System.out.println("TermServer listening on http://localhost:" + server.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body;
        if (path.equals("/term_global.php")) body = global(q.get("rst"));
        else {
            String[] rest = restOf(q);
            String err = rest == null ? "ERROR_odbc: no database " + q.get("base") + " for user " + q.get("user") : "";
            switch (path) {
                case "/term_plu.php": body = plu(err, q); break;
                case "/term_insert.php": body = insert(err, q, rest); break;
                case "/term_result.php": body = result(err, q, rest); break;
                case "/term_xml_ins.php": case "/term_xml_del.php": case "/term_xml_upd.php":
                    if (rest != null) stamps(path, q, stamps.computeIfAbsent(rest[4], k -> new ArrayList<>()));
                    body = tag("RESULT", err);
                    break;
                case "/term_xml_result.php": body = xmlResult(err, rest); break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
            }
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // HOST: host, port, base, user, pass, weight prefix, name, version, error
    private String global(String code) {
        for (String[] r : rests) {
            if (r[1].equals(code)) return tag("HOST", r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], "");
        }
        return tag("HOST", "", "", "", "", "", "", "", "", "ERROR: unknown restaurant code " + code);
    }

    // The restaurant whose base, user and pass the request carries, or null
    private String[] restOf(Map<String, String> q) {
        for (String[] r : rests) {
            if (r[4].equals(q.get("base")) && r[5].equals(q.get("user")) && r[6].equals(q.get("pass"))) return r;
        }
        return null;
    }

    // PLU: error, code, name, price, value
    private String plu(String err, Map<String, String> q) {
        if (!err.isEmpty()) return tag("PLU", err, "", err, "", "");
        String bar = q.getOrDefault("bar", "");
        String[] item = item(bar, bar);
        if (item != null) return tag("PLU", "", item[2], item[3], item[4], item[5]);
        // weighed goods: prefix + item code (7 digits), grams (5 digits), check digit
        String pref = q.getOrDefault("pref", "");
        if (!pref.isEmpty() && bar.startsWith(pref) && bar.length() == 13 && bar.matches("\\d+")
                && (item = item(bar.substring(0, 7), null)) != null) {
            String kg = String.format(java.util.Locale.ROOT, "%.3f", Integer.parseInt(bar.substring(7, 12)) / 1000.0);
            return tag("PLU", "", item[2], item[3], item[4], kg);
        }
        return tag("PLU", "ERROR: barcode not found", "", "Barcode " + bar + " not found", "", "");
    }

    private String[] item(String bar, String code) {
        for (String[] i : items) {
            if (i[1].equals(bar) || i[2].equals(code)) return i;
        }
        return null;
    }

    // INSERT: error, code, name, price, value sent
    private String insert(String err, Map<String, String> q, String[] rest) {
        String cod = q.getOrDefault("cod", ""), kol = q.getOrDefault("kol", "");
        String[] item = item(null, cod);
        if (err.isEmpty() && item == null) err = "ERROR: unknown code " + cod;
        if (err.isEmpty() && !docTypes.containsKey(q.get("doc"))) err = "ERROR: unknown document " + q.get("doc");
        if (!err.isEmpty()) return tag("INSERT", err, cod, "", "", kol);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        lines.computeIfAbsent(rest[4], k -> new ArrayList<>()).add(new String[]{q.get("doc"), cod, kol, date});
        return tag("INSERT", "", cod, item[3], q.getOrDefault("prc", item[4]), kol);
    }

    // RESULT: error, document type; row: doc, code, quantity, date
    private String result(String err, Map<String, String> q, String[] rest) {
        String doc = q.get("doc");
        if (err.isEmpty() && !docTypes.containsKey(doc)) err = "ERROR: unknown document " + doc;
        StringBuilder sb = new StringBuilder(open("RESULT", err, err.isEmpty() ? docTypes.get(doc) : ""));
        if (err.isEmpty()) {
            for (String[] l : lines.getOrDefault(rest[4], List.of())) {
                if (l[0].equals(doc)) sb.append(tag("row", l));
            }
        }
        return sb.append("</RESULT>\n").toString();
    }

    private void stamps(String path, Map<String, String> q, List<String[]> list) {
        String cod = q.getOrDefault("cod", "");
        if (path.equals("/term_xml_ins.php")) list.add(new String[]{cod, "", q.getOrDefault("name", "")});
        else if (path.equals("/term_xml_del.php")) list.clear();
        else {
            for (String[] s : list) {
                if (s[0].equals(cod)) {
                    s[1] = cod;
                    return;
                }
            }
            list.add(new String[]{"", cod, ""});
        }
    }

    // RESULT: error; row: stamp code from the file, scanned code, product name
    private String xmlResult(String err, String[] rest) {
        StringBuilder sb = new StringBuilder(open("RESULT", err));
        if (rest != null) {
            for (String[] s : stamps.getOrDefault(rest[4], List.of())) sb.append(tag("row", s));
        }
        return sb.append("</RESULT>\n").toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // Attributes are read by position: a0, a1, ... in the order given
    private static String open(String name, String... values) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (int i = 0; i < values.length; i++) {
            String v = values[i] == null ? "" : values[i];
            sb.append(" a").append(i).append("=\"").append(v.replace("&", "&amp;").replace("<", "&lt;")
                    .replace("\"", "&quot;")).append('"');
        }
        return sb.append(">").toString();
    }

    private static String tag(String name, String... values) {
        return open(name, values).replaceAll(">$", "/>\n");
    }
}
