/*
 * Wraps the ask module's HTTP endpoints for questions, answers, comments, topics, followers, quick
 * search and drafts. Most request methods build a HashMap of string parameters and pick an
 * AppService builder by the shape of the reply. getApiResult gives a bare status,
 * getApiDataResultDefault or getApiCustomDataResult give one model object, and
 * getListApiDataResultDefault gives a list; the built request is passed to request, whose
 * IAsyncResult is returned. Numbers become decimal text and booleans become 1 or 0. One shared
 * instance comes from getInstance.
 */
package com.ixrorex.shouxiner.module.ask.api;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncResult;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.module.ask.model.AnswerComment;
import com.ixrorex.shouxiner.module.ask.model.AnswerDraft;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.module.ask.model.AskUser;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswerList;
import com.ixrorex.shouxiner.module.ask.model.QuestionCreated;
import com.ixrorex.shouxiner.module.ask.model.QuestionDraft;
import com.ixrorex.shouxiner.module.ask.model.QuestionList;
import com.ixrorex.shouxiner.module.ask.model.QuestionTopic;
import com.ixrorex.shouxiner.module.ask.model.QuickSearch;
import com.ixrorex.shouxiner.util.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 问问接口
 */
public class AskService extends AppService {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    protected static AskService mInstance = null;

    private AskService() {
    }

    /**
     * synchronized stops two threads from each creating an instance on the first call. With the
     * constructor private, this is the only way to get one from outside the class.
     */
    public static synchronized AskService getInstance() {
        if (mInstance == null)
            mInstance = new AskService();
        return mInstance;
    }

    /**
     * 获取问答详情
     *
     * @param answerId 问答ID
     * @return
     */
    @Override
    public IAsyncResult getQuestionAnswerDetails(long answerId, IAsyncCallback<ApiDataResult<QuestionAnswer>> callback) {
        // The id goes into the query string instead of an argument map, so args is null. "" +
        // answerId turns the long into text: answerId 42 yields id=42.
        return request(getApiCustomDataResult(String.format("%s/mapi_asks/getQuestionAnswerInfo?id=%s",
                "https://www.app.example", "" + answerId), null,
                QuestionAnswer.class, callback));
    }

    /**
     * Requests one page of answers to a question. All six numbers travel as decimal strings, for
     * example pageIndex 2 becomes "2"; totalListCount and sortType are sent alongside the paging
     * values.
     */
    public IAsyncResult getQuestionAnswerListAsync(long questionId, int asksIdentity, int pageIndex, int pageSize, long totalListCount, int sortType, IAsyncCallback<ApiDataResult<QuestionAnswerList>> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("questionId", "" + questionId);
        args.put("asksIdentity", "" + asksIdentity);
        args.put("pageIndex", "" + pageIndex);
        args.put("pageSize", "" + pageSize);
        args.put("sortType", "" + sortType);
        args.put("totalListCount", "" + totalListCount);
        return request(getApiCustomDataResult("https://www.app.example/api/ask/answer/lists", args, QuestionAnswerList.class, callback));
    }

    /**
     * 获取问到列表
     *
     * @param pageIndex 页码
     * @param pageSize  每页内容数
     * @return
     */
    @Override
    public IAsyncResult getAskDaoListAsync(final int pageIndex, final int pageSize, IAsyncCallback<ApiDataResult<QuestionList>> callback) {
        // Only paging values are sent, and the reply is parsed as a QuestionList.
        HashMap<String, String> args = new HashMap<>();
        args.put("pageIndex", "" + pageIndex);
        args.put("pageSize", "" + pageSize);
        return request(getApiCustomDataResult("https://www.app.example/api/ask/dao/lists", args, QuestionList.class, callback));
    }

    @Override
    public IAsyncResult deleteQuestionAsync(final long questionId, IAsyncCallback<ApiResult> callback) {
        // Uses getApiResult, so the callback gets a status ApiResult with no data model attached.
        HashMap<String, String> args = new HashMap<>();
        args.put("questionId", "" + questionId);
        return request(getApiResult("https://www.app.example/api/ask/question/remove", args, callback));
    }

