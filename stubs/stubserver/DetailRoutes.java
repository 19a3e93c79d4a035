// Stand-in for the news server's related-items and article pages: answers from stubs/data/detail/items.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class DetailRoutes {
    static final int PAGE_SIZE = 6;

    private DetailRoutes() {
    }

    public static void install() {
        // /feed/related/ID/PAGE.json (the app's feed address + related/ID/PAGE.json): a page of the items of the same type as item ID, without it; past the end 404
        StubServer.route("/feed/related/", (path, query, body) -> {
            String[] parts = path.substring("/feed/related/".length()).split("/");
            JSONObject source = find(new File("stubs/data"), parts[0]);
            int type = source == null ? 1 : source.optInt("type", 1);
            int page = Integer.parseInt(parts[1].replace(".json", ""));
            JSONArray all = items(), answer = new JSONArray();
            int skip = page * PAGE_SIZE;
            for (int i = 0; i < all.length() && answer.length() < PAGE_SIZE; i++) {
                JSONObject item = all.getJSONObject(i);
                if (item.optInt("type", 1) == type && !item.optString("id").equals(parts[0]) && skip-- <= 0) {
                    answer.put(item);
                }
            }
            return answer.length() == 0 ? null : answer.toString();
        });
        // /detail/article/ID.html: the article page of item ID
        StubServer.route("/detail/article/", (path, query, body) -> {
            String id = path.substring("/detail/article/".length()).replace(".html", "");
            JSONObject item = find(new File("stubs/data/detail"), id);
            return item == null ? null : "<html><body><h1>" + item.getString("title") + "</h1><p>"
                    + item.optString("source") + "</p><p>" + item.optString("body") + "</p></body></html>";
        });
    }

    private static JSONArray items() throws Exception {
        return new JSONArray(read(new File("stubs/data/detail/items.json")));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The item with this id in any JSON array file under dir. */
    private static JSONObject find(File dir, String id) throws Exception {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            JSONObject found = null;
            if (file.isDirectory()) {
                found = find(file, id);
            } else if (file.getName().endsWith(".json") && read(file).trim().startsWith("[")) {
                JSONArray array = new JSONArray(read(file));
                for (int i = 0; i < array.length() && found == null; i++) {
                    JSONObject item = array.optJSONObject(i);
                    found = item != null && id.equals(item.optString("id")) ? item : null;
                }
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
