/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.cache.Cache;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Builds service objects whose methods are the HTTP requests their annotations describe. */
public final class Retrofit {
    private final String baseUrl;
    private final RawCall.Factory callFactory;
    private final List<CallAdapter.Factory> adapterFactories;
    private final List<Converter.Factory> converterFactories;
    /**
     * Null when no cache was set, and then every request goes straight to the network.
     */
    private final Cache cache;

    private Retrofit(Builder builder) {
        this.cache = builder.cache;
        this.baseUrl = builder.baseUrl;
        this.callFactory = builder.callFactory;
        // Copies the builder's lists, so factories added to the builder after build() do not reach
        // this instance.
        this.adapterFactories = new ArrayList<CallAdapter.Factory>(builder.adapterFactories);
        this.converterFactories = new ArrayList<Converter.Factory>(builder.converterFactories);
    }

    public String baseUrl() {
        return baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Methods of Object, such as toString, run on the handler itself instead
                        // of becoming requests.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        // The request is built at call time, so a missing @GET or a bad argument
                        // fails here; nothing is sent until the adapted Callable runs.
                        return adapt(method, buildRequest(method, args));
                    }
                });
    }

    private Request buildRequest(Method method, Object[] args) throws Exception {
        // Only @GET is handled; a method without it is rejected.
        GET get = method.getAnnotation(GET.class);
        if (get == null) {
            throw new IllegalArgumentException("no HTTP method annotation on " + method);
        }
        String path = get.value();
        StringBuilder query = new StringBuilder();
        Request.Builder builder = new Request.Builder();
        Annotation[][] annotations = method.getParameterAnnotations();
        // Parameters are matched to args by position. args is null for a method without
        // parameters, and the loop then never touches it.
        for (int i = 0; i < annotations.length; i++) {
            Object arg = args[i];
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof com.sankuai.meituan.retrofit2.http.Path) {
                    String name = ((com.sankuai.meituan.retrofit2.http.Path) annotation).value();
                    // Path values are form-encoded and then '+' is turned into %20, so "a b/c"
                    // becomes "a%20b%2Fc".
                    path = path.replace("{" + name + "}",
                            URLEncoder.encode(String.valueOf(arg), "UTF-8").replace("+", "%20"));
                } else if (annotation instanceof com.sankuai.meituan.retrofit2.http.Query && arg != null) {
                    String name = ((com.sankuai.meituan.retrofit2.http.Query) annotation).value();
                    // The first query pair starts with '?' and later ones with '&'. Null args are
                    // left out, and spaces stay as '+', so q = "a b" gives "?q=a+b".
                    query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(name, "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(arg), "UTF-8"));
                } else if (annotation instanceof com.sankuai.meituan.retrofit2.http.Header && arg != null) {
                    // Null header arguments are left out.
                    builder.addHeader(((com.sankuai.meituan.retrofit2.http.Header) annotation).value(), String.valueOf(arg));
                }
            }
        }
        String base = baseUrl.endsWith("/") && path.startsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return builder.url(base + path + query).build();
    }

    private Object adapt(Method method, final Request request) {
        final Type returnType = method.getGenericReturnType();
        // For a parameterized return type the converters get its first type argument, so
        // List<String> gives String; other types are passed as they are.
        final Type bodyType = returnType instanceof ParameterizedType
                ? ((ParameterizedType) returnType).getActualTypeArguments()[0] : returnType;
        Callable<Object> call = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                RawResponse raw = new RawResponseSubject(execute(request));
                ResponseBody body = raw.body();
                try {
                    // A non-successful status throws HttpException, and the finally block still
                    // closes the body.
                    if (!Utils.isSuccessfulHttp(raw.code())) {
                        throw new HttpException(raw.code(), raw.reason());
                    }
                    // Converters are asked in the order they were added. The first non-null result
                    // wins, and if none gives one the body is read as a string.
                    for (Converter.Factory factory : converterFactories) {
                        Object converted = factory.convert(body, bodyType);
                        if (converted != null) {
                            return converted;
                        }
                    }
                    return body == null ? null : body.string();
                } finally {
                    // The body is closed after conversion, so a converter must read it fully
                    // before returning, and nothing it returns may read it later.
                    if (body != null) {
                        body.close();
                    }
                }
            }
        };
        // The Callable goes to each adapter in order, and the first non-null wrapper is what the
        // service method returns.
        for (CallAdapter.Factory factory : adapterFactories) {
            Object adapted = factory.adapt(returnType, call);
            if (adapted != null) {
                return adapted;
            }
        }
        throw new IllegalArgumentException("no call adapter for " + returnType);
    }

    /**
     * Runs the request through the cache as its Cache-Control header says: "max-age=N" serves an
     * answer cached less than N seconds ago without asking; "no-cache" always asks; with neither,
     * the cached answer serves when asking fails (no answer or an HTTP error). Successful answers are cached (but "no-store").
     */
    private RawResponse execute(Request request) throws IOException {
        String control = request.header("Cache-Control");
        control = control == null ? "" : control.toLowerCase(Locale.ROOT);
        // no-store bypasses the cache in both directions: nothing is read and the answer is not
        // written.
        if (cache == null || control.contains("no-store")) {
            return callFactory.get(request).execute();
        }
        Matcher maxAge = Pattern.compile("max-age=(\\d+)").matcher(control);
        // For example, "max-age=60" gives 60,000 ms; without max-age, Long.MAX_VALUE marks the
        // fallback-only mode.
        long valid = maxAge.find() ? Long.parseLong(maxAge.group(1)) * 1000L : Long.MAX_VALUE;
        // The cache key is the request URL, and the valid time goes to the cache with it.
        Request cached = request.newBuilder()
                .origin(new CacheOrigin.Builder().key(request.url()).validMillisTime(valid).build()).build();
        RawResponse response;
        // The cache is read first only when max-age is present; readResponse returning null means
        // a miss, and the request goes out.
        if (valid != Long.MAX_VALUE && (response = cache.readResponse(cached)) != null) {
            return response;
        }
        IOException failure = null;
        response = null;
        // An IOException is caught so the cached answer can still be tried before the exception is
        // rethrown.
        try {
            response = callFactory.get(request).execute();
        } catch (IOException e) {
            failure = e;
        }
        if (response != null && Utils.isSuccessfulHttp(response.code())) {
            // Returns the response that writeResponse gives back, not the network response itself.
            return cache.writeResponse(cached, response);
        }
        RawResponse kept;
        // The fallback is tried only without max-age and without no-cache; with max-age, a failure
        // is not covered from the cache.
        if (!control.contains("no-cache") && valid == Long.MAX_VALUE && (kept = cache.readResponse(cached)) != null) {
            if (response != null && response.body() != null) {
                // The error response's body is closed because the cached answer replaces it.
                response.body().close();
            }
            return kept;
        }
        if (failure != null) {
            // With no cached fallback, the original network failure is rethrown unchanged.
            throw failure;
        }
        // A non-successful response is returned as it is, and the Callable in adapt turns it into
        // HttpException.
        return response;
    }

    public static final class Builder {
        private String baseUrl;
        private RawCall.Factory callFactory;
        private final List<CallAdapter.Factory> adapterFactories = new ArrayList<CallAdapter.Factory>();
        private final List<Converter.Factory> converterFactories = new ArrayList<Converter.Factory>();
        private Cache cache;

        /** Where answers are kept, for requests whose Cache-Control lets them be served from it. */
        public Builder cache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder callFactory(RawCall.Factory factory) {
            this.callFactory = factory;
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            adapterFactories.add(factory);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Retrofit build() {
            // baseUrl and callFactory are required. The cache and the factories are optional, but
            // with no adapter factory every service call fails in adapt.
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            if (callFactory == null) {
                throw new IllegalStateException("Call factory required.");
            }
            return new Retrofit(this);
        }
    }
}
