/*
 * Runs submitted work on one dedicated thread that owns an EGL context, current on a 1x1 pbuffer,
 * so GL calls can run without a view. queueEvent puts Runnables on a FIFO list guarded by the
 * list's own monitor and waits. loop takes them in order, runs each, marks it done and wakes the
 * callers. finish sets the flag that lets loop exit once the list is empty, then joins, and the
 * context is released on the thread itself.
 */
package com.milevex.jimage.gl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

import com.milevex.jimage.utils.TextureUtil;

import java.util.LinkedList;

/**
 * A thread of its own with an OpenGL ES 2.0 context on a 1x1 pbuffer, for filtering off screen.
 * It starts when created. queueEvent returns once the event has run there; finish ends the
 * thread and releases the context.
 */
public class GLRenderThread {
    private static final String TAG = "GLRenderThread";

    private final Thread mThread;
    /**
     * This monitor carries both kinds of wakeup, for new events and for finished ones, which is
     * why every signal is notifyAll.
     */
    private final LinkedList<Event> mEventQueue = new LinkedList<>();
    private boolean mFinished;
    private Bitmap mResult;

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;

    private static class Event {
        final Runnable runnable;
        /**
         * done and error are written on the render thread and read by the waiting caller, both
         * under mEventQueue's monitor.
         */
        boolean done;
        Throwable error;

        Event(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    public GLRenderThread() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, TAG);
        mThread.start();
    }

    public synchronized void setResult(Bitmap bitmap) {
        mResult = bitmap;
    }

    public synchronized Bitmap getResult() {
        return mResult;
    }

    /**
     * Runs the event on this thread and waits for it. An exception or error it throws is thrown
     * again here. After finish, events are dropped.
     */
    public void queueEvent(Runnable runnable) {
        // Running inline avoids deadlock, since the render thread would otherwise wait for an
        // event that only it can run.
        if (Thread.currentThread() == mThread) {
            runnable.run();
            return;
        }

        Event event = new Event(runnable);
        synchronized (mEventQueue) {
            // The check is made under the same lock loop uses, so no event can be added after loop
            // has seen an empty queue and exited.
            if (mFinished) {
                Log.e(TAG, "queueEvent after finish");
                return;
            }
            mEventQueue.add(event);
            mEventQueue.notifyAll();
            // Every waiting caller is woken by notifyAll and waits again until its own event is
            // marked done.
            while (!event.done) {
                try {
                    mEventQueue.wait();
                } catch (InterruptedException e) {
                    // On interrupt the status is restored and the call returns early. The event
                    // stays queued and may still run later.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        // The event's failure is rethrown on the caller's thread, so it surfaces where the event
        // was submitted.
        if (event.error instanceof RuntimeException) {
            throw (RuntimeException) event.error;
        } else if (event.error instanceof Error) {
            throw (Error) event.error;
        }
    }

    /**
     * Lets the thread end once the events queued so far have run, and waits for it.
     */
    public void finish() {
        synchronized (mEventQueue) {
            mFinished = true;
            mEventQueue.notifyAll();
        }
        // Join is skipped on the render thread itself, because a thread joining itself never
        // returns.
        if (Thread.currentThread() != mThread) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void loop() {
        createContext();
        while (true) {
            Event event;
            synchronized (mEventQueue) {
                // An interrupt counts as finish, so the events already queued still run before the
                // loop ends.
                while (mEventQueue.isEmpty() && !mFinished) {
                    try {
                        mEventQueue.wait();
                    } catch (InterruptedException e) {
                        mFinished = true;
                    }
                }
                // The queue can only be empty here once finished, so every queued event runs
                // before exit.
                if (mEventQueue.isEmpty()) {
                    break;
                }
                event = mEventQueue.removeFirst();
            }

            try {
                event.runnable.run();
            } catch (Throwable t) {
                // Catching everything keeps one failing event from killing the thread or leaving
                // its caller waiting forever.
                event.error = t;
            }

            synchronized (mEventQueue) {
                event.done = true;
                mEventQueue.notifyAll();
            }
        }
        releaseContext();
    }

    private void createContext() {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Failures here are only logged. The thread goes on serving events, which then run without
        // a current context.
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize failed");
            return;
        }

        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEglDisplay, attribList, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            Log.e(TAG, "no RGBA8888 ES2 pbuffer config");
            return;
        }

        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        // A 1x1 pbuffer is enough, because the context needs some surface to be made current.
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, configs[0], surfaceAttribs, 0);
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            Log.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return;
        }

        // measured here, so threads without a context get the real limit
        TextureUtil.getMaxTextureSize();
    }

    private void releaseContext() {
        if (mEglDisplay == null || mEglDisplay.equals(EGL14.EGL_NO_DISPLAY)) {
            return;
        }
        // Unbinding first lets the surface and context be destroyed at once rather than deferred
        // while they are current.
        EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (mEglSurface != null && !mEglSurface.equals(EGL14.EGL_NO_SURFACE)) {
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
        }
        if (mEglContext != null && !mEglContext.equals(EGL14.EGL_NO_CONTEXT)) {
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
        }
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(mEglDisplay);
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
    }
}
