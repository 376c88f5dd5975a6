package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's VideoOptions.
 */
public class VideoOptions {
    final boolean mStartMuted;

    private VideoOptions(boolean startMuted) {
        mStartMuted = startMuted;
    }

    public static class Builder {
        private boolean mStartMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            mStartMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(mStartMuted);
        }
    }
}
