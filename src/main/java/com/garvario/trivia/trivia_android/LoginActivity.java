/*
 * Signs the user in: it validates an email or phone number and a password, posts them to the user
 * API login endpoint, and, when the server message is one of two accepted strings, requests an
 * OAuth password-grant token with the same credentials. The chain runs attemptLogin, requestLogin,
 * submitCredentials, requestToken, saveLoginResult, saveUserAndProceed and navigateAfterLogin in
 * that order. The retrofit field is rebuilt between stages, first for the user API and then for
 * the OAuth endpoint. The username, password, userId, isVerified and message fields carry state
 * from one asynchronous callback to the next. A session already marked as logged in is forwarded
 * straight to HomeActivity.
 */
package com.garvario.trivia.trivia_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garvario.trivia.trivia_android.APIModelClass.APIInterface;
import com.garvario.trivia.trivia_android.APIModelClass.LoginAPI.LoginResponse;
import com.garvario.trivia.trivia_android.APIModelClass.OAuthToken.TokenResponse;
import com.garvario.trivia.trivia_android.database.LoginSessionPrefs;
import com.garvario.trivia.trivia_android.database.UserRecord;
import com.garvario.trivia.trivia_android.prefs.SponsorAppInstallPrefs;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;
import com.garvario.trivia.trivia_android.service.TokenStore;
import com.garvario.trivia.trivia_android.database.DatabaseAccess;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for both the submit and the signup buttons.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private Button submitButton;
    private EditText usernameField;
    private EditText passwordField;
    private ProgressBar progressBar;
    private LoginSessionPrefs sessionStore;

    // Form-encoded media type, parsed once when the class loads
    static {
        MediaType.parse("application/x-www-form-urlencoded");
    }

    /**
     * The request field name that carries the username. attemptLogin sets it to email_address or
     * phone_number; because it is static, the last choice persists across instances.
     */
    private static String loginKey = "email_address";

    private String username;
    private String password;
    private TextView forgotPasswordLink;
    private Button signupButton;
    /**
     * These start empty and are filled from the login response; navigateAfterLogin compares
     * message and isVerified with equals.
     */
    private String userId = "";
    private String isVerified = "";
    private String message = "";
    private String isAppInstalled;
    private TokenPrefs tokenPrefs;
    private TokenStore tokenStore;
    /**
     * Points at the user API after attemptLogin and at the OAuth endpoint after submitCredentials,
     * so each request uses whichever was built last.
     */
    Retrofit retrofit;

    /**
     * Checks the stored username and password again, builds a client that adds the Basic
     * client-credentials header, and then requests the token.
     */
    private void submitCredentials() {

        if (TextUtils.isEmpty(username)) {
            usernameField.setError("Please enter username");
            usernameField.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            passwordField.setError("Please enter password");
            passwordField.requestFocus();
            return;
        }


        String credentials = Credentials.basic("CLIENT_ID_PLACEHOLDER", "CLIENT_SECRET_PLACEHOLDER");
        Interceptor auth = chain -> {
            Request newRequest = chain.request().newBuilder()
                    .header("Authorization", credentials)
                    .method(chain.request().method(), chain.request().body())
                    .build();

            return chain.proceed(newRequest);
        };

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(auth);
        OkHttpClient client = httpClient.build();
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://prod-user.service.example/oauth/")
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson));

        retrofit = builder.build();

        requestToken(username, password);
    }

    /**
     * Shows the progress bar, requests the token on the io scheduler, and handles the result on
     * the main thread.
     */
    private void requestToken(final String username, final String password) {
        progressBar.setVisibility(View.VISIBLE);
        APIInterface request = retrofit.create(APIInterface.class);
        request
                .getToken("password", username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TokenResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(TokenResponse token) {
                        progressBar.setVisibility(View.GONE);

                        tokenStore.setAccessToken(token.getAccess_token());
                        tokenStore.setRefreshToken(token.getRefresh_token());
                        tokenStore.setScope(token.getScope());
                        tokenStore.setTokenType(token.getToken_type());
                        // userId was captured from the login response in requestLogin.
                        tokenStore.setUserId(userId);
                        Log.i("onPostExecute", tokenStore.toString());
                        saveLoginResult(tokenStore.getAccessToken(),  tokenStore.getRefreshToken(),
                                tokenStore.getScope(), tokenStore.getTokenType(), tokenStore.getUserId());

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        // Any failure hides the progress bar and shows a fixed toast; the tokens
                        // are not saved.
                        Toast.makeText(getApplicationContext(), "আপনার ইন্টারনেট সংযোগ পরীক্ষা করুন", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Posts the username under loginKey along with the password. For example, if the response
     * message is "Login Successful", the token request follows; any other message, such as a
     * wrong-password reply, is only shown as a toast.
     */
    private void requestLogin(final String username, final String password) {

        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put(loginKey, username);
        params.put("password", password);

        APIInterface request = retrofit.create(APIInterface.class);
        request
                .login(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(LoginResponse loginResult) {
                        progressBar.setVisibility(View.GONE);

                        userId = loginResult.getUser_id();
                        isVerified = loginResult.getIs_verified();
                        message = loginResult.getMessage();
                        isAppInstalled = loginResult.getIs_app_installed();

                        // Both strings are matched exactly, so any change in the server's wording
                        // sends the flow to the toast branch.
                        if (message.equals("You have to verify your phone number first") || message.equals("Login Successful")){
                            tokenStore.setUserId(userId);
                            submitCredentials();
                        }else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Wires the views and listeners first; if the session is already logged in, it opens
     * HomeActivity and finishes this activity.
     */
    private void bindViews() {
        progressBar = findViewById(R.id.progressBar);
        submitButton = findViewById(R.id.btn_submit);
        signupButton = findViewById(R.id.btn_signup);
        submitButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);
        usernameField = findViewById(R.id.et_username);
        passwordField = findViewById(R.id.et_password);
        forgotPasswordLink = findViewById(R.id.forgotpassword);
        setForgotPasswordListener();
        if (sessionStore.isLoggedIn()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Uses the platform email pattern; the whole string must match.
     */
    private boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Matches an optional "+88" or "88" prefix, then 01, one digit from 1 or 3 to 9, then 8 more
     * digits. For example, "01712345678" and "+8801712345678" match, while "01212345678" fails on
     * its third digit.
     */
    private boolean isValidPhone(String phone){
        String num = "^(?:\\+?88)?01[13-9]\\d{8}$";
        return Pattern.matches(num, phone);
    }

    /**
     * Writes the tokens, user id and a reset connect-address flag of "0" to the default
     * preferences. apply writes to disk in the background, but the in-memory values are visible at
     * once. It then saves the access token to TokenPrefs and stores the user.
     */
    private void saveLoginResult(final String access_token, String refresh_token, String scope, String token_type, String user_id) {

        SharedPreferences.Editor tokenEditor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
        tokenEditor.putString("access_token", access_token);
        tokenEditor.putString("refresh_token", refresh_token);
        tokenEditor.putString("scope", scope);
        tokenEditor.putString("token_type", token_type);
        tokenEditor.putString("connect_address_flag", "0");
        tokenEditor.putString("user_id", user_id);

        //Apply changes made to sharedPreferences
        tokenEditor.apply();

        usernameField.setText("");
        passwordField.setText("");

        tokenPrefs = new TokenPrefs(getApplicationContext());
        tokenPrefs.setAccessToken(access_token);

        saveUserAndProceed(user_id);
    }

    /**
     * Clears any stored users before inserting this one, because HomeActivity reads only the first
     * record. Navigation happens only if the insert reports success.
     */
    private void saveUserAndProceed(final String user_id){

        DatabaseAccess database = new DatabaseAccess(getApplicationContext());
        database.clearUsers();

        UserRecord user = new UserRecord();
        user.setUserName(username);
        user.setPassword(password);
        user.setUserId(user_id);

        DatabaseAccess databaseAccess = new DatabaseAccess(LoginActivity.this);
        boolean is_added = databaseAccess.insertUser(user);

        if (is_added) {

            //clear email and password field and go for the next
            usernameField.setText("");
            passwordField.setText("");

            navigateAfterLogin();
        }
    }

    /**
     * Trims both fields and picks loginKey, with the email check first. An empty username fails
     * both patterns, so it gets the "valid username" error before the emptiness check is reached.
     */
    private void attemptLogin() {
        {
            username = usernameField.getText().toString().trim();
            password = passwordField.getText().toString().trim();

            if (isValidEmail(username)){

                loginKey = "email_address";

            }else if (isValidPhone(username)){

                loginKey = "phone_number";

            }

            if (!isValidEmail(username) && !isValidPhone(username)) {
                usernameField.setError("Please enter valid username");
                usernameField.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(username)) {
                usernameField.setError("Please enter username");
                usernameField.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                passwordField.setError("Please enter password");
                passwordField.requestFocus();
                return;
            }


            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            // Rebuilds each request with the same method and body and adds no header, so the login
            // call goes out without the client credentials.
            Interceptor interceptor = chain -> {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder()
                        .method(chain.request().method(), chain.request().body());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            };

            httpClient.addInterceptor(interceptor);
            OkHttpClient client = httpClient.build();
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl( "https://prod-user.service.example/api/v2/user/")
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson));

            retrofit = builder.build();

            requestLogin(username, password);
        }
    }

    /**
     * For "Login Successful", only a verified account ("true") marks the session as logged in and
     * opens HomeActivity in a cleared task; an unverified account stays here with no message. For
     * the phone-verification message, MobileVerification opens on top of this activity.
     */
    private void navigateAfterLogin() {



        if (message.equals("Login Successful")) {

            if (isVerified.equals("true")) {

                    sessionStore.setLoggedIn(true);

                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

            }

        } else if (message.equals("You have to verify your phone number first")) {
            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(LoginActivity.this, MobileVerification.class);
            startActivity(intent);
        }
    }

    public void setForgotPasswordListener() {
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), ForgotPasswordVerification.class);
                startActivity(intent);

            }

        });
    }

    /**
     * Signup opens the SignUp screen; submit starts the login chain.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signup: {
                Intent intent = new Intent(this, SignUp.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_submit: {
                PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");
                attemptLogin();
                break;
            }
        }
    }

    /**
     * sessionStore must exist before bindViews, which reads isLoggedIn. Even when bindViews
     * forwards to HomeActivity, the rest of onCreate still runs, so tokenStore is created either
     * way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        FirebaseAnalytics.getInstance(LoginActivity.this);
        sessionStore = new LoginSessionPrefs(getApplicationContext());
        new SponsorAppInstallPrefs(getApplicationContext());
        bindViews();
        tokenStore = new TokenStore();
    }
}