    /**
     * 创建回答
     *
     * @param questionId 问题ID
     * @param content    内容
     * @param anonymous  是否匿名
     * @return
     */
    public IAsyncResult answerQuestionAsync(long questionId, String content, boolean anonymous, IAsyncCallback<ApiDataResult<NoviceTaskBase>> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("questionId", "" + questionId);
        args.put("content", content);
        // anonymous is sent as 1 for true and 0 for false. The reply is parsed as a
        // NoviceTaskBase, not as an answer model.
        args.put("anonymous", "" + (anonymous ? 1 : 0));
        return request(getApiCustomDataResult("https://www.app.example/api/ask/answer/create", args,
                NoviceTaskBase.class, callback));
    }

    /**
     * 提问时推荐的话题标签
     *
     * @param content      问题内容
     * @param questionType 问题分类
     * @return
     */
    public IAsyncResult guessQuestionTopicsAsync(final String content, String questionType,
                                                 IAsyncCallback<ApiDataResult<List<QuestionTopic>>> callback) {
        // content and questionType go in as given, and the reply is parsed as a list of
        // QuestionTopic.
        HashMap<String, String> args = new HashMap<>();
        args.put("content", content);
        args.put("questionType", questionType);
        return request(getListApiDataResultDefault("https://www.app.example/api/ask/topic/guess", args,
                QuestionTopic.class, callback));
    }

    /**
     * 提问草稿
     *
     * @return
     */
    public IAsyncResult getQuestionDraftAsync(IAsyncCallback<ApiDataResult<QuestionDraft>> callback) {
        // No arguments are sent (args is null), so the caller supplies no id to choose which draft
        // comes back.
        return request(getApiDataResultDefault("https://www.app.example/api/ask/question/drafts", null,
                QuestionDraft.class, callback));
    }

    /**
     * 获取问题详情
     *
     * @param questionId 问题ID
     * @return
     */
    @Override
    public IAsyncResult getQuestionDetailsAsync(long questionId, IAsyncCallback<ApiDataResult<Question>> callback) {
        // The question id is sent as a string argument, and the reply is parsed as a single
        // Question.
        HashMap<String, String> args = new HashMap<>();
        args.put("questionId", "" + questionId);
        return request(getApiDataResultDefault("https://www.app.example/api/ask/question/info", args,
                Question.class, callback));
    }

    /**
     * 关闭关注我的问题:取消/关注
     *
     * @param expertId
     * @param actionType
     * @return
     */
    public IAsyncResult followQuestionAsync(long expertId, boolean actionType, IAsyncCallback<ApiResult> callback) {
        HashMap<String, String> args = new HashMap<>();
        // The value of expertId goes out under the questionId key. actionType true sends action=1,
        // and false sends action=0.
        args.put("questionId", "" + expertId);
        args.put("action", "" + (actionType ? 1 : 0));
        return request(getApiResult("https://www.app.example/mapi_asks/followQuestion", args, callback));
    }


    /**
     * 关注答案
     *
     * @param answerId
     * @param actionType
     * @return
     */
    public IAsyncResult followQuestionAnswerAsync(long answerId, boolean actionType, IAsyncCallback<ApiResult> callback) {
        HashMap<String, String> args = new HashMap<>();
        // Uses the same 1/0 encoding of actionType as followQuestionAsync, but keyed by answerId.
        args.put("answerId", "" + answerId);
        args.put("action", "" + (actionType ? 1 : 0));
        return request(getApiResult("https://www.app.example/mapi_asks/followQuestionAnswer", args, callback));
    }

