package com.cydanix.api.request.base;

import com.cydanix.api.exception.ParseResponseException;
import com.cydanix.library.BaseApplication;
import com.cydanix.login.WikiaAccount;
import com.cydanix.login.WikiaAccountManager;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;

/**
 * One call of a service over HTTP. The services' base URL is the setting {@code services_base_url}.
 *
 * @param <SELF> the concrete request, returned by its fluent setters
 * @param <R>    what {@link #call()} returns
 */
public abstract class BaseRequest<SELF extends BaseRequest<SELF, R>, R> {

    public enum HttpMethod {
        GET, POST, PUT, PATCH, DELETE
    }

    /** The services; all of them answer under the services' base URL. */
    public enum Service {
        CONTENT_ENTITY, DISCUSSION, AUTH, USER_ATTRIBUTES, RESOURCES
    }

    public static class UrlBuilder {

        private final String url;

        UrlBuilder(String url) {
            this.url = url;
        }

        public String build() {
            return url;
        }
    }

    public static final String AUTHORIZATION = "Authorization";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    @NotNull
    private final HttpMethod method;

    protected BaseRequest(@NotNull HttpMethod method) {
        this.method = method;
    }

    protected abstract SELF self();

    protected abstract String getBaseUrl();

    /** Turns the answer into the result; failed answers are handed on too, with their status code. */
    protected abstract R parseResponse(int statusCode, @NotNull String body) throws ParseResponseException;

    @NotNull
    public static String getServicesUrl() {
        return BaseApplication.getInstance().getString(com.cydanix.library.R.string.services_base_url);
    }

    protected UrlBuilder getUrlBuilder(@NotNull Service service, @NotNull String path) {
        return new UrlBuilder(getServicesUrl() + "/" + path);
    }

    /** The body sent with the call; none by default. POST, PUT and PATCH without one send an empty body. */
    @Nullable
    protected RequestBody getRequestBody() {
        return null;
    }

    /** Headers the call carries: by default the signed-in user's token, when someone is signed in. */
    protected void addHeaders(@NotNull Request.Builder builder) {
        final BaseApplication application = BaseApplication.getInstance();
        final WikiaAccount account = application == null ? null
                : WikiaAccountManager.get(application).getAccountForLoggedUser();
        if (account != null) {
            builder.header(AUTHORIZATION, "Bearer " + account.getAccessToken());
        }
    }

    public R call() throws ParseResponseException, IOException {
        RequestBody body = getRequestBody();
        if (body == null && method != HttpMethod.GET && method != HttpMethod.DELETE) {
            body = RequestBody.create(null, new byte[0]);
        }
        final Request.Builder builder = new Request.Builder().url(getBaseUrl()).method(method.name(), body);
        addHeaders(builder);
        final Request request = builder.build();
        try (Response response = CLIENT.newCall(request).execute()) {
            final ResponseBody responseBody = response.body();
            return parseResponse(response.code(), responseBody == null ? "" : responseBody.string());
        }
    }

    public Callable<R> callable() {
        return new Callable<R>() {
            @Override
            public R call() throws Exception {
                return BaseRequest.this.call();
            }
        };
    }

    /** Cold: the call runs on subscription, on the subscriber's scheduler, and emits one result. */
    public Observable<R> callObservable() {
        return Observable.fromCallable(callable());
    }
}
