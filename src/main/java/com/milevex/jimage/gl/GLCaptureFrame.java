package com.milevex.jimage.gl;

/**
 * Copies a texture into its own framebuffer, flipped between GL's bottom-up rows and a bitmap's
 * top-down rows: a bitmap texture comes out upright in GL terms, and a GL frame comes out in the
 * row order readPixels hands to a bitmap. FLIP_H also mirrors left to right; FLIP_V mirrors top
 * to bottom, which leaves the rows as they are.
 */
public class GLCaptureFrame extends GLFilterBase {

    public enum FlipMode {FLIP_NONE, FLIP_H, FLIP_V}

    /** Both flips: each corner takes the texel of the opposite corner. */
    private static final float TEX_FLIP_HV_COORDS[] = {
            1.0f, 1.0f,     // 0 bottom left
            0.0f, 1.0f,     // 1 bottom right
            1.0f, 0.0f,     // 2 top left
            0.0f, 0.0f      // 3 top right
    };

    public GLCaptureFrame() {
        this(FlipMode.FLIP_NONE);
    }

    public GLCaptureFrame(FlipMode flipMode) {
        super();
        if (flipMode == FlipMode.FLIP_H) {
            setTexCoordArray(GlUtil.createFloatBuffer(TEX_FLIP_HV_COORDS));
        } else if (flipMode == FlipMode.FLIP_NONE) {
            setTexCoordArray(FULL_RECTANGLE_TEX_FLIP_V_BUF);
        }
    }

    public int[] readPixels() {
        return GlUtil.readPixels(getOutputFrameBuffer(), mWidth, mHeight);
    }
}
