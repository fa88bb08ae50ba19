/*
 * Runs the home screen of a live trivia game: it fetches the next quiz's details, shows the date,
 * time, prize and sponsor logo, and counts down to the start. When the device clock agrees with
 * the server and the quiz is near and marked live, it loads the quiz web page in a WebView with
 * the user's id and token set as cookies. While the quiz is not live, it fetches the quiz details
 * again on a timer or when the countdown ends. Alongside this it shows stored daily survey
 * questions one at a time, saves each tapped answer locally and posts all saved answers once no
 * questions remain. Quiz-info errors and page errors are written to a local error log, and a
 * periodic background upload is scheduled whenever the view is created.
 */
package com.garvario.trivia.trivia_android.connectaddress;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garvario.trivia.trivia_android.APIModelClass.APIInterface;
import com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI.GetUserInformationResponse;
import com.garvario.trivia.trivia_android.APIModelClass.NextQuizInformation.NextQuizInformationModel;
import com.garvario.trivia.trivia_android.HomeActivity;
import com.garvario.trivia.trivia_android.R;
import com.garvario.trivia.trivia_android.Worker.UploadWorker;
import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.garvario.trivia.trivia_android.database.UserRecord;
import com.garvario.trivia.trivia_android.utils.AppVersionUtils;
import com.garvario.trivia.trivia_android.model.ErrorLog;
import com.garvario.trivia.trivia_android.model.NextQuizInfo;
import com.garvario.trivia.trivia_android.prefs.LanguagePrefs;
import com.garvario.trivia.trivia_android.prefs.SurveyPrefs;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;
import com.garvario.trivia.trivia_android.dailyquiz.DailyQuestion;
import com.garvario.trivia.trivia_android.dailyquiz.DailyQuestionAnswer;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveHomeFragment extends Fragment {

    /**
     * The four option rows and radio buttons of the survey card. Index n of each group belongs to
     * survey option n.
     */
    RadioButton optionRadio1, optionRadio2, optionRadio3, optionRadio4;
    LinearLayout optionLayout1, optionLayout2, optionLayout3, optionLayout4;
    /**
     * Created in onCreateView before any request starts, so the quiz-info reply can show it
     * through showForceUpdateDialog.
     */
    public Dialog forceUpdateDialog;
    private String userId, accessToken;
    private WebView webView;
    private TextView dateView, timeView, prizeView, totalAmountView, countdownView;
    TextView surveyQuestionText, surveyOptionText1, surveyOptionText2, surveyOptionText3, surveyOptionText4, questionPointsView;
    private ProgressBar upcomingProgressBar;
    ImageButton shareButton;
    CookieManager cookieManager;
    /**
     * The live flag from the last quiz-info reply. It is reset to false at the start of each
     * reply, so error logs written during a failed parse report false.
     */
    Boolean quizStatus = false;
    ImageView sponsorLogo;
    private String userApiUrl = "https://prod-user.trivia-host.example/api/v2/user/";
    private String surveySubmitUrl = "https://survey.trivia-host.example/api/v1/daily/submit-answer";
    /**
     * Quiz timing strings, all in "yyyy-MM-dd HH:mm:ss" except serverDate and formattedDate, which
     * hold only the quiz date. quizStartTime is the server's time of day placed on the device's
     * date; quizDeadline is the quiz date and quiz time.
     */
    private String serverDate, formattedDate, formattedTime, quizStartTime, quizDeadline;
    private CardView surveyCardView;
    private RelativeLayout upcomingLayout, quizLayout;
    private ArrayList<DailyQuestion> surveyQuestionCache;
    private ArrayList<DailyQuestion> dailySurveyQuestions;
    /**
     * Static, so the last amounts survive a new fragment instance and the share text can read
     * them. They keep their "00.00" and "00" defaults until a user-info reply with an account
     * arrives.
     */
    public static String winningAmount = "00.00", lastWinningAmount = "00.00", lifePoints = "00";
    Retrofit apiClient;
    private NextQuizInfo nextQuizInfo;
    /**
     * 0 when no answer submission is in flight, 1 from the start of a submission until a
     * successful reply has cleared the stored answers.
     */
    private int sendingAnswers = 0;
    /**
     * Set by submitAnswers just before each AnswerSubmitTask runs, and read by that task on its
     * background thread.
     */
    public OkHttpClient httpClient;
    private TokenPrefs tokenStore;
    private LanguagePrefs languagePrefs;
    private SurveyPrefs surveyPrefs;
    /**
     * What this view has running: its countdown, its delayed quiz-info fetch and its quiz-info
     * request (in requests). All of them end with the view. The user-info request is not among them:
     * its reply fills the static amounts even after the view has gone.
     */
    private CountDownTimer quizCountdown;
    private final Handler refetchHandler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable requests = new CompositeDisposable();

    public LiveHomeFragment() {
        // Required empty public constructor
    }


    /**
     * Requests the next-quiz details through whatever apiClient holds at call time. A successful
     * reply fills nextQuizInfo, updates the views, checks the app version and clock, and restarts
     * the countdown. Any exception while doing this, such as a missing sponsor or quiz object, is
     * logged and shown as a toast.
     */
    private void loadNextQuizInformation() {
        apiClient.create(APIInterface.class)
                .getData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NextQuizInformationModel>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets onDestroyView dispose of it, so no
                        // reply reaches views that have gone.
                        requests.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        logError("next-quiz-information","Quiz status value = "+quizStatus,AppVersionUtils.throwableToString(e));
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Failed to get quiz information.", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onNext(NextQuizInformationModel response) {
                        try {
                            upcomingProgressBar.setVisibility(View.GONE);
                            quizStatus = false;
                            nextQuizInfo = new NextQuizInfo();
                            nextQuizInfo.setDatabaseTime(response.database_time);
                            nextQuizInfo.setServerTime(response.server_time);
                            nextQuizInfo.setSponsorId(response.sponsorInfo.getAd_sponsor_id());
                            nextQuizInfo.setSponsorName(response.sponsorInfo.getAd_sponsor_name());
                            nextQuizInfo.setImagePath(response.sponsorInfo.getImage_path());
                            nextQuizInfo.setSponsorCreatedAt(response.sponsorInfo.getCreated_at());
                            nextQuizInfo.setSponsorUpdatedAt(response.sponsorInfo.getUpdated_at());
                            nextQuizInfo.setQuizId(response.nextQuiz.getQuiz_id());
                            nextQuizInfo.setQuizName(response.nextQuiz.getQuiz_name());
                            nextQuizInfo.setQuizTime(response.nextQuiz.getQuiz_time());
                            nextQuizInfo.setQuizSponsorId(response.nextQuiz.getAd_sponsor_id());
                            nextQuizInfo.setQuizDate(response.nextQuiz.getQuiz_date());
                            nextQuizInfo.setQuizMoney(response.nextQuiz.getQuiz_money());
                            nextQuizInfo.setQuizStatus(response.nextQuiz.isQuiz_status());
                            nextQuizInfo.setQuestionNumber(response.nextQuiz.getQuestion_number());
                            nextQuizInfo.setQuizCreatedAt(response.nextQuiz.getCreated_at());
                            nextQuizInfo.setQuizUpdatedAt(response.nextQuiz.getUpdated_at());
                            // The server gives only a time of day, so the device's own date is put
                            // in front of it to make a full timestamp that can be compared with
                            // the device clock.
                            serverDate = nextQuizInfo.getQuizDate();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String today = dateFormat.format(new Date());
                            quizStartTime = today + " " + nextQuizInfo.getServerTime();
                            quizDeadline = serverDate + " " + nextQuizInfo.getQuizTime();
                            quizStatus = nextQuizInfo.getQuizStatus();

                            // The later steps run in this order: views first, then the version
                            // check, which may show a dialog that cannot be cancelled, then the
                            // live check and the countdown, both of which read quizStartTime and
                            // quizDeadline set just above.
                            updateQuizViews();
                            String app_version = response.getApp_version();
                            checkAppVersion(app_version);
                            checkClockAndQuizStatus(quizStatus, quizStartTime, quizDeadline);
                            startQuizCountdown();

                        } catch (Exception e) {
                            upcomingProgressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                            logError("next-quiz-information","Quiz status value = "+quizStatus,AppVersionUtils.throwableToString(e));
                            Toast.makeText(FacebookSdk.getApplicationContext(), "Failed to get quiz information.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Requests the user's account and shows the total winning amount. A reply without an account
     * shows "00.00" and leaves the static amounts as they were. If the life-eraser info is
     * missing, the exception is caught after winningAmount and lastWinningAmount have already
     * changed, so the view keeps its old text.
     */
    private void loadUserInformation() {
        apiClient.create(APIInterface.class)
                .getUserInfoData(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetUserInformationResponse>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(GetUserInformationResponse response) {
                        try {
                            if (response.getUserAccount() == null) {
                                totalAmountView.setText("00.00");
                            } else {
                                winningAmount = "" + response.getUserAccount().getTotal_amount();
                                lastWinningAmount = winningAmount;
                                lifePoints = "" + response.getLifeEraserInfo().getPoint_count();
                                totalAmountView.setText(winningAmount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * The app version from the server must equal the installed version exactly. Any difference in
     * the strings, higher or lower, opens the update dialog. A null version throws, and the
     * caller's catch handles it.
     */
    private void checkAppVersion(String versionName) {
        if(!versionName.equals(AppVersionUtils.getAppVersion(FacebookSdk.getApplicationContext()))) {
            showForceUpdateDialog();
        }
    }

    /**
     * Two tests decide what happens. The device and server clocks must differ by at most one whole
     * minute, and the deadline must be under ten minutes away or already past. Example: server
     * time 14:00:30 and device 14:01:50 give -80 s, which truncates to -1 and passes; a device at
     * 14:02:31 gives -2 and fails. When the deadline is ten or more minutes away, nothing is done
     * here, and the countdown's end triggers the next fetch.
     */
    private void checkClockAndQuizStatus(Boolean quizStatus, String quiz_startTime, String quiz_deadline) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = format.format(new Date());
        Log.d("LiveHomeFragment", "checkTimeDeviceAndServer: " + quizStatus + " " + quiz_startTime + " " + quiz_deadline + "cc" + currentTime);
        int first = minuteDifference(quiz_startTime, currentTime);
        int second = totalMinutesBetween(quiz_deadline, currentTime);
        Log.d("LiveHomeFragment", "checkTimeDeviceAndServer: CheckFirst " + first + " second " + second);
        // minuteDifference returns 0 when either string fails to parse, so a parse failure passes
        // this check.
        if (Math.abs(first) <= 1) {

            if (second < 10) {
                if (quizStatus.equals(true)) {
                    upcomingLayout.setVisibility(View.VISIBLE);
                    // The cookies are set before loadUrl so the page's first request already
                    // carries the user id and token.
                    cookieManager.setCookie("https://webview.trivia-host.example", "user_id=" + userId);
                    cookieManager.setCookie("https://webview.trivia-host.example", "access_token=" + accessToken);
                    cookieManager.setAcceptCookie(true);
                    cookieManager.getCookie("https://webview.trivia-host.example");
                    webView.loadUrl("https://webview.trivia-host.example");

                } else {
                    // Not live yet: the client is rebuilt and the quiz info fetched again ten
                    // seconds later. That fetch calls this check once more.
                    refetchHandler.postDelayed(this::initPublicApiClient, 10000);
                }
            }

        } else {
            Toast.makeText(FacebookSdk.getApplicationContext(), "Please fix your clock first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, so the layout changes
     * are posted to the UI thread. The host activity must be a HomeActivity, because the cast is
     * not checked.
     */
    private void quitGameFromWeb() {
        try {
            if (getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity) getActivity()).showBottomNav();
                        quizLayout.setVisibility(View.GONE);
                        upcomingLayout.setVisibility(View.VISIBLE);
                    }
                });}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every stored survey answer and posts them as one JSON array of user_id, setting_id,
     * question_id and answer objects. The ids must be numeric strings: a NumberFormatException
     * stops the loop at the first bad row, and the rows built before it stay in the array.
     */
    private void sendStoredAnswers() {
        DatabaseAccess databaseAccess = new DatabaseAccess(FacebookSdk.getApplicationContext());
        ArrayList<DailyQuestionAnswer> surveyAnswers = databaseAccess.getDailyQuestionAnswers();
        if (surveyAnswers.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            try {
                for (DailyQuestionAnswer answerModel : surveyAnswers) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id", Long.parseLong(userId));
                    jsonObject.put("setting_id", Long.parseLong(answerModel.getSettingId()));
                    jsonObject.put("question_id", Long.parseLong(answerModel.getQuestionId()));
                    jsonObject.put("answer", answerModel.getAnswer());
                    jsonArray.put(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("JSONObject AnswerObj:", jsonArray.toString());


            // The flag lets only one submission run at a time in this instance. The empty-list
            // path of showSurveyQuestion can reach this method twice in a row, and the second call
            // is skipped.
            if (sendingAnswers == 0) {
                sendingAnswers = 1;
                submitAnswers(jsonArray.toString());
            }
        }
    }

    /**
     * Returns the first timestamp minus the second, in whole seconds truncated toward zero.
     * Example: a deadline of 20:00:00 and a current time of 19:58:20 on the same day give 100000
     * ms, so 100. On a parse failure it returns -1, which startCountdown treats like a past
     * deadline.
     */
    private int secondsBetween(String startTime, String endTime) {

        long seconds;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date endDate = format.parse(endTime);
            Date startDate = format.parse(startTime);
            long difference = startDate.getTime() - endDate.getTime();

            long minutes = difference / (60 * 1000) % 60;
            long hours = difference / (60 * 60 * 1000) % 24;
            long days = difference / (24 * 60 * 60 * 1000);

            seconds = difference / 1000;
            return (int) seconds;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;

    }

    /**
     * Starts the countdown only when the device clock is within one whole minute of the server,
     * which is the same test as checkClockAndQuizStatus. Otherwise it only shows the clock toast.
     */
    private void startQuizCountdown() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = format.format(new Date());
        int timeDifference = minuteDifference(quizStartTime, currentTime);

        if (Math.abs(timeDifference) <= 1) {

            int secondsLeft = secondsBetween(quizDeadline, currentTime);
            startCountdown(secondsLeft);
        } else {
            Toast.makeText(FacebookSdk.getApplicationContext(), "Please fix your clock first", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns the first timestamp minus the second in whole minutes, truncated toward zero, so
     * -119 s gives -1. Returns 0 when either string fails to parse.
     */
    private int minuteDifference(String startTime, String endTime) {

        long minutes = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date endDate = format.parse(endTime);
            Date startDate = format.parse(startTime);
            long difference = startDate.getTime() - endDate.getTime();

            long seconds = difference / 1000 % 60;
            minutes = difference / (60 * 1000);
            long hours = difference / (60 * 60 * 1000) % 24;
            long days = difference / (24 * 60 * 60 * 1000);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return (int) minutes;

    }

    /**
     * Rebuilds the total minutes from days, hours and minutes. Because each part is cut from the
     * same signed difference, this equals the whole difference in minutes with the seconds
     * dropped. Example: 20:00:00 minus 19:52:30 on the same day is 450 s, which gives 7. It
     * returns 1000 on a parse failure, which keeps the caller's under-ten-minutes branch from
     * running.
     */
    private int totalMinutesBetween(String startTime, String endTime) {

        long minutes, seconds, hours, days;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date endDate = format.parse(endTime);
            Date startDate = format.parse(startTime);
            long difference = startDate.getTime() - endDate.getTime();

            seconds = difference / 1000 % 60;
            minutes = difference / (60 * 1000) % 60;
            hours = difference / (60 * 60 * 1000) % 24;
            days = difference / (24 * 60 * 60 * 1000);

            return (int) (days * 24 * 60 + hours * 60 + minutes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1000;

    }

    /**
     * Builds a Retrofit client whose interceptor adds a JSON content type and a bearer header. The
     * header reads the accessToken field on every request, so a later change to the field is used
     * by later calls. It then starts the user-info request with this client.
     */
    private void initApiClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request requestOriginal = chain.request();

                Request.Builder requestBuilder = requestOriginal.newBuilder();
                requestBuilder.header("Content-Type", "application/json");
                requestBuilder.header("Authorization", "Bearer " + accessToken);
                requestBuilder.method(requestOriginal.method(), requestOriginal.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient parsing lets Gson accept replies that are not strictly valid JSON.
        gsonBuilder = gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(userApiUrl);
        builder.client(client);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        apiClient = builder.build();
        loadUserInformation();

    }

    /**
     * Replaces dailySurveyQuestions with the questions now in the database and shows the first
     * one. If there are none, it hides the card and sends the stored answers.
     */
    private void reloadSurveyQuestions() {
        surveyQuestionCache.clear();
        dailySurveyQuestions = new ArrayList<>();
        dailySurveyQuestions.clear();
        DatabaseAccess databaseAccess = new DatabaseAccess(FacebookSdk.getApplicationContext());
        dailySurveyQuestions = databaseAccess.getDailyQuestions();
        showSurveyQuestion();
    }

    /**
     * Builds a client that adds only a JSON content type, with no Authorization header, and
     * fetches the quiz details with it. It replaces apiClient each time, so after a refetch any
     * later call through apiClient also goes out without the token.
     */
    private void initPublicApiClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request requestOriginal = chain.request();

                Request.Builder requestBuilder = requestOriginal.newBuilder();
                requestBuilder.header("Content-Type", "application/json; charset=utf-8");
                requestBuilder.method(requestOriginal.method(), requestOriginal.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder = gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(userApiUrl);
        builder.client(client);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        apiClient = builder.build();
        // loadNextQuizInformation creates its service from apiClient at once, before anything can
        // replace the field. In initViews the quiz-info request is therefore bound to this client
        // even though initApiClient reassigns apiClient right after.
        loadNextQuizInformation();

    }

    /**
     * Sticky immersive mode hides the status and navigation bars until the user swipes them back
     * for a moment. The LAYOUT flags lay the content out as if the bars were already hidden, so it
     * does not shift when they appear or disappear.
     */
    private void hideSystemUi() {
        if (getActivity() != null){
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            ((HomeActivity) getActivity()).hideBottomNav();
        }
    }

    /**
     * Expects at least one user record: the first record supplies userId, and get(0) on an empty
     * list throws. The userId must be set before the two API clients start, because the user-info
     * request and error logs use it.
     */
    private void initViews(View view) {

        Log.d("LiveHomeFragment", "initialization: " + (accessToken != null));
        DatabaseAccess access = new DatabaseAccess(FacebookSdk.getApplicationContext());
        List<UserRecord> userRecords = access.getUsers();
        userId = userRecords.get(0).getUserId();
        ProgressBar loadingPage = view.findViewById(R.id.progressBar);
        upcomingProgressBar = view.findViewById(R.id.upcommingprogressBar);
        dateView = view.findViewById(R.id.tv_date);
        timeView = view.findViewById(R.id.tv_time);
        prizeView = view.findViewById(R.id.tv_prize);
        totalAmountView = view.findViewById(R.id.totalWinningAmountTv);
        shareButton = view.findViewById(R.id.liveGameSharebtn);
        setupShareButton();
        upcomingLayout = view.findViewById(R.id.upcomingLayout);
        quizLayout = view.findViewById(R.id.quizeLayout);
        sponsorLogo = view.findViewById(R.id.upcomingSponsorLogo);
        nextQuizInfo = new NextQuizInfo();
        upcomingProgressBar.setVisibility(View.VISIBLE);
        // Both requests start here, before the survey views below are looked up. Their replies
        // come back later on the main thread, after initViews and onCreateView have returned.
        initPublicApiClient();
        initApiClient();

        surveyQuestionCache = new ArrayList<>();
        surveyCardView = (CardView) view.findViewById(R.id.surveyCardView);
        optionLayout1 = (LinearLayout) view.findViewById(R.id.optionLinearlayout1);
        optionLayout2 = (LinearLayout) view.findViewById(R.id.optionLinearlayout2);
        optionLayout3 = (LinearLayout) view.findViewById(R.id.optionLinearlayout3);
        optionLayout4 = (LinearLayout) view.findViewById(R.id.optionLinearlayout4);
        optionRadio1 = (RadioButton) view.findViewById(R.id.dailyRadButton1);
        optionRadio2 = (RadioButton) view.findViewById(R.id.dailyRadButton2);
        optionRadio3 = (RadioButton) view.findViewById(R.id.dailyRadButton3);
        optionRadio4 = (RadioButton) view.findViewById(R.id.dailyRadButton4);
        surveyQuestionText = (TextView) view.findViewById(R.id.dailyQuestion);
        surveyOptionText1 = (TextView) view.findViewById(R.id.dailyQuesOption1);
        surveyOptionText2 = (TextView) view.findViewById(R.id.dailyQuesOption2);
        surveyOptionText3 = (TextView) view.findViewById(R.id.dailyQuesOption3);
        surveyOptionText4 = (TextView) view.findViewById(R.id.dailyQuesOption4);
        questionPointsView = (TextView) view.findViewById(R.id.questionPoints);
        countdownView = (TextView) view.findViewById(R.id.countDownTimerTV);
        // reloadSurveyQuestions fills dailySurveyQuestions and shows the head question, or hides the
        // card and sends the stored answers, before any option can be tapped.
        reloadSurveyQuestions();
        setupOption1Click();
        setupOption2Click();
        setupOption3Click();
        setupOption4Click();


        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Pages can call window.Android.quitGame and window.Android.webviewErrorLog.
        webView.addJavascriptInterface(new WebAppInterface(FacebookSdk.getApplicationContext()), "Android");


        webView.setWebViewClient(new QuizWebViewClient());
        cookieManager = CookieManager.getInstance();
        // Clearing the cache makes the quiz page load fresh from the network when it is opened.
        webView.clearCache(true);

    }

    /**
     * Adds one row to the local error log with device details, the app version, the API name, the
     * user id, a free comment and the stack trace or message. Each call opens its own
     * DatabaseAccess.
     */
    private void logError(String apiName, String comment, String log) {

        ErrorLog errorLog = new ErrorLog(AppVersionUtils.getManufacturer(), AppVersionUtils.getDeviceModel(), AppVersionUtils.getSdkVersion(), AppVersionUtils.getVersionRelease(), AppVersionUtils.getCurrentDateTime(), AppVersionUtils.getAppVersion(FacebookSdk.getApplicationContext()), apiName, userId, comment, log);
        DatabaseAccess databaseAccess = new DatabaseAccess(FacebookSdk.getApplicationContext());
        boolean inserted = databaseAccess.insertErrorLog(errorLog);
        Log.i("ErrorLogres ",""+inserted);
    }


    //webview interface
    public class WebAppInterface {
        WebAppInterface(Context c) {

        }

        /**
         * Only the exact value "Test" closes the quiz view, and any other string is ignored. A
         * null value throws.
         */
        @JavascriptInterface
        public void quitGame(String value) {

            if (value.equals("Test"))
                quitGameFromWeb();
        }

        /**
         * Expects a JSON array of objects, each with manufacturer, device_model, version_release,
         * api_name, user_id, comment and log. SDK level, current date-time and app version are taken
         * from this device. A missing key throws, which stops the loop but keeps the rows already
         * inserted.
         */
        @JavascriptInterface
        public void webviewErrorLog(String postBody) {
            Log.i("Message ",postBody);
            try {
                JSONArray jsonArray = new JSONArray(postBody);
                for (int i = 0 ; i < jsonArray.length() ; i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    ErrorLog errorLog = new ErrorLog(object.getString("manufacturer"), object.getString("device_model"), AppVersionUtils.getSdkVersion(), object.getString("version_release"), AppVersionUtils.getCurrentDateTime(), AppVersionUtils.getAppVersion(FacebookSdk.getApplicationContext()), object.getString("api_name"), object.getString("user_id"), object.getString("comment"), object.getString("log"));
                    DatabaseAccess databaseAccess = new DatabaseAccess(FacebookSdk.getApplicationContext());
                    boolean inserted = databaseAccess.insertErrorLog(errorLog);
                    Log.i("ErrorLogresweb ",""+inserted);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Keeps navigation inside the quiz host. Returning true cancels a load, so links to any other
     * host do nothing. Both overloads are kept, one for the request-based callback and one for the
     * string-based callback that older API levels call.
     */
    private class QuizWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String host = Uri.parse(request.getUrl().toString()).getHost();
            return !"webview.trivia-host.example".equals(host);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            return !"webview.trivia-host.example".equals(host);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Runs after every page finishes, including reloads, and each time switches the screen to
         * the full-screen quiz layout.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideSystemUi();
            quizLayout.setVisibility(View.VISIBLE);
            upcomingLayout.setVisibility(View.GONE);

        }

        /**
         * Runs for failed subresources as well as for the main page, so one page can add several
         * error rows.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            logError("webview","",""+error.getDescription());
            Log.d("Error is: ", "" + error.getDescription());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            logError("webview","","Error code: " + errorResponse.getStatusCode());
            Log.d("Error is: ", "Error code: " + errorResponse.getStatusCode());
        }
    }



    //Write collected data to survey api
    private class AnswerSubmitTask extends AsyncTask<String, Void, String> {

        /**
         * params[0] is the URL and params[1] the JSON body. It returns the text of a successful
         * reply, or "" when the server answers with an error status or the request fails with an
         * IOException.
         */
        @Override
        protected String doInBackground(String... params) {
            String postBody = "";

            // The body is built outside the try, so only network and I/O failures inside the try
            // are turned into an empty result.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), params[1]);
            Log.i("requestdataAnswer", params[1]);
            try {
                //Create request for remote resource
                Request.Builder builder = new Request.Builder();
                builder.url(params[0]);
                builder.addHeader("Content-Type", "application/json");
                builder.addHeader("Authorization", "Bearer " + accessToken);
                builder.post(body);
                Request request = builder.build();

                //return response
                Response response = httpClient.newCall(request).execute();
                // string() reads and closes the body. The explicit close is needed only on the
                // non-successful path.
                if (response.isSuccessful()) return response.body().string();
                response.close();
            } catch (IOException ex) {
                ex.printStackTrace();

            }
            return postBody;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("onPostExecute", result);
            // Only a successful reply is non-empty here and counts as delivered. On an empty
            // result the answers stay in the database and sendingAnswers stays 1.
            if (!result.isEmpty()) {
                DatabaseAccess databaseAccess = new DatabaseAccess(FacebookSdk.getApplicationContext());
                if (databaseAccess.clearDailyQuestionAnswers()) {
                    sendingAnswers = 0;
                }
                Toast.makeText(FacebookSdk.getApplicationContext(), result, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(FacebookSdk.getApplicationContext(), "Answer Send Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the time left as days:hours:minutes:seconds and fetches the quiz details again when it
     * reaches zero. That fetch restarts the countdown, so the fetch and countdown cycle repeats. A
     * negative total, either a past deadline or the -1 from a parse failure, only shows
     * "00:00:00".
     */
    private void startCountdown(int totalSeconds) {
        int timerCount = totalSeconds;
        // A new total replaces the countdown already running.
        if (quizCountdown != null) quizCountdown.cancel();
        if (timerCount >= 0) {
            // The extra second lets the first tick show the full total. The multiplication is long
            // arithmetic, so totals of 2147483 seconds or more do not wrap around.
            quizCountdown = new CountDownTimer((timerCount + 1) * 1000L, 1000) {
                @Override
                public void onTick(long millisecondsUntilDone) {
                    int timerCount;
                    long seconds;
                    long minutes;
                    long hours;
                    long days;
                    // Example: 90061 s splits into 1 day, 3661 s, then 1 hour, 61 s, then 1
                    // minute, 1 s, and is shown as "01:01:01:01".
                    timerCount = (int) (millisecondsUntilDone / 1000);
                    days = timerCount / (24 * 60 * 60);
                    timerCount %= 24 * 60 * 60;
                    hours = timerCount / (60 * 60);
                    timerCount %= 60 * 60;
                    minutes = timerCount / 60;
                    timerCount %= 60;
                    seconds = timerCount;

                    countdownView.setText(String.format("%02d:%02d:%02d:%02d", days, hours, minutes, seconds));
                }

                @Override
                public void onFinish() {
                    // Rebuilding the client here replaces apiClient with the one that has no token
                    // before the refetch.
                    initPublicApiClient();
                }
            }.start();
        } else {
            countdownView.setText("00:00:00");
        }
    }

    /**
     * Each call builds a new OkHttpClient with no interceptors. The task adds the content type and
     * bearer header to its own request. An exception from execute is caught and logged, and
     * sendingAnswers stays 1.
     */
    private void submitAnswers(String answer) {
        httpClient = new OkHttpClient.Builder()
                .build();
        try {
            AnswerSubmitTask answerSubmitTask = new AnswerSubmitTask();
            answerSubmitTask.execute(surveySubmitUrl,
                    answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the date, time, prize and sponsor logo from nextQuizInfo. An empty quiz date skips
     * parsing and leaves the day name empty, so the date line starts with ", ". A null date throws
     * into the caller's catch. The weekday name uses the device's default locale.
     */
    private void updateQuizViews() {
        formattedDate = nextQuizInfo.getQuizDate();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            if (!formattedDate.equals(""))
                date = simpleDateFormat.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE");
        String day = "";
        if (date != null) day = simpleDateFormat2.format(date);

        String time = nextQuizInfo.getQuizTime();
        simpleDateFormat = new SimpleDateFormat("HH:mm");

        try {
            // HH reads the server's 24-hour time; the lenient parser ignores trailing seconds.
            // For example, "14:30:00" becomes "02:30 PM".
            Date date2 = simpleDateFormat.parse(time);
            simpleDateFormat = new SimpleDateFormat("hh:mm" + " aa");
            formattedTime = simpleDateFormat.format(date2);
            timeView.setText(Html.fromHtml(formattedTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int money = nextQuizInfo.getQuizMoney();


        dateView.setText(day + ", " + formattedDate);
        // A prize of zero or less leaves the prize view with whatever text it already had.
        if (money > 0) {
            prizeView.setText(Html.fromHtml("<big><b>" + money + "</b></big> <font color=\"#FFFFFF\">Taka Prize Pool</font>"));
        }
        loadSponsorLogo(nextQuizInfo.getImagePath());
    }

    /**
     * Loads only while the fragment is attached to an activity, so getContext() is non-null when
     * Glide receives it.
     */
    private void loadSponsorLogo(String logoUrl) {
        if (getActivity() != null)
        Glide.with(getContext()).load(logoUrl).into(sponsorLogo);
    }

    /**
     * The card is visible only while the list has a head question, and each option click reads
     * that head question. When the list is empty, the card is hidden, so no option can be tapped
     * without a question.
     */
    private void showSurveyQuestion() {
        if (dailySurveyQuestions.size() > 0) {

            surveyQuestionText.setText(dailySurveyQuestions.get(0).getQuestion());
            surveyOptionText1.setText(dailySurveyQuestions.get(0).getOption1());
            surveyOptionText2.setText(dailySurveyQuestions.get(0).getOption2());
            surveyOptionText3.setText(dailySurveyQuestions.get(0).getOption3());
            surveyOptionText4.setText(dailySurveyQuestions.get(0).getOption4());
            String points = "" + dailySurveyQuestions.get(0).getPoints() + " " + dailySurveyQuestions.get(0).getPointsLabel();
            questionPointsView.setText(points);
            surveyCardView.setVisibility(View.VISIBLE);

        } else {
            surveyCardView.setVisibility(View.GONE);
            sendStoredAnswers();
        }

    }

    /**
     * Deletes the answered head question from the database and reloads the list. If the delete
     * fails, the same question stays on screen with its radios cleared.
     */
    private void refreshSurveyQuestion() {
        clearRadioSelections();
        if (dailySurveyQuestions.size() > 0) {
            DatabaseAccess databaseAccess = new DatabaseAccess(FacebookSdk.getApplicationContext());
            if (databaseAccess.deleteDailyQuestion(dailySurveyQuestions.get(0).getQuestionId())) {
                reloadSurveyQuestions();
                // reloadSurveyQuestions has already shown the new head, so this shows it a second
                // time. On an empty list this second pass is the one that reaches
                // sendStoredAnswers and is stopped by the sendingAnswers flag.
                showSurveyQuestion();
            }
        } else {
            surveyCardView.setVisibility(View.GONE);
        }
    }

    /**
     * The survey moves to the next question whether or not the insert succeeded.
     */
    private void saveSurveyAnswer(DailyQuestionAnswer answer) {
        DatabaseAccess databaseAccess = new DatabaseAccess(FacebookSdk.getApplicationContext());
        if (databaseAccess.insertDailyQuestionAnswer(answer)) {
            System.out.println("Answer inserted");
        }
        refreshSurveyQuestion();
    }

    public void setupOption4Click() {
        optionLayout4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                clearRadioSelections();
                optionRadio4.setChecked(true);
                // The stored answer is the option's displayed text, not its position.
                DailyQuestionAnswer answer = new DailyQuestionAnswer(dailySurveyQuestions.get(0).getSettingId(), dailySurveyQuestions.get(0).getQuestionId(), surveyOptionText4.getText().toString());
                saveSurveyAnswer(answer);

            }
        });
    }

    /**
     * Unchecks all four radios so that only the option tapped next shows as checked.
     */
    void clearRadioSelections() {

                    optionRadio1.setChecked(false);
                    optionRadio2.setChecked(false);
                    optionRadio3.setChecked(false);
                    optionRadio4.setChecked(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_live_home, container, false);

        //get token
        languagePrefs = new LanguagePrefs(FacebookSdk.getApplicationContext());
        // The token is read before initViews because the user-info request and the cookies use
        // accessToken.
        languagePrefs.getLanguage();
        tokenStore = new TokenPrefs(FacebookSdk.getApplicationContext());
        accessToken = tokenStore.getAccessToken();
        surveyPrefs = new SurveyPrefs(FacebookSdk.getApplicationContext());
        surveyPrefs.getSurveyDate();
        forceUpdateDialog = new Dialog(getActivity());
        Log.d("token", accessToken != null ? "loaded" : "missing");
        initViews(view);

        // Runs on each view creation. With REPLACE, the newest request takes the place of any
        // periodic work already queued under the same name.
        scheduleLogUpload("logFileUpload");
        return view;
    }


    /**
     * Runs UploadWorker about every two hours, only while a network is connected. A retried run
     * waits 10 s more for each attempt, because the backoff is linear.
     */
    public void scheduleLogUpload(String workName) {


        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest uploadWorkRequest =
                new PeriodicWorkRequest.Builder(UploadWorker.class, 2, TimeUnit.HOURS)
                        .addTag("WorkManager")
                        // Additional configuration
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                        .build();
        WorkManager.getInstance(FacebookSdk.getApplicationContext()).enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.REPLACE, uploadWorkRequest);
    }

    /**
     * Shares a link whose quote includes the static winningAmount, which shows "00.00" until a
     * user-info reply fills it. Nothing happens when the share dialog cannot show link content.
     */
    public void setupShareButton() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());

                ShareDialog shareDialog = new ShareDialog(getActivity());
                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                    builder.setQuote("Hi guys, I have win " + winningAmount + " tk in TriviaStar game");
                    builder.setImageUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.garvario.trivia.trivia_android&hl=en"));
                    builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.garvario.trivia.trivia_android&hl=en"));

                    ShareLinkContent shareLinkContent = builder.build();
                    shareDialog.show(shareLinkContent, ShareDialog.Mode.FEED);
                }
            }
        });
    }

    public void setupOption1Click() {
        optionLayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                clearRadioSelections();
                optionRadio1.setChecked(true);
                DailyQuestionAnswer answer = new DailyQuestionAnswer(dailySurveyQuestions.get(0).getSettingId(), dailySurveyQuestions.get(0).getQuestionId(), surveyOptionText1.getText().toString());
                saveSurveyAnswer(answer);

            }
        });
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, and neither button dismisses it.
     * The confirm button opens the store app page, or the web store page when no app handles the
     * market link. The cancel button ends the whole process.
     */
    public void showForceUpdateDialog() {
        forceUpdateDialog.setContentView(R.layout.force_update_dialogbox);
        forceUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        forceUpdateDialog.setCancelable(false);
        forceUpdateDialog.show();

        // The views are looked up after show() because the dialog's views are reached through its
        // window.
        Button yes = (Button) forceUpdateDialog.findViewById(R.id.toastConfirmBtn);
        Button no = (Button) forceUpdateDialog.findViewById(R.id.toastCancelBtn);
        TextView warningmessage = (TextView) forceUpdateDialog.findViewById(R.id.warningmessage);

        warningmessage.setText("Please update your app.");

        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.garvario.trivia.trivia_android")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.garvario.trivia.trivia_android")));
                }
            }
        });


        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                System.exit(0);

            }
        });
    }

    /**
     * Cancelling the countdown and the pending refetch stops callbacks from touching views that
     * are gone. clear() disposes the quiz-info subscriptions but leaves the container usable for a
     * later view of this same fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (quizCountdown != null) quizCountdown.cancel();
        refetchHandler.removeCallbacksAndMessages(null);
        requests.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // quizLayout is VISIBLE only after a quiz page has finished loading and before quitGame
        // runs. On returning in that state, the full-screen flags and the hidden bottom bar are
        // applied again.
        if (quizLayout.getVisibility() == View.VISIBLE) {
            hideSystemUi();

        }
    }

    public void setupOption2Click() {
        optionLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                        clearRadioSelections();
                        optionRadio2.setChecked(true);
                DailyQuestionAnswer answer = new DailyQuestionAnswer(dailySurveyQuestions.get(0).getSettingId(), dailySurveyQuestions.get(0).getQuestionId(), surveyOptionText2.getText().toString());
                saveSurveyAnswer(answer);


            }
        });
    }

    public void setupOption3Click() {
        optionLayout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                        clearRadioSelections();
                        optionRadio3.setChecked(true);

                DailyQuestionAnswer answer = new DailyQuestionAnswer(dailySurveyQuestions.get(0).getSettingId(), dailySurveyQuestions.get(0).getQuestionId(), surveyOptionText3.getText().toString());
                saveSurveyAnswer(answer);
            }
        });
    }

}
