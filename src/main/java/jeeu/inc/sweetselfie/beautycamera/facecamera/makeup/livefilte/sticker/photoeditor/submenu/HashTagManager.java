package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.content.Context;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

/**
 * Hashtag stickers: the text, the box style drawn behind it and where the box sits next to the
 * face. Hashtag ids start at 10000, above every mask id.
 */
public class HashTagManager {
    public static final int HASHTAG_ID_BASE = 10000;

    /**
     * The box behind the text: none, a plain colour, or a colour under a pattern drawable.
     */
    public enum HashtagStyle {
        Style_None(Color.TRANSPARENT),
        Style_1(0xFFFFFFFF),
        Style_2(0xFF222222),
        Style_3(0xFFFF8FAB),
        Style_4(0xFFFFD54F),
        Style_5(0xFF81D4FA),
        Style_6(0xFFA5D6A7),
        Style_7(0xFFB39DDB),
        Style_8(0xFFFFFFFF, R.drawable.hashtag_pattern1, true),
        Style_9(0xFFFFFFFF, R.drawable.hashtag_pattern2, true),
        Style_10(0xFFFFFFFF, R.drawable.hashtag_pattern3, true),
        Style_11(0xFFFFFFFF, R.drawable.hashtag_pattern4, false),
        Style_12(0xFFFFFFFF, R.drawable.hashtag_pattern5, false);

        private final int mColor;
        private final int mPatternId;
        private final boolean mPatternRepeat;

        HashtagStyle(int color) {
            this(color, 0, false);
        }

        HashtagStyle(int color, int patternId, boolean patternRepeat) {
            mColor = color;
            mPatternId = patternId;
            mPatternRepeat = patternRepeat;
        }

        public boolean isPattern() {
            return mPatternId != 0;
        }

        /**
         * ARGB colour of the box; under a pattern it is the ground colour.
         */
        public int getColor() {
            return mColor;
        }

        /**
         * The pattern drawable, 0 for plain styles.
         */
        public int getPatternId() {
            return mPatternId;
        }

        /**
         * True: the pattern is tiled at its own size; false: it is stretched over the box.
         */
        public boolean isPatternRepeat() {
            return mPatternRepeat;
        }

        public static HashtagStyle getDefault() {
            return Style_1;
        }
    }

    /**
     * Where the box sits relative to the face.
     */
    public enum HashTagPosition {
        OutsideLeft, OutsideTop, OutsideRight, OutsideBottom;

        public static HashTagPosition getDefault() {
            return OutsideTop;
        }
    }

    public static class HashTag implements Serializable {
        private static final long serialVersionUID = 1L;

        public int mId;
        public String mText;
        public HashtagStyle mStyle;
        public HashTagPosition mPosition;

        public HashTag(int id, String text, HashtagStyle style, HashTagPosition position) {
            mId = id;
            mText = text;
            mStyle = style;
            mPosition = position;
        }
    }

    /**
     * One above the highest id in the list, and never below HASHTAG_ID_BASE.
     */
    public static int generateHashTagId(ArrayList<HashTag> list) {
        int id = HASHTAG_ID_BASE;
        for (HashTag tag : list) {
            if (tag.mId >= id) {
                id = tag.mId + 1;
            }
        }
        return id;
    }

    /**
     * The hashtags a new install starts with, numbered from HASHTAG_ID_BASE.
     */
    public static ArrayList<HashTag> getDefaultList(Context context, boolean isKorean) {
        String[] texts = isKorean
                ? new String[] {"#셀카", "#일상", "#데일리", "#행복", "#좋아요"}
                : new String[] {"#selfie", "#daily", "#love", "#happy", "#ootd"};
        HashtagStyle[] styles = {HashtagStyle.Style_1, HashtagStyle.Style_3, HashtagStyle.Style_8,
                HashtagStyle.Style_4, HashtagStyle.Style_None};
        HashTagPosition[] positions = {HashTagPosition.OutsideTop, HashTagPosition.OutsideBottom,
                HashTagPosition.OutsideTop, HashTagPosition.OutsideRight, HashTagPosition.OutsideBottom};

        ArrayList<HashTag> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            list.add(new HashTag(HASHTAG_ID_BASE + i, texts[i], styles[i], positions[i]));
        }
        return list;
    }
}
