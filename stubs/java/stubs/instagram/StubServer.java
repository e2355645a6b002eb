/*
 * Stand-in for Instagram's web and media hosts, which can't be reached here. A small HTTP server
 * on loopback that serves the files of one folder by path: "/p/ABC/" answers with the folder's
 * p/ABC/index.html, "/media/a.jpg" with media/a.jpg, and anything it does not hold with 404.
 * Settings: instagram.stub.site (the folder, default stubs/site) and instagram.stub.port
 * (default 0, a free port). HostRouter sends the app's requests here.
 */
package stubs.instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer {

    private final HttpServer server;
    private final File site;

    /**
     * Starts serving the folder named by the settings.
     */
    public StubServer() throws IOException {
        site = new File(System.getProperty("instagram.stub.site", "stubs/site")).getCanonicalFile();
        int port = Integer.getInteger("instagram.stub.port", 0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * The host:port this server listens on.
     */
    public String address() {
        InetSocketAddress a = server.getAddress();
        return a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // Only the path picks the file; the query string and method are ignored, so a path always
        // gets the same bytes, unlike the live site.
        File file = new File(site, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (file.isDirectory()) file = new File(file, "index.html");
        if (!file.getPath().startsWith(site.getPath() + File.separator) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName();
        // The type comes from the file name's ending alone; anything other than .jpg, .mp4 and
        // .html is sent as application/octet-stream.
        String type = name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
