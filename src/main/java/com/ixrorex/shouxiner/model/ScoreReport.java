/*
 * Models one score report: its id, owner, creation time, the list of Score entries and a
 * ScoreBasicReport with its settings, plus two UI flags. onAfterFillJsonModel builds reportInfo
 * either from a nested "reportInfo" object or from top-level keys. isDataIntegrity checks a report
 * before use and shows a toast for each problem it finds.
 */
package com.ixrorex.shouxiner.model;

import android.content.Context;
import android.widget.Toast;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonMappingManager;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class ScoreReport implements IJsonModel, Serializable {

    public long id;

    public UserBase ownerUser;

    public long createTs;
    
    @JsonIgnore
    public ScoreBasicReport reportInfo;
    
    @JsonList(itemType = Score.class)
    public List<Score> scores;
    
    @JsonIgnore
    public boolean isChecked = false;
    
    @JsonIgnore
    public boolean canCheck = true;

    public ScoreReport() {
    }
    
    /**
     * Does nothing if reportInfo is already set. With a nested reportInfo object, all settings and
     * this.id come from that object. Otherwise the same keys are read from the top level and id is
     * left as it was. Missing keys become 0 or empty strings.
     */
    private void onAfterFillJsonModel(JSONObject json) {
        if (reportInfo == null) {
            reportInfo = new ScoreBasicReport();

            if (json.optJSONObject("reportInfo") != null) {
                JSONObject jsonReportInfo = json.optJSONObject("reportInfo");
                
                // Overwrites any id already set, so the nested object's id wins; a missing key
                // yields 0.
                this.id = jsonReportInfo.optLong("id");
                reportInfo.name = jsonReportInfo.optString("name");
                reportInfo.maxScore = jsonReportInfo.optInt("maxScore");
                reportInfo.date = jsonReportInfo.optLong("date");
                reportInfo.courseType = jsonReportInfo.optInt("courseType");
                reportInfo.testType = jsonReportInfo.optInt("testType");
                
                JSONArray levelDefArray = jsonReportInfo.optJSONArray("levelDef");
                // Without a levelDef array, levels stays null, and isDataIntegrity then reports
                // the report as incomplete.
                if (levelDefArray != null) {
                	reportInfo.levels = JsonMappingManager.getModelListByJsonArray(ScoreBasicReport.ScoreLevel.class, levelDefArray);
                }
                
                reportInfo.joinAnaly = jsonReportInfo.optString("joinAnaly");
                reportInfo.rankShowType = jsonReportInfo.optInt("rankShowType");
            } else {
                reportInfo.name = json.optString("name");
                reportInfo.maxScore = json.optInt("maxScore");
                reportInfo.date = json.optLong("date");
                reportInfo.courseType = json.optInt("courseType");
                reportInfo.testType = json.optInt("testType");
                
                JSONArray levelDefArray = json.optJSONArray("levelDef");
                if (levelDefArray != null) {
                	reportInfo.levels = JsonMappingManager.getModelListByJsonArray(ScoreBasicReport.ScoreLevel.class, levelDefArray);
                }
                
                reportInfo.joinAnaly = json.optString("joinAnaly");
                reportInfo.rankShowType = json.optInt("rankShowType");
            }
        }
    }
    
    /**
     * Returns false if any check fails. A null report shows one toast and returns at once.
     * Otherwise the scores check and the basic-info chain each add at most one toast, so up to two
     * toasts appear.
     */
    public static boolean isDataIntegrity(Context context, ScoreReport reportData) {
        boolean isDataIntegrity = true;
        
        if (reportData == null) {
            Toast.makeText(context, "成绩单信息数据不完整", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        if (reportData.scores == null) {
            isDataIntegrity = false;
            Toast.makeText(context, "成绩单分数信息数据不完整", Toast.LENGTH_SHORT).show();
        }
        
        // The basic info is checked even when the scores are missing
        if (reportData.reportInfo == null) {
            isDataIntegrity = false;
            Toast.makeText(context, "成绩单基本信息数据不完整", Toast.LENGTH_SHORT).show();
        } else if (reportData.reportInfo.levels == null) {
            isDataIntegrity = false;
            Toast.makeText(context, "成绩单分数等级信息数据不完整", Toast.LENGTH_SHORT).show();
        } else if (reportData.reportInfo.levels.size() != 5) {
            isDataIntegrity = false;
            Toast.makeText(context, "成绩单分数等级数量规定不正确", Toast.LENGTH_SHORT).show();
        }
        
        return isDataIntegrity;
    }
}
