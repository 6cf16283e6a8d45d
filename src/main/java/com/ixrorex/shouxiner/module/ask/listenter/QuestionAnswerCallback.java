/*
 * Callback for answer list events; each load-state callback reports the list count, and
 * getQuestion supplies the question.
 */
package com.ixrorex.shouxiner.module.ask.listenter;

import com.ixrorex.shouxiner.module.ask.model.Question;

public interface QuestionAnswerCallback {
    public void onRefresh();
    public void onCompleted(int listCount);
    public void onLoaded(int listCount);
    public void onEmpty(int listCount);
    public Question getQuestion();
}
