/*
 * Chains child filters: draw feeds the group's source texture to the first child, and each child's
 * output texture becomes the next child's input. The last filter added is the output filter, and
 * getOutputFrame returns that filter's frame. Value, value range, region and output size are
 * forwarded to every child as well as applied to the group, and init and destroy cascade to the
 * children. Children whose nextAvailableTextureIndex is not zero also receive the source texture
 * at index 0 before the chain runs.
 */
package com.milevex.jimage.gl;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter for a composite consisted of several other filters which arranged order
 * is based on their arrays.
 *
 */
public class GLFilterGroup extends GLFilterBase {

    private static final String TAG = "GLFilterGroup";

    protected List<GLFilterBase> mFilters;
    protected GLFilterBase mOutputFilter;
    /**
     * Children with a nonzero nextAvailableTextureIndex, kept in the order they were added.
     */
    protected List<GLFilterBase> mInitialFilters;

    public GLFilterGroup() {
        this(null);
    }

    public GLFilterGroup(List<GLFilterBase> filterList) {
        // The list passed in is used as-is, so later addFilter calls append to the caller's list.
        mFilters = filterList;
        if (mFilters == null) {
            mFilters = new ArrayList<>();
        } else if (!mFilters.isEmpty()) {
            // The last filter in the list becomes the output filter.
            setOutputFilter(mFilters.get(mFilters.size() - 1));
        }

        mInitialFilters = new ArrayList<>();
        for (GLFilterBase filter : mFilters) {
            if (filter.nextAvailableTextureIndex() != 0) {
                mInitialFilters.add(filter);
            }
        }
    }

    public synchronized GLFilterGroup addFilter(GLFilterBase filter) {
        if (filter != null) {
            mFilters.add(filter);
            // Each call replaces the output filter, so the most recently added filter wins.
            setOutputFilter(filter);

            if (filter.nextAvailableTextureIndex() != 0) {
                mInitialFilters.add(filter);
            }
        }

        return this;
    }

    public synchronized GLFilterGroup addFilters(ArrayList<GLFilterBase> filters) {
        if (filters != null && !filters.isEmpty()) {
            mFilters.addAll(filters);
            // The last filter of the batch becomes the output filter.
            setOutputFilter(filters.get(filters.size() - 1));

            for (GLFilterBase filter : filters) {
                if (filter.nextAvailableTextureIndex() != 0) {
                    mInitialFilters.add(filter);
                }
            }
        }

        return this;
    }

    public void setOutputFilter(GLFilterBase filter) {
        mOutputFilter = filter;
    }

    @Override
    public GLFrameBuffer getOutputFrame() {
        if (mOutputFilter != null) {
            return mOutputFilter.getOutputFrame();
        }
        // Without an output filter, the group's own frame is returned.
        return super.getOutputFrame();
    }

    @Override
    public void destroy() {
        // Children are destroyed and both lists are emptied, so the group draws nothing until
        // filters are added again.
        for (GLFilterBase filter : mFilters) {
            filter.destroy();
        }

        mFilters.clear();
        mInitialFilters.clear();
        // Once the output filter is cleared, getOutputFrame falls back to the group's own frame.
        mOutputFilter = null;

        super.destroy();
    }

    @Override
    public void init() {
        for (GLFilterBase filter : mFilters) {
            filter.init();
        }
        // Children are initialised before the group's own init, which also drops any queued
        // runnables.
        super.init();
    }

    @Override
    public void setOutputSize(int width, int height) {
        // The default handling runs only when no child supplies the output frame.
        if (mOutputFilter == null) {//如果此filter没有输出filter,则按照默认实现
            super.setOutputSize(width, height);
        }

        // The size fields are set in both cases.
        mWidth = width;
        mHeight = height;

        for (GLFilterBase filter : mFilters) {
            filter.setOutputSize(width, height);
        }
    }

    @Override
    public GLFilterBase supportValueRange(boolean support) {
        for (GLFilterBase filter : mFilters) {
            if (filter != null) {
                filter.supportValueRange(support);
            }
        }
        // The group's own flag is set as well and the group is returned.
        return super.supportValueRange(support);
    }

    @Override
    public boolean isSupportValueRange() {
        // Reports true if any child or the group itself supports a value range.
        for (GLFilterBase filter : mFilters) {
            if (filter != null && filter.isSupportValueRange()) {
                return true;
            }
        }
        return super.isSupportValueRange();
    }

    @Override
    public void setValue(float value) {
        super.setValue(value);

        for (GLFilterBase filter : mFilters) {
            if (filter != null) {
                filter.setValue(value);
            }
        }
    }

    @Override
    public void setRegion(float left, float top, float right, float bottom) {
        // The region is applied to the group first and then to each child.
        super.setRegion(left, top, right, bottom);

        for (GLFilterBase filter : mFilters) {
            filter.setRegion(left, top, right, bottom);
        }
    }

    @Override
    public void draw() {
        // The lock is held for the whole chain, so addFilter cannot change the lists in the middle
        // of a draw.
        synchronized (this) {

            for (GLFilterBase filter : mInitialFilters) {
                // Index 0 supplies the original source to filters that read more than one texture.
                filter.setInputFrameBuffer(mFilterSourceTexture, 0);
            }

            if (mFilters != null) {
                int size = mFilters.size();

                // With three children A, B, C, A reads the source, B reads A's output and C reads
                // B's output, and C's frame is the group's output.
                int previousTexture = mFilterSourceTexture;
                for (int i = 0; i < size; i++) {

                    GLFilterBase filter = mFilters.get(i);
                    filter.setInputFrameBuffer(previousTexture);
                    filter.draw();
                    previousTexture = filter.getOutputTexture();
                }
            }
        }
    }
}
