/*
 * Exercises two broadcast receivers of the quiz app. AppUpdateReceiver, given a package-replaced
 * intent, empties the internal cache directory, nested folders included, and empties the external
 * cache only when external storage reports mounted. NetworkConnectReceiver forwards the
 * connectivity state to Unity as a response message and raises UnityPlayerActivity.networkChanged.
 * The activity clears that flag over a pause and a resume.
 */
package com.ralvadex.logoguessing.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.fungame.advertisingsdk.config.TestConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void packageReplacedEmptiesTheCachesExternalWhenMounted() throws Exception {
        // A nested directory, so the cache can only end up empty if it is removed recursively.
        File inner = new File(app.getCacheDir(), "a/b");
        inner.mkdirs();
        new File(inner, "f").createNewFile();
        new File(app.getExternalCacheDir(), "g").createNewFile();
        new AppUpdateReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(0, app.getCacheDir().list().length);
        // The external file survives the first pass because the storage state has not yet been set
        // to mounted.
        assertEquals(1, app.getExternalCacheDir().list().length);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new AppUpdateReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(0, app.getExternalCacheDir().list().length);
    }

    @Test
    public void networkStateGoesToUnity() {
        // Test mode is on only while the activity is built, and it is switched off again before
        // the receiver is driven.
        TestConfig.setTestMode(true);
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        TestConfig.setTestMode(false);
        NetworkConnectReceiver receiver = NetworkConnectReceiver.getInstance();
        // The ConnectivityManager comes from the receiver's own context, so the shadow configured
        // below is the one the receiver queries.
        ConnectivityManager cm = (ConnectivityManager) receiver.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Drops the start-up messages, so only the two messages from the receiver are compared.
        UnityPlayer.MESSAGES.clear();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // An active Wi-Fi connection ends the message in 1, and no active network ends it in 0.
        assertEquals(Arrays.asList("PlatformToUnity.Response:106:1", "PlatformToUnity.Response:106:0"), UnityPlayer.MESSAGES);

        assertTrue(UnityPlayerActivity.networkChanged);
        activity.onPause();
        activity.onResume();
        // A pause followed by a resume resets the flag the receiver raised.
        assertFalse(UnityPlayerActivity.networkChanged);
    }
}
