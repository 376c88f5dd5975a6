package com.selnovex.sphere.analytics.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.selnovex.sphere.analytics.common.AnalyticsConfig;
import com.selnovex.sphere.analytics.database.SessionDatabase;
import com.selnovex.sphere.analytics.util.AnalyticsUtil;
import com.selnovex.sphere.util.LogUtil;

import org.json.JSONObject;

/**
 * Tracker of Session data.
 */
public class SessionTracker {

	private static final String TAG = "SessionTracker";

	/**
	 * internal message.
	 */
	private static final int ACTIVITY_STARTED = 2;
	private static final int ACTIVITY_STOPPED = 3;
	private static final int LOG_EVENT        = 4;

	/**
	 * Double-checked locking. The field is volatile so another thread never sees a partly built
	 * instance.
	 */
	private static volatile SessionTracker sInstance;
	private Context mContext;
	private Handler mHandler;

	private SessionDatabase mDatabase;
	private Session mSession;
	private long mScreenId;
	private int mStackCount = 0;

	/**
	 * Gets instance of SessionTracker.
	 *
	 * @param context A context.
	 * @return instance of SessionTracker.
	 */
	public static SessionTracker getInstance(Context context) {
		if (sInstance == null) {
			synchronized (SessionTracker.class) {
				if (sInstance == null) {
					// Holds the application context rather than the caller's, so an Activity
					// passed in is not kept alive by the singleton.
					sInstance = new SessionTracker(
						context.getApplicationContext());
				}
			}
		}
		return sInstance;
	}

