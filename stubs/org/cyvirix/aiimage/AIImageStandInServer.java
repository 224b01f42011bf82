package org.cyvirix.aiimage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maker's AI image service that AIImageProcess posts to; the real service
 * can't be had. It takes the image (PNG body, ?type=...) and answers 200 with a PNG, or 422 with
 * {"code":1006,"msg":"no face"} when no skin-coloured area is found in the image.
 * The effects are plain: "sr" doubles the size (bicubic); any other type posterizes the colours
 * to four levels a channel, keeping alpha.
 * <p>
 * Run: java ... AIImageStandInServer [port]; then
 * -Dorg.cyvirix.aiimage.server=http://127.0.0.1:port/
 */
public class AIImageStandInServer {

    /** Share of visible pixels that must be skin-coloured for a face to count as found. */
    private static final double MIN_SKIN_SHARE = 0.02;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AIImageStandInServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("AI image stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String type = query != null && query.startsWith("type=") ? query.substring(5) : "";
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
        if (image == null) {
            reply(exchange, 400, "application/json", "{\"code\":1001,\"msg\":\"not an image\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!hasFace(image)) {
            reply(exchange, 422, "application/json", "{\"code\":1006,\"msg\":\"no face\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage out = "sr".equals(type) ? enlarge(image) : posterize(image);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        reply(exchange, 200, "image/png", png.toByteArray());
    }

    /** Skin test per pixel (R > 95, G > 40, B > 20, R over G and B, enough spread). */
    static boolean hasFace(BufferedImage image) {
        long visible = 0, skin = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getRGB(x, y);
                if ((c >>> 24) < 128) {
                    continue;
                }
                visible++;
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - g > 15 && spread > 15) {
                    skin++;
                }
            }
        }
        return visible > 0 && skin >= visible * MIN_SKIN_SHARE;
    }

    static BufferedImage enlarge(BufferedImage image) {
        BufferedImage out = new BufferedImage(image.getWidth() * 2, image.getHeight() * 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return out;
    }

    static BufferedImage posterize(BufferedImage image) {
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getRGB(x, y);
                out.setRGB(x, y, (c & 0xFF000000) | level(c >> 16) << 16 | level(c >> 8) << 8 | level(c));
            }
        }
        return out;
    }

    private static int level(int channel) {
        return (channel & 0xFF) / 64 * 85;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
