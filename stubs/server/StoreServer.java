/*
 * Stand-in for the chart store server that milator.storage.MapStoreClient names (its host, the
 * fixed address 203.0.113.10 for tiles and static files, the track-upload host) and for the
 * base-map tile host of milator.overlay.MapQuestSource. None can be reached here; this serves the
 * same requests on 127.0.0.1 from the charts, stations and products in DATA_DIR/store.txt.
 *
 *   java stubs/server/StoreServer.java PORT [DATA_DIR]      (DATA_DIR defaults to stubs/server/data)
 *
 * The app is pointed at it with the system property milator.server=127.0.0.1:PORT. Uploaded
 * tracks are kept under java.io.tmpdir/store-uploads/.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Loads every chart, feature, point of interest, station, product and subscription from store.txt
 * once at start, then routes each request by path after merging query, form and multipart
 * parameters into one name-to-values map. Signed paths, and any request carrying sig, must first
 * pass the md5 check. Chart segments are zipped on first request, cached per chart and segment,
 * and served in 4096-byte parts, while tiles are single-colour images cached by colour and format.
 * Tide and current answers come from one cosine of period 12.42 hours per station, and an
 * activation-key status request that passes the signature check is always answered as invalid.
 */
public class StoreServer {
    static final String SECRET = "SIGNING_SECRET";
    static final byte[] DES_KEY = "ChartK01".getBytes(StandardCharsets.US_ASCII); // CryptoUtil.defaultKey
    static final byte[] XOR_KEY = "PoiXorKey".getBytes(StandardCharsets.US_ASCII); // CryptoUtil.xorKey
    static final int PART_SIZE = 4096;
    static final long EXPIRY_SECONDS = 10 * 86400; // a downloaded chart's disableexpiry
    static final double PERIOD_MS = 12.42 * 3600000, EPOCH_MS = 946684800000.0; // 2000-01-01 UTC
    static final Set<String> SIGNED = Set.of("/stores/get_map_file_marine/", "/stores/search",
            "/stores/get_marine_station/", "/stores/get_maps_status/", "/stores/upload_tracks_to_account");

    record Feature(String name, String type, String layer, double[] pts) {}
    record Poi(String category, String lat, String lon, String name) {}
    record Chart(String key, String name, String country, String state, int scale, int minZoom, int maxZoom,
            double tlLat, double tlLon, double brLat, double brLon, Color colour, long edition,
            List<Feature> features, List<Poi> pois) {}
    record Station(String type, String id, String name, String country, String state, String lat, String lon, ZoneId zone,
            double mean, double amp, double phase, double dir) {}

    static final List<Chart> charts = new ArrayList<>();
    static final List<Station> stations = new ArrayList<>();
    static final List<String[]> products = new ArrayList<>(), subscriptions = new ArrayList<>();
    static final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    static final Path uploads = Path.of(System.getProperty("java.io.tmpdir"), "store-uploads");

