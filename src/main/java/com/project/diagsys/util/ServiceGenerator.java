/*
 * Every createService call builds a fresh OkHttp client and Retrofit from the current baseUrl. A
 * service object therefore keeps the URL it was built with, and UpdateUrl only affects services
 * built later. Converters are tried in order: scalars first, so String replies arrive as raw text,
 * then Gson for everything else. RAW_RESPONSE is registered ahead of the RxJava factory so that it
 * can claim Observable<okhttp3.Response>. It then has that factory do the actual call through
 * nextCallAdapter.
 */
package com.project.diagsys.util;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services on the server's base URL, which is read from Constant.getBaseURL
 * once and again on each UpdateUrl.
 */
public class ServiceGenerator {

    /**
     * Read once when the class loads, so a change of net mode goes unseen until UpdateUrl runs.
     */
    private static String baseUrl = Constant.getBaseURL();

    /**
     * Re-reads the base URL for the current net mode; services created afterwards use it.
     */
    public static void UpdateUrl() {
        baseUrl = Constant.getBaseURL();
    }

    /**
     * A service whose requests carry the token in the "token" header when there is one.
     */
    public static <S> S createService(Class<S> serviceClass, final String token) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // A null token leaves the interceptor out, and requests carry no token header.
        if (token != null) {
            client.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // header replaces any existing token header instead of adding a second one.
                    Request request = chain.request().newBuilder().header("token", token).build();
                    return chain.proceed(request);
                }
            });
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getInstance()))
                .addCallAdapterFactory(RAW_RESPONSE)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Retrofit refuses okhttp3.Response as a body type. A call declared as
     * Observable<okhttp3.Response> is made as Observable<retrofit2.Response<ResponseBody>>, and each
     * reply is handed on as the raw response with its body put back.
     */
    private static final CallAdapter.Factory RAW_RESPONSE = new CallAdapter.Factory() {
        @Override
        @SuppressWarnings("unchecked")
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle the type, and it moves on
            // to the next factory. Only Observable with okhttp3.Response as its element passes.
            if (getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType)
                    || getParameterUpperBound(0, (ParameterizedType) returnType) != okhttp3.Response.class) {
                return null;
            }
            // The anonymous TypeToken subclass keeps the full generic type at runtime, which a
            // class literal cannot.
            Type wrapped = new TypeToken<Observable<retrofit2.Response<ResponseBody>>>() {
            }.getType();
            final CallAdapter<ResponseBody, Observable<retrofit2.Response<ResponseBody>>> delegate =
                    (CallAdapter<ResponseBody, Observable<retrofit2.Response<ResponseBody>>>)
                            retrofit.nextCallAdapter(this, wrapped, annotations);
            return new CallAdapter<ResponseBody, Observable<okhttp3.Response>>() {
                @Override
                public Type responseType() {
                    // ResponseBody as the response type passes the body through undecoded, so no
                    // converter parses the APK bytes.
                    return ResponseBody.class;
                }

                @Override
                public Observable<okhttp3.Response> adapt(Call<ResponseBody> call) {
                    return delegate.adapt(call).map(new Function<retrofit2.Response<ResponseBody>, okhttp3.Response>() {
                        @Override
                        public okhttp3.Response apply(retrofit2.Response<ResponseBody> response) {
                            // On a non-2xx reply, body() is null and the bytes sit in errorBody.
                            // Choosing between them means both outcomes reach the subscriber with
                            // a readable body.
                            ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                            // Retrofit strips the body from raw(), so the builder puts the
                            // readable one back; whoever consumes it must close it.
                            return response.raw().newBuilder().body(body).build();
                        }
                    });
                }
            };
        }
    };
}
