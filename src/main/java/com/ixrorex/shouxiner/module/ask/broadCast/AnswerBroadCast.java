/*
 * Carries answer create, update and delete events between parts of the app as local broadcasts.
 * The static createLocal, updateLocal and deleteLocal methods send the answer under one extra key
 * with one of three actions. register builds a filter for all three actions and hands a new
 * instance to BroadCastBase together with the listener. When an intent arrives, onReceive picks
 * the AnswerListener callback by action and passes it the answer read back from the extra.
 */
package com.ixrorex.shouxiner.module.ask.broadCast;

import android.content.Intent;
import android.content.IntentFilter;

import com.ixrorex.shouxiner.broadCast.BroadCastBase;
import com.ixrorex.shouxiner.broadCast.ReceiverListener;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.util.BroadcastUtil;

public class AnswerBroadCast extends BroadCastBase {
    private static final String ACTION_CREATE = "com.ixrorex.shouxiner.ask.answer.create";
    private static final String ACTION_MODIFY = "com.ixrorex.shouxiner.ask.answer.modify";
    private static final String ACTION_DELETE = "com.ixrorex.shouxiner.ask.answer.remove";

    /**
     * Extra key shared by the three send methods and onReceive; if the two sides used different
     * keys, listeners would receive null.
     */
    private static final String ARG_ANSWER = "ASK_ANSWER";

    public interface AnswerListener extends ReceiverListener {
        void onBroadCastAnswerCreate(QuestionAnswer answer);

        void onBroadCastAnswerUpdate(QuestionAnswer answer);

        void onBroadCastAnswerDelete(QuestionAnswer answer);

    }

    /**
     * The filter must list every action that onReceive handles, or that callback is never reached.
     */
    public static void register(AnswerListener listener) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CREATE);
        intentFilter.addAction(ACTION_MODIFY);
        intentFilter.addAction(ACTION_DELETE);
        register(new AnswerBroadCast(), listener, intentFilter);
    }

    public static void createLocal(QuestionAnswer answer) {
        BroadcastUtil.sendLocalBroadcast(ACTION_CREATE, ARG_ANSWER, answer);
    }

    public static void updateLocal(QuestionAnswer answer) {
        BroadcastUtil.sendLocalBroadcast(ACTION_MODIFY, ARG_ANSWER, answer);
    }

    public static void deleteLocal(QuestionAnswer answer) {
        BroadcastUtil.sendLocalBroadcast(ACTION_DELETE, ARG_ANSWER, answer);
    }

    @Override
    public void onReceive(String Action, ReceiverListener listener, Intent intent) {
        switch (Action) {
            case ACTION_CREATE:
                ((AnswerListener) listener).onBroadCastAnswerCreate((QuestionAnswer) intent
                        .getSerializableExtra(ARG_ANSWER));
                break;
            case ACTION_MODIFY:
                ((AnswerListener) listener).onBroadCastAnswerUpdate((QuestionAnswer) intent
                        .getSerializableExtra(ARG_ANSWER));
                break;
            case ACTION_DELETE:
                ((AnswerListener) listener).onBroadCastAnswerDelete((QuestionAnswer) intent
                        .getSerializableExtra(ARG_ANSWER));
                break;
        }
    }
}
