/*
 * Resolves chat group records, member lists included, for one or many group IDs. It reads the
 * current user's local database first and asks AppService only for groups that are missing or, in
 * the versioned variants, older than the requested version. The database read, the server request
 * and the database writes are chained through nested callbacks, and each path through a method
 * ends in a single call to its completion callback. Fetched groups are saved as group rows first
 * and member rows after that; the Async variants report without waiting for those writes, while
 * the Sync variant waits for the group rows. Results keep the order of each ID's first occurrence
 * and leave out IDs no source supplied, whereas early exits and database errors yield an all-null
 * array or an empty ChatGroup.
 */
package com.ixrorex.shouxiner.biz;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods; all working state lives in locals captured by the nested callbacks of
 * a single call, so separate calls share no state in this class.
 */
public class ChatGroupManager {
    // 根据群ID号列表获取聊天群资料列表对象（包含群成员信息），该方法对缓存进行了异步更新，但主要从数据库中获取
    public static void safeGetChatGroupsByGidsAsync(final IAsyncCallback<ChatGroup[]> complete, final Long... gids) {
        // Returned unchanged on the early exit and on a database error: an array as long as the
        // raw input, duplicates included, with every slot null, unlike the compacted array built
        // by rOnComplete.
        final ChatGroup[] lstRetn = new ChatGroup[gids.length];
        // The HashMap serves only as a set to drop duplicate IDs; its key order is unspecified,
        // which does not matter because the final result is ordered by the original gids array.
        Map<Long,String> map = new HashMap<Long,String>();
        for (int i=0; i < gids.length; i++) {
            if (!map.containsKey(gids[i])) map.put(gids[i], "");
        }
        // Starts as the distinct IDs and is shrunk in the database callback to the IDs still
        // missing, which are then requested from the server.
        final List<Long> lstTmpGids = new ArrayList<Long>(map.keySet());
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        // With no IDs or no current user database, report at once without touching the database or
        // the network.
        if (lstTmpGids.size() <= 0 || udb == null) {
            complete.onComplete(lstRetn);
            return;
        }
        // The ID array passed to this call is built before the call runs, so the database sees
        // every distinct ID even though the callback later removes entries from the same list.
        udb.getChatGroupsByGidsAsync(new IAsyncCallback<List<ChatGroup>>() {
            @Override
            public void onComplete(List<ChatGroup> dbGroups) {
                //流程：从数据库获取缓存，若存在，直接进行返回
                // 若缓存不存在，从服务器获取后，存入数据库并返回对象
                final Map<Long,ChatGroup> dictGroups = new HashMap<Long,ChatGroup>(gids.length);
                // Builds the answer from dictGroups by walking the original gids in order, adding
                // each found group once and skipping IDs with no group. Example: gids {5, 3, 5,
                // 9}, database has 3 and 5, server returns nothing for 9, result is [group 5,
                // group 3].
                final Runnable rOnComplete = new Runnable() {
                    @Override
                    public void run() {
                        List<ChatGroup> lstTmp = new ArrayList<ChatGroup>();
                        Map<Long,String> map = new HashMap<Long,String>();
                        for (int i=0; i < gids.length; i++) {
                            if (!map.containsKey(gids[i])) {
                                ChatGroup group = dictGroups.get(gids[i]);
                                if (group != null) {
                                    map.put(gids[i], "");
                                    lstTmp.add(group);
                                }
                            }
                        }
                        complete.onComplete(lstTmp.toArray(new ChatGroup[lstTmp.size()]));
                    }
                };
                // Every cached row counts as usable here whatever its version; each match removes
                // one ID, so only uncached IDs remain for the server.
                for (ChatGroup group : dbGroups) { // 筛选出已经在缓存中的群资料
                    dictGroups.put(group.gid, group);
                    for (int i=0; i < lstTmpGids.size(); i++) {
                        if (lstTmpGids.get(i) == group.gid) {
                            lstTmpGids.remove(i);
                            break;
                        }
                    }
                }
                // The server is tried only when something is missing and the service instance
                // exists; otherwise the database result alone is reported below.
                if (lstTmpGids.size() > 0) { // 根据群ID号，从服务器获取聊天群对象，包含群成员列表信息
                    AppService appService = AppService.getInstance();
                    if (appService != null) {
                        appService.getGroupChatInfoByIDAsync(lstTmpGids, new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {
                            @Override
                            public void onComplete(ApiDataResult<List<ChatGroup>> lstGroupResultData) {
                                // Only a successful, non-empty reply is merged and saved; a failed
                                // or empty reply still completes with whatever the database had.
                                if (lstGroupResultData.resultCode == 0 && lstGroupResultData.data != null && lstGroupResultData.data.size() != 0) {
                                    final List<ChatGroup> lstTmpChatGroups = lstGroupResultData.data;
                                    for (ChatGroup group : lstTmpChatGroups) {
                                        dictGroups.put(group.gid, group);
                                    }
                                    // Member rows are written only from the completion of the
                                    // group-row write; neither write is awaited by the caller's
                                    // result.
                                    udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                        @Override
                                        public void onComplete(Void aVoid) {
                                            for (ChatGroup group: lstTmpChatGroups) { // 保存群成员列表
                                                UserDbService.getCurrentUserInstance().replaceModelAsync(new AsyncCallbackWrapper<Void>() {

                                                }, group.members.toArray(new ChatGroup.ChatGroupMember[group.members.size()]));
                                            }
                                        }
                                    }, lstTmpChatGroups.toArray(new ChatGroup[lstTmpChatGroups.size()])); // 存入缓存
                                }
                                // Runs as soon as the writes are queued, so callers may receive
                                // the groups before they are in the database.
                                rOnComplete.run();
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                rOnComplete.run();
                            }
                        });
                        // Completion now comes from the server callback; returning keeps the
                        // trailing rOnComplete from reporting a second time.
                        return;
                    }
                }
                rOnComplete.run();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A database failure ends the call without trying the server and reports the
                // all-null array.
                complete.onComplete(lstRetn);
            }
        }, lstTmpGids.toArray(new Long[lstTmpGids.size()]));
    }

    /**
     * Works like the ID-only lookup, but each entry carries a required version: a cached group is
     * reused only when its stored version is at least that value, and any other group is fetched
     * from the server and replaces the cached rows.
     */
    public static void safeGetChatGroupsByGidsAndGversAsync(final IAsyncCallback<ChatGroup[]> complete, final List<ChatGroup> groups) {
        // Sized from the raw list, skipped entries included; returned only on the early exit and
        // the database error, with every slot null.
        final ChatGroup[] lstRetn = new ChatGroup[groups.size()];
        final List<Long> lstTmpGids = new ArrayList<Long>(groups.size());
        final List<Integer> lstTmpGvers = new ArrayList<Integer>(groups.size());
        // Entries with a gid of zero or less are skipped, and duplicates are not merged;
        // lstTmpGids and lstTmpGvers are filled together so index i of one matches index i of the
        // other.
        for (int i=0; i < groups.size(); i++) {
            if (groups.get(i).gid > 0) {
                lstTmpGids.add(groups.get(i).gid);
                lstTmpGvers.add(groups.get(i).version);
            }
        }
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (lstTmpGids.size() <= 0 || udb == null) {
            complete.onComplete(lstRetn);
            return;
        }
        udb.getChatGroupsByGidsAsync(new IAsyncCallback<List<ChatGroup>>() {
            @Override
            public void onComplete(List<ChatGroup> dbGroups) {
                //流程：从数据库获取缓存，若存在，直接进行返回
                // 若缓存不存在或缓存版本号低于请求的版本号，从服务器获取后，存入数据库并返回对象
                final Map<Long,ChatGroup> dictGroups = new HashMap<Long,ChatGroup>(groups.size());
                // Orders results by the caller's groups list, each gid at most once; a group whose
                // cached copy was too old and that the server did not return is left out, because
                // stale rows never enter dictGroups.
                final Runnable rOnComplete = new Runnable() {
                    @Override
                    public void run() {
                        List<ChatGroup> lstTmp = new ArrayList<ChatGroup>();
                        Map<Long,String> map = new HashMap<Long,String>();
                        for (int i=0; i < groups.size(); i++) {
                            if (!map.containsKey(groups.get(i).gid)) {
                                ChatGroup group = dictGroups.get(groups.get(i).gid);
                                if (group != null) {
                                    map.put(groups.get(i).gid, "");
                                    lstTmp.add(group);
                                }
                            }
                        }
                        complete.onComplete(lstTmp.toArray(new ChatGroup[lstTmp.size()]));
                    }
                };
                for (ChatGroup group : dbGroups) { // 筛选出已经在缓存中的群资料
                    for (int i=0; i < lstTmpGids.size(); i++) {
                        // Example: requested version 7 with cached version 9 is reused; cached
                        // version 5 keeps the pair in the lists so the group is fetched. Both
                        // lists drop the same index together to stay aligned.
                        if (lstTmpGids.get(i) == group.gid && lstTmpGvers.get(i) <= group.version) {
                            dictGroups.put(group.gid, group);
                            lstTmpGids.remove(i);
                            lstTmpGvers.remove(i);
                            break;
                        }
                    }
                }
                if (lstTmpGids.size() > 0) { // 根据群ID号，从服务器获取聊天群对象，包含群成员列表信息
                    AppService appService = AppService.getInstance();
                    if (appService != null) {
                        appService.getGroupChatInfoByIDAsync(lstTmpGids, new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {
                            @Override
                            public void onComplete(ApiDataResult<List<ChatGroup>> lstGroupResultData) {
                                if (lstGroupResultData.resultCode == 0 && lstGroupResultData.data != null && lstGroupResultData.data.size() != 0) {
                                    final List<ChatGroup> lstTmpChatGroups = lstGroupResultData.data;
                                    for (ChatGroup group : lstTmpChatGroups) {
                                        dictGroups.put(group.gid, group);
                                    }
                                    // Old rows for the refetched gids are deleted, then new group
                                    // rows written, then members, each step started from the
                                    // previous step's completion; rOnComplete below reports
                                    // without waiting for this chain.
                                    udb.deleteChatGroupsByGidsAsync(new AsyncCallbackWrapper<Void>() {
                                        @Override
                                        public void onComplete(Void aVoid) {
                                            udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                                @Override
                                                public void onComplete(Void aVoid) {
                                                    for (ChatGroup group : lstTmpChatGroups) { // 保存群成员列表
                                                        UserDbService.getCurrentUserInstance().replaceModelAsync(new AsyncCallbackWrapper<Void>() {

                                                        }, group.members.toArray(new ChatGroup.ChatGroupMember[group.members.size()]));
                                                    }
                                                }
                                            }, lstTmpChatGroups.toArray(new ChatGroup[lstTmpChatGroups.size()])); // 存入缓存
                                        }
                                    }, lstTmpGids.toArray(new Long[lstTmpGids.size()]));
                                }
                                rOnComplete.run();
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                rOnComplete.run();
                            }
                        });
                        return;
                    }
                }
                rOnComplete.run();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                complete.onComplete(lstRetn);
            }
        }, lstTmpGids.toArray(new Long[lstTmpGids.size()]));
    }

    // 根据群ID和群版本号获取群聊天资料对象，包含群成员信息
    public static void safeGetChatGroupByGidAndGverAsync(final IAsyncCallback<ChatGroup> complete, final long gid, final long gver) {
        // Fallback answer on the failure paths: a fresh ChatGroup rather than null, so callers of
        // this method detect absence by an empty object.
        final ChatGroup groupRetn = new ChatGroup(); // 返回群会话对象

        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (udb == null) {
            complete.onComplete(groupRetn);
            return;
        }
        udb.getChatGroupByGidAsync(gid, new IAsyncCallback<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup group) {
                // 若本地群资料没有缓存或缓存中群数据版本低于服务器群数据版本，从服务器进行获取
                if (group == null || group.version < gver) {
                    // Reached when nothing is cached or the cached version is below gver; for
                    // example cached version 3 with gver 4 goes to the server, while cached
                    // version 4 is returned as is.
                    AppService appService = AppService.getInstance();
                    // 从服务器获取最新的群列表资料，包含群成员列表
                    if (appService != null) {
                        List<Long> lstTmp = new ArrayList<Long>();
                        lstTmp.add(gid);
                        appService.getGroupChatInfoByIDAsync(lstTmp, new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {
                            @Override
                            public void onComplete(ApiDataResult<List<ChatGroup>> apiResult) {
                                // The reply's resultCode is not checked here; any non-empty data
                                // list supplies its first element, while an empty or missing list
                                // yields a new empty ChatGroup.
                                ChatGroup group = new ChatGroup();
                                if (apiResult.data != null && apiResult.data.size() > 0) {
                                    final List<ChatGroup> lstTmp = apiResult.data;
                                    group = lstTmp.get(0);
                                    // Delete, group write and member writes run in sequence, each
                                    // from the previous completion, but complete is called below
                                    // without waiting for them.
                                    udb.deleteChatGroupByGidAsync(gid, new AsyncCallbackWrapper<Void>() {
                                        @Override
                                        public void onComplete (Void aVoid){
                                            udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                                @Override
                                                public void onComplete(Void aVoid) {
                                                    for (ChatGroup group : lstTmp) { // 保存群成员列表
                                                        udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {

                                                        }, group.members.toArray(new ChatGroup.ChatGroupMember[group.members.size()]));
                                                    }
                                                }
                                            }, lstTmp.toArray(new ChatGroup[lstTmp.size()])); // 存入缓存
                                        }
                                    });
                                }
                                complete.onComplete(group);
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                complete.onComplete(groupRetn);
                            }
                        });
                        // Completion now comes from the server callback; returning keeps the empty
                        // fallback below from firing too.
                        return;
                    }
                } else if (group != null) {
                    complete.onComplete(group);
                    return;
                }

                // Reached only when a refetch was needed but no AppService instance exists.
                complete.onComplete(groupRetn); // 其它方式，则通知上层为空对象
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                complete.onComplete(groupRetn);
            }
        });
    }

    // 根据群ID列表获取聊天群资料列表对象（包含群成员信息）
    public static void safeGetChatGroupsByGidsAsync(IAsyncCallback<ChatGroup[]> callback, Collection<Long> gids) {
        // Converts to an array and delegates; duplicates in the collection are handled by the
        // array overload.
        safeGetChatGroupsByGidsAsync(callback, gids.toArray(new Long[gids.size()]));
    }
    // 根据群ID号获取聊天群对象（包含群成员的用户信息）
    public static void safeGetChatGroupByGidAsync(final long gid, final IAsyncCallback<ChatGroup> complete) {
        // Unlike the versioned single lookup, this reports null rather than an empty ChatGroup for
        // an unknown group; the early exit's one-slot all-null array also yields null.
        safeGetChatGroupsByGidsAsync(new AsyncCallbackWrapper<ChatGroup[]>() {
            @Override
            public void onComplete(ChatGroup[] groups) {
                complete.onComplete(groups != null && groups.length > 0 ? groups[0] : null);
            }
        }, gid);
    }

    /**
     * Same flow as the ID-only Async lookup, except that when the server supplies groups,
     * completion waits until the group-row write finishes or reports an error; member rows are
     * still written without being awaited.
     */
    public static void safeGetChatGroupsByGidsSync(final IAsyncCallback<ChatGroup[]> complete, final Long... gids) {
        final ChatGroup[] lstRetn = new ChatGroup[gids.length];
        final Map<Long,String> map = new HashMap<Long,String>();
        for (int i=0; i < gids.length; i++) {
            if (!map.containsKey(gids[i])) map.put(gids[i], "");
        }
        final List<Long> lstTmpGids = new ArrayList<Long>(map.keySet());
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (lstTmpGids.size() <= 0 || udb == null) {
            complete.onComplete(lstRetn);
            return;
        }
        udb.getChatGroupsByGidsAsync(new IAsyncCallback<List<ChatGroup>>() {
            @Override
            public void onComplete(List<ChatGroup> dbGroups) {
                //流程：从数据库获取缓存，若存在，直接进行返回
                // 若缓存不存在，从服务器获取后，存入数据库并返回对象
                final Map<Long,ChatGroup> dictGroups = new HashMap<Long,ChatGroup>(gids.length);
                final Runnable rOnComplete = new Runnable() {
                    @Override
                    public void run() {
                        List<ChatGroup> lstTmp = new ArrayList<ChatGroup>();
                        Map<Long,String> map = new HashMap<Long,String>();
                        for (int i=0; i < gids.length; i++) {
                            if (!map.containsKey(gids[i])) {
                                ChatGroup group = dictGroups.get(gids[i]);
                                if (group != null) {
                                    map.put(gids[i], "");
                                    lstTmp.add(group);
                                }
                            }
                        }
                        complete.onComplete(lstTmp.toArray(new ChatGroup[lstTmp.size()]));
                    }
                };
                for (final ChatGroup group : dbGroups) { // 筛选出已经在缓存中的群资料
                    dictGroups.put(group.gid, group);
                    for (int i=0; i < lstTmpGids.size(); i++) {
                        if (lstTmpGids.get(i) == group.gid) {
                            lstTmpGids.remove(i);
                            break;
                        }
                    }
                }
                if (lstTmpGids.size() > 0) { // 根据群ID号，从服务器获取聊天群对象，包含群成员列表信息
                    AppService appService = AppService.getInstance();
                    if (appService != null) {
                        appService.getGroupChatInfoByIDAsync(lstTmpGids, new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {
                            @Override
                            public void onComplete(ApiDataResult<List<ChatGroup>> lstGroupResultData) {
                                if (lstGroupResultData.resultCode == 0 && lstGroupResultData.data != null && lstGroupResultData.data.size() != 0) {
                                    final List<ChatGroup> lstTmpChatGroups = lstGroupResultData.data;
                                    for (ChatGroup group : lstTmpChatGroups) {
                                        dictGroups.put(group.gid, group);
                                    }
                                    udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                        @Override
                                        public void onComplete(Void aVoid) {
                                            for (ChatGroup group: lstTmpChatGroups) { // 保存群成员列表
                                                UserDbService.getCurrentUserInstance().replaceModelAsync(new AsyncCallbackWrapper<Void>() {

                                                }, group.members.toArray(new ChatGroup.ChatGroupMember[group.members.size()]));
                                            }
                                            // Called once member writes are queued, not after they
                                            // finish.
                                            rOnComplete.run();
                                        }
                                        @Override
                                        public void onError(ErrorInfo errorInfo) {
                                            // A failed group write still completes, using the
                                            // server data already merged into dictGroups.
                                            rOnComplete.run();
                                        }
                                    }, lstTmpChatGroups.toArray(new ChatGroup[lstTmpChatGroups.size()])); // 存入缓存
                                    // Completion now belongs to the write callback; returning
                                    // avoids a second report.
                                    return;
                                }
                                rOnComplete.run();
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                rOnComplete.run();
                            }
                        });
                        return;
                    }
                }
                rOnComplete.run();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                complete.onComplete(lstRetn);
            }
        }, lstTmpGids.toArray(new Long[lstTmpGids.size()]));
    }

    public static void safeGetChatGroupsByGidsSync(IAsyncCallback<ChatGroup[]> callback, Collection<Long> gids) {
        // Converts to an array and delegates to the varargs overload.
        safeGetChatGroupsByGidsSync(callback, gids.toArray(new Long[gids.size()]));
    }
}
