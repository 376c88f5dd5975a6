/*
 * Loads HTML on a background looper thread and reports results on the main thread through
 * MraidListener. The thread starts in the constructor. requestHtml posts work to a handler on this
 * thread, which calls HtmlLoader and hands the text to a main-looper handler whose callback is
 * this class. handleMessage then calls the listener and clears both queues, so requests still
 * queued when a result arrives are dropped. stopWebView takes the same path to report that a
 * WebView has stopped. Both handlers are created lazily and set to null by destroy.
 */
package com.tnkfactory.ad.mraid;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

public class MraidThread extends HandlerThread implements  Handler.Callback {

    private Context context;
    private MraidListener listener;
    private Handler workerHandler;
    private Handler mainHandler;

    public MraidThread(Context context) {
        super("MraidHelper");
        this.context = context;
        // Starting the thread here lets getLooper in requestHtmlAndMaybeQuit return this thread's
        // looper.
        start();
    }

    public void cancelPendingMessages() {
        if (workerHandler != null)
            workerHandler.removeCallbacksAndMessages(null);
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
    }

    public void stopWebView(final WebView webView) {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper(), this);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.stopLoading();
                mainHandler.sendEmptyMessage(1);
            }
        });
    }

    public void setListener(MraidListener listener) {
        this.listener = listener;
    }

    public void requestHtml(String url, String host, long expire) {
        requestHtmlAndMaybeQuit(url, host, expire, false);
    }
    /**
     * Message what 0 carries the html in obj. arg1 is 10 when quit is set, which tells
     * handleMessage to destroy the thread after delivery.
     */
    public void requestHtmlAndMaybeQuit(final String url, final String host, final long expire, final boolean quit) {
        if (workerHandler == null)
            workerHandler = new Handler(getLooper());
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                String html = HtmlLoader.loadHtml(context, url, host, expire);
                if (mainHandler == null)
                    mainHandler = new Handler(Looper.getMainLooper(), MraidThread.this);
                mainHandler.sendMessage(Message.obtain(mainHandler, 0, (quit ? 10 : 0), 0, html));
            }
        });
    }

    public void destroy() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        try {
            // quitSafely lets messages that are already due finish, and it exists only from API
            // 18; older versions fall back to quit, which drops them. Any exception here is
            // ignored.
            if (Build.VERSION.SDK_INT >= 18)
                quitSafely();
            else
                quit();
            interrupt();
        } catch (Exception ignored) { }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                if (listener != null)
                    listener.onHtmlLoaded((String) msg.obj);
                // arg1 == 10: the thread quits once the html has been delivered
                if (msg.arg1 == 10)
                    destroy();
                else
                    cancelPendingMessages();
                return true;

            case 1:
                if (listener != null)
                    listener.onWebViewStopped();
                cancelPendingMessages();
                return true;
        }
        return false;
    }

    public interface MraidListener {
        void onHtmlLoaded(String html);
        void onWebViewStopped();
    }
}
