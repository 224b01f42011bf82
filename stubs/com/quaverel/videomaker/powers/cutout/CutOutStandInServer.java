package com.quaverel.videomaker.powers.cutout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the person cut-out (segmentation) service that AiCutPaster posts to; the real
 * service can't be had. It takes the form AiCutPaster sends (img: base64 JPEG, data: the RSA
 * sealed parameters) and answers {"status":0,"data":{"scoremap":base64 PNG},"msg":"ok"}.
 * The score map is computed plainly from the image: the background colour is the median of the
 * border pixels, and each pixel scores by how far its colour is from it (blue byte, 0..255).
 * <p>
 * Run: java ... CutOutStandInServer [port]; then point AiCutPaster at it with
 * -Dvideomaker.cutout.url=http://127.0.0.1:port/
 */
public class CutOutStandInServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CutOutStandInServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("cut-out stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String img = form.get("img");
            String data = form.get("data");
            if (img == null || data == null || Base64.getMimeDecoder().decode(data).length == 0) {
                reply(exchange, "{\"status\":1,\"msg\":\"bad request\"}");
                return;
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(img)));
            if (image == null) {
                reply(exchange, "{\"status\":2,\"msg\":\"not an image\"}");
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(scoreMap(image), "png", png);
            reply(exchange, "{\"status\":0,\"data\":{\"scoremap\":\""
                    + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"},\"msg\":\"ok\"}");
        } catch (RuntimeException e) {
            reply(exchange, "{\"status\":3,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /** Grey score map: 0 for the background colour, up to 255 for colours far from it. */
    static BufferedImage scoreMap(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[][] border = new int[3][2 * (w + h)];
        int n = 0;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y += (x == 0 || x == w - 1) ? 1 : Math.max(1, h - 1)) {
                int c = image.getRGB(x, y);
                border[0][n] = (c >> 16) & 0xFF;
                border[1][n] = (c >> 8) & 0xFF;
                border[2][n++] = c & 0xFF;
            }
        }
        // The median of each channel, so one odd edge row (a partly covered last row) doesn't move it.
        for (int[] channel : border) {
            Arrays.sort(channel, 0, n);
        }
        int br = border[0][n / 2], bg = border[1][n / 2], bb = border[2][n / 2];
        BufferedImage map = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = image.getRGB(x, y);
                int d = Math.abs(((c >> 16) & 0xFF) - br) + Math.abs(((c >> 8) & 0xFF) - bg) + Math.abs((c & 0xFF) - bb);
                // Differences under 30 are noise or compression; 90 and more is fully a person.
                int score = Math.max(0, Math.min(255, (d - 30) * 255 / 60));
                map.setRGB(x, y, score << 16 | score << 8 | score);
            }
        }
        return map;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
