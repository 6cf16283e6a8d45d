/*
 * One honor entry: its sender, timestamp, name, icon, receive flags, and honor, category and topic
 * ids. The showBar flag is marked @JsonIgnore and is never filled from JSON.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonIgnore;

public class StudentHonorListItem implements IJsonModel {
    public UserBase fromUser;
    
    public long ts;
    
    public String name;
    
    public String icon;
    
    public boolean canReceive;
    
    public boolean isReceived;
    
    public long honorId;
    
    public long categoryId;
    
    public long topicId;
    
    @JsonIgnore
    public boolean showBar;
    
    public StudentHonorListItem() {
        
    }
}
