package com.milevex.jimage.media.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec encoder whose output goes as the single track of an mp4 file. The muxer starts
 * when the codec reports its output format, so a file is written only once the codec has produced
 * something. After prepare, every call runs on the encoder's own thread.
 */
public abstract class MediaEncoder {
    private static final String TAG = "MediaEncoder";

    private static final long TIMEOUT_US = 10000;

    /**
     * Empty polls of TIMEOUT_US after end of stream is signalled before the codec is taken as one
     * that never sends it.
     */
    private static final int MAX_EOS_POLLS = 100;

    public interface OnFinishedListener {
        /**
         * Called on the encoder's thread; written is false when the file holds no playable track.
         */
        void onEncoderFinished(File file, boolean written);
    }

    protected MediaCodec mCodec;
    protected File mFile;
    private MediaMuxer mMuxer;
    private int mTrackIndex;
    private boolean mMuxerStarted;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * The clock of presentation times, in microseconds.
     */
    public static long getCurrentUs() {
        return System.nanoTime() / 1000;
    }

    /**
     * Creates and configures the encoder for the format's mime type, and the muxer of the file.
     * The codec is not started.
     */
    protected void prepare(MediaFormat format, File file) throws IOException {
        mFile = file;
        mCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMuxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mMuxerStarted = false;
    }

    /**
     * Writes what the codec has ready. With endOfStream, the input has been ended and this waits
     * for the codec's last buffer.
     */
    protected void drain(boolean endOfStream) {
        int emptyPolls = 0;
        while (true) {
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++emptyPolls > MAX_EOS_POLLS) {
                    if (endOfStream) Log.w(TAG, "no end of stream from the codec");
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                // The codec config data already went to the muxer with the output format.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        && mBufferInfo.size > 0 && mMuxerStarted) {
                    ByteBuffer data = mCodec.getOutputBuffer(index);
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Releases the codec and closes the file. True when the file got its track.
     */
    protected boolean release() {
        mCodec.stop();
        mCodec.release();
        mCodec = null;
        if (mMuxerStarted) {
            mMuxer.stop();
        }
        mMuxer.release();
        return mMuxerStarted;
    }
}
