/*
 * Runs the main screen after login: a bottom navigation bar swaps fragments into frame_container,
 * and a banner shows whether the device is online or offline. On each create and resume it reads
 * the first user stored in the local database and trades that user's name and password for OAuth
 * tokens through a Retrofit call made off the main thread. The token response is copied into a
 * TokenStore, then written to TokenPrefs and the default shared preferences, and the live home
 * fragment is shown the first time. If no stored user exists, the session is wiped and
 * LoginActivity starts in a fresh task. The currentTab flag ties onCreate to the first token
 * response.
 */
package com.garvario.trivia.trivia_android;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garvario.trivia.trivia_android.APIModelClass.APIInterface;
import com.garvario.trivia.trivia_android.APIModelClass.OAuthToken.TokenResponse;
import com.garvario.trivia.trivia_android.Receivers.NetworkChangeReceiver;
import com.garvario.trivia.trivia_android.connectaddress.BlankFragment;
import com.garvario.trivia.trivia_android.connectaddress.ConnectAddressFragment;
import com.garvario.trivia.trivia_android.connectaddress.ConnectFriendsFragment;
import com.garvario.trivia.trivia_android.connectaddress.LeaderboardFragment;
import com.garvario.trivia.trivia_android.connectaddress.LiveHomeFragment;
import com.garvario.trivia.trivia_android.connectaddress.ProfileFragment;
import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.garvario.trivia.trivia_android.database.LoginSessionPrefs;
import com.garvario.trivia.trivia_android.database.UserRecord;
import com.garvario.trivia.trivia_android.prefs.AddressFlagPrefs;
import com.garvario.trivia.trivia_android.prefs.LanguagePrefs;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;
import com.garvario.trivia.trivia_android.service.TokenStore;
import com.garvario.trivia.trivia_android.utils.AppVersionUtils;
import com.garvario.trivia.trivia_android.model.ErrorLog;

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

import java.util.ArrayList;

/**
 * Added as an observer of the process-wide lifecycle in onCreate and removed in onDestroy, so
 * onAppBackgrounded follows the whole app going to the background rather than only this activity.
 */
public class HomeActivity extends AppCompatActivity implements LifecycleObserver {

    // Form-encoded media type, parsed once when the class loads
    static {
        MediaType.parse("application/x-www-form-urlencoded");
    }

    /**
     * Rebuilt by authenticate on every credential load; requestToken reads it, so authenticate
     * must run first.
     */
    Retrofit retrofit;
    private DatabaseAccess userDatabase;
    private LoginSessionPrefs sessionStore;
    private String userName, userPassword, userId;
    public BottomNavigationView bottomNav;
    /**
     * Start-screen flag. onCreate sets it to 1, and showStartFragment acts only while it is 1 and
     * then resets it to 0, so token responses that arrive later (for example after onResume) do
     * not replace the fragment the user is on.
     */
    private int currentTab = 0;
    private BroadcastReceiver networkReceiver;
    /**
     * Static so that showConnectionStatus, itself static, can reach the banner without an activity
     * reference; each onCreate reassigns them, and they are null until the first onCreate.
     */
    public static RelativeLayout internetStateLayout;
    public static TextView internetStateText;

    /**
     * Read when the add tab is selected to choose between the friends fragment and the address
     * fragment.
     */
    private AddressFlagPrefs addressFlagPrefs;

    /**
     * Assigned near the end of onCreate. saveTokens still finds it set, because token callbacks
     * are delivered through the main looper, after onCreate returns.
     */
    private TokenPrefs tokenPrefs;

    private TokenStore tokenStore;


    /**
     * Builds a new OkHttp client whose interceptor puts an HTTP Basic Authorization header with
     * the client credentials on every request, keeping the original method and body. It then
     * builds a Retrofit instance for the OAuth base URL and starts the token request.
     */
    private void authenticate(String username, String password) {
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
        // Lenient parsing lets Gson accept loosely formed JSON in the token response instead of
        // failing.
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
     * Performs a password-grant token request: the network work runs on the io scheduler and the
     * callbacks run on the main thread, so they may touch views and preferences directly.
     */
    private void requestToken(final String username, final String password) {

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
                        tokenStore.setAccessToken(token.getAccess_token());
                        tokenStore.setRefreshToken(token.getRefresh_token());
                        tokenStore.setScope(token.getScope());
                        tokenStore.setTokenType(token.getToken_type());
                        // The user id comes from the stored user record read by
                        // loadSavedCredentials, not from the token response.
                        tokenStore.setUserId(userId);
                        Log.i("onPostExecute", tokenStore.toString());
                        // Persists the new tokens; on the first response after onCreate this also
                        // shows the home fragment.
                        saveTokens(tokenStore.getAccessToken(),  tokenStore.getRefreshToken(),
                                tokenStore.getScope(), tokenStore.getTokenType(),
                                userId);

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // Records the failure in the local error-log table, keyed by the name of
                        // the API that failed, with the username as the comment.
                        logError("oauth", "username = " + username, AppVersionUtils.throwableToString(throwable));
                        Toast.makeText(getApplicationContext(), "Server Send Empty Data", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }



    /**
     * Wipes every key in the default shared preferences, including the tokens written by
     * saveTokens, and the language preferences as well.
     */
    private void clearSession() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();
        new LanguagePrefs(getApplicationContext()).clear();
    }

    /**
     * Called from onDestroy, so saved tokens do not outlive this activity instance.
     */
    private void clearPreferences() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
    }

