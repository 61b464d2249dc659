/*
 * Wraps an ads SDK object that lives in a separate class loader behind the locally compiled ISNADS
 * interface, and reaches it only through reflection. The constructor loads the SDK class by name
 * through the given loader, builds one instance from the Context and resolves every method once. A
 * missing method therefore fails construction rather than a later call. Each interface method then
 * invokes its cached Method on that shared instance. Local enum values are first turned into the
 * loader's same-named constants by toRemoteEnum, and callbacks are wrapped in a proxy of the
 * loader's own interface. All failures surface as unchecked RuntimeException.
 */
package bridge.if_;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sntech.ads.ISNADS;
import com.sntech.ads.InnerAPISNADS;
import com.sntech.ads.callback.RiskUserCallback;
import com.sntech.event.SNEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReflectiveAdsBridge implements ISNADS {
    /**
     * Names come from the locally compiled classes, so the loader is asked for the same fully
     * qualified names. If the loader defines its own copies, these resolve to distinct Class
     * objects, which is why enum and callback arguments are converted before each call.
     */
    public static final String innerApiClassName = InnerAPISNADS.class.getName();
    public static final String adPlatformClassName = SNEvent.AdPlatform.class.getName();
    public static final String adTypeClassName = SNEvent.AdType.class.getName();
    public static final String adEventClassName = SNEvent.AdEvent.class.getName();
    public static final String withdrawChannelClassName = SNEvent.WithdrawChannel.class.getName();
    public static final String userEventClassName = SNEvent.UserEvent.class.getName();
    public static final String riskUserCallbackClassName = RiskUserCallback.class.getName();
    /**
     * Used for the SDK class, its enum parameter types and the callback interface, and consulted
     * again at every toRemoteEnum call.
     */
    public final ClassLoader classLoader;
    /**
     * The single SDK instance shared by every wrapper method; each reflective call targets it.
     */
    public final Object sdkInstance;
    /**
     * Resolved once in the constructor with getDeclaredMethod, so each method must be declared on
     * the SDK class itself, not inherited.
     */
    public final Method initSdkMethod;
    public final Method rewardVideoPlacementIdMethod;
    public final Method rewardVideoPlacementIdWithDefaultMethod;
    public final Method interstitialPlacementIdMethod;
    public final Method interstitialPlacementIdWithDefaultMethod;
    public final Method bannerPlacementIdMethod;
    public final Method bannerPlacementIdWithDefaultMethod;
    public final Method nativePlacementIdMethod;
    public final Method nativePlacementIdWithDefaultMethod;
    public final Method splashPlacementIdMethod;
    public final Method splashPlacementIdWithDefaultMethod;
    public final Method requestPermissionsMethod;
    public final Method onRequestPermissionResultMethod;
    public final Method setUserIdMethod;
    public final Method didMethod;
    public final Method clickAdMethod;
    public final Method showAdMethod;
    public final Method onWithdrawMethod;
    public final Method onUserEventMethod;
    public final Method isRiskUserMethod;
    public final Method getVersionMethod;

    public ReflectiveAdsBridge(Context context, ClassLoader classLoader) throws Exception {
        this.classLoader = classLoader;

        Class<?> classAPISDK = classLoader.loadClass(innerApiClassName);
        // The constructor taking a Context is required; NoSuchMethodException, or a failure inside
        // the SDK constructor, propagates out of this constructor as a checked Exception.
        Constructor<?> constructorAPISDK = classAPISDK.getDeclaredConstructor(Context.class);
        constructorAPISDK.setAccessible(true);              // 保险起见：允许构造非public的
        sdkInstance = constructorAPISDK.newInstance(context);

        initSdkMethod = classAPISDK.getDeclaredMethod("initSDK", String.class, String.class);

        requestPermissionsMethod = classAPISDK.getDeclaredMethod("requestPermissionsIfNeed", Activity.class);
        onRequestPermissionResultMethod = classAPISDK.getDeclaredMethod("onRequestPermissionResult", Activity.class, int.class, String[].class, int[].class);

        setUserIdMethod = classAPISDK.getDeclaredMethod("setUserId", String.class);

        didMethod = classAPISDK.getDeclaredMethod("did");

        // Enum parameter types are loaded through the same loader so the lookup matches the SDK's
        // own signature; local enum classes would not match when the loader defines separate
        // copies.
        clickAdMethod = classAPISDK.getDeclaredMethod("clickAd",
                classLoader.loadClass(adPlatformClassName),
                String.class,
                classLoader.loadClass(adTypeClassName),
                classLoader.loadClass(adEventClassName)
        );

        showAdMethod = classAPISDK.getDeclaredMethod("showAd",
                View.class,
                classLoader.loadClass(adPlatformClassName),
                String.class,
                classLoader.loadClass(adTypeClassName),
                classLoader.loadClass(adEventClassName)
        );

        onWithdrawMethod = classAPISDK.getDeclaredMethod("onWithdraw",
                String.class,
                float.class,
                classLoader.loadClass(withdrawChannelClassName),
                String.class
        );

        onUserEventMethod = classAPISDK.getDeclaredMethod("onUserEvent", classLoader.loadClass(userEventClassName));

        isRiskUserMethod = classAPISDK.getDeclaredMethod("isRiskUser", classLoader.loadClass(riskUserCallbackClassName));

        getVersionMethod = classAPISDK.getDeclaredMethod("getVersion");
        // Each placement getter exists in two overloads, one taking only the charge state and one
        // adding a default string, and both are resolved here.
        rewardVideoPlacementIdMethod = classAPISDK.getDeclaredMethod("getRewardVideoPlacementId", int.class);
        rewardVideoPlacementIdWithDefaultMethod = classAPISDK.getDeclaredMethod("getRewardVideoPlacementId", int.class, String.class);
        interstitialPlacementIdMethod = classAPISDK.getDeclaredMethod("getInterstitialPlacementId", int.class);
        interstitialPlacementIdWithDefaultMethod = classAPISDK.getDeclaredMethod("getInterstitialPlacementId", int.class, String.class);
        bannerPlacementIdMethod = classAPISDK.getDeclaredMethod("getBannerPlacementId", int.class);
        bannerPlacementIdWithDefaultMethod = classAPISDK.getDeclaredMethod("getBannerPlacementId", int.class, String.class);
        nativePlacementIdMethod = classAPISDK.getDeclaredMethod("getNativePlacementId", int.class);
        nativePlacementIdWithDefaultMethod = classAPISDK.getDeclaredMethod("getNativePlacementId", int.class, String.class);
        splashPlacementIdMethod = classAPISDK.getDeclaredMethod("getSplashPlacementId", int.class);
        splashPlacementIdWithDefaultMethod = classAPISDK.getDeclaredMethod("getSplashPlacementId", int.class, String.class);
    }

    @Override
    public void clickAd(final SNEvent.AdPlatform adPlatform, final String adPlacementId, final SNEvent.AdType adType, final SNEvent.AdEvent adEvent) {
        // Each enum is translated to the loader's constant with the same string form; a null
        // argument fails inside toRemoteEnum with NullPointerException, which lands in the catch
        // below.
        try {
            clickAdMethod.invoke(sdkInstance,
                    toRemoteEnum(adPlatform),
                    adPlacementId,
                    toRemoteEnum(adType),
                    toRemoteEnum(adEvent)
            );
        } catch (Exception e) {
            // Checked reflection failures and the SDK's own exceptions, which arrive wrapped in
            // InvocationTargetException, are rethrown unchecked, so an SDK exception is the cause
            // of the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String did() {
        try {
            return (String) didMethod.invoke(sdkInstance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // 按名称找到插件类加载器中对应的同名枚举常量，找不到返回 null
    public final Object toRemoteEnum(Object localEnum) throws ClassNotFoundException {
        // A null argument throws NullPointerException here. Otherwise the constants are scanned in
        // declaration order and the first whose toString matches is returned; for example, a local
        // constant printing as BANNER maps to the remote constant printing as BANNER. Matching
        // uses toString rather than name(), so both sides must print their constants the same way.
        Class<?> localClass = localEnum.getClass();
        Class<?> remoteClass = classLoader.loadClass(localClass.getName());
        for (Object remoteEnum : remoteClass.getEnumConstants()) {
            if (localEnum.toString().equals(remoteEnum.toString())) {
                return remoteEnum;
            }
        }
        // Callers pass this null straight into the SDK method without checking it.
        return null;
    }

    @Override
    public String getBannerPlacementId(int chargeState) {
        try {
            // chargeState is boxed for invoke and unboxed back to the int parameter; the String
            // cast accepts a null result.
            return ((String) bannerPlacementIdMethod.invoke(sdkInstance, chargeState));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getInterstitialPlacementId(int chargeState) {
        try {
            return ((String) interstitialPlacementIdMethod.invoke(sdkInstance, chargeState));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getNativePlacementId(int chargeState) {
        try {
            return ((String) nativePlacementIdMethod.invoke(sdkInstance, chargeState));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRewardVideoPlacementId(int chargeState) {
        try {
            return ((String) rewardVideoPlacementIdMethod.invoke(sdkInstance, chargeState));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getSplashPlacementId(int chargeState) {
        try {
            return ((String) splashPlacementIdMethod.invoke(sdkInstance, chargeState));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getVersion() {
        try {
            // The SDK's int result arrives boxed from invoke and is unboxed by this cast.
            return (Integer) getVersionMethod.invoke(sdkInstance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initSDK(String appid, String channel) {
        try {
            initSdkMethod.invoke(sdkInstance, appid, channel);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void isRiskUser(final RiskUserCallback callback) {
        try {
            // The SDK method expects the interface Class from its own loader. The caller's
            // callback implements the local interface, and invoke rejects it with an argument type
            // mismatch when the two differ.
            Class<?> remoteCallbackInterface = classLoader.loadClass(RiskUserCallback.class.getName());
            InvocationHandler invocationHandler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Object's own methods answer for the proxy itself; every other call is
                    // forwarded as one callback taking the first argument as a Boolean.
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                // Identity equality and identity hash code keep the proxy's equals
                                // and hashCode consistent with each other.
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                // A proxy dispatches only equals, hashCode and toString from
                                // Object, so anything reaching this branch is toString.
                                return remoteCallbackInterface.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                        }
                    }
                    // Runs on whichever thread calls the proxy. The first argument must be a
                    // Boolean or null, otherwise the cast throws ClassCastException back into the
                    // SDK.
                    callback.callback((Boolean) args[0]);
                    return null;
                }
            };
            // The proxy is defined in the SDK's loader so that its interface is the very Class
            // that isRiskUserMethod declares.
            Object remoteCallback = Proxy.newProxyInstance(classLoader, new Class<?>[]{remoteCallbackInterface}, invocationHandler);
            isRiskUserMethod.invoke(sdkInstance, remoteCallback);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            onRequestPermissionResultMethod.invoke(sdkInstance, activity, requestCode, permissions, grantResults);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUserEvent(SNEvent.UserEvent userEvent) {
        try {
            onUserEventMethod.invoke(sdkInstance, toRemoteEnum(userEvent));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onWithdraw(String orderId, float tixian_amount, SNEvent.WithdrawChannel tixian_channel, String type) {
        try {
            // The float amount is boxed for invoke and unboxed back to the float parameter; only
            // the channel enum needs translating.
            onWithdrawMethod.invoke(sdkInstance, orderId, tixian_amount, toRemoteEnum(tixian_channel), type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void requestPermissionsIfNeed(Activity activity) {
        try {
            requestPermissionsMethod.invoke(sdkInstance, activity);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setUserId(String userId) {
        try {
            setUserIdMethod.invoke(sdkInstance, userId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void showAd(View codeAdView, SNEvent.AdPlatform adPlatform, String adPlacementId, SNEvent.AdType adType, SNEvent.AdEvent adEvent) {
        try {
            // The View is passed as is, because the lookup used the local View class, so the SDK
            // must resolve View to the same class.
            showAdMethod.invoke(sdkInstance,
                    codeAdView,
                    toRemoteEnum(adPlatform),
                    adPlacementId,
                    toRemoteEnum(adType),
                    toRemoteEnum(adEvent)
            );
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getBannerPlacementId(int chargeState, String defaultVal) {
        try {
            // Same as the one-argument form, but defaultVal is forwarded to the two-argument
            // overload.
            return ((String) bannerPlacementIdWithDefaultMethod.invoke(sdkInstance, chargeState, defaultVal));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getInterstitialPlacementId(int chargeState, String defaultVal) {
        try {
            return ((String) interstitialPlacementIdWithDefaultMethod.invoke(sdkInstance, chargeState, defaultVal));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getNativePlacementId(int chargeState, String defaultVal) {
        try {
            return ((String) nativePlacementIdWithDefaultMethod.invoke(sdkInstance, chargeState, defaultVal));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRewardVideoPlacementId(int chargeState, String defaultVal) {
        try {
            return ((String) rewardVideoPlacementIdWithDefaultMethod.invoke(sdkInstance, chargeState, defaultVal));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getSplashPlacementId(int chargeState, String defaultVal) {
        try {
            return ((String) splashPlacementIdWithDefaultMethod.invoke(sdkInstance, chargeState, defaultVal));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
