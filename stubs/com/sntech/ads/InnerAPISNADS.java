/*
 * Keeps the app id, channel and user id given to initSDK and setUserId, and answers from them.
 * Placement ids read appid_kind_chargeState, so app id "a", banner, state 2 gives "a_banner_2";
 * with no app id they give the default, which is null in the one-argument forms. isRiskUser
 * reports true while no user id is set. Events are only logged, and did reads the Android
 * ANDROID_ID setting.
 */
package com.sntech.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.sntech.ads.callback.RiskUserCallback;
import com.sntech.event.SNEvent;

/**
 * Stand-in for the ad SDK class that a plugin carries; the real SDK is an ad service and is not
 * rebuilt here. It answers from what it was given and logs each event under one tag.
 */
public class InnerAPISNADS implements ISNADS {
    static final String TAG = "InnerAPISNADS";
    static final int VERSION = 1;
    static final int PERMISSION_REQUEST_CODE = 1;
    private final Context context;
    private String appid;
    private String channel;
    private String userId;

    InnerAPISNADS(Context context) {
        this.context = context;
    }

    @Override
    public void initSDK(String appid, String channel) {
        this.appid = appid;
        this.channel = channel;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String did() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void requestPermissionsIfNeed(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            Log.i(TAG, "permission " + requestCode + " " + permissions[i] + " " + grantResults[i]);
        }
    }

    @Override
    public void clickAd(SNEvent.AdPlatform adPlatform, String adPlacementId, SNEvent.AdType adType, SNEvent.AdEvent adEvent) {
        Log.i(TAG, "clickAd " + adPlatform + " " + adPlacementId + " " + adType + " " + adEvent);
    }

    @Override
    public void showAd(View codeAdView, SNEvent.AdPlatform adPlatform, String adPlacementId, SNEvent.AdType adType, SNEvent.AdEvent adEvent) {
        Log.i(TAG, "showAd " + codeAdView + " " + adPlatform + " " + adPlacementId + " " + adType + " " + adEvent);
    }

    @Override
    public void onWithdraw(String orderId, float tixian_amount, SNEvent.WithdrawChannel tixian_channel, String type) {
        Log.i(TAG, "onWithdraw " + orderId + " " + tixian_amount + " " + tixian_channel + " " + type);
    }

    @Override
    public void onUserEvent(SNEvent.UserEvent userEvent) {
        Log.i(TAG, "onUserEvent " + userEvent + " " + userId + " " + channel);
    }

    @Override
    public void isRiskUser(RiskUserCallback callback) {
        callback.callback(userId == null);
    }

    private String placementId(String kind, int chargeState, String defaultVal) {
        return appid == null ? defaultVal : appid + "_" + kind + "_" + chargeState;
    }

    @Override
    public String getRewardVideoPlacementId(int chargeState) {
        return placementId("reward_video", chargeState, null);
    }

    @Override
    public String getRewardVideoPlacementId(int chargeState, String defaultVal) {
        return placementId("reward_video", chargeState, defaultVal);
    }

    @Override
    public String getInterstitialPlacementId(int chargeState) {
        return placementId("interstitial", chargeState, null);
    }

    @Override
    public String getInterstitialPlacementId(int chargeState, String defaultVal) {
        return placementId("interstitial", chargeState, defaultVal);
    }

    @Override
    public String getBannerPlacementId(int chargeState) {
        return placementId("banner", chargeState, null);
    }

    @Override
    public String getBannerPlacementId(int chargeState, String defaultVal) {
        return placementId("banner", chargeState, defaultVal);
    }

    @Override
    public String getNativePlacementId(int chargeState) {
        return placementId("native", chargeState, null);
    }

    @Override
    public String getNativePlacementId(int chargeState, String defaultVal) {
        return placementId("native", chargeState, defaultVal);
    }

    @Override
    public String getSplashPlacementId(int chargeState) {
        return placementId("splash", chargeState, null);
    }

    @Override
    public String getSplashPlacementId(int chargeState, String defaultVal) {
        return placementId("splash", chargeState, defaultVal);
    }
}
