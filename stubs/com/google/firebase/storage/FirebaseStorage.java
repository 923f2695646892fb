// Stand-in for Cloud Storage for Firebase (the storage service is not served here): files are kept
// in memory, per process, and served over http on a loopback port (JDK HttpServer, started on first
// use) so that their download URLs can be fetched.
package com.google.firebase.storage;

import android.net.Uri;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class FirebaseStorage {

    private static final String LOOPBACK = "127.0.0.1";
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    /**
     * This stub keeps files only in this process's memory, so they are gone when the process ends.
     * The library keeps them in a Cloud Storage bucket.
     */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>(); // by "<bucket>/<path>"
    private static HttpServer server;

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Takes "gs://bucket[/path]" or a download URL made here ("http://127.0.0.1:port/bucket/path"). */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if ("gs".equals(uri.getScheme()) && !TextUtils.isEmpty(uri.getAuthority())) {
            return new StorageReference(uri.getAuthority(), uri.getPath());
        }
        List<String> segments = uri.getPathSegments();
        // This stub takes only the http download URLs of its own loopback server. The library
        // takes the https download URLs that the storage service hands out.
        if ("http".equals(uri.getScheme()) && LOOPBACK.equals(uri.getHost()) && !segments.isEmpty()) {
            return new StorageReference(segments.get(0), TextUtils.join("/", segments.subList(1, segments.size())));
        }
        throw new IllegalArgumentException("Not a storage URL made here: " + url);
    }

    static synchronized Uri downloadUrl(String bucket, String path) {
        if (server == null) server = startServer();
        Uri.Builder url = new Uri.Builder().scheme("http")
                .encodedAuthority(LOOPBACK + ":" + server.getAddress().getPort()).appendPath(bucket);
        for (String segment : path.split("/")) url.appendPath(segment);
        return url.build();
    }

    private static HttpServer startServer() {
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            httpServer.createContext("/", FirebaseStorage::serve);
            httpServer.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "storage-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            // The port is bound already; the dispatcher thread takes its daemon status from its starter.
            Thread starter = new Thread(httpServer::start);
            starter.setDaemon(true);
            starter.start();
            return httpServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath(); // decoded: "/<bucket>/<path>"
            byte[] bytes = FILES.get(StorageReference.normalise(path));
            if (bytes == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(path);
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            boolean body = !"HEAD".equals(exchange.getRequestMethod()) && bytes.length > 0;
            exchange.sendResponseHeaders(200, body ? bytes.length : -1);
            if (body) exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }
}
