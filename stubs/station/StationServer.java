// Stand-in for the station's web server, which is not rebuilt: it serves the static files of
// this folder (the podcast feed, the live stream's SHOUTCAST status page 7.html, the stream and
// the episode files) over HTTP on this machine. The tests and the start command share it.
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class StationServer implements HttpHandler {
    /** The port that the station URLs in res/values/arrays.xml name. */
    public static final int PORT = 18089;

    private final File root;

    private StationServer(File root) {
        this.root = root;
    }

    /** Serves root on localhost at port until stop(0) is called on the result. */
    public static HttpServer start(File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new StationServer(root));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".xml") ? "application/rss+xml" : "text/html");
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/station"), PORT);
        System.out.println("Station stand-in on http://localhost:" + PORT + "/");
    }
}
