/*
 * Sends data to and fetches data from a server through ApiService, which ServiceGenerator builds
 * with the token read from MyApplication. Most methods turn a bean or map into a JSON RequestBody
 * with GsonUtil, call one ApiService endpoint and return its Observable after composing it with
 * RetrofitClient.schedulersTransformer. addMember is the exception: it enqueues a Call and reports
 * through AddMemberCallBack. setBaseUrl replaces apiService, so calls made after it go through the
 * rebuilt service.
 */
package com.project.diagsys.model.implModel;

import android.util.Log;

import com.project.diagsys.application.MyApplication;
import com.project.diagsys.bean.ApkVersion;
import com.project.diagsys.bean.BaseResult;
import com.project.diagsys.bean.BpResult;
import com.project.diagsys.bean.RegisterInfo;
import com.project.diagsys.bean.ResultData;
import com.project.diagsys.bean.Suggestion;
import com.project.diagsys.bean.User;
import com.project.diagsys.callback.AddMemberCallBack;
import com.project.diagsys.model.INetModel;
import com.project.diagsys.util.ApiService;
import com.project.diagsys.util.GsonUtil;
import com.project.diagsys.util.RetrofitClient;
import com.project.diagsys.util.ServiceGenerator;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description 此类是远程网络获取数据操作类
 */
public class NetModel implements INetModel {

    /**
     * The token is read from MyApplication only when this service is built, in the constructor and
     * in setBaseUrl; a token set in between is not seen until the next rebuild.
     */
    private ApiService apiService;

    /**
     * Each method that sends a JSON body overwrites this and passes it to ApiService in the same
     * call, so no value is meant to outlive the call that built it.
     */
    private RequestBody requestBody;

    public NetModel() {
        apiService = ServiceGenerator.createService(ApiService.class, MyApplication.getToken());
    }

    /**
     * 更新baseUrl 并重新创建服务
     */
    @Override
    public void setBaseUrl() {
        // UpdateUrl runs before createService, so the service created next is built after the
        // update.
        ServiceGenerator.UpdateUrl();
        apiService = ServiceGenerator.createService(ApiService.class, MyApplication.getToken());
    }

    /**
     * 发送血压测量结果
     *
     * @param result
     * @param realTimeDDP
     * @param realTimeDRP
     * @return
     */
    @Override
    public Observable<String> sendBpresult(BpResult result, Float realTimeDDP, Float realTimeDRP) {
        // The whole BpResult is serialized; the two real-time values travel as separate arguments
        // and not inside the JSON.
        String jsonStr = GsonUtil.getInstance().toJson(result);
        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        // Routing: with no logged-in user, the unlogin endpoint gets only the body and not the
        // real-time values. Role 2 with arithmetic 1 uses uploadBpresult. Every other logged-in
        // case uses uploadBpresultJNA.
        if (MyApplication.getLoginUser() != null) {
            if (MyApplication.getLoginUser().getUserRole() == 2) {
                if (MyApplication.getArithmetic() == 1) {
                    Log.i("zt", "sendBpresult: matlab");
                    return apiService.uploadBpresult(requestBody, realTimeDDP, realTimeDRP)
                            .compose(RetrofitClient.schedulersTransformer);
                } else {
                    Log.i("zt", "sendBpresult: jni");
                    return apiService.uploadBpresultJNA(requestBody, realTimeDDP, realTimeDRP)
                            .compose(RetrofitClient.schedulersTransformer);
                }
            } else {
                return apiService.uploadBpresultJNA(requestBody, realTimeDDP, realTimeDRP)
                        .compose(RetrofitClient.schedulersTransformer);
            }
        } else {
            return apiService.uploadBpresultUnlogin(requestBody)
                    .compose(RetrofitClient.schedulersTransformer);
        }
    }