    public static void main(String[] args) throws Exception {
        load(Path.of(args.length > 1 ? args[1] : "stubs/server/data", "store.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                reply(ex, 500, "text/xml", "<error>" + esc(e.toString()) + "</error>");
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StoreServer on 127.0.0.1:" + args[0] + ": " + charts.size() + " charts, "
                + stations.size() + " stations");
    }

    static void load(Path file) throws IOException {
        Chart chart = null;
        for (String line : Files.readAllLines(file)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String kind = line.substring(0, line.indexOf(' '));
            String[] f = line.substring(kind.length() + 1).split("\\|", -1);
            switch (kind) {
                case "chart" -> charts.add(chart = new Chart(f[0], f[1], f[2], f[3], Integer.parseInt(f[4]),
                        Integer.parseInt(f[5]), Integer.parseInt(f[6]), d(f[7]), d(f[8]), d(f[9]), d(f[10]),
                        new Color(Integer.parseInt(f[11], 16)),
                        LocalDate.parse(f[12]).toEpochDay() * 86400000L, new ArrayList<>(), new ArrayList<>()));
                case "feature" -> chart.features().add(new Feature(f[0], f[1], f[2],
                        Arrays.stream(f[3].split("[;,]")).mapToDouble(Double::parseDouble).toArray()));
                case "poi" -> chart.pois().add(new Poi(f[0], f[1], f[2], f[3]));
                case "station" -> stations.add(new Station(f[0], f[1], f[2], f[3], f[4], f[5], f[6], ZoneId.of(f[7]),
                        d(f[8]), d(f[9]), d(f[10]), d(f[11])));
                case "product" -> products.add(f);
                case "subscription" -> subscriptions.add(f);
                default -> throw new IOException("Unknown line: " + line);
            }
        }
    }

    static double d(String s) { return Double.parseDouble(s); }

    // ---- requests ----

    static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, List<String>> p = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
        else form(new String(body, StandardCharsets.UTF_8), p);
        if ((SIGNED.contains(path) || p.containsKey("sig")) && !signatureOk(p)) {
            reply(ex, 403, "text/xml", "<error>Bad request signature</error>");
            return;
        }
        String[] seg = path.substring(1).split("/");
        if (path.equals("/stores/get_map_file_marine/")) mapFile(ex, p);
        else if (path.equals("/stores/search")) reply(ex, 200, "text/xml", search(p));
        else if (path.equals("/stores/get_maps_status/"))
            reply(ex, 200, "text/plain", "-1\nThe activation key " + one(p, "k") + " is invalid or in use on a different device.\n");
        else if (path.equals("/stores/get_static_file/")) file(ex, one(p, "f"));
        else if (seg[0].equals("static_html") && seg.length == 2) file(ex, seg[1]);
        else if (path.equals("/stores/get_marine_station/")) reply(ex, 200, "text/xml", station(p));
        else if (path.startsWith("/stores/upload_tracks") || path.equals("/en/ffupload.php"))
            reply(ex, 200, "text/xml", upload(p, files));
        else if (path.startsWith("/tiles/1.0.0/osm/") && seg.length == 6)
            tile(ex, seg[3], seg[4], seg[5], false, "jpg");
        else if (seg[0].equals("tiles") && seg.length == 5) tile(ex, seg[2], seg[3], seg[4], true, "png");
        else reply(ex, 404, "text/plain", "Not found: " + path);
    }

