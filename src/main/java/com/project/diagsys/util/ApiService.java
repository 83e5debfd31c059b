/*
 * Declares the server's routes; ServiceGenerator has Retrofit build the implementation. Most calls
 * return RxJava Observables, which send nothing until subscribed, while insert returns a Call that
 * runs only on execute or enqueue. Bodies typed RequestBody go out exactly as the caller built
 * them. Only submitSuggestion leaves the object to the Gson converter.
 */
package com.project.diagsys.util;

import com.project.diagsys.bean.ApkVersion;
import com.project.diagsys.bean.BaseResult;
import com.project.diagsys.bean.ResultData;
import com.project.diagsys.bean.Suggestion;
import com.project.diagsys.bean.User;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * The server's routes, relative to the base URL. Calls typed String get the reply's text as it is.
 */
public interface ApiService {

    @GET("user/checkCode")
    Observable<String> getCheckCode(@Query("phone") String phone);

    @GET("user/alterCheckCode")
    Observable<String> getAlterCheckCode(@Query("phone") String phone);

    @POST("user/register")
    Observable<String> register(@Body RequestBody registerInfo);

    @POST("user/alterPassword")
    Observable<String> alterPawwsord(@Body RequestBody registerInfo);

    /**
     * A plain Call, so the caller chooses synchronous execute or asynchronous enqueue and its own
     * threading.
     */
    @POST("member/insert")
    Call<ResultData> insert(@Body RequestBody user);

    /**
     * Unlike the other member routes, the reply is parsed as a bare list of User with no
     * ResultData envelope.
     */
    @GET("member/queryAll")
    Observable<List<User>> queryAllMember();

    @POST("member/edit")
    Observable<ResultData> editMember(@Body RequestBody user);

    @GET("member/delete")
    Observable<ResultData> deleteMember(@Query("userId") Long userId);

    /**
     * The two Floats travel in the URL query; Retrofit omits a query parameter whose value is
     * null.
     */
    @POST("bpresult/upload")
    Observable<String> uploadBpresult(@Body RequestBody result, @Query("realTimeDDP") Float realTimeDDP,
                                      @Query("realTimeDRP") Float realTimeDRP);

    @POST("bpresult/uploadJNA")
    Observable<String> uploadBpresultJNA(@Body RequestBody result, @Query("realTimeDDP") Float realTimeDDP,
                                         @Query("realTimeDRP") Float realTimeDRP);

    @POST("bpresult/uploadUnlogin")
    Observable<String> uploadBpresultUnlogin(@Body RequestBody result);

    @GET("bpresult/detail")
    Observable<String> queryBpResultDetail(@Query("userId") Long userId);

    @POST("suggestion/submit")
    Observable<ResultData> submitSuggestion(@Body Suggestion suggestion);

    @GET("apk/version")
    Observable<BaseResult<ApkVersion>> checkApkVersion();

    /**
     * Streaming leaves the body unread, so the APK can be copied in chunks. This return type is
     * served by RAW_RESPONSE in ServiceGenerator.
     */
    @Streaming
    @GET("apk/download")
    Observable<okhttp3.Response> downLoadAPK();

    @POST("oauth")
    Observable<BaseResult<String>> oauth(@Body RequestBody params);
}
