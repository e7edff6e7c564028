// Stand-in for the app's transformation server (Transformation.serverUrl,
// http://api-server.example:5111/predict), which cannot be had here. The app reaches it through Java's
// proxy properties http.proxyHost=127.0.0.1 / http.proxyPort=5111. It parses the app's multipart body,
// stores pictures under latent names (X-latent header) and answers with a JPEG of the picture tinted by
// a colour computed from filter_name. JDK only; run alone: java TransformationServer.java [port]
package transformationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public final class TransformationServer {
    /** Each request's text fields, plus "picture" -> "yes" when a picture part came. */
    public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** Pictures by latent name. */
    public static final Map<String, BufferedImage> latents = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", TransformationServer::handle); // "/" matches any path, e.g. /predict
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5111;
        start(port);
        System.out.println("Transformation server stand-in listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            int b = type.indexOf("boundary=");
            if (b < 0) { send(ex, 400, "text/plain", bytes("expected multipart/form-data with a boundary")); return; }
            String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
            Map<String, String> fields = new LinkedHashMap<>();
            byte[] picture = parse(ex.getRequestBody().readAllBytes(), boundary, fields);
            if (picture != null) fields.put("picture", "yes");
            requests.add(Collections.unmodifiableMap(fields));

            String filter = fields.get("filter_name");
            if (filter == null) { send(ex, 400, "text/plain", bytes("missing filter_name")); return; }
            BufferedImage image;
            if (picture != null) {
                image = ImageIO.read(new ByteArrayInputStream(picture));
                if (image == null) { send(ex, 400, "text/plain", bytes("picture is not a readable image")); return; }
                String latent = "latent-" + counter.incrementAndGet();
                latents.put(latent, image);
                ex.getResponseHeaders().set("X-latent", latent);
            } else if (fields.containsKey("latent_name")) {
                image = latents.get(fields.get("latent_name"));
                if (image == null) { send(ex, 404, "text/plain", bytes("unknown latent_name")); return; }
            } else {
                send(ex, 400, "text/plain", bytes("need a picture or a latent_name")); return;
            }
            send(ex, 200, "image/jpeg", tint(image, filter));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", bytes("server error: " + e));
        }
    }

    /** Splits the body on CRLF--boundary; text parts go into fields, the "picture" part's bytes are returned. */
    private static byte[] parse(byte[] body, String boundary, Map<String, String> fields) {
        byte[] delim = bytes("\r\n--" + boundary);
        byte[] picture = null;
        int pos = indexOf(body, bytes("--" + boundary), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;              // just after "--boundary"
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break; // final delimiter
            int headersEnd = indexOf(body, bytes("\r\n\r\n"), start);
            int next = indexOf(body, delim, headersEnd < 0 ? start : headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = param(headers, "name");
            if ("picture".equals(name)) picture = content;
            else if (name != null) fields.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next + 2;                                   // at "--boundary" of the next delimiter
        }
        return picture;
    }

    private static String param(String headers, String key) {
        for (String line : headers.split("\r\n"))
            if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:"))
                for (String p : line.split(";")) {
                    String[] kv = p.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(key)) return kv[1].replace("\"", "");
                }
        return null;
    }

    /** Blends a colour derived from filterName.hashCode() 50% over every pixel. */
    private static byte[] tint(BufferedImage src, String filterName) throws IOException {
        int h = filterName.hashCode() * 0x9E3779B1;           // mixed, so "x" and "y" differ visibly
        h ^= h >>> 15; h *= 0x85EBCA6B; h ^= h >>> 13;
        int tr = (h >> 16) & 255, tg = (h >> 8) & 255, tb = h & 255;
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < src.getHeight(); y++)
            for (int x = 0; x < src.getWidth(); x++) {
                int p = src.getRGB(x, y);
                int r = (((p >> 16) & 255) + tr) / 2, g = (((p >> 8) & 255) + tg) / 2, bl = ((p & 255) + tb) / 2;
                out.setRGB(x, y, (r << 16) | (g << 8) | bl);
            }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
