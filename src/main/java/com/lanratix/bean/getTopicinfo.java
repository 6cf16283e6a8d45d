package com.lanratix.bean;

public class getTopicinfo {
}
