package com.ixrorex.shouxiner.scheme.shouxiner;

import android.util.Log;

/**
 * 解析 shouxiner://page/页面名?参数 和 shouxiner://function/函数名?参数。
 * 函数命令只有在设置了函数实现（网页）时才能执行。
 */
public class ShouxinerParserImpl implements IShouxinerParser {
	private static final String TAG = "ShouxinerParserImpl";

	private IShouxinerPage mPageImpl;
	private IShouxinerFunction mFuncImpl;

	@Override
	public void setPageImpl(IShouxinerPage pageImpl) {
		mPageImpl = pageImpl;
	}

	@Override
	public void setFunctionImpl(IShouxinerFunction functionImpl) {
		mFuncImpl = functionImpl;
	}

	@Override
	public ShouxinerActioin parse(String url) {
		if (!ShouxinerUtil.isShouxiner(url))
			return null;
		String rest = url.substring(ShouxinerUtil.SCHEME.length());
		String query = "";
		int q = rest.indexOf('?');
		if (q >= 0) {
			query = rest.substring(q + 1);
			rest = rest.substring(0, q);
		}
		int slash = rest.indexOf('/');
		if (slash < 0) {
			Log.w(TAG, "无效的地址：" + url);
			return null;
		}
		String type = rest.substring(0, slash);
		String name = rest.substring(slash + 1);
		while (name.endsWith("/"))
			name = name.substring(0, name.length() - 1);
		CommandArgument args = new CommandArgument(ShouxinerUtil.urlParamsToMap(query));

		IShouxinerPage page = mPageImpl != null ? mPageImpl : IShouxinerPage.Factory.getInstance();
		if ("page".equalsIgnoreCase(type))
			return new PageAction(page, name, args);
		if ("function".equalsIgnoreCase(type) && mFuncImpl != null)
			return new FunctionAction(mFuncImpl, page, name, args);

		Log.w(TAG, "不支持的地址：" + url);
		return null;
	}

	@Override
	public void execute(String url) {
		ShouxinerActioin action = parse(url);
		if (action != null)
			action.execute();
	}
}
