package com.ixrorex.shouxiner.db;


import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 模型类与表的对应：表名是类的简单名，列是类（含父类）中可存储类型的字段，
 * 列名是字段名或 @DbAlias 的值；@DbIgnore、static 和 transient 字段不存储。
 * 主键是 @DbDataPrimaryKey 指定的字段，没有时是 @DbRowId 字段。
 */
public class TableMapping {
    private static final HashMap<Class<?>, TableMapping> mMappings = new HashMap<>();

    public final Class<?> mappedType;
    public final String tableName;
    public final List<Column> columns = new ArrayList<>();
    /** 数据主键 */
    public Column dataPrimaryKey;
    /** 自增的行ID（@DbRowId），可能为 null */
    public Column rowId;
    /** @DbCustomFill 的类在填充后调用的 onAfterFillDbModel(Cursor) */
    public Method customFillMethod;

    private final HashMap<String, Column> mColumnsByName = new HashMap<>();

    public static TableMapping get(Class<?> type) {
        synchronized (mMappings) {
            TableMapping mapping = mMappings.get(type);
            if (mapping == null) {
                mapping = new TableMapping(type);
                mMappings.put(type, mapping);
            }
            return mapping;
        }
    }

    private TableMapping(Class<?> type) {
        mappedType = type;
        tableName = type.getSimpleName();

        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            hierarchy.add(0, c);
        for (Class<?> c : hierarchy) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic())
                    continue;
                if (f.isAnnotationPresent(DbIgnore.class) || !isSupportedType(f.getType()))
                    continue;
                f.setAccessible(true);
                Column col = new Column(f);
                columns.add(col);
                mColumnsByName.put(col.name.toLowerCase(Locale.US), col);
                if (f.isAnnotationPresent(DbRowId.class))
                    rowId = col;
            }
        }

        DbDataPrimaryKey pk = type.getAnnotation(DbDataPrimaryKey.class);
        if (pk != null && pk.value().length > 0)
            dataPrimaryKey = getColumn(pk.value()[0]);
        if (dataPrimaryKey == null)
            dataPrimaryKey = rowId;

        if (type.isAnnotationPresent(DbCustomFill.class)) {
            for (Class<?> c = type; c != null && c != Object.class && customFillMethod == null; c = c.getSuperclass()) {
                try {
                    customFillMethod = c.getDeclaredMethod("onAfterFillDbModel", android.database.Cursor.class);
                    customFillMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    // 在父类中查找
                }
            }
        }
    }

    /**
     * 按列名（不区分大小写）找列，没有时返回 null
     */
    public Column getColumn(String name) {
        return name != null ? mColumnsByName.get(name.toLowerCase(Locale.US)) : null;
    }

    static boolean isSupportedType(Class<?> type) {
        return type.isPrimitive() && type != char.class && type != byte.class
                || type == String.class || type == Boolean.class || type == Short.class
                || type == Integer.class || type == Long.class || type == Float.class
                || type == Double.class || type == Date.class;
    }

    public static class Column {
        public final Field field;
        public final String name;
        public final Class<?> type;

        Column(Field f) {
            field = f;
            type = f.getType();
            DbAlias alias = f.getAnnotation(DbAlias.class);
            name = alias != null ? alias.value() : f.getName();
        }

        public Object getProperty(Object model) {
            try {
                return field.get(model);
            } catch (IllegalAccessException e) {
                throw new DbException("不能读取字段" + field.getName() + "的值", e);
            }
        }

        public void setProperty(Object model, Object value) {
            try {
                if (value == null && type.isPrimitive())
                    return;
                field.set(model, value);
            } catch (IllegalAccessException e) {
                throw new DbException("不能设置字段" + field.getName() + "的值", e);
            }
        }

        /**
         * 写入数据库的值：boolean 存为 1/0，Date 存为毫秒时间戳（与 OrmSQLiteHelper.getColumnValue 读回一致）
         */
        public Object getDbValue(Object model) {
            Object value = getProperty(model);
            if (value instanceof Boolean)
                return ((Boolean) value) ? 1 : 0;
            if (value instanceof Date)
                return ((Date) value).getTime();
            return value;
        }
    }
}
