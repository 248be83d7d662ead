// Stand-in for the shop's server, its sign-in included: a small HTTP server on the JDK's
// com.sun.net.httpserver, on 127.0.0.1. It computes every answer from shop.tsv beside it and from
// the customizations it was sent (kept in memory per user and product), with the endpoints of
// ZWZService, and serves the product images of images/.
package shop;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ShopServer {
    static final Path DIR = Paths.get("stubs/server/shop");

    final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    /**
     * The saved customization string by "userId,productId".
     */
    public final Map<String, String> saved = new ConcurrentHashMap<>();
    final HttpServer http;

    public ShopServer(int port) throws IOException {
        String[] columns = null;
        for (String line : Files.readAllLines(DIR.resolve("shop.tsv"))) {
            String[] fields = line.split("\t", -1);
            if (line.startsWith("@")) {
                columns = fields;
            } else if (!line.startsWith("#") && !line.isEmpty()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i < fields.length; i++)
                    row.put(columns[i], fields[i]);
                tables.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(row);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery() + "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        Path image = DIR.resolve("images").resolve(name);
        byte[] body = null;
        if (path.contains("/images/")) {
            if (Files.isRegularFile(image))
                body = Files.readAllBytes(image);
        } else if (path.startsWith("/app/")) {
            String answer = answer(name, params);
            body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    String answer(String name, Map<String, String> params) {
        String user = params.get("user_id");
        String key = user + "," + params.get("product_id");
        String customization = saved.getOrDefault(key, "");
        switch (name) {
            case "getProducts":
                return xml("products", "product", tables.get("product"));
            case "getFavorites":
                List<Map<String, String>> favorites = new ArrayList<>();
                for (Map<String, String> product : tables.get("product"))
                    if (saved.containsKey(user + "," + product.get("id")))
                        favorites.add(product);
                return xml("products", "product", favorites);
            case "login":
                for (Map<String, String> row : tables.get("user"))
                    if (row.get("email").equals(params.get("email")) && row.get("password").equals(params.get("password")))
                        return row.get("id");
                return "0";
            case "getModCats":
                return new Gson().toJson(Collections.singletonMap("category", tables.get("modcat")));
            case "getModItems":
            case "getModItemsWithFavorites":
                return xml("moditems", "moditem", modItems(params.get("cid"), customization));
            case "getAdditionalInst":
                String[] text = record(customization, "text");
                return text == null ? "" : String.join(",", Arrays.copyOfRange(text, 2, text.length - 3));
            case "checkIfFavorite":
                return saved.containsKey(key) ? "1" : "0";
            case "saveCustomization":
                saved.put(key, params.get("customization"));
                return "success";
            case "removeCustomization":
                return saved.remove(key) != null ? "success" : "failed";
            default:
                return null;
        }
    }

    /**
     * The mod items of the mod categories linked to the product category cid. selected comes
     * from the saved string: the option's index for custom and radio, else "1"; "0" when unsaved.
     */
    List<Map<String, String>> modItems(String cid, String customization) {
        List<Map<String, String>> items = new ArrayList<>();
        for (Map<String, String> modCat : tables.get("modcat")) {
            if (!modCat.get("cmc_cid").equals(cid))
                continue;
            for (Map<String, String> item : tables.get("moditem")) {
                if (!item.get("mi_mcid").equals(modCat.get("cmc_mcid")))
                    continue;
                Map<String, String> row = new LinkedHashMap<>(item);
                String[] record = record(customization, item.get("mi_id"));
                String value = record == null ? null : record[record.length - 1];
                List<String> options = Arrays.asList(item.get("mi_value").split(","));
                boolean hasOptions = modCat.get("mc_type").equals("custom") || modCat.get("mc_type").equals("radio");
                row.put("selected", value == null ? "0" : hasOptions ? String.valueOf(options.indexOf(value)) : "1");
                items.add(row);
            }
        }
        return items;
    }

    /**
     * The record "id,productId,name,price,time,value" of the saved string whose first field is id.
     */
    static String[] record(String customization, String id) {
        for (String record : customization.split("\\|")) {
            String[] fields = record.split(",", -1);
            if (fields[0].equals(id))
                return fields;
        }
        return null;
    }

    static String xml(String root, String tag, List<Map<String, String>> rows) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">");
        for (Map<String, String> row : rows) {
            xml.append('<').append(tag).append('>');
            for (Map.Entry<String, String> field : row.entrySet()) {
                String text = field.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                xml.append('<').append(field.getKey()).append('>').append(text).append("</").append(field.getKey()).append('>');
            }
            xml.append("</").append(tag).append('>');
        }
        return xml.append("</").append(root).append('>').toString();
    }
}
