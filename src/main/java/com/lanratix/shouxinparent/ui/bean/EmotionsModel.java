package com.lanratix.shouxinparent.ui.bean;

/**
 * 表情面板里的一个表情（GroupItemModel 的一页最多 21 个）
 */
public class EmotionsModel {
}
