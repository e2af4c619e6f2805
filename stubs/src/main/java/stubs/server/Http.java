// Stands in for the maker's server: the HTTP service the client reads (port 9090 by default).
package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * GET .../rs/filing/bds: the forum address; GET .../rs/filing/getuia: the UIA settings as a JSON object.
 * Both come from the data file's http element; anything else, or a missing value, is 404.
 */
public class Http implements HttpHandler {
    private final Main main;

    private Http(Main main) {
        this.main = main;
    }

    static HttpServer start(Main main, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/plugins/integration/service/Interaction/rs/filing/", new Http(main));
        server.start();
        return server;
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = null;
        synchronized (main) {
            Element http = main.data.element("http");
            if (path.endsWith("/bds")) {
                body = http.attributeValue("bbs");
            } else if (path.endsWith("/getuia")) {
                JsonObject uia = new JsonObject();
                for (Attribute a : http.element("uia").attributes()) {
                    uia.addProperty(a.getName(), a.getValue());
                }
                body = uia.toString();
            }
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