    /**
     * 反对答案
     *
     * @param answerId
     * @param actionType
     * @return
     */
    public IAsyncResult disAgreeQuestionAnswerAsync(long answerId, boolean actionType, IAsyncCallback<ApiResult> callback) {
        HashMap<String, String> args = new HashMap<>();
        // actionType true sends action=1, and false sends 0; the reply is a bare ApiResult.
        args.put("answerId", "" + answerId);
        args.put("action", "" + (actionType ? 1 : 0));
        return request(getApiResult("https://www.app.example/api_asks/downQuestionAnswer", args, callback));
    }

    public IAsyncResult getQuickSearchQuestionListAsync(String word, final int pageIndex, final int pageSize,
                                                        IAsyncCallback<ApiDataResult<QuickSearch>> callback) {
        // word is stored as passed, while the paging numbers are converted to strings.
        HashMap<String, String> args = new HashMap<>();
        args.put("pageIndex", "" + pageIndex);
        args.put("pageSize", "" + pageSize);
        args.put("word", word);
        return request(getApiCustomDataResult("https://www.app.example/api/ask/question/quickSearch", args, QuickSearch.class, callback));
    }

    /**
     * 获取答案评论列表
     *
     * @param answerId
     * @param sortType
     * @param totalListCount
     * @param pageIndex
     * @param pageSize
     * @param callback
     * @return
     */
    public IAsyncResult getAnswerCommentListAsync(final long answerId, int sortType, final int totalListCount,
                                                  final int pageIndex, final int pageSize,
                                                  IAsyncCallback<ApiDataResult<List<AnswerComment>>> callback) {
        // Comment paging mirrors the answer list: totalListCount and sortType are sent with
        // pageIndex and pageSize, all as strings.
        HashMap<String, String> args = new HashMap<>();
        args.put("pageIndex", "" + pageIndex);
        args.put("pageSize", "" + pageSize);
        args.put("answerId", "" + answerId);
        args.put("sortType", "" + sortType);
        args.put("totalListCount", "" + totalListCount);
        return request(getListApiDataResultDefault("https://www.app.example/api/ask/answer/commentList",
                args, AnswerComment.class, callback));
    }

    /**
     * 关注列表
     *
     * @param questionId
     * @param pageIndex
     * @param pageSize
     * @param callback
     * @return
     */
    public IAsyncResult getQuestionFollowerListAsync(long questionId, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<AskUser>>> callback) {
        // Returns one page of followers of a question, parsed as a list of AskUser.
        HashMap<String, String> args = new HashMap<>();
        args.put("questionId", "" + questionId);
        args.put("pageIndex", "" + pageIndex);
        args.put("pageSize", "" + pageSize);
        return request(getListApiDataResultDefault("https://www.app.example/api/ask/question/followerList", args, AskUser.class, callback));
    }

    public IAsyncResult agreeAnswerCommentAsync(long questionId, long answerId, long commentId, boolean action, IAsyncCallback<ApiResult> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("questionId", "" + questionId);
        args.put("answerId", "" + answerId);
        args.put("commentId", "" + commentId);
        // action uses the literal strings "1" and "0", the same values the other methods build
        // with "" + (b ? 1 : 0).
        args.put("action", action ? "1" : "0");
        return request(getApiResult("https://www.app.example/api/ask/answer/commentAgree", args, callback));
    }

    public IAsyncResult createAnswerCommentAsync(long questionId, long answerId, long commentId, String content, IAsyncCallback<ApiResult> callback) {
        // commentId is sent alongside questionId and answerId, and the callback receives only a
        // bare ApiResult.
        HashMap<String, String> args = new HashMap<>();
        args.put("questionId", "" + questionId);
        args.put("answerId", "" + answerId);
        args.put("commentId", "" + commentId);
        args.put("content", content);
        return request(getApiResult("https://www.app.example/api/ask/answer/commentCreate", args, callback));
    }

