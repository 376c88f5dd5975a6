package com.milevex;

/**
 * The store this build is published on.
 */
public class StoreInfo {

	private static final boolean PLAY_STORE = true;

	public static boolean isPlayStore() {
		return PLAY_STORE;
	}

	public static boolean isOneStore() {
		return !PLAY_STORE;
	}
}
