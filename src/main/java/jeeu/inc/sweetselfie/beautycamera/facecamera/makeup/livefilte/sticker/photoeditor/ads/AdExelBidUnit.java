/*
 * Wraps an ExelBid native ad in a dialog shown on exit, and drives it through the AdState values
 * kept by the AdUnit base class. The constructor builds the dialog once through init(). load()
 * asks the dialog to fetch an ad and marks LOADING; the SDK then calls onLoaded or onFailed, which
 * set LOADED or NO_AD and report to the base listener hooks. display() shows the dialog only once
 * it is loaded and ready. The right button closes the activity, while the left button or a
 * back-key cancel reports back through onDialogCanceled.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.milevex.analytics.FirebaseTracker;
import com.milevex.analytics.TandEvent;
import com.onnuridmc.exelbid.common.ExelBidError;
import com.onnuridmc.exelbid.common.OnAdNativeListener;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

public class AdExelBidUnit extends AdUnit implements OnAdNativeListener {

	protected static final boolean EXELBID_TEST_MODE = false;
	private static final String EXELBID_NATIVE_UNIT_ID = "11111x1x1x1x1xx1xx1x1x1x1x1x1x1xx1x1x1x1"; //INPUT YOUR EXEL BID ID
	protected AdExelBidDialog mExelBidDialog;
	public AdExelBidUnit(Activity activity, OnAdListener listener) {
		super(activity, listener);
		init();
	}

	@Override
	public void init() {
		mExelBidDialog = new AdExelBidDialog(mActivity, EXELBID_NATIVE_UNIT_ID);
		mExelBidDialog.setTitle(mActivity.getString(R.string.back_key_exit_description));
		mExelBidDialog.setAdNativeListener(this);
		mExelBidDialog.setOnButtonLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				debugLog("Dialog - Left Button onClick");
				// Uses cancel() rather than dismiss() so the OnCancelListener below fires and
				// onDialogCanceled is reported.
				mExelBidDialog.cancel();
			}
		});
		mExelBidDialog.setOnButtonRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				debugLog("ExelBid: Dialog - Right Button onClick");
				// dismiss() does not fire the OnCancelListener, so leaving the app is not also
				// reported as a cancel.
				mExelBidDialog.dismiss();
				mActivity.finish();
			}
		});
		mExelBidDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				debugLog("ExelBid: Dialog - onCancel");
				onDialogCanceled(AdExelBidUnit.this);
			}
		});
	}

	@Override
	public void onFailed(ExelBidError error) {
		debugLog("ExelBid: ExelBid: onFailed, error = " + error.getErrorMessage());
		// NO_AD lets a later load() try again, since load() refuses only while an ad is loading,
		// loaded or showing.
		setState(AdState.NO_AD);
		if (error == ExelBidError.NETWORK_EXCEPTION) {
		}
		onLoadFailed(this);
	}

	@Override
	public void onShow() {
		debugLog("ExelBid: onShow");
		FirebaseTracker.sendEvent(mActivity, "EndAD_IMP", "ADPlatform", "ExelBid");
        TandEvent.sendEvent(mActivity, "EndAD_IMP", "ADPlatform", "ExelBid");
	}

	@Override
	public void onClick() {
		debugLog("ExelBid: onClick");
		FirebaseTracker.sendEvent(mActivity, "EndAD_Click", "ADPlatform", "ExelBid");
        TandEvent.sendEvent(mActivity, "EndAD_Click", "ADPlatform", "ExelBid");
	}

	@Override
	public void onLoaded() {
		debugLog("ExelBid: onLoaded");
		setState(AdState.LOADED);
		onLoaded(this);
	}

	@Override
	public boolean load() {
		debugLog("load Exelbid Ad");
		if (mExelBidDialog == null) {
			Log.e(TAG, "failed to load exelbid ad, mExelBidDialog :" + mExelBidDialog);
			return false;
		}

		// Refuses duplicate requests: an ad still in flight, an ad waiting to be shown, or one on
		// screen. It returns false in each case so the caller knows nothing new was requested.
		if (isLoading() || isLoaded() || isDialogShowing()) {
			if (isLoading()) {
				debugLog("Exelbid Ad, loading");
			} else {
				debugLog("Exelbid Ad, already loaded");
			}
			return false;
		}

		// load ExelBid ad
		mExelBidDialog.loadAd();
		setState(AdState.LOADING);

		return true;
	}

	@Override
	public boolean display() {
		if (isLoaded() && mExelBidDialog.isReady()) {
			debugLog("mExelBidDialog.show");
			// State goes back to NO_AD before showing, so after this dialog closes load() will
			// fetch a fresh ad; while it is up, isDialogShowing() still blocks loading.
			setState(AdState.NO_AD);
			mExelBidDialog.show();
			return true;
		}
		return false;
	}

	@Override
	public void cancel() {
		if (isDialogShowing()) {
			mExelBidDialog.dismiss();
		}
	}

	private boolean isDialogShowing() {
		return (mExelBidDialog != null && mExelBidDialog.isShowing());
	}
}
