package com.ixrorex.shouxiner.db;

/*
             | 注解
1. 主键      | @DbRowId 或 @DbDataPrimaryKey
2. 忽略字段  | @DbIgnore
3. 自定义填充 | @DbCustomFill
*/

public interface IDbModel {
}
