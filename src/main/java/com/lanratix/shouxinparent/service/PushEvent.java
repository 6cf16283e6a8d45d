package com.lanratix.shouxinparent.service;

public class PushEvent {
}