	private SessionTracker(Context context) {
		mContext = context;
		mDatabase = SessionDatabase.getInstance(context);
		mSession = new Session(context, mDatabase);
		mScreenId = -1L;

		// The underscore methods run only on this one thread, in the order their messages were
		// sent, so mStackCount, mScreenId and mSession change on one thread.
		HandlerThread handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case ACTIVITY_STARTED:
						_onActivityStarted((Activity) msg.obj);
						break;
					case ACTIVITY_STOPPED:
						_onActivityStopped((Activity) msg.obj);
						break;
					case LOG_EVENT:
						if (msg.obj instanceof LogEventMessage) {
							_logEvent(((LogEventMessage)msg.obj).event,
								((LogEventMessage) msg.obj).param);
						}
						break;
				}
			}
		};
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Get session alive state.
	 *
	 * @return true if the session is alive.
	 */
	public synchronized boolean isSessionAlive() {
		return (mSession != null && mSession.isSessionAlive());
	}

	/**
	 * Activity started action from external.
	 * @param activity the activity started.
	 */
	public void onActivityStarted(Activity activity) {
		mHandler.sendMessage(mHandler.obtainMessage(ACTIVITY_STARTED, activity));
	}

	/**
	 * Activity stopped action from external.
	 * @param activity the activity stopped.
	 */
	public void onActivityStopped(Activity activity) {
		mHandler.sendMessage(mHandler.obtainMessage(ACTIVITY_STOPPED, activity));
	}

	/**
	 * Request to log an event for Analytics.
	 * @param event the event name.
	 * @param param the event parameter in JSON format
	 */
	public void logEvent(String event, JSONObject param) {
		mHandler.sendMessage(mHandler.obtainMessage(LOG_EVENT, new LogEventMessage(event, param)));
	}

	/**
	 * Get current session id, or -1 if there is no session.
	 *
	 * @return session id.
	 */
	private long getSessionIdAnyway() {
		return (mSession != null) ? mSession.getSessionId()
			: -1L;
	}

	private void _onActivityStarted(Activity activity) {

		// Counts activities started but not yet stopped. It is raised before the collection check
		// so that stops still balance while collection is disabled.
		++mStackCount;

		// Checks analytics collection mode
		if (!AnalyticsConfig.collectionEnabled) {
			LogUtil.e(TAG, "Analytics data collection disabled.");
			if (mSession != null) {
				// Clear session data in the database.
				mDatabase.clearAllSession();
				// With no session, _logEvent drops events until the next started activity creates
				// a new one.
				mSession = null;
			}
			return;
		}

		if (mSession == null) {
			mSession = new Session(mContext, mDatabase);
		}
		if (mSession != null) {
			long timestamp = AnalyticsUtil.currentTimestamp();
			// Start the session.
			mSession.startSession(timestamp);

			// Make current screen info
			if (activity != null && isSessionAlive()) {
				// End the last screen if necessary.
				if (mScreenId >= 0) {
					// A new activity starts before the previous one stops, so its open screen is
					// closed here.
					mDatabase.endScreen(mScreenId, timestamp);
					mScreenId = -1L;
				}
				String name = activity.getClass().getSimpleName();
				// Writes the new screen to the database.
				mScreenId = mDatabase.startScreen(
														name,
														timestamp,
														getSessionIdAnyway());
			}
		}
	}

	private void _onActivityStopped(Activity activity) {

		--mStackCount;

		// Only the last stop ends the screen and the session. During a switch the next activity
		// starts first, so the count does not reach zero.
		if (mStackCount == 0) {
			if (isSessionAlive()) {
				long timestamp = AnalyticsUtil.currentTimestamp();
				// End Current screen info.
				mDatabase.endScreen(mScreenId, timestamp);
				mScreenId = -1L;

				// End Current session info.
				mSession.endSession(timestamp);

				// Schedule to upload analytics data.
				AnalyticsUploader.startUploadService(mContext, AnalyticsConfig.sessionTimeout);
			}
		} else if (mStackCount < 0) {
			// A stop with no matching start; it is only logged.
			LogUtil.e(TAG, "activity stack count: " + mStackCount);
		}
	}

	private void _logEvent(String eventName, JSONObject param) {
		if (mSession != null) {
			try {
				long timestamp = AnalyticsUtil.currentTimestamp();
				// Checks the session state.
				if (!mSession.isSessionAlive(timestamp)) {
					// An event outside the alive window starts a new session or resumes the old
					// one, so it still gets a session id.
					mSession.startSession(timestamp);
				}
				if (mSession.isSessionAlive(timestamp)) {
					// Write an event data to the database.
					mDatabase.addCustomEvent(eventName, timestamp,
						(param != null) ? param.toString()
							: new JSONObject().toString(),
						this.getSessionIdAnyway());
					LogUtil.v(TAG, "logEvent: " + eventName);
					LogUtil.d(TAG, "param=" + param);
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}
		}
	}

	/**
	 * API Request Message for Log event.
	 */
	private class LogEventMessage {
		String event;
		JSONObject param;

		private LogEventMessage(String event, JSONObject param) {
			this.event = event;
			this.param = param;
		}
	}

	/**
	 * Session recorder.
	 */
	private class Session {
		private Context mContext;
		private SessionDatabase mDatabase;
		private long mSessionId;
		private long mStartTime;
		private long mEndTime;

		public Session(Context context, SessionDatabase database) {
			mContext = context;
			mDatabase = database;

			mSessionId = -1L;
			mStartTime = 0;
			mEndTime = 0;
		}

		/**
		 * Get current session id.
		 *
		 * @return session id.
		 */
		public long getSessionId() {
			return mSessionId;
		}

		/**
		 * Start a session recording.
		 *
		 * @param timestamp Timestamp value.
		 */
		public void startSession(long timestamp) {
			// A new session stores start == end, which isSessionAlive reads as open with no
			// deadline.
			if (mSessionId < 0) {
				// New session
				mStartTime = timestamp;
				mEndTime = mStartTime;
				// Start the new session.
				mSessionId = mDatabase.startSession(mEndTime, mEndTime);

				LogUtil.v(TAG, "Start App Session");
				LogUtil.d(TAG, toString());
			} else {
				// The session is still open, so a repeated start keeps the same id and times.
				if (mStartTime == mEndTime) {
					; // just extend
				} else {
					// After endSession, mEndTime is the stop time plus sessionTimeout. With a stop
					// at 1000 and a timeout of 30000, a start at 20000 resumes the same id and a
					// start at 40000 opens a new one.
					if (timestamp > mEndTime) {
						// start a new session
						mStartTime = timestamp;
						mEndTime = mStartTime;
						mSessionId = mDatabase.startSession(mEndTime, mEndTime);

						LogUtil.v(TAG, "Start App Session");
						LogUtil.d(TAG, toString());
					} else {
						// resume
						mEndTime = mStartTime;
						mDatabase.endSession(mSessionId, mEndTime);

						LogUtil.v(TAG, "Resume App Session");
						LogUtil.d(TAG, toString());
					}
				}
			}
		}

		/**
		 * Stop a session recording.
		 *
		 * @param timestamp Timestamp value.
		 */
		public void endSession(long timestamp) {
			if (mSessionId >= 0) {
				// Check isFirst Tag
				if (AnalyticsConfig.isFirst) {
					// isFirst and referrer are written to the first session ended after they are
					// set, then cleared so later sessions do not repeat them.
					mDatabase.setIsFirst(
						SessionTracker.this.mSession.getSessionId(), true);
					AnalyticsConfig.setIsFirst(mContext, false);
				}
				// Check Referrer
				if (AnalyticsConfig.referrer != null) {
					mDatabase.setReferrer(
												 SessionTracker.this.mSession.getSessionId(),
												 AnalyticsConfig.referrer);

					AnalyticsConfig.setReferrer(null);
				}

				// The in-memory end is the resume deadline, while the database gets the actual
				// stop time.
				mEndTime = timestamp + AnalyticsConfig.sessionTimeout;
				mDatabase.endSession(mSessionId, timestamp);
				LogUtil.v(TAG, "End App Session");
				LogUtil.d(TAG, toString());
			}
		}

		/**
		 * Clear session data, reset.
		 */
		public void expire() {
			mSessionId = -1L;
			mStartTime = 0;
			mEndTime = 0;
		}

		/**
		 * 현재 시간을 기준으로 유효한 세션 구간인지
		 *
		 * @return 유효한 세션 구간이면 true
		 */
		public boolean isSessionAlive() {
			return isSessionAlive(AnalyticsUtil.currentTimestamp());
		}

		/**
		 * timestamp가 유효한 세션 구간인지
		 *
		 * @param timestamp
		 * @return 유효한 세션 구간이면 true
		 */
		public boolean isSessionAlive(long timestamp) {
			// A negative id means no session. start == end means open and alive at any timestamp.
			if (mSessionId < 0) {
				return false;
			}
			if (mStartTime == mEndTime) {
				return true;
			}

			return (timestamp <= mEndTime);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			return sb.append("Session:")
				       .append(mSessionId)
				       .append(":").append(mStartTime)
				       .append(":").append(mEndTime)
				       .toString();
		}
	}
}
