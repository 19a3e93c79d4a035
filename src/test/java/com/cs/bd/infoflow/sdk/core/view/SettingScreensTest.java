/*
 * Tests the settings screen, the floating bar settings and the ring settings. Each screen is
 * started through its own startActivity and built as a ProxyActivity from the recorded intent.
 * Every test first clears CoreTestSupport state and the BarManager, RingBar and InfoFlowSdk
 * singletons, so saved settings and instances never carry over between tests. A control change is
 * checked in three places: the saved settings object, the preview view, and the values shown by a
 * new screen opened after the first is destroyed. Statistics records are matched by prefix.
 */
package com.cs.bd.infoflow.sdk.core.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.CoreTestSupport;
import com.cs.bd.infoflow.sdk.InfoFlowSdk;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.SdkParams;
import com.cs.bd.infoflow.sdk.core.bar.BarManager;
import com.cs.bd.infoflow.sdk.core.bar.BarSettings;
import com.cs.bd.infoflow.sdk.core.bar.RingBar;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoBean;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.modules.InfoFlowEdge;
import com.cs.bd.infoflow.sdk.core.noti.NotiBean;
import com.cs.bd.infoflow.sdk.core.noti.NotiSettings;
import com.cs.bd.infoflow.sdk.core.view.base.ProxyActivity;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.impl.StatisticHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The feed's settings screens, each opened through ProxyActivity as the program opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.reset();
        // The fields are found by name, so renaming one in those classes makes every test fail
        // here in set-up.
        ReflectionHelpers.setStaticField(BarManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RingBar.class, "sInstance", null);
        ReflectionHelpers.setStaticField(InfoFlowSdk.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<ProxyActivity> open(Intent intent) {
        // setup() brings the screen fully up, so visibility checks such as isShown hold.
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup();
    }

    private Intent next() {
        // Returns and removes the next recorded start, or null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String proxyOf(Intent i) {
        // Null for an intent that is not a ProxyActivity start, since the extra is then missing.
        return i.getStringExtra("activity_proxy_class_path");
    }

    /** Clicks, then waits out the settings screen's click guard (it reads the wall clock). */
    private static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        // The 500 ms sleep matches the window that the ad choices test shows is ignored.
        Thread.sleep(500);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SeekBar seek(Activity a, int id) {
        return (SeekBar) a.findViewById(id);
    }

    private static boolean selected(Activity a, int id) {
        return a.findViewById(id).isSelected();
    }

    private static List<String> stats() {
        return Wrappers.get(StatisticHelper.class).getRecords();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A statistics record starting so was sent. */
    private static boolean saw(String record) {
        // Matching by prefix lets callers leave out the trailing fields of a record.
        return stats().stream().anyMatch(r -> r.startsWith(record));
    }

    private ActivityController<ProxyActivity> openBar() {
        // Each call builds a new screen, which reads whatever settings are saved at that moment.
        InfoFlowBarSettingActivity.startActivity(app, 0);
        return open(next());
    }

    private ActivityController<ProxyActivity> openRing() {
        InfoFlowRingSettingActivity.startActivity(app, 0);
        return open(next());
    }

    private void showNotification() throws Exception {
        // Hands NotiSettings a NotiBean for a news item, so a notification is shown that the
        // switch tests can watch being removed.
        NotiSettings.handleNotiBean(app, new NotiBean("n1", InfoBean.TYPE_NEWS,
                InfoBean.parse("{\"id\":\"n1\",\"type\":1,\"title\":\"Headline\"}")).toString());
    }

    private int notifications() {
        // Counts the notifications the shadow manager currently shows.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void gearOnTheFeedOpensTheSettingsWithItsOpenFrom() {
        // The SDK must be initialised before open can start the feed.
        InfoFlowCore.autoInit(app);
        InfoFlowSdk.getInstance(app).open(app);
        // created only: the gear needs the feed's view tree, not its pages laid out
        Activity feed = Robolectric.buildActivity(ProxyActivity.class, next()).create().get();
        feed.findViewById(R.id.cl_infoflow_main_setting).performClick();
        Intent i = next();
        assertEquals(InfoFlowSettingActivity.class.getName(), proxyOf(i));
        // Reached through the feed's gear, the settings intent carries open_from 1.
        assertEquals(1, i.getIntExtra("open_from", -1));
        // isShown needs a screen that is fully set up, so the settings are built with open()
        // rather than create only.
        assertTrue(open(i).get().findViewById(R.id.cl_infoflow_goto_bar).isShown());
        assertTrue(saw("uploadSettingClick"));
    }

    @Test
    public void floatingBarOpensTheSettingsOfTheConfiguredTypeAndBackCloses() throws Exception {
        // The settings are started with open_from 1, and the bar intent below must pass the same
        // value on.
        InfoFlowSettingActivity.startActivity(app, null, 1);
        Activity settings = open(next()).get();
        click(settings, R.id.cl_infoflow_goto_bar);
        Intent bar = next();
        assertEquals(InfoFlowBarSettingActivity.class.getName(), proxyOf(bar));
        assertEquals(1, bar.getIntExtra("open_from", -1));

        // Saving bar type 1 in the cl_infoflow_bar preferences makes the same button open the ring
        // settings. The screen already shown picks the change up without being reopened.
        app.getSharedPreferences("cl_infoflow_bar", 0).edit().putInt("type", 1).apply();
        click(settings, R.id.cl_infoflow_goto_bar);
        assertEquals(InfoFlowRingSettingActivity.class.getName(), proxyOf(next()));

        // The back button finishes the settings screen.
        click(settings, R.id.iv_cl_infoflow_setting_btn_back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void adChoicesOpensItsPageAndClicksWithin500msAreIgnored() throws Exception {
        InfoFlowSettingActivity.startActivity(app, null, 0);
        Activity settings = open(next()).get();
        View adChoices = settings.findViewById(R.id.cl_infoflow_goto_ad_choice);
        // The first click starts a view intent for the ad choices page.
        adChoices.performClick();
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://m.facebook.com/ads/ad_choices", i.getDataString());

        // A second click at once starts nothing; after 500 ms a click goes through again.
        adChoices.performClick();
        assertNull(next());
        Thread.sleep(500);
        adChoices.performClick();
        assertEquals(Intent.ACTION_VIEW, next().getAction());
    }

    @Test
    public void contactOpensAMailChooserOrToastsWhenItCannot() throws Exception {
        InfoFlowSettingActivity.startActivity(app, null, 0);
        Activity settings = open(next()).get();
        click(settings, R.id.cl_infoflow_goto_contact);
        Intent chooser = next();
        // The mail intent is wrapped in a chooser, so the user picks the client.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // checkActivities(true) makes Robolectric refuse intents that nothing resolves. The
        // chooser then cannot start, and the screen must toast instead.
        shadowOf(app).checkActivities(true);
        click(settings, R.id.cl_infoflow_goto_contact);
        assertNull(next());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to open local email client"));
    }

    @Test
    public void barControlsSaveAtOnceShowInThePreviewAndSurviveAReopen() throws Exception {
        ActivityController<ProxyActivity> c = openBar();
        Activity a = c.get();
        // The test reads this settings object after each control, so every change must land at
        // once, with no save step.
        BarSettings saved = BarManager.getInstance(app).getBarSettings();
        View bar = a.findViewById(R.id.cl_infoflow_float_bar);
        tap(a, R.id.cl_infoflow_btn_bar_left);
        assertFalse(saved.isRight());
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) a.findViewById(R.id.cl_infoflow_float_bar_container).getLayoutParams()).gravity);
        // Transparency progress 20 gives 50 percent and alpha 0.5. With the ring's 40 giving 70
        // and the range test below, the percent is progress plus 30, between 30 and 100.
        seek(a, R.id.cl_infoflow_seekbar_transparency).setProgress(20);
        assertEquals(50, saved.getTransparency());
        assertEquals(0.5f, bar.getAlpha(), 0.001f);
        // Length progress 70 gives 100 dp, also progress plus 30. The preview holds it as the
        // bar's minimum height in pixels, 100 times the density.
        seek(a, R.id.cl_infoflow_seekbar_length).setProgress(70);
        assertEquals(100, saved.getLength());
        // A tolerance of 1 allows for rounding dp to pixels.
        assertEquals(100 * app.getResources().getDisplayMetrics().density, bar.getMinimumHeight(), 1);
        tap(a, R.id.cl_infoflow_btn_vibrate);
        assertFalse(saved.isVibrateEnabled());
        showNotification();
        assertEquals(1, notifications());
        // Switching notifications off also removes the one already shown.
        tap(a, R.id.cl_infoflow_noti_switch_container);
        assertFalse(ConfigHelper.getInstance(app).isNotificationEnabled());
        assertEquals(0, notifications());
        assertTrue(saw("uploadBarDirection|false") && saw("uploadVibrateSwitch|false") && saw("uploadNotiSwitch|false"));

        // Lets pending work settle, so the edge's state is not changed by it after the flip below.
        CoreTestSupport.drain();
        InfoFlowEdge edge = InfoFlowEdge.getInstance(app);
        boolean enabled = ConfigHelper.getInstance(app).isInfoFlowEnabled();
        // The edge is set to the opposite of the enabled flag. Stopping the screen must set it
        // back to match the flag.
        edge.setVisible(!enabled);
        c.pause().stop();
        assertEquals(enabled, edge.isVisible());
        c.destroy();
        // On leaving, the bar screen records a length change and no transparency change. The ring
        // test below expects the transparency record.
        assertTrue(saw("uploadBarLengthChanged") && !saw("uploadBarTransparencyChanged"));

        // A new screen must show everything the first one saved.
        a = openBar().get();
        assertTrue(selected(a, R.id.cl_infoflow_btn_left) && !selected(a, R.id.cl_infoflow_btn_right));
        assertEquals("50%", text(a, R.id.cl_infoflow_txt_transparency));
        assertEquals(20, seek(a, R.id.cl_infoflow_seekbar_transparency).getProgress());
        assertEquals("100dp", text(a, R.id.cl_infoflow_txt_length));
        assertEquals(70, seek(a, R.id.cl_infoflow_seekbar_length).getProgress());
        // Both switches now show off.
        assertFalse(selected(a, R.id.cl_infoflow_btn_vibrate_switch) || selected(a, R.id.cl_infoflow_noti_switch));
        tap(a, R.id.iv_cl_infoflow_setting_bar_btn_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void draggingTheBarPreviewSavesItsOffset() {
        Activity a = openBar().get();
        View container = a.findViewById(R.id.cl_infoflow_float_bar_container);
        View bar = a.findViewById(R.id.cl_infoflow_float_bar);
        long t = SystemClock.uptimeMillis();
        // Moving from y 5 to y 105 drags 100 px. The offset is saved when the finger lifts, and
        // the preview follows it.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 105, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 105, 0));
        assertEquals(100f, BarManager.getInstance(app).getBarSettings().getOffsetY(), 0.5f);
        assertEquals(100f, bar.getY(), 0.5f);

        // A reopened screen places the preview at the saved offset.
        a = openBar().get();
        assertEquals(100f, a.findViewById(R.id.cl_infoflow_float_bar).getY(), 0.5f);
    }

    @Test
    public void barInstantWidgetSwitchAsksWhyBeforeClosing() {
        Activity a = openBar().get();
        ConfigHelper config = ConfigHelper.getInstance(app);
        // The instant widget starts on.
        assertTrue(selected(a, R.id.cl_infoflow_btn_instant_switch));
        tap(a, R.id.cl_iw_btn_instant_widget);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Turning it off asks why first: the dialog shows and both records are sent before
        // anything changes.
        assertTrue(dialog.isShowing() && saw("uploadInstantWidgetClick") && saw("uploadCloseInstantDialogShow"));
        ((CheckBox) dialog.findViewById(R.id.cl_infoflow_close_switch_option_one)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cl_infoflow_close_switch_option_three)).setChecked(true);
        // Ticking options one and three yields the reasons record 13 below; option two alone
        // yields 2 in the ring test.
        dialog.findViewById(R.id.cl_infoflow_dlg_btn_yes).performClick();
        // Runs the main-thread work posted by the dialog's button.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing() || config.isInstantWidgetEnabled() || selected(a, R.id.cl_infoflow_btn_instant_switch));
        assertTrue(saw("uploadCloseInstantResult|true") && saw("uploadCloseInstantReasons|13"));

        // Turning it back on needs no dialog: the latest dialog is still the first one.
        tap(a, R.id.cl_iw_btn_instant_widget);
        assertTrue(config.isInstantWidgetEnabled() && selected(a, R.id.cl_infoflow_btn_instant_switch));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ringControlsSaveAtOnceShowInThePreviewAndSurviveAReopen() throws Exception {
        ActivityController<ProxyActivity> c = openRing();
        Activity a = c.get();
        RingBar ring = RingBar.getInstance(app);
        View preview = a.findViewById(R.id.cl_infoflow_float_ring);
        tap(a, R.id.cl_infoflow_btn_bar_left);
        assertFalse(ring.isRightSide());
        assertEquals(Gravity.START, ((FrameLayout.LayoutParams) preview.getLayoutParams()).gravity);
        seek(a, R.id.cl_infoflow_seekbar_transparency).setProgress(40);
        assertEquals(70, ring.getAlphaPercent());
        assertEquals(0.7f, preview.getAlpha(), 0.001f);
        tap(a, R.id.cl_infoflow_btn_vibrate);
        assertFalse(ring.isVibrateEnabled());
        showNotification();
        tap(a, R.id.cl_infoflow_noti_switch_container);
        assertFalse(ConfigHelper.getInstance(app).isNotificationEnabled());
        assertEquals(0, notifications());

        CoreTestSupport.drain();
        InfoFlowEdge edge = InfoFlowEdge.getInstance(app);
        boolean enabled = ConfigHelper.getInstance(app).isInfoFlowEnabled();
        edge.setVisible(!enabled);
        c.pause().stop();
        assertEquals(enabled, edge.isVisible());
        c.destroy();
        assertTrue(saw("uploadBarTransparencyChanged"));

        a = openRing().get();
        assertTrue(selected(a, R.id.cl_infoflow_btn_left) && !selected(a, R.id.cl_infoflow_btn_right));
        assertEquals("70%", text(a, R.id.cl_infoflow_txt_transparency));
        assertEquals(40, seek(a, R.id.cl_infoflow_seekbar_transparency).getProgress());
        assertFalse(selected(a, R.id.cl_infoflow_btn_vibrate_switch) || selected(a, R.id.cl_infoflow_noti_switch));
        tap(a, R.id.iv_cl_infoflow_setting_bar_btn_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void ringInstantWidgetStaysOnWhenTheDialogIsCancelled() {
        Activity a = openRing().get();
        tap(a, R.id.cl_iw_btn_instant_widget);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cl_infoflow_close_switch_option_two)).setChecked(true);
        // Back cancels the dialog. The widget stays on, and the reasons are still reported, with
        // result false.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(ConfigHelper.getInstance(app).isInstantWidgetEnabled() && selected(a, R.id.cl_infoflow_btn_instant_switch));
        assertTrue(saw("uploadCloseInstantResult|false") && saw("uploadCloseInstantReasons|2"));
    }

    @Test
    public void underPluginIntegrationTheInstantWidgetRowShowsAndTheNotificationRowHides() {
        SdkParams params = new SdkParams();
        // pluginIntegration is set before either screen is opened, because each screen reads it as
        // it is built.
        params.pluginIntegration = true;
        InfoFlowSdk.getInstance(app).setup(params);
        // Both the bar and the ring screens must follow the same rule.
        for (Activity a : new Activity[]{openBar().get(), openRing().get()}) {
            assertTrue(a.findViewById(R.id.cl_iw_btn_instant_widget).isShown());
            assertFalse(a.findViewById(R.id.cl_infoflow_noti_switch_container).isShown());
        }
    }

    @Test
    public void slidersStayWithinTheirRanges() {
        Activity a = openBar().get();
        BarSettings saved = BarManager.getInstance(app).getBarSettings();
        // SeekBar clamps -10 to 0, which shows as the lowest value, 30.
        seek(a, R.id.cl_infoflow_seekbar_transparency).setProgress(-10);
        seek(a, R.id.cl_infoflow_seekbar_length).setProgress(-10);
        assertEquals("30%", text(a, R.id.cl_infoflow_txt_transparency));
        assertEquals(30, saved.getTransparency());
        assertEquals(30, saved.getLength());
        // 1000 clamps to each bar's maximum, giving 100 percent and 300 dp.
        seek(a, R.id.cl_infoflow_seekbar_transparency).setProgress(1000);
        seek(a, R.id.cl_infoflow_seekbar_length).setProgress(1000);
        assertEquals(100, saved.getTransparency());
        assertEquals("300dp", text(a, R.id.cl_infoflow_txt_length));
        assertEquals(300, saved.getLength());

        a = openRing().get();
        // The ring's transparency spans the same 30 to 100 range.
        seek(a, R.id.cl_infoflow_seekbar_transparency).setProgress(1000);
        assertEquals(100, RingBar.getInstance(app).getAlphaPercent());
        seek(a, R.id.cl_infoflow_seekbar_transparency).setProgress(-10);
        assertEquals("30%", text(a, R.id.cl_infoflow_txt_transparency));
    }
}
