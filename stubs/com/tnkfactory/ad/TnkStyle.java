package com.tnkfactory.ad;

/**
 * Stand-in for the TNK ad SDK's TnkStyle: the offer wall's display switches.
 */
public class TnkStyle {

    public static class AdWall {
        public static boolean showProgress = true;

        public static class Detail {
            public static boolean showProgress = true;
        }
    }
}
