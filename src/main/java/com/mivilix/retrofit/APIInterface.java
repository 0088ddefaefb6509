/*
 * Declares the app's HTTP calls for Retrofit, which builds each request from the annotations
 * alone. Every method takes the endpoint's relative path as its first argument and puts it in
 * place of {fileurl}, so one interface serves any endpoint the caller names. Each call returns an
 * RxJava Single that sends the request when subscribed and emits the converted body or an error.
 * GET methods pass their arguments as query parameters and return typed list or profile responses,
 * while POST methods send form fields or multipart parts and mostly return the raw body as a
 * String.
 */
package com.mivilix.retrofit;

import com.mivilix.model.AdConfig;
import com.mivilix.model.challenge.ChallengesResponse;
import com.mivilix.follower.FollowerListResponse;
import com.mivilix.following.FollowingListResponse;
import com.mivilix.chat.ChatMessageListResponse;
import com.mivilix.likes.LikeListResponse;
import com.mivilix.model.music.MusicListResponse;
import com.mivilix.model.profile.ProfileListResponse;
import com.mivilix.model.profile.ProfileResponse;
import com.mivilix.followrequest.FollowRequestListResponse;
import com.mivilix.model.user.UserListResponse;
import com.mivilix.model.comment.CommentsResponse;
import com.mivilix.model.content.VideoListResponse;
import com.mivilix.model.chatcomment.ChatCommentsResponse;
import com.mivilix.rooms.blockedusers.BlockedUsersResponse;
import com.mivilix.rooms.blockers.BlockersResponse;
import com.mivilix.rooms.followers.FollowersResponse;
import com.mivilix.rooms.followings.FollowingsResponse;
import com.mivilix.rooms.likes.ProductResponse;

