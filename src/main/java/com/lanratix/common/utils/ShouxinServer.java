/*
 * Holds the network addresses the app uses as string constants. The API endpoints are built by
 * joining SERVER_HOST with a path such as "/login", so they all share one host. The web page
 * constants at the end, used for help, shop, feedback and similar pages, are written out as full
 * absolute addresses.
 */
package com.lanratix.common.utils;

/**
 * 网络请求地址
 */
public class ShouxinServer {

    /**
     * Every *_URL constant built from this host changes with it, but the URL_* page addresses and
     * DISCOVERBOTTOMWEBVIEW_URL spell out their own host and stay as they are.
     */
    public static final String SERVER_HOST = "http://www.classapp.example/mapi";
    
    
    /**登录地址*/
    public static final String LOGIN_URL = SERVER_HOST + "/login";
    
    /**每日推荐*/
    public static final String RECOMMENT_URL = SERVER_HOST + "/recommend";
    
    /**发现*/
    public static final String GET_DISCOVER_URL = SERVER_HOST + "/discover";
    
    /**激活码*/
    public static final String ACTIVE_URL = SERVER_HOST + "/active";
    
    /**获取服务号的消息*/
    public static final String GETSERVICENUMBERACCOUNTDETAIL_URL = SERVER_HOST + "/pubAccountMessages";
    
    /**获取服务号的公共消息*/
    public static final String GETSERVICENUMBERACCOUNTPUBMESSAGEBATCH_URL = SERVER_HOST + "/pubMessageBatch";
    
    /**服务号消息转发*/
    public static final String GETSERVICESHARE_URL = SERVER_HOST + "/pubMessageForward";
    /**通知列表*/
    public static final String GET_NOTIFY_LIST_URL=SERVER_HOST + "/getNotifyList";

    /**获取讨论【评论】列表*/
    public static final String GET_FERSH_COMMENT_URL=SERVER_HOST + "/getGroupComments";
    
    /**获取点赞列表*/
    public static final String GET_FERSH_PRASIE_URL=SERVER_HOST + "/getGroupPraises";
    
    /**通知数量统计*/
    public static final String GET_NOTIFY_COUNT_URL=SERVER_HOST + "/getNotifyCount";
   
    
    /**获取话题列表*/
    public static final String TOPICLIST_URL=SERVER_HOST + "/getTopicList";
    
    /**获取话题详情*/
    public static final String TOPICINFO_URL=SERVER_HOST + "/getTopicInfo";
    
    /**删除话题*/
    public static final String TOPICDELETE_URL=SERVER_HOST +"/deleteTopic";
    
    /**获取群列表*/
    public static final String GROUPLIST_URL=SERVER_HOST +"/getGroupList";
    
    /**获取"最新"话题列表*/
    public static final String GET_GROUPRECOMMENDS_URL=SERVER_HOST +"/getGroupRecommends";
    
    /**检查更新*/
    public static final String UPDATE_CHECK_URL = SERVER_HOST+"/checkUpdate";
    
    /**
     * 获取服务器电话
     */
    public static final String GETSERVERPHONE_URL = SERVER_HOST+"/cs400";
    
    /**
     * 获取分组中含有的所有联系人
     */
    public static final String GETCONTACT_URL = SERVER_HOST+"/getContacts";
    
    /**
     * 获取联系人更新时间
     */
    public static final String GETCONTACT_VERSION_URL = SERVER_HOST+"/getContactsVersion";
    
    /**
     * 获取群组中的学生
     */
    public static final String GET_GROUPSTUDENT_URL = SERVER_HOST+"/getGroupStudent";
    
    /**
     * 帮助中心
     */
    public static final String URL_HELP = "http://www.classapp.example/res/mobilemall/helpl.html";

    /**
     * 奖励公告
     */
    public static final String URL_AWARD = "http://www.classapp.example/webview/group_awards";
    
    /**
     * 积分商城
     */
    public static final String URL_SHANGCHENG = "http://www.classapp.example/jfenshop_app";
    
    /**
     * 红包说明
     */
    public static final String URL_HONGBAO = "http://www.classapp.example/res/webview/gift/dev_20130628";
    
    /**
     * 积分商城
     */
    public static final String URL_SHOP = "http://www.classapp.example/teacher_jfen/mobile_web_shop";
    
    /**
     * 团购
     */
    public static final String URL_TUANKE = "http://www.classapp.example/webview/webview_login/groupon/index/groupon";
    /**
     * 最近活动
     */
    public static final String URL_HUODONG = "http://www.classapp.example/webview/webview_login/activities/index/mactivity";
    
    /**
     * 意见反馈
     */
    public static final String URL_FEEDBACK = "http://www.classapp.example/advicebox/mobile_web_advice";
    
    /**
     * 抢书网页版
     */
    public static final String URL_QIANGSHU = "http://www.classapp.example/books/mobile_book_index";
    
    /**
     * 发现底部加菜单url
     */
    public static final String DISCOVERBOTTOMWEBVIEW_URL = "http://www.classapp.example/webview/webview_login/groupon/find/gfind";
}
