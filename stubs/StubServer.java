/*
 * 替身服务器（stand-in）：代替图灵机器人聊天接口服务器和渠道升级服务器，这两个服务器在这里都无法访问。
 * 单独运行：java stubs/StubServer.java PORT FLAG STATUS APK
 *   GET /api?key=K&info=I             聊天回复 {"code":100000,"text":"你说：I"}
 *   GET /channel/url.php?channel=C    升级记录 {"ret":0,"record":[{"homeurl":..,"url":..,"flag":FLAG,"status":STATUS}]}，
 *                                     url 是本服务器提供 APK 文件的地址
 *   GET /<APK 的文件名>                APK 文件的内容，"Range: bytes=N-" 时以 206 返回其余部分
 * 应用的 Config.TULING_URL 指向 http://127.0.0.1:PORT/，Config.URL_REQ 指向 http://127.0.0.1:PORT/channel/url.php?channel=
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * 在 port（0 为任一空闲端口）上启动，提供版本 flag、状态 status 和文件 apk
     */
    public static HttpServer start(int port, String flag, String status, File apk) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/api", ex -> json(ex,
                "{\"code\":100000,\"text\":" + quote("你说：" + query(ex, "info")) + "}"));
        server.createContext("/channel/url.php", ex -> json(ex,
                "{\"ret\":0,\"record\":[{\"homeurl\":" + quote(base) + ",\"url\":" + quote(base + apk.getName())
                        + ",\"flag\":" + quote(flag) + ",\"status\":" + quote(status) + "}]}"));
        server.createContext("/" + apk.getName(), ex -> {
            byte[] data = Files.readAllBytes(apk.toPath());
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range == null) {
                send(ex, 200, data);
                return;
            }
            // Only the start of the range is read. bytes=N-M is answered with 206 from N to the
            // end of the file, whereas a server following the HTTP range standard sends only N to
            // M. A suffix range such as bytes=-500 fails to parse here.
            int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            if (from >= data.length) {
                send(ex, 416, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            byte[] rest = new byte[data.length - from];
            System.arraycopy(data, from, rest, 0, rest.length);
            send(ex, 206, rest);
        });
        server.start();
        return server;
    }

    private static String query(HttpExchange ex, String name) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\\') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void json(HttpExchange ex, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
