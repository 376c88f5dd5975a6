/*
 * Keeps three identifiers in a lazily created singleton: an app key from the manifest meta-data,
 * an advertising id fetched from Google Play services over raw binder calls, and a local id that
 * is stored once it is made. Each getter fills its field once under double-checked locking.
 * getADID first restores the advertising id and the limit-ad-tracking flag from SpherePreference,
 * then refreshes them through updateADID on SphereExecutor or on the calling thread. updateADID
 * writes changed values back to SpherePreference, so a later process starts from the latest reply.
 */
package com.selnovex.sphere.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnovex.sphere.util.AppUtil;
import com.selnovex.sphere.util.LogUtil;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SphereIdManager {
    private final static String TAG = SphereIdManager.class.getSimpleName();

    private static final String SPHERE_APP_KEY = "sphere_app_key";

    /**
     * Null means not loaded yet, so the matching getter tries again on its next call. These fields
     * are written under synchronized(this) but are first read without the lock.
     */
    private String mTDID = null;
    private String mGAID = null;
    private String mAppKey = null;
    private boolean mLimitAdTrackingEnabled = false;

    private static volatile SphereIdManager sInstance;
    public static SphereIdManager getInstance() {
        if(sInstance == null) {
            synchronized (SphereIdManager.class) {
                if(sInstance == null)
                    sInstance = new SphereIdManager();
            }
        }
        return sInstance;
    }

    /**
     * appKey, adid, ad_key
     */
    public void insertJsonWithIds(Context context, JSONObject object) throws JSONException {
        object.put("adid", getADID(context));
        object.put("appKey", getAppKey(context));
        object.put("ad_key", getTDID(context));
    }

    /**
     * Sources in order: the stored id, else one made from the in-memory advertising id by
     * AppUtil.caesar, else a random UUID. A new id is written back at once so it stays the same on
     * later runs. This method reads mGAID but never calls getADID.
     */
    public String getTDID(Context context) {
        if(mTDID == null) {
            synchronized (this) {
                if(mTDID == null) {
                    mTDID = SpherePreference.readTdid(context);
                    if(mTDID == null) {
                        if(mGAID != null) {
                            mTDID = AppUtil.caesar(mGAID, 5);
                        } else {
                            mTDID = UUID.randomUUID().toString();
                        }
                        LogUtil.d(TAG, "td id: " + mTDID);
                        SpherePreference.writeTdid(context, mTDID);
                    }
                }
            }
        }
        return mTDID;
    }

    /**
     * ai.metaData is null when the manifest has no meta-data, and the resulting
     * NullPointerException is caught. On any failure mAppKey stays null, so every later call
     * repeats the lookup and logs the error again.
     */
    public String getAppKey(Context context) {
        if(mAppKey == null) {
            synchronized (this) {
                if(mAppKey == null) {
                    try {
                        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        Bundle aBundle = ai.metaData;
                        mAppKey = aBundle.getString(SPHERE_APP_KEY);
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtil.e(TAG, "Failed to load app key, NameNotFound: " + e.getMessage());
                    } catch (NullPointerException e) {
                        LogUtil.e(TAG, "Failed to load SPHERE_APP_KEY, NullPointer: " + e.getMessage());
                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                    }
                    if (mAppKey != null) {
                        LogUtil.d(TAG, "app key: " + mAppKey);
                    } else {
                        LogUtil.ee(TAG, "App Key is not valid. write your valid App Key in AndroidManifest.xml");
                    }
                }
            }
        }
        return mAppKey;
    }

    /**
     * Can return null. With nothing stored and a main-thread caller, the refresh runs later, and
     * any call made before it finishes reads preferences again and queues another refresh.
     */
    public String getADID(final Context context) {
        if(mGAID == null) {
            synchronized (this) {
                if(mGAID == null) {
                    mGAID = SpherePreference.readAdid(context);
                    mLimitAdTrackingEnabled = SpherePreference.readLimitAdTrackingEnabled(context);
                    // getAdvertisingIdInfo throws on the main thread, so a refresh from there
                    // always goes to SphereExecutor. It also goes there when a cached id already
                    // exists. Only a background caller with no cached id blocks here until the
                    // service replies or the wait for it times out.
                    if(isReadyADID() || Looper.myLooper() == Looper.getMainLooper()) {
                        SphereExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                updateADID(context);
                            }
                        });
                    } else {
                        updateADID(context);
                    }
                    LogUtil.d(TAG, "ad id: " + mGAID);
                }
            }
        }
        return mGAID;
    }

    public boolean isLimitAdTrackingEnabled() {
        return mLimitAdTrackingEnabled;
    }

    public boolean isReadyADID() {
        return mGAID != null;
    }

    /**
     * Blocks while the service is bound and queried, including a wait of up to 10 seconds for the
     * connection. An exception is only logged and leaves both cached values unchanged.
     */
    public void updateADID(Context context) {
        long startTime = System.currentTimeMillis();
        AdInfo adInfo = null;
        try {
            adInfo = getAdvertisingIdInfo(context);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        if(adInfo != null) {
            synchronized (this) {
                String id = adInfo.getId();
                // A null or empty id never replaces a known one, and the preference is written
                // only on a change: the same id returned twice causes no second write.
                if(id != null && !id.isEmpty() && !id.equals(mGAID) ) {
                    mGAID = id;
                    SpherePreference.writeAdid(context, mGAID);
                }

                // The flag is taken from every reply, even one whose id was rejected above.
                boolean enableLAT = adInfo.isLimitAdTrackingEnabled();
                if(enableLAT != mLimitAdTrackingEnabled) {
                    mLimitAdTrackingEnabled = enableLAT;
                    SpherePreference.writeLimitAdTrackingEnabled(context, mLimitAdTrackingEnabled);
                }
            }
        }
        long elapsedTime = System.currentTimeMillis() - startTime;
        LogUtil.d(TAG, "updateADID, spend time: " + elapsedTime);
    }

    /**
     * Fails by throwing, never by returning null. It throws IllegalStateException on the main
     * thread, the package manager's NameNotFoundException when com.android.vending is missing,
     * IOException when binding is refused or the connection times out, and RemoteException from
     * either call. The finally block unbinds after both reads, on success and on failure.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // getBinder blocks until onServiceConnected runs or its wait times out, and that callback
        // arrives on the main thread, so waiting there would never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            boolean hasBind = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (hasBind) {
                AdvertisingInterface adInterface =
                        new AdvertisingInterface(connection.getBinder());
                return new AdInfo(adInterface.getId(),
                        adInterface.isLimitAdTrackingEnabled(true));
            }
        } catch (Exception exception) {
            throw exception;
        } finally {
            context.unbindService(connection);
        }

        throw new IOException("Google Play connection failed");
    }

    /**
     * Provides the developer with advertisement id and ad tracking status.
     */
    static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * {@link ServiceConnection} to Google Play Services.
     */
    private final static class AdvertisingConnection implements ServiceConnection {
        /**
         * Set by the first getBinder call, after which a second call throws IllegalStateException,
         * so each connection object serves one lookup.
         */
        boolean retrieved = false;
        private final LinkedBlockingQueue<IBinder> queue =
                new LinkedBlockingQueue<IBinder>(1);

        /**
         * Hands the binder to the thread waiting in getBinder. If the put is interrupted, the
         * binder is dropped and that wait ends in the timeout.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (InterruptedException e) {
                // nothing...
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // nothing...
        }

        public IBinder getBinder() throws InterruptedException, IOException {
            if (this.retrieved) throw new IllegalStateException();
            this.retrieved = true;
            // Blocks until the service connects, for at most 10 seconds.
            IBinder binder = this.queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) throw new IOException("Google Play connection timed out");
            return binder;
        }
    }

    /**
     * {@link IInterface} for ad interface
     */
    private final static class AdvertisingInterface implements IInterface {
        private IBinder binder;

        public AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        /**
         * readException turns an error reported by the service into a local exception before the
         * string is read. Both parcels are recycled in finally, even when transact throws.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        /**
         * Sends defaultHint as 1 or 0 after the interface token, and treats any nonzero int in the
         * reply as true.
         */
        public boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(defaultHint ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }
}
