package com.ixdatia.recorder.glutils;

/**
 * Quad vertices and texture coordinates, in the triangle-strip order bottom-left, bottom-right,
 * top-left, top-right.
 */
public class Geometry {
    /** Full-screen quad in clip space. */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    public static final float[] VERTEX_COORDS = CUBE;

    /** Texture coordinates with the image's first row at the top (bitmap/camera order). */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /** Texture coordinates in GL order (texture origin at the bottom-left). */
    public static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    public static final float[] ROTATED_TEXTURE_COORDS = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
    };

    /**
     * Texture coordinates for the rotation, optionally flipped, and cropped by offsetX/offsetY on
     * each side (a fraction of the texture, 0 for none).
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical,
                                      float offsetX, float offsetY) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            default:
                rotated = TEXTURE_NO_ROTATION;
                break;
        }
        float[] coords = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float x = rotated[i];
            float y = rotated[i + 1];
            if (flipHorizontal) {
                x = 1.0f - x;
            }
            if (flipVertical) {
                y = 1.0f - y;
            }
            coords[i] = crop(x, offsetX);
            coords[i + 1] = crop(y, offsetY);
        }
        return coords;
    }

    public static float[] getTextureCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical,
                                           float offsetX, float offsetY) {
        return getRotation(rotation, flipHorizontal, flipVertical, offsetX, offsetY);
    }

    public static float[] getTextureCoordinates(Rotation rotation, boolean flipHorizontal, boolean flipVertical,
                                                float offsetX, float offsetY) {
        return getRotation(rotation, flipHorizontal, flipVertical, offsetX, offsetY);
    }

    private static float crop(float value, float offset) {
        return value == 0.0f ? offset : 1.0f - offset;
    }
}
