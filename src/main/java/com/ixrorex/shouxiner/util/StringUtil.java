package com.ixrorex.shouxiner.util;

import java.util.List;

public class StringUtil {

	/**
	 * 用 separator 连接列表中的各项，列表为空或 null 时返回 ""
	 */
	public static String join(List<?> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (Object item : list) {
				if (sb.length() > 0)
					sb.append(separator);
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转为字节数组（可以带 ':' 或空格分隔）
	 */
	public static byte[] hexToBytes(String hex) {
		String s = hex.replaceAll("[:\\s]", "");
		int len = s.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
