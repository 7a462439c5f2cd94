/*
 * Stand-in for the push-notification registrations of the forecast server (GET <prefix>register,
 * <prefix>attributes, <prefix>unregister, called by ru.allavia.magnetology.data.DailyValuesStore).
 * It keeps the registrations in memory, one per token_id: register stores tz_hours_offset,
 * lang_code and kpi and answers {"attributes": {...}}; attributes answers what it holds for the
 * token; unregister drops it and answers {}. A missing or unknown token answers 400 with
 * {"error_code": 1, "error_message": "..."}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationServer {

    private static final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();

    private NotificationServer() {
    }

    public static void register(HttpServer server, final String prefix) {
        server.createContext(prefix, exchange -> handle(exchange, exchange.getRequestURI().getPath().substring(prefix.length())));
    }

    /** What the server holds for a token (tz_hours_offset, lang_code, kpi), or null. */
    public static JSONObject registration(String token) {
        return registrations.get(token);
    }

    private static void handle(HttpExchange exchange, String method) throws IOException {
        Map<String, String> params = StubServer.query(exchange);
        String token = params.get("token_id");
        try {
            if (!method.equals("register") && !method.equals("attributes") && !method.equals("unregister")) {
                StubServer.reply(exchange, 404, "");
            } else if (token == null || token.isEmpty()) {
                error(exchange, "token_id missing");
            } else if (method.equals("register")) {
                JSONObject attributes = new JSONObject()
                        .put("tz_hours_offset", Integer.parseInt(params.get("tz_hours_offset")))
                        .put("lang_code", params.get("lang_code"))
                        .put("kpi", Integer.parseInt(params.get("kpi")));
                registrations.put(token, attributes);
                StubServer.reply(exchange, 200, new JSONObject().put("attributes", attributes).toString());
            } else if (method.equals("attributes")) {
                JSONObject attributes = registrations.get(token);
                if (attributes == null) {
                    error(exchange, "token not registered");
                } else {
                    StubServer.reply(exchange, 200, new JSONObject().put("attributes", attributes).toString());
                }
            } else if (registrations.remove(token) == null) {
                error(exchange, "token not registered");
            } else {
                StubServer.reply(exchange, 200, "{}");
            }
        } catch (JSONException | NumberFormatException e) {
            error(exchange, "bad parameters: " + e.getMessage());
        }
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        try {
            StubServer.reply(exchange, 400, new JSONObject().put("error_code", 1).put("error_message", message).toString());
        } catch (JSONException e) {
            StubServer.reply(exchange, 500, "");
        }
    }
}