    /**
     * 添加成员到服务器
     *
     * @param user
     * @param addMemberCallBack 结果回调
     */
    @Override
    public void addMember(User user, final AddMemberCallBack addMemberCallBack) {
        String jsonStr = GsonUtil.getInstance().toJson(user);
        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        // The request runs asynchronously and nothing is returned; no scheduler transformer is
        // applied here, unlike the Observable methods.
        apiService.insert(requestBody).enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                // Only status 0 reports success. A null body or any other status reports addFail.
                if (response.body() == null) {
                    Log.i("zt", "onResponse: 服务器返回为null");
                    addMemberCallBack.addFail();
                } else if (response.body().getStatus() == 0) {
                    // getT holds the users the server sent back, which are passed on as they are,
                    // even if the list is empty or null.
                    List<User> users = response.body().getT();
                    addMemberCallBack.addSucess(users);
                } else {
                    addMemberCallBack.addFail();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                // Network errors and response conversion errors end here and are reported exactly
                // like a non-zero status.
                addMemberCallBack.addFail();
            }
        });
    }

    /**
     * 从服务器上查询所有成员
     *
     * @return
     */
    @Override
    public Observable<List<User>> queryAllMember() {
        return apiService.queryAllMember()
                .compose(RetrofitClient.schedulersTransformer);

    }

    /**
     * 从服务器上删除用户/成员
     *
     * @param user
     * @return
     */
    @Override
    public Observable<ResultData> deleteMember(User user) {
        // The whole User is not sent, only its id.
        Long userId = user.getUserId();
        return apiService.deleteMember(userId)
                .compose(RetrofitClient.schedulersTransformer);
    }

    /**
     * 查询血压测量结果详情
     *
     * @param userId
     * @return
     */
    @Override
    public Observable<String> queryBpResultDetail(String userId) {
        // Long.valueOf throws NumberFormatException for text that is not a whole number, such as
        // "12a" or null, and that happens before any Observable exists.
        Long userIdL = Long.valueOf(userId);
        return apiService.queryBpResultDetail(userIdL)
                .compose(RetrofitClient.schedulersTransformer);
    }

    /**
     * 获取注册时候的验证码
     *
     * @param checkCodeRequest
     * @return String
     */
    @Override
    public Observable<String> getCheckCode(String checkCodeRequest) {
        // The request string goes to the service unchanged, with no JSON wrapping.
        return apiService.getCheckCode(checkCodeRequest).compose(RetrofitClient.schedulersTransformer);
    }

    /**
     * 获取修改密码的验证码
     *
     * @param checkCodeRequest
     * @return
     */
    @Override
    public Observable<String> getAlterCheckCode(String checkCodeRequest) {
        return apiService.getAlterCheckCode(checkCodeRequest).compose(RetrofitClient.schedulersTransformer);
    }

    /**
     * 注册网络请求接口
     *
     * @param registerInfo
     * @return
     */
    @Override
    public Observable<String> register(RegisterInfo registerInfo) {
        // register and alterPassword serialize RegisterInfo the same way and differ only in the
        // endpoint they call.
        String jsonStr = GsonUtil.getInstance().toJson(registerInfo);
        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        return apiService.register(requestBody).compose(RetrofitClient.schedulersTransformer);
    }

    /**
     * 修改密码
     *
     * @param registerInfo
     * @return
     */
    @Override
    public Observable<String> alterPassword(RegisterInfo registerInfo) {
        String jsonStr = GsonUtil.getInstance().toJson(registerInfo);
        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        return apiService.alterPawwsord(requestBody)
                .compose(RetrofitClient.schedulersTransformer);
    }

    /**
     * 下载APK
     *
     * @return
     */
    @Override
    public Observable<okhttp3.Response> downLoadApk() {
        // The raw okhttp3 Response is returned; reading or saving the body is left to the
        // subscriber.
        return apiService.downLoadAPK().compose(RetrofitClient.schedulersTransformer);
    }

    /**
     * 编辑用户信息接口
     *
     * @param user
     * @return
     */
    @Override
    public Observable<ResultData> editMember(User user) {
        // The user is logged before it is serialized, so the log shows toString output and not the
        // JSON actually sent.
        Log.i("zt", "editMember: 传递给服务器的user：" + user.toString());
        String jsonStr = GsonUtil.getInstance().toJson(user);
        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        return apiService.editMember(requestBody).compose(RetrofitClient.schedulersTransformer);
    }

    /**
     * 检查APK新版本
     *
     * @return
     */
    @Override
    public Observable<BaseResult<ApkVersion>> checkApkVersion() {
        return apiService.checkApkVersion().compose(RetrofitClient.schedulersTransformer);
    }

    /**
     * 提交反馈意见
     *
     * @param suggestion
     * @return
     */
    @Override
    public Observable<ResultData> submitSuggestion(Suggestion suggestion) {
        // The Suggestion object is handed over directly, with no RequestBody built here, so its
        // encoding depends on how ApiService declares the parameter.
        return apiService.submitSuggestion(suggestion)
                .compose(RetrofitClient.schedulersTransformer);
    }

    /**
     * oauth登录网络请求
     *
     * @param stringMap
     * @return
     */
    @Override
    public Observable<BaseResult<String>> oauth(Map<String, String> stringMap) {
        // The map becomes a flat JSON object of string keys to string values, for example
        // {"k":"v"} for one entry.
        String jsonStr = GsonUtil.getInstance().toJson(stringMap);
        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        return apiService.oauth(requestBody).compose(RetrofitClient.schedulersTransformer);
    }
}
