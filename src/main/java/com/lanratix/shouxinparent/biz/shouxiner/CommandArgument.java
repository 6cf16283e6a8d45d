package com.lanratix.shouxinparent.biz.shouxiner;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * shouxiner:// 命令的参数（uri 的查询串），可随 Intent 传给页面
 */
public class CommandArgument implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String KEY_CMD_SEQ = "cmdSeq";

    private final HashMap<String, String> mArgs = new HashMap<String, String>();

    public CommandArgument() {
    }

    public CommandArgument(Map<String, String> args) {
        if (args != null) {
            mArgs.putAll(args);
        }
    }

    public String getCmdSeq() {
        return mArgs.get(KEY_CMD_SEQ);
    }

    public String getArg(String name, String defaultValue) {
        String value = mArgs.get(name);
        return value == null ? defaultValue : value;
    }

    public int getArg(String name, int defaultValue) {
        try {
            return Integer.parseInt(mArgs.get(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getArg(String name, long defaultValue) {
        try {
            return Long.parseLong(mArgs.get(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getArg(String name, boolean defaultValue) {
        String value = mArgs.get(name);
        if (value == null) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    @Override
    public String toString() {
        return mArgs.toString();
    }
}
