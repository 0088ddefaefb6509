/*
 * Signs a user in through Google, Facebook, Truecaller or an SMS code, then loads that user's
 * profile and relation data and finishes with RESULT_OK. Every route ends in registerUser, which
 * sends a name, an identifier and a photo to the server and then calls fetchUserData with the same
 * identifier whether or not that call succeeds. fetchUserData fills SessionPreferences and
 * schedules autoLoginRunnable on the main-thread handler. The runnable waits until a user id is
 * stored, then refills the local Room tables, marks the session logged in, posts LoginChangedEvent
 * and closes the screen. The phone route moves through three layouts (social, send, verify), and
 * onBackPressed walks back through them in reverse.
 */
package com.mivilix.uiactivitis;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.client.Firebase;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.base.BarView;
import com.mivilix.base.BaseActivity;
import com.mivilix.events.LoginChangedEvent;
import com.mivilix.model.profile.ProfileDetails;
import com.mivilix.model.profile.ProfileResponse;
import com.mivilix.models.fbuser.FbUser;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.blockedusers.BlockedUser;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.blockers.Blocker;
import com.mivilix.rooms.blockers.BlockersDatabase;
import com.mivilix.rooms.followers.Follower;
import com.mivilix.rooms.followers.FollowersDatabase;
import com.mivilix.rooms.followings.Following;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.rooms.likes.Likes;
import com.mivilix.rooms.likes.LikesDatabase;
import com.mivilix.utils.NetworkUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.UserRelationActions;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Handles all of its own button clicks in onClick. Every view, SDK client and callback field below
 * is assigned in onCreate and stays null until then.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    AppCompatTextView privacyView;
    AppCompatTextView termsView;

    private FirebaseAuth firebaseAuth;
    /**
     * Built in onCreate and passed to both sendVerificationCode and resendVerificationCode, so a
     * first send and any resend report to the same handlers.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Set only by onCodeSent. It is handed back on resend so Firebase treats the request as a
     * resend, and it is null until a code has been sent.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Set only by onCodeSent and paired with the typed code in verifyOtp. Before a code is sent it
     * is null, and building a credential from it then falls into verifyOtp's catch.
     */
    private String verificationId;

    /**
     * Only logs whether Firebase reports a signed-in user. It is attached in onStart and removed
     * in onStop.
     */
    private FirebaseAuth.AuthStateListener authStateListener;
    boolean loadingFlag = false;
    private GoogleSignInClient googleSignInClient;
    private CountryCodePicker countryCodePicker;

    CallbackManager callbackManager;
    public SessionPreferences userPrefs;
    PermanentPreferences appSettings;
    KProgressHUD progressHud;
    /**
     * Main-looper handler created in onCreate. autoLoginRunnable is posted and removed only
     * through this handler, so all of its steps run on the UI thread.
     */
    Handler handler;
    /**
     * Social buttons, phone-number entry and code entry. onClick, the Truecaller failure callback
     * and onBackPressed switch which of the three is shown.
     */
    View socialLayout;
    View sendLayout;
    View verifyLayout;


    private ActivityResultLauncher<Intent> googleSignInLauncher;
    AppCompatEditText phoneInput;
    EditText otpInput;
    AppCompatTextView resendEnableView;
    AppCompatTextView resendDisableView;
    /**
     * Last step of every login route, first posted by fetchUserData through scheduleAutoLogin.
     */
    Runnable autoLoginRunnable = new Runnable() {
        public void run() {
                // fetchUserData stores the user id before it schedules this runnable. An empty id
                // means it has not arrived, so the runnable re-posts itself 2000 ms later; with no
                // id it runs at 2 s, 4 s, 6 s and so on until one appears.
                if (TextUtils.isEmpty(userPrefs.getUserId())) {
                    retryAutoLogin();
                    return;
                }
                // Drops any copy still queued so that the finishing steps below run only once.
                cancelAutoLogin();
                // Any account other than ID1234567890 follows it, on the server through
                // UserRelationActions and locally through a Following row.
                if (!userPrefs.getUserId().equals("ID1234567890")) {
                    UserRelationActions.followOfficialAccount("ID1234567890",  userPrefs.getUserId());
                    FollowingsDatabase.getInstance().followingsDao().insert(new Following("ID1234567890"));
                }
                // The table refill runs asynchronously, so the activity finishes without waiting
                // for it.
                fillLocalTables(userPrefs.getUserId());
                userPrefs.setLoggedIn(true);
                // Other screens learn of the login through this event, and the activity that
                // started this one learns of it through RESULT_OK.
                EventBus.getDefault().post(new LoginChangedEvent());
                setResult(RESULT_OK);
                dismissProgress();
                finish();
        }
    };
    private Collection<String> facebookPermissions = Arrays.asList( "public_profile", "email");


    /**
     * Logs out first so that any earlier Facebook session is cleared, then shows the HUD. On
     * success the HUD stays up until fetchUserData fails or the auto-login dismisses it.
     */
    private void loginWithFacebook() {
        LoginManager.getInstance().logOut();
        showProgress();
        LoginManager.getInstance().logInWithReadPermissions(this, facebookPermissions);
        // The callback is registered again on each call. The SDK delivers its result through
        // onActivityResult, which forwards it to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // the profile of the signed-in account, read as a FbUser, goes to the same registration
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    // Gson maps the Graph JSON onto FbUser. The photo URL comes from the nested
                    // picture data, or is empty when the account has no picture.
                    FbUser fbUser = new Gson().fromJson(object.toString(), FbUser.class);
                    String photo = fbUser.getPicture() != null ? fbUser.getPicture().getData().getUrl() : "";
                    // an account without an email is registered by its Facebook id
                    registerUser(fbUser.getName(), fbUser.getEmail() != null ? fbUser.getEmail() : fbUser.getId(), photo);
                });
                // The /me request returns only the fields listed here, and the name, email, id and
                // picture read above all come from them.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled login only closes the HUD and leaves the social buttons in place.
                dismissProgress();
            }

            @Override
            public void onError(FacebookException e) {
                dismissProgress();
                Toast.makeText(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the Facebook login screen answers here
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills the local follow, like and block tables with the signed-in user's rows from the server.
     */
    private void fillLocalTables(String userId) {
        // The two block tables are emptied first so that a previous account's rows do not remain.
        // The follow and like tables are not cleared here, only added to. These clears run on the
        // calling thread, while every insert below runs on the io scheduler.
        BlockersDatabase.getInstance().blockerDao().clearAll();
        BlockedUsersDatabase.getInstance().blockedUserDao().clearAll();
        // The five requests run independently and finish in no fixed order. A failed request, or a
        // null list, is ignored and leaves its table as it was.
        ApiClient.getApiService().getFollowingsForRoom(MyApplication.getData(52), userId)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.getProducts() != null)
                        for (Following following : response.getProducts())
                            FollowingsDatabase.getInstance().followingsDao().insert(following);
                }, e -> { });
        ApiClient.getApiService().getFollowersForRoom(MyApplication.getData(53), userId)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.getProducts() != null)
                        for (Follower follower : response.getProducts())
                            FollowersDatabase.getInstance().followersDao().insert(follower);
                }, e -> { });
        ApiClient.getApiService().getLikesForRoom(MyApplication.getData(54), userId)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.getProducts() != null)
                        for (Likes likes : response.getProducts())
                            LikesDatabase.getInstance().likesDao().insert(likes);
                }, e -> { });
        ApiClient.getApiService().getBlockedUserForRoom(MyApplication.getData(51), userId)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.getProducts() != null)
                        for (BlockedUser blockedUser : response.getProducts())
                            BlockedUsersDatabase.getInstance().blockedUserDao().insert(blockedUser);
                }, e -> { });
        ApiClient.getApiService().getBlockersForRoom(MyApplication.getData(48), userId)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.getProducts() != null)
                        for (Blocker blocker : response.getProducts())
                            BlockersDatabase.getInstance().blockerDao().insert(blocker);
                }, e -> { });
    }

    private void loginWithGoogle() {
        // No network check or HUD here. The result arrives in googleSignInLauncher, which is
        // registered in onCreate.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        googleSignInLauncher.launch(signInIntent);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Signs the Google ID token into Firebase. The server registration runs separately from
        // the launcher callback and does not wait for this. Success does nothing more here, and
        // failure only shows a toast.
        showProgress();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (!task.isSuccessful()) {
                        Toast.makeText(LoginActivity.this, R.string.authentication_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private boolean isValidOtp(String enteredOtp) {
        // Any string of six or more characters passes, and the characters are not checked for
        // digits. For example "12345" gets an error on the field, while "123456" goes on to
        // verifyOtp.
        return enteredOtp != null && enteredOtp.length() >= 6;
    }

    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken resendToken) {
        // Uses the same 60-second timeout and callbacks as the first send. The token from
        // onCodeSent is the only difference.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, verificationCallbacks, resendToken);
    }

    /**
     * Set to true as soon as a send is requested, and cleared by onVerificationCompleted or
     * onVerificationFailed.
     */
    private boolean codeSent = false;

    /**
     * Reached either from a typed code through verifyOtp or from Firebase completing verification
     * by itself in onVerificationCompleted.
     */
    private void signInWithPhoneCredential(PhoneAuthCredential credential) {
        showProgress();
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        String phoneNumber = phoneInput.getText().toString();
                        // The name is built from the last five characters of the number as typed,
                        // without the country code. For example "9876543210" gives "User43210".
                        String name = "User" + phoneNumber.substring(phoneNumber.length() - 5);
                        // The phone number is the identifier here, in the place where the other
                        // routes pass an email. fetchUserData looks the user up by this same
                        // value.
                        registerUser(name, phoneNumber, "");


                    } else {
                        // Invalid credentials, such as a wrong code, show the verification-failed
                        // message. Any other failure shows the generic login failure. Both close
                        // the HUD and leave the verify layout showing.
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            Toast.makeText(LoginActivity.this, R.string.varification_fail, Toast.LENGTH_SHORT).show();
                            dismissProgress();
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                            dismissProgress();
                        }
                    }

                });
    }

    private void sendVerificationCode(String phoneNumber) {
        // The flag is set right after the request is made, before Firebase answers through
        // onCodeSent or onVerificationFailed.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, verificationCallbacks);
        codeSent = true;
    }

    private void startResendCountdown() {
        // Runs for 60 s with one tick per second, matching the 60-second verification timeout. A
        // new timer is created on each call.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Whole seconds left, minus whole minutes converted to seconds. For example 59000
                // ms gives 59 − 0 = 59, shown as "(59s)", while exactly 60000 ms gives 60 − 60 =
                // 0.
                long sec = ((TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))) ;
                resendDisableView.setText(getString(R.string.resend) + String.format("(%02ds)", sec));
                // At the last whole second, the label is switched to Resend_00 one second later,
                // about when onFinish fires.
                if (sec == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resendDisableView.setText(R.string.Resend_00);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFinish() {
                // Swaps the counting label for the clickable resend label.
                resendDisableView.setVisibility(View.GONE);
                resendEnableView.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    private void verifyOtp(String verificationString, String otp) {
        try {
            // Any exception while building the credential, for example from a null verificationId
            // before onCodeSent, is shown as an invalid-code error on the field instead of being
            // thrown.
            signInWithPhoneCredential(PhoneAuthProvider.getCredential(verificationString, otp));
        } catch (Exception e) {
            otpInput.setError(getString(R.string.invalid_otp));
        }
    }

    /**
     * The second argument is the lookup key for fetchUserData: an email, a Facebook id, or a phone
     * number depending on the route. The player id from PermanentPreferences is sent along with
     * it.
     */
    public void registerUser(String username, String email, String thumbnail) {
        ApiClient.getApiService().insertLoginCredential(MyApplication.getData(0), username, email, thumbnail,
                appSettings.getPlayerId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }


                    @Override
                    public void onSuccess(@NonNull String value) {
                        fetchUserData(email);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                          // A failed insert still goes on to fetch the user by the same
                          // identifier, so an account that already exists on the server can still
                          // log in.
                          fetchUserData(email);
                    }
                });
    }


    public void fetchUserData(String userId) {
        // The identifier passed from registerUser is sent as the email lookup.
        ApiClient.getApiService().getUserDataByEmail(MyApplication.getData(19), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ProfileResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }


                    @Override
                    public void onSuccess(@NonNull ProfileResponse profileResponse) {
                        // Only the first profile in the response is used.
                        ProfileDetails user = profileResponse.getProduct().get(0);
                        userPrefs.setPhoto(user.getLoginThumb());
                        userPrefs.setName(user.getLoginName());
                        userPrefs.setUserId(user.getLoginUserId());
                        userPrefs.setEmail(user.getLoginEmail());
                        userPrefs.setGender(user.getGender());
                        userPrefs.setBio(user.getBio());
                        // Any account status other than exactly "public" is stored as private.
                        userPrefs.setPrivate(!user.getAccountStatus().equals("public"));
                        userPrefs.setFollowerCount(user.getFollower());
                        userPrefs.setFollowingCount(user.getFollowing());
                        userPrefs.setViews(user.getTotalView());
                        userPrefs.setLikes(user.getTotalLike());
                        userPrefs.setShares(user.getTotalShare());
                        // Starts the 2000 ms auto-login cycle, which then finds the user id stored
                        // just above.
                        scheduleAutoLogin();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The HUD is closed, and the user stays on the current layout to try
                        // again.
                        Toast.makeText(LoginActivity.this,getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                        dismissProgress();


                    }
                });
    }

    public void configureGoogleSignIn() {

        // Requests an ID token for the web client id, which firebaseAuthWithGoogle needs, and also
        // the account email, which becomes the registration identifier.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.web_client_id)).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    public void dismissProgress() {
        // Safe to call when no HUD was ever shown or when it has already been closed.
        if (progressHud != null && progressHud.isShowing())
            progressHud.dismiss();
    }

    public void retryAutoLogin() {
        // Removes the pending copy before posting again, so at most one copy of the runnable is
        // queued.
        handler.removeCallbacks(autoLoginRunnable);
        scheduleAutoLogin();
    }

    public void showProgress() {
        // Each call creates and shows a new HUD. Only the newest is kept in progressHud, and
        // dismissProgress closes that one.
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.loading))
                .setDimAmount(0.5F)
                .show();
    }

    public void scheduleAutoLogin() {
        // Posts the runnable 2000 ms later on the main-looper handler.
        handler.postDelayed(autoLoginRunnable, 2000);
    }

    public void cancelAutoLogin() {
        handler.removeCallbacks(autoLoginRunnable);
    }

    @Override
    public void onBackPressed() {
        // Back steps from the code entry to the number entry, and from the number entry to the
        // social buttons. It leaves the screen only when neither of those two layouts is showing.
        if (verifyLayout.getVisibility() == View.VISIBLE) {
            sendLayout.setVisibility(View.VISIBLE);
            verifyLayout.setVisibility(View.GONE);
        } else if (sendLayout.getVisibility() == View.VISIBLE) {
            sendLayout.setVisibility(View.GONE);
            socialLayout.setVisibility(View.VISIBLE);
        } else
            super.onBackPressed();
    }

    public void onClick(View v) {
        // Google, Facebook and the SMS send check connectivity first. The other buttons do not.
        NetworkUtils networkUtils = new NetworkUtils(this);
        switch (v.getId()) {
            case R.id.login_google:
                if (networkUtils.isNetworkAvailable()) {
                    loginWithGoogle();
                } else
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                break;
            case R.id.login_facebook:
                if (networkUtils.isNetworkAvailable()) {
                    loginWithFacebook();
                } else
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                break;
            case R.id.login_phone:
                // When Truecaller is usable, its profile result arrives in sdkCallback from
                // onCreate. Otherwise a toast explains the fallback, and the screen moves straight
                // to the phone-number layout with the continue button hidden.
                if (TruecallerSDK.getInstance().isUsable()) {
                    TruecallerSDK.getInstance().getUserProfile(this);
                } else {
                    Toast.makeText(this, getString(R.string.truecaller_install_warning), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.login_continue).setVisibility(View.GONE);
                    socialLayout.setVisibility(View.GONE);
                    sendLayout.setVisibility(View.VISIBLE);
                }


                break;
            case R.id.action_login:
                // The OTP is verified against the verificationId stored by onCodeSent.
                String enteredOtp = otpInput.getText().toString();
                if (isValidOtp(enteredOtp)) {
                    verifyOtp(verificationId, enteredOtp);
                } else {
                    otpInput.setError(getString(R.string.enter_verification_code));
                }
                break;
            case R.id.resend_enable:
                // Resends to the picker's number with the plus sign, using the stored resend
                // token. The countdown restarts, and the resend label stays disabled until it
                // ends.
                resendVerificationCode(countryCodePicker.getFullNumberWithPlus(), resendToken);
                startResendCountdown();
                resendDisableView.setVisibility(View.VISIBLE);
                resendEnableView.setVisibility(View.GONE);
                break;
            case R.id.action_sms:
                if (networkUtils.isNetworkAvailable()) {
                    // The picker checks the typed number together with the selected country code.
                    boolean validNumber = countryCodePicker.isValidFullNumber();
                    if (validNumber) {
                        // The OK button moves to the verify layout, sends the code and starts the
                        // countdown. The edit button only closes the dialog, leaving the user on
                        // the number entry.
                        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(R.layout.confirmation_layout).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendLayout.setVisibility(View.GONE);
                                verifyLayout.setVisibility(View.VISIBLE);
                                sendVerificationCode(countryCodePicker.getFullNumberWithPlus());
                                startResendCountdown();
                                ((AppCompatTextView) findViewById(R.id.verify_view))
                                        .setText(getResources()
                                                .getString(R.string.verification) + " XXXXXX" +
                                                countryCodePicker.getFullNumber().substring(8));
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.edit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        alertDialog.show();
                        // The dialog's views exist only after show() has built its content, so the
                        // phone label is looked up and filled here.
                        AppCompatTextView phoneView = alertDialog.findViewById(R.id.phone_view);
                        Objects.requireNonNull(phoneView).setText(countryCodePicker.getFullNumberWithPlus());
                    } else {
                        phoneInput.setError(getString(R.string.invalid_phone_number));
                    }
                } else {
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.action_privacy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.action_terms:
                startActivity(new Intent(this, TermsActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the legacy Firebase client its context before anything else on this screen uses
        // it.
        Firebase.setAndroidContext(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        setBarPosition(BarView.BarPosition.TOP);
        userPrefs = new SessionPreferences();
        appSettings = new PermanentPreferences();
        // Created before any login can finish, because every route ends in scheduleAutoLogin on
        // this handler.
        handler = new Handler(Looper.getMainLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the status bar takes the dark colour only when the saved
            // theme is exactly "Dark", and the accent colour otherwise.
            String theme = new PermanentPreferences().getTheme();
            if (theme.equals("Dark")) {
                getWindow().setStatusBarColor(getResources()
                        .getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources()
                        .getColor(R.color.colorAccent));
            }
        }
        socialLayout = findViewById(R.id.layout_social);
        sendLayout = findViewById(R.id.layout_send);
        verifyLayout = findViewById(R.id.layout_verify);


        try {
            // Computes a SHA digest of each signing certificate and logs it Base64-encoded under
            // "KeyHash:". Failures to look up the package or the algorithm are ignored.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {

        }

        ITrueCallback sdkCallback = new ITrueCallback() {
            @Override
            public void onSuccessProfileShared(@NonNull TrueProfile trueProfile) {
                // The Truecaller profile feeds the same registration as the other routes, with the
                // phone number as its identifier.
                String username = trueProfile.firstName + " " + trueProfile.lastName;
                // Only the "+91" prefix is removed. For example "+919876543210" becomes
                // "9876543210", and numbers with other prefixes are passed unchanged.
                String phoneNumber = trueProfile.phoneNumber.replace("+91", "");
                String photo = trueProfile.avatarUrl;
                registerUser(username, phoneNumber, photo);
                // The HUD is shown after the request has started. Because the request completes
                // asynchronously, it is up before fetchUserData can close it.
                showProgress();


            }

            @Override
            public void onFailureProfileShared(@NonNull TrueError trueError) {
                // Error types 2 and 13 return silently, and type 1 shows a network error. Types
                // 14, 10 and 4 and any other type move to the phone-number layout: 14 with no
                // message, 10 and 4 with a not-verified message, and the rest with a generic one.
                if (trueError.getErrorType() == 2 || trueError.getErrorType() == 13)
                    return;
                else if (trueError.getErrorType() == 1)
                    Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                else if (trueError.getErrorType() == 14) {
                    socialLayout.setVisibility(View.GONE);
                    sendLayout.setVisibility(View.VISIBLE);
                    return;
                } else if (trueError.getErrorType() == 10 || trueError.getErrorType() == 4) {
                    Toast.makeText(LoginActivity.this, "User Not Verified on Truecaller", Toast.LENGTH_LONG).show();
                    socialLayout.setVisibility(View.GONE);
                    sendLayout.setVisibility(View.VISIBLE);
                    return;
                }
                else {
                    Toast.makeText(LoginActivity.this, "Something went wrong! Please try with Phone number", Toast.LENGTH_LONG).show();
                    socialLayout.setVisibility(View.GONE);
                    sendLayout.setVisibility(View.VISIBLE);
                }


            }


            @Override
            public void onVerificationRequired(TrueError trueError) {
            }

        };
        // The scope fixes how the Truecaller consent screen is presented. If init throws, the
        // exception is printed and onCreate carries on.
        TruecallerSdkScope trueScope = new TruecallerSdkScope.Builder(this, sdkCallback)
                .consentMode(4)
                .consentTitleOption(3)
                .footerType(2)
                .build();
        try {
            TruecallerSDK.init(trueScope);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        phoneInput = findViewById(R.id.action_mobile);
        countryCodePicker = findViewById(R.id.ccp);
        // In the dark theme, the picker's text, arrow and dialog text are turned white.
        if (appSettings.getTheme().equals("Dark")) {
            countryCodePicker.setContentColor(Color.WHITE);
            countryCodePicker.setArrowColor(Color.WHITE);
            countryCodePicker.setDialogTextColor(Color.WHITE);
        }

        //registering phoneInput with ccp
        countryCodePicker.registerCarrierNumberEditText(phoneInput);
        findViewById(R.id.action_sms).setOnClickListener(this);
        termsView = findViewById(R.id.action_terms);
        termsView.setOnClickListener(this);
        termsView.setPaintFlags(termsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        privacyView = findViewById(R.id.action_privacy);
        privacyView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyView.setOnClickListener(this);

        // The Facebook button is hidden when ads are disabled, and its click listener is still set
        // below.
        if (!MyApplication.getInstance().adsEnabled)
            findViewById(R.id.login_facebook).setVisibility(View.GONE);

        findViewById(R.id.login_google).setOnClickListener(this);
        findViewById(R.id.login_facebook).setOnClickListener(this);
        findViewById(R.id.login_phone).setOnClickListener(this);
        configureGoogleSignIn();
        //firebase auth
        firebaseAuth = FirebaseAuth.getInstance();
        // Only logs whether a Firebase user is present after each auth state change.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser != null) {
                    Log.e("TAG", "onAuthStateChanged:signed_in:" + firebaseUser.getUid());
                } else {
                    Log.e("TAG", "onAuthStateChanged:signed_out");
                }
            }
        };

        // Every Facebook login result is routed through this manager by onActivityResult.
        callbackManager = CallbackManager.Factory.create();// Create a new Facebook CallbackManager, which will be used to interact with the Facebook SDK
        otpInput = findViewById(R.id.enter_code);
        resendEnableView = findViewById(R.id.resend_enable);
        resendEnableView.setOnClickListener(this);

        resendDisableView = findViewById(R.id.resend_disable);
        findViewById(R.id.action_login).setOnClickListener(this);

        firebaseAuth = FirebaseAuth.getInstance();
        // onVerificationCompleted can arrive without the user typing a code, and it signs in
        // directly. The other two callbacks reset codeSent or store the values needed for
        // verifyOtp and resending.
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                codeSent = false;
                signInWithPhoneCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                codeSent = false;
                // Only an invalid number and an exceeded SMS quota produce a message. Any other
                // failure leaves the screen as it is, with nothing shown.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(LoginActivity.this, R.string.invalide_phone_number, Toast.LENGTH_SHORT).show();
                }
                else if (e instanceof FirebaseTooManyRequestsException) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.execeed_sms_quota,
                            Snackbar.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // Stored on the activity so that the action_login click and the resend button can
                // use it later.
                LoginActivity.this.verificationId = verificationId;
                resendToken = token;
            }
        };


        // Must be registered in onCreate, before the activity starts, for launch() in
        // loginWithGoogle to work.
        googleSignInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            // Any result code other than RESULT_OK is ignored with no message. A successful result
            // without a usable account shows the login failure message.
            if (activityResult.getResultCode() == RESULT_OK) {
                GoogleSignInResult result = null;
                if (activityResult.getData() != null) {
                    result = Auth.GoogleSignInApi.getSignInResultFromIntent(activityResult.getData());
                }
                if (result != null && result.isSuccess()) {
                    try {
                        String name = "";
                        String email = "";
                        String photo = "";
                        GoogleSignInAccount account = result.getSignInAccount();
                        // If the account is null, registration still runs with an empty name,
                        // email and photo.
                        if (account != null) {
                            name = account.getDisplayName();
                            email = account.getEmail();
                            Uri imagePath = account.getPhotoUrl();
                            // The Firebase sign-in starts here, and registerUser below runs
                            // without waiting for it.
                            firebaseAuthWithGoogle(account);
                            // accounts without a profile photo have no photo URL
                            photo = imagePath != null ? imagePath.toString() : "";
                        }
                        registerUser(name, email, photo);
                    } catch (Exception e) {
                        // An exception here is only printed, and the login stops with no message
                        // to the user.
                        e.printStackTrace();

                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();

                    dismissProgress();
                }
            }
        });

    }

    protected void onStart() {
        super.onStart();

        if (authStateListener != null) {
            // Each start signs out of Firebase before attaching the listener, so no Firebase
            // session carries over into this screen.
            FirebaseAuth.getInstance().signOut();
            firebaseAuth.addAuthStateListener(authStateListener);
        }

    }


    protected void onStop() {
        super.onStop();
        if (authStateListener != null) {
            // Detaches the listener added in onStart so it does not outlive the visible screen.
            firebaseAuth.removeAuthStateListener(authStateListener);
        }

    }


}
