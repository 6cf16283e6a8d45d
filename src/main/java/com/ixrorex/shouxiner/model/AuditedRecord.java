/*
 * Approval record: an application that also carries its approval date as text.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.JsonAlias;

/**
 * 审批纪录
 */
public class AuditedRecord extends AuditingRecord {
    @JsonAlias(value = "approve_date")
    public String passDateString;
}
