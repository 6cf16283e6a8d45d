/*
 * Share data for a question: a card in shareRes with title, avatar, content and URL, plus the
 * shared Question itself.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.module.ask.model.Question;

/**
 *  分享所需要的信息
 */
public class AskShareInfo implements IJsonModel {
    public AskShareInfoModel shareRes;
    public Question classShare;

    public static class AskShareInfoModel implements IJsonModel {
        public String title;
        public String avatar;
        public String content;
        public String url;
    }
}
