// Stand-in for the collection server of the reporting SDK (com.cm.base.infoc), which can't be had
// here. Start: java stubs/ReportServer.java PORT. It takes the SDK's POSTs (one entry a line, URL-encoded
// key=value pairs joined by &), prints each entry decoded, and answers 200.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ReportServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String line : body.split("\n")) {
                StringBuilder entry = new StringBuilder("entry received:");
                for (String pair : line.split("&")) {
                    String[] field = pair.split("=", 2);
                    entry.append("\n  ").append(decode(field[0])).append(" = ")
                            .append(field.length > 1 ? decode(field[1]) : "");
                }
                System.out.println(entry);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("report server listening on 127.0.0.1:" + args[0]);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
