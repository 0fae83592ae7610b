package com.ixdatia.recorder.api;

/**
 * Hooks around drawing a texture. Only the after-draw hook also gets the size.
 */
public interface TDIDrawTextureListener {

    /**
     * 绘制前回调，外部可在此回调内添加自己的特效处理
     * @param texture 纹理
     */
    void onDrawTexturePre(int texture);

    /**
     * 绘制后回调
     * @param texture 纹理
     * @param width 宽
     * @param height 高
     */
    void onDrawTextureAfter(int texture, int width, int height);
}
