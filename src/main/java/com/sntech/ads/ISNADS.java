/*
 * Declares the ad SDK surface the app codes against: start it with an app id and channel, identify
 * the user and device, request and relay permissions, report ad, withdraw and user events using
 * SNEvent values, and ask about risk through RiskUserCallback. Each placement-id getter takes a
 * chargeState and comes in two forms, the second also taking a fallback string.
 * ReflectiveAdsBridge implements it, so callers can hold the bridge as an ISNADS.
 */
package com.sntech.ads;

import android.app.Activity;
import android.view.View;

import com.sntech.ads.callback.RiskUserCallback;
import com.sntech.event.SNEvent;

/**
 * The ad SDK's interface, as the app calls it.
 */
public interface ISNADS {
    void initSDK(String appid, String channel);

    void setUserId(String userId);

    String did();

    int getVersion();

    void requestPermissionsIfNeed(Activity activity);

    /**
     * The two arrays follow Android's permission-result convention: entry i of grantResults is the
     * result for entry i of permissions.
     */
    void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void clickAd(SNEvent.AdPlatform adPlatform, String adPlacementId, SNEvent.AdType adType, SNEvent.AdEvent adEvent);

    void showAd(View codeAdView, SNEvent.AdPlatform adPlatform, String adPlacementId, SNEvent.AdType adType, SNEvent.AdEvent adEvent);

    void onWithdraw(String orderId, float tixian_amount, SNEvent.WithdrawChannel tixian_channel, String type);

    void onUserEvent(SNEvent.UserEvent userEvent);

    void isRiskUser(RiskUserCallback callback);

    String getRewardVideoPlacementId(int chargeState);

    String getRewardVideoPlacementId(int chargeState, String defaultVal);

    String getInterstitialPlacementId(int chargeState);

    String getInterstitialPlacementId(int chargeState, String defaultVal);

    String getBannerPlacementId(int chargeState);

    String getBannerPlacementId(int chargeState, String defaultVal);

    String getNativePlacementId(int chargeState);

    String getNativePlacementId(int chargeState, String defaultVal);

    String getSplashPlacementId(int chargeState);

    String getSplashPlacementId(int chargeState, String defaultVal);
}
