package com.milevex.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Event names, parameter keys and values for analytics events, kept as constants so every caller
 * sends the same strings.
 */
public class FirebaseTracker {

    /**
     * Event names. Changing a value changes the name that every caller passes, so existing names
     * should stay as they are.
     */
    public static class Event {
        // Screen
        public static final String SCREEN_CAMERA = "Screen_Camera";
        public static final String SCREEN_GALLERY = "Screen_Gallery";
        public static final String SCREEN_VIDEO = "Screen_Video";

        public static final String CAPTURE = "Capture";

        // Camera
        public static final String RECORDING = "Recording";

        //설정 클릭 이벤트
        public static final String SETTING_CLICK = "Setting_Click";

        //nativeAD 클릭 이벤트
        public static final String HOMEAD_CLICK = "HomeAD_Click";

        //nativeAD Imp이벤트
        public static final String HOMEAD_IMP = "HomeAD_IMP";


        //갤러리 nativeAD Imp이벤트
        public static final String GALLERYAD_IMP = "GalleryAD_IMP";


        //갤러리 nativeAD 클릭 이벤트
        public static final String GALLERYAD_CLICK = "GalleryAD_Click";

        public static final String END_AD_Close = "EndAD_Close";

        public static final String END_AD_IMP = "EndAD_IMP";

        public static final String END_AD_CLICK = "EndAD_Click";

        //카메라 멥카롱 이벤트
        public static final String MACARONCAM_CLICK = "MacaronCam_Click";

        //에디터 멥카롱 이벤트
        public static final String MACARONEDIT_CLICK = "MacaronEdit_Click";

        //갤러리 멥카롱 이벤트
        public static final String MACARONGALLERY_CLICK = "MacaronGallery_Click";

        //동영상 멥카롱 이벤트
        public static final String MACARONVIDEO_CLICK = "MacaronVideo_Click";

        //카메라 시작 설정 이벤트
        public static final String START_CAMERA_ON = "StartCameraOn";

        //디데이 감지 이벤트
        public static final String DDAY_MENU_CLICK = "DdayMenu_Click";

        //편집 조절 이벤트
        public static final String EDIT_ADJUST_CLICK = "EditAdjust_Click";

        // 조절 뷰 edit beauty click
        public static final String EDIT_BEAUTY_CLICK = "EditBeauty_Click";

        //잘라내기 클릭
        public static final String EDIT_CROP_CLICK = "EditCrop_Click";

        //잘라내기 완료
        public static final String EDIT_CROP_DONE = "EditCrop_Done";

        //회전 tab 클릭
        public static final String EDIT_ROTATION_CLICK = "EditRotation_Click";

        // 그림 tab 클릭
        public static final String EDIT_DRAWING_CLICK = "EditDrawing_Click";



    }

    /**
     * Parameter keys paired with the event names above, e.g. sendEvent(context, Event.CAPTURE,
     * Param.AFTER_CAPTURE, value).
     */
    public static class Param {
        /**
         * Keys are case-sensitive strings; BEAUTY is lower case, unlike the rest.
         */
        public static final String CAMERA = "Camera";

        //공통 파라미터
        public static final String ADS = "ADPlatform";

        //공통 파라미터
        public static final String DESCRIPTION = "Description";

        //공통 파라미터
        public static final String AD_TITLE = "ADTitle";

        //카메라 오디오 설정 이벤트
        public static final String SHUTTER_MUTE = "ShutterMute";

        // 바뀐 화면 layout
        public static final String SCREEN_LAYOUT = "ScreenLayout";

        //촬영 후 선택 이벤트
        public static final String AFTER_CAPTURE = "AfterCapture";

        //디데이 감지 이벤트
        public static final String DDAY = "Dday";

        //편집 필터 클릭 이벤트
        public static final String FILTER = "Filter";

        // 바꾼 crop 비율
        public static final String CROP_RATIO = "CropRatio";

        // 바꾼 crop size
        public static final String CROP_SIZE = "CropSize";

        // 뷰티 편집 파라미터 beauty
        public static final String BEAUTY = "beauty";

    }

    /**
     * Fixed parameter values, for cases where a value is a constant rather than user data.
     */
    public static class Value {
        public static final String DEFAULT_AD = "Default AD";

    }

    public static void sendTestEvent(Context context) {
        sendEvent(context, "Test_Event");
    }

    public static void sendEvent(Context context, String event) {
        sendEvent(context, event, (Bundle) null);
    }

    /**
     * Single key/value form; use the Bundle overload to send several parameters with one event.
     */
    public static void sendEvent(Context context, String event, String param, String value) {
        Bundle params = new Bundle();
        params.putString(param, value);
        sendEvent(context, event, params);
    }

    /**
     * Takes a Bundle so one event can carry several parameter pairs.
     */
    public static void sendEvent(Context context, String event, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    public static void setCurrentScreen(Activity activity, String screen) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screen, null);
    }
}
