package com.lanratix.shouxinparent;

public class LoginTask {
}
