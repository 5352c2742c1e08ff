/*
 * Stand-in for the servers the app talks to (the update, event, recommendation, download,
 * app-store and manual hosts the code names): one HTTP server on a loopback port that answers
 * every host's requests from the files under a folder, stubs/server. A request's path names the
 * file; a folder answers with its index.* file; a path with no file answers 404. The version API
 * (/api/version.php) answers JSON built from the version file api/version. The app sends its
 * requests here when started with -Ducam.server=<url()>.
 * Plain Java; run alone with: java stubs/java/com/ixvovo/ucam/standin/ServerStandIn.java [folder [port]]
 */
package com.ixvovo.ucam.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class ServerStandIn {
    private final File mRoot;
    private final HttpServer mServer;

    /** Serves the files under root on the loopback port given, 0 for a free one. */
    public ServerStandIn(File root, int port) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::answer);
        mServer.start();
    }

    /** The base URL that -Ducam.server takes. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(mRoot, path);
        if (file.isDirectory()) {
            File[] index = file.listFiles((dir, name) -> name.startsWith("index."));
            file = index.length > 0 ? index[0] : file;
        }
        byte[] body;
        String type;
        if (path.equals("/api/version.php")) {
            body = version(exchange).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            String name = file.getName();
            type = name.endsWith(".json") ? "application/json; charset=UTF-8"
                    : name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The version API's answer for the module in the query's "name": the newest version, its
     * notes from the version file, and where its APK is served (downloads/android/NAME-VERSION.apk),
     * as a link that names the file after its last '=' (?file=NAME-VERSION.apk), the form the app
     * names its downloaded update by.
     */
    private String version(HttpExchange exchange) throws IOException {
        Properties release = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(mRoot, "api/version")),
                StandardCharsets.UTF_8)) {
            release.load(in);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String name = URLDecoder.decode(query.substring(query.indexOf("name=") + 5), "UTF-8");
        String version = release.getProperty("version");
        String file = name + "-" + version + ".apk";
        String apk = "http://" + exchange.getRequestHeaders().getFirst("Host")
                + "/downloads/android/" + file + "?file=" + file;
        return "{\"name\":" + quote(name) + ",\"version\":" + quote(version)
                + ",\"download_url\":" + quote(apk)
                + ",\"desc_chinese\":" + quote(release.getProperty("desc_chinese"))
                + ",\"desc_english\":" + quote(release.getProperty("desc_english")) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn server = new ServerStandIn(new File(args.length > 0 ? args[0] : "stubs/server"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("serving " + server.mRoot + " at " + server.url());
    }
}
