/*
 * Sends a scheme string to one of three handlers. Web addresses open WebViewActivity with the
 * address under "url" plus any extra args. Addresses that ShouxinerUtil recognises as shouxiner
 * pages go to a new IShouxinerParser, and anything else shows a short toast. isWebUrl applies the
 * same http/https prefix test and returns the answer as a boolean.
 */
package com.ixrorex.shouxiner.scheme;

import android.content.Context;
import android.widget.Toast;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.activity.WebViewActivity;
import com.ixrorex.shouxiner.scheme.shouxiner.IShouxinerParser;
import com.ixrorex.shouxiner.scheme.shouxiner.ShouxinerUtil;
import com.ixrorex.shouxiner.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

public class SchemeParserManager {

    public static void showScheme(Context context, String scheme)
    {
        // Delegates with no extra args, so the intent map holds only "url".
        showScheme(context, scheme, null);
    }

    public static void showScheme(Context context, String scheme, Map<String, Object> args)
    {
        String encodeScheme = scheme != null ? scheme.toLowerCase() : "";

        if( ((context != null) && encodeScheme.startsWith("http://"))
            || encodeScheme.startsWith("https://"))
        {
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("url", scheme);
            if( args != null)
            {
                // Added after "url", so an args entry named "url" replaces the scheme.
                paramsMap.putAll(args);
            }
            IntentUtil.newIntent(context, WebViewActivity.class, paramsMap);
        }
        else if (ShouxinerUtil.isShouxinerPage(scheme)) {
            IShouxinerParser parser = IShouxinerParser.Factory.newInstance();
            parser.execute(scheme);
        }
        else {
            Toast.makeText(App.getAppContext(), "抱歉，不支持的地址：" + scheme, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isWebUrl(String urlAddr)
    {
        String encodeScheme = urlAddr != null ? urlAddr.toLowerCase() : "";

        if( encodeScheme.startsWith("http://")
                || encodeScheme.startsWith("https://"))
        {
            return true;
        }

        return false;
    }
}
