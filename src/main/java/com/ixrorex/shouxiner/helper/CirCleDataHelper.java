package com.ixrorex.shouxiner.helper;

import android.support.v4.util.LongSparseArray;

import com.ixrorex.shouxiner.adapter.CircleListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.Comment;
import com.ixrorex.shouxiner.model.Praise;
import com.ixrorex.shouxiner.model.Topic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Merges circle topic data from the server into the adapter's list and the local database.
 */
public class CirCleDataHelper {

    /**
     * 删除本地多余的数据
     */
    public static boolean testDelete(CircleListAdapter adapter, HashMap<Long, Object> topics) {
        // A local topic counts as stale when its tid is not a key of topics. All stale ids are
        // queued for deletion in one asynchronous call with no callback. Returns true only when at
        // least one id was queued.
        List<Topic> deletes = new ArrayList<>();
        List<Long> longs = new ArrayList<>();
        for (Topic topic : adapter.mTopics) {
            if (!topics.containsKey(topic.tid)) {
                longs.add(topic.tid);
                deletes.add(topic);
            }
        }
        if (longs.size() > 0) {
            UserDbService.getCurrentUserInstance().deleteTopicAsync(null, longs.toArray(new Long[longs.size()]));
            return true;

        }
        return false;
    }

    public static List<Long> testAdd(CircleListAdapter adapter, List<Long> topics) {
        List<Long> longs = new ArrayList<>();

        return longs;
    }

    /**
     * 将网络的数据合并到本地并更新UI
     */
    public static void updateCommentAndPraise(CircleListAdapter adapter, ApiDataResult<List<Topic>> result, final boolean isBoolean) {

        // isRefresh starts as the caller's flag, so true forces a redraw even when nothing merged.
        // Only topics present on both sides are touched. The merge only adds praises and comments
        // and never removes or edits existing ones.
        boolean isRefresh = isBoolean;
        LongSparseArray<Topic> topics = new LongSparseArray<>();

        for (Topic topic : result.data) {
            topics.put(topic.tid, topic);
        }


        for (int i = 0; i < adapter.mTopics.size(); i++) {
            long id = adapter.mTopics.get(i).tid;
            if (topics.get(id) != null) {
                Topic topic = topics.get(id);

                // A true recommended flag is copied; false never clears the local value.
                if (topic.recommended) {
                    adapter.mTopics.get(i).recommended = topic.recommended;
                    isRefresh = true;
                }
                // If any recommendation flag is set, recommendToHomepage is copied and the whole
                // local topic is written back.
                if (topic.recommended || topic.recommendToGroups || topic.recommendToHomepage || topic.recommendToUpGroup) {
                    adapter.mTopics.get(i).recommendToHomepage = topic.recommendToHomepage;
                    UserDbService.getCurrentUserInstance().replaceModelAsync(null, adapter.mTopics.get(i));
                    isRefresh = true;
                }

                // Praises are keyed by userId, so each user counts once per topic.
                LongSparseArray<Praise> praises = new LongSparseArray<>();
                LongSparseArray<Comment> comments = new LongSparseArray<>();
                if (adapter.mTopics.get(i).praises != null) {
                    for (Praise praise : adapter.mTopics.get(i).praises) {
                        praises.put(praise.userId, praise);
                    }
                }

                if (adapter.mTopics.get(i).comments != null) {
                    for (Comment comment : adapter.mTopics.get(i).comments) {
                        // 没有cid的评论以内容和用户ID的哈希作为键
                        if (comment.cid == 0) {
                            comments.put((comment.content + comment.userId).hashCode(), comment);
                        } else
                            comments.put(comment.cid, comment);
                    }
                }

                if (topic.praises != null) {
                    for (Praise praise : topic.praises) {
                        if (praises.get(praise.userId) == null) {
                            if (adapter.mTopics.get(i).praises == null) {
                                adapter.mTopics.get(i).praises = new ArrayList<>();
                            }
                            adapter.mTopics.get(i).praises.add(praise);
                            // Re-sorted after each addition so the list stays in ascending
                            // createTime order.
                            Collections.sort(adapter.mTopics.get(i).praises, new Comparator<Praise>() {
                                @Override
                                public int compare(Praise o1, Praise o2) {
                                    return Long.valueOf(o1.createTime).compareTo(Long.valueOf(o2.createTime));
                                }
                            });
                            isRefresh = true;
                        }

                    }
                }

                if (topic.comments != null) {
                    for (Comment comment : topic.comments) {
                        // A server comment is new only if neither its cid nor its content+userId
                        // hash is already a key. The hash is checked even when cid is non-zero.
                        if (comments.get(comment.cid) == null && comments.get(((comment.content + comment.userId).hashCode())) == null) {
                            if (adapter.mTopics.get(i).comments == null) {
                                adapter.mTopics.get(i).comments = new ArrayList<>();
                            }
                            adapter.mTopics.get(i).comments.add(comment);
                            UserDbService.getCurrentUserInstance().replaceModelAsync(null, comment);
                            Collections.sort(adapter.mTopics.get(i).comments, new Comparator<Comment>() {
                                @Override
                                public int compare(Comment o1, Comment o2) {
                                    return Long.valueOf(o1.createTime).compareTo(Long.valueOf(o2.createTime));
                                }
                            });
                            isRefresh = true;
                        }
                    }

                }

            }
        }

        // This ends in notifyDataSetChanged, so the method must run on the main thread.
        if (isRefresh)
            adapter.notifyDataSetChanged();
    }

}