import io.reactivex.rxjava3.core.Single;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIInterface {
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> insertLoginCredential(@Path("fileurl") String string,
                                    @Field("login_name") String login_name,
                                    @Field("login_email") String login_email,
                                    @Field("login_thumb") String login_thumb,
                                    @Field("player_id") String player_id);
    /**
     * Page numbers are long values that Retrofit turns into their decimal text, e.g. page 2
     * becomes page=2; a null userid drops that query parameter entirely.
     */
    @GET("{fileurl}")
    Single<UserListResponse> getUserByQuery(@Path("fileurl") String string,
                                       @Query("userid") String userid,
                                    @Query("page") long page);
    /**
     * Looks a profile up by email and returns a single ProfileResponse, unlike
     * getUserDataByUserId, which returns a ProfileListResponse for an id.
     */
    @GET("{fileurl}")
    Single<ProfileResponse> getUserDataByEmail(@Path("fileurl") String string,
                                          @Query("email") String email);
    @GET("{fileurl}")
    Single<ProfileListResponse> getUserDataByUserId(@Path("fileurl") String string,
                                               @Query("id") String id);
    /**
     * Category, userid and page all go into the query string of the given path, so one path can be
     * paged with different category and user values.
     */
    @GET("{fileurl}")
    Single<VideoListResponse> getContentByPage(@Path("fileurl") String string,
                                          @Query("category") String category,
                                          @Query("userid") String userid,
                                          @Query("page") long page);
    /**
     * Takes no arguments beyond the path, so the whole request is defined by the URL the caller
     * passes.
     */
    @GET("{fileurl}")
    Single<ChallengesResponse> getChallengeByUrl(@Path("fileurl") String string);
    /**
     * Follower and following lists both key on fuserid with a page, so only the path and the
     * response type tell them apart.
     */
    @GET("{fileurl}")
    Single<FollowerListResponse> getFollowerByUserId(@Path("fileurl") String string,
                                                @Query("fuserid") String fuserid,
                                                @Query("page") long page);
    @GET("{fileurl}")
    Single<FollowingListResponse> getFollowingByUserId(@Path("fileurl") String string,
                                                @Query("fuserid") String fuserid,
                                                @Query("page") long page);

    /**
     * Likes and follow requests both send userid and page; the declared return type decides how
     * Retrofit's converter parses the body.
     */
    @GET("{fileurl}")
    Single<LikeListResponse> getLikesByUserId(@Path("fileurl") String string,
                                                 @Query("userid") String userid,
                                                 @Query("page") long page);
    @GET("{fileurl}")
    Single<FollowRequestListResponse> getRequestByUserId(@Path("fileurl") String string,
                                                 @Query("userid") String userid,
                                                 @Query("page") long page);
    @GET("{fileurl}")
    Single<ChatMessageListResponse> getLastMsgByUserId(@Path("fileurl") String string,
                                                    @Query("userid") String userid,
                                                    @Query("page") long page);
    /**
     * Query keys here are camelCase, userId and senderId, while most calls use lowercase userid;
     * the response type is written with its full package name.
     */
    @GET("{fileurl}")
    Single<com.mivilix.model.chat.ChatListResponse> getMsgByUserId(@Path("fileurl") String string,
                                                  @Query("userId") String userid,
                                                  @Query("senderId") String senderId,
                                                  @Query("page") long page);
    @GET("{fileurl}")
    Single<CommentsResponse> getCommentsByUserId(@Path("fileurl") String string,
                                                     @Query("userid") String userid,
                                                     @Query("page") long page);
    /**
     * Sends the same three fields as unLikeUserVideo, so only the path the caller passes tells the
     * two requests apart.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> likeUserVideo(@Path("fileurl") String string,
                                       @Field("userid") String userid,
                                       @Field("likerid") String likerid,
                                       @Field("videoname") String videoname);
    /**
     * Fully qualified because BlockedUsersResponse is already imported from the rooms package for
     * getBlockedUserForRoom, and the two types share a simple name.
     */
    @GET("{fileurl}")
    Single<com.mivilix.model.blocked.BlockedUsersResponse> getBlockUserByUserId(@Path("fileurl") String string,
                                             @Query("userid") String userid,
                                             @Query("page") long page);
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> unLikeUserVideo(@Path("fileurl") String string,
                             @Field("userid") String userid,
                             @Field("likerid") String likerid,
                             @Field("videoname") String videoname);
    /**
     * Comment fields use snake_case keys (user_id, commenter_id, video_name), unlike the like
     * calls, which send userid and videoname.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> commentUserVideo(@Path("fileurl") String string,
                               @Field("user_id") String user_id,
                               @Field("commenter_id") String commenter_id,
                               @Field("video_name") String video_name,
                               @Field("comment") String comment);
    @GET("{fileurl}")
    Single<ChatCommentsResponse> getCommentsByVideoName(@Path("fileurl") String string,
                                          @Query("video") String video,
                                          @Query("userid") String userid,
                                          @Query("page") long page);

    /**
     * Sends only the video name, so the request is fixed entirely by the path and that one field.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> deleteUserVideo(@Path("fileurl") String string,
                              @Field("video_name") String video_name);
    /**
     * The two MultipartBody.Part arguments carry their own form names and file bodies, while each
     * named String part is turned into a body by the Retrofit converter. A null argument is
     * skipped, so a null from MultipartBuilder.createFormPart leaves that file out of the request.
     */
    @Multipart
    @POST("{fileurl}")
    Single<String> uploadOriginalVideo(@Path("fileurl") String string,
                                  @Part MultipartBody.Part video,
                                  @Part MultipartBody.Part thumb,
                                  @Part("video_name") String video_name,
                                  @Part("thumb_name") String thumb_name,
                                  @Part("category") String category,
                                  @Part("language") String language,
                                  @Part("hash_tag") String hash_tag,
                                  @Part("official_msg") String official_msg,
                                  @Part("about_video") String about_video,
                                  @Part("user_id") String user_id,
                                  @Part("draft") String draft);

    /**
     * Same pattern as uploadOriginalVideo, reduced to one file part and one named text part.
     */
    @Multipart
    @POST("{fileurl}")
    Single<String> uploadWaterMarkVideo(@Path("fileurl") String string,
                                   @Part MultipartBody.Part video,
                                   @Part("video_name") String name);

    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> postDraftVideo(@Path("fileurl") String string,
                               @Field("videoname") String videoname);

    /**
     * followOfficialApp and updateUnFollow send the same two keys, following_userid and
     * follower_userid, but in opposite parameter order; Retrofit encodes fields in the order of
     * the parameters.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> followOfficialApp(@Path("fileurl") String string,
                             @Field("following_userid") String following_userid,
                             @Field("follower_userid") String follower_userid);

    /**
     * The sender_id and user_id pair sent here is the same one deleteUserChats uses, while
     * deleteAllChats sends only user_id.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> sendMessage(@Path("fileurl") String string,
                                  @Field("sender_id") String sender_id,
                                  @Field("user_id") String user_id,
                                  @Field("message") String message);

    /**
     * All three values are strings, so view_status and time_stamp are sent exactly as the caller
     * formats them.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> removeUnseen(@Path("fileurl") String string,
                          @Field("id") String id,
                          @Field("view_status") String view_status,
                          @Field("time_stamp") String time_stamp);
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> deleteUserChats(@Path("fileurl") String string,
                           @Field("sender_id") String sender_id,
                           @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> deleteAllChats(@Path("fileurl") String string,
                              @Field("user_id") String user_id);
    /**
     * followerRequest and updateUserRequest share user_id and requester_id; the update adds a
     * status string the caller chooses.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> followerRequest(@Path("fileurl") String string,
                                @Field("user_id") String user_id,
                                @Field("requester_id") String requester_id);

    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> updateUserRequest(@Path("fileurl") String string,
                                @Field("user_id") String user_id,
                                @Field("requester_id") String requester_id,
                                @Field("status") String status);
    /**
     * Sends four profile fields in one form post; a null argument leaves its key out of the body
     * instead of sending an empty value.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> updateAboutProfile(@Path("fileurl") String string,
                                       @Field("user_name") String user_name,
                                       @Field("user_gender") String user_gender,
                                       @Field("user_bio") String user_bio,
                                       @Field("userid") String userid);
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> updateAboutVideo(@Path("fileurl") String string,
                               @Field("about") String about,
                               @Field("id") String id);

    /**
     * The image part must be built with its own form name, since Retrofit rejects a name on a
     * MultipartBody.Part parameter; user_id goes as a separate named part.
     */
    @Multipart
    @POST("{fileurl}")
    Single<String> uploadUserProfilePicture(@Path("fileurl") String url,
                                   @Part MultipartBody.Part img,
                                   @Part("user_id") String userId);
    /**
     * value and type are free strings, so the meaning of each pair is decided by the endpoint the
     * path names.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> updateAccountStatus(@Path("fileurl") String string,
                                        @Field("user_id") String user_id,
                                        @Field("value") String value,
                                        @Field("type") String type);
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> updateUnFollow(@Path("fileurl") String string,
                                  @Field("follower_userid") String follower_userid,
                                  @Field("following_userid") String following_userid);
    /**
     * The long id is sent as its decimal text, e.g. 42 becomes id=42, next to the plain type
     * string; updateAction below does the same with report.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> updateDatabase(@Path("fileurl") String string,
                             @Field("id") long id,
                             @Field("type") String type);

    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> updateAction(@Path("fileurl") String string,
                           @Field("id") long id,
                                  @Field("report") String report);
    /**
     * Retrofit URL-encodes the query value, so spaces and symbols in the search text reach the
     * server encoded.
     */
    @GET("{fileurl}")
    Single<MusicListResponse> getMusicListByPage(@Path("fileurl") String string,
                                            @Query("query") String query,
                                            @Query("page") long page);

    /**
     * The room lists are unpaged: each sends just one id and no page parameter.
     */
    @GET("{fileurl}")
    Single<BlockersResponse> getBlockersForRoom(@Path("fileurl") String string,
                                      @Query("userid") String userid);

    @GET("{fileurl}")
    Single<BlockedUsersResponse> getBlockedUserForRoom(@Path("fileurl") String string,
                                           @Query("userid") String userid);
    @GET("{fileurl}")
    Single<FollowingsResponse> getFollowingsForRoom(@Path("fileurl") String string,
                                           @Query("fuserid") String fuserid);
    /**
     * Unlike the other room lists, this one keys on requester_id rather than userid or fuserid.
     */
    @GET("{fileurl}")
    Single<FollowersResponse> getFollowersForRoom(@Path("fileurl") String string,
                                           @Query("requester_id") String requester_id);
    @GET("{fileurl}")
    Single<ProductResponse> getLikesForRoom(@Path("fileurl") String string,
                                           @Query("userid") String userid);
    /**
     * Blocking sends last_status alongside the two ids, while unBlockUser sends only the ids.
     */
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> blockUser(@Path("fileurl") String string,
                              @Field("user_id") String user_id,
                        @Field("blocked_id") String blocked_id,
                        @Field("last_status") String last_status);
    @FormUrlEncoded
    @POST("{fileurl}")
    Single<String> unBlockUser(@Path("fileurl") String string,
                        @Field("user_id") String user_id,
                        @Field("blocked_id") String blocked_id);
    /**
     * Like getChallengeByUrl, takes only the path and parses the body as AdConfig.
     */
    @GET("{fileurl}")
    Single<AdConfig> getAppInfo(@Path("fileurl") String string);
}
