// Stand-in for the app shell's servers (server time, AB config), served by StubServer.
package stubserver;

import com.ralvadex.logoguessing.quiz.NetworkManager;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class AppRoutes {
    private AppRoutes() {
    }

    public static void install() {
        // The time servers the code names are reached here.
        NetworkManager.HOSTS.put("time.quizapp.example", StubServer.BASE);
        NetworkManager.HOSTS.put("time-server.example", StubServer.BASE);
        StubServer.route("/adv_time/time/getCurrentTime",
                (path, query, body) -> new JSONObject().put("currentTime", System.currentTimeMillis()).toString());
        // The AB config: all of stubs/data/app/ab.json, or only the configs named in ?keys=a,b
        StubServer.route("/app/ab", (path, query, body) -> {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/app/ab.json")), StandardCharsets.UTF_8));
            if (query.get("keys") == null) {
                return all.toString();
            }
            JSONObject some = new JSONObject();
            for (String key : query.get("keys").split(",")) {
                some.putOpt(key, all.opt(key));
            }
            return some.toString();
        });
    }
}
