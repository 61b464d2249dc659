/*
 * Walks through the app's side once. It wraps a PluginClassLoader in ReflectiveAdsBridge held as
 * an ISNADS and stores a device id. It then prints placement ids before and after initSDK, the
 * device id and version, the permission request, each event report, the risk answer and a
 * translated enum. The first banner lookup runs before initSDK so that the fallback shows, and
 * setUserId runs before isRiskUser so the risk question is asked for a set user. Nothing is
 * asserted; the output goes to stdout and to the SDK's log.
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.sntech.ads.ISNADS;
import com.sntech.event.SNEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import bridge.if_.ReflectiveAdsBridge;
import loader.for_.PluginClassLoader;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's part: a plugin's loader handed to the bridge, then each of its calls once with demo values.
 * Run with README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dexPath = new File(activity.getFilesDir(), "plugin.dex").getPath();
        // The example never writes the dex file at this path, so classes come through AdsExample's
        // own loader as parent.
        PluginClassLoader loader = new PluginClassLoader(dexPath, activity.getCodeCacheDir().getPath(), null, AdsExample.class.getClassLoader());
        ISNADS ads = new ReflectiveAdsBridge(activity, loader);
        // The device's id, which Robolectric leaves unset.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "demo-device");

        // Because initSDK has not run yet, this prints the fallback "default-banner".
        System.out.println("placement id before initSDK: " + ads.getBannerPlacementId(0, "default-banner"));
        ads.initSDK("demo-app", "demo-channel");
        ads.setUserId("user-42");
        System.out.println("did: " + ads.did());
        System.out.println("version: " + ads.getVersion());
        // Prints chargeState 0 and 1 for every kind in both forms; after initSDK both forms give
        // the same id, for example demo-app_banner_1.
        for (int chargeState = 0; chargeState < 2; chargeState++) {
            System.out.println("reward video " + chargeState + ": " + ads.getRewardVideoPlacementId(chargeState) + ", " + ads.getRewardVideoPlacementId(chargeState, "default"));
            System.out.println("interstitial " + chargeState + ": " + ads.getInterstitialPlacementId(chargeState) + ", " + ads.getInterstitialPlacementId(chargeState, "default"));
            System.out.println("banner " + chargeState + ": " + ads.getBannerPlacementId(chargeState) + ", " + ads.getBannerPlacementId(chargeState, "default"));
            System.out.println("native " + chargeState + ": " + ads.getNativePlacementId(chargeState) + ", " + ads.getNativePlacementId(chargeState, "default"));
            System.out.println("splash " + chargeState + ": " + ads.getSplashPlacementId(chargeState) + ", " + ads.getSplashPlacementId(chargeState, "default"));
        }

        // The Robolectric shadow records the request, and the next line reads it back.
        ads.requestPermissionsIfNeed(activity);
        System.out.println("requested: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Entry i of grantResults answers entry i of permissions; here the single entry is
        // granted.
        ads.onRequestPermissionResult(activity, 1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // These placement ids follow the form the getters printed above.
        ads.clickAd(SNEvent.AdPlatform.CSJ, "demo-app_banner_0", SNEvent.AdType.BANNER, SNEvent.AdEvent.CLICK);
        ads.showAd(new View(activity), SNEvent.AdPlatform.GDT, "demo-app_splash_1", SNEvent.AdType.SPLASH, SNEvent.AdEvent.SHOW);
        ads.onWithdraw("order-7", 1.5f, SNEvent.WithdrawChannel.WECHAT, "cash");
        ads.onUserEvent(SNEvent.UserEvent.LOGIN);
        ads.isRiskUser(isRiskUser -> System.out.println("risk user: " + isRiskUser));
        // toRemoteEnum is not part of ISNADS, so the cast to the bridge type is needed to print
        // the plugin-side constant.
        System.out.println("remote enum: " + ((ReflectiveAdsBridge) ads).toRemoteEnum(SNEvent.AdType.NATIVE));
    }
}
