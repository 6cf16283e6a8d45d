package com.lanratix.shouxinparent.biz.shouxiner;

import com.ixrorex.shouxiner.scheme.shouxiner.ShouxinerUtil;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import android.util.Log;

/**
 * 解析 shouxiner://page/页面名?参数 与 shouxiner://function/函数名?参数
 */
public class ShouxinerParserImpl implements IShouxinerParser {
    private static final String TAG = "ShouxinerParserImpl";

    private IShouxinerFunction mFuncImpl;
    private IShouxinerPage mPageImpl;

    @Override
    public void setFunctionImpl(IShouxinerFunction funcImpl) {
        mFuncImpl = funcImpl;
    }

    @Override
    public void setPageImpl(IShouxinerPage pageImpl) {
        mPageImpl = pageImpl;
    }

    @Override
    public ShouxinerActioin parse(String uri) {
        if (!ShouxinerUtil.isShouxiner(uri)) {
            return null;
        }
        String rest = uri.substring(ShouxinerUtil.SCHEME.length());
        String query = "";
        int q = rest.indexOf('?');
        if (q >= 0) {
            query = rest.substring(q + 1);
            rest = rest.substring(0, q);
        }
        int slash = rest.indexOf('/');
        if (slash < 0) {
            Log.w(TAG, "bad uri: " + uri);
            return null;
        }
        String type = rest.substring(0, slash);
        String name = rest.substring(slash + 1);
        CommandArgument args = new CommandArgument(ShouxinerUtil.urlParamsToMap(query));
        if ("page".equalsIgnoreCase(type)) {
            IShouxinerPage page = mPageImpl != null ? mPageImpl : IShouxinerPage.Factory.getInstance();
            return new PageAction(page, name, args);
        } else if ("function".equalsIgnoreCase(type) && mFuncImpl != null) {
            IShouxinerPage page = mPageImpl != null ? mPageImpl : IShouxinerPage.Factory.getInstance();
            return new FunctionAction(mFuncImpl, page, name, args);
        }
        Log.w(TAG, "unsupported uri: " + uri);
        return null;
    }

    @Override
    public void execute(String uri) {
        ShouxinerActioin action = parse(uri);
        if (action != null) {
            action.execute();
        }
    }
}
