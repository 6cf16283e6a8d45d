/*
 * Contract for UBB objects that take an array of string arguments through setArgs.
 */
package com.ixrorex.shouxiner.parser.ubb;

public interface IUbbObject {

    public void setArgs(String[] args);
}
