/*
 * Supplies the mask menu's items: a fixed table of sticker masks, each tied to one of five eye
 * layouts, a shared none item, and hashtag stickers built at run time from HashTagManager
 * hashtags. Every item answers three eye getters that the overlay reads. Fixed masks return
 * constants from their layout table, while a hashtag item derives them from the pixel layout its
 * getBitmap records. One drawTag routine draws the hashtag box both as the menu icon and inside
 * the sticker.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.milevex.jimage.R;

import java.util.ArrayList;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.utils.ShapeUtil;

/**
 * The face masks and hashtag stickers of the mask menu. Id 0 is "no mask", masks have ids below
 * 10000, hashtags keep their own ids (10000 and up). A mask is placed on a face by its eyes, in the
 * units GLFilterOverlayMask reads: for eyes at fractions (x, y) of one mask frame (they may lie
 * outside it, e.g. below a crown), the eye x values centre on 1.5 - 2x and lie their fraction gap
 * apart, and the eye y is 2y - 0.5.
 */
public class MaskMenu {

    /** left eye x, right eye x, eye y */
    private static final float[] FACE = {0.35f, 0.65f, 0.4f};
    /**
     * Eye y 3.1 maps to (3.1 + 0.5) / 2 = 1.8 frame heights, so the eyes sit below the frame, with
     * centre x 0.5 and a 0.4 gap as in FACE.
     */
    private static final float[] HEAD_TOP = {0.3f, 0.7f, 3.1f};
    /**
     * A gap of 2.0 puts the eyes two frame widths apart, and y -1.9 gives (-1.9 + 0.5) / 2 = -0.7,
     * above the frame, so the small frame lands centred below them.
     */
    private static final float[] NOSE = {-0.5f, 1.5f, -1.9f};
    /**
     * Gap 0.5 and y -2.5, which is (-2.5 + 0.5) / 2 = -1.0: the eyes are one full frame height
     * above the frame's top edge.
     */
    private static final float[] CHEEK = {0.25f, 0.75f, -2.5f};
    /**
     * Eye y 0.5 gives (0.5 + 0.5) / 2 = 0.5, the frame's middle row; each of the five tables has
     * its eye centre at x 0.5.
     */
    private static final float[] GLASSES = {0.27f, 0.73f, 0.5f};

    public static class MaskItem extends ImageMenuItem {
        /** Drawn over the whole picture as a logo; -1 for none. */
        public int mFrameResId;
        /**
         * Holds the same value as mResId, which the constructor also passes to the superclass for
         * the menu icon.
         */
        public int mMaskResId;
        /** Animation sheet: rows, columns and frames; a still mask is one frame. */
        public int mMaskAniRow = 1;
        public int mMaskAniCol = 1;
        public int mMaskAniCount = 1;
        /**
         * Kept by reference, so every item built with the same layout table shares that one array.
         */
        private final float[] mEyes;

        public MaskItem(int id, int frameResId, int maskResId, float[] eyes) {
            super(id, maskResId);
            mFrameResId = frameResId;
            mMaskResId = maskResId;
            mEyes = eyes;
        }

        /**
         * Decodes a new bitmap on every call.
         */
        public Bitmap getBitmap(Context context) {
            return BitmapFactory.decodeResource(context.getResources(), mMaskResId);
        }

        /**
         * The width argument is not read; the stored layout value is already in the overlay's
         * units. HashTagItem overrides these three getters to compute the value instead.
         */
        public float getLeftEyeX(int width) {
            return mEyes[0];
        }

        public float getRightEyeX(int width) {
            return mEyes[1];
        }

        public float getEyeY(int height) {
            return mEyes[2];
        }
    }

    /**
     * A hashtag's box, drawn in its style beside a face: the sticker leaves an empty face area
     * and puts the box on the side the hashtag's position names. The eye positions follow from
     * the drawn sticker, so getBitmap comes first.
     */
    public static class HashTagItem extends MaskItem {
        /**
         * Pixel sizes of the drawn sticker. With EYE_DISTANCE 100 and FACE_WIDTH 250, the left eye
         * sits (250 - 100) / 2 = 75 px in from the face area's left edge, and the eye row sits 120
         * px below the area's top.
         */
        private static final float TEXT_SIZE = 48f;
        private static final float PADDING = 16f;
        /** eye distance, and the face area around the eyes, in sticker pixels */
        private static final float EYE_DISTANCE = 100f;
        private static final float FACE_WIDTH = 250f;
        private static final float FACE_HEIGHT = 300f;
        private static final float EYE_FROM_FACE_TOP = 120f;
        private static final float GAP = 20f;

