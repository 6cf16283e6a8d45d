package com.ixrorex.shouxiner.db;

/**
 * 数据库操作失败（包装 SQLException 等）
 */
public class DbException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
