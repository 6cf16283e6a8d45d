/*
 * Holds a student with honorCount, receiveHonorCount and cmHonorCount totals and the isMyChild
 * flag.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class StudentHonorInfo implements IJsonModel {

    public UserBase student;
    
    public int honorCount;
    
    public int receiveHonorCount;
    
    public int cmHonorCount;
    
    public boolean isMyChild;
    
    public StudentHonorInfo() {
        
    }
}
