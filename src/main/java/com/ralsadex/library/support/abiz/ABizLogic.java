/*
 * Sends the app's requests through one shared OkHttp client and turns the JSON answers into beans.
 * Each request method builds a query, form, JSON or multipart body from Params. url resolves the
 * action's setting value to a full URL, and execute checks the network, runs the call
 * synchronously on the calling thread and parses the body with fastjson. Every failure is mapped
 * to a TaskException code. Only doGet consults a cache: the ICacheUtility named in the action's
 * extras is created per call, and the instance's CacheMode decides whether the cache is read
 * before the request or only after it fails.
 */
package com.ralsadex.library.support.abiz;

import com.alibaba.fastjson.JSON;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.settings.SettingConsts;
import com.ralsadex.library.common.settings.SettingUtility;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.TaskException.TaskError;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The base of the app's server logic. A request goes to the action's setting value, under
 * {@link HttpConfig#baseUrl} unless it is absolute; its JSON answer is parsed into the bean class.
 * Failures become {@link TaskException}s. GET results of an action whose setting names a cache
 * class (extra {@value #EXTRA_CACHE_UTILITY}) are cached as the {@link CacheMode} says.
 */
public abstract class ABizLogic {

    private static final String TAG = "ABizLogic";

    /** extra of an action's setting: the ICacheUtility class that caches it */
    public static final String EXTRA_CACHE_UTILITY = "cache_utility";
    /** extra of an action's setting: how long its cached result stays fresh, in seconds */
    public static final String EXTRA_CACHE_VALID_TIME = "cache_valid_time";
    /** extra of an action's setting: how many rows a page holds */
    public static final String EXTRA_PAGE_COUNT = "page_count";

    /**
     * 24 * 60 * 60 = 86400 seconds, one day, used when an action has no cache_valid_time extra.
     */
    private static final long DEFAULT_CACHE_VALID_TIME = 24 * 60 * 60;

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every logic instance. A connect may take up to 20 s, and each read or write up to
     * 15 s, before an InterruptedIOException ends the call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * disable: never cached; auto: a cached result first, else the network; servicePriority: the
     * network first, the cache when it fails.
     */
    public enum CacheMode {
        disable, auto, servicePriority
    }

    private final CacheMode cacheMode;

    public ABizLogic() {
        this(CacheMode.disable);
    }

    public ABizLogic(CacheMode cacheMode) {
        // A null mode is treated as disable, so a request never touches the cache.
        this.cacheMode = cacheMode == null ? CacheMode.disable : cacheMode;
    }

    protected abstract HttpConfig configHttpConfig();

    protected HttpConfig getHttpConfig() {
        // Called once per doGet; a subclass can override this to give a config other than
        // configHttpConfig's.
        return configHttpConfig();
    }

    protected String getBaseURL() {
        return SettingUtility.getStringSetting(SettingConsts.BASE_URL);
    }

    /**
     * @return the action's setting, or null when the settings have none
     */
    protected Setting getSetting(String key) {
        return SettingUtility.getSetting(key);
    }

    /**
     * @return the page size of the setting under key
     */
    public String getPageCount(String key) {
        Setting setting = getSetting(key);
        // Returned as the text stored in the settings; null when either the setting or its
        // page_count extra is missing.
        return setting == null ? null : setting.getExtraValue(EXTRA_PAGE_COUNT);
    }

    /**
     * @return how long, in seconds, the action's cached result stays fresh
     */
    public static long getCacheValidTime(Setting action) {
        String value = action == null ? null : action.getExtraValue(EXTRA_CACHE_VALID_TIME);
        // "3600" gives one hour and a missing extra gives the one-day default; a non-numeric value
        // throws NumberFormatException.
        return value == null ? DEFAULT_CACHE_VALID_TIME : Long.parseLong(value);
    }

    protected <T> T doGet(Setting action, Params params, Class<T> responseCls) throws TaskException {
        HttpConfig config = getHttpConfig();
        // cache stays null both when the mode is disable and when the action names no usable cache
        // class, so the request below then goes straight to the network.
        ICacheUtility cache = cacheMode == CacheMode.disable ? null : cacheUtility(action);
        if (cache != null && cacheMode == CacheMode.auto) {
            ICacheUtility.Cache<T> cached = cache.findCacheData(action, params, responseCls);
            // In auto mode a present, unexpired result is returned without any request; an expired
            // or empty entry falls through to the network.
            if (cached != null && cached.getResult() != null && !cached.expired()) {
                return cached.getResult();
            }
        }
        try {
            HttpUrl.Builder url = url(config, action).newBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.getParameters().entrySet()) {
                    // Null values are sent as empty strings, for example "key=".
                    url.addQueryParameter(e.getKey(), text(e.getValue()));
                }
            }
            T result = execute(config, new Request.Builder().url(url.build()).get(), responseCls);
            if (cache != null) {
                // Stored in auto and servicePriority alike; execute never returns null, so a
                // parsed result is always cached.
                cache.addCacheData(action, params, result);
            }
            return result;
        } catch (TaskException e) {
            if (cache != null && cacheMode == CacheMode.servicePriority) {
                // Expiry is not checked here, so in servicePriority mode an expired entry is still
                // returned when the request fails.
                ICacheUtility.Cache<T> cached = cache.findCacheData(action, params, responseCls);
                if (cached != null && cached.getResult() != null) {
                    return cached.getResult();
                }
            }
            // With no usable entry the original failure, and its code, reaches the caller.
            throw e;
        }
    }

    /**
     * Posts the params as a form, or, when a body is given, the body as JSON with the params in the
     * query.
     */
    protected <T> T doPost(HttpConfig config, Setting action, Params params, Class<T> responseCls, Object body)
            throws TaskException {
        if (body == null) {
            // With no body the params travel in a form body instead of the query.
            return doFormPost(config, action, params, responseCls, null);
        }
        HttpUrl.Builder url = url(config, action).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.getParameters().entrySet()) {
                url.addQueryParameter(e.getKey(), text(e.getValue()));
            }
        }
        // The body object is serialized with fastjson under a UTF-8 JSON content type.
        RequestBody json = RequestBody.create(JSON_TYPE, JSON.toJSONString(body));
        return execute(config, new Request.Builder().url(url.build()).post(json), responseCls);
    }

    protected <T> T doFormPost(HttpConfig config, Setting action, Params params, Class<T> responseCls, Object extra)
            throws TaskException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.getParameters().entrySet()) {
                form.add(e.getKey(), text(e.getValue()));
            }
        }
        return execute(config, new Request.Builder().url(url(config, action)).post(form.build()), responseCls);
    }

    protected <T> T doJsonPost(HttpConfig config, Setting action, String json, Class<T> responseCls, Object extra)
            throws TaskException {
        // A null string is posted as an empty JSON body rather than failing.
        RequestBody body = RequestBody.create(JSON_TYPE, json == null ? "" : json);
        return execute(config, new Request.Builder().url(url(config, action)).post(body), responseCls);
    }

    /**
     * Posts the params and the files (each as an "images" part) as multipart form data.
     */
    protected <T> T uploadFile(HttpConfig config, Setting action, Params params, File[] files, Class<T> responseCls)
            throws TaskException {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.getParameters().entrySet()) {
                multipart.addFormDataPart(e.getKey(), text(e.getValue()));
            }
        }
        if (files != null) {
            for (File file : files) {
                // All files share the part name "images", each carrying its own file name and sent
                // as octet-stream.
                multipart.addFormDataPart("images", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        return execute(config, new Request.Builder().url(url(config, action)).post(multipart.build()), responseCls);
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private HttpUrl url(HttpConfig config, Setting action) throws TaskException {
        if (action == null || action.getValue() == null) {
            // A missing setting or value fails before any network check, as resultIllegal.
            throw new TaskException(TaskError.resultIllegal.toString(), "no such action in the settings");
        }
        String value = action.getValue();
        // The config's baseUrl takes precedence; the BASE_URL setting is used only when the config
        // or its baseUrl is null.
        String base = config == null || config.baseUrl == null ? getBaseURL() : config.baseUrl;
        // An absolute value is used as it is. Otherwise base and value are joined with no
        // separator, so "api/" + "user" gives "api/user" but "api" + "user" gives "apiuser".
        HttpUrl url = value.startsWith("http://") || value.startsWith("https://")
                ? HttpUrl.parse(value) : HttpUrl.parse(base == null ? "" : base + value);
        // HttpUrl.parse gives null for text it cannot parse, including the empty string used when
        // no base is set.
        if (url == null) {
            throw new TaskException(TaskError.resultIllegal.toString(), "bad URL for " + action.getType());
        }
        return url;
    }

    private <T> T execute(HttpConfig config, Request.Builder request, Class<T> responseCls) throws TaskException {
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            throw new TaskException(TaskError.noneNetwork.toString());
        }
        if (config != null && config.contentType != null) {
            // The header is added to every request kind, GET included.
            request.header("Content-Type", config.contentType);
        }
        Request req = request.build();
        NLog.d(TAG, "%s %s", req.method(), req.url());
        String body;
        // try-with-resources closes the response; its body is read fully into a string before the
        // close.
        try (Response response = CLIENT.newCall(req).execute()) {
            body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                // This TaskException is not an IOException, so it passes the catches below
                // unchanged; its message carries the status code and the body.
                throw new TaskException(TaskError.failIOError.toString(), "HTTP " + response.code() + " " + body);
            }
        } catch (InterruptedIOException e) {
            throw new TaskException(TaskError.timeout.toString(), String.valueOf(e));
        } catch (IOException e) {
            throw new TaskException(TaskError.failIOError.toString(), String.valueOf(e));
        }
        try {
            T result = JSON.parseObject(body, responseCls);
            if (result == null) {
                // A null parse result is also reported as resultIllegal; the checked TaskException
                // is not caught by the RuntimeException handler below.
                throw new TaskException(TaskError.resultIllegal.toString(), "empty answer");
            }
            return result;
        } catch (RuntimeException e) {
            // fastjson parse errors and type mismatches become resultIllegal, with the parser's
            // text as the detail.
            throw new TaskException(TaskError.resultIllegal.toString(), String.valueOf(e));
        }
    }

    private static ICacheUtility cacheUtility(Setting action) {
        String cls = action == null ? null : action.getExtraValue(EXTRA_CACHE_UTILITY);
        if (cls == null) {
            return null;
        }
        try {
            // A new instance is made for each call, so the named class needs a public no-argument
            // constructor.
            return (ICacheUtility) Class.forName(cls).newInstance();
        } catch (Exception e) {
            // A class that cannot be loaded or created is only logged, and the request then runs
            // uncached.
            NLog.e(TAG, e);
            return null;
        }
    }
}
