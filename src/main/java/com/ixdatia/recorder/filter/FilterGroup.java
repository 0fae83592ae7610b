package com.ixdatia.recorder.filter;

import android.opengl.GLES20;

import com.ixdatia.recorder.glutils.Geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters applied one after the other: each draws the previous one's output into its own
 * framebuffer; the last one's output is the group's.
 */
public class FilterGroup extends BaseFilter {
    protected List<BaseFilter> filters;
    private final FloatBuffer glTextureBuffer;

    public FilterGroup(List<BaseFilter> filters) {
        this.filters = filters != null ? filters : new ArrayList<BaseFilter>();
        // Framebuffer textures are in GL orientation, so the passes after the first read them
        // with plain GL texture coordinates.
        glTextureBuffer = ByteBuffer.allocateDirect(Geometry.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        glTextureBuffer.put(Geometry.TEXTURE_COORDS).position(0);
    }

    public void addFilter(BaseFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public List<BaseFilter> getFilters() {
        return filters;
    }

    @Override
    public void onInit() {
        for (BaseFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        for (BaseFilter filter : filters) {
            filter.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        outputWidth = width;
        outputHeight = height;
        for (BaseFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        onOutputSizeChanged();
    }

    @Override
    public int getFrameBufferId() {
        return filters.isEmpty() ? -1 : filters.get(filters.size() - 1).getFrameBufferId();
    }

    @Override
    public int getOutputTextureId() {
        return filters.isEmpty() ? -1 : filters.get(filters.size() - 1).getOutputTextureId();
    }

    @Override
    public int getProgram() {
        return filters.isEmpty() ? 0 : filters.get(0).getProgram();
    }

    @Override
    public void setMirrored(boolean mirrored) {
        super.setMirrored(mirrored);
        if (!filters.isEmpty()) {
            filters.get(0).setMirrored(mirrored);
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean isDirectLive,
                     ByteBuffer srcBuffer) {
        runPendingOnDrawTasks();
        int input = textureId;
        int size = filters.size();
        for (int i = 0; i < size; i++) {
            BaseFilter filter = filters.get(i);
            boolean last = i == size - 1;
            filter.onDraw(input, cubeBuffer, i == 0 ? textureBuffer : glTextureBuffer, !last || isDirectLive,
                    last ? srcBuffer : null);
            input = filter.getOutputTextureId();
        }
        GLES20.glUseProgram(0);
    }
}
