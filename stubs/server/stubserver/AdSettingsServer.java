/*
 * Stand-in for the ad settings of the forecast server (GET <prefix>ad/android, read by
 * ru.allavia.magnetology.data.AdSettingsStore). It answers from the settings it holds:
 * {"AdMob": {"rate": n}, "AdtoApp": {"rate": n, "type": "..."}}. A test may change them, or
 * take the server down (it then answers with that status).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdSettingsServer {

    private static volatile int adMobRate = 1;
    private static volatile int adToAppRate = 3;
    private static volatile String adToAppType = "interstitial";
    private static volatile int downStatus;

    private AdSettingsServer() {
    }

    public static void register(HttpServer server, final String prefix) {
        server.createContext(prefix, exchange -> handle(exchange, exchange.getRequestURI().getPath().substring(prefix.length())));
    }

    public static void setSettings(int adMobRate, int adToAppRate, String adToAppType) {
        AdSettingsServer.adMobRate = adMobRate;
        AdSettingsServer.adToAppRate = adToAppRate;
        AdSettingsServer.adToAppType = adToAppType;
    }

    /** A status other than 0 makes every request answer with it (no body). */
    public static void setDownStatus(int status) {
        downStatus = status;
    }

    private static void handle(HttpExchange exchange, String method) throws IOException {
        if (downStatus != 0) {
            StubServer.reply(exchange, downStatus, "");
        } else if (!method.equals("ad/android")) {
            StubServer.reply(exchange, 404, "");
        } else {
            try {
                JSONObject reply = new JSONObject()
                        .put("AdMob", new JSONObject().put("rate", adMobRate))
                        .put("AdtoApp", new JSONObject().put("rate", adToAppRate).put("type", adToAppType));
                StubServer.reply(exchange, 200, reply.toString());
            } catch (JSONException e) {
                StubServer.reply(exchange, 500, "");
            }
        }
    }
}
