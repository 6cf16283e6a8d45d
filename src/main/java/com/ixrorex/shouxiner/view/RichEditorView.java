package com.ixrorex.shouxiner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.api.AttService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 富文本编辑器：an editable page (assets/editor/rich_editor.html) in a web view. The page reports
 * every change, so getHtml() always gives the current HTML. Pictures, voice and video are uploaded
 * first and then inserted as tags pointing at the uploaded file.
 */
public class RichEditorView extends ShouxinerWebView {

    private static final String EDITOR_URL = "file:///android_asset/editor/rich_editor.html";

    private String mContents = "";
    private OnTextChangeListener mOnTextChangeListener;

    public RichEditorView(Context context) {
        super(context);
        init();
    }

    public RichEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void init() {
        setVerticalScrollBarEnabled(false);
        addJavascriptInterface(new EditorInterface(), "RichEditor");
        loadUrl(EDITOR_URL);
    }

    private class EditorInterface {
        @JavascriptInterface
        public void onTextChange(final String html) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateContents(html);
                }
            });
        }
    }

    private void updateContents(String html) {
        mContents = html == null ? "" : html;
        if (mOnTextChangeListener != null) {
            mOnTextChangeListener.onTextChange(mContents);
        }
    }

    private void exec(String script) {
        loadUrl("javascript:" + script);
    }

    public String getHtml() {
        return mContents;
    }

    public void setHtml(String html) {
        if (html == null) {
            html = "";
        }
        updateContents(html);
        exec("setHtml(" + JSONObject.quote(html) + ");");
    }

    public void setPlaceholder(String placeholder) {
        exec("setPlaceholder(" + JSONObject.quote(placeholder == null ? "" : placeholder) + ");");
    }

    /**
     * @param size in px
     */
    public void setFontSize(int size) {
        float density = getResources().getDisplayMetrics().density;
        exec("setFontSize(" + Math.round(size / density) + ");");
    }

    public void setEditorFontColor(int color) {
        exec("setFontColor('" + String.format("#%06X", 0xFFFFFF & color) + "');");
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mOnTextChangeListener = listener;
    }

    /**
     * Adds html at the cursor. The page reports the full result afterwards; until then it is
     * appended here.
     */
    private void insertHtml(String html) {
        updateContents(mContents + html);
        exec("insertHtml(" + JSONObject.quote(html) + ");");
    }

    private static boolean uploaded(ApiDataResult<UploadAttachResult> result) {
        return result != null && result.data != null && result.data.success && !TextUtils.isEmpty(result.data.url);
    }

    public void insertImageAttaches(List<File> files, AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>> callback) {
        AttService.getInstance().uploadAttachAsync(files, new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>(callback) {
            @Override
            public void onCompleteSuccess(ApiDataResult<UploadAttachResult[]> object) {
                if (object.data != null) {
                    StringBuilder html = new StringBuilder();
                    for (UploadAttachResult item : object.data) {
                        if (item != null && item.success && !TextUtils.isEmpty(item.url)) {
                            html.append("<img src=\"").append(item.url).append("\"/><br/>");
                        }
                    }
                    if (html.length() > 0) {
                        insertHtml(html.toString());
                    }
                }
                super.onCompleteSuccess(object);
            }
        });
    }

    public void insertAudioAttach(File file, AsyncCallbackWrapper<ApiDataResult<UploadAttachResult>> callback) {
        AttService.getInstance().uploadAttachAsync(file, new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult>>(callback) {
            @Override
            public void onCompleteSuccess(ApiDataResult<UploadAttachResult> object) {
                if (uploaded(object)) {
                    insertHtml("<audio src=\"" + object.data.url + "\" controls=\"controls\"></audio><br/>");
                }
                super.onCompleteSuccess(object);
            }
        });
    }

    public void insertVideoAttach(File file, AsyncCallbackWrapper<ApiDataResult<UploadAttachResult>> callback) {
        AttService.getInstance().uploadAttachAsync(file, new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult>>(callback) {
            @Override
            public void onCompleteSuccess(ApiDataResult<UploadAttachResult> object) {
                if (uploaded(object)) {
                    insertHtml("<video src=\"" + object.data.url + "\" controls=\"controls\"></video><br/>");
                }
                super.onCompleteSuccess(object);
            }
        });
    }

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }
}
