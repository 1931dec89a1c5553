package com.example.ayurnew;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

/**
 * Base of the screens that show an Audience Network native banner in
 * R.id.native_banner_ad_container.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /**
     * Loads a native banner; once loaded it is rendered into the activity's banner container.
     * On an error the container stays empty.
     */
    public void loadFacebookNativeAds(final Activity activity) {
        final NativeAdLayout container = activity.findViewById(R.id.native_banner_ad_container);
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.facebook_native_banner_id));
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "facebook native banner failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                container.addView(NativeBannerAdView.render(activity, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }

    /**
     * Screens that need the accessibility service override this to ask for it.
     */
    public void checkAccessibility() {
    }
}
