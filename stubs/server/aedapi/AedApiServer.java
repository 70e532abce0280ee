/*
 * Replacement for the AED HTTPS JSON API that HttpsTaskLoader and HttpsRequestTask call (gone):
 * serves the records of stubs/server/aed.tsv over HTTPS on localhost, with the key in
 * stubs/server/localhost.p12. Run from the project folder (see README.md):
 *   java stubs/server/aedapi/AedApiServer.java [port]
 *
 *   GET /api/aedgroup/                      prefecture, city and record count, in the data's order
 *   GET /api/aedinfo/<prefecture>/<city>/   the records of that city
 *   GET /api/AEDSearch?lat=..&lng=..&r=..   the records within r metres (lon is taken for lng)
 */
package aedapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AedApiServer {
    private static final char[] PASSWORD = "aedstub".toCharArray();
    private static final List<String> NUMBERS = Arrays.asList("Id", "Latitude", "Longitude");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        start(port);
        System.out.println("AED API on https://localhost:" + port + "/api/");
    }

    public static HttpsServer start(int port) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/aed.tsv"), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t");
        List<Map<String, String>> records = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t", -1);
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                record.put(header[i], cells[i]);
            }
            records.add(record);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/localhost.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", exchange -> answer(exchange, records));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<Map<String, String>> records) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring("/api/".length()).split("/");
        StringBuilder json = new StringBuilder("[");
        int status = 200;
        if (path.length == 1 && path[0].equals("aedgroup")) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Map<String, String> r : records) {
                counts.merge(r.get("Perfecture") + "\t" + r.get("City"), 1, Integer::sum);
            }
            for (Map.Entry<String, Integer> city : counts.entrySet()) {
                String[] names = city.getKey().split("\t", -1);
                json.append(json.length() > 1 ? "," : "").append("{\"Perfecture\":").append(quote(names[0]))
                        .append(",\"City\":").append(quote(names[1])).append(",\"CNT\":").append(city.getValue()).append('}');
            }
        } else if (path.length == 3 && path[0].equals("aedinfo")) {
            String prefecture = URLDecoder.decode(path[1], "UTF-8");
            String city = URLDecoder.decode(path[2], "UTF-8");
            for (Map<String, String> r : records) {
                if (r.get("Perfecture").equals(prefecture) && r.get("City").equals(city)) {
                    append(json, r);
                }
            }
        } else if (path.length == 1 && path[0].equals("AEDSearch") && exchange.getRequestURI().getRawQuery() != null) {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            try {
                double lat = Double.parseDouble(query.get("lat"));
                double lng = Double.parseDouble(query.containsKey("lng") ? query.get("lng") : query.get("lon"));
                double radius = Double.parseDouble(query.get("r"));
                for (Map<String, String> r : records) {
                    if (!r.get("Latitude").isEmpty() && !r.get("Longitude").isEmpty()
                            && distance(lat, lng, Double.parseDouble(r.get("Latitude")),
                            Double.parseDouble(r.get("Longitude"))) <= radius) {
                        append(json, r);
                    }
                }
            } catch (NullPointerException | NumberFormatException e) {
                status = 400;
            }
        } else {
            status = 404;
        }
        byte[] body = (status == 200 ? json.append(']').toString() : "{\"error\":" + status + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One record as a JSON object: an empty cell is null, Id and the coordinates are numbers. */
    private static void append(StringBuilder json, Map<String, String> record) {
        json.append(json.length() > 1 ? ",{" : "{");
        String comma = "";
        for (Map.Entry<String, String> field : record.entrySet()) {
            String value = field.getValue();
            boolean number = NUMBERS.contains(field.getKey());
            json.append(comma).append(quote(field.getKey())).append(':')
                    .append(value.isEmpty() ? "null" : number ? value : quote(value));
            comma = ",";
        }
        json.append('}');
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
