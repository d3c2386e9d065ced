package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Server stand-in: the answers of each request the app makes, registered with {@link StubServer#route}.
 */
final class Routes {

    private Routes() {
    }

    static void registerAll() {
        StubServer.route("/media/", Routes::media);
        StubServer.route("/collect/", Collector::collect);
        Api.register();
    }

    /**
     * A file of stubs/server/media, honouring a "Range: bytes=N-" header with a 206 answer so that a
     * download resumes where it stopped.
     */
    static StubServer.Response media(StubServer.Request request) throws IOException {
        File file = Api.media(request.path.substring("/media/".length()));
        if (!file.isFile()) {
            return StubServer.Response.notFound();
        }
        byte[] all = Files.readAllBytes(file.toPath());
        String type = Files.probeContentType(file.toPath());
        type = type != null ? type : "application/octet-stream";
        String range = request.header("Range");
        if (range != null && range.toLowerCase().startsWith("bytes=")) {
            long start = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
            if (start >= all.length) {
                return new StubServer.Response(416, type, new byte[0]);
            }
            byte[] part = java.util.Arrays.copyOfRange(all, (int) start, all.length);
            StubServer.Response response = new StubServer.Response(206, type, part);
            response.headers.put("Content-Range", "bytes " + start + "-" + (all.length - 1) + "/" + all.length);
            return response;
        }
        return new StubServer.Response(200, type, all);
    }
}
