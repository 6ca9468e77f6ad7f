// Stand-in for the MoPub ad SDK, which is not rebuilt here: no network and no ads. It only logs,
// under the tag "MoPub", what the app asks of it, and reports back as the SDK would.
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        Log.d("MoPub", "interstitial " + adUnitId);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.d("MoPub", "interstitial loaded");
        ready = true;
        listener.onInterstitialLoaded(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        Log.d("MoPub", "interstitial shown");
        ready = false;
        listener.onInterstitialShown(this);
    }

    public void destroy() {
        Log.d("MoPub", "interstitial destroy");
        listener = null;
    }
}
