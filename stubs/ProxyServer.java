/*
 * Stand-in for the browser's proxy server and for the web sites behind it; not the real proxy.
 * Run: java stubs/ProxyServer.java 8765 stubs/site
 *
 * POST /proxy takes the client's request (URL, method, form fields, written through the client's
 * byte cipher), fetches the page, turns its HTML into the client's compact page stream and sends
 * each image as a PNG chunk. Other paths serve the site folder; /echo lists the fields it got.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ProxyServer {
    // The client's cipher key: 11 zero bytes.
    static final byte[] KEY = new byte[11];

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path site = Paths.get(args.length > 1 ? args[1] : "stubs/site");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/proxy", ProxyServer::proxy);
        server.createContext("/echo", ProxyServer::echo);
        server.createContext("/", exchange -> serveFile(exchange, site));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("proxy listening on http://127.0.0.1:" + port + "/proxy");
    }

    // ---- the proxy ----

    /** Reads the request through the cipher: each plain byte is out ^ previous out ^ key[i]. */
    static class Decoder {
        final DataInputStream in;
        int previous = 0;
        int keyIndex = 0;

        Decoder(InputStream in) {
            this.in = new DataInputStream(in);
        }

        int next() throws IOException {
            int out = in.readUnsignedByte();
            int plain = (out ^ previous ^ KEY[keyIndex]) & 255;
            keyIndex = (keyIndex + 1) % KEY.length;
            previous = out;
            return plain;
        }

        int readShort() throws IOException {
            return next() << 8 | next();
        }

        String readString() throws IOException {
            byte[] utf = new byte[readShort()];
            for (int i = 0; i < utf.length; i++) utf[i] = (byte) next();
            return new DataInputStream(new ByteArrayInputStream(utf)).readUTF();
        }
    }

    static void proxy(HttpExchange exchange) throws IOException {
        try {
            Decoder request = new Decoder(exchange.getRequestBody());
            String url = request.readString();
            String method = request.readString();
            int count = request.readShort();
            List<String[]> fields = new ArrayList<>();
            for (int i = 0; i < count; i++) fields.add(new String[] {request.readString(), request.readString()});

            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String session = cookie != null && cookie.contains("JSESSIONID=")
                ? cookie.substring(cookie.indexOf("JSESSIONID=") + 11).split(";")[0] : null;
            if (session == null) {
                session = UUID.randomUUID().toString().replace("-", "");
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            }
            StringBuilder shown = new StringBuilder();
            for (String[] f : fields) shown.append(shown.length() > 0 ? "&" : "").append(f[0]).append('=').append(f[1]);
            System.out.println((method.isEmpty() ? "GET" : method.toUpperCase()) + " " + url
                + " fields=[" + shown + "] session=" + session);

            int hash = url.indexOf('#');
            String pageUrl = hash >= 0 ? url.substring(0, hash) : url;
            String html;
            try {
                html = fetchPage(pageUrl, method, fields);
            } catch (Exception e) {
                System.out.println("  unreachable: " + e);
                exchange.sendResponseHeaders(502, -1);
                return;
            }
            PageWriter writer = new PageWriter(pageUrl);
            byte[] page = writer.convert(html);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(0);
            out.writeInt(page.length);
            out.write(page);
            out.writeShort(writer.images.size());
            for (Map.Entry<String, byte[]> image : writer.images.entrySet()) {
                out.writeUTF(image.getKey());
                out.writeInt(image.getValue().length);
                out.write(image.getValue());
            }
            send(exchange, 200, "application/octet-stream", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static String encodeFields(List<String[]> fields) {
        StringBuilder query = new StringBuilder();
        for (String[] f : fields) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(f[0], StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(f[1], StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    static String fetchPage(String url, String method, List<String[]> fields) throws IOException {
        boolean post = method.equalsIgnoreCase("post");
        if (!post && !fields.isEmpty()) url += (url.contains("?") ? "&" : "?") + encodeFields(fields);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        if (post) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(encodeFields(fields).getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Turns HTML into the page stream, and collects the images it uses as PNG chunks. */
    static class PageWriter {
        static final Pattern TOKEN = Pattern.compile(
            "<!--.*?-->|<(script|style)\\b.*?</\\1\\s*>|<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        static final Pattern ATTRIBUTE = Pattern.compile(
            "([a-zA-Z_:][-a-zA-Z0-9_:.]*)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+)))?");
        static final Pattern ENTITY = Pattern.compile("&(#[xX]?[0-9a-fA-F]+|[a-zA-Z]+);");
        static final Map<String, String> NAMED = Map.of("amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'",
            "nbsp", "\u00a0", "copy", "\u00a9", "laquo", "\u00ab", "raquo", "\u00bb", "mdash", "\u2014");
        static final Map<String, Integer> CODES = new HashMap<>();
        static {
            String[] table = {"br div:1", "title:2", "form:3", "a:4", "li:5", "img:6", "ul:7", "b strong:8",
                "ol:9", "i em:10", "h1 h2:11", "input:12", "h3 h4 h5 h6:13", "select:14", "pre:15",
                "option:16", "blockquote:17", "textarea:18", "p table tr:19", "tt code:20", "area:22",
                "map:24", "button:28", "s strike del:30", "hr:35"};
            for (String row : table) {
                String[] parts = row.split(":");
                for (String name : parts[0].split(" ")) CODES.put(name, Integer.valueOf(parts[1]));
            }
        }
        static final List<String> INPUT_TYPES = List.of("text", "password", "checkbox", "radio", "submit",
            "reset", "", "hidden", "image", "button");

        final String base;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        final Map<String, byte[]> images = new LinkedHashMap<>();
        final Map<String, List<Map<String, String>>> maps = new HashMap<>();
        int pre = 0;
        int textarea = 0;
        boolean select = false;

        PageWriter(String base) {
            this.base = base;
        }

        @SuppressWarnings("unchecked")
        byte[] convert(String html) throws IOException {
            List<Object> tokens = new ArrayList<>();
            Matcher m = TOKEN.matcher(html);
            int last = 0;
            String mapName = null;
            Map<String, String> select = null;
            Map<String, String> firstOption = null;
            boolean selected = false;
            while (m.find()) {
                if (m.start() > last) tokens.add(html.substring(last, m.start()));
                last = m.end();
                if (m.group(3) == null) continue; // comment, script or style
                Map<String, String> tag = attributes(m.group(4));
                tag.put(" name", m.group(3).toLowerCase());
                tag.put(" close", m.group(2).isEmpty() ? null : "/");
                // A map's areas are kept aside and sent just before the image that uses the map.
                String name = tag.get(" name");
                if (name.equals("map")) {
                    mapName = tag.get(" close") == null ? tag.getOrDefault("name", tag.get("id")) : null;
                    if (mapName != null) maps.put(mapName, new ArrayList<>());
                } else if (name.equals("area") && mapName != null) {
                    maps.get(mapName).add(tag);
                } else {
                    tokens.add(tag);
                }
                // A single select with no selected option gets its first option selected.
                if (name.equals("select") && tag.get(" close") == null) {
                    select = tag;
                    firstOption = null;
                    selected = false;
                } else if (name.equals("option") && tag.get(" close") == null && select != null) {
                    if (firstOption == null) firstOption = tag;
                    selected |= tag.containsKey("selected");
                } else if (name.equals("select") && select != null) {
                    if (!select.containsKey("multiple") && !selected && firstOption != null) firstOption.put("selected", "");
                    select = null;
                }
            }
            if (last < html.length()) tokens.add(html.substring(last));
            for (Object token : tokens) {
                if (token instanceof String) text((String) token);
                else element((Map<String, String>) token);
            }
            out.writeByte(-26);
            return bytes.toByteArray();
        }

        static Map<String, String> attributes(String text) {
            Map<String, String> attributes = new HashMap<>();
            Matcher m = ATTRIBUTE.matcher(text);
            while (m.find()) {
                String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
                attributes.put(m.group(1).toLowerCase(), value == null ? "" : decode(value));
            }
            return attributes;
        }

        static String decode(String text) {
            Matcher m = ENTITY.matcher(text);
            StringBuilder result = new StringBuilder();
            while (m.find()) {
                String entity = m.group(1);
                String plain;
                if (entity.startsWith("#x") || entity.startsWith("#X")) {
                    plain = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
                } else if (entity.startsWith("#")) {
                    plain = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
                } else {
                    plain = NAMED.getOrDefault(entity, m.group());
                }
                m.appendReplacement(result, Matcher.quoteReplacement(plain));
            }
            m.appendTail(result);
            return result.toString();
        }

        String absolute(String url) {
            try {
                return URI.create(base).resolve(url.trim().replace(" ", "%20")).toString();
            } catch (IllegalArgumentException e) {
                return url;
            }
        }

        void text(String raw) throws IOException {
            String text = decode(raw);
            if (textarea > 0) {
                writeText(text);
            } else if (pre > 0) {
                String[] lines = text.split("\n", -1);
                for (int i = 0; i < lines.length; i++) {
                    if (i > 0) out.writeByte(1);
                    if (!lines[i].isEmpty()) writeText(lines[i]);
                }
            } else {
                text = text.replaceAll("[ \\t\\r\\n\\f]+", " ");
                if (text.equals(" ")) out.writeByte(32);
                else if (!text.isEmpty()) writeText(select ? text.trim() : text);
            }
        }

        void writeText(String text) throws IOException {
            out.writeByte(0);
            out.writeUTF(text);
        }

        void element(Map<String, String> tag) throws IOException {
            String name = tag.get(" name");
            Integer found = CODES.get(name);
            if (found == null) return;
            int code = found;
            if (tag.get(" close") != null) {
                if (code == 1 && name.equals("br")) return;
                if (code == 12 || code == 6 || code == 35) return;
                if (code == 15) pre--;
                if (code == 18) textarea--;
                if (code == 14) select = false;
                out.writeByte(-code);
                return;
            }
            Map<String, Object> a = new LinkedHashMap<>();
            switch (code) {
                case 3:
                    String action = tag.get("action");
                    if (action != null && !action.isEmpty()) a.put("s0", absolute(action));
                    if ("post".equalsIgnoreCase(tag.get("method"))) a.put("b0", 1);
                    break;
                case 4:
                    if (tag.get("href") != null) a.put("s0", absolute(tag.get("href")));
                    if (tag.get("name") != null) a.put("s1", tag.get("name"));
                    break;
                case 6:
                    String usemap = tag.get("usemap");
                    if (usemap != null && maps.containsKey(usemap.replace("#", ""))) {
                        writeMap(maps.get(usemap.replace("#", "")));
                    }
                    if (!image(tag, a)) return;
                    String align = String.valueOf(tag.get("align")).toLowerCase();
                    a.put("b0", align.equals("top") ? 1 : align.equals("middle") ? 2 : 0);
                    if (tag.containsKey("ismap")) a.put("f1", true);
                    break;
                case 12:
                    String type = tag.getOrDefault("type", "text").toLowerCase();
                    int typeCode = INPUT_TYPES.indexOf(type);
                    a.put("b1", typeCode < 0 || type.isEmpty() ? 0 : typeCode);
                    put(a, "s2", tag.get("name"));
                    put(a, "s3", tag.get("value"));
                    put(a, "s4", tag.get("title"));
                    number(a, "n2", tag.get("size"));
                    number(a, "n3", tag.get("maxlength"));
                    if (tag.containsKey("checked")) a.put("f0", true);
                    if (type.equals("image")) {
                        image(tag, a);
                        put(a, "s1", tag.get("alt"));
                    }
                    break;
                case 14:
                    put(a, "s0", tag.get("name"));
                    put(a, "s1", tag.get("title"));
                    if (tag.containsKey("multiple")) a.put("f0", true);
                    select = true;
                    break;
                case 16:
                    put(a, "s0", tag.get("value"));
                    if (tag.containsKey("selected")) a.put("f0", true);
                    break;
                case 18:
                    put(a, "s0", tag.get("name"));
                    put(a, "s1", tag.get("title"));
                    number(a, "n0", tag.get("rows"));
                    number(a, "n1", tag.get("cols"));
                    break;
                case 22:
                    break;
                case 28:
                    String buttonType = tag.getOrDefault("type", "submit").toLowerCase();
                    a.put("b0", buttonType.equals("reset") ? 1 : buttonType.equals("button") ? 2 : 0);
                    put(a, "s0", tag.get("name"));
                    put(a, "s1", tag.get("value"));
                    put(a, "s2", tag.get("title"));
                    break;
                case 35:
                    number(a, "n0", tag.get("width"));
                    number(a, "n1", tag.get("size"));
                    break;
                default:
                    break;
            }
            open(code, a);
            if (code == 15) pre++;
            if (code == 18) textarea++;
            if (tag.get("id") != null) open(34, Map.of("s0", tag.get("id")));
        }

        /** Sends a map's areas inside 24 ... -24. */
        void writeMap(List<Map<String, String>> areas) throws IOException {
            out.writeByte(24);
            for (Map<String, String> area : areas) {
                Map<String, Object> a = new LinkedHashMap<>();
                if (area.get("href") != null && !area.containsKey("nohref")) a.put("s0", absolute(area.get("href")));
                String shape = area.getOrDefault("shape", "rect").toLowerCase();
                a.put("b0", shape.startsWith("circ") ? 1 : shape.startsWith("poly") ? 2 : shape.equals("default") ? 3 : 0);
                List<Integer> coords = new ArrayList<>();
                for (String c : area.getOrDefault("coords", "").split("[,\\s]+")) {
                    if (!c.isEmpty()) coords.add((int) Double.parseDouble(c));
                }
                a.put("coords", coords);
                open(22, a);
            }
            out.writeByte(-24);
        }

        /** Fetches the image, puts its PNG chunk under src#w,h and its src, width and height in a. */
        boolean image(Map<String, String> tag, Map<String, Object> a) {
            if (tag.get("src") == null) return false;
            String src = absolute(tag.get("src"));
            BufferedImage image;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
                connection.setConnectTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    image = ImageIO.read(in);
                }
            } catch (IOException e) {
                image = null;
            }
            int width = parse(tag.get("width"), image == null ? 0 : image.getWidth());
            int height = parse(tag.get("height"), image == null ? 0 : image.getHeight());
            a.put("s0", src);
            a.put("n0", width);
            a.put("n1", height);
            if (image != null && width > 0 && height > 0) {
                BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = scaled.createGraphics();
                g.drawImage(image, 0, 0, width, height, null);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(scaled, "png", png);
                    images.put(src + '#' + width + ',' + height, png.toByteArray());
                } catch (IOException e) {
                    return true;
                }
            }
            return true;
        }

        static int parse(String number, int otherwise) {
            try {
                return number == null ? otherwise : (int) Double.parseDouble(number.replace("px", "").trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        static void put(Map<String, Object> a, String slot, String value) {
            if (value != null) a.put(slot, value);
        }

        static void number(Map<String, Object> a, String slot, String value) {
            int n = parse(value, 0);
            if (n > 0) a.put(slot, Math.min(n, 65535));
        }

        /** Writes c, or c + 60 followed by the attributes and -1. */
        @SuppressWarnings("unchecked")
        void open(int code, Map<String, ?> a) throws IOException {
            if (a.isEmpty()) {
                out.writeByte(code);
                return;
            }
            out.writeByte(code + 60);
            for (Map.Entry<String, ?> e : a.entrySet()) {
                String slot = e.getKey();
                Object value = e.getValue();
                if (slot.equals("coords")) {
                    List<Integer> coords = (List<Integer>) value;
                    out.writeByte(0);
                    out.writeShort(coords.size());
                    for (int c : coords) out.writeShort(c);
                    continue;
                }
                int i = slot.charAt(1) - '0';
                switch (slot.charAt(0)) {
                    case 's': out.writeByte(80 + i); out.writeUTF((String) value); break;
                    case 'n': out.writeByte(60 + i); out.writeShort((Integer) value); break;
                    case 'f': out.writeByte(40 + i); break;
                    default: out.writeByte(20 + i); out.writeByte((Integer) value); break;
                }
            }
            out.writeByte(-1);
        }
    }

    // ---- the sites ----

    static void serveFile(HttpExchange exchange, Path site) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/")) path = "/index.html";
        Path file = site.resolve(path.substring(1)).normalize();
        if (!file.startsWith(site.normalize()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
            send(exchange, 200, type, Files.readAllBytes(file));
        }
        exchange.close();
    }

    /** Answers a page listing the fields it received, from the query or the POST body. */
    static void echo(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String data = method.equals("POST")
            ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
            : exchange.getRequestURI().getRawQuery();
        StringBuilder html = new StringBuilder("<html><head><title>Echo</title></head><body><p>" + method + "</p><ul>");
        if (data != null && !data.isEmpty()) {
            for (String pair : data.split("&")) {
                String field = URLDecoder.decode(pair, StandardCharsets.UTF_8);
                html.append("<li>").append(field.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        exchange.close();
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
