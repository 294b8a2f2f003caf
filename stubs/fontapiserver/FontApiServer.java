package fontapiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the font API server, which this machine can't reach: plain JDK, loopback only.
 * GET /root answers the root tips of root.json and GET /configs the server configs of
 * configs.json, both files in the data folder given at start, in the {"status":0,"msg":...}
 * answer that JSONParser reads. A request without appid=font and ak=fontmgr gets status 1.
 * Point the app at it with -Dfont.api.server=http://localhost:PORT/
 */
public class FontApiServer {
    private final HttpServer server;
    private final File dataDir;

    public FontApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app as font.api.server. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        List<String> params = Arrays.asList(query == null ? new String[0] : query.split("&"));
        int code = 200;
        String body;
        if (!params.contains("appid=font") || !params.contains("ak=fontmgr")) {
            body = "{\"status\":1,\"msg\":\"unknown app key\"}";
        } else if (path.equals("/root")) {
            String tips = read("root.json").trim();
            body = "{\"status\":0,\"msg\":\"ok\"," + tips.substring(1, tips.length() - 1) + "}";
        } else if (path.equals("/configs")) {
            body = "{\"status\":0,\"msg\":\"ok\",\"configs\":" + read("configs.json").trim() + "}";
        } else {
            code = 404;
            body = "{\"status\":2,\"msg\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Arguments: port (default 8765) and data folder (default stubs/fontapiserver). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/fontapiserver");
        FontApiServer server = new FontApiServer(port, data);
        server.start();
        System.out.println("font API stand-in at " + server.baseUrl() + " serving " + data);
    }
}
