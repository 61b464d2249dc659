/*
 * Nests the enums that events carry; the bridge matches them to a plugin's own copies by constant
 * name, so renaming a constant breaks that match.
 */
package com.sntech.event;

/**
 * The enums that ad, withdraw and user events carry.
 */
public class SNEvent {
    public enum AdPlatform {
        CSJ, GDT, KS
    }

    public enum AdType {
        REWARD_VIDEO, INTERSTITIAL, BANNER, NATIVE, SPLASH
    }

    public enum AdEvent {
        SHOW, CLICK
    }

    public enum WithdrawChannel {
        WECHAT, ALIPAY
    }

    public enum UserEvent {
        REGISTER, LOGIN
    }
}
