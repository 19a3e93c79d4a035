/*
 * Drives the subscription page the way the game does. The Unity bridge's subscribe call starts the
 * page with an AB config taken from preferences, and the test builds that started activity itself.
 * It then checks the layout each style gives, the statistics records the page writes, and the
 * message sent back to the game. Every test resets billing, the Unity message list, the records
 * and the VIP flag, and registers a game-activity observer so bridge calls reach a handler. The
 * helpers read only record fields after the operation name.
 */
package com.ralvadex.logoguessing.quiz.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.billing.BillingManager;
import com.cs.bd.subscribe.officialstyle.R;
import com.cs.bd.subscribe.officialstyle.activity.SubscribeActivity;
import com.cs.statistic.StatisticsManager;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivity;
import com.ralvadex.logoguessing.quiz.unityevent.UnityEventHandler;
import com.ralvadex.logoguessing.quiz.unityevent.UnityEventObserver;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SubscribePageTest {
    /**
     * Messages the game receives: the tests expect BOUGHT only after a successful purchase and
     * CLOSED after every other way the page ends.
     */
    static final String BOUGHT = "PlatformToUnity.Response:104:1", CLOSED = "PlatformToUnity.Response:104:0";
    final UnityEventHandler unity = UnityEventHandler.getInstance();

    @Before
    public void game() {
        BillingManager.resetTest();
        UnityPlayer.MESSAGES.clear();
        StatisticsManager.RECORDS.clear();
        PrefsManager.getInstance().putBoolean("key_vip", false);
        // what the game activity's onCreate does
        unity.registerObserver("UnityPlayerActivity",
                new UnityEventObserver(Robolectric.buildActivity(UnityPlayerActivity.class).get()));
    }

    /** Opens the page through the game's call, with that stored AB config, once it has reported itself shown. */
    SubscribeActivity open(String ab) throws InterruptedException {
        // The config is read when the bridge opens the page, so it must be stored before the call.
        PrefsManager.getInstance().putString("key_subscribe_ab", ab);
        // Cleared after storing, so that within a test that opens the page several times, only
        // this opening's records are seen.
        StatisticsManager.RECORDS.clear();
        unity.SubscribeBridge("7_top");
        // The bridge posts its work to the main looper, so no activity has been started until the
        // looper is idled.
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SubscribeActivity page = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        // The show record can arrive after setup returns, so this polls in 50 ms steps for up to
        // about five seconds. The assert below then requires exactly one show record.
        for (int i = 0; i < 100 && records("subscribe_show").isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, records("subscribe_show").size());
        return page;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's statistics of one operation, without the protocol and operation. */
    static List<String> records(String operation) {
        // For example, "103|subscribe_show|1|7_top|1.4|12400|..." becomes "1|7_top|1.4|12400|...".
        String prefix = "103|" + operation + "|";
        return StatisticsManager.RECORDS.stream().filter(r -> r.startsWith(prefix))
                .map(r -> r.substring(prefix.length())).collect(Collectors.toList());
    }

    static View row(SubscribeActivity page, int n) {
        // n counts from 1; any n outside 1 to 3 throws an index exception instead of returning
        // null.
        return page.findViewById(new int[]{R.id.subscribe_item_1, R.id.subscribe_item_2, R.id.subscribe_item_3}[n - 1]);
    }

    @Test
    public void opensFromTheBridgeInEachStyleFamily() throws Exception {
        // Each entry is {style, number of visible rows, 1 if the page is a floating dialog}. For
        // example, {5, 3, 0} means style 5 shows all three rows in a full window.
        int[][] styleRowsDialog = {{1, 0, 0}, {2, 0, 0}, {5, 3, 0}, {6, 2, 1}, {7, 2, 1}};
        for (int[] s : styleRowsDialog) {
            SubscribeActivity page = open("{\"style\": " + s[0] + "}");
            assertEquals("Go VIP", ((TextView) page.findViewById(R.id.subscribe_title)).getText().toString());
            for (int n = 1; n <= 3; n++) {
                View row = row(page, n);
                // A row that the layout lacks counts as not visible, so styles without rows may
                // omit the views entirely.
                assertEquals(n <= s[1], row != null && row.getVisibility() == View.VISIBLE);
            }
            assertEquals(s[2] == 1, page.getWindow().isFloating());
            // without rows the first item is bought; with rows the default price (2, the month) is first and checked
            assertEquals("1|7_top|1." + s[0] + "|12400|" + (s[1] == 0 ? "0-vip_week" : s[1] == 2
                    ? "0-vip_month#0-vip_week" : "0-vip_month#0-vip_week#0-vip_year"), records("subscribe_show").get(0));
            // The short-circuit keeps a row-less style from looking up row 1.
            assertTrue(s[1] == 0 || ((CheckBox) row(page, 1).findViewById(R.id.subscribe_price_check)).isChecked());
        }
    }

    @Test
    public void styleOutsideOneToSevenFallsBackToFour() throws Exception {
        SubscribeActivity page = open("{\"style\": 9}");
        // A style of 9 is recorded as 1.4, and the page gets three rows in a full window.
        assertTrue(records("subscribe_show").get(0).startsWith("1|7_top|1.4|"));
        assertEquals(View.VISIBLE, row(page, 3).getVisibility());
        assertFalse(page.getWindow().isFloating());
    }

    @Test
    public void bannerIsLoadedAsTheBackground() throws Exception {
        File png = File.createTempFile("banner", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4 by 2 PNG is written, so the page must decode an actual file from the URI it
            // is given.
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View banner = open("{\"banner\": \"" + png.toURI() + "\"}").findViewById(R.id.subscribe_banner);
        // The banner loads asynchronously, so this polls the same way open does.
        for (int i = 0; i < 100 && banner.getBackground() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(banner.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void purchaseRecordNamesEachSkuByItsStoreType() throws Exception {
        // The SKU prefixes in the record follow these lists: vip_month, a subscription, gets 1;
        // vip_year, sold in-app, gets 2; vip_week, in neither list, gets 0. The extra "other" SKU
        // is not shown on the page.
        BillingManager.setTestSkus("subs", "vip_month");
        BillingManager.setTestSkus("inapp", "vip_year", "other");
        SubscribeActivity page = open("{\"style\": 3}");
        assertEquals("1|7_top|1.3|12400|1-vip_month#0-vip_week#2-vip_year", records("subscribe_show").get(0));
        // a SKU the store sells in-app counts as owned: its row can't be chosen
        assertFalse(row(page, 3).isClickable());
        // One state record for each listed SKU, in row order; only vip_year's ends in 2.
        assertEquals(List.of("2|2|vip_month||1", "2|2|vip_week||1", "2|2|vip_year||2"), records("subscribe_state"));
    }

    @Test
    public void everyCloseControlReportsTheResult() throws Exception {
        // Each pair is {close_position, id of the control expected for it}. Positions 4 and 6 both
        // use the left button, and the close record starts with the position.
        for (int[] p : new int[][]{{3, R.id.subscribe_btn_close_right}, {4, R.id.subscribe_btn_close_left},
                {6, R.id.subscribe_btn_close_left}, {5, R.id.subscribe_btn_close_bottom}, {2, R.id.subscribe_btn_close_right}}) {
            SubscribeActivity page = open("{\"close_position\": " + p[0] + "}");
            View close = page.findViewById(p[1]);
            // Position 2 hides its control behind a countdown such as "2s", and a click during the
            // countdown is not handled.
            if (p[0] == 2) {
                // shown with its countdown, and closing only once it ran out
                assertEquals(View.INVISIBLE, close.getVisibility());
                assertTrue(((TextView) close).getText().toString().matches("[0-2]s"));
                assertFalse(close.performClick());
                // Advancing the main looper clock by three seconds lets the countdown run out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
            assertEquals(View.VISIBLE, close.getVisibility());
            // Clearing the messages leaves only this close's own message to compare.
            UnityPlayer.MESSAGES.clear();
            close.performClick();
            assertTrue(page.isFinishing());
            assertEquals(List.of(CLOSED), UnityPlayer.MESSAGES);
            // No style is given, so the record shows 1.4 and the three SKUs in month, week, year
            // order.
            assertEquals(p[0] + "|7_top|1.4|12400|0-vip_month#0-vip_week#0-vip_year", records("subscribe_close").get(0));
        }
    }

    @Test
    public void backKeyClosesUnlessHijackedAndHomeKeyIsCounted() throws Exception {
        SubscribeActivity page = open("{\"hijack_return\": true}");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        // The home key arrives as the close-system-dialogs broadcast with reason "homekey"; idling
        // delivers it to the page's receiver.
        page.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        // A hijacked back press records nothing and stays open, so the first close record is the
        // home key's, which starts with 6.
        assertEquals("6", records("subscribe_close").get(0).substring(0, 1));
        assertFalse(page.isFinishing());

        page = open("{}");
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals("5", records("subscribe_close").get(0).substring(0, 1));
        // The message list is not cleared between the two openings, so only its last entry is
        // checked.
        assertEquals(CLOSED, UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1));
    }

    @Test
    public void agreementOpensTheTerms() throws Exception {
        SubscribeActivity page = open("{}");
        page.findViewById(R.id.subscribe_user_agreement).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The terms dialog's content holds the WebView as its first child, and the shadow reports
        // the URL it last loaded.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.getString(com.ralvadex.logoguessing.quiz.R.string.subscribe_agreement_url),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void purchaseEndsUnpaidThroughTheStandIn() throws Exception {
        SubscribeActivity page = open("{}");
        View confirm = page.findViewById(R.id.subscribe_btn_confirm);
        // The first confirm buys the row that is checked by default, the month.
        confirm.performClick();
        idle();
        row(page, 3).performClick();
        assertFalse(((CheckBox) row(page, 1).findViewById(R.id.subscribe_price_check)).isChecked());
        assertTrue(((CheckBox) row(page, 3).findViewById(R.id.subscribe_price_check)).isChecked());
        confirm.performClick();
        idle();
        // The first field follows the chosen price, 2 for the month and 3 for the year. Both
        // purchases fail, and the page stays open for another try.
        assertEquals(List.of("2|7_top|1.4|12400|1-vip_month", "3|7_top|1.4|12400|1-vip_year"), records("subscribe_click"));
        assertEquals(List.of("2|vip_month|subs|1|7_top|1.4||12400", "2|vip_year|subs|1|7_top|1.4||12400"),
                records("subscribe_result"));
        assertFalse(page.isFinishing());
        // closing now reports the purchase's status: not bought
        page.findViewById(R.id.subscribe_btn_close_right).performClick();
        assertEquals(List.of(CLOSED), UnityPlayer.MESSAGES);
        assertFalse(PrefsManager.getInstance().getBoolean("key_vip"));
    }

    @Test
    public void testsOwnPurchaseIsReportedAsBought() throws Exception {
        // The billing manager then reports the next purchase as successful.
        BillingManager.setTestPurchaseResult(StatusCode.OK);
        // style 7 has no confirm button: tapping a row buys it
        SubscribeActivity page = open("{\"style\": 7}");
        row(page, 2).performClick();
        idle();
        assertTrue(page.isFinishing());
        // ResetVip:1 reaches the game before BOUGHT, and the page finishes by itself.
        assertEquals(List.of("PlatformToUnity.ResetVip:1", BOUGHT), UnityPlayer.MESSAGES);
        assertTrue(PrefsManager.getInstance().getBoolean("key_vip"));
        // The result record ends with a generated order id of the form "order-" plus digits,
        // between the 1.7 style field and the 12400 config id.
        assertTrue(records("subscribe_result").get(0).matches("1\\|vip_week\\|subs\\|0\\|7_top\\|1.7\\|order-\\d+\\|12400"));
        // The bought SKU is kept in the page's "subscribe_purchase" preferences, and the next
        // opening reads it from there.
        assertEquals("vip_week", page.getSharedPreferences("subscribe_purchase", 0).getString("success_sku", null));

        // owned from now on: its row can't be chosen again
        assertFalse(row(open("{\"style\": 7}"), 2).isClickable());
    }

    @Test
    public void gameClosesThePageAndGetsItsData() throws Exception {
        SubscribeActivity page = open("{\"style\": 6}");
        // The game's own close call ends the page with the same CLOSED message as a close control.
        unity.CloseSubscribeViewBridge(7);
        idle();
        assertTrue(page.isFinishing());
        assertEquals(List.of(CLOSED), UnityPlayer.MESSAGES);

        unity.GetSubscribeDataBridge(7, "");
        idle();
        // Index 1, because CLOSED from the close above is entry 0.
        String data = UnityPlayer.MESSAGES.get(1);
        assertTrue(data.startsWith("PlatformToUnity.Response:105:"));
        // The JSON payload starts at the first brace after the response prefix; it describes the
        // last page opened, style 6, and its first item is vip_week.
        JSONObject page6 = new JSONObject(data.substring(data.indexOf('{')));
        assertEquals(6, page6.getInt("style"));
        assertEquals("vip_week", page6.getJSONArray("items").getJSONObject(0).getString("sku"));
    }
}
