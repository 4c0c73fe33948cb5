/*
 * Stand-in for the app's backend server: the media files of the content types "image" and "video"
 * (part of BackendServer, the Belsatro REST API stand-in).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * <pre>
 * GET images/{key}    the file images/{key}.* of the data folder, as it is
 * GET videos/{key}    the file videos/{key}.* of the data folder, as it is
 * </pre>
 */
final class ContentRoutes implements BackendServer.Routes {

    @Override
    public BackendServer.Reply route(String method, String[] segments, String query, HttpExchange exchange) throws IOException {
        if (segments.length != 2 || !method.equals("GET") || !(segments[0].equals("images") || segments[0].equals("videos"))) {
            return null;
        }
        String key = segments[1];
        if (!key.matches("[A-Za-z0-9_\\-]+")) throw new IllegalArgumentException("bad key " + key);
        File[] files = new File(BackendServer.workDir(), segments[0]).listFiles((dir, name) -> name.startsWith(key + "."));
        if (files == null || files.length == 0) return BackendServer.notFound();
        String type = Files.probeContentType(files[0].toPath());
        return BackendServer.bytes(Files.readAllBytes(files[0].toPath()), type != null ? type : "application/octet-stream");
    }
}
