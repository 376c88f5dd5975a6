package com.renlarex.jdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.define.J_ReturnType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Test
    public void nv21RoundTripKeepsColoursAndRefusesOtherFormats() {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.rgb(200, 150, 100)};
        Bitmap src = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 2; y++) {
                src.setPixel(x, y, colours[x / 2]);
            }
        }
        JBitmap nv21 = new JBitmap(8, 2, 1026, 0);
        assertEquals(J_ReturnType.OK, BitmapUtil.convert(nv21, src));
        Bitmap back = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        assertEquals(J_ReturnType.OK, BitmapUtil.convert(back, nv21));
        for (int x = 0; x < 8; x++) {
            int c = colours[x / 2];
            int d = back.getPixel(x, 1);
            assertTrue(Math.abs(Color.red(c) - Color.red(d)) <= 3
                    && Math.abs(Color.green(c) - Color.green(d)) <= 3
                    && Math.abs(Color.blue(c) - Color.blue(d)) <= 3);
        }
        assertTrue(J_ReturnType.error(BitmapUtil.convert(back, new JBitmap(8, 2, 257, 0))));
    }
}