        private final HashTagManager.HashTag mHashTag;
        /**
         * Pixel position of the left eye and of the eye row in the last sticker getBitmap built;
         * both stay 0 until then.
         */
        private float mLeftEyeX, mEyeY;

        public HashTagItem(HashTagManager.HashTag hashTag) {
            // No frame, no mask resource and no eye table. mResId is -1, so the icon comes from
            // getMenuBitmap, and the eye getters below do not read mEyes.
            super(hashTag.mId, -1, -1, null);
            mHashTag = hashTag;
        }

        public String getText(Context context) {
            return mHashTag.mText;
        }

        @Override
        public Bitmap getMenuBitmap(Context context) {
            // Draws a new box bitmap on every call.
            return drawTag(context);
        }

        @Override
        public Bitmap getBitmap(Context context) {
            Bitmap tag = drawTag(context);
            float tagW = tag.getWidth(), tagH = tag.getHeight();
            float width, height, tagX, tagY, faceX, faceY;
            switch (mHashTag.mPosition) {
                case OutsideLeft:
                case OutsideRight:
                    // Side by side: with a 300x90 box on the left, the sticker is 300 + 20 + 250 =
                    // 570 wide and max(90, 300) = 300 high, with the box at (0, 105) and the face
                    // area at (320, 0).
                    width = tagW + GAP + FACE_WIDTH;
                    height = Math.max(tagH, FACE_HEIGHT);
                    boolean left = mHashTag.mPosition == HashTagManager.HashTagPosition.OutsideLeft;
                    tagX = left ? 0 : FACE_WIDTH + GAP;
                    faceX = left ? tagW + GAP : 0;
                    tagY = (height - tagH) / 2;
                    faceY = (height - FACE_HEIGHT) / 2;
                    break;
                // Stacked: OutsideBottom puts the box under the face area, and every other
                // position puts it on top. With a 300x90 box on top, the sticker is 300x410, with
                // the box at (0, 0) and the face area at (25, 110).
                default:
                    width = Math.max(tagW, FACE_WIDTH);
                    height = tagH + GAP + FACE_HEIGHT;
                    boolean top = mHashTag.mPosition != HashTagManager.HashTagPosition.OutsideBottom;
                    tagY = top ? 0 : FACE_HEIGHT + GAP;
                    faceY = top ? tagH + GAP : 0;
                    tagX = (width - tagW) / 2;
                    faceX = (width - FACE_WIDTH) / 2;
                    break;
            }
            // For that stacked case, mLeftEyeX = 25 + 75 = 100 and mEyeY = 110 + 120 = 230.
            mLeftEyeX = faceX + (FACE_WIDTH - EYE_DISTANCE) / 2;
            mEyeY = faceY + EYE_FROM_FACE_TOP;

            // Only the box is painted, so the face area stays transparent; Math.round turns the
            // float layout into whole pixels.
            Bitmap sticker = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
            new Canvas(sticker).drawBitmap(tag, tagX, tagY, null);
            // The intermediate box is recycled once it has been copied into the sticker.
            tag.recycle();
            return sticker;
        }

        @Override
        public float getLeftEyeX(int width) {
            // Turns pixels into overlay units. The eye centre fraction is (mLeftEyeX + 50) / width
            // and maps to 1.5 - 2 × that; the left eye lies half the gap (50 / width) below it.
            // For the stacked case, 1.5 - (200 + 150) / 300 ≈ 0.333.
            return 1.5f - (2 * mLeftEyeX + 1.5f * EYE_DISTANCE) / width;
        }

        @Override
        public float getRightEyeX(int width) {
            // Half a gap the other way: 1.5 - (200 + 50) / 300 ≈ 0.667, so the two values lie 100
            // / 300 apart, which is the eye distance as a fraction of the width.
            return 1.5f - (2 * mLeftEyeX + 0.5f * EYE_DISTANCE) / width;
        }

