// Stand-in for the local search web service: a small HTTP server over a tab-separated file of
// places (cid, name, kind, address, phone, lat, lng). It answers GET ?q=keyword&sll=lat,lng&rsz=n
// with the places whose name or kind holds the keyword, nearest first, at most n (8 by default),
// as {"responseData":{"results":[...]}}.
// Run: java -cp target/classes localsearch.LocalSearchServer [port] [data file]
package localsearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class LocalSearchServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : "stubs/localsearch/coffeeshops.tsv");
        System.out.println("local search stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        List<String[]> places = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isEmpty()).map(line -> line.split("\t", -1)).collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, places));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> places) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String keyword = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String[] sll = query.getOrDefault("sll", "0,0").split(",");
        double lat = Double.parseDouble(sll[0]);
        double lng = Double.parseDouble(sll[1]);
        String host = exchange.getRequestHeaders().getFirst("Host");

        String results = places.stream()
                .filter(p -> (p[1] + " " + p[2]).toLowerCase(Locale.ROOT).contains(keyword))
                .sorted(Comparator.comparingDouble(p -> km(lat, lng, Double.parseDouble(p[5]), Double.parseDouble(p[6]))))
                .limit(Integer.parseInt(query.getOrDefault("rsz", "8")))
                .map(p -> "{\"url\":" + quote("http://" + host + "/place?cid=" + p[0])
                        + ",\"titleNoFormatting\":" + quote(p[1]) + ",\"streetAddress\":" + quote(p[3])
                        + ",\"phoneNumbers\":[" + (p[4].isEmpty() ? "" : "{\"type\":\"main\",\"number\":" + quote(p[4]) + "}")
                        + "],\"lat\":" + quote(p[5]) + ",\"lng\":" + quote(p[6]) + "}")
                .collect(Collectors.joining(","));
        byte[] body = ("{\"responseData\":{\"results\":[" + results + "]},\"responseStatus\":200}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
