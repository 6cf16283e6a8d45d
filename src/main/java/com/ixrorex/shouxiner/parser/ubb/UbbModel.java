package com.ixrorex.shouxiner.parser.ubb;

/**
 * Character offsets into the text being rewritten; start inclusive, end exclusive.
 */
public class UbbModel {
    public String tag;// 标签
    public String body;// 值
    public String url;// 链接
    public int start;// 起始位置
    public int end;// 结束位置
}
