/*
 * Has a single method, so callers can pass a lambda or method reference.
 */
package com.sntech.ads.callback;

/**
 * Receives the SDK's answer to whether the current user is a risk.
 */
public interface RiskUserCallback {
    void callback(boolean isRiskUser);
}
