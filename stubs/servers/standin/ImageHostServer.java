/*
 * Stand-in for the image host that URLL's gallery addresses point at (the real one can't be reached here).
 * It serves /app/funny_expressions/(N).jpg and /app/funny_pics/(N).jpg as a generated JPEG, a plain solid
 * picture whose colour follows N and the gallery, and answers 404 to anything else. It is reached as an HTTP
 * proxy: point the JVM's http.proxyHost / http.proxyPort at it, and URLL's addresses stay as they are.
 *
 * Start: java stubs/servers/standin/ImageHostServer.java [port]   (default 8090, on 127.0.0.1)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageHostServer {

    private static final Pattern IMAGE = Pattern.compile("/app/(funny_expressions|funny_pics)/\\((\\d+)\\)\\.jpg");
    private static final int SIZE = 240;

    /** The colour of image N of a gallery, as 0xRRGGBB. */
    public static int colorOf(String gallery, int n) {
        float hue = (n * 0.13f + (gallery.equals("funny_pics") ? 0.5f : 0f)) % 1f;
        return Color.HSBtoRGB(hue, 0.8f, 0.9f) & 0xFFFFFF;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = IMAGE.matcher(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        int rgb = colorOf(matcher.group(1), Integer.parseInt(matcher.group(2)));
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.size());
        try (OutputStream out = exchange.getResponseBody()) {
            jpeg.writeTo(out);
        }
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ImageHostServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Image host stand-in: use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + server.getAddress().getPort());
    }
}
