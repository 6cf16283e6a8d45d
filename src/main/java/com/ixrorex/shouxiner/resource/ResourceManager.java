/*
 * Declares an empty final class with no members or behavior.
 */
package com.ixrorex.shouxiner.resource;

public final class ResourceManager {
    
}
