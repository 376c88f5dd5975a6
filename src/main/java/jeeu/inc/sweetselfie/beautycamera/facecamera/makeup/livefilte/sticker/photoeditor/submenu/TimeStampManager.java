/*
 * Builds the list of timestamp overlays and renders a chosen one into a bitmap. Six built-in clock
 * formats sit in a static array and always come first in the list. User D-day entries follow them
 * and are read from and written to AppSettings, which is handed only editable (D_DAY) entries.
 * Each TimeStamp turns its pattern and the current time into multi-line text and gives each line
 * its own font size. It then builds one StaticLayout per line and stacks them into a padded
 * transparent bitmap, recording the font colour used along the way.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.AppSettings;
import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.AppUtil;

public class TimeStampManager {
    private static final String TAG = "TimeStampManager";

    /**
     * Per-line font sizes before scaling; each is multiplied by FONT_SCALE, so L draws at 51 px
     * and S at 30 px.
     */
    public static final float TIME_FONT_SIZE_L = 17f;
    public static final float TIME_FONT_SIZE_S = 10f;
    /**
     * Width in pixels of every line layout and the minimum bitmap width; LAYOUT_PADDING_V is added
     * both above and below the stacked lines.
     */
    public static final int LAYOUT_WIDTH = 360;
    public static final int LAYOUT_PADDING_V = 15;
    public static final float FONT_SCALE = 3f;

    /**
     * Built-in clock formats; each string is a SimpleDateFormat pattern whose newlines split it
     * into lines sized by the matching array entry. They are DATE_TIME stamps, so
     * storeTimeStampList never keeps them.
     */
    private static TimeStamp[] mTimeStampDefault = new TimeStamp[] {
            new TimeStamp("a hh:mm", new float[] {TIME_FONT_SIZE_L}),
            new TimeStamp("hh:mm a\nEEEE", new float[] {TIME_FONT_SIZE_L, TIME_FONT_SIZE_S}),
            new TimeStamp("a hh:mm\nMMM dd, yyyy", new float[] {TIME_FONT_SIZE_L, TIME_FONT_SIZE_S}),
            new TimeStamp("EEEE\nMMM dd, yyyy", new float[] {TIME_FONT_SIZE_L, TIME_FONT_SIZE_S}),
            new TimeStamp("MMM dd, yyyy\nEEEE", new float[] {TIME_FONT_SIZE_L, TIME_FONT_SIZE_S}),
            new TimeStamp("a hh:mm\nEEEE\nMMM dd, yyyy", new float[] {TIME_FONT_SIZE_S, TIME_FONT_SIZE_S, TIME_FONT_SIZE_S}),
    };

    /**
     * Entries whose index in loadTimeStampList's result is below this count are the built-ins.
     */
    public static int getDefaultCount() {
        return mTimeStampDefault.length;
    }

    /**
     * Returns the built-ins followed by the saved entries, each rebuilt as a D_DAY TimeStamp with
     * the default three-line font sizes; the built-in instances themselves are added, not new
     * ones.
     */
    public static ArrayList<TimeStamp> loadTimeStampList(Context context) {
        ArrayList<TimeStamp> result = new ArrayList<TimeStamp>();
        for (TimeStamp timeStamp : mTimeStampDefault) {
            result.add(timeStamp);
        }
        for (TimeStampBase base : AppSettings.readTimeStampList(context)) {
            result.add(new TimeStamp(base));
        }
        return result;
    }

    /**
     * Keeps only non-null editable entries, so passing the full loaded list hands on just the
     * D-day items and drops the built-ins.
     */
    public static void storeTimeStampList(Context context, ArrayList<TimeStamp> list) {
        ArrayList<TimeStampBase> bases = new ArrayList<TimeStampBase>();
        for (TimeStamp base : list) {
            if (base != null && base.isEditable()) {
                bases.add(base);
            }
        }
        AppSettings.writeTimeStampList(context, bases);
    }

    /**
     * Seeds starter D-day entries chosen by locale and writes only these through
     * storeTimeStampList.
     */
    public static void addDefaultTimeStamps(Context context) {
        ArrayList<TimeStamp> list = new ArrayList<>();
        // The Korean locale gets three titles, one with a fixed target date; entries without a
        // date report needInputDate as true.
        if (AppUtil.isKorean(context)) {
            list.add(new TimeStamp("2019 수능시험 날", "2018-11-15"));
            list.add(new TimeStamp("우리 사랑한 지~"));
            list.add(new TimeStamp("우리아이 처음 만난 날!"));
        } else {
            list.add(new TimeStamp("My birthday"));
            // Target is January 1 of the following year, e.g. current year Y gives "Y+1-01-01" in
            // the yyyy-MM-dd form that getDate parses.
            String newYearDate = String.format("%4d-01-01", Calendar.getInstance().get(Calendar.YEAR) + 1);
            list.add(new TimeStamp("Happy new year!", newYearDate));
        }
        storeTimeStampList(context, list);
    }

    /**
     * DATE_TIME formats the current time with its pattern; D_DAY counts days to or from a stored
     * target date and treats the pattern as a title.
     */
    public enum TimeStampType {DATE_TIME, D_DAY};

    /**
     * Fields read back from AppSettings: the pattern or title, the target date as a yyyy-MM-dd
     * string (null when not yet chosen), and the two D-day display flags.
     */
    public static class TimeStampBase {
        protected String mPattern;
        protected String mDate;
        protected boolean mShowTargetDate;
        protected boolean mStartFromToday = false;
    }

    public static class TimeStamp extends TimeStampBase {
        protected TimeStampType mType = TimeStampType.DATE_TIME;
        /**
         * Unscaled size per text line; lines past the end of the array fall back to 17 *
         * FONT_SCALE.
         */
        private float[] mFontSizesByLine;
        /**
         * Colour passed to the latest makeLayout call; isEqualFontColor compares against it.
         */
        private int mFontColor;

        protected static final String DDAY_TARGET_DATE = "MMM dd, yyyy";
        protected static final String DATE_FORMAT = "yyyy-MM-dd";

        /**
         * Shared by all instances for both formatting and parsing the stored dates.
         */
        private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

        public TimeStamp(String pattern, float[] fontSizes) {
            mType = TimeStampType.DATE_TIME;
            mPattern = pattern;
            mFontSizesByLine = fontSizes;
        }

        public TimeStamp(String pattern, Date date, boolean showTargetDate, boolean startFromToday) {
            this(pattern, dateFormat.format(date), showTargetDate, startFromToday);
        }

        /**
         * Delegates as a D_DAY stamp, then clears the date so needInputDate reports true until
         * update supplies one.
         */
        public TimeStamp(String pattern) {
            this(pattern, "");
            mDate = null;
        }

        /**
         * D-day with the target date shown and the count not started from today.
         */
        public TimeStamp(String pattern, String date) {
            this(pattern, date, true, false);
        }

        /**
         * Every constructor except the font-size one ends here, so each of them makes a D_DAY
         * stamp with small, large, small lines: title, count, target date.
         */
        public TimeStamp(String pattern, String date, boolean showTargetDate, boolean startFromToday) {
            mType = TimeStampType.D_DAY;
            mPattern = pattern;
            mFontSizesByLine = new float[] {TIME_FONT_SIZE_S, TIME_FONT_SIZE_L, TIME_FONT_SIZE_S};
            mDate = date;
            mShowTargetDate = showTargetDate;
            mStartFromToday = startFromToday;
        }

        /**
         * Rebuilds a stamp from stored fields; font sizes reset to the D-day default.
         */
        private TimeStamp(TimeStampBase base) {
            this(base.mPattern, base.mDate, base.mShowTargetDate, base.mStartFromToday);
        }

        public void logDate(String msg, Date date) {
            Log.d(TAG, msg + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
        }

        /**
         * Stores the date as yyyy-MM-dd, so any time of day in date is dropped.
         */
        public void update(String pattern, Date date, boolean showTargetDate, boolean startFromToday) {
            mPattern = pattern;
            mDate = dateFormat.format(date);
            mShowTargetDate = showTargetDate;
            mStartFromToday = startFromToday;
        }

        /**
         * Only D_DAY stamps are editable; this also decides which stamps storeTimeStampList keeps.
         */
        public boolean isEditable() {
            return mType != TimeStampType.DATE_TIME;
        }

        public boolean needInputDate() {
            return isEditable() && mDate == null;
        }

        public String getTitle() {
            return mPattern;
        }

        /**
         * Returns null when no date is set and also when the stored string fails to parse;
         * makeLayout then renders the placeholder text.
         */
        public Date getDate() {
            if (mDate == null) {
                return null;
            }
            Date date = null;
            try {
                date = dateFormat.parse(mDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date;
        }

        public boolean isShowTargetDate() {
            return mShowTargetDate;
        }

        public boolean isStartFromToday() {
            return mStartFromToday;
        }

        public Bitmap getTimeStampBitmap(Context context, Date now) {
            return getTimeStampBitmap(context, now, Color.WHITE);
        }

        /**
         * Builds per-line layouts with the given colour, then stacks them into one bitmap.
         */
        public Bitmap getTimeStampBitmap(Context context, Date now, int fontColor) {
            return makeFrameBitmap(makeLayout(context, now, fontColor));
        }

        public boolean isEqualFontColor(int color) {
            return color == mFontColor;
        }

        /**
         * TRANSPARENT makes isEqualFontColor false for any opaque colour until the next render.
         */
        public void resetFontColor() {
            mFontColor = Color.TRANSPARENT;
        }

        private TextPaint getPaint(Context context, float textSize, int fontColor) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(fontColor);
            textPaint.setTextSize(textSize);

            // Light grey shadow with 1 px blur, offset one pixel right and down, drawn under
            // fake-bold text.
            int shadowColor = 0xFFCFCFCF;
            textPaint.setShadowLayer(1f, 1f, 1f, shadowColor);
            textPaint.setFakeBoldText(true);

            // Sans-serif is applied only when a context is given; otherwise the paint keeps its
            // default typeface.
            if (context != null) {
                textPaint.setTypeface(Typeface.SANS_SERIF);
            }

            return textPaint;
        }

        private StaticLayout[] makeLayout(Context context, Date now, int fontColor) {
            mFontColor = fontColor;
            String text = null;
            // Clock formats use the US locale and are upper-cased, e.g. "a hh:mm" at 15:05 gives
            // "PM 03:05".
            if (mType == TimeStampType.DATE_TIME) {
                SimpleDateFormat sdf = new SimpleDateFormat(mPattern, Locale.US);
                text = sdf.format(now).toUpperCase(Locale.US);
            } else {
                String dPattern = mPattern;
                Date targetDate = getDate();
                if (targetDate != null) {
                    // Whole-day difference between now and the target, positive once the target
                    // has passed.
                    long dDay = getStartDay(now) - getStartDay(targetDate);
                    // Counting from today adds one on or after the target, e.g. dDay 0 becomes 1
                    // and shows "+ 1 Day" instead of "D-Day"; negative counts are unchanged.
                    if (mStartFromToday) {
                        if (dDay >= 0) {
                            dDay++;
                        }
                    }
                    long value = Math.abs(dDay);
                    if (dDay == 0) {
                        text = dPattern + "\nD-Day";
                    } else {
                        String sign = "";
                        if (dDay > 0) sign = "+";
                        else if (dDay < 0) sign = "-";
                        // The title goes through String.format, so its % signs are doubled to
                        // print literally. Example: title "Trip" with dDay -3 gives "Trip",
                        // newline, "- 3 Days".
                        dPattern = dPattern.replace("%", "%%") + "\n%s %d Day";
                        if (value > 1) {
                            dPattern += "s";
                        }
                        text = String.format(dPattern, sign, value);
                    }
                    // Adds a third line with the target date in MMM dd, yyyy form, upper-cased.
                    if (mShowTargetDate) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(TimeStamp.DDAY_TARGET_DATE, Locale.US);
                        text += "\n" + dateFormat.format(targetDate).toUpperCase(Locale.US);
                    }
                } else {
                    // No target date yet: the title plus a placeholder line.
                    text = dPattern + "\nDate";
                }
            }
            if (text != null) {
                // One StaticLayout per line; the font size index follows the line index.
                String[] items = text.split("\n");
                if (items != null) {
                    StaticLayout[] layouts = new StaticLayout[items.length];
                    for (int i = 0, max = items.length; i < max; i++) {
                        float textSize = FONT_SCALE * 17f;
                        if (mFontSizesByLine != null && i < mFontSizesByLine.length) {
                            textSize = mFontSizesByLine[i] * FONT_SCALE;
                        }
                        // Each layout wraps at LAYOUT_WIDTH, so a long line becomes several rows
                        // within one layout.
                        layouts[i] = new StaticLayout(items[i], getPaint(context, textSize, fontColor), LAYOUT_WIDTH,
                                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
                    }
                    return layouts;
                }
            }
            return null;
        }

        /**
         * Local midnight of the date in the default time zone.
         */
        private long getStartTimeOfDay(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }

        private long getStartDay(Date date) {
            return getStartDay(getStartTimeOfDay(date));
        }

        /**
         * Integer division by one day's milliseconds gives a day index; only differences between
         * two indices are used.
         */
        private long getStartDay(long timeInMillises) {
            long oneDayInMillis = 24 * 60 * 60 * 1000;
            return (long)(float)(timeInMillises / oneDayInMillis);
        }

        /**
         * Width is the widest first line and height the sum of layout heights, e.g. heights 31, 52
         * and 31 give 114, so a 360x144 bitmap after 15 px top and bottom padding.
         */
        private Bitmap makeFrameBitmap(StaticLayout[] layouts) {
            float width = 0f;
            float height = 0f;
            int i;
            for (i = 0; i < layouts.length; i++) {
                StaticLayout layout = layouts[i];
                if (layout != null) {
                    width = Math.max(layout.getLineWidth(0), width);
                    height += (float)layout.getHeight();
                }
            }

            int textWidth = (int) Math.ceil(width);
            int textHeight = (int) Math.ceil(height);

            int layoutWidth = Math.max(textWidth, LAYOUT_WIDTH);
            int layoutHeight = textHeight + LAYOUT_PADDING_V * 2;

            Bitmap bitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Text narrower than LAYOUT_WIDTH is centred; wider text starts at x 0 and the bitmap
            // grows to fit it.
            int dx = 0;
            if (LAYOUT_WIDTH > textWidth) {
                dx = (LAYOUT_WIDTH - textWidth) / 2;
            }

            canvas.save();
            canvas.translate(dx, LAYOUT_PADDING_V);
            // Each layout is drawn at the current origin, then the origin moves down by its height
            // so the lines stack.
            for (i = 0; i < layouts.length; i++) {
                StaticLayout layout = layouts[i];
                if (layout != null) {
                    layout.draw(canvas);
                    canvas.translate(0, layout.getHeight());
                }
            }
            canvas.restore();
            return bitmap;
        }
    }
}
