package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's servers, which can't be had here: the weather query and city autocomplete
 * (libCommons.Domain + /app&lt;AppID&gt;/weather/query and /weather/location/autocomplete), the IP-locale server
 * (libCommons.IPLocaleManager.IPLocaleServerURL) and the IP/cell location server
 * (libCommons.LocationManager.IPLocationServerURL), the reverse geocoder (LocationManager.GeocodeServerURL: the
 * nearest city as a locality with its country and centre), and the wallpaper and theme images that the config's lists name
 * (/wallpaper/..., /theme/...: a small JPEG of one colour taken from the path, drawn here; a theme's .ttf font is
 * a copy of the app's own font), and the feedback server (Application.Feedback.URL: each posted body is kept in
 * FEEDBACK). Addresses, port and keys come from the app's config
 * (src/main/assets/config.json); the answers come from the request and the cities with their weather in
 * stubs/server/cities.json: the nearest city to the coordinates, the city named by the keyword, the cities whose
 * name starts with the keyword, the city of the caller's network or cell. The IP-locale request's HMAC-SHA256
 * signature is checked; the IP-location answer is AES-encrypted with the configured key and Base64-encoded.
 * Start: StubServer.start() (from the project root); stop: StubServer.stop().
 */
public final class StubServer {
    public static final String CONFIG = "src/main/assets/config.json";
    public static final String DATA = "stubs/server/cities.json";

    private static HttpServer server;

    /** The feedback bodies posted so far, oldest first. */
    public static final List<String> FEEDBACK = new CopyOnWriteArrayList<String>();

    private final JSONArray cities;
    private final JSONObject networks;
    private final String ipLocaleKey;
    private final String ipLocationKey;

    private StubServer(JSONObject data, JSONObject commons) throws JSONException {
        cities = data.getJSONArray("cities");
        networks = data.getJSONObject("networks");
        ipLocaleKey = commons.getJSONObject("IPLocaleManager").getString("IPLocaleKey");
        ipLocationKey = commons.getJSONObject("LocationManager").getString("IPLocationKey");
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        start(CONFIG, DATA);
    }

