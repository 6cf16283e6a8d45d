package com.lanratix.shouxinparent.api;

public class ZanAPI {
}
