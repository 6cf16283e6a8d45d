/*
 * Empty AppService subclass that inherits everything and adds nothing.
 */
package com.ixrorex.shouxiner.api;

public class BbCourseService extends AppService {

}
