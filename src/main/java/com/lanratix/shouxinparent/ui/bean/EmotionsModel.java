package com.lanratix.shouxinparent.ui.bean;

public class EmotionsModel {
}
