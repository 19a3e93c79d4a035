/*
 * Builds one statistics record per call. up() joins the operation name and fields with "|" and
 * appends the channel and info-flow flag when a ConfigProvider is set. It then logs the record and
 * hands it to the registered StatisticHelper, or drops it when getSafe yields none. The public
 * methods only choose the operation name and field order, so each record's layout follows its
 * method's parameter order. Records built before setConfigProvider lack the last two fields.
 */
package com.cs.bd.infoflow.sdk.core.stats;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.impl.StatisticHelper;

/**
 * The SDK's statistics: each call becomes one record "operation|fields...|channel|enabled",
 * handed to the StatisticHelper registered at set-up (dropped before set-up).
 */
public final class InfoflowStats {
    private static final String TAG = "InfoflowStats";

    public interface ConfigProvider {
        String getChannel();

        boolean isInfoFlowEnabled();
    }

    /**
     * volatile, so a provider set on one thread is seen by up() on any other.
     */
    private static volatile ConfigProvider sConfigProvider;

    public static void setConfigProvider(ConfigProvider provider) {
        sConfigProvider = provider;
    }

    private static void up(Context context, String op, Object... fields) {
        StringBuilder sb = new StringBuilder(op);
        for (Object f : fields) {
            // append(Object) uses String.valueOf, so a null field becomes "null" instead of
            // failing.
            sb.append('|').append(f);
        }
        // Read once into a local, so both appended values come from the same provider even if it
        // is swapped meanwhile.
        ConfigProvider provider = sConfigProvider;
        if (provider != null) {
            // Example: with channel "gp" and the info flow on, uploadAdShow(ctx, 7, 2) gives
            // "uploadAdShow|7|2|gp|true"; without a provider the record ends at "|2".
            sb.append('|').append(provider.getChannel()).append('|').append(provider.isInfoFlowEnabled());
        }
        // Logging happens before the sink check, so records are logged even when they are then
        // dropped.
        LogUtil.d(TAG, sb);
        StatisticHelper sink = Wrappers.getSafe(StatisticHelper.class);
        if (sink != null) {
            sink.upload(sb.toString());
        }
    }

    public static void uploadStartFail(Context context, int code, int type) {
        // Fields in order: code, then type.
        up(context, "uploadStartFail", code, type);
    }

    public static void uploadShowState(Context context, int state) {
        up(context, "uploadShowState", state);
    }

    public static void uploadSystemButtonClick(Context context, int adId, boolean isVideo) {
        up(context, "uploadSystemButtonClick", adId, isVideo);
    }

    public static void uploadAdClick(Context context) {
        up(context, "uploadAdClick");
    }

    public static void uploadAdClick(Context context, int adId, int adType) {
        // Shares its operation name with the no-argument overload; only the field count differs.
        up(context, "uploadAdClick", adId, adType);
    }

    public static void uploadAdShow(Context context) {
        up(context, "uploadAdShow");
    }

    public static void uploadAdShow(Context context, int adId, int adType) {
        // Same as the ad-click pair: the bare overload sends the name alone, this one adds id and
        // type.
        up(context, "uploadAdShow", adId, adType);
    }

    public static void uploadAdSkip(Context context, String reason) {
        up(context, "uploadAdSkip", reason);
    }

    public static void uploadShow(Context context) {
        up(context, "uploadShow");
    }

    public static void uploadBannerShow(Context context, String bringId, int style) {
        // Banner records carry bringId, then style; a null bringId shows as "null".
        up(context, "uploadBannerShow", bringId, style);
    }

    public static void uploadBannerClick(Context context, String bringId, int style) {
        up(context, "uploadBannerClick", bringId, style);
    }

    public static void uploadBannerClose(Context context, String bringId, int style) {
        up(context, "uploadBannerClose", bringId, style);
    }

    public static void onItemShown(Context context, int position) {
        up(context, "onItemShown", position);
    }

    public static void uploadDetailAttach(Context context, boolean isVideo) {
        up(context, "uploadDetailAttach", isVideo);
    }

    public static void uploadDetailShow(Context context) {
        up(context, "uploadDetailShow");
    }

    public static void uploadReadTime(Context context, long seconds) {
        // Seconds are sent as given, with no conversion.
        up(context, "uploadReadTime", seconds);
    }

    public static void uploadReadMoreClick(Context context) {
        up(context, "uploadReadMoreClick");
    }

    public static void uploadRelatedNewsShow(Context context) {
        up(context, "uploadRelatedNewsShow");
    }

    public static void uploadRelatedNewsClick(Context context) {
        up(context, "uploadRelatedNewsClick");
    }

