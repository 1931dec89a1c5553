/*
 * Shows a fullscreen splash screen, loads an Audience Network interstitial, then moves on to
 * MainActivity and finishes itself. Offline, a Handler posts that move after SPLASH_TIME_OUT
 * milliseconds. Online, the ad listener decides: a loaded ad is shown at once, dismissing it opens
 * MainActivity, and a load error opens it after the same delay. The ad is kept in a static field
 * that the loader, showSplashFullscreenAds and onDestroy all use; onDestroy destroys it and clears
 * the field. Touches are blocked from onPause until the next onResume.
 */
package com.example.ayurnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ayurnew.Utils.PrefManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class SplashActivity extends AppCompatActivity{
    private static final String TAG = "SplashActivity";
    /**
     * Delay in milliseconds for both the offline route and the ad-error route; 2000 gives a
     * two-second wait.
     */
    private static int SPLASH_TIME_OUT = 2000;
    /**
     * Static so that the listener and the static showSplashFullscreenAds can reach it. It stays
     * null when offline and is set back to null in onDestroy.
     */
    public static InterstitialAd facebookFullscren;
    public PrefManager prf;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_layout);
        prf=new PrefManager(getApplicationContext());
        // Online, nothing else here schedules MainActivity, so navigation depends on the listener
        // reaching onInterstitialDismissed or onError.
        loadFacebookFullScreenAds(this);
        if (!isConnected(this)) {
            // no ad will be loaded offline, so continue after the splash delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }
    }
    /**
     * False when there is no active network; otherwise whatever that network reports for
     * isConnected.
     */
    public static boolean isConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isConnected());
    }
    public static void loadFacebookFullScreenAds(final Activity activity) {
        // The SDK is initialised on every call, even offline, but an ad is created and loaded only
        // when connected.
        AudienceNetworkAds.initialize(activity);
        if (isConnected(activity)) {
            facebookFullscren = new InterstitialAd(activity, activity.getResources().getString(R.string.facebook_fullscreen_id));

            // Registers the device id from resources as a test device, so the network serves test
            // ads to it.
            AdSettings.addTestDevice(activity.getResources().getString(R.string.fb_test_id));

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e(TAG, "facebook Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Intent mIntent = new Intent(activity, MainActivity.class);
                    activity.startActivity(mIntent);
                    activity.finish();
                    Log.e(TAG, "facebook Interstitial ad dismissed.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load still leads to MainActivity, after the same delay as the
                    // offline route.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent mIntent = new Intent(activity, MainActivity.class);
                            activity.startActivity(mIntent);
                            activity.finish();
                        }
                    }, SPLASH_TIME_OUT);
                    Log.e(TAG, "facebook Interstitial ad failed to load: " + adError.getErrorMessage());
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad is shown as soon as it loads, so online the splash lasts only as long
                    // as loading takes.
                    showSplashFullscreenAds();
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(TAG, "facebook Interstitial ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "facebook Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "facebook Interstitial ad impression logged!");
                }
            };

            facebookFullscren.loadAd(
                    facebookFullscren.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the FLAG_NOT_TOUCHABLE added in onPause, so the splash takes touches again after
        // returning.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    protected void onDestroy() {
        // The ad and its listener hold this activity, so they go with it.
        if (facebookFullscren != null) {
            facebookFullscren.destroy();
            facebookFullscren = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // make the activity untouchable while we wait
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    public static void showSplashFullscreenAds() {
        // Does nothing when the ad was never created, has been destroyed, or has not finished
        // loading.
        if (facebookFullscren != null && facebookFullscren.isAdLoaded()) {
            facebookFullscren.show();
        }
    }
}
