/*
 * Holds one tag-cloud label: its category id, title and popularity, plus the 3D position,
 * projected 2D position, scale, alpha, colour and text size that TagCloud computes and writes back
 * through the setters. Each constructor chains to the seven-argument one, so unset values default
 * to category 0, position (0,0,0), scale 1 and popularity 1. compareTo orders tags by Z for
 * TagCloud's depth sort.
 */
package com.ixrorex.shouxiner.view.tagcloud;

/**
 * Tags sort by descending Z. Z values are compared exactly, so 2.7 sorts before 2.1.
 */
public class Tag implements Comparable<Tag> {
    // 荣誉分类 任务分类 中有id
    private long mCategoryId;
    private String mTitle;
    // tag size 初始值为1
    private int mPopularity;
    // 存放类型，生成圈子或者详情跳转的参数  详情:type:category
    private int mParamNo;
    // tag字体初始大小
    private int mTextSize;

    /**
     * Projected screen offsets, set by TagCloud.updateAll to the rotated X and Y times the scale,
     * truncated to whole numbers.
     */
    private float mLoc2DX;
    private float mLoc2DY;

    /**
     * 3D coordinates on the sphere; TagCloud overwrites them with the rotated values on each
     * update, so rotation accumulates here.
     */
    private float mLocX;
    private float mLocY;
    private float mLocZ;
    /**
     * Perspective factor from TagCloud.updateAll: 1 at Z 0, above 1 for negative Z and below 1 for
     * positive Z.
     */
    private float mScale;

    /** 默认的受欢迎程度 */
    private static final int DEFAULT_POPULARITY = 1;

    /**
     * Set to half the scale, so a tag at scale 1 gets 0.5.
     */
    private float mAlpha;

    private int mColor;

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        this.mCategoryId = categoryId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getPopularity() {
        return mPopularity;
    }

    public void setPopularity(int popularity) {
        this.mPopularity = popularity;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
    }

    public float getLocX() {
        return mLocX;
    }

    public void setLocX(float locX) {
        this.mLocX = locX;
    }

    public float getLocY() {
        return mLocY;
    }

    public void setLocY(float locY) {
        this.mLocY = locY;
    }

    public float getLocZ() {
        return mLocZ;
    }

    public void setLocZ(float locZ) {
        this.mLocZ = locZ;
    }

    public float getLoc2DX() {
        return mLoc2DX;
    }

    public void setLoc2DX(float loc2DX) {
        this.mLoc2DX = loc2DX;
    }

    public float getLoc2DY() {
        return mLoc2DY;
    }

    public void setLoc2DY(float loc2DY) {
        this.mLoc2DY = loc2DY;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        this.mAlpha = alpha;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    public int getParamNo() {
        return mParamNo;
    }

    public void setParamNo(int paramNo) {
        this.mParamNo = paramNo;
    }

    public Tag() {
        this(0, "");
    }

    public Tag(long categoryId, String title) {
        this(categoryId, title, DEFAULT_POPULARITY);
    }

    public Tag(long categoryId, String title, int popularity) {
        this(categoryId, title, 0, 0, 0, 1, popularity);
    }

    public Tag(long categoryId, String title, float locX, float locY, float locZ) {
        this(categoryId, title, locX, locY, locZ, 1);
    }

    public Tag(long categoryId, String title, float locX, float locY, float locZ, float scale) {
        this(categoryId, title, locX, locY, locZ, scale, DEFAULT_POPULARITY);
    }

    /**
     * Text size and param number are not set here and stay 0 until a setter runs; colour 0xFFFFFF
     * stands until TagCloud assigns one from ColorUtil.
     */
    public Tag(long categoryId, String title, float locX, float locY, float locZ, float scale, int popularity) {
        mCategoryId = categoryId;
        mTitle = title;
        mLocX = locX;
        mLocY = locY;
        mLocZ = locZ;
        mLoc2DX = 0;
        mLoc2DY = 0;
        mColor = 0xFFFFFF;
        mAlpha = 1.0f;
        mScale = scale;
        mPopularity = popularity;
    }

    @Override
    public int compareTo(Tag tag) {
        // The arguments are swapped so that larger Z comes first; Float.compare also gives a
        // consistent order for NaN and for 0.0 versus -0.0.
        return Float.compare(tag.mLocZ, mLocZ);
    }

}
