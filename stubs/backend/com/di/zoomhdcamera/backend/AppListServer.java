/*
 * Stand-in for the "more apps" backend that Globals.serverUrl names, which can't be had here.
 * It serves the splash and exit app lists of an app id from apps.json beside it, at
 * <url>/app_link/<list>/<app id>, with "{server}" in the data replaced by its own URL, and the
 * files beside it (the icons and the privacy page). A list or app id it doesn't hold gets 404.
 * It listens on loopback on a free port. It is not part of the app: the tests and the start
 * command point Globals.serverUrl at it.
 */
package com.di.zoomhdcamera.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AppListServer implements HttpHandler {
    private final HttpServer server;
    private final JSONObject apps;

    public AppListServer() throws IOException, JSONException {
        apps = new JSONObject(new String(read("apps.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        int listAt = path.indexOf("/app_link/");
        if (listAt >= 0) {
            String[] parts = path.substring(listAt + "/app_link/".length()).split("/");
            JSONObject app = parts.length == 2 ? apps.optJSONObject(parts[1]) : null;
            JSONObject list = app == null ? null : app.optJSONObject(parts[0]);
            if (list != null) {
                body = list.toString().replace("{server}", getUrl()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
        } else if (!path.contains("..")) {
            body = read(path.substring(1));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private byte[] read(String name) throws IOException {
        InputStream in = AppListServer.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
