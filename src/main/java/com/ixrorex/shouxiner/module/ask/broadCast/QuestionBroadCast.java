/*
 * Carries question update and delete events as local broadcasts; unlike the answer events, there
 * is no create action. updateLocal and deleteLocal build the intent themselves, put the question
 * under one extra key and send it through the local broadcast instance. register subscribes a
 * QuestionListener to both actions through BroadCastBase, and onReceive maps each action back to
 * the matching callback.
 */
package com.ixrorex.shouxiner.module.ask.broadCast;

import android.content.Intent;
import android.content.IntentFilter;

import com.ixrorex.shouxiner.broadCast.BroadCastBase;
import com.ixrorex.shouxiner.broadCast.ReceiverListener;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.util.BroadcastUtil;

public class QuestionBroadCast extends BroadCastBase {
    private static final String ACTION_MODIFY = "com.ixrorex.shouxiner.ask.question.modify";
    private static final String ACTION_DELETE = "com.ixrorex.shouxiner.ask.question.remove";

    /**
     * Key shared by both send methods and onReceive.
     */
    private static final String ARG_QUESTION = "ASK_QUESTION";

    public interface QuestionListener extends ReceiverListener {
        void onBroadCastQuestionUpdate(Question question);

        void onBroadCastQuestionDelete(Question question);
    }

    public static void register(QuestionListener listener) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MODIFY);
        intentFilter.addAction(ACTION_DELETE);
        register(new QuestionBroadCast(), listener, intentFilter);
    }

    public static void updateLocal(Question question) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_MODIFY);
        intent.putExtra(ARG_QUESTION, question);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

    public static void deleteLocal(Question question) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_DELETE);
        intent.putExtra(ARG_QUESTION, question);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

    @Override
    public void onReceive(String action, ReceiverListener listener, Intent intent) {
        switch (action) {
            case ACTION_MODIFY:
                ((QuestionListener) listener).onBroadCastQuestionUpdate((Question) (intent
                        .getSerializableExtra(ARG_QUESTION)));
                break;
            case ACTION_DELETE:
                ((QuestionListener) listener).onBroadCastQuestionDelete((Question) (intent
                        .getSerializableExtra(ARG_QUESTION)));
                break;
        }
    }
}
