/*
 * Concrete AppClient subclass; it adds no members of its own.
 */
package com.ixrorex.shouxiner.api;

public class APIService extends AppClient {

}
