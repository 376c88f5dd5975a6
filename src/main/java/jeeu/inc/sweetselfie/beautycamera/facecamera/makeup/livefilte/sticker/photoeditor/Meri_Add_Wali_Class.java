/*
 * Wraps one interstitial ad. The constructor reads an on/off flag from the AdsNO preferences,
 * creates the ad and starts loading it. A listener starts a fresh load after each failure or
 * close. ADD_Chalao tries to show the ad on every call and ADD_Chalao_Counter on every other call;
 * when nothing is loaded, displayInterstitial only starts a new load.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Meri_Add_Wali_Class {
    InterstitialAd mInterstitialAd;
    private Context mContext;
    /**
     * AdsDekhao is read once in the constructor, so later preference changes do not reach an
     * existing instance; AdsCount is the alternation flag for ADD_Chalao_Counter.
     */
    Boolean AdsDekhao, AdsCount;

    public Meri_Add_Wali_Class(Context mcontext) {
        mContext = mcontext;
        AdsCount = true;
        SharedPreferences SPAdsNO = mcontext.getSharedPreferences("AdsNO", Context.MODE_PRIVATE);
        AdsDekhao = SPAdsNO.getBoolean("value", true);
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    requestNewInterstitial();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewInterstitial();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            Toast.makeText(mContext, "requesting", Toast.LENGTH_SHORT);
        }
    }

    private void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            requestNewInterstitial();

        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    public void ADD_Chalao() {
        if (AdsDekhao) {
            displayInterstitial();
            Toast.makeText(mContext, "displaying", Toast.LENGTH_SHORT);
        }
    }

    public void ADD_Chalao_Counter() {
        if (AdsDekhao) {
            // Example with ads enabled: calls 1, 3 and 5 try to show and calls 2 and 4 only flip
            // the flag back; with ads disabled the flag never changes.
            if (AdsCount)
            {
                displayInterstitial();
                Toast.makeText(mContext, "displaying", Toast.LENGTH_SHORT);
            }
            if (AdsCount) {
                AdsCount = false;
            } else {
                AdsCount = true;
            }
        }

    }
}
