package com.ixrorex.shouxiner.scheme.shouxiner;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * shouxiner:// 命令的参数（地址中的查询串，如 ?id=1234），随 Intent 的 "command_argument" 传给页面。
 * 参数名不区分大小写；取值时按默认值的类型转换，整数默认值：能用 int 表示时返回 Integer，否则返回 Long。
 */
public class CommandArgument implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String KEY_CMD_SEQ = "cmdSeq";

	private final HashMap<String, String> mArgs = new HashMap<String, String>();

	public CommandArgument(Map<String, String> args) {
		if (args != null) {
			for (Map.Entry<String, String> e : args.entrySet())
				mArgs.put(e.getKey().toLowerCase(Locale.US), e.getValue());
		}
	}

	private String value(String name) {
		return mArgs.get(name.toLowerCase(Locale.US));
	}

	/**
	 * 网页调用函数时带的序号，结果回调时原样返回
	 */
	public String getCmdSeq() {
		return value(KEY_CMD_SEQ);
	}

	public String getArg(String name, String defaultValue) {
		String value = value(name);
		return value != null ? value : defaultValue;
	}

	@SuppressWarnings("unchecked")
	public <T extends Number> T getArg(String name, int defaultValue) {
		Number result = defaultValue;
		String value = value(name);
		if (value != null) {
			try {
				long l = Long.parseLong(value.trim());
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
					result = (int) l;
				else
					result = l;
			} catch (NumberFormatException e) {
				result = defaultValue;
			}
		}
		return (T) result;
	}

	public Long getArg(String name, long defaultValue) {
		String value = value(name);
		if (value == null)
			return defaultValue;
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public Boolean getArg(String name, boolean defaultValue) {
		String value = value(name);
		if (value == null)
			return defaultValue;
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	@Override
	public String toString() {
		return mArgs.toString();
	}
}
