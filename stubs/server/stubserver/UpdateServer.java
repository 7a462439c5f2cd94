/*
 * Stand-in for the update server of ru.allavia.updater.UpdateChecker (GET <prefix>update). It holds
 * the latest release of each app id it knows and answers from them: response_code "OK", plus an
 * "update" object when it holds a newer build than the asking app_build. A test may publish a
 * release or take the server down (it then answers with that status).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateServer {

    /** The latest release of an app; alert texts may be null (an all-null alert is left out). */
    private static final class Release {
        final int build;
        final String appId;
        final String title, message, updateButton, cancelButton;

        Release(int build, String appId, String title, String message, String updateButton, String cancelButton) {
            this.build = build;
            this.appId = appId;
            this.title = title;
            this.message = message;
            this.updateButton = updateButton;
            this.cancelButton = cancelButton;
        }
    }

    private static final Map<String, Release> releases = new ConcurrentHashMap<>();
    private static volatile int downStatus;

    static {
        // The app itself: the build that its manifest names, so a start sees no update.
        publish("ru.allavia.magnetology", 1, null, null, null, null, null);
    }

    private UpdateServer() {
    }

    public static void register(HttpServer server, final String prefix) {
        server.createContext(prefix, exchange -> handle(exchange, exchange.getRequestURI().getPath().substring(prefix.length())));
    }

    /** Holds build as the latest release of forApp; newAppId names the app that the update installs (null: not sent). */
    public static void publish(String forApp, int build, String newAppId, String title, String message,
                               String updateButton, String cancelButton) {
        releases.put(forApp, new Release(build, newAppId, title, message, updateButton, cancelButton));
    }

    /** A status other than 0 makes every request answer with it (no body). */
    public static void setDownStatus(int status) {
        downStatus = status;
    }

    private static void handle(HttpExchange exchange, String method) throws IOException {
        try {
            if (downStatus != 0) {
                StubServer.reply(exchange, downStatus, "");
            } else if (!method.equals("update")) {
                StubServer.reply(exchange, 404, "{\"response_code\":\"url_not_found\"}");
            } else {
                Map<String, String> query = StubServer.query(exchange);
                int build;
                try {
                    build = Integer.parseInt(query.get("app_build"));
                } catch (NumberFormatException e) {
                    StubServer.reply(exchange, 400, "{\"response_code\":\"bad_app_build\"}");
                    return;
                }
                JSONObject reply = new JSONObject().put("response_code", "OK");
                Release release = query.get("app_id") == null ? null : releases.get(query.get("app_id"));
                if (release != null && release.build > build) {
                    JSONObject update = new JSONObject().put("new_version_app_id", release.appId);
                    JSONObject alert = new JSONObject().put("title", release.title).put("message", release.message)
                            .put("update_button_title", release.updateButton).put("cancel_button_title", release.cancelButton);
                    if (alert.length() > 0) {
                        update.put("alert", alert);
                    }
                    reply.put("update", update);
                }
                StubServer.reply(exchange, 200, reply.toString());
            }
        } catch (JSONException e) {
            StubServer.reply(exchange, 500, "");
        }
    }
}
