/*
 * Abstract Runnable carrying start, length and ID for its subclasses; start and length begin at 0.
 */
package com.lanratix.shouxinparent.biz.activity;

abstract class ExtraRunnable implements Runnable {
    public int start;
    public int length;
    public String ID;
    
    ExtraRunnable(){
        start = 0;
        length = 0;
    }

}
