// Stand-in for the app's own server, which can't be had here: answers the four calls of the API managers,
// keeping favourites and page hits in memory. Run: java stubs/server/ApiServer.java PORT NEWEST_VERSION APK_URL REMARK
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

    public static void main(String[] args) throws IOException {
        String newest = args[1], apkUrl = args[2], remark = args.length > 3 ? args[3] : "";
        Set<String> favorites = new HashSet<>();
        Map<String, Integer> hits = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
            String path = exchange.getRequestURI().getPath();
            String field = path.equals("/User/PostCheckNewVersion") ? "Version" : "ID";
            String value = form.getOrDefault(field, "");
            String body;
            if (value.isEmpty()) {
                body = answer(1, "缺少" + field, "null");
            } else if (path.equals("/Test/PostFavorite")) {
                favorites.add(value);
                body = answer(0, "收藏成功", "null");
            } else if (path.equals("/Test/PostCancelFavorite")) {
                favorites.remove(value);
                body = answer(0, "取消收藏成功", "null");
            } else if (path.equals("/Self/PostHits")) {
                body = answer(0, "", String.valueOf(hits.merge(value, 1, Integer::sum)));
            } else if (path.equals("/User/PostCheckNewVersion")) {
                body = answer(0, "", value.equals(newest) ? "[]"
                        : "[{\"versionURLUpdated\":" + quote(apkUrl) + ",\"remark\":" + quote(remark) + "}]");
            } else {
                body = answer(404, "没有此接口", "null");
            }
            System.out.println(path + " " + form + " -> " + body + " favorites=" + favorites);
            byte[] bytes = body.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("ApiServer on http://127.0.0.1:" + args[0] + "/, newest version " + newest);
    }

    static String answer(int code, String message, String data) {
        return "{\"Code\":" + code + ",\"Message\":" + quote(message) + ",\"data\":" + data + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