    public static void uploadEnter(Context context) {
        up(context, "uploadEnter");
    }

    public static void uploadExit(Context context) {
        up(context, "uploadExit");
    }

    public static void uploadSettingClick(Context context) {
        up(context, "uploadSettingClick");
    }

    public static void uploadShowTimes(Context context, int times) {
        up(context, "uploadShowTimes", times);
    }

    public static void uploadOpenFrom(Context context, int from) {
        up(context, "uploadOpenFrom", from);
    }

    public static void uploadNotiClick(Context context, int clickType, String id, boolean rating) {
        // Field order: click type, id, rating.
        up(context, "uploadNotiClick", clickType, id, rating);
    }

    public static void uploadSlideCount(Context context, int count, int sender, int kind) {
        // Field order: count, sender, kind.
        up(context, "uploadSlideCount", count, sender, kind);
    }

    public static void uploadClickCount(Context context, int count, int sender, int kind) {
        // Shares its name with the later overload, which puts sender first; that one has two
        // fields, this one three.
        up(context, "uploadClickCount", count, sender, kind);
    }

    public static void uploadBarLengthChanged(Context context) {
        up(context, "uploadBarLengthChanged");
    }

    public static void uploadBarTransparencyChanged(Context context) {
        up(context, "uploadBarTransparencyChanged");
    }

    public static void uploadInstantWidgetClick(Context context) {
        up(context, "uploadInstantWidgetClick");
    }

    public static void uploadCloseInstantResult(Context context, boolean closed) {
        // One boolean field: whether the widget ended up closed.
        up(context, "uploadCloseInstantResult", closed);
    }

    public static void uploadCloseInstantReasons(Context context, String reasons) {
        up(context, "uploadCloseInstantReasons", reasons);
    }

    public static void uploadCloseInstantDialogShow(Context context) {
        up(context, "uploadCloseInstantDialogShow");
    }

    public static void uploadNotiSwitch(Context context, boolean on) {
        up(context, "uploadNotiSwitch", on);
    }

    public static void uploadBarDirection(Context context, boolean right) {
        up(context, "uploadBarDirection", right);
    }

    public static void uploadVibrateSwitch(Context context, boolean on) {
        up(context, "uploadVibrateSwitch", on);
    }

    public static void reportNetworkChange(Context context, boolean toWifi) {
        up(context, "reportNetworkChange", toWifi);
    }

    public static void setStatsSender(Context context, int sender) {
        // Only records the sender value; no sender state is kept in this class.
        up(context, "setStatsSender", sender);
    }

    public static void reportBackPressed(Context context, int from, int state) {
        // Fields: from, then state.
        up(context, "reportBackPressed", from, state);
    }

    public static void setAutoPlayEnabled(Context context, boolean enabled) {
        up(context, "setAutoPlayEnabled", enabled);
    }

    public static void reportNetTipClick(Context context, boolean cancelled) {
        up(context, "reportNetTipClick", cancelled);
    }

    public static void reportNetTipShown(Context context) {
        up(context, "reportNetTipShown");
    }

    public static void reportReopenConfirm(Context context, int from) {
        // Confirm, cancel and shown records all carry only the from value and differ by name
        // alone.
        up(context, "reportReopenConfirm", from);
    }

    public static void reportReopenCancel(Context context, int from) {
        up(context, "reportReopenCancel", from);
    }

    public static void reportReopenShown(Context context, int from) {
        up(context, "reportReopenShown", from);
    }

    public static void uploadRefreshRequest(Context context, int sender) {
        // One field: sender.
        up(context, "uploadRefreshRequest", sender);
    }

    public static void uploadRefreshResult(Context context, boolean ok, Integer reason, int sender, int triggerMode) {
        // A null reason is recorded as "null". Fields in order: ok, reason, sender, trigger mode.
        up(context, "uploadRefreshResult", ok, reason, sender, triggerMode);
    }

    public static void setAbResult(Context context, boolean success, boolean enable) {
        // Fields: success, then enable.
        up(context, "setAbResult", success, enable);
    }

    public static void uploadShownCount(int sender, Context context, int count) {
        // Context is the second parameter here, unlike the other methods; the record puts sender
        // before count.
        up(context, "uploadShownCount", sender, count);
    }

    public static void uploadClickCount(int sender, Context context, int count) {
        up(context, "uploadClickCount", sender, count);
    }

    public static void uploadPlayCount(int sender, Context context, int count, int kind) {
        // Fields: sender, count, kind.
        up(context, "uploadPlayCount", sender, count, kind);
    }
}
