package com.quaverel.videomaker.cutouteffect;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the online effect library server and its file host, which can't be had.
 * <ul>
 * <li>POST /lib: the group list that ArtCutoutEffectLibData parses, as
 * {"status":200,"data":"&lt;5 framing characters&gt;&lt;Base64 of the JSON array&gt;"}. The array is
 * the data file groups.json, with "{base}" replaced by this server's address.</li>
 * <li>GET /files/&lt;name&gt;.zip: the folder effects/&lt;name&gt;/ zipped (its files at the top level,
 * as FileConfig names them).</li>
 * <li>GET /files/&lt;path&gt;: the file files/&lt;path&gt; (icons and preview images).</li>
 * </ul>
 * Data files: stubs/effectlib/. Binds 127.0.0.1 only.
 * <p>
 * Run: java ... EffectLibStandInServer [port] [dataDir]; then point the app at it with
 * -Dvideomaker.effectlib.url=http://127.0.0.1:port/lib
 */
public class EffectLibStandInServer {

    public static final String DEFAULT_DATA_DIR = "stubs/effectlib";

    private final File dataDir;
    private final Random random = new Random();
    private HttpServer server;

    public EffectLibStandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static EffectLibStandInServer start(int port, File dataDir) throws IOException {
        EffectLibStandInServer s = new EffectLibStandInServer(dataDir);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/lib", s::handleLib);
        s.server.createContext("/files/", s::handleFile);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        EffectLibStandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR));
        System.out.println("effect library stand-in on " + s.baseUrl() + "/lib");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String libUrl() {
        return baseUrl() + "/lib";
    }

    public void stop() {
        server.stop(0);
    }

    private void handleLib(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String groups = new String(Files.readAllBytes(new File(dataDir, "groups.json").toPath()), StandardCharsets.UTF_8)
                .replace("{base}", baseUrl());
        StringBuilder framing = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            framing.append((char) ('a' + random.nextInt(26)));
        }
        String data = framing + Base64.getEncoder().encodeToString(groups.getBytes(StandardCharsets.UTF_8));
        String body = "{\"status\":200,\"data\":\"" + data + "\"}";
        reply(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    public void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        if (name.contains("..")) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        File effectDir = new File(dataDir, "effects/" + (name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name));
        File file = new File(dataDir, "files/" + name);
        if (name.endsWith(".zip") && effectDir.isDirectory()) {
            reply(exchange, 200, "application/zip", zip(effectDir));
        } else if (file.isFile()) {
            reply(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            addTree(zos, dir, "");
        }
        return bos.toByteArray();
    }

    private static void addTree(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addTree(zos, child, prefix + child.getName() + "/");
            } else {
                zos.putNextEntry(new ZipEntry(prefix + child.getName()));
                zos.write(Files.readAllBytes(child.toPath()));
                zos.closeEntry();
            }
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
