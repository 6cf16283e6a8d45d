/*
 * Places a list of Tag objects on a sphere of radius mRadius and rotates them to give a pseudo-3D
 * cloud. create positions all tags, either evenly along a spiral or at random, applies the current
 * angles, then sizes and colours each tag from its popularity. update re-applies the rotation when
 * the X or Y angle is large enough, and add places and sizes one extra tag. Each pass through
 * updateAll writes rotated coordinates back into the tags, projects them to 2D with a scale that
 * also sets alpha, and re-sorts the shared list by descending Z. The list passed to the
 * constructor is stored and mutated directly.
 */
package com.ixrorex.shouxiner.view.tagcloud;

import com.ixrorex.shouxiner.util.ColorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TagCloud implements Iterable<Tag> {

    /**
     * Cached sines and cosines of the three angles, refreshed by sineCosine before each updateAll
     * that should use new angles.
     */
    private float cos_mAngleX;
    private float cos_mAngleY;
    private float cos_mAngleZ;
    private float sin_mAngleX;
    private float sin_mAngleY;
    private float sin_mAngleZ;
    /**
     * Rotation angles in degrees, applied in full on every updateAll, so they act as per-step
     * increments rather than as an absolute orientation.
     */
    private float mAngleX = 0;
    private float mAngleY = 0;
    private float mAngleZ = 0;

    private List<Tag> mTagList;
    /** 标签个数 */
    private int mSize = 0;
    /**
     * Remembers the layout mode chosen in create, so add places new tags the same way.
     */
    private boolean mDistrEven = true;
    private int mRadius;
    /** 所有的Tag的权重最大值 */
    private int mLargest;
    /** 所有的Tag的权重最小值 */
    private int mSmallest;
    /** tag字体大小最大值 */
    private int mTextSizeMax;
    /** tag字体大小最小值 */
    private int mTextSizeMin;
    /**
     * Used by the shorter constructors, which also fall back to text sizes 6 to 14.
     */
    private static final int DEFAULT_RADIUS = 3;
    /** 默认的最大文本大小 */
    private static final int TEXT_SIZE_MAX = 14;
    /** 默认的最小文本大小 */
    private static final int TEXT_SIZE_MIN = 6;

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        this.mRadius = radius;
    }

    public TagCloud(List<Tag> tag, int radius, int textSizeMin, int textSizeMax) {
        mTagList = tag;
        mRadius = radius;
        mTextSizeMax = textSizeMax;
        mTextSizeMin = textSizeMin;
    }

    public float getAngleX() {
        return mAngleX;
    }

    public void setAngleX(float angleX) {
        this.mAngleX = angleX;
    }

    public float getAngleY() {
        return mAngleY;
    }

    public void setAngleY(float angleY) {
        this.mAngleY = angleY;
    }

    public int getSize() {
        return mSize;
    }

    @Override
    public Iterator<Tag> iterator() {
        return mTagList.iterator();
    }

    public TagCloud() {
        this(new ArrayList<Tag>());
    }

    public TagCloud(List<Tag> tagList) {
        this(tagList, DEFAULT_RADIUS);
    }

    public TagCloud(List<Tag> tagList, int radius) {
        this(tagList, radius, TEXT_SIZE_MIN, TEXT_SIZE_MAX);
    }

    private void depthSort() {
        // Sorts the shared list in place with Tag.compareTo, so later iteration runs from largest
        // Z to smallest.
        Collections.sort(mTagList);
    }

    private int getTextSizeGradient(float fontExp) {
        // Linear blend between the min and max size, truncated: with 6 and 14, fontExp 0.5 gives
        // 10 and fontExp 0 gives 6.
        return (int) (mTextSizeMax * (fontExp) + (1.0f - fontExp) * mTextSizeMin);
    }

    private void sineCosine(float angleX, float angleY, float angleZ) {

        // Angles are held in degrees and converted to radians here.
        sin_mAngleX = (float) Math.sin(angleX * (Math.PI / 180));
        cos_mAngleX = (float) Math.cos(angleX * (Math.PI / 180));

        sin_mAngleY = (float) Math.sin(angleY * (Math.PI / 180));
        cos_mAngleY = (float) Math.cos(angleY * (Math.PI / 180));

        sin_mAngleZ = (float) Math.sin(angleZ * (Math.PI / 180));
        cos_mAngleZ = (float) Math.cos(angleZ * (Math.PI / 180));

    }

    public void create(boolean distrEven) {
        mDistrEven = distrEven;
        positionAll(distrEven);
        // 计算正弦余弦
        sineCosine(mAngleX, mAngleY, mAngleZ);
        // 更新所有点的坐标
        updateAll();
        // 9999 seeds the minimum search; with an empty list the two bounds stay 0 and 9999.
        mLargest = 0;
        mSmallest = 9999;

        // 便历所有标签
        for (int i = 0; i < mTagList.size(); i++) {
            final int pop = mTagList.get(i).getPopularity();
            mLargest = Math.max(mLargest, pop);
            mSmallest = Math.min(mSmallest, pop);
        }

        // 所有标签的字体大小都相同时 最大
        if (mSmallest == mLargest) {
            // When every popularity is equal, widening the range by 3 makes each fontExp 0, so all
            // tags get the minimum size; e.g. all popularity 1 gives largest 4 and size 6.
            mLargest = mSmallest + 3;
        }

        // 设定标签字体大小及颜色
        for (int i = 0; i < mTagList.size(); i++) {
            final Tag tag = mTagList.get(i);
            final int pop = tag.getPopularity();
            // 权重越大，tagsize越大
            float fontExp = mSmallest == mLargest ? 1.0f : (pop - mSmallest) / (float) (mLargest - mSmallest);
            // Example: popularities 1, 3 and 5 give a range of 1 to 5, so popularity 3 maps to
            // fontExp 0.5 and size 10 with the default sizes.
            final int size = getTextSizeGradient(fontExp);
            tag.setColor(ColorUtil.getTagIconColor(tag.getCategoryId()));
            tag.setTextSize(size);
        }

        // 获得标签云中标签的个数
        mSize = mTagList.size();
    }

    public void update() {
        // Only the X and Y angles are checked, so a Z-only rotation with small X and Y leaves the
        // tags unchanged.
        boolean isActiing = Math.abs(mAngleX) > 0.1 || Math.abs(mAngleY) > 0.1;
        if (isActiing) {
            sineCosine(mAngleX, mAngleY, mAngleZ);
            updateAll();
        }
    }

    /**
     * 	输入法显示=》隐藏后 手动添加一个tag (主要为了搜索用的)
     * @param tag	新增的Tag
     */
    public void add(Tag tag) {
        // Uses the bounds left by create; if create never ran both are 0, so fontExp is 1 and the
        // tag gets the maximum size. A popularity outside the bounds gives a fontExp outside 0..1
        // and a size outside min..max.
        final int pop = tag.getPopularity();
        // 权重越大，tagsize越大
        float fontExp = mSmallest == mLargest ? 1.0f : (pop - mSmallest) / (float) (mLargest - mSmallest);
        final int size = getTextSizeGradient(fontExp);
        tag.setColor(ColorUtil.getTagIconColor(tag.getCategoryId()));
        tag.setTextSize(size);
        position(mDistrEven, tag);
        mTagList.add(tag);
        mSize = mTagList.size();
        // Applies the current angles again to every tag, the existing ones as well as the new one.
        updateAll();
    }

    /**
     * 	计算新增tag在球面上的位置
     * @param isEvenly				是否是均匀分布？
     * @param tag					对应的圆上位置onj
     */
    private void position(boolean isEvenly, Tag tag) {
        double phi;
        double theta;
        // 均匀
        int listSize = mTagList.size();
        if (isEvenly) {
            // Uses the even-spread formula for slot n+1 of n+1 points, where n is the current
            // count: phi = acos(1 - 1/(n+1)), e.g. 4 existing tags give acos(0.8). Existing tags
            // are not re-spread.
            phi = Math.acos(-1.0 + (2.0 * (listSize + 1) - 1.0) / (double) (listSize + 1));
            theta = Math.sqrt((listSize + 1) * Math.PI) * phi;
        }
        // 随机
        else {
            phi = Math.random() * (Math.PI);
            theta = Math.random() * (2 * Math.PI);
        }
        // 坐标变换
        tag.setLocX((int) (mRadius * Math.cos(theta) * (Math.sin(phi))));
        // The int casts on all three coordinates truncate toward zero, so with the default radius
        // 3 each coordinate is a whole number from -3 to 3.
        tag.setLocY((int) (mRadius * Math.sin(theta) * (Math.sin(phi))));
        tag.setLocZ((int) (mRadius * Math.cos(phi)));
    }

    private void positionAll(boolean isEvenly) {
        double phi;
        double theta;
        // 获得标签个数
        int listSize = mTagList.size();
        for (int i = 1; i < listSize + 1; i++) {
            // 均匀
            if (isEvenly) {
                // For i from 1 to N, cos(phi) steps evenly from -1+1/N to 1-1/N, e.g. N = 4 gives
                // -0.75, -0.25, 0.25, 0.75, and one tag gets phi = pi/2. theta grows with phi to
                // wind a spiral around the sphere.
                phi = Math.acos(-1.0 + (2.0 * i - 1.0) / (double) (listSize));
                theta = Math.sqrt((listSize) * Math.PI) * phi;
            }
            // 随机
            else {
                phi = Math.random() * (Math.PI);
                theta = Math.random() * (2 * Math.PI);
            }
            // 坐标变换
            mTagList.get(i - 1).setLocX((int) (mRadius * Math.cos(theta) * (Math.sin(phi))));
            mTagList.get(i - 1).setLocY((int) (mRadius * Math.sin(theta) * (Math.sin(phi))));
            mTagList.get(i - 1).setLocZ((int) (mRadius * Math.cos(phi)));
        }
    }

    private void updateAll() {
        float sx1, sy1, sz1, rx1, ry1, rz1, rx2, ry2, rz2;
        // 便历所有标签
        int size = mTagList.size();
        for (int i = 0; i < size; i++) {
            // 获得当前变化位置
            sx1 = mTagList.get(i).getLocX();
            sy1 = mTagList.get(i).getLocY();
            sz1 = mTagList.get(i).getLocZ();
            // 旋转
            rx1 = sx1;
            // Rotates about the X axis, then Y, then Z; changing this order changes the result
            // when more than one angle is non-zero.
            ry1 = sy1 * cos_mAngleX + sz1 * (-sin_mAngleX);
            rz1 = sy1 * sin_mAngleX + sz1 * cos_mAngleX;

            ry2 = ry1;
            rx2 = rx1 * cos_mAngleY + rz1 * sin_mAngleY;
            rz2 = rx1 * (-sin_mAngleY) + rz1 * cos_mAngleY;

            sx1 = rx2 * cos_mAngleZ + ry2 * (-sin_mAngleZ);
            sy1 = rx2 * sin_mAngleZ + ry2 * cos_mAngleZ;
            sz1 = rz2;
            // 设定当前位置
            mTagList.get(i).setLocX(sx1);
            // Writing back the rotated coordinates means the next call rotates from this position.
            mTagList.get(i).setLocY(sy1);
            mTagList.get(i).setLocZ(sz1);
            // 计算（伪 3D） 缩放比例
            float scale = 2 * mRadius / (2 * mRadius + rz2);
            // The scale above divides in float because rz2 is a float: with radius 3 it is 1 at Z
            // 0, 6/9 (about 0.67) at Z 3 and 2 at Z -3.
            mTagList.get(i).setLoc2DX((int) (sx1 * scale));
            mTagList.get(i).setLoc2DY((int) (sy1 * scale));
            // 所有标签的范围变大或缩小，给人一种拉近或者拉远的感觉
            mTagList.get(i).setScale(scale);
            // 透明度随缩放比例变化
            mTagList.get(i).setAlpha(scale / 2);
        }
        // 通明度和缩放矩阵处理完成后深度排序
        depthSort();
    }
}
