// Stand-in for the policy service the app asks for its privacy and user-agreement pages: a small
// HTTP server on this machine. GET api/getPolicyInfo?umengid=... answers
// {"code":200,"obj":{"pageUrl":"pages/<file>"}} when the pages folder holds the page for that id
// (ids ending in ".UserRule" get user_agreement.html, others privacy_policy.html), else
// {"code":404,...}; GET pages/<file> serves the page. Run: java policy.PolicyServer [port] [pages
// folder], then point the app at it with -Dpolicy.base.url=http://127.0.0.1:<port>/
package policy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PolicyServer {

    private final File pages;
    private HttpServer server;

    public PolicyServer(File pages) {
        this.pages = pages;
    }

    /** Starts on the loopback address; port 0 takes a free port. */
    public PolicyServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/getPolicyInfo", this::policyInfo);
        server.createContext("/pages/", this::page);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app, with a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void policyInfo(HttpExchange exchange) throws IOException {
        String umengid = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("umengid")) {
                umengid = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        String file = umengid == null ? null
                : umengid.endsWith(".UserRule") ? "user_agreement.html" : "privacy_policy.html";
        String json = file != null && new File(pages, file).isFile()
                ? "{\"code\":200,\"msg\":\"ok\",\"obj\":{\"pageUrl\":\"pages/" + file + "\"}}"
                : "{\"code\":404,\"msg\":\"no page for this app\",\"obj\":null}";
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pages/".length());
        File file = new File(pages, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File pages = new File(args.length > 1 ? args[1] : "src/main/assets");
        System.out.println("policy service at " + new PolicyServer(pages).start(port).getBaseUrl());
    }
}
