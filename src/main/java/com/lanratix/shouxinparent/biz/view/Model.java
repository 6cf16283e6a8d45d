/*
 * Declares an empty class with no fields or methods at all.
 */
package com.lanratix.shouxinparent.biz.view;

public class Model{
}
