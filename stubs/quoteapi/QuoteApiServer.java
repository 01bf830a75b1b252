// Stand-in for the quote API server (not reachable here): a small HTTP server on this machine that
// answers the app's query shape from stubs/quotes.json. It filters by tags, maxlength and lang,
// orders by likes and pages with limit and page; a request without a token is refused.
// The tests and the start command start it on the port of the app's main_api_url setting.
package quoteapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Quotes are read once, when the handler is built. Each request passes through params, which
 * decodes the query string, and then through answer. A maxlength, limit or page that is not a
 * number raises a runtime error, which becomes status 400. A quote's tags and the tags parameter
 * are both comma lists, and a quote matches only if it has every requested tag.
 */
public class QuoteApiServer implements HttpHandler {

    private final List<JSONObject> quotes = new ArrayList<>();

    private QuoteApiServer() throws IOException, JSONException {
        try (InputStream in = QuoteApiServer.class.getResourceAsStream("/quotes.json")) {
            JSONArray all = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < all.length(); i++) {
                quotes.add(all.getJSONObject(i));
            }
        }
    }

    /** Serves the API on the loopback address; a port that is already bound is taken as served. */
    public static void start(int port) throws IOException, JSONException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/api/quotes", new QuoteApiServer());
            server.start();
        } catch (BindException e) {
            // Started earlier in this process.
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                status = 401;
                body = "{\"error\":\"missing token\"}";
            } else {
                body = answer(params(exchange.getRequestURI().getRawQuery())).toString();
            }
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(Map<String, String> params) throws JSONException {
        String tags = params.get("tags");
        String lang = params.get("lang");
        int maxLength = params.containsKey("maxlength") ? Integer.parseInt(params.get("maxlength")) : Integer.MAX_VALUE;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject quote : quotes) {
            List<String> quoteTags = Arrays.asList(quote.getString("tags").split(","));
            if ((tags == null || quoteTags.containsAll(Arrays.asList(tags.split(","))))
                    && (lang == null || lang.equals(quote.getString("lang")))
                    && quote.getString("quote").length() <= maxLength) {
                found.add(quote);
            }
        }
        final String order = params.get("order");
        if (order != null) {
            final String field = order.replaceFirst("^-", "");
            final int sign = order.startsWith("-") ? -1 : 1;
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return sign * Double.compare(a.optDouble(field), b.optDouble(field));
                }
            });
        }
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 20;
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        int from = Math.min((page - 1) * limit, found.size());
        int to = Math.min(from + limit, found.size());
        return new JSONObject()
                .put("page", page)
                .put("last_page", to == found.size())
                .put("results", new JSONArray(found.subList(from, to)));
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return params;
    }
}
