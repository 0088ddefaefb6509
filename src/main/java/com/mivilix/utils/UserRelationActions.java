package com.mivilix.utils;

import com.mivilix.MyApplication;
import com.mivilix.retrofit.ApiClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Follow, unfollow, follow-request, unblock and account-setting calls. Each one is sent on a
 * background thread: the callers change their buttons and the local tables at once, without
 * waiting for the server; the unblock call also hands back its answer, for a list that reloads
 * once the server has it.
 */
public class UserRelationActions {

    // Follows at once, without a request (the official account).
    public static void followOfficialAccount(String followingId, String followerId) {
        send(ApiClient.getApiService().followOfficialApp(MyApplication.getData(12), followingId, followerId));
    }

    // Asks userId to accept requesterId as a follower.
    public static void sendFollowRequest(String userId, String requesterId) {
        send(ApiClient.getApiService().followerRequest(MyApplication.getData(14), userId, requesterId));
    }

    /**
     * Same as sendFollowRequest: a follow from here always goes through a request, never a direct
     * follow.
     */
    public static void followUser(String userId, String requesterId) {
        sendFollowRequest(userId, requesterId);
    }

    // Ends a follow, or withdraws a request not yet answered.
    public static void unfollowUser(String followerId, String followingId) {
        send(ApiClient.getApiService().updateUnFollow(MyApplication.getData(13), followerId, followingId));
    }

    /**
     * The call is already under way when this returns; subscribing to the result does not send it
     * a second time.
     */
    public static Single<String> unblockUser(String userId, String blockedId) {
        return send(ApiClient.getApiService().unBlockUser(MyApplication.getData(37), userId, blockedId));
    }

    // Sets one account setting of the user, e.g. value "disable" for type "push_noti".
    public static void updateAccountSetting(String userId, String value, String type) {
        send(ApiClient.getApiService().updateAccountStatus(MyApplication.getData(30), userId, value, type));
    }

    private static Single<String> send(Single<String> call) {
        // cache() lets the subscription below start the call and hands the same answer to any
        // later subscriber of the returned Single, without a second request.
        Single<String> answer = call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).cache();
        // Subscribed here so the call goes out even if the caller ignores the result; a failure
        // reaches only subscribers of the returned Single.
        answer.subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String res_message) {

            }

            @Override
            public void onError(Throwable e) {
            }
        });
        return answer;
    }
}