    public static synchronized void start(String configPath, String dataPath) throws IOException {
        if (server != null) {
            return;
        }
        try {
            JSONObject config = new JSONObject(readFile(configPath));
            JSONObject commons = config.getJSONObject("libCommons");
            StubServer stub = new StubServer(new JSONObject(readFile(dataPath)), commons);
            URI domain = URI.create(commons.getString("Domain"));
            String app = domain.getPath() + "/app" + commons.getString("AppID");
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), domain.getPort()), 0);
            http.createContext(app + "/weather/query", stub.handler("weather"));
            http.createContext(app + "/weather/location/autocomplete", stub.handler("autocomplete"));
            http.createContext(URI.create(commons.getJSONObject("IPLocaleManager").getString("IPLocaleServerURL")).getPath(),
                    stub.handler("iplocale"));
            http.createContext(URI.create(commons.getJSONObject("LocationManager").getString("IPLocationServerURL")).getPath(),
                    stub.handler("iplocation"));
            http.createContext(URI.create(commons.getJSONObject("LocationManager").getString("GeocodeServerURL")).getPath(),
                    stub.handler("geocode"));
            http.createContext("/wallpaper/", image());
            http.createContext("/theme/", image());
            http.createContext(URI.create(config.getJSONObject("Application").getJSONObject("Feedback").getString("URL")).getPath(),
                    new HttpHandler() {
                        @Override
                        public void handle(HttpExchange exchange) throws IOException {
                            FEEDBACK.add(readAll(exchange.getRequestBody()));
                            exchange.sendResponseHeaders(200, -1);
                            exchange.close();
                        }
                    });
            http.start();
            server = http;
        } catch (JSONException e) {
            throw new IOException("config or data not read: " + e.getMessage(), e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private HttpHandler handler(final String endpoint) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                String body;
                try {
                    Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
                    String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                    switch (endpoint) {
                        case "weather":
                            body = weather(params).toString();
                            break;
                        case "autocomplete":
                            body = autocomplete(params.get("keyword")).toString();
                            break;
                        case "iplocale":
                            JSONObject locale = ipLocale(params, address);
                            code = locale.getJSONObject("meta").getInt("code");
                            body = locale.toString();
                            break;
                        case "geocode":
                            body = geocode(params.get("latlng")).toString();
                            break;
                        default:
                            body = ipLocation(readAll(exchange.getRequestBody()), address);
                            break;
                    }
                } catch (Exception e) {
                    code = 400;
                    body = "{\"response\":{\"error\":{\"type\":\"badrequest\",\"description\":\"" + e.getClass().getSimpleName() + "\"}}}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        };
    }

    /** A 90x160 JPEG of one colour, the same for the same path; for a font, the app's own. */
    private static HttpHandler image() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().endsWith(".ttf")) {
                    byte[] font = Files.readAllBytes(Paths.get("src/main/assets/fonts/AvenirNext-Light.ttf"));
                    exchange.sendResponseHeaders(200, font.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(font);
                    }
                    return;
                }
                BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(new Color(exchange.getRequestURI().getPath().hashCode() & 0xffffff));
                graphics.fillRect(0, 0, 90, 160);
                graphics.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", jpeg);
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.getResponseHeaders().set("Connection", "close");
                exchange.sendResponseHeaders(200, jpeg.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    jpeg.writeTo(out);
                }
            }
        };
    }

    /** The weather of the city that the keyword names (query id or name start), or the nearest to "location". */
    private JSONObject weather(Map<String, String> params) throws JSONException {
        String keyword = params.get("keyword");
        JSONObject city = null;
        if (keyword != null && !keyword.isEmpty()) {
            city = findCity(keyword);
            JSONArray matches = autocomplete(keyword).getJSONObject("data").getJSONArray("RESULTS");
            if (city == null && matches.length() > 0) {
                city = findCity(matches.getJSONObject(0).getString("l"));
            }
        } else {
            JSONArray at = new JSONArray(params.get("location"));
            city = nearest(at.getDouble(0), at.getDouble(1));
        }
        if (city == null) {
            return new JSONObject().put("response", new JSONObject().put("error",
                    new JSONObject().put("type", "querynotfound").put("description", "No cities match your search query")));
        }

        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(city.getString("tz")));
        JSONObject data = new JSONObject();
        data.put("location", new JSONObject().put("l", city.getString("l")).put("tz_long", city.getString("tz")));

        JSONObject current = city.getJSONObject("current");
        long epoch = now.toEpochSecond();
        data.put("current_observation", new JSONObject()
                .put("weather", current.getString("weather"))
                .put("icon", current.getString("icon"))
                .put("temp_c", current.getInt("temp_c"))
                .put("temp_f", fahrenheit(current.getInt("temp_c")))
                .put("feelslike_c", current.getInt("feelslike_c"))
                .put("feelslike_f", fahrenheit(current.getInt("feelslike_c")))
                .put("wind_dir", current.getString("wind_dir"))
                .put("wind_kph", current.getDouble("wind_kph"))
                .put("wind_mph", Math.round(current.getDouble("wind_kph") / 1.609 * 10) / 10.0)
                .put("visibility_km", current.getDouble("visibility_km"))
                .put("visibility_mi", Math.round(current.getDouble("visibility_km") / 1.609 * 10) / 10.0)
                .put("relative_humidity", current.getInt("humidity") + "%")
                .put("display_location", new JSONObject().put("city", city.getString("name")))
                .put("local_epoch", epoch)
                .put("observation_epoch", epoch));
        data.put("sun_phase", new JSONObject()
                .put("sunrise", time(current.getString("sunrise")))
                .put("sunset", time(current.getString("sunset"))));

        JSONArray days = new JSONArray();
        JSONArray daily = city.getJSONArray("daily");
        for (int i = 0; i < daily.length(); i++) {
            JSONArray day = daily.getJSONArray(i);
            ZonedDateTime date = now.plusDays(i);
            days.put(new JSONObject()
                    .put("icon", day.getString(0))
                    .put("conditions", day.getString(1))
                    .put("low", new JSONObject().put("celsius", day.getInt(2)).put("fahrenheit", fahrenheit(day.getInt(2))))
                    .put("high", new JSONObject().put("celsius", day.getInt(3)).put("fahrenheit", fahrenheit(day.getInt(3))))
                    .put("pop", day.getInt(4))
                    .put("date", new JSONObject().put("year", date.getYear()).put("month", date.getMonthValue())
                            .put("day", date.getDayOfMonth())
                            .put("weekday", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US))));
        }
        data.put("forecast", new JSONObject().put("simpleforecast", new JSONObject().put("forecastday", days)));

        JSONArray hours = new JSONArray();
        JSONArray hourly = city.getJSONArray("hourly");
        for (int i = 0; i < hourly.length(); i++) {
            JSONArray hour = hourly.getJSONArray(i);
            hours.put(new JSONObject()
                    .put("icon", hour.getString(0))
                    .put("condition", hour.getString(1))
                    .put("temp", new JSONObject().put("metric", hour.getInt(2)).put("english", fahrenheit(hour.getInt(2))))
                    .put("pop", hour.getInt(3))
                    .put("FCTTIME", new JSONObject().put("hour", now.plusHours(i + 1).getHour())));
        }
        data.put("hourly_forecast", hours);
        return new JSONObject().put("data", data);
    }

    /** The cities whose name starts with the keyword, any case. */
    private JSONObject autocomplete(String keyword) throws JSONException {
        JSONArray results = new JSONArray();
        String prefix = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        for (int i = 0; i < cities.length() && !prefix.isEmpty(); i++) {
            JSONObject city = cities.getJSONObject(i);
            if (city.getString("name").toLowerCase(Locale.ROOT).startsWith(prefix)) {
                results.put(new JSONObject().put("name", city.getString("name")).put("type", "city")
                        .put("c", city.getString("c")).put("l", city.getString("l"))
                        .put("lat", city.getDouble("lat")).put("lon", city.getDouble("lon")));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("RESULTS", results));
    }

    /** The country of the caller's network, once the signature of "content" checks out. */
    private JSONObject ipLocale(Map<String, String> params, String address) throws Exception {
        String content = params.get("content");
        String signature = params.get("signature");
        if (content == null || signature == null || !signature.equalsIgnoreCase(hmacSha256(content, ipLocaleKey))) {
            return new JSONObject().put("meta", new JSONObject().put("code", 403).put("message", "bad signature"));
        }
        JSONObject city = cityOfNetwork(address);
        if (city == null) {
            return new JSONObject().put("meta", new JSONObject().put("code", 404).put("message", "unknown network"));
        }
        return new JSONObject().put("meta", new JSONObject().put("code", 200))
                .put("data", new JSONObject().put("country_code", city.getString("c")));
    }

    /** The city of the first posted cell whose country code (mcc) is known, else of the caller's network; encrypted. */
    private String ipLocation(String body, String address) throws Exception {
        JSONObject city = null;
        String source = "ip";
        if (body.startsWith("data=")) {
            JSONArray cells = new JSONObject(body.substring(5)).optJSONArray("cell");
            for (int i = 0; cells != null && i < cells.length() && city == null; i++) {
                int mcc = cells.getJSONObject(i).optInt("mcc", -1);
                for (int j = 0; j < cities.length() && city == null; j++) {
                    if (cities.getJSONObject(j).getInt("mcc") == mcc) {
                        city = cities.getJSONObject(j);
                        source = "cell";
                    }
                }
            }
        }
        if (city == null) {
            city = cityOfNetwork(address);
        }
        JSONObject answer = city == null
                ? new JSONObject().put("result", new JSONObject().put("statusCode", 404))
                : new JSONObject().put("result", new JSONObject().put("statusCode", 200)).put("data", new JSONObject()
                        .put("latitude", city.getDouble("lat")).put("longitude", city.getDouble("lon")).put("source", source));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ipLocationKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The city nearest to "lat,lng" as a geocode result: its locality and country, and its centre. */
    private JSONObject geocode(String latlng) throws JSONException {
        String[] at = latlng.split(",");
        JSONObject city = nearest(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        JSONArray components = new JSONArray()
                .put(new JSONObject().put("long_name", city.getString("name")).put("short_name", city.getString("name"))
                        .put("types", new JSONArray().put("locality").put("political")))
                .put(new JSONObject().put("long_name", new Locale("", city.getString("c")).getDisplayCountry(Locale.US))
                        .put("short_name", city.getString("c")).put("types", new JSONArray().put("country").put("political")));
        JSONObject result = new JSONObject().put("types", new JSONArray().put("locality").put("political"))
                .put("address_components", components)
                .put("geometry", new JSONObject().put("location",
                        new JSONObject().put("lat", city.getDouble("lat")).put("lng", city.getDouble("lon"))));
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
    }

    private JSONObject cityOfNetwork(String address) throws JSONException {
        Iterator<String> prefixes = networks.keys();
        while (prefixes.hasNext()) {
            String prefix = prefixes.next();
            if (address.startsWith(prefix)) {
                return findCity(networks.getString(prefix));
            }
        }
        return null;
    }

    private JSONObject findCity(String l) throws JSONException {
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("l").equals(l)) {
                return cities.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject nearest(double lat, double lon) throws JSONException {
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            double distance = distance(lat, lon, city.getDouble("lat"), city.getDouble("lon"));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    /** Great-circle angle between two points (haversine). */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    private static int fahrenheit(int celsius) {
        return (int) Math.round(celsius * 9 / 5.0 + 32);
    }

    private static JSONObject time(String hhmm) throws JSONException {
        String[] parts = hhmm.split(":");
        return new JSONObject().put("hour", Integer.parseInt(parts[0])).put("minute", Integer.parseInt(parts[1]));
    }

    private static String hmacSha256(String content, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
