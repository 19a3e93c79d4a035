// Stand-in for the maker's AB config server: answers an AB request for a bid from stubs/data/core/ab_BID.json.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class CoreRoutes {
    private CoreRoutes() {
    }

    /** GET /core/ab?bid=BID: {"status":200,"bid":BID, then the stored config}; 404 for an unknown bid. */
    public static void install() {
        StubServer.route("/core/ab", (path, query, body) -> {
            String bid = query.get("bid");
            File file = new File("stubs/data/core/ab_" + bid + ".json");
            if (bid == null || !file.isFile()) {
                return null;
            }
            String cfg = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            return "{\"status\":200,\"bid\":\"" + bid + "\"," + cfg.substring(1);
        });
    }
}
