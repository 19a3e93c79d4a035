/*
 * Covers two pieces of the subscription SDK. Product reads its identifiers from the app's commerce
 * settings and survives a Parcel round trip. NetWorkStateReceiver relays the Wi-Fi state on each
 * connectivity broadcast to its registered callbacks. Each callback carries a count of deliveries;
 * when the count is used up the callback is dropped, and with no callbacks left the receiver is
 * unregistered. Broadcasts are dispatched on the main looper, so the looper is idled after every
 * send before anything is checked.
 */
package com.cs.bd.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;

import com.cs.bd.subscribe.client.Product;
import com.cs.bd.subscribe.receiver.NetWorkStateReceiver;
import com.cs.statistic.StatisticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscribeSdkTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void productReadsTheCommerceSettingsAndParcels() {
        Product product = new Product(app);
        assertEquals("101", product.productId);
        assertEquals("200", product.channel);
        assertEquals("1", product.entranceId);
        assertEquals(105, product.statisticId);
        assertEquals(StatisticsManager.getUserId(app), product.userId);

        Parcel parcel = Parcel.obtain();
        product.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; otherwise createFromParcel would start at the end of
        // the written data.
        parcel.setDataPosition(0);
        // The copy is compared by its toString output, which holds every field, not by identity.
        assertEquals(product.toString(), Product.CREATOR.createFromParcel(parcel).toString());

        // a package without the settings: the statistic id keeps its default
        Product bare = new Product(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public String getPackageName() {
                return "com.example.bare";
            }
        });
        // With no settings for this package the statistic id stays -1, while entranceId still
        // comes out as "1", so that value does not depend on the settings.
        assertEquals(-1, bare.statisticId);
        assertEquals("1", bare.entranceId);
    }

    @Test
    public void networkReceiverTellsEachCallbackTheWifiStateWhileItsCountLasts() {
        final List<Boolean> states = new ArrayList<>();
        NetWorkStateReceiver.NetStateCallback callback = new NetWorkStateReceiver.NetStateCallback() {
            @Override
            public void onWifiStateChanged(boolean newWifiState) {
                states.add(newWifiState);
            }
        };
        // Two deliveries are allowed, one for each of the first two broadcasts.
        callback.setCount(2);
        NetWorkStateReceiver.getInstance(app).addCallback(callback);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // No active network has been set yet, so this first broadcast reports false.
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is now active, so the second broadcast reports true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, true), states);
        // After two deliveries the receiver is still registered; only the next broadcast uses up
        // the count.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));

        // the count ran out: the callback goes, and with it the receiver
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        // The third broadcast reaches no callback, so the list stays at its two entries.
        assertEquals(2, states.size());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(change));
    }
}
