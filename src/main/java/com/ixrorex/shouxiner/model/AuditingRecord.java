/*
 * Pending application with the requester's name, avatar, date text and whether it can be acted on,
 * plus the auditors who have given a result.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

import org.json.JSONObject;

/**
 * 待审申请
 */
public class AuditingRecord implements IJsonModel {
    public long id;
    @JsonAlias(value = "avatar")
    public String icon;
    @JsonAlias(value = "is_activity")
    public boolean canAudit;
    @JsonAlias(value = "apply_date")
    public String requestDateString;
    public String realName;
    @JsonAlias(value = "auditors")
    @JsonList(itemType = AuditUser.class)
    public List<AuditUser> auditUserList;

    @JsonCustomFill
    public static class AuditUser implements IJsonModel {
        public String realName;


        @JsonIgnore
        public boolean isAgree;

        /**
         * isAgree is true only when result is exactly "agree". Any other value, or a missing key
         * read as empty text, gives false.
         */
        private void onAfterFillJsonModel(JSONObject jsonObject) {
            isAgree = "agree".equals(jsonObject.optString("result"));
        }
    }
}
