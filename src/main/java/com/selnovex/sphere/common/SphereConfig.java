package com.selnovex.sphere.common;

import android.content.Context;

import com.selnovex.sphere.util.LogUtil;

public class SphereConfig {

	/**
	 * Read on every URL build, so a switch applies to the next request.
	 */
	public static boolean USE_TEST_SERVER = false;
	public static boolean OFFLINE_TEST = false;

	/**
	 * 실서버 접속 주소
	 */
	private static final String SPHERE_SERVER_URL = "https://api-ad.example";

	/**
	 * 테스트 서버 접속 주소
	 */
	private static String SPHERE_TEST_SERVER_URL = "https://api-adtest.example";


	/**
	 * 설치된 앱정보 수집을 위한 유효기간(일단위)
	 */
	public final static int INSTALL_DAY_LIMIT = 7;

	/**
	 * 설치 앱 리스트 업로드하기 위한 설치 시간 차이
	 */
	public final static long INSTALL_TIME_LIMIT = INSTALL_DAY_LIMIT * (24 * 60 * 60 * 1000L);

	/**
	 * 설치 앱 정보 URL
	 *
	 * @param context
	 * @return 설치 앱 정보 URL
	 */
	public static String getServerAppsUrl(Context context) {
		return getServerUrl() + "/adid/apps";
	}

	/**
	 * ADID URL에 target과 appKey 질의변수를 추가하여 Return한다.
	 *
	 * @param target API target
	 * @return URL
	 */
	public static String getAdidServerUrlWithAppKey(Context context, String target) {
		// Resulting shape: <server>/adid/<ADID>/<target>?appKey=<appKey>.
		return getServerUrlWithADID(context) + "/" + target + "?" + queryParamAppKey(context);
	}

	/**
	 * ADID를 포함한 서버 URL 생성
	 *
	 * @param context
	 * @return ADID를 포함한 URL
	 */
	private static String getServerUrlWithADID(Context context) {
		String serverUrl = getServerUrl() + "/adid/" + SphereIdManager.getInstance().getADID(context);
		return serverUrl;
	}

	/**
	 * 사용할 서버환경 URL 리턴 (실서버, 테스트서버)
	 *
	 * @return API서버 URL
	 */
	public static String getServerUrl() {
		// Chooses the base URL at call time from USE_TEST_SERVER.
		return USE_TEST_SERVER ? SPHERE_TEST_SERVER_URL : SPHERE_SERVER_URL;
	}

	/**
	 * appKey 질의변수
	 */
	private static String queryParamAppKey(Context context) {
		return "appKey=" + SphereIdManager.getInstance().getAppKey(context);
	}

	/**
	 * 사용서버를 지정
	 * 컴파일 후 코드에서 서버를 변경할 수 있다.
	 *
	 * @param isUse 테스트서버를 사용할지 여부, true: 테스트서버 사용
	 */
	public static void useTestServer(boolean isUse) {
		USE_TEST_SERVER = isUse;
	}

	/**
	 * 테스트서버 주소를 지정 (예: 로컬 서버 http://127.0.0.1:8080)
	 * useTestServer(true)와 함께 사용한다.
	 *
	 * @param url 테스트서버 URL
	 */
	public static void setTestServerUrl(String url) {
		SPHERE_TEST_SERVER_URL = url;
	}

	/**
	 * 지금 테스트서버를 연결해야 하는 상황인가를 리턴
	 *
	 * @return boolean
	 */
	public static boolean isTestServer() {
		return USE_TEST_SERVER;
	}

	/**
	 * 개발폰과 서버간 요청/응답없이 오프라인 테스트
	 *
	 * @param isTest
	 */
	public static void setOfflineTestMode(boolean isTest) {
		OFFLINE_TEST = isTest;
	}

	/**
	 * 디버깅 모드 설정
	 *
	 * @param isDebug
	 */
	public static void setIsDebug(boolean isDebug) {
		LogUtil.setIsDebug(isDebug);
	}
}
