/*
 * Stand-in for the Translator text API v3 server: a small HTTP server on loopback that hands the
 * text on to Debian's apertium, which does the real translation, and answers in the API's JSON shape.
 */
package translator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslatorServer {

    /** Serves POST /translate on 127.0.0.1 at port (0 picks a free one); returns its endpoint. */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate", TranslatorServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        try {
            // Only checks that a key header is present, with any value; the Translator API also
            // rejects a wrong key.
            if (exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key") == null) {
                status = 401;
                answer = error(401000, "the subscription key is missing");
            } else {
                Map<String, String> query = new HashMap<>();
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                String to = query.get("to");
                // apertium names a pair by three-letter codes: en to es is eng-spa
                String mode = new Locale(query.get("from")).getISO3Language() + "-" + new Locale(to).getISO3Language();
                JSONArray texts = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONArray out = new JSONArray();
                for (int i = 0; i < texts.length(); i++) {
                    JSONObject translation = new JSONObject().put("text", apertium(mode, texts.getJSONObject(i).getString("Text"))).put("to", to);
                    out.put(new JSONObject().put("translations", new JSONArray().put(translation)));
                }
                status = 200;
                answer = out.toString();
            }
        } catch (Exception e) {
            status = 400;
            answer = error(400000, String.valueOf(e.getMessage()));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static String apertium(String mode, String text) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("apertium", "-u", mode).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (process.waitFor() != 0) {
            throw new IllegalArgumentException("apertium " + mode + ": " + out);
        }
        return out;
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}}";
    }
}
