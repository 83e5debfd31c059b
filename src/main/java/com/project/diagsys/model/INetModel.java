/*
 * Declares the app's network calls for login, check codes, registration, password change, member
 * management, blood-pressure results, suggestions and app updates. Every call except setBaseUrl
 * and addMember returns an RxJava Observable for the caller to subscribe to.
 */
package com.project.diagsys.model;

import com.project.diagsys.bean.ApkVersion;
import com.project.diagsys.bean.BaseResult;
import com.project.diagsys.bean.BpResult;
import com.project.diagsys.bean.RegisterInfo;
import com.project.diagsys.bean.ResultData;
import com.project.diagsys.bean.Suggestion;
import com.project.diagsys.bean.User;
import com.project.diagsys.callback.AddMemberCallBack;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

public interface INetModel {

    void setBaseUrl();

    Observable<BaseResult<String>> oauth(Map<String, String> map);

    Observable<String> getCheckCode(String phone);

    Observable<String> getAlterCheckCode(String phone);

    Observable<String> register(RegisterInfo info);

    Observable<String> alterPassword(RegisterInfo info);

    /**
     * Returns nothing; on success a user list arrives only through the callback.
     */
    void addMember(User user, AddMemberCallBack callBack);

    Observable<List<User>> queryAllMember();

    Observable<ResultData> editMember(User user);

    Observable<ResultData> deleteMember(User user);

    Observable<String> queryBpResultDetail(String userId);

    Observable<String> sendBpresult(BpResult result, Float f1, Float f2);

    Observable<ResultData> submitSuggestion(Suggestion sug);

    Observable<BaseResult<ApkVersion>> checkApkVersion();

    /**
     * Yields the raw okhttp3 Response, leaving the reading of the downloaded body to the caller.
     */
    Observable<Response> downLoadApk();


}
