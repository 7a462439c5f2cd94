/*
 * Stand-in for the forecast server's "main" method (ApiClient's http://api.forecast.example/v2/main):
 * it computes the daily Kp forecast from the Kp table it holds (hourly values by UTC date and hour),
 * shaped by tz_hours_offset, days_count and grouping_size.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ForecastServer {

    /** Hourly Kp (UTC hours 0..23) of the dates set here. */
    private static final Map<LocalDate, int[]> TABLE = new ConcurrentHashMap<>();

    /** Sample hourly Kp (UTC hours 0..23), one row per day of a repeating cycle, for the dates not in TABLE. */
    private static final String[] SAMPLE = {
        "222223333332222111122222",
        "333344445555444433332222",
        "112222111122223333222211",
        "444455556666555544443333",
    };

    private ForecastServer() {
    }

    public static void register(HttpServer server, String prefix) {
        server.createContext(prefix + "main", exchange -> {
            if (!exchange.getRequestURI().getPath().equals(prefix + "main")) {
                StubServer.reply(exchange, 404, "{}");
            } else {
                main(exchange);
            }
        });
    }

    /** Puts the 24 hourly Kp values of a UTC date into the table. */
    public static void setDay(LocalDate utcDate, int... hourly) {
        TABLE.put(utcDate, hourly.clone());
    }

    /** Takes the dates set by setDay out of the table again. */
    public static void clearDays() {
        TABLE.clear();
    }

    private static int kp(long utcSeconds) {
        LocalDate date = LocalDate.ofEpochDay(Math.floorDiv(utcSeconds, 86400L));
        int hour = (int) (Math.floorMod(utcSeconds, 86400L) / 3600);
        int[] day = TABLE.get(date);
        if (day != null) {
            return day[hour];
        }
        return SAMPLE[(int) Math.floorMod(date.toEpochDay(), (long) SAMPLE.length)].charAt(hour) - '0';
    }

    private static void main(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        int tz;
        int days;
        int grouping;
        try {
            tz = Integer.parseInt(query.getOrDefault("tz_hours_offset", "0"));
            days = Integer.parseInt(query.getOrDefault("days_count", "3"));
            grouping = Integer.parseInt(query.getOrDefault("grouping_size", "3"));
        } catch (NumberFormatException e) {
            StubServer.reply(exchange, 400, "{\"error_code\": 1, \"error\": \"bad parameter\"}");
            return;
        }
        if (tz < -12 || tz > 14 || days < 1 || days > 14 || grouping < 1 || 24 % grouping != 0) {
            StubServer.reply(exchange, 400, "{\"error_code\": 1, \"error\": \"parameter out of range\"}");
            return;
        }

        ZoneOffset zone = ZoneOffset.ofHours(tz);
        LocalDate date = LocalDate.now(zone);
        StringBuilder daily = new StringBuilder();
        for (int d = 0; d < days; ++d, date = date.plusDays(1)) {
            long dayStart = date.atStartOfDay(zone).toEpochSecond();
            StringBuilder hourly = new StringBuilder();
            int dayMax = 0;
            for (int h = 0; h < 24; h += grouping) {
                int groupMax = 0;
                for (int i = 0; i < grouping; ++i) {
                    groupMax = Math.max(groupMax, kp(dayStart + 3600L * (h + i)));
                }
                dayMax = Math.max(dayMax, groupMax);
                hourly.append(h == 0 ? "" : ", ").append(groupMax);
            }
            daily.append(d == 0 ? "" : ", ")
                 .append('"').append(date.getYear()).append('.').append(date.getMonthValue()).append('.')
                 .append(date.getDayOfMonth()).append("\": {\"hourly\": [").append(hourly)
                 .append("], \"max\": ").append(dayMax).append('}');
        }
        StubServer.reply(exchange, 200, "{\"daily\": {" + daily + "}}");
    }
}
