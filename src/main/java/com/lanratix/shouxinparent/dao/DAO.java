package com.lanratix.shouxinparent.dao;

import java.util.List;

/**
 * 通用的数据访问接口：T 是实体，D 是删除条件，Q 是查询条件
 */
public interface DAO<T, D, Q> {

	long[] insert(T... t);

	void delete(D... param);

	List<T> query(Q... param);

	void update(T... t);
}
