/*
 * Carries out each game call for one UnityPlayerActivity, mostly by handing it to the AdController
 * singleton, VideoAdManager, SubscribePage or SDK entry points. Construction ties AdController to
 * this activity and clears a leftover quit request. EnterGameBridge then prepares the ad module
 * and loads the first video. Results go back to the game as string codes through
 * UnityEventHandler.sendResponseToUnity.
 */
package com.ralvadex.logoguessing.quiz.unityevent;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fungame.advertisingsdk.video.VideoAdManager;
import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivity;
import com.ralvadex.logoguessing.quiz.ad.AdController;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;
import com.zaltanex.gamesdk.GameSdkApi;

import java.util.Locale;

/**
 * What the game's calls do on the Java side, for the activity it was built with.
 */
public class UnityEventObserver implements UnityObserver {

    /** Response code of the rewarded video: "102:1" rewarded, "102:0" not loaded or not rewarded. */
    static final String VIDEO = "102:";

    private final UnityPlayerActivity activity;

    public UnityEventObserver(UnityPlayerActivity activity) {
        this.activity = activity;
        AdController.getInstance().activity = activity;
        // a quit asked on an earlier game screen does not end this one
        AdController.getInstance().finishRequested = false;
    }

    @Override
    public void EnterGameBridge() {
        // A data id is passed on only when the activity was launched with entrance "notification"
        // and a data_id extra; otherwise nothing is set.
        Intent intent = activity.getIntent();
        if (intent != null && "notification".equals(intent.getStringExtra("entrance"))
                && intent.getStringExtra("data_id") != null) {
            UnityEventHandler.setNotificationDataId(intent.getStringExtra("data_id"));
        }
        // Until this runs, showAd and the banner and dialog calls do nothing, because the module
        // is null.
        AdController.getInstance().prepare(activity);
        VideoAdManager.getInstance().load();
    }

    @Override
    public void PayBridge(String itemName) {
        GameSdkApi.pay(activity, itemName);
    }

    @Override
    public boolean WatchVideoBridge() {
        // When a video ends, the listener answers the game and starts loading the next video, so
        // one is ready for the next call.
        boolean shown = VideoAdManager.getInstance().show(new VideoAdManager.Listener() {
            @Override
            public void onVideoEnd(boolean rewarded) {
                UnityEventHandler.sendResponseToUnity(VIDEO + (rewarded ? 1 : 0));
                VideoAdManager.getInstance().load();
            }
        });
        // When nothing could be shown, the game still gets "102:0" at once and does not wait on
        // the listener.
        if (!shown) {
            UnityEventHandler.sendResponseToUnity(VIDEO + 0);
        }
        return shown;
    }

    @Override
    public void PlayAdsBridge(int adId) {
        // The placement is built from the id, so adId 2 gives "ad2"; the result of the show is
        // ignored.
        AdController.getInstance().showAd("ad" + adId);
    }

    @Override
    public void GetSubscribeDataBridge(int showcase, String abTest) {
        // showcase and abTest are not used; the reply is "105:" followed by the merged page config
        // as JSON.
        UnityEventHandler.sendResponseToUnity(com.ralvadex.logoguessing.quiz.subscribe.SubscribePage.DATA
                + com.ralvadex.logoguessing.quiz.subscribe.SubscribePage.config(activity));
    }

    @Override
    public void SubscribeBridge(String showcase) {
        com.ralvadex.logoguessing.quiz.subscribe.SubscribePage.open(activity, showcase);
    }

    @Override
    public void CloseSubscribeViewBridge(int showcase) {
        // Closes whatever page is open, whichever showcase is passed.
        com.ralvadex.logoguessing.quiz.subscribe.SubscribePage.close();
    }

    @Override
    public void ShowInfoWidgetBridge() {
        com.cs.bd.infoflow.sdk.core.InfoFlowCore.autoInit(activity.getApplicationContext());
        com.cs.bd.infoflow.sdk.InfoFlowSdk.getInstance(activity).open(activity);
    }

    @Override
    public void SetBannerActiveBridge(boolean active) {
        AdController.getInstance().setBannerActive(active);
    }

    @Override
    public void DeletePrivacyBridge() {
        com.cs.bd.gdpr.a.a_2.i().revoke();
    }

    @Override
    public void AcceptPrivacyBridge() {
        com.cs.bd.gdpr.a.a_2.i().accept();
        // initSdks is called only after the accept call.
        activity.initSdks();
    }

    @Override
    public void QuitGameBridge() {
        AdController adController = AdController.getInstance();
        // With an exit ad on screen the game finishes when it comes back (onResume).
        if (adController.showAd("exit")) {
            adController.finishRequested = true;
        } else {
            activity.finish();
        }
    }

    @Override
    public void PlaySubscribeAdsBridge() {
        AdController.getInstance().showAd("subscribe");
    }

    @Override
    public void ChangeLanguageBridge(String language) {
        // Locale.forLanguageTag turns a tag such as "pt-BR" into Portuguese (Brazil), and the
        // locale becomes the JVM default as well.
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        // Both the application's and the activity's resources are updated, so strings loaded
        // through either context follow the new locale.
        for (Resources res : new Resources[]{activity.getApplicationContext().getResources(), activity.getResources()}) {
            // Works on a copy of the current configuration and changes only its locale.
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        // The raw tag is stored under key_language.
        PrefsManager.getInstance().putString("key_language", language);
    }

    @Override
    public void ShowScratchCardAd() {
        // Shown as a card dialog rather than a plain interstitial.
        AdController.getInstance().showDialogAd("scratchcard");
    }

    @Override
    public void ShareBridge(String rewardAb) {
        // rewardAb is not used. The text comes from a string resource, and the chooser lets the
        // user pick the target app.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_title)));
    }

    @Override
    public void ShowBattleAd() {
        AdController.getInstance().showAd("battle");
    }
}
