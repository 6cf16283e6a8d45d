package com.ixrorex.shouxiner.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixrorex.common.AsyncCallbackHelper;
import com.ixrorex.common.CoderHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.ISyncWrapper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一个 SQLite 数据库文件的服务：模型按 TableMapping 读写（表名为类名），
 * 同步方法在调用线程执行，*Async 方法在本服务的后台线程依次执行并在主线程回调。
 * 子类负责建表(onCreate)和升级(onUpgrade)。
 */
public abstract class SQLiteDbService implements IDbInitialize, Closeable {
    private final OrmSQLiteHelper mHelper;
    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /** 每个表实际有的列（小写），写入时只写这些列 */
    private final HashMap<String, HashSet<String>> mTableColumns = new HashMap<>();

    protected SQLiteDbService(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        mContext = context;
        mHelper = new OrmSQLiteHelper(context, this, name, factory, version);
    }

    protected abstract int getDbVersion();

    protected SQLiteDatabase getDb() {
        return mHelper.getWritableDatabase();
    }

    @Override
    public void close() throws IOException {
        if (mExecutor.isShutdown()) {
            mHelper.close();
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mHelper.close();
            }
        });
        mExecutor.shutdown();
    }

    /**
     * 读取 assets 中的 SQL 脚本，去掉 "--" 注释后按 ";" 分成多条语句
     */
    protected LinkedList<String> getSqlsByAssets(String fileName) {
        LinkedList<String> sqls = new LinkedList<>();
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = mContext.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf("--");
                if (comment >= 0)
                    line = line.substring(0, comment);
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new DbException("不能读取数据库脚本：" + fileName, e);
        } finally {
            CoderHelper.close(reader);
            CoderHelper.close(is);
        }
        for (String sql : sb.toString().split(";")) {
            if (sql.trim().length() > 0)
                sqls.add(sql.trim());
        }
        return sqls;
    }

    //region 事务

    public void beginTransaction() {
        getDb().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDb().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDb().endTransaction();
    }

    //endregion

    //region 异步

    /**
     * 在后台线程执行 wrapper，结果(或异常)在主线程回调 cb（可为 null）
     */
    public <T> void startAsync(final ISyncWrapper<T> wrapper, final IAsyncCallback<T> cb) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = wrapper.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                    AsyncCallbackHelper.setOnError(cb, new IAsyncCallback.ErrorInfo(e));
                    return;
                }
                AsyncCallbackHelper.setOnComplete(cb, result);
            }
        });
    }

    public void execSQLAsync(final String sql, final Object[] args, IAsyncCallback<Void> cb) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                execSQL(sql, args);
                return null;
            }
        }, cb);
    }

    public <T> void queryAsync(final Class<T> type, final String sql, final Object[] args, IAsyncCallback<List<T>> cb) {
        startAsync(new ISyncWrapper<List<T>>() {
            @Override
            public List<T> run() {
                return query(type, sql, args);
            }
        }, cb);
    }

    public <T> void queryAsync(final Class<T> type, final Class<?> joinType, final String sql, final Object[] args,
                               IAsyncCallback<List<T>> cb) {
        startAsync(new ISyncWrapper<List<T>>() {
            @Override
            public List<T> run() {
                return query(type, joinType, sql, args);
            }
        }, cb);
    }

    public <T> void firstOrDefaultAsync(final Class<T> type, final String sql, final Object[] args, IAsyncCallback<T> cb) {
        startAsync(new ISyncWrapper<T>() {
            @Override
            public T run() {
                return firstOrDefault(type, sql, args);
            }
        }, cb);
    }

    public void replaceModelAsync(IAsyncCallback<Void> cb, final IDbModel... models) {
        modelsAsync(cb, MODEL_REPLACE, models);
    }

    public void updateModelAsync(IAsyncCallback<Void> cb, final IDbModel... models) {
        modelsAsync(cb, MODEL_UPDATE, models);
    }

    public void deleteModelAsync(IAsyncCallback<Void> cb, final IDbModel... models) {
        modelsAsync(cb, MODEL_DELETE, models);
    }

    private static final int MODEL_REPLACE = 0, MODEL_UPDATE = 1, MODEL_DELETE = 2;

    // replaces, updates or deletes the models in one transaction
    private void modelsAsync(IAsyncCallback<Void> cb, final int action, final IDbModel... models) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                beginTransaction();
                try {
                    for (IDbModel m : models) {
                        if (action == MODEL_REPLACE)
                            replaceModel(m);
                        else if (action == MODEL_UPDATE)
                            updateModel(m);
                        else
                            deleteModel(m);
                    }
                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }
                return null;
            }
        }, cb);
    }

    //endregion

    //region 同步

    public void execSQL(String sql, Object... args) {
        try {
            if (args == null || args.length == 0)
                getDb().execSQL(sql);
            else
                getDb().execSQL(sql, toBindArgs(args));
        } catch (RuntimeException e) {
            throw new DbException("执行SQL失败：" + sql, e);
        }
    }

    /**
     * 查询结果的每一行填充为一个 type 的实例；type 为简单类型(String、数字等)时取每行的第一列
     */
    public <T> List<T> query(Class<T> type, String sql, Object... args) {
        return query(type, null, sql, args);
    }

    /**
     * 连接查询：每行填充一个 type 的实例和一个 joinType 的实例，后者赋给 type 中第一个该类型的字段。
     * 同名的列，type 取第一次出现的，joinType 取最后一次出现的。
     */
    public <T> List<T> query(Class<T> type, Class<?> joinType, String sql, Object... args) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(sql, toStringArgs(args));
            boolean simple = !IDbModel.class.isAssignableFrom(type) && TableMapping.isSupportedType(type);
            Field joinField = joinType != null ? findFieldOfType(type, joinType) : null;
            while (cursor.moveToNext()) {
                if (simple) {
                    list.add(readSimple(cursor, type));
                    continue;
                }
                T model = newInstance(type);
                fillModel(cursor, model, false);
                if (joinField != null) {
                    Object joinModel = newInstance(joinType);
                    fillModel(cursor, joinModel, true);
                    joinField.set(model, joinModel);
                }
                list.add(model);
            }
        } catch (IllegalAccessException e) {
            throw new DbException("不能设置连接查询的字段：" + sql, e);
        } catch (RuntimeException e) {
            if (e instanceof DbException)
                throw e;
            throw new DbException("查询失败：" + sql, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 第一行的结果；没有结果时，数字类型返回0，布尔返回false，其他返回null
     */
    public <T> T firstOrDefault(Class<T> type, String sql, Object... args) {
        List<T> list = query(type, sql, args);
        if (list.size() > 0 && list.get(0) != null)
            return list.get(0);
        return defaultValue(type);
    }

    /**
     * 插入，主键（或唯一索引）相同时替换。@DbRowId 字段为0时由数据库分配，插入后写回字段。
     */
    public void replaceModel(IDbModel model) {
        TableMapping mapping = TableMapping.get(model.getClass());
        HashSet<String> tableColumns = getTableColumns(mapping.tableName);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (TableMapping.Column col : mapping.columns) {
            if (!tableColumns.contains(col.name.toLowerCase(Locale.US)))
                continue;
            Object value = col.getDbValue(model);
            if (col == mapping.rowId && value instanceof Number && ((Number) value).longValue() == 0)
                continue;
            names.add("[" + col.name + "]");
            values.add(value);
        }
        StringBuilder sql = new StringBuilder("insert or replace into [").append(mapping.tableName).append("] (");
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sql.append(',');
                params.append(',');
            }
            sql.append(names.get(i));
            params.append('?');
        }
        sql.append(") values (").append(params).append(')');

        try {
            SQLiteStatement stmt = getDb().compileStatement(sql.toString());
            try {
                bindArgs(stmt, values.toArray());
                long rowId = stmt.executeInsert();
                if (mapping.rowId != null && rowId >= 0)
                    setNumber(mapping.rowId, model, rowId);
            } finally {
                stmt.close();
            }
        } catch (RuntimeException e) {
            throw new DbException("保存失败：" + sql, e);
        }
    }

    /**
     * 按主键更新所有列
     */
    public void updateModel(IDbModel model) {
        TableMapping mapping = TableMapping.get(model.getClass());
        if (mapping.dataPrimaryKey == null)
            throw new DbException(mapping.tableName + " 没有主键，不能更新");
        HashSet<String> tableColumns = getTableColumns(mapping.tableName);
        StringBuilder sql = new StringBuilder("update [").append(mapping.tableName).append("] set ");
        List<Object> values = new ArrayList<>();
        for (TableMapping.Column col : mapping.columns) {
            if (col == mapping.dataPrimaryKey || col == mapping.rowId
                    || !tableColumns.contains(col.name.toLowerCase(Locale.US)))
                continue;
            if (values.size() > 0)
                sql.append(',');
            sql.append('[').append(col.name).append("]=?");
            values.add(col.getDbValue(model));
        }
        if (values.isEmpty())
            return;
        sql.append(" where [").append(mapping.dataPrimaryKey.name).append("]=?");
        values.add(mapping.dataPrimaryKey.getDbValue(model));
        execSQL(sql.toString(), values.toArray());
    }

    /**
     * 按主键删除
     */
    public void deleteModel(IDbModel model) {
        TableMapping mapping = TableMapping.get(model.getClass());
        if (mapping.dataPrimaryKey == null)
            throw new DbException(mapping.tableName + " 没有主键，不能删除");
        execSQL("delete from [" + mapping.tableName + "] where [" + mapping.dataPrimaryKey.name + "]=?",
                mapping.dataPrimaryKey.getDbValue(model));
    }

    //endregion

    private HashSet<String> getTableColumns(String tableName) {
        synchronized (mTableColumns) {
            HashSet<String> columns = mTableColumns.get(tableName);
            if (columns == null) {
                columns = new HashSet<>();
                Cursor cursor = getDb().rawQuery("PRAGMA table_info([" + tableName + "])", null);
                try {
                    int nameIndex = cursor.getColumnIndex("name");
                    while (cursor.moveToNext())
                        columns.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
                } finally {
                    cursor.close();
                }
                if (columns.isEmpty())
                    throw new DbException("表不存在：" + tableName);
                mTableColumns.put(tableName, columns);
            }
            return columns;
        }
    }

    private void fillModel(Cursor cursor, Object model, boolean lastOccurrence) {
        TableMapping mapping = TableMapping.get(model.getClass());
        String[] names = cursor.getColumnNames();
        HashSet<String> filled = new HashSet<>();
        for (int n = 0; n < names.length; n++) {
            int i = lastOccurrence ? names.length - 1 - n : n;
            TableMapping.Column col = mapping.getColumn(names[i]);
            if (col == null || !filled.add(col.name))
                continue;
            if (cursor.isNull(i)) {
                col.setProperty(model, null);
                continue;
            }
            col.setProperty(model, mHelper.getColumnValue(cursor, i, col.type));
        }
        if (mapping.customFillMethod != null) {
            try {
                mapping.customFillMethod.invoke(model, cursor);
            } catch (Exception e) {
                throw new DbException(mapping.tableName + " 的 onAfterFillDbModel 出错", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T readSimple(Cursor cursor, Class<T> type) {
        if (cursor.isNull(0))
            return defaultValue(type);
        return (T) mHelper.getColumnValue(cursor, 0, type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T defaultValue(Class<T> type) {
        if (type == int.class || type == Integer.class) return (T) Integer.valueOf(0);
        if (type == long.class || type == Long.class) return (T) Long.valueOf(0);
        if (type == short.class || type == Short.class) return (T) Short.valueOf((short) 0);
        if (type == float.class || type == Float.class) return (T) Float.valueOf(0);
        if (type == double.class || type == Double.class) return (T) Double.valueOf(0);
        if (type == boolean.class || type == Boolean.class) return (T) Boolean.FALSE;
        return null;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new DbException("不能创建" + type.getName() + "的实例", e);
        }
    }

    private static Field findFieldOfType(Class<?> type, Class<?> fieldType) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == fieldType) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static void setNumber(TableMapping.Column col, Object model, long value) {
        if (col.type == int.class || col.type == Integer.class)
            col.setProperty(model, (int) value);
        else if (col.type == long.class || col.type == Long.class)
            col.setProperty(model, value);
    }

    private static Object toDbValue(Object value) {
        if (value instanceof Boolean)
            return ((Boolean) value) ? 1 : 0;
        if (value instanceof Date)
            return ((Date) value).getTime();
        return value;
    }

    private static Object[] toBindArgs(Object[] args) {
        Object[] result = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            result[i] = toDbValue(args[i]);
        return result;
    }

    private static String[] toStringArgs(Object[] args) {
        if (args == null || args.length == 0)
            return null;
        String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object v = toDbValue(args[i]);
            result[i] = v != null ? v.toString() : null;
        }
        return result;
    }

    private static void bindArgs(SQLiteStatement stmt, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            Object v = toDbValue(values[i]);
            int index = i + 1;
            if (v == null)
                stmt.bindNull(index);
            else if (v instanceof Double || v instanceof Float)
                stmt.bindDouble(index, ((Number) v).doubleValue());
            else if (v instanceof Number)
                stmt.bindLong(index, ((Number) v).longValue());
            else if (v instanceof byte[])
                stmt.bindBlob(index, (byte[]) v);
            else
                stmt.bindString(index, v.toString());
        }
    }
}
