package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's VideoController. No ad loads here, so there is never
 * video content and no lifecycle callback fires.
 */
public class VideoController {
    private VideoLifecycleCallbacks mCallbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
