/*
 * Shows a Facebook Audience Network interstitial before opening a target activity, or opens the
 * activity straight away when the device is offline. ShowIntertialads flips a stored ad-type
 * preference on each online call, and in either recognized state it calls loadfb. loadfb
 * initializes the SDK, starts a 30-second timer that keeps a progress dialog up, and loads the ad;
 * the listener shows the ad once it has loaded. The static fbFullscreen and countDownTimer fields
 * are shared by the listener and the timer, and a new call replaces both. nextactivity is the exit
 * on every path, starting the target with a plain Intent.
 */
package com.example.ayurnew.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.example.ayurnew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Collections;
import java.util.Random;

public class Addata {
    private static final String TAG = "AdsClassNew";
    /**
     * Static, so the listener and the timer reach the same ad. It is set to null once navigation
     * has happened, and the onError and onAdLoaded guards check for that null.
     */
    public static InterstitialAd fbFullscreen;
    /**
     * Each loadfb call overwrites this reference, so only the latest timer can be cancelled.
     */
    static CountDownTimer countDownTimer;

    /**
     * Navigation runs once, from whichever comes first: ad dismissed, load error, or the 30-second
     * timer ending. The ad is then destroyed and dropped, so a later load or error is ignored.
     */
    public static void loadfb(Context context, Class targetActivity) {
        AudienceNetworkAds.initialize(context);

        //************************** FB TEST DEVICE ************************//
        AdSettings.addTestDevices(Collections.singleton(context.getResources().getString(R.string.fb_test_id)));

        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Please wait...");
        // The user cannot back out of the dialog while waiting. Only a load, dismissal, error or
        // timeout closes it.
        pd.setCancelable(false);

        // Runs for 30000 ms with a 1000 ms tick. onTick calls show() about once a second, which
        // keeps the dialog up until a callback cancels the timer.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                pd.show();
            }

            public void onFinish() {
                pd.dismiss();
                fbFullscreen.destroy();
                fbFullscreen = null;
                nextactivity(context, targetActivity);
            }
        }.start();

        // FB ==== FACEBOOK_FULLSCREEN_AD_ID ========================================================================
        fbFullscreen = new InterstitialAd(context, context.getResources().getString(R.string.facebook_fullscreen_id));
        InterstitialAdListener interstitialAdListenerFullscreen =new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "onInterstitialDisplayed: ");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "onInterstitialDismissed: ");
                // Cancelling first stops onFinish from starting the target a second time.
                countDownTimer.cancel();
                pd.dismiss();
                fbFullscreen.destroy();
                fbFullscreen = null;
                nextactivity(context,targetActivity);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "onError facebook fullscreen: " + adError.getErrorMessage());
                // A null ad means navigation has already happened, so a late error does nothing.
                if (fbFullscreen == null) {
                    return;
                }
                countDownTimer.cancel();
                pd.dismiss();
                fbFullscreen.destroy();
                fbFullscreen = null;
                nextactivity(context,targetActivity);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "Facebook onAdLoaded: ");
                if (fbFullscreen == null) {
                    return;
                }
                pd.dismiss();

                // Only the timer stops here. Navigation waits for onInterstitialDismissed, after
                // the user closes the shown ad.
                countDownTimer.cancel();

                fbFullscreen.show();

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e(TAG, "onAdClicked: ");

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e(TAG, "onLoggingImpression: ");

            }
        };

        // Loading starts after the timer is already running, so every listener callback finds
        // countDownTimer set.
        fbFullscreen.loadAd(fbFullscreen.buildLoadAdConfig().withAdListener(interstitialAdListenerFullscreen).build());

        // FB ==== END FACEBOOK_FULLSCREEN_AD_ID ================================================================================

    }


    private static int getRandomNumber(int i) {
        try {
            Random r = new Random();
            return r.nextInt(i);
        } catch (Exception e) {
            return 0;
        }
    }


    public static void ShowIntertialads(Context context, Class targetActivity) {
        if (Constant.isOnline(context)) {
            // Reads the stored type with ADS_FB as the default, so the first call takes this
            // branch. Each call stores the other value, so successive calls alternate between the
            // branches, and both branches call loadfb.
            if (new Ads(context).get_STRING(Constant.type_ads, Constant.ADS_FB).equals(Constant.ADS_FB)) {
                new Ads(context).save_STRING(Constant.type_ads, Constant.ADS_GOOGLE);

                loadfb(context, targetActivity);

            } else if (new Ads(context).get_STRING(Constant.type_ads, Constant.ADS_GOOGLE).equals(Constant.ADS_GOOGLE)) {
                new Ads(context).save_STRING(Constant.type_ads, Constant.ADS_FB);

                loadfb(context, targetActivity);
            }
        } else {
            // With no connection, the ad is skipped and the target opens immediately.
            nextactivity(context, targetActivity);
        }
    }

    public static void nextactivity(Context mContext, Class targetActivity) {
        Intent i = new Intent(mContext, targetActivity);
        // The calling screen is not finished here, so it stays on the back stack under the target.
        mContext.startActivity(i);
    }
}