    static void form(String query, Map<String, List<String>> p) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** HttpUploader's multipart body: parts between "--boundary" lines; a file part's value is its file name. */
    static void multipart(byte[] body, String boundary, Map<String, List<String>> p, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        for (int at = text.indexOf(delim); at >= 0; ) {
            int start = at + delim.length() + 2, next = text.indexOf("\r\n" + delim, start);
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = text.substring(start, headEnd);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next);
            if (fileName != null) files.put(name, value);
            p.computeIfAbsent(name, k -> new ArrayList<>()).add(fileName != null ? fileName : new String(value, StandardCharsets.UTF_8));
            at = next + 2;
        }
    }

    static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        return i < 0 ? null : head.substring(i + name.length() + 3, head.indexOf('"', i + name.length() + 3));
    }

    /** MapStoreClient.computeSignature: md5 hex of the secret and every name+value pair but sig, sorted by name then value. */
    static boolean signatureOk(Map<String, List<String>> p) throws Exception {
        List<String[]> pairs = new ArrayList<>();
        p.forEach((n, vs) -> { if (!n.equals("sig")) vs.forEach(v -> pairs.add(new String[] {n, v})); });
        pairs.sort(Comparator.<String[], String>comparing(a -> a[0]).thenComparing(a -> a[1]));
        StringBuilder base = new StringBuilder(SECRET);
        pairs.forEach(a -> base.append(a[0]).append(a[1]));
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(base.toString().getBytes(StandardCharsets.UTF_8)))
                .equals(one(p, "sig"));
    }

    static String one(Map<String, List<String>> p, String name) {
        List<String> v = p.get(name);
        return v == null ? "" : v.get(0);
    }

    static void reply(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] data = body instanceof byte[] b ? b : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- charts: part list and parts ----

    /** f=map.xml lists the parts of a segment (n absent: the tiles; n=data: the record and data files); else f names a part. */
    static void mapFile(HttpExchange ex, Map<String, List<String>> p) throws Exception {
        Chart c = charts.stream().filter(x -> x.key().equals(one(p, "r"))).findFirst().orElse(null);
        if (c == null) {
            reply(ex, 200, "text/xml", "<error>No chart " + esc(one(p, "r")) + " in the store</error>");
            return;
        }
        String segment = one(p, "n").isEmpty() ? "tiles" : one(p, "n");
        if (!segment.equals("tiles") && !segment.equals("data")) {
            reply(ex, 404, "text/plain", "No segment " + segment);
            return;
        }
        byte[] zip = zips.computeIfAbsent(c.key() + "/" + segment, k -> chartZip(c, segment));
        int parts = (zip.length + PART_SIZE - 1) / PART_SIZE;
        String f = one(p, "f");
        if (f.equals("map.xml")) {
            StringBuilder sb = new StringBuilder("<map mapkey=\"" + esc(c.key()) + "\" size=\"" + zip.length + "\" sts=\""
                    + String.format(Locale.ROOT, "%.3f", System.currentTimeMillis() / 1000.0) + "\" disableexpiry=\""
                    + EXPIRY_SECONDS + "\"" + (segment.equals("tiles") ? " nextpart=\"data\"" : "") + ">");
            for (int i = 0; i < parts; i++) sb.append("<part val=\"").append(segment).append(i).append("\"/>");
            reply(ex, 200, "text/xml", sb.append("</map>"));
            return;
        }
        int i = f.startsWith(segment) && f.substring(segment.length()).matches("\\d{1,6}") ? Integer.parseInt(f.substring(segment.length())) : -1;
        if (i < 0 || i >= parts) reply(ex, 404, "text/plain", "No part " + f);
        else reply(ex, 200, "application/octet-stream", Arrays.copyOfRange(zip, i * PART_SIZE, Math.min(zip.length, (i + 1) * PART_SIZE)));
    }

    /** The tiles z/x/y.ext, or resort.xml, features.des (DES), l.qix and poi.gz (gzip, then XOR). */
    static byte[] chartZip(Chart c, String segment) {
        try {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            if (segment.equals("tiles")) {
                byte[] png = image(c.colour(), "png");
                for (int z = c.minZoom(); z <= c.maxZoom(); z++)
                    for (int x = tileX(c.tlLon(), z); x <= tileX(c.brLon(), z); x++)
                        for (int y = tileY(c.tlLat(), z); y <= tileY(c.brLat(), z); y++) entries.put(z + "/" + x + "/" + y + ".ext", png);
            } else {
                entries.put("resort.xml", ("<resort mapkey=\"" + esc(c.key()) + "\" minzoom=\"" + c.minZoom() + "\" maxzoom=\"" + c.maxZoom()
                        + "\" lat=\"" + mid(c.tlLat(), c.brLat()) + "\" long=\"" + mid(c.tlLon(), c.brLon()) + "\" tllat=\"" + c.tlLat()
                        + "\" tllong=\"" + c.tlLon() + "\" brlat=\"" + c.brLat() + "\" brlong=\"" + c.brLon() + "\" version=\"1\" noticeexpiry=\"0\""
                        + " disableexpiry=\"" + EXPIRY_SECONDS + "\" ext=\"png\" country=\"" + c.country() + "\" dt=\"" + c.edition() + "\"/>")
                        .getBytes(StandardCharsets.UTF_8));
                StringBuilder xml = new StringBuilder("<FEATURES>");
                ByteArrayOutputStream qix = new ByteArrayOutputStream();
                DataOutputStream q = new DataOutputStream(qix);
                int segments = 0;
                for (Feature f : c.features()) segments += f.pts().length / 2 - 1;
                q.writeInt(0x51495831);
                q.writeInt(segments);
                for (int id = 0; id < c.features().size(); id++) {
                    double[] pt = c.features().get(id).pts();
                    double length = 0;
                    for (int k = 2; k < pt.length; k += 2) {
                        length += metres(pt[k - 2], pt[k - 1], pt[k], pt[k + 1]);
                        q.writeInt(id);
                        for (int j = -2; j < 2; j++) q.writeFloat((float) pt[k + j]);
                    }
                    Feature f = c.features().get(id);
                    xml.append("<FEATURE><ID>").append(id).append("</ID><NAME>").append(esc(f.name())).append("</NAME><MP_TYPE>").append(f.type())
                            .append("</MP_TYPE><MDLAYER>").append(f.layer()).append("</MDLAYER><LENGTH>").append(Math.round(length * 10) / 10.0)
                            .append("</LENGTH><NUMSEGMENTS>").append(pt.length / 2 - 1).append("</NUMSEGMENTS></FEATURE>");
                }
                Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
                des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
                entries.put("features.des", des.doFinal(xml.append("</FEATURES>").toString().getBytes(StandardCharsets.UTF_8)));
                entries.put("l.qix", qix.toByteArray());
                StringBuilder poi = new StringBuilder("0\n"); // WaypointList text: count line, then category, lon, lat, name
                for (Poi w : c.pois()) poi.append(w.category()).append('\n').append(w.lon()).append('\n').append(w.lat()).append('\n').append(w.name()).append('\n');
                ByteArrayOutputStream gz = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(gz)) { out.write(poi.toString().getBytes(StandardCharsets.UTF_8)); }
                byte[] xor = gz.toByteArray();
                for (int i = 0; i < xor.length; i++) xor[i] ^= XOR_KEY[i % XOR_KEY.length];
                entries.put("poi.gz", xor);
            }
            return zip(entries, c.edition());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] zip(Map<String, byte[]> entries, long time) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(time);
                zip.putNextEntry(entry);
                zip.write(e.getValue());
            }
        }
        return bytes.toByteArray();
    }

    static double mid(double a, double b) { return Math.round((a + b) * 5e5) / 1e6; }

    static int tileX(double lon, int z) { return (int) ((lon + 180) / 360 * (1 << z)); }

    static int tileY(double lat, int z) {
        double r = Math.toRadians(lat);
        return (int) ((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---- search ----

    /** fname (quoted) matches chart or feature names in country and state; lat/lon finds charts within 50 km; tllat/tllon and brlat/brlon are the corners of a box. */
    static String search(Map<String, List<String>> p) {
        String name = unquote(one(p, "fname")).toLowerCase(Locale.ROOT), state = unquote(one(p, "state"));
        String country = one(p, "country");
        boolean near = !one(p, "lat").isEmpty() && !one(p, "lon").isEmpty(), box = !one(p, "tllon").isEmpty();
        double lat = near ? d(one(p, "lat")) : 0, lon = near ? d(one(p, "lon")) : 0;
        double[] b = box ? new double[] {d(one(p, "tllat")), d(one(p, "tllon")), d(one(p, "brlat")), d(one(p, "brlon"))} : null;
        List<Chart> found = new ArrayList<>();
        for (Chart c : charts) {
            double south = Math.min(c.tlLat(), c.brLat()), north = Math.max(c.tlLat(), c.brLat());
            double west = Math.min(c.tlLon(), c.brLon()), east = Math.max(c.tlLon(), c.brLon());
            if (!name.isEmpty() && (country.isEmpty() || c.country().equals(country))
                    && (state.isEmpty() || state.startsWith("All ") || c.state().equals(state))
                    && (c.name().toLowerCase(Locale.ROOT).contains(name) || matching(c, name).size() > 0)) found.add(c);
            else if (near && name.isEmpty() && metres(lat, lon, Math.max(south, Math.min(north, lat)), Math.max(west, Math.min(east, lon))) <= 50000) found.add(c);
            else if (box && Math.min(b[0], b[2]) <= north && Math.max(b[0], b[2]) >= south && Math.min(b[1], b[3]) <= east && Math.max(b[1], b[3]) >= west) found.add(c);
        }
        if (near) found.sort(Comparator.comparingDouble(c -> metres(lat, lon, mid(c.tlLat(), c.brLat()), mid(c.tlLon(), c.brLon()))));
        StringBuilder sb = new StringBuilder("<results>");
        for (Chart c : found) {
            double cLat = mid(c.tlLat(), c.brLat()), cLon = mid(c.tlLon(), c.brLon());
            sb.append("<Q><CN>").append(esc(c.name())).append("</CN><DSN>").append(esc(c.key())).append("</DSN><ST>").append(esc(c.state()))
                    .append(", ").append(c.country()).append("</ST><SC>").append(c.scale()).append("</SC><ID>0</ID>");
            if (near) sb.append("<DM>").append(Math.round(metres(lat, lon, cLat, cLon))).append("</DM>");
            for (Feature f : name.isEmpty() ? c.features() : matching(c, name)) sb.append("<F N=\"").append(esc(f.name())).append("\"/>");
            sb.append("<POLYGON>").append(c.tlLon()).append(',').append(c.tlLat()).append(',').append(c.brLon()).append(',').append(c.tlLat())
                    .append(',').append(c.brLon()).append(',').append(c.brLat()).append(',').append(c.tlLon()).append(',').append(c.brLat())
                    .append("</POLYGON><XCENTROID>").append(cLon).append("</XCENTROID><YCENTROID>").append(cLat).append("</YCENTROID></Q>");
        }
        return sb.append("</results>").toString();
    }

    /** fname and state come in single quotes. */
    static String unquote(String s) { return s.length() > 1 && s.startsWith("'") && s.endsWith("'") ? s.substring(1, s.length() - 1) : s; }

    static List<Feature> matching(Chart c, String name) {
        return c.features().stream().filter(f -> f.name().toLowerCase(Locale.ROOT).contains(name)).toList();
    }

    // ---- static files ----

    static void file(HttpExchange ex, String name) throws Exception {
        String n = name.toLowerCase(Locale.ROOT), cc3 = n.length() >= 3 ? n.substring(0, 3).toUpperCase(Locale.ROOT) : "";
        Object data = null;
        if (n.matches("[a-z]{3}catalog\\.zip")) data = catalogue(cc3);
        else if (n.matches("[a-z]{3}(tide|curr|acti)stns\\.zip")) data = stationZip(cc3, n.substring(3, 7));
        else if (n.matches("global_area_gen_[a-z]{3}\\.zip")) data = globalArea(n.substring(16, 19));
        else if (n.equals("catalog.xml")) {
            StringBuilder sb = new StringBuilder("<catalog>");
            for (String[] f : products) sb.append("<item sku=\"").append(esc(f[0])).append("\" managed=\"").append(f[1]).append("\">").append(esc(f[2])).append("</item>");
            data = sb.append("</catalog>");
        } else if (n.equals("test_subscrs.xml")) {
            StringBuilder sb = new StringBuilder("<subscriptions>");
            for (String[] f : subscriptions) {
                String term = products.stream().filter(x -> x[0].equals(f[0])).map(x -> x[3]).findFirst().orElse("31536000");
                sb.append("<subscr name=\"").append(esc(f[0])).append("\" disableexpiry=\"").append(term).append("\" sts=\"")
                        .append(LocalDate.parse(f[1]).toEpochDay() * 86400).append("\"/>");
            }
            data = sb.append("</subscriptions>");
        } else if (List.of("maps.t", "ca_maps.t", "nz_maps.t").contains(n)) {
            String country = n.startsWith("ca") ? "CAN" : n.startsWith("nz") ? "NZL" : "USA";
            StringBuilder sb = new StringBuilder("group,subgroup,id,name\n");
            for (Chart c : charts) if (c.country().equals(country)) sb.append(c.state()).append('\n').append(band(c)).append('\n').append(c.key()).append('\n').append(c.name()).append('\n');
            data = sb.indexOf("\n") < sb.length() - 1 ? sb : null;
        }
        if (data == null) reply(ex, 404, "text/plain", "No file " + name);
        else reply(ex, 200, data instanceof byte[] ? "application/zip" : n.endsWith(".xml") ? "text/xml" : "text/plain", data);
    }

    static String band(Chart c) {
        return c.scale() < 50000 ? "Harbor Charts" : c.scale() < 150000 ? "Coastal Charts" : "General Charts";
    }

    static String fileName(String s) { return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", ""); }

    /** The RNC catalogue: top.top (states) -> STATE.grp (scale bands) -> STATE_BAND.maps (id, name, scale). */
    static byte[] catalogue(String cc3) throws IOException {
        Map<String, StringBuilder> files = new TreeMap<>();
        for (Chart c : charts) {
            if (!c.country().equals(cc3)) continue;
            String grp = fileName(c.state()) + ".grp", maps = fileName(c.state()) + "_" + fileName(band(c)) + ".maps";
            if (!files.containsKey(grp)) files.computeIfAbsent("top.top", k -> new StringBuilder("key,label\n")).append(grp + "\n" + c.state() + "\n");
            if (!files.containsKey(maps)) files.computeIfAbsent(grp, k -> new StringBuilder("key,label\n")).append(maps + "\n" + band(c) + "\n");
            files.computeIfAbsent(maps, k -> new StringBuilder("id,name,scale\n")).append(c.key() + "\n" + c.name() + "\n" + c.scale() + "\n");
        }
        return files.isEmpty() ? null : zipText(files);
    }

    /** A station catalogue: top.top (states) -> STATE.stn (id, name, latitude, longitude). */
    static byte[] stationZip(String cc3, String kind) throws IOException {
        String type = kind.equals("tide") ? "tide" : kind.equals("curr") ? "current" : "active";
        Map<String, StringBuilder> files = new TreeMap<>();
        for (Station s : stations) {
            if (!s.country().equals(cc3) || !s.type().equals(type)) continue;
            String stn = fileName(s.state()) + ".stn";
            if (!files.containsKey(stn)) files.computeIfAbsent("top.top", k -> new StringBuilder("key,label\n")).append(stn + "\n" + s.state() + "\n");
            files.computeIfAbsent(stn, k -> new StringBuilder("id,name,lat,lon\n")).append(s.id() + "\n" + s.name() + "\n" + s.lat() + "\n" + s.lon() + "\n");
        }
        return files.isEmpty() ? null : zipText(files);
    }

    static byte[] zipText(Map<String, StringBuilder> files) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        files.forEach((k, v) -> entries.put(k, v.toString().getBytes(StandardCharsets.ISO_8859_1)));
        return zip(entries, (long) EPOCH_MS);
    }

    /** The base-map area of a country: zooms 0 to its charts' highest, each with the tile columns and (flipped) rows its charts cover. */
    static byte[] globalArea(String cc3lc) throws IOException {
        List<Chart> cs = charts.stream().filter(c -> c.country().equalsIgnoreCase(cc3lc)).toList();
        if (cs.isEmpty()) return null;
        int top = cs.stream().mapToInt(Chart::maxZoom).max().getAsInt();
        StringBuilder xml = new StringBuilder("<globalarea><zoomintervals><i l=\"0\" h=\"" + top + "\"/></zoomintervals>");
        for (int z = 0; z <= top; z++) {
            List<int[]> xs = new ArrayList<>(), ys = new ArrayList<>();
            for (Chart c : cs) {
                xs.add(new int[] {tileX(Math.min(c.tlLon(), c.brLon()), z), tileX(Math.max(c.tlLon(), c.brLon()), z)});
                ys.add(new int[] {(1 << z) - 1 - tileY(Math.min(c.tlLat(), c.brLat()), z), (1 << z) - 1 - tileY(Math.max(c.tlLat(), c.brLat()), z)});
            }
            xml.append("<zoom z=\"").append(z).append("\"><xintervals>").append(intervals(xs)).append("</xintervals><yintervals>")
                    .append(intervals(ys)).append("</yintervals></zoom>");
        }
        return zip(Map.of("global_area_gen_" + cc3lc + ".xml", xml.append("</globalarea>").toString().getBytes(StandardCharsets.UTF_8)), (long) EPOCH_MS);
    }

    static String intervals(List<int[]> ranges) {
        ranges.sort(Comparator.comparingInt(r -> r[0]));
        StringBuilder sb = new StringBuilder();
        int[] cur = null;
        for (int[] r : ranges) {
            if (cur != null && r[0] <= cur[1] + 1) cur[1] = Math.max(cur[1], r[1]);
            else {
                if (cur != null) sb.append("<i l=\"").append(cur[0]).append("\" h=\"").append(cur[1]).append("\"/>");
                cur = r.clone();
            }
        }
        return sb.append("<i l=\"").append(cur[0]).append("\" h=\"").append(cur[1]).append("\"/>").toString();
    }

    // ---- stations ----

    static double level(Station s, double ms) {
        return s.mean() + s.amp() * Math.cos(2 * Math.PI * (ms - EPOCH_MS) / PERIOD_MS - Math.toRadians(s.phase()));
    }

    static String fmt(long ms, ZoneId zone, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(new Date(ms));
    }

    /** tideprediction: highs and lows; currentsprediction: max flood, max ebb and slack, both over begindate..enddate in the station's zone; currentsactivestation: the last hour's readings. */
    static String station(Map<String, List<String>> p) {
        String info = one(p, "stationinfo"), type = info.equals("tideprediction") ? "tide" : info.equals("currentsprediction") ? "current" : "active";
        Station s = stations.stream().filter(x -> x.id().equals(one(p, "stationid")) && x.type().equals(type)).findFirst().orElse(null);
        if (s == null || !List.of("tideprediction", "currentsprediction", "currentsactivestation").contains(info))
            return "<error>Unknown station " + esc(one(p, "stationid")) + " for " + esc(info) + "</error>";
        StringBuilder sb = new StringBuilder("<data>");
        if (type.equals("active")) {
            sb.append("<stationName>").append(esc(s.name())).append("</stationName><stationId>").append(s.id()).append("</stationId><unit>knots</unit><timeZone>UTC</timeZone>");
            long now = System.currentTimeMillis() / 60000 * 60000;
            for (long t = now - 3600000; t <= now; t += 360000) current(sb, s, t, ZoneId.of("UTC"), Math.abs(level(s, t)) < 0.1 ? "slack" : null);
            return sb.append("</data>").toString();
        }
        long begin, end;
        try {
            begin = LocalDate.parse(one(p, "begindate")).atStartOfDay(s.zone()).toInstant().toEpochMilli();
            end = LocalDate.parse(one(p, "enddate")).plusDays(1).atStartOfDay(s.zone()).toInstant().toEpochMilli();
        } catch (Exception e) {
            return "<error>Bad begindate or enddate: use yyyy-MM-dd</error>";
        }
        if (end <= begin || end - begin > 62 * 86400000L) return "<error>The dates must span 1 to 62 days</error>";
        if (type.equals("tide"))
            sb.append("<stationname>").append(esc(s.name())).append("</stationname><state>").append(esc(s.state())).append("</state><stationid>").append(s.id())
                    .append("</stationid><dataUnits>meters</dataUnits><Timezone>LST/LDT</Timezone>");
        else
            sb.append("<stationName>").append(esc(s.name())).append("</stationName><stationId>").append(s.id()).append("</stationId><unit>knots</unit><timeZone>LST/LDT</timeZone><latitude>")
                    .append(s.lat()).append("</latitude><longitude>").append(s.lon()).append("</longitude>");
        for (long t = begin; t < end; t += 60000) {
            double prev = level(s, t - 60000), cur = level(s, t), next = level(s, t + 60000);
            boolean high = cur > prev && cur >= next, low = cur < prev && cur <= next;
            if (type.equals("tide") && (high || low))
                sb.append("<item><date>").append(fmt(t, s.zone(), "yyyy-MM-dd")).append("</date><day>").append(fmt(t, s.zone(), "EEE")).append("</day><time>")
                        .append(fmt(t, s.zone(), "h:mm a")).append("</time><pred>").append(String.format(Locale.ROOT, "%.2f", cur)).append("</pred><highlow>")
                        .append(high ? "H" : "L").append("</highlow></item>");
            else if (type.equals("current") && ((high && cur > 0) || (low && cur < 0) || (prev < 0) != (cur < 0)))
                current(sb, s, t, s.zone(), high || low ? null : "slack");
        }
        return sb.append("</data>").toString();
    }

    /** One current row; its time is the zone's clock time marked Z, as the app reads it. */
    static void current(StringBuilder sb, Station s, long t, ZoneId zone, String type) {
        double v = level(s, t);
        sb.append("<item type=\"").append(type != null ? type : v > 0 ? "flood" : "ebb").append("\"><timeStamp>").append(fmt(t, zone, "yyyy-MM-dd'T'HH:mm:ss'Z'"))
                .append("</timeStamp><CS>").append(type != null ? "0.0" : String.format(Locale.ROOT, "%.1f", Math.abs(v))).append("</CS>");
        if (type == null) sb.append("<CD>").append(Math.round(v > 0 ? s.dir() : (s.dir() + 180) % 360)).append("</CD>");
        sb.append("</item>");
    }

    // ---- track upload ----

    /** Keeps the gzip track under uploads/EMAIL/; mdff_isnew is 1 for an address's first upload. */
    static String upload(Map<String, List<String>> p, Map<String, byte[]> files) throws IOException {
        byte[] raw = files.get("rawfile");
        String status = "0", info, isNew = "0";
        if (raw == null || raw.length < 2 || raw[0] != 0x1f || raw[1] != (byte) 0x8b) {
            status = "1";
            info = "No gzip track file in part rawfile";
        } else {
            Path dir = uploads.resolve(fileName(one(p, "emailaddr")).isEmpty() ? "anonymous" : fileName(one(p, "emailaddr")));
            if (!Files.isDirectory(dir)) isNew = "1";
            Files.createDirectories(dir);
            Path file = dir.resolve(System.currentTimeMillis() + "_" + fileName(one(p, "uuid")) + ".gpx.gz");
            Files.write(file, raw);
            info = "Track received: " + raw.length + " bytes stored as " + file.getFileName();
        }
        return "<mdff><mdff_status>" + status + "</mdff_status><mdff_isnew>" + isNew + "</mdff_isnew><mdff_info>" + esc(info) + "</mdff_info></mdff>";
    }

    // ---- tiles ----

    static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    static byte[] image(Color colour, String format) {
        return images.computeIfAbsent(colour.getRGB() + format, k -> {
            BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(colour);
            g.fillRect(0, 0, 256, 256);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, format, out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        });
    }

    /** A solid tile: the colour of a chart that the tile overlaps, else land colour. Rows of /tiles/CC/ count from the south. */
    static void tile(HttpExchange ex, String zs, String xs, String yname, boolean flipped, String format) throws IOException {
        if (!zs.matches("\\d{1,2}") || !xs.matches("\\d{1,7}") || !yname.matches("\\d{1,7}\\." + format)) {
            reply(ex, 404, "text/plain", "No tile");
            return;
        }
        int z = Integer.parseInt(zs), x = Integer.parseInt(xs), y = Integer.parseInt(yname.substring(0, yname.indexOf('.')));
        if (flipped) y = (1 << z) - y - 1;
        double n = 1 << z, west = x / n * 360 - 180, east = (x + 1) / n * 360 - 180;
        double north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n)))), south = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + 1) / n))));
        Color colour = new Color(0xe8e0c8);
        for (Chart c : charts)
            if (Math.min(c.tlLat(), c.brLat()) <= north && Math.max(c.tlLat(), c.brLat()) >= south
                    && Math.min(c.tlLon(), c.brLon()) <= east && Math.max(c.tlLon(), c.brLon()) >= west) colour = c.colour();
        reply(ex, 200, format.equals("png") ? "image/png" : "image/jpeg", image(colour, format));
    }
}
