/*
 * Checks that ReflectiveAdsBridge creates the SDK object from the class loader it is given and
 * forwards every ISNADS call to it. Results are read from the SDK's log tag, from Robolectric
 * shadows and from a list the risk callback fills. setUp builds a real Activity and a
 * PluginClassLoader whose plugin.dex the tests never create, so the SDK class resolves to the
 * test's own InnerAPISNADS through the parent loader. serving() and a child-first URLClassLoader
 * instead give the bridge classes from a different loader, which exercises enum translation
 * between loaders.
 */
package bridge.if_;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.sntech.ads.InnerAPISNADS;
import com.sntech.event.SNEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import loader.for_.PluginClassLoader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReflectiveAdsBridgeTest {
    /**
     * Both enums have LOW but only Level has HIGH, so toRemoteEnum is checked on a constant the
     * plugin side has and on one it lacks.
     */
    enum Level { LOW, HIGH }

    enum PluginLevel { LOW }

    private Activity activity;
    private ReflectiveAdsBridge ads;
    /**
     * The risk callbacks fill this in call order, so one assertion checks both how many answers
     * came and in what order.
     */
    private final List<Boolean> riskAnswers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginClassLoader loader = new PluginClassLoader(new File(activity.getFilesDir(), "plugin.dex").getPath(),
                activity.getCodeCacheDir().getPath(), null, getClass().getClassLoader());
        ads = new ReflectiveAdsBridge(activity, loader);
    }

    /**
     * Keeps only the message text of entries under the SDK's tag, in log order, so tests compare
     * exact event sequences.
     */
    private List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InnerAPISNADS")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** A plugin loader that serves {@code served} under {@code name}, as a plugin's own copy of that class. */
    private ClassLoader serving(String name, Class<?> served) {
        return new ClassLoader(getClass().getClassLoader()) {
            @Override
            public Class<?> loadClass(String className) throws ClassNotFoundException {
                // Any other name goes through normal parent delegation, so exactly one class is
                // swapped.
                return className.equals(name) ? served : super.loadClass(className);
            }
        };
    }

    @Test
    public void bindsTheLoadersSdkOrFailsConstruction() {
        // sdkInstance is the object the bridge created; its class being the test's own
        // InnerAPISNADS shows the lookup fell through to the parent.
        assertSame(InnerAPISNADS.class, ads.sdkInstance.getClass());
        // A loader whose parent is the bootstrap loader (null) cannot see com.sntech classes, so
        // construction must fail with ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> new ReflectiveAdsBridge(activity, new ClassLoader(null) {
        }));
        // ContextWrapper is served under the SDK's class name; it loads but lacks a member the
        // bridge looks up reflectively, so construction fails with NoSuchMethodException.
        assertThrows(NoSuchMethodException.class,
                () -> new ReflectiveAdsBridge(activity, serving(ReflectiveAdsBridge.innerApiClassName, ContextWrapper.class)));
    }

    @Test
    public void startsAndIdentifiesUserAndDevice() {
        // Robolectric leaves ANDROID_ID unset, so the test stores a value for did() to return.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ads.initSDK("app-1", "channel-1");
        ads.setUserId("user-1");
        // The log line carries the user id and channel set earlier, which shows setUserId, initSDK
        // and onUserEvent all reached the same SDK instance.
        ads.onUserEvent(SNEvent.UserEvent.LOGIN);

        assertEquals("device-1", ads.did());
        assertEquals(1, ads.getVersion());
        assertEquals(List.of("onUserEvent LOGIN user-1 channel-1"), logged());
    }

    @Test
    public void asksForAndReportsPermissions() {
        ads.requestPermissionsIfNeed(activity);
        ads.onRequestPermissionResult(activity, 1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // -1 is PERMISSION_DENIED; the line holds the request code, the permission and the result,
        // in that order.
        assertEquals(List.of("permission 1 android.permission.READ_PHONE_STATE -1"), logged());
    }

    @Test
    public void reportsAdWithdrawAndUserEvents() {
        View view = new View(activity);
        // The expected list below fixes the order of the four calls and shows that each argument,
        // including the View's toString, arrives as passed.
        ads.clickAd(SNEvent.AdPlatform.CSJ, "p-1", SNEvent.AdType.BANNER, SNEvent.AdEvent.CLICK);
        ads.showAd(view, SNEvent.AdPlatform.GDT, "p-2", SNEvent.AdType.SPLASH, SNEvent.AdEvent.SHOW);
        ads.onWithdraw("order-1", 2.5f, SNEvent.WithdrawChannel.ALIPAY, "cash");
        // Logs null for the user and channel, because this test never calls setUserId or initSDK.
        ads.onUserEvent(SNEvent.UserEvent.REGISTER);

        assertEquals(List.of("clickAd CSJ p-1 BANNER CLICK", "showAd " + view + " GDT p-2 SPLASH SHOW",
                "onWithdraw order-1 2.5 ALIPAY cash", "onUserEvent REGISTER null null"), logged());
    }

    @Test
    public void riskAnswerReachesTheCallersCallback() {
        // The first answer is true (no user set) and the second false; both must arrive before the
        // assertion runs, with no waiting.
        ads.isRiskUser(riskAnswers::add);
        ads.setUserId("user-1");
        ads.isRiskUser(riskAnswers::add);

        assertEquals(List.of(true, false), riskAnswers);
    }

    @Test
    public void eachPlacementGetterReachesItsOwnOverload() {
        // Without initSDK there is no app id, so one-argument getters give null and two-argument
        // getters give the fallback; the distinct fallbacks d1 to d5 catch a getter wired to
        // another kind's method.
        assertNull(ads.getRewardVideoPlacementId(0));
        assertNull(ads.getInterstitialPlacementId(0));
        assertNull(ads.getBannerPlacementId(0));
        assertNull(ads.getNativePlacementId(0));
        assertNull(ads.getSplashPlacementId(0));
        assertEquals("d1", ads.getRewardVideoPlacementId(0, "d1"));
        assertEquals("d2", ads.getInterstitialPlacementId(0, "d2"));
        assertEquals("d3", ads.getBannerPlacementId(0, "d3"));
        assertEquals("d4", ads.getNativePlacementId(0, "d4"));
        assertEquals("d5", ads.getSplashPlacementId(0, "d5"));

        ads.initSDK("app", "channel");
        // After initSDK("app", ...), ids take the form app_<kind>_<chargeState>; for example,
        // banner with 3 gives app_banner_3. A different chargeState in each call shows the
        // argument reaches the matching method.
        assertEquals("app_reward_video_1", ads.getRewardVideoPlacementId(1));
        assertEquals("app_interstitial_2", ads.getInterstitialPlacementId(2));
        assertEquals("app_banner_3", ads.getBannerPlacementId(3));
        assertEquals("app_native_4", ads.getNativePlacementId(4));
        assertEquals("app_splash_5", ads.getSplashPlacementId(5));
        // With an app id set, the fallback "d" is not used.
        assertEquals("app_reward_video_6", ads.getRewardVideoPlacementId(6, "d"));
        assertEquals("app_interstitial_7", ads.getInterstitialPlacementId(7, "d"));
        assertEquals("app_banner_8", ads.getBannerPlacementId(8, "d"));
        assertEquals("app_native_9", ads.getNativePlacementId(9, "d"));
        assertEquals("app_splash_10", ads.getSplashPlacementId(10, "d"));
    }

    @Test
    public void toRemoteEnumGivesThePluginsConstantOfTheSameNameOrNull() throws Exception {
        // The loader returns PluginLevel when asked for Level's binary name, so PluginLevel plays
        // the plugin's copy of Level.
        ReflectiveAdsBridge bridge = new ReflectiveAdsBridge(activity, serving(Level.class.getName(), PluginLevel.class));

        assertSame(PluginLevel.LOW, bridge.toRemoteEnum(Level.LOW));
        // PluginLevel has no HIGH, so the result is null instead of an exception.
        assertNull(bridge.toRemoteEnum(Level.HIGH));
    }

    @Test
    public void crossesToAPluginLoadersOwnClasses() throws Exception {
        // Stands in for the dex runtime: defines the com.sntech classes itself, child-first.
        ClassLoader plugin = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Takes the per-name lock, as ClassLoader.loadClass does, so two threads cannot
                // both define the same class.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    // Reusing an already-defined class avoids a LinkageError from defining it
                    // twice; names outside com.sntech, such as Android and JUnit classes, go to
                    // the parent first.
                    return loaded != null ? loaded : name.startsWith("com.sntech.") ? findClass(name) : super.loadClass(name, resolve);
                }
            }
        };
        // Here the SDK and the SNEvent enums it accepts are defined by plugin, so they are
        // different classes from the enums this test passes in.
        ReflectiveAdsBridge bridge = new ReflectiveAdsBridge(activity, plugin);
        bridge.clickAd(SNEvent.AdPlatform.KS, "p-1", SNEvent.AdType.NATIVE, SNEvent.AdEvent.SHOW);
        bridge.onUserEvent(SNEvent.UserEvent.LOGIN);
        bridge.isRiskUser(riskAnswers::add);

        Object remote = bridge.toRemoteEnum(SNEvent.AdType.NATIVE);
        // The constant has the same name but a different defining loader: it is plugin's NATIVE,
        // not the caller's.
        assertNotSame(SNEvent.AdType.class, remote.getClass());
        assertSame(plugin, remote.getClass().getClassLoader());
        assertEquals("NATIVE", remote.toString());
        assertEquals(List.of("clickAd KS p-1 NATIVE SHOW", "onUserEvent LOGIN null null"), logged());
        // The answer is true because this bridge's SDK instance never received a user id.
        assertEquals(List.of(true), riskAnswers);
    }
}
