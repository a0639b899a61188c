/*
 * The calls shared game code makes into its platform host. GameScreen checks the reference for
 * null before every use.
 */
package com.branora.platform;

/**
 * What the game asks of its host: MainActivity on Android; none on the desktop.
 */
public interface AdCallbacks {
    int getVersionCode();

    void runAfterDelay(boolean isBanner, boolean showPopup, Runnable r, long delay);

    void showConsentForm();

    void setAdsEnabled(boolean enabled);

    void refreshAds();

    void hideAds();
}
