/*
 * Reconciles in-memory model lists with freshly fetched ones and sends the differences to a
 * SQLiteDbService as delete, update and replace calls. ModelWrapper reads each model's primary key
 * from its TableMapping and, when full comparison is asked for, an MD5 of all column values, so
 * two models match on key alone or on key plus content. syncForFull also edits the old list in
 * place so the caller holds the merged result. syncUserForTopicAsync stores topic authors the
 * current user's store does not yet have.
 */
package com.ixrorex.shouxiner.db;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.StringHelper;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.model.User;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DataSyncService {

    // 同步一个列表
    // T是IDbModel，并且通过对象属性自动实现hashcode(MD5)
    public static <T extends IDbModel> boolean syncForFull(
            List<T> oldModels,
            List<T> newModels,
            boolean isCompareEvenly,
            final SQLiteDbService db,
            int insertPosition) {
        // Null lists count as empty, so a null new list deletes every old model.
        if (oldModels == null) { oldModels = new LinkedList<>(); }
        if (newModels == null) { newModels = new LinkedList<>(); }

        LinkedList<ModelWrapper<T>> oldModelWrappers = new LinkedList<>();
        LinkedList<ModelWrapper<T>> newModelWrappers = new LinkedList<>();
        // Every model needs a non-null primary key value, since keys are compared with equals.
        for (T m : oldModels) { oldModelWrappers.add(new ModelWrapper<>(m, isCompareEvenly)); }
        for (T m : newModels) { newModelWrappers.add(new ModelWrapper<>(m, isCompareEvenly)); }

        boolean isChanged = false;

        LinkedList<T> updateModels = new LinkedList<>();
        LinkedList<T> deleteModels = new LinkedList<>();
        for (ModelWrapper<T> m : oldModelWrappers) {
            ModelWrapper<T> model = null;
            boolean isEqueal = false;

            // model keeps the last new wrapper sharing the key; the loop stops early only on a
            // full match.
            for (ModelWrapper<T> nm : newModelWrappers) {
                if (nm.primaryKeyVal.equals(m.primaryKeyVal)) { model = nm; }
                if (m.equals(nm, isCompareEvenly)) {
                    isEqueal = true;
                    break;
                }
            }
            if (isEqueal) continue;

            if (model != null) {
                // Same key, different content: e.g. old {id 1, name "a"} and new {id 1, name "b"}
                // have different hashes, so the old object takes name "b" and the new object is
                // queued for update.
                if (isCompareEvenly) {
                    for (TableMapping.Column col : model.mappingInfo.columns) {
                        Object val = col.getProperty(model.model);
                        col.setProperty(m.model, val);
                    }
                    updateModels.add(model.model);
                } else {
                    continue;
                }
            } else {
                // No new model shares this key, so the old one is removed from memory and the
                // database.
                deleteModels.add(m.model);
            }

            isChanged = true;
        }

        // List.remove uses the models' own equals to find the entry.
        for (T m : deleteModels) { oldModels.remove(m); }
        if (deleteModels.size() > 0) {
            db.deleteModelAsync(
                    null,
                    deleteModels.toArray(new IDbModel[deleteModels.size()]));
        }
        if (updateModels.size() > 0) {
            db.updateModelAsync(
                    null,
                    updateModels.toArray(new IDbModel[updateModels.size()]));
        }

        LinkedList<T> addModels = new LinkedList<>();
        // Additions are new models whose key matches no old wrapper; deleted old wrappers cannot
        // match, as their keys are absent from the new list.
        for (ModelWrapper<T> m : newModelWrappers) {
            boolean isContains = false;
            for (ModelWrapper<T> ms : oldModelWrappers) {
                if (ms.primaryKeyVal.equals(m.primaryKeyVal)) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                addModels.add(m.model);
                isChanged = true;
            }
        }
        if (addModels.size() > 0) {
            db.replaceModelAsync(
                    null,
                    addModels.toArray(new IDbModel[addModels.size()]));
        }

        // Runs after deletions, so insertPosition indexes the shortened list; e.g. position 0 with
        // additions A, B gives A, B, then the remaining old items. A negative position appends.
        if (insertPosition >= 0) {
            for (T m : addModels) {
                oldModels.add(insertPosition, m);
                ++insertPosition;
            }
        } else {
            for (T m : addModels) { oldModels.add(m); }
        }

        // True when anything was deleted, updated or added.
        return isChanged;
    }

    /**
     * Compares key and full column hash; on any difference the new model is written and the old
     * object is left unchanged.
     */
    public static <T extends IDbModel> boolean syncModel(
            T oldModel,
            T newModel,
            SQLiteDbService db) {
        ModelWrapper oldModelWrapper = new ModelWrapper(oldModel, true);
        ModelWrapper newModelWrapper = new ModelWrapper(newModel, true);
        if (!oldModelWrapper.equals(newModelWrapper, true)) {
            db.updateModelAsync(null, newModel);
            return true;
        }

        return false;
    }

    /**
     * Loads every stored user id, then in the callback collects each topic author whose uid is
     * missing, marks it userOrigin 1 and replaces them in one call.
     */
    public static void syncUserForTopicAsync(final Iterable<Topic> topics) {
        final HashMap<Long, Object> userIdDict = new HashMap<>();
        UserDbService.getCurrentUserInstance().getAllUserIdsAsync(new AsyncCallbackWrapper<List<Long>>() {
            @Override public void onComplete(List<Long> rstUids) {
                for (Long u : rstUids) { userIdDict.put(u, null); }
                LinkedList<User> users = new LinkedList<>();
                for (Topic t : topics) {
                    if (t.author != null &&
                            !userIdDict.containsKey(t.author.uid)) {
                        t.author.userOrigin = 1;
                        users.add(t.author);
                        // Adding the uid now keeps an author of several topics from being queued
                        // twice.
                        userIdDict.put(t.author.uid, null);
                    }
                }

                UserDbService.getCurrentUserInstance().replaceModelAsync(
                        null,
                        users.toArray(new User[users.size()]));
            }
        });
    }

    /**
     * hashString is set only when built with full comparison; otherwise it stays null, so equals
     * must be called with the same flag.
     */
    static class ModelWrapper<T extends IDbModel> {
        public TableMapping mappingInfo;

        public Object primaryKeyVal;
        public String hashString;
        public T model;

        public ModelWrapper(T m, boolean isCompareEvenly) {
            mappingInfo = TableMapping.get(m.getClass());
            model = m;

            primaryKeyVal = mappingInfo.dataPrimaryKey.getProperty(m);

            if (isCompareEvenly) {
                StringBuilder concatString = new StringBuilder();
                for (TableMapping.Column col : mappingInfo.columns) {
                    concatString.append(col.getProperty(m));
                }
                hashString = StringHelper.getMD5String(concatString.toString());
            }
        }

        /**
         * Keys must match; with full comparison the content hashes must match too.
         */
        public boolean equals(ModelWrapper<T> other, boolean isCompareEvenly) {
            if (primaryKeyVal.equals(other.primaryKeyVal)) {
                if (isCompareEvenly)
                    return hashString.equals(other.hashString);
                else
                    return true;
            }

            return false;
        }
    }
}
