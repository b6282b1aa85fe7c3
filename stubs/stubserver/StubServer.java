/*
 * Stand-in for the outside servers the app asks, which can't be had here: the update server and
 * the two postcode services. It answers from its own data file (data.tsv beside it), read anew on
 * every request:
 *   version  <store>  <version>                      releases, oldest first
 *   postcode <zipcode> <address> <English address>  one row a line
 * Start it from the project's root: java stubs/stubserver/StubServer.java [port] [data file]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    public static final int PORT = 18765;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/stubserver/data.tsv");
        start(port, data);
        System.out.println("Stub server on http://localhost:" + port + "/ with " + data);
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update", ex -> {
            Map<String, String> q = query(ex);
            String latest = null;
            for (String[] row : rows(data, "version")) {
                if (row[1].equals(q.get("store"))) latest = row[2];
            }
            String body = "total".equals(q.get("set")) && latest != null
                    ? "[{\"version\":\"" + latest + "\"}]" : "[]";
            reply(ex, "application/json; charset=UTF-8", body, StandardCharsets.UTF_8);
        });
        server.createContext("/postcode", ex -> {
            StringBuilder html = new StringBuilder(
                    "<html><head><meta charset=\"utf-8\"></head><body><ul id=\"zipcode-listBox\">\n");
            for (String[] row : matches(data, query(ex).get("dong"))) {
                html.append("<li><span class=\"zipcode\">").append(escape(row[1]))
                        .append("</span> <span class=\"addr\">").append(escape(row[2]))
                        .append("</span><div>").append(escape(row[3])).append("</div></li>\n");
            }
            html.append("</ul></body></html>\n");
            reply(ex, "text/html; charset=UTF-8", html.toString(), StandardCharsets.UTF_8);
        });
        server.createContext("/postcode-backup", ex -> {
            StringBuilder json = new StringBuilder("[");
            for (String[] row : matches(data, query(ex).get("dong"))) {
                if (json.length() > 1) json.append(',');
                json.append("{\"zipcode\":\"").append(row[1])
                        .append("\",\"address\":\"").append(URLEncoder.encode(row[2], StandardCharsets.UTF_8))
                        .append("\",\"addressEng\":\"").append(row[3].replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\"}");
            }
            json.append(']');
            reply(ex, "application/json; charset=EUC-KR", json.toString(), Charset.forName("EUC-KR"));
        });
        server.start();
        return server;
    }

    /** The postcode rows whose address holds the keyword; none for a blank keyword. */
    static List<String[]> matches(Path data, String keyword) throws IOException {
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows(data, "postcode")) {
            if (keyword != null && !keyword.trim().isEmpty() && row[2].contains(keyword.trim())) found.add(row);
        }
        return found;
    }

    static List<String[]> rows(Path data, String kind) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] row = line.split("\t");
            if (row[0].equals(kind)) rows.add(row);
        }
        return rows;
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void reply(HttpExchange ex, String type, String body, Charset charset) throws IOException {
        byte[] bytes = body.getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