    /**
     * Online turns the banner green and hides it after 2000 ms; offline makes it visible in red
     * and leaves it shown. It must run on a thread with a Looper, because new Handler() binds to
     * the calling thread's looper, and only after onCreate has assigned the static views.
     */
    public static void showConnectionStatus(boolean isConnected) {
        if (isConnected) {
            internetStateText.setText("Online");
            internetStateText.setBackgroundColor(Color.GREEN);
            internetStateText.setTextColor(Color.WHITE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    internetStateText.setVisibility(View.GONE);
                    internetStateLayout.setVisibility(View.GONE);
                }
            }, 2000);
        } else {
            internetStateLayout.setVisibility(View.VISIBLE);
            internetStateText.setVisibility(View.VISIBLE);
            internetStateText.setText("Offline");
            internetStateText.setBackgroundColor(Color.RED);
            internetStateText.setTextColor(Color.WHITE);
        }
    }

    private int getCurrentTab() {
        return currentTab;
    }

    /**
     * Only the first stored user is used. An empty table makes get(0) throw
     * IndexOutOfBoundsException, which is turned into a forced logout with a toast asking the user
     * to sign in again.
     */
    private void loadSavedCredentials() {

        try {
            DatabaseAccess database = new DatabaseAccess(this);

            ArrayList<UserRecord> allUsers = database.getUsers();

            userName = allUsers.get(0).getUserName();
            userPassword = allUsers.get(0).getPassword();
            userId = allUsers.get(0).getUserId();

            authenticate(userName, userPassword);
        } catch (IndexOutOfBoundsException e) {
            forceLogout();
            Toast.makeText(getApplicationContext(), "Please log out and sign in again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gathers the app version, device data and the current time, builds an ErrorLog with the
     * current userId, and inserts it into the local database; the result of the insert is only
     * logged.
     */
    private void logError(String apiName, String comment, String log) {
        String appVersion = AppVersionUtils.getAppVersion(getApplicationContext());
        String manufacturer = AppVersionUtils.getManufacturer();
        String sdkVersion = AppVersionUtils.getSdkVersion();
        String osVersion = AppVersionUtils.getVersionRelease();
        String deviceModel = AppVersionUtils.getDeviceModel();
        String currentDateTime = AppVersionUtils.getCurrentDateTime();

        ErrorLog errorLog = new ErrorLog(manufacturer, deviceModel, sdkVersion, osVersion,
                currentDateTime, appVersion, apiName, userId, comment, log);

        DatabaseAccess databaseAccess = new DatabaseAccess(getApplicationContext());

        boolean saveStatus = databaseAccess.insertErrorLog(errorLog);

        Log.i("ErrorLogres ", "" + saveStatus);

    }

    /**
     * Acts only on the first token response after onCreate; see currentTab.
     */
    private void showStartFragment() {
        if (getCurrentTab() == 1) {
            LiveHomeFragment liveHomeFragment = new LiveHomeFragment();
            showFragment(liveHomeFragment);

            setCurrentTab(0);
        }
    }

    /**
     * Skips fragments that are already added. It pops the whole back stack first, so the
     * replacement leaves nothing behind to return to, and the transaction itself is not added to
     * the back stack. Exceptions are printed rather than thrown, which covers, for example, the
     * IllegalStateException that commit raises after the activity state has been saved.
     */
    private void showFragment(Fragment fragment) {
        try {
            if (!fragment.isAdded()) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, fragment);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new instance is passed each time, so isAdded is false and showFragment always performs the
     * replace.
     */
    private void showHomeFragment() {
            LiveHomeFragment liveHomeFragment = new LiveHomeFragment();
            showFragment(liveHomeFragment);
    }

    /**
     * Clears the stored users and the logged-in flag, wipes the preferences, then starts
     * LoginActivity with NEW_TASK and CLEAR_TASK so the existing task is emptied and Back cannot
     * return here.
     */
    private void forceLogout() {
        DatabaseAccess database = new DatabaseAccess(getApplicationContext());
        database.clearUsers();

        sessionStore = new LoginSessionPrefs(getApplicationContext());
        sessionStore.setLoggedIn(false);

        new DatabaseAccess(getApplicationContext()).clearUsers();


        clearSession();

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike forceLogout, this keeps the shared preferences and does not clear the task; it clears
     * the stored users and finishes only this activity.
     */
    private void logout() {
        sessionStore.setLoggedIn(false);
        userDatabase.clearUsers();

        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reached from both onCreate and onResume, hence the unregister first so the receiver is
     * registered at most once.
     */
    private void registerNetworkReceiver() {
        // Registered once at a time: onCreate and onResume both come here.
        unregisterNetworkReceiver();

        // Both branches register the same filter; on API levels below 23 (M) no registration
        // happens at all.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Writes the access token to TokenPrefs and all token fields to the default shared
     * preferences, then runs showStartFragment.
     */
    private void saveTokens(final String access_token, String refresh_token, String scope, String token_type, String user_id) {

        tokenPrefs.setAccessToken(access_token);

        SharedPreferences.Editor tokenEditor = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).edit();

        tokenEditor.putString("access_token", access_token);
        tokenEditor.putString("refresh_token", refresh_token);
        tokenEditor.putString("scope", scope);
        tokenEditor.putString("token_type", token_type);
        tokenEditor.putString("user_id", user_id);

        //Apply and Commit changes made to sharedPreferences
        tokenEditor.apply();
        tokenEditor.commit();

        showStartFragment();
    }

    private void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    /**
     * Driven by the ProcessLifecycleOwner observer registered in onCreate, so it fires when the
     * app as a whole stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Log.d("MyApp", "App in background");
    }

    /**
     * Also resets the window's system UI visibility flags to visible.
     */
    public void showBottomNav(){
        bottomNav.setVisibility(View.VISIBLE);
       getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

    }

    public void hideBottomNav(){

        bottomNav.setVisibility(View.GONE);

    }

    /**
     * Pops a back-stack entry if there is one. Otherwise it asks before quitting, because
     * showFragment keeps the stack empty, so this is the usual path.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();

        } else {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Do you want to quit the game?");

            // set alert dialog parameters
            alertDialogBuilder
                    .setCancelable(true)
                    .setNegativeButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    System.exit(0);
                                }
                            })

                    .setPositiveButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        }
    }

    /**
     * The banner views are found before the receiver is registered, because the connectivity
     * broadcast is sticky and may reach showConnectionStatus right away. setCurrentTab(1) comes
     * before loadSavedCredentials so that the first token response shows the home fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        networkReceiver = new NetworkChangeReceiver();

        internetStateLayout = findViewById(R.id.internetState_ly);
        internetStateText = findViewById(R.id.internetStateTV);

        registerNetworkReceiver();

        bottomNav = findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        sessionStore = new LoginSessionPrefs(this);
        userDatabase = new DatabaseAccess(this);
        addressFlagPrefs = new AddressFlagPrefs(this);

        tokenStore = new TokenStore();

        setCurrentTab(1);

        loadSavedCredentials();


        // Selecting the home item runs navListener, which also shows a home fragment.
        bottomNav.setSelectedItemId(R.id.action_home_page);
        showFragment(new LiveHomeFragment());

        tokenPrefs = new TokenPrefs(getApplicationContext());


        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;

    }

    /**
     * Clears the default preferences, including the saved tokens, and releases the receiver and
     * the process-lifecycle observer that onCreate set up.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearPreferences();
        unregisterNetworkReceiver();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.logout) {
            logout();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On a fresh start this runs right after onCreate, so the stored credentials are loaded and a
     * token is requested a second time; afterwards, every return to the activity requests a new
     * token.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadSavedCredentials();
        registerNetworkReceiver();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, as
     * on the first call from registerNetworkReceiver; that case is printed and ignored.
     */
    protected void unregisterNetworkReceiver() {

        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true marks the tapped item as selected; unknown ids return false and the selection
     * stays as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {

                        case R.id.action_home_page:
                            showHomeFragment();

                            return true;

                        case R.id.action_life_page:
                            BlankFragment blankFragment = new BlankFragment();
                            showFragment(blankFragment);

                            return true;

                        case R.id.action_add_menu:
                            Fragment fragment;



                            // A false connect-address flag shows the friends fragment;
                            // LoginActivity saves this flag as "0" in the default preferences.
                            if (!addressFlagPrefs.isConnectAddressFlag()) {
                                fragment = new ConnectFriendsFragment();
                            } else {
                                fragment = new ConnectAddressFragment();
                            }

                            showFragment(fragment);
                            return true;

                        case R.id.action_leader_board:
                            LeaderboardFragment leaderboardFragment = new LeaderboardFragment();
                            showFragment(leaderboardFragment);
                            return true;
                        case R.id.action_profile:
                            ProfileFragment profileFragment = new ProfileFragment();
                            showFragment(profileFragment);

                            return true;
                    }
                    return false;
                }
            };


}
