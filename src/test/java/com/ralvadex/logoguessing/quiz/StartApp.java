/*
 * Runs the launcher activity against the StubServer routes and prints what came of it: the
 * messages sent to Unity, the stored server time, an indented tree of views with ids, texts, sizes
 * and hidden marks, and a PNG of the decor view drawn with native graphics. The routes are
 * installed before the activity starts, because start-up issues its requests at once. The server
 * is stopped in finally even when the launch throws.
 */
package com.ralvadex.logoguessing.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvadex.logoguessing.quiz.utils.PrefsManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.AppRoutes;
import stubserver.CoreRoutes;
import stubserver.DetailRoutes;
import stubserver.FeedRoutes;
import stubserver.StubServer;

/** The start: launches the app as a phone would and shows what came up (not a test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must be running before routes are installed and before any request is made.
        StubServer.start();
        AppRoutes.install();
        CoreRoutes.install();
        FeedRoutes.install();
        DetailRoutes.install();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
            // the start-up's requests (server time, AB config) answer on other threads
            for (int i = 0; i < 50 && PrefsManager.getInstance().getLong("key_time_for_server", 0) == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== messages sent to Unity");
            for (String m : UnityPlayer.MESSAGES) {
                System.out.println("  " + m);
            }
            System.out.println("== server time " + PrefsManager.getInstance().getLong("key_time_for_server", 0));
            System.out.println("== views on screen");
            View decor = activity.getWindow().getDecorView();
            print(decor, "  ");
            // Bitmap.createBitmap rejects a zero width or height, so this relies on setup() having
            // laid out the decor view.
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(shot));
            // FileOutputStream does not create the target directory, so it must already exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== saved target/screen.png " + decor.getWidth() + "x" + decor.getHeight());
        } finally {
            StubServer.stop();
        }
    }

    /**
     * Prints one line per view, depth first, and indents each child two spaces more than its
     * parent.
     */
    private static void print(View v, String indent) {
        // Only positive ids get a resource name, so views with View.NO_ID (-1) or an id of 0 print
        // without one.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + v.getWidth() + "x" + v.getHeight()
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