        @Override
        public float getEyeY(int height) {
            // The eye row fraction y maps to 2y - 0.5; for the stacked case, 2 × 230 / 410 - 0.5 ≈
            // 0.622.
            return 2 * mEyeY / height - 0.5f;
        }

        /**
         * The box alone: the style's colour (and pattern) behind the text, the text light on a
         * dark or empty box and dark on a light one.
         */
        private Bitmap drawTag(Context context) {
            HashTagManager.HashtagStyle style = mHashTag.mStyle;
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(TEXT_SIZE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // The box is the text's measured width plus PADDING on each side, and the font's
            // ascent-to-descent height plus PADDING above and below.
            int width = Math.round(textPaint.measureText(mHashTag.mText) + 2 * PADDING);
            int height = Math.round(metrics.descent - metrics.ascent + 2 * PADDING);

            Bitmap tag = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tag);
            int color = style.getColor();
            // A fully transparent style colour draws no box and so no pattern; only the text is
            // painted.
            if (Color.alpha(color) > 0) {
                Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                boxPaint.setColor(color);
                canvas.drawRoundRect(new RectF(0, 0, width, height), PADDING, PADDING, boxPaint);
                if (style.isPattern()) {
                    // drawPattern paints with SRC_ATOP, so the pattern covers only the rounded box
                    // drawn just before, not the transparent corners.
                    ShapeUtil.drawPattern(context, tag, style.getPatternId(), style.isPatternRepeat());
                }
            }
            // Perceived brightness uses weights 299, 587 and 114, which sum to 1000, so 128000 is
            // a level of 128 out of 255. Red (255, 0, 0) scores 76245 and gets white text; yellow
            // (255, 255, 0) scores 225930 and gets dark text.
            boolean light = Color.alpha(color) == 0
                    || Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
            textPaint.setColor(light ? Color.WHITE : 0xFF222222);
            // The ascent is negative, so a baseline at PADDING - ascent puts the top of the text
            // PADDING below the box's top edge.
            canvas.drawText(mHashTag.mText, PADDING, PADDING - metrics.ascent, textPaint);
            return tag;
        }
    }

    /**
     * Id 0 with the FACE layout and no frame or mask resource; it is not part of MASK_ITEMS and is
     * handed out by getMaskNoneItem.
     */
    private static final MaskItem NONE_ITEM = new MaskItem(0, -1, -1, FACE);

