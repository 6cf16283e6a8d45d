package com.lanratix.shouxinparent.json;

public class SearchInfo {
}
