/*
 * Chains member filters behind one input texture. The group's own slot-0 texture is handed to
 * every filter listed in renderOrder. A listed filter whose inputs are then ready renders itself
 * through onInit and forwards its output to its attached targets. The filter at outputIndex is
 * drawn last, into a given framebuffer by draw or into the current target by drawFrame. With no
 * filters or no render order, the group falls back to its parent's plain texture rendering.
 */
package com.prilaren.nineties.gpuimage.filter;

import android.util.Log;

import com.prilaren.nineties.media.gl.FrameBuffer;

import java.util.ArrayList;
import java.util.List;

public class BaseFilterGroup<T extends GlFilter> extends TextureFilter
        implements ArrayOutputFilter<T> {

    /**
     * The group owns these filters: it sizes them in setViewport and releases them in onDestroy2.
     */
    protected final List<T> filters = new ArrayList<>();
    /**
     * Member indexes to feed, in order; null means the group has no render order and passes its
     * input through.
     */
    private int[] renderOrder;
    /**
     * Defaults to 0, so the first member is the output until setOutputIndex changes it.
     */
    private int outputIndex;

    @Override
    protected void setViewport(int width, int height) {
        super.setViewport(width, height);
        for (T filter : filters) {
            filter.setSize(width, height);
        }
    }

    public void addFilter(T filter) {
        filters.add(filter);
    }

    @Override
    public void draw(FrameBuffer fb) {
        if (filters.isEmpty() || renderOrder == null || renderOrder.length == 0) {
            super.renderToTexture(fb, getOutputTexture(0));
            return;
        }
        // Clearing each ready flag first means only inputs delivered in this pass can trigger a
        // member.
        for (T filter : filters) {
            filter.reset();
        }
        for (int i = 0, count = renderOrder.length; i < count; i++) {
            // Indexes at or beyond the member count are skipped; for example, order {0, 2} with
            // two members feeds only member 0.
            if (renderOrder[i] < filters.size()) {
                T filter = filters.get(renderOrder[i]);
                filter.updateTexture(0, getOutputTexture(0));
                filter.markInputReady(0);
                // When this input completes a member's inputs, onInit renders it into its own
                // framebuffer and passes that texture to its targets.
                if (filter.isReady()) {
                    filter.onInit();
                }
            }
        }
        // The output member draws again here, into fb at the group's size, even if it already ran
        // in the loop.
        T filter = filters.get(outputIndex);
        fb.bind(width, height);
        filter.drawFrame();
        fb.unbind();
    }

    @Override
    public void setRenderOrder(int... indexes) {
        if (indexes == null || indexes.length == 0) {
            renderOrder = null;
            return;
        }
        // The array is reused when the length matches, and the caller's values are copied, so
        // later edits to the caller's array leave the order unchanged.
        if (renderOrder == null || renderOrder.length != indexes.length) {
            renderOrder = new int[indexes.length];
        }
        System.arraycopy(indexes, 0, renderOrder, 0, indexes.length);
    }

    @Override
    public void addFilters(T... filters) {
        ArrayOutputFilter.super.addFilters(filters);
    }

    @Override
    public int indexOfFilter(T filter) {
        return filter == null ? -1 : filters.indexOf(filter);
    }

    @Override
    public void removeFilter(T filter) {
        ArrayOutputFilter.super.removeFilter(filter);
    }

    @Override
    public void setOutputIndex(int index) {
        outputIndex = index;
    }

    @Override
    protected void onDestroy2() {
        super.onDestroy2();
        for (T filter : filters) {
            filter.release();
        }
        filters.clear();
    }

    /**
     * Same pipeline as draw, except the output member draws into whatever framebuffer is currently
     * bound.
     */
    @Override
    public void drawFrame() {
        if (filters.isEmpty() || renderOrder == null || renderOrder.length == 0) {
            super.renderWithIndex(getOutputTexture(0));
            return;
        }
        for (T filter : filters) {
            filter.reset();
        }
        for (int i = 0, count = renderOrder.length; i < count; i++) {
            if (renderOrder[i] < filters.size()) {
                T filter = filters.get(renderOrder[i]);
                filter.updateTexture(0, getOutputTexture(0));
                filter.markInputReady(0);
                if (filter.isReady()) {
                    filter.onInit();
                }
            }
        }
        if (filters.size() > 0) {
            T filter =  filters.get(outputIndex);
            filter.drawFrame();
        } else {
            Log.e("BaseOneInputFilterGroup", "-------filter size=0");
        }
    }
}