    /**
     * Fifty-nine masks with consecutive ids 78 to 136; those from 129 on also carry a frame that
     * is drawn over the whole picture.
     */
    private static final ImageMenuItem[] MASK_ITEMS = {
            mask(78, R.drawable.mask_animal_01, FACE),
            mask(79, R.drawable.mask_animal_02, FACE),
            mask(80, R.drawable.mask_animal_03, FACE),
            mask(81, R.drawable.mask_animal_05, FACE),
            mask(82, R.drawable.mask_animal_06, FACE),
            mask(83, R.drawable.mask_animal_bear_01, FACE),
            mask(84, R.drawable.mask_animal_cat_01, FACE),
            mask(85, R.drawable.mask_animal_cat_02, FACE),
            mask(86, R.drawable.mask_animal_cat_03, FACE),
            mask(87, R.drawable.mask_animal_cat_04, FACE),
            mask(88, R.drawable.mask_animal_cat_05, FACE),
            mask(89, R.drawable.mask_animal_cat_06, FACE),
            mask(90, R.drawable.mask_animal_dog_03, FACE),
            mask(91, R.drawable.mask_animal_fox_01, FACE),
            mask(92, R.drawable.mask_animal_heart_04, FACE),
            mask(93, R.drawable.mask_animal_mouse, FACE),
            mask(94, R.drawable.mask_animal_pig, FACE),
            mask(95, R.drawable.mask_animal_rabbit_01, FACE),
            mask(96, R.drawable.mask_animal_rabbit_02, FACE),
            mask(97, R.drawable.mask_animal_rabbit_03, FACE),
            mask(98, R.drawable.mask_animal_rabbit_04, FACE),
            mask(99, R.drawable.mask_black_ear_01, HEAD_TOP),
            mask(100, R.drawable.mask_cat_nose_01, NOSE),
            mask(101, R.drawable.mask_cat_nose_02, NOSE),
            mask(102, R.drawable.mask_cat_nose_03, NOSE),
            mask(103, R.drawable.mask_cheek, CHEEK),
            mask(104, R.drawable.mask_crown1, HEAD_TOP),
            mask(105, R.drawable.mask_crown2, HEAD_TOP),
            mask(106, R.drawable.mask_crown3, HEAD_TOP),
            mask(107, R.drawable.mask_crown4, HEAD_TOP),
            mask(108, R.drawable.mask_eye_mozaic, GLASSES),
            mask(109, R.drawable.mask_fruit_apple, FACE),
            mask(110, R.drawable.mask_fruit_lemon, FACE),
            mask(111, R.drawable.mask_fruit_peach, FACE),
            mask(112, R.drawable.mask_fruit_strawberry, FACE),
            mask(113, R.drawable.mask_macaron_02, FACE),
            mask(114, R.drawable.mask_macaron_03, FACE),
            mask(115, R.drawable.mask_macaron_04, FACE),
            mask(116, R.drawable.mask_macaron_05, FACE),
            mask(117, R.drawable.mask_macaron_06, FACE),
            mask(118, R.drawable.mask_new_cat, FACE),
            mask(119, R.drawable.mask_new_cow, FACE),
            mask(120, R.drawable.mask_new_mouse, FACE),
            mask(121, R.drawable.mask_new_rabit, FACE),
            mask(122, R.drawable.mask_pinocchio_01, NOSE),
            mask(123, R.drawable.mask_ribbon_01, HEAD_TOP),
            mask(124, R.drawable.mask_sunflower_01, FACE),
            mask(125, R.drawable.mask_sunglass_01, GLASSES),
            mask(126, R.drawable.mask_sunglass_02, GLASSES),
            mask(127, R.drawable.mask_sunglass_03, GLASSES),
            mask(128, R.drawable.mask_sunglass_04, GLASSES),
            new MaskItem(129, R.drawable.mask_frame_crowes, R.drawable.mask_sunglass_crowes, GLASSES),
            new MaskItem(130, R.drawable.mask_frame_dreamlover, R.drawable.mask_sunglass_dreamlover, GLASSES),
            new MaskItem(131, R.drawable.mask_frame_jezebel, R.drawable.mask_sunglass_jezebel, GLASSES),
            new MaskItem(132, R.drawable.mask_frame_jimmy, R.drawable.mask_sunglass_jimmy, GLASSES),
            new MaskItem(133, R.drawable.mask_frame_misskitten, R.drawable.mask_sunglass_misskitten, GLASSES),
            new MaskItem(134, R.drawable.mask_frame_stones, R.drawable.mask_sunglass_stones, GLASSES),
            new MaskItem(135, R.drawable.mask_frame_trex, R.drawable.mask_sunglass_trex, GLASSES),
            new MaskItem(136, R.drawable.mask_frame_zephyr, R.drawable.mask_sunglass_zephyr, GLASSES)
    };

    /**
     * Builds a mask without a frame.
     */
    private static MaskItem mask(int id, int maskResId, float[] eyes) {
        return new MaskItem(id, -1, maskResId, eyes);
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes it for every
     * later caller.
     */
    public static ImageMenuItem[] getMaskItems(Context context) {
        return MASK_ITEMS;
    }

    /**
     * Builds one new HashTagItem per hashtag, in list order, each keeping its hashtag's id; an
     * empty list gives an empty array. Fresh items mean each one keeps its own eye layout.
     */
    public static ImageMenuItem[] getHashtagItem(Context context, ArrayList<HashTagManager.HashTag> hashTags) {
        ImageMenuItem[] items = new ImageMenuItem[hashTags.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new HashTagItem(hashTags.get(i));
        }
        return items;
    }

    /**
     * Returns the same instance on every call.
     */
    public static ImageMenuItem getMaskNoneItem() {
        return NONE_ITEM;
    }
}
