/*
 * Lists the calls the game can make; UnityEventObserver implements them through UnityObserver.
 */
package com.ralvadex.logoguessing.quiz.unityevent;

/**
 * The calls the game makes into Java.
 */
public interface UnityBridge {
    void EnterGameBridge();

    void PayBridge(String itemName);

    /**
     * True when a video started; the reward itself comes later as a "102:" response.
     */
    boolean WatchVideoBridge();

    void PlayAdsBridge(int adId);

    void GetSubscribeDataBridge(int showcase, String abTest);

    void SubscribeBridge(String showcase);

    void CloseSubscribeViewBridge(int showcase);

    void ShowInfoWidgetBridge();

    void SetBannerActiveBridge(boolean active);

    void DeletePrivacyBridge();

    void AcceptPrivacyBridge();

    void QuitGameBridge();

    void PlaySubscribeAdsBridge();

    void ChangeLanguageBridge(String language);

    void ShowScratchCardAd();

    void ShareBridge(String rewardAb);

    void ShowBattleAd();
}
