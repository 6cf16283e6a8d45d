/*
 * Base for API clients: it turns JSON responses from HttpServiceClient's getJsonObjectAsync into
 * ApiResult models and hands them to callbacks. Each getApi… method builds a request whose
 * callback first records the outcome in mRquestState. It then maps the JSON into status fields, a
 * nested model, a list or a single value, and finally calls callListenComplete or callListenError.
 * Subclasses pass the returned Volley request to request(), which marks the client as running and
 * returns a cancellable AsyncResult. One state field is shared by every request of a client, so
 * isRequesting reflects only the latest transition.
 */
package com.ixrorex.shouxiner.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncResult;
import com.lanratix.shouxinparent.biz.shouxiner.json.JSONArrayExtensions;
import com.lanratix.shouxinparent.biz.shouxiner.json.JSONObjectExtensions;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonMappingManager;
import com.ixrorex.shouxiner.net.HttpServiceClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppClient extends HttpServiceClient {

    private static final String TAG = AppClient.class.getName();

    protected AppClient() {
        super();
    }

    /**
     * Holds one of the STATE_ constants. request() sets STATE_RUN, and the getApi… response
     * callbacks set STATE_ERROR or STATE_COMPLATE; fillModel's request leaves it unchanged.
     */
    private int mRquestState;

    public static final int STATE_IDEL = 0;

    public static final int STATE_RUN = 1;

    public static final int STATE_ERROR = 2;

    public static final int STATE_COMPLATE = 3;

    /**
     * Builds a bare status result. It starts from code -1 and message "unknown" set by the
     * ApiResult constructor, so any field the mapping leaves unset keeps those values.
     */
    protected ApiResult getApiResult(JSONObject object) {
        ApiResult result = new ApiResult();
        JsonMappingManager.fillModel(result, object);
        return result;
    }

    {
        // Instance initializer: it runs in every subclass constructor right after super(), so a
        // new client starts idle.
        mRquestState = AppClient.STATE_IDEL;
    }

    /**
     * Marks the client running and wraps the request so the caller can cancel it.
     */
    protected IAsyncResult request(Request<?> req) {
        mRquestState = AppClient.STATE_RUN;
        return new AsyncResult(req);
    }

    /**
     * True from request() until a response callback records STATE_ERROR or STATE_COMPLATE, or
     * until setRequestState changes it.
     */
    public boolean isRequesting() {
        return mRquestState == STATE_RUN;
    }

    protected void setRequestState(int state) {
        mRquestState = state;
    }

    /**
     * Passes null, so the returned AsyncResult has nothing to cancel and its cancel does nothing.
     */
    protected IAsyncResult request() {
        return request((Request<?>) null);
    }

    /**
     * Fetches a response that holds only status fields. On completion the root object is mapped
     * into an ApiResult; on a transport failure the ErrorInfo is forwarded. In both cases the
     * state is recorded before the listener runs, so isRequesting() is already false inside the
     * listener.
     */
    protected Request<JSONObject> getApiResult(String url, Object params,
                                               final IAsyncCallback<ApiResult> listener) {
        return getJsonObjectAsync(url, params, new IAsyncCallback<JSONObject>() {

            @Override
            public void onError(ErrorInfo error) {
                setRequestState(STATE_ERROR);
                callListenError(error, listener);
            }

            @Override
            public void onComplete(JSONObject object) {
                setRequestState(STATE_COMPLATE);
                ApiResult result = getApiResult(object);
                callListenComplete(result, listener);
            }
        });
    }

    protected Request<JSONObject> getApiResult(String url,
                                               IAsyncCallback<ApiResult> listener) {
        return getApiResult(url, null, listener);
    }

    /**
     * Same as getApiDataResult with no path: the data model is filled from the root object itself,
     * alongside the status fields.
     */
    protected <T extends IJsonModel> Request<JSONObject> getApiCustomDataResult(
            String url, Object params, final Class<?> dataClass,
            IAsyncCallback<ApiDataResult<T>> listener) {
        return getApiDataResult(url, params, null, dataClass, listener);
    }

    /**
     * Reads the data model from the root's "data" child, e.g. {"errno":0,"data":{...}}.
     */
    protected <T extends IJsonModel> Request<JSONObject> getApiDataResultDefault(String url,
                                                                                 Object params, final Class<?> valueClass,
                                                                                 IAsyncCallback<ApiDataResult<T>> listener) {
        return getApiDataResult(url, params, "data", valueClass, listener);
    }

    /**
     * Maps the root into the status and total fields, then fills a new valueClass instance as
     * data. valueClass needs an accessible no-argument constructor and must implement IJsonModel.
     */
    protected <T extends IJsonModel> Request<JSONObject> getApiDataResult(String url,
                                                                          Object params, final String objectPath,
                                                                          final Class<?> valueClass,
                                                                          final IAsyncCallback<ApiDataResult<T>> listener) {
        return getJsonObjectAsync(url, params, new IAsyncCallback<JSONObject>() {

            @Override
            public void onError(ErrorInfo error) {
                setRequestState(STATE_ERROR);
                callListenError(error, listener);
            }

            @Override
            public void onComplete(JSONObject object) {
                setRequestState(STATE_COMPLATE);
                ApiDataResult<T> result = new ApiDataResult<T>();
                JsonMappingManager.fillModel(result, object);
                // Appending "/" makes the whole objectPath the object to descend into. For
                // example, "data" becomes "data/", which prasePathString splits into "data" and
                // "", so it walks into data and ignores the empty value name. A missing child
                // gives null, and data then stays null.
                if (objectPath != null) {
                    PathParseResult pathResult = AppClient.this.prasePathString(
                            object, objectPath + "/");
                    object = pathResult.json;
                }

                if (object != null) {
                    // Failures to create or map the model are reported to Bugly and swallowed. The
                    // listener still receives the status, with data left null if creation failed.
                    try {
                        result.data = (T) valueClass.newInstance();
                        JsonMappingManager.fillModel((IJsonModel) result.data,
                                object);
                    } catch (Exception ex) {
                        CrashReport.postCatchedException(new CrashReportException(
                                "无法创建data字段的实例", ex));
                    }
                }
                callListenComplete(result, listener);
            }
        });
    }

    /**
     * Reads the items from the root's "list" key.
     */
    protected <T> Request<JSONObject> getListApiDataResultDefault(String url, Object params,
                                                                  final Class<T> valueClass, final IAsyncCallback<ApiDataResult<List<T>>> listener) {
        return getListApiDataResult(url, params, "list", valueClass, listener);
    }

    /**
     * Builds a list of valueClass items from the root key listFieldName. data becomes a list only
     * when resultCode is 0 and stays null otherwise; a missing or JSON-null value gives an empty
     * list.
     */
    protected <T> Request<JSONObject> getListApiDataResult(String url, Object params,
                                                           final String listFieldName, final Class<T> valueClass,
                                                           final IAsyncCallback<ApiDataResult<List<T>>> listener) {
        return getJsonObjectAsync(url, params, new IAsyncCallback<JSONObject>() {

            @Override
            public void onError(ErrorInfo error) {
                setRequestState(STATE_ERROR);
                callListenError(error, listener);
            }

            @Override
            public void onComplete(final JSONObject object) {
                setRequestState(STATE_COMPLATE);
                ApiDataResult<List<T>> result = new ApiDataResult<List<T>>();
                JsonMappingManager.fillModel(result, object);
                if (result.resultCode == ApiResult.RESULT_CODE_SUCCEED) {
                    result.data = new LinkedList<>();
                    Object listValue = object.opt(listFieldName);
                    if (listValue != null && !JSONObject.NULL.equals(listValue)) {
                        JSONArray jsonArray = null;
                        if (listValue instanceof JSONArray)
                            jsonArray = (JSONArray) listValue;
                        else if (listValue instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) listValue;
                            jsonArray = new JSONArray();
                            Iterator<String> itr = jsonObject.keys();
                            while (itr.hasNext()) {
                                String key = itr.next();
                                JSONObject item = jsonObject.optJSONObject(key);
                                jsonArray.put(item);
                            }
                        }
                        // Any other type, such as a string or number, is reported to Bugly and
                        // leaves data as an empty list.
                        if (jsonArray == null) {
                            CrashReport.postCatchedException(new CrashReportException(
                                    "不支持的list类型："
                                            + listValue.getClass().getName(),
                                    new RuntimeException()));
                        } else {
                            final int objsCount = jsonArray.length();
                            // Decided once per response. IJsonModel types are built from each
                            // element object; other types are converted by
                            // JSONArrayExtensions.getByType.
                            final boolean isModelValue = IJsonModel.class
                                    .isAssignableFrom(valueClass);
                            for (int index = 0; index < objsCount; index++) {
                                Object val;
                                if (isModelValue) {
                                    JSONObject json = jsonArray
                                            .optJSONObject(index);
                                    // An element that is not an object gives a null item, so data
                                    // keeps one entry per array element.
                                    if (json != null) {
                                        try {
                                            val = valueClass.newInstance();
                                        } catch (Exception ex) {
                                            CrashReport.postCatchedException(new CrashReportException(
                                                    "无法创建data字段的实例", ex));
                                            val = null;
                                        }
                                        JsonMappingManager.fillModel(
                                                (IJsonModel) val, json);
                                    } else
                                        val = null;
                                } else {
                                    val = JSONArrayExtensions.getByType(jsonArray, index,
                                            valueClass);
                                }
                                result.data.add((T) val);
                            }
                        }
                    }
                }
                callListenComplete(result, listener);
            }
        });
    }

    /**
     * Reads one simple value addressed by a slash path. Every segment but the last selects a
     * nested object, and the last segment names the value. For example, "data/count" reads
     * root.data.count converted to simplePropertyType, while a single segment reads straight from
     * the root. If a segment is missing, data stays null.
     */
    protected <T> Request<JSONObject> getSimpleApiDataResult(String url, Object params,
                                                             final String propertyNamePath, final Class<?> simplePropertyType,
                                                             final IAsyncCallback<ApiDataResult<T>> listener) {
        return getJsonObjectAsync(url, params, new IAsyncCallback<JSONObject>() {

            @Override
            public void onError(ErrorInfo error) {
                setRequestState(STATE_ERROR);
                callListenError(error, listener);
            }

            @Override
            public void onComplete(JSONObject object) {
                setRequestState(STATE_COMPLATE);
                ApiDataResult<T> result = new ApiDataResult<T>();
                JsonMappingManager.fillModel(result, object);
                PathParseResult pathResult = AppClient.this.prasePathString(
                        object, propertyNamePath);
                JSONObject pathObject = pathResult.json;
                String valueName = pathResult.valueName;
                if (pathObject != null) {
                    result.data = ((T) JSONObjectExtensions.getByType(pathObject, valueName,
                            simplePropertyType));
                }
                callListenComplete(result, listener);
            }
        });
    }

    /**
     * Maps the status into a new ApiResult and the same root object into each given model, and
     * returns the status so the caller can check it.
     */
    private ApiResult fillModelInternal(JSONObject object,
                                        IJsonModel... models) {
        ApiResult result = getApiResult(object);
        JsonMappingManager.fillModel(result, object);
        for (IJsonModel model : models) {
            JsonMappingManager.fillModel(model, object);
        }
        return result;
    }

    /**
     * Async form of the mapping above; unlike the getApi… methods, it does not touch the request
     * state.
     */
    private Request<JSONObject> fillModelInternal(String url, Object params,
                                                  final IAsyncCallback<ApiResult> listener,
                                                  final IJsonModel... models) {
        return getJsonObjectAsync(url, params, new IAsyncCallback<JSONObject>() {

            @Override
            public void onError(ErrorInfo error) {
                callListenError(error, listener);
            }

            @Override
            public void onComplete(JSONObject object) {
                ApiResult result = fillModelInternal(object, models);
                callListenComplete(result, listener);
            }
        });
    }

    /**
     * Result of prasePathString: the object that holds the value, and the value's name within it.
     */
    private static class PathParseResult {

        public PathParseResult(JSONObject json, String valueName) {
            super();
            this.json = json;
            this.valueName = valueName;
        }

        public JSONObject json;

        public String valueName;
    }

    /**
     * Splits on "/" with limit -1, which keeps trailing empty parts. An empty path gives the root
     * with a null name, and one segment gives the root with that segment. Otherwise every segment
     * but the last is followed with optJSONObject, so "a/b/c" gives object.a.b and "c". If a
     * segment is missing, the loop stops and json is null.
     */
    private PathParseResult prasePathString(JSONObject object,
                                            String propertyNamePath) {
        if (TextUtils.isEmpty(propertyNamePath))
            return new PathParseResult(object, null);
        String[] subPaths = propertyNamePath.split("/", -1);
        if (subPaths.length == 1)
            return new PathParseResult(object, subPaths[0]);
        JSONObject obj = object;
        for (int index = 0, count = subPaths.length - 1; index < count; index++) {
            String name = subPaths[index];
            obj = obj.optJSONObject(name);
            if (obj == null)
                break;
        }
        return new PathParseResult(obj, subPaths[subPaths.length - 1]);
    }

    /**
     * Synchronous form for an already received object: it fills the status and each model from the
     * same root.
     */
    protected ApiResult fillModel(JSONObject object, IJsonModel... models) {
        return fillModelInternal(object, models);
    }

    protected Request<JSONObject> fillModel(String url, Object params,
                                            IAsyncCallback<ApiResult> listener, IJsonModel... models) {
        return fillModelInternal(url, params, listener, models);
    }

    <T extends ApiResult> void callListenComplete(T result,
                                                  IAsyncCallback<T> listener) {
        // Every listener gets onComplete first. An AsyncCallbackWrapper then also gets
        // onCompleteSuccess when resultCode is 0, or otherwise onCompleteError followed by
        // onFinalError with the result's code and message. onFinal comes last in both cases. A
        // null listener is skipped.
        if (listener != null) {
            listener.onComplete(result);

            if (listener instanceof AsyncCallbackWrapper) {
                if (result.resultCode == ApiResult.RESULT_CODE_SUCCEED) {
                    ((AsyncCallbackWrapper<T>) listener)
                            .onCompleteSuccess(result);
                } else {
                    ((AsyncCallbackWrapper<T>) listener)
                            .onCompleteError(result);
                    ((AsyncCallbackWrapper<T>) listener).onFinalError(
                            result.resultCode, result.resultMsg);
                }
                ((AsyncCallbackWrapper<T>) listener).onFinal();
            }
        }
    }

    <T extends ApiResult> void callListenError(IAsyncCallback.ErrorInfo error,
                                               IAsyncCallback<T> listener) {
        // For transport failures, onError runs first. An AsyncCallbackWrapper then gets
        // onFinalError with RESULT_CODE_NO_RESULT (-99) and the error's localized message, and
        // then onFinal, so wrappers end with onFinal on both paths.
        if (listener != null) {
            listener.onError(error);
            if (listener instanceof AsyncCallbackWrapper) {
                ((AsyncCallbackWrapper<T>) listener).onFinalError(
                        ApiResult.RESULT_CODE_NO_RESULT, error.error
                                .getLocalizedMessage());
                ((AsyncCallbackWrapper<T>) listener).onFinal();
            }
        }
    }
}