    public IAsyncResult createQuestionAsync(String title, String content, List<Integer> topics, boolean anonymous,
                                            List<Integer> visibilityTags, int targetUserId,
                                            IAsyncCallback<ApiDataResult<QuestionCreated>> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("title", title);
        args.put("content", content);
        // topics and visibilityTags are each passed through StringUtil.join with "," into a single
        // parameter, and targetUserId goes out under the key targetUid.
        args.put("categories", StringUtil.join(topics, ","));
        args.put("anonymous", "" + (anonymous ? 1 : 0));
        args.put("visibility", StringUtil.join(visibilityTags, ","));
        args.put("targetUid", "" + targetUserId);
        // The reply is parsed as a QuestionCreated through getApiDataResultDefault.
        return request(getApiDataResultDefault("https://www.app.example/api/ask/question/create", args,
                QuestionCreated.class, callback));
    }

    public IAsyncResult getTopicListAsync(String name, IAsyncCallback<ApiDataResult<List<AskCategory>>> callback) {
        HashMap<String, String> args = new HashMap<>();
        // "" + name sends a null name as the text "null" rather than leaving it out.
        args.put("name", "" + name);
        return request(getListApiDataResultDefault("https://www.app.example/api/ask/topic/search", args, AskCategory.class, callback));
    }

    public IAsyncResult getAllTopicListAsync(IAsyncCallback<ApiDataResult<List<AskCategory>>> callback) {
        // The argument map is empty but not null, unlike the draft calls, which pass null.
        HashMap<String, String> args = new HashMap<>();
        return request(getListApiDataResultDefault("https://www.app.example/api/ask/topic/getCategory", args, AskCategory.class, callback));
    }

    public IAsyncResult getTopicQuestionListAsync(int pageIndex, int pageSize,
                                                  int categoryId, int sortType, IAsyncCallback<ApiDataResult<List<Question>>> callback) {
        // Sends paging, categoryId and sortType as strings, and parses the reply as a list of
        // Question.
        HashMap<String, String> args = new HashMap<>();
        args.put("pageIndex", "" + pageIndex);
        args.put("pageSize", "" + pageSize);
        args.put("categoryId", "" + categoryId);
        args.put("sortType", "" + sortType);
        return request(getListApiDataResultDefault("https://www.app.example/api/ask/topic/questionLists", args, Question.class, callback));
    }

    public IAsyncResult saveQuestionDraftAsync(String title, String content, List<Integer> topics,
                                               boolean anonymous, List<Integer> visibilityTags,
                                               int targetUserId,
                                               IAsyncCallback<ApiResult> callback) {
        // Uses the same parameters, keys and encoding as createQuestionAsync, so a saved draft and
        // a created question carry matching fields. Only the endpoint and the bare ApiResult reply
        // differ.
        HashMap<String, String> args = new HashMap<>();
        args.put("title", title);
        args.put("content", content);
        args.put("categories", StringUtil.join(topics, ","));
        args.put("anonymous", "" + (anonymous ? 1 : 0));
        args.put("visibility", StringUtil.join(visibilityTags, ","));
        args.put("targetUid", "" + targetUserId);
        return request(getApiResult("https://www.app.example/api/ask/question/save", args, callback));
    }

    public IAsyncResult getAnswerDraftAsync(IAsyncCallback<ApiDataResult<AnswerDraft>> callback) {
        // Like getQuestionDraftAsync, this sends no arguments and parses the reply as an
        // AnswerDraft.
        return request(getApiDataResultDefault("https://www.app.example/api/ask/answer/drafts", null,
                AnswerDraft.class, callback));
    }

    public IAsyncResult saveAnswerDraftAsync(String content, long questionId, boolean anonymous, IAsyncCallback<ApiResult> callback) {
        // Saves an answer draft keyed by questionId, with anonymous sent as 1 or 0.
        HashMap<String, String> args = new HashMap<>();
        args.put("content", content);
        args.put("anonymous", "" + (anonymous ? 1 : 0));
        args.put("questionId", "" + questionId);
        return request(getApiResult("https://www.app.example/api/ask/answer/save", args, callback));
    }
}
