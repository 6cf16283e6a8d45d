package com.ixrorex.shouxiner.biz;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.db.UserDbService;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gets models by id for UserManager and PublishAccountManager: first from the user's database, those it
 * lacks from the server, which are then stored in the database. The callback's array matches the ids one
 * to one, with null where one could not be had.
 */
abstract class DbFirstLookup<T extends IDbModel> {
	private final Class<T> type;

	DbFirstLookup(Class<T> type) {
		this.type = type;
	}

	abstract long idOf(T model);

	abstract void fromDb(UserDbService udb, IAsyncCallback<List<T>> cb, Long[] ids);

	abstract void fromServer(List<Long> ids, IAsyncCallback<ApiDataResult<List<T>>> cb);

	/** A model the server gave, before it is stored. */
	void fetched(T model) {
	}

	@SuppressWarnings("unchecked")
	void getAsync(final IAsyncCallback<T[]> complete, final Long... idArgs) {
		final Long[] ids = idArgs != null ? idArgs : new Long[0];
		final Map<Long, T> found = new HashMap<Long, T>();
		final Runnable rOnComplete = new Runnable() {
			@Override
			public void run() {
				T[] result = (T[]) Array.newInstance(type, ids.length);
				for (int i = 0; i < ids.length; i++)
					result[i] = ids[i] != null ? found.get(ids[i]) : null;
				complete.onComplete(result);
			}
		};

		final Set<Long> missing = new LinkedHashSet<Long>();
		for (Long id : ids) {
			if (id != null && id > 0) missing.add(id);
		}
		final UserDbService udb = UserDbService.getCurrentUserInstance();
		if (missing.size() <= 0 || udb == null) {
			rOnComplete.run();
			return;
		}

		fromDb(udb, new IAsyncCallback<List<T>>() {
			@Override
			public void onComplete(List<T> dbModels) {
				if (dbModels != null) {
					for (T model : dbModels) {
						found.put(idOf(model), model);
						missing.remove(idOf(model));
					}
				}
				if (missing.size() <= 0) {
					rOnComplete.run();
					return;
				}
				// 数据库中没有的，从服务器获取后存入数据库
				fromServer(new ArrayList<Long>(missing), new IAsyncCallback<ApiDataResult<List<T>>>() {
					@Override
					public void onComplete(ApiDataResult<List<T>> result) {
						if (result.resultCode == 0 && result.data != null && result.data.size() > 0) {
							List<T> newModels = new ArrayList<T>();
							for (T model : result.data) {
								if (model == null) continue;
								fetched(model);
								found.put(idOf(model), model);
								newModels.add(model);
							}
							udb.replaceModelAsync(null, newModels.toArray(new IDbModel[newModels.size()]));
						}
						rOnComplete.run();
					}

					@Override
					public void onError(ErrorInfo errorInfo) {
						rOnComplete.run();
					}
				});
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				rOnComplete.run();
			}
		}, missing.toArray(new Long[missing.size()]));
	}
}
