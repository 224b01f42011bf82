package pageconfig;

import com.google.gson.Gson;
import com.quaverel.videomaker.cutouteffect.EffectLibStandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the page-config server that the uilib's DataUtils posts to (the maker's server can't
 * be had). Serves, on the loopback address, from the data files in stubs/pageconfig/data:
 * <ul>
 * <li>POST /services/config/getConfig {packageName, pageName, version}: the page config of
 * data/&lt;pageName&gt;.json as a BaseCallback&lt;DataBean&gt; (no file: an empty data list);</li>
 * <li>POST /services/content/&lt;list&gt; {page, pageSize, isAll}: the items of
 * data/content/&lt;list&gt;.json as a BaseCallback&lt;MenuBean&gt;, one page of them (page 1 and
 * 10 a page when not given), or all of them with isAll;</li>
 * <li>GET /img/&lt;name&gt;.png: data/img/&lt;name&gt;.png;</li>
 * <li>GET /files/&lt;name&gt;.zip: an effect zip, from the effect file host's stand-in
 * (EffectLibStandInServer, stubs/effectlib).</li>
 * </ul>
 * "${base}" in the data files becomes this server's own address.
 */
public final class PageConfigServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;

    public PageConfigServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/services/config/getConfig", this::config);
        server.createContext("/services/content/", this::content);
        server.createContext("/img/", this::image);
        // The effect zips the items name come from the effect file host's stand-in.
        server.createContext("/files/", new EffectLibStandInServer(new File(dataDir, "../../effectlib"))::handleFile);
        server.setExecutor(executor);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String configUrl() {
        return baseUrl() + "/services/config/getConfig";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void config(HttpExchange ex) throws IOException {
        JsonObject req = body(ex);
        String pageName = req.has("pageName") ? req.get("pageName").getAsString() : "";
        JsonArray data = new JsonArray();
        File page = new File(dataDir, pageName + ".json");
        if (safe(pageName) && page.isFile()) {
            JsonObject bean = new JsonObject();
            bean.addProperty("configid", pageName);
            bean.addProperty("content", read(page));
            bean.addProperty("description", "");
            bean.addProperty("packageName", req.has("packageName") ? req.get("packageName").getAsString() : "");
            bean.addProperty("pageName", pageName);
            data.add(bean);
        }
        reply(ex, data, true, "");
    }

    private void content(HttpExchange ex) throws IOException {
        JsonObject req = body(ex);
        String list = ex.getRequestURI().getPath().substring("/services/content/".length());
        File file = new File(new File(dataDir, "content"), list + ".json");
        if (!safe(list) || !file.isFile()) {
            reply(ex, new JsonArray(), false, "No such list: " + list);
            return;
        }
        JsonArray all = JsonParser.parseString(read(file)).getAsJsonArray();
        if (req.has("isAll") && req.get("isAll").getAsBoolean()) {
            reply(ex, all, true, "");
            return;
        }
        int page = req.has("page") ? req.get("page").getAsInt() : 1;
        int pageSize = req.has("pageSize") ? req.get("pageSize").getAsInt() : 10;
        JsonArray part = new JsonArray();
        for (int i = Math.max(0, (page - 1) * pageSize); i < Math.min(all.size(), page * pageSize); i++) {
            part.add(all.get(i));
        }
        reply(ex, part, true, "");
    }

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        File file = new File(new File(dataDir, "img"), name);
        if (!name.matches("[A-Za-z0-9_-]+\\.png") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        send(ex, Files.readAllBytes(file.toPath()));
    }

    private static boolean safe(String name) {
        return name.matches("[A-Za-z0-9_.-]+") && !name.contains("..");
    }

    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${base}", baseUrl());
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            com.google.gson.JsonElement json = JsonParser.parseReader(in);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void reply(HttpExchange ex, JsonArray data, boolean success, String message) throws IOException {
        JsonObject callback = new JsonObject();
        callback.add("data", data);
        callback.addProperty("isSuccess", success);
        callback.addProperty("message", message);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, new Gson().toJson(callback).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
