// Stand-in for the news feed server: GET /feed/FEED/PAGE.json answers stubs/data/news/FEED/PAGE.json;
// past the last page of a known feed an empty page ([]), for an unknown feed 404.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FeedRoutes {
    private FeedRoutes() {
    }

    public static void install() {
        StubServer.route("/feed/", (path, query, body) -> {
            File page = new File("stubs/data/news", path.substring("/feed/".length()));
            if (page.isFile()) {
                return new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
            }
            return page.getParentFile().isDirectory() ? "[]" : null;
        });
    }
}
