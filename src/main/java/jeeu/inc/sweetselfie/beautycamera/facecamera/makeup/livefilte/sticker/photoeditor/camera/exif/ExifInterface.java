/*
 * Carries a fixed set of EXIF tags from one JPEG to a newly written one, using the platform reader
 * and writer. readExif, from bytes or from a file path, replaces the held tags with those the
 * source has from the TAGS list. writeExif compresses a bitmap to a JPEG file, then opens that
 * file again to set the held tags and save them. getOrientation and setOrientation convert between
 * degrees and EXIF orientation codes in the same map. This means a rotation set after reading is
 * what writeExif stores. Tags never read stay out of the written file.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.camera.exif;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the EXIF tags of one picture (orientation, time, camera, exposure, location) and writes
 * them into another, on the platform's android.media.ExifInterface.
 */
public class ExifInterface {
    /**
     * Only these tags are copied. Any other tag in the source picture is dropped.
     */
    private static final String[] TAGS = {
            android.media.ExifInterface.TAG_ORIENTATION,
            android.media.ExifInterface.TAG_DATETIME,
            android.media.ExifInterface.TAG_DATETIME_ORIGINAL,
            android.media.ExifInterface.TAG_MAKE,
            android.media.ExifInterface.TAG_MODEL,
            android.media.ExifInterface.TAG_FLASH,
            android.media.ExifInterface.TAG_FOCAL_LENGTH,
            android.media.ExifInterface.TAG_EXPOSURE_TIME,
            android.media.ExifInterface.TAG_F_NUMBER,
            android.media.ExifInterface.TAG_ISO_SPEED_RATINGS,
            android.media.ExifInterface.TAG_WHITE_BALANCE,
            android.media.ExifInterface.TAG_GPS_LATITUDE,
            android.media.ExifInterface.TAG_GPS_LATITUDE_REF,
            android.media.ExifInterface.TAG_GPS_LONGITUDE,
            android.media.ExifInterface.TAG_GPS_LONGITUDE_REF,
            android.media.ExifInterface.TAG_GPS_ALTITUDE,
            android.media.ExifInterface.TAG_GPS_ALTITUDE_REF,
            android.media.ExifInterface.TAG_GPS_TIMESTAMP,
            android.media.ExifInterface.TAG_GPS_DATESTAMP,
    };
    /**
     * This is the JPEG quality on the 0 to 100 scale of Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 95;

    /**
     * Each value is the string the platform returned, keyed by tag name. It is written back
     * unchanged.
     */
    private final Map<String, String> mTags = new HashMap<>();

    public void readExif(byte[] jpeg) throws IOException {
        read(new android.media.ExifInterface(new ByteArrayInputStream(jpeg)));
    }

    public void readExif(String path) throws IOException {
        read(new android.media.ExifInterface(path));
    }

    private void read(android.media.ExifInterface exif) {
        // The map is emptied first, so a tag missing from this picture does not survive from an
        // earlier read.
        mTags.clear();
        for (String tag : TAGS) {
            String value = exif.getAttribute(tag);
            // Tags absent from the source are left out of the map rather than stored as null.
            if (value != null) {
                mTags.put(tag, value);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG file carrying the tags held.
     */
    public void writeExif(Bitmap bitmap, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            // A failed compress becomes an IOException, so the tags are never written to an
            // incomplete file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot compress to " + path);
            }
        } finally {
            // The stream is closed before the file is reopened, so the EXIF writer sees the whole
            // JPEG.
            out.close();
        }
        android.media.ExifInterface exif = new android.media.ExifInterface(path);
        for (Map.Entry<String, String> tag : mTags.entrySet()) {
            exif.setAttribute(tag.getKey(), tag.getValue());
        }
        // Nothing reaches the file until this call, so an exception from setAttribute leaves the
        // JPEG without the tags.
        exif.saveAttributes();
    }

    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) a viewer applies to show the picture
     * upright.
     */
    public int getOrientation() {
        String value = mTags.get(android.media.ExifInterface.TAG_ORIENTATION);
        // A missing tag counts as normal. A value that is not a number makes Integer.parseInt
        // throw NumberFormatException.
        int orientation = value == null ? android.media.ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(value);
        switch (orientation) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Flip and transpose codes, and any unknown code, give 0.
            default:
                return 0;
        }
    }

    public void setOrientation(int degrees) {
        int orientation;
        // Any angle is normalised into 0 to 359 first. For example, -90 becomes (-90 + 360) % 360
        // = 270, and 450 becomes 90. An angle that is not a multiple of 90, such as 45, stores
        // normal orientation.
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                orientation = android.media.ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = android.media.ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = android.media.ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                orientation = android.media.ExifInterface.ORIENTATION_NORMAL;
        }
        // The code is stored as a decimal string, the same form read from a file, so
        // getOrientation reads it back. It reaches a file only through writeExif.
        mTags.put(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
    }
}
