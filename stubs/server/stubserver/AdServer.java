/*
 * Stand-in for the ad server of the com.galnelix ad SDK (AdToApp): it answers the credentials
 * request of RequestManager with the providers it holds for the ad type, highest eCPM first, records
 * the reports that LogApi sends, and serves the SDK's test images as plain solid PNGs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class AdServer {

    /** One ad provider as the server holds it for an ad type. */
    public static final class Provider {
        final String name;
        final int id;
        final double ecpm;
        final int weight;
        /** Credential key/value pairs; odd entries are keys. */
        final String[] credentials;

        public Provider(String name, int id, double ecpm, int weight, String... credentials) {
            this.name = name;
            this.id = id;
            this.ecpm = ecpm;
            this.weight = weight;
            this.credentials = credentials;
        }
    }

    /** Providers by ad type ("interstitial", "image", "video", "reward", "native", "banner"). */
    private static final Map<String, List<Provider>> PROVIDERS = new HashMap<>();
    /** Query parameters of each report LogApi sent, in arrival order. */
    public static final List<Map<String, String>> LOGS = Collections.synchronizedList(new ArrayList<>());
    /** Ad types of the credentials requests received, in arrival order. */
    public static final List<String> CREDENTIAL_REQUESTS = Collections.synchronizedList(new ArrayList<>());
    /** When not 0, credentials and images are answered with this HTTP status. */
    public static volatile int errorStatus = 0;

    /** Test image colours by the image's kind (the file name's part before the size). */
    private static final Map<String, Color> IMAGE_COLORS = new HashMap<>();
    private static final Pattern IMAGE_NAME = Pattern.compile("([a-z]+)_(\\d+)x(\\d+)\\.png");

    static {
        IMAGE_COLORS.put("banner", new Color(0x1565C0));
        IMAGE_COLORS.put("image", new Color(0x2E7D32));
        IMAGE_COLORS.put("video", new Color(0xC62828));
        IMAGE_COLORS.put("rewarded", new Color(0xEF6C00));
        reset();
    }

    private AdServer() {
    }

    /** Restores the providers held for each ad type and clears errors and records. */
    public static synchronized void reset() {
        Provider admob = new Provider("Google Admob", 2, 2.5, 10, "placementId", "ca-app-pub-0000000000000001/0000000001");
        Provider adColony = new Provider("AdColony", 5, 2.2, 10, "appId", "app0000000001", "zoneId", "vz0000000001");
        Provider appLovin = new Provider("Applovin", 4, 1.8, 10);
        Provider inMobi = new Provider("InMobi", 7, 1.5, 10, "ACCOUNT_ID", "inmobi0000000001", "PLACEMENT_ID", "1000000001");
        Provider myTarget = new Provider("MyTarget", 9, 1.2, 10, "SLOT_ID", "10001");
        Provider startApp = new Provider("StartApp", 11, 0.9, 10, "appId", "200000001", "developerId", "100000001");
        PROVIDERS.clear();
        setProviders("interstitial", admob, adColony, appLovin, inMobi, myTarget, startApp);
        setProviders("image", admob, myTarget, startApp);
        setProviders("video", adColony, inMobi);
        setProviders("reward", adColony, appLovin, inMobi, startApp);
        setProviders("native", appLovin, inMobi, myTarget);
        setProviders("banner", admob, appLovin, inMobi, myTarget, startApp);
        errorStatus = 0;
        LOGS.clear();
        CREDENTIAL_REQUESTS.clear();
    }

    public static synchronized void setProviders(String adType, Provider... providers) {
        PROVIDERS.put(adType, new ArrayList<>(List.of(providers)));
    }

    public static void register(HttpServer server, String prefix) {
        server.createContext(prefix + "app/credentials", AdServer::credentials);
        server.createContext(prefix + "app/log", AdServer::log);
        server.createContext(prefix + "app/images/test/", exchange -> image(exchange, prefix + "app/images/test/"));
    }

    /** {"<type>": {"providers": [{"name", "id", "weight", "ecpm", "credentials"}]}}, highest eCPM first. */
    private static void credentials(HttpExchange exchange) throws IOException {
        String adType = StubServer.query(exchange).get("type");
        CREDENTIAL_REQUESTS.add(adType);
        if (errorStatus != 0) {
            StubServer.reply(exchange, errorStatus, "");
            return;
        }
        List<Provider> providers;
        synchronized (AdServer.class) {
            providers = new ArrayList<>(PROVIDERS.getOrDefault(adType, List.of()));
        }
        providers.sort(Comparator.comparingDouble((Provider p) -> p.ecpm).reversed());
        StringBuilder json = new StringBuilder("{").append(quote(adType)).append(":{\"providers\":[");
        for (int i = 0; i < providers.size(); i++) {
            Provider p = providers.get(i);
            json.append(i > 0 ? "," : "")
                .append("{\"name\":").append(quote(p.name))
                .append(",\"id\":").append(quote(String.valueOf(p.id)))
                .append(",\"weight\":").append(quote(String.valueOf(p.weight)))
                .append(",\"ecpm\":").append(quote(String.valueOf(p.ecpm)))
                .append(",\"credentials\":{");
            for (int k = 0; k + 1 < p.credentials.length; k += 2) {
                json.append(k > 0 ? "," : "").append(quote(p.credentials[k])).append(':').append(quote(p.credentials[k + 1]));
            }
            json.append("}}");
        }
        StubServer.reply(exchange, 200, json.append("]}}").toString());
    }

    private static void log(HttpExchange exchange) throws IOException {
        LOGS.add(new LinkedHashMap<>(StubServer.query(exchange)));
        StubServer.reply(exchange, 200, "{}");
    }

    /** <kind>_<width>x<height>.png as a solid PNG of that size in the kind's colour. */
    private static void image(HttpExchange exchange, String path) throws IOException {
        Matcher name = IMAGE_NAME.matcher(exchange.getRequestURI().getPath().substring(path.length()));
        Color color = name.matches() ? IMAGE_COLORS.get(name.group(1)) : null;
        if (errorStatus != 0 || color == null) {
            StubServer.reply(exchange, errorStatus != 0 ? errorStatus : 404, "");
            return;
        }
        BufferedImage image = new BufferedImage(Integer.parseInt(name.group(2)), Integer.parseInt(name.group(3)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Not image/png: on the JVM that hosts the tests, URL.getContent() turns an image/png reply into
        // an AWT image source, where Android (and the SDK's cast) gets the InputStream.
        StubServer.reply(exchange, 200, "application/octet-stream", png.toByteArray());
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
