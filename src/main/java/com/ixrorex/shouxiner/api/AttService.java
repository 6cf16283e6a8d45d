/*
 * Uploads files as attachments and deletes them through the attachment endpoints, using one shared
 * AttService instance. All files go into a single multipart form as attach1, attach2 and so on.
 * The JSON reply is checked for ret "OK" and a data array with one entry per file, then turned
 * into an ApiDataResult for the caller. The single-file and default-target overloads funnel into
 * the multi-file upload and adapt its array result, while the Shouxiner variant returns the raw
 * reply object instead. Replies without that shape become errors through callListenError.
 */
package com.ixrorex.shouxiner.api;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncResult;
import com.ixrorex.common.net.WebFormData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttService extends AppService {

    protected AttService() {
        super();
    }

    protected static AttService mInstance;

    /**
     * Created lazily; the method is synchronized, so concurrent first calls create only one
     * instance.
     */
    public static synchronized AttService getInstance() {
        if (mInstance == null)
            mInstance = new AttService();
        return mInstance;
    }

    public IAsyncResult uploadAttachAsync(File file,
            IAsyncCallback<ApiDataResult<UploadAttachResult>> complete) {
        // Fills in "open" as objName and "project" as objField, the same defaults as the
        // multi-file overload.
        return uploadAttachAsync(file, "open", "project", complete);
    }

    public IAsyncResult uploadAttachAsync(File file, String objName,
            String objField,
            final IAsyncCallback<ApiDataResult<UploadAttachResult>> complete) {
        // Wraps the file in a one-element list so the multi-file path does the upload; the wrapper
        // below narrows its array result to one element.
        List<File> files = new ArrayList<File>(1);
        files.add(file);
        return uploadAttachAsync(files, objName, objField,
                new com.ixrorex.common.AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>(
                        complete) {

                    @Override
                    public void onComplete(
                            ApiDataResult<UploadAttachResult[]> object) {
                        ApiDataResult<UploadAttachResult> result = new ApiDataResult<UploadAttachResult>();
                        // The code and message are copied from the list result.
                        result.resultCode = object.resultCode;
                        result.resultMsg = object.resultMsg;
                        // Takes the first element, or null when the array is missing or empty. The
                        // totals are not copied and stay 0.
                        result.data = object.data != null
                                && object.data.length > 0 ? object.data[0]
                                : null;
                        callListenComplete(result, complete);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // Sends the failure through AppClient's error path, so an
                        // AsyncCallbackWrapper passed as complete also gets onFinalError and
                        // onFinal, before the base wrapper's own onError runs.
                        callListenError(error, complete);
                        super.onError(error);
                    }
                });
    }

    public IAsyncResult uploadAttachAsync(Iterable<File> files,
            IAsyncCallback<ApiDataResult<UploadAttachResult[]>> complete) {
        return uploadAttachAsync(files, "open", "project", complete);
    }

    public IAsyncResult uploadAttachAsync(Iterable<File> files,
            String objName, String objField,
            final IAsyncCallback<ApiDataResult<UploadAttachResult[]>> complete) {
        // Fields are numbered from 1 in iteration order, so attachN is the Nth file, and
        // finalCount sizes the result array. With no files the form is empty and finalCount is 0.
        WebFormData data = new WebFormData();
        int attachCount = 0;
        for (File file : files) {
            attachCount++;
            data.setField("attach" + attachCount, file);
        }
        final int finalCount = attachCount;

        // request() marks this client running and makes the request cancellable. The path carries
        // objName, objField and the current user's uid, and suid goes in the query.
        return request(getJsonObjectAsync(
                String.format(
                        "https://att.upload-host.example/attachment/put/%s/%s/%s?suid=%s",
                        objName,
                        objField,
                        getCurrentUser().uid,
                        getInterfaceConfig().suid),
                data,
                new com.ixrorex.common.AsyncCallbackWrapper<JSONObject>(complete) {

                    @Override
                    public void onComplete(JSONObject object) {
                        ApiDataResult<UploadAttachResult[]> result = new ApiDataResult<UploadAttachResult[]>();
                        // A reply counts only if ret equals "OK" ignoring case and data is an
                        // array; anything else falls through to the error call below.
                        if ("OK".equalsIgnoreCase(object.optString("ret"))) {
                            JSONArray data = object.optJSONArray("data");
                            if (data != null) {
                                // One slot per uploaded file; slots for failed files, or beyond
                                // the reply's data length, stay null.
                                result.data = new UploadAttachResult[finalCount];
                                // Bounded by both the file count and the reply length, so extra or
                                // missing reply entries are ignored.
                                for (int index = 0; index < finalCount
                                        && index < data.length(); index++) {
                                    JSONArray item = data.optJSONArray(index);
                                    // item[1] marks success, item[8] holds the failure message
                                    if (item.optBoolean(1)) {
                                        // resultCode starts at -1 and becomes 0 as soon as any
                                        // item succeeds, while resultMsg keeps the last failure
                                        // message. For example, two files where the first succeeds
                                        // and the second fails give code 0, data[0] set, data[1]
                                        // null, and the second file's message.
                                        result.resultCode = ApiResult.RESULT_CODE_SUCCEED;
                                        result.data[index] = new UploadAttachResult(
                                                item);
                                    } else {
                                        result.resultMsg = item.optString(8);
                                    }
                                }

                                callListenComplete(result, complete);

                                return;
                            }
                        }

                        // Reached when ret is not OK or data is not an array; the whole reply text
                        // goes into the exception message.
                        callListenError(
                                new ErrorInfo(new RuntimeException("上传失败："
                                        + object.toString())), complete);

                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        callListenError(error, complete);
                        super.onError(error);
                    }
                }));
    }

    /**
     * Same upload and checks as uploadAttachAsync, but data is the whole reply object rather than
     * parsed entries. Zero files still complete, with the default code -1 and "unknown".
     */
    public IAsyncResult uploadAttachForShouxinerAsync(Iterable<File> files, String objName, String objField,
                                                      final IAsyncCallback<ApiDataResult<JSONObject>> complete) {
        WebFormData data = new WebFormData();
        int attachCount = 0;
        for (File file : files) {
            attachCount++;
            data.setField("attach" + attachCount, file);
        }
        final int finalCount = attachCount;

        return request(getJsonObjectAsync(
                String.format(
                        "https://att.upload-host.example/attachment/put/%s/%s/%s?suid=%s",
                        objName,
                        objField,
                        getCurrentUser().uid,
                        getInterfaceConfig().suid),
                data,
                new com.ixrorex.common.AsyncCallbackWrapper<JSONObject>(complete) {

                    @Override
                    public void onComplete(JSONObject object) {
                        ApiDataResult<JSONObject> result = new ApiDataResult<JSONObject>();
                        if ("OK".equalsIgnoreCase(object.optString("ret"))) {
                            JSONArray data = object.optJSONArray("data");
                            if (data != null) {
                                result.data = object;
                                for (int index = 0; index < finalCount
                                        && index < data.length(); index++) {
                                    JSONArray item = data.optJSONArray(index);
                                    // The loop stops at the first failed item and sets code -1
                                    // with its message, even when earlier items succeeded. Code 0
                                    // is set only when every checked item succeeds.
                                    if (item.optBoolean(1)) {
                                        result.resultCode = ApiResult.RESULT_CODE_SUCCEED;
                                    } else {
                                        result.resultCode = -1;
                                        result.resultMsg = item.optString(8);
                                        break;
                                    }
                                }

                                callListenComplete(result, complete);

                                return;
                            }
                        }

                        callListenError(
                                new ErrorInfo(new RuntimeException("上传失败："
                                        + object.toString())), complete);

                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        callListenError(error, complete);
                        super.onError(error);
                    }
                }));
    }

    /**
     * Deletes an attachment by vid. The reply goes through getApiCustomDataResult, so data is an
     * ApiResult filled from the same root object as the outer status.
     */
    public IAsyncResult deleteAttachAsync(String vid,
            IAsyncCallback<ApiDataResult<ApiResult>> complete) {
        return request(getApiCustomDataResult(
                String.format("https://att.upload-host.example/attachment/del/%s?suid=%s",
                        vid, getInterfaceConfig().suid),
                null, ApiResult.class, complete));
    }
}
