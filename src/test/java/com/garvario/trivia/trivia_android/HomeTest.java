/*
 * Drives HomeActivity under Robolectric against the backend, which some tests reseed, and checks
 * what its tabs show, store and send. Most tests build the activity through home(), which stores a
 * user row and the logged-in flag and then waits for the balance to appear, so later assertions
 * run after the token renewal and user-information replies. reseed() edits the seed JSON and
 * resets the backend, so it has to run before home(). The helpers current, text, countdowns and
 * logs only read fragment, view, main-looper and log state, and idle drains the main looper so
 * clicks take effect before assertions.
 */
package com.garvario.trivia.trivia_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.garvario.trivia.trivia_android.Worker.UploadWorker;
import com.garvario.trivia.trivia_android.connectaddress.*;
import com.garvario.trivia.trivia_android.dailyquiz.DailyQuestionAnswer;
import com.garvario.trivia.trivia_android.database.*;
import com.garvario.trivia.trivia_android.model.ErrorLog;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;
import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home (HomeActivity) and its Live and Life tabs against the backend stand-in; the user is Rahim (id 1, balance 1200). */
public class HomeTest extends AppTest {
    /**
     * The page the live quiz WebView loads; the bridge test also reads the cookies set for this
     * URL.
     */
    private static final String PAGE = "https://webview.trivia-host.example";
    /**
     * Path whose request count backend.requests reports; the countdown tests compare it with how
     * many times the tab logged its start.
     */
    private static final String NEXT_QUIZ = "/api/v2/user/next-quiz-information";
    /**
     * The Robolectric application, shared by the preferences, database and system services used
     * below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loginOpensHomeWhichRenewsTokenSwitchesTabsAndIsLetGoWhenDestroyed() {
        // logIn returns the intent the login screen starts next, which has to target HomeActivity.
        Intent intent = logIn("rahim@example.com", "rahim123");
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        TokenPrefs tokens = new TokenPrefs(app);
        // The token from login is kept so the wait below can tell when home has replaced it.
        String loginToken = tokens.getAccessToken();
        assertFalse(loginToken.isEmpty());

        // setup() runs create, start and resume, so the Live tab is attached before the first
        // assertion.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = controller.get();
        // Home renews the token when it opens; the test goes on only once the stored token differs
        // from the login one.
        waitFor(() -> !tokens.getAccessToken().equals(loginToken));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The renewed token and the user id "1" are also written to the default shared
        // preferences.
        assertEquals(tokens.getAccessToken(), prefs.getString("access_token", null));
        assertEquals("1", prefs.getString("user_id", null));
        assertTrue(current(home) instanceof LiveHomeFragment);

        // Tabs and expected fragments are paired by index: clicking tabs[i] must leave shown[i] in
        // the frame container, and the last click returns to the Live tab.
        int[] tabs = {R.id.action_life_page, R.id.action_add_menu, R.id.action_leader_board, R.id.action_profile, R.id.action_home_page};
        Class<?>[] shown = {BlankFragment.class, ConnectFriendsFragment.class, LeaderboardFragment.class, ProfileFragment.class, LiveHomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // The fragment transaction is posted, so the main looper is drained before the
            // container is read.
            idle();
            assertEquals(shown[i], current(home).getClass());
        }

        // the app's process lifecycle no longer holds a destroyed home
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Counted before destroy, so the check holds whatever other observers are registered.
        int observers = process.getObserverCount();
        // Destroying home must remove exactly one process lifecycle observer.
        controller.pause().stop().destroy();
        assertEquals(observers - 1, process.getObserverCount());
    }

    @Test
    public void storedCredentialsThatNoLongerWork() {
        // A stored user whose password the backend rejects, so the oauth call made on start fails.
        UserRecord user = new UserRecord();
        user.setUserName("rahim@example.com");
        user.setPassword("changed-elsewhere");
        user.setUserId("1");
        new DatabaseAccess(app).insertUser(user);
        // Built without an intent, so home works only from the stored row.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> "Server Send Empty Data".equals(ShadowToast.getTextOfLatestToast()));
        ErrorLog log = new DatabaseAccess(app).getErrorLogs().get(0);
        // The failure is logged with the api name, the user id and the username as comment, joined
        // here to compare in one assertion.
        assertEquals("oauth|1|username = rahim@example.com", log.getApiName() + "|" + log.getUserId() + "|" + log.getComment());
    }

    @Test
    public void liveTabShowsNextQuizBalanceAndShares() throws Exception {
        // Tomorrow's date (86 400 000 ms is one day), so the quiz lies in the future and the
        // countdown has a days field.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 86_400_000L);
        reseed(seed -> {
            JsonObject quiz = seed.getAsJsonObject("quiz");
            // The relative start is removed so that the date and time set next are what the quiz
            // carries.
            quiz.remove("startsInMinutes");
            quiz.addProperty("date", date);
            quiz.addProperty("time", "12:30:00");
        });
        // Parsed in the default time zone, like the formatter above, to compare with the
        // countdown.
        long quizAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " 12:30:00").getTime();
        HomeActivity home = home();
        waitFor(() -> text(home, R.id.countDownTimerTV).length() > 0);
        assertEquals(new SimpleDateFormat("EEEE").format(quizAt) + ", " + date, text(home, R.id.tv_date));
        assertEquals("12:30 PM", text(home, R.id.tv_time));
        assertEquals("5000 Taka Prize Pool", text(home, R.id.tv_prize));
        String[] c = text(home, R.id.countDownTimerTV).split(":"); // days:hours:minutes:seconds
        // For example "1:02:03:04" gives ((1*24+2)*60+3)*60+4 = 93784 seconds.
        long shown = ((Long.parseLong(c[0]) * 24 + Long.parseLong(c[1])) * 60 + Long.parseLong(c[2])) * 60 + Long.parseLong(c[3]);
        // Allows five seconds between the timer's last tick and this reading.
        assertEquals((quizAt - System.currentTimeMillis()) / 1000, shown, 5);
        ImageView logo = home.findViewById(R.id.upcomingSponsorLogo);
        waitFor(() -> logo.getDrawable() != null);
        assertFalse(((LiveHomeFragment) current(home)).forceUpdateDialog.isShowing());
        // The quiz is not live yet, so the WebView has loaded nothing.
        assertNull(shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());

        // Home enqueues the log upload as unique work; exactly one entry, tagged with the worker
        // class and still waiting to run.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("logFileUpload").get();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains(UploadWorker.class.getName()));
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        // Granted before the share click, whose intent opens FacebookActivity with a feed action.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // granted at install
        home.findViewById(R.id.liveGameSharebtn).performClick();
        Intent share = nextStarted(home);
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
        Bundle feed = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", feed.getString("action"));
        // The quote embeds the balance as a double, 1200.0.
        assertEquals("Hi guys, I have win 1200.0 tk in TriviaStar game", feed.getBundle("params").getString("quote"));
    }

    @Test
    public void quizMonthAheadCountsDownWithoutFetchingAgain() throws Exception {
        // 30*24*60 = 43200 minutes, thirty days ahead.
        reseed(seed -> seed.getAsJsonObject("quiz").addProperty("startsInMinutes", 30 * 24 * 60));
        HomeActivity home = home();
        waitFor(() -> text(home, R.id.countDownTimerTV).length() > 0);
        // Time already spent while opening can drop the days field to 29; the failure message
        // prints the actual text.
        assertTrue(text(home, R.id.countDownTimerTV), text(home, R.id.countDownTimerTV).matches("(29|30):.*"));
        settle();
        // one quiz information fetch for each view of the tab (each view logs its start)
        assertEquals(logs("initialization"), backend.requests(NEXT_QUIZ));
    }

    @Test
    public void quizDueSoonButNotLiveIsFetchedAgainTenSecondsLaterUnderOneCountdown() throws Exception {
        reseed(seed -> {
            // Five minutes ahead with liveMinutesBefore 0, so the quiz is due soon but not yet
            // live.
            seed.getAsJsonObject("quiz").addProperty("startsInMinutes", 5);
            seed.getAsJsonObject("quiz").addProperty("liveMinutesBefore", 0);
        });
        HomeActivity home = home();
        waitFor(() -> text(home, R.id.countDownTimerTV).length() > 0);
        settle();
        // one fetch for each view of the tab, and one countdown: the views replaced while home opened took theirs along
        long views = logs("initialization");
        assertEquals(views, backend.requests(NEXT_QUIZ));
        // countdowns() counts CountDownTimer handler messages queued on the main looper.
        assertEquals(1, countdowns());

        // ten seconds on, the shown view fetches again, and the countdown of that reply replaces the one before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Exactly one more request, from the view that is shown.
        waitFor(() -> backend.requests(NEXT_QUIZ) == views + 1);
        settle();
        assertEquals(views + 1, backend.requests(NEXT_QUIZ));
        // Still one: the new countdown did not run beside the old one.
        assertEquals(1, countdowns());
    }

    @Test
    public void serverVersionDiffersAndDeviceClockIsWrong() throws Exception {
        reseed(seed -> {
            // Seed version 2.0 differs from the app's own, and a 60-minute clock offset makes the
            // device time disagree with the server's.
            seed.addProperty("appVersion", "2.0");
            seed.addProperty("clockOffsetMinutes", 60);
        });
        HomeActivity home = home();
        // The dialog exists before it is shown, so the test holds it and waits for isShowing.
        Dialog update = ((LiveHomeFragment) current(home)).forceUpdateDialog;
        waitFor(update::isShowing);
        assertEquals("Please update your app.", ((TextView) update.findViewById(R.id.warningmessage)).getText().toString());
        assertEquals("Please fix your clock first", ShadowToast.getTextOfLatestToast());
        // With the clock refused, no countdown text is set.
        assertEquals("", text(home, R.id.countDownTimerTV));
        update.findViewById(R.id.toastConfirmBtn).performClick();
        // Confirming the dialog opens the store listing for the app's package.
        assertEquals("market://details?id=com.garvario.trivia.trivia_android", nextStarted(home).getDataString());
    }

    @Test
    public void liveQuizOpensWebViewAndItsBridgeWorks() throws Exception {
        // Unlike the test above, liveMinutesBefore stays as seeded, and with it this start opens
        // the quiz page.
        reseed(seed -> seed.getAsJsonObject("quiz").addProperty("startsInMinutes", 5));
        HomeActivity home = home();
        WebView web = home.findViewById(R.id.webview);
        // Waits for both the loaded URL and a cookie whose token has the 36-character UUID shape;
        // String.valueOf keeps the match working while the cookie is still null.
        waitFor(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl())
                && String.valueOf(CookieManager.getInstance().getCookie(PAGE)).matches(".*access_token=[0-9a-f-]{36}.*"));
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("user_id=1"));

        // Robolectric runs no page, so onPageFinished is called by hand to make home switch
        // layouts.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE); // the page has loaded
        View quiz = home.findViewById(R.id.quizeLayout), upcoming = home.findViewById(R.id.upcomingLayout);
        assertEquals(View.VISIBLE, quiz.getVisibility());
        assertEquals(View.GONE, upcoming.getVisibility());
        assertEquals(View.GONE, home.bottomNav.getVisibility());

        // The object registered under the name "Android" is what the page's script calls.
        LiveHomeFragment.WebAppInterface bridge = (LiveHomeFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // "Later" leaves the quiz layout showing; "Test" below closes it and brings back the
        // upcoming layout and the bottom bar.
        bridge.quitGame("Later");
        idle();
        assertEquals(View.VISIBLE, quiz.getVisibility());
        bridge.quitGame("Test");
        idle();
        assertEquals(View.GONE, quiz.getVisibility());
        assertEquals(View.VISIBLE, upcoming.getVisibility());
        assertEquals(View.VISIBLE, home.bottomNav.getVisibility());

        // Two entries, the second lacking most fields; only one stored log carries the api name
        // quiz-page.
        bridge.webviewErrorLog("[{\"manufacturer\":\"Acme\",\"device_model\":\"A1\",\"version_release\":\"14\",\"api_name\":\"quiz-page\","
                + "\"user_id\":\"1\",\"comment\":\"answer\",\"log\":\"timeout\"},{\"manufacturer\":\"Acme\"}]");
        List<ErrorLog> logs = new DatabaseAccess(app).getErrorLogs();
        // Logs from other calls are dropped so only the bridge's entry is counted.
        logs.removeIf(l -> !"quiz-page".equals(l.getApiName()));
        assertEquals(1, logs.size());
        assertEquals("timeout", logs.get(0).getLog());
        // The stored app version is 1.0 though the JSON entry names none.
        assertEquals("1.0", logs.get(0).getAppVersion());
    }

    @Test
    public void dailySurveyStoresEachAnswerAndSendsThemWhenNoneAreLeft() {
        SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
        for (int q = 1; q <= 2; q++) {
            // Nine values in the table's column order; the asserts below show the first as the
            // setting id, the second as the question id, and the last two as the point label and
            // the points.
            db.execSQL("INSERT INTO TABLE_DAILY_QUESTION VALUES (?,?,?,?,?,?,?,?,?)",
                    new Object[]{3, q, "Question " + q, "A" + q, "B" + q, "C" + q, "D" + q, "points", "5"});
        }
        db.close();
        HomeActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.surveyCardView).getVisibility());
        assertEquals("Question 1", text(home, R.id.dailyQuestion));
        assertEquals("B1", text(home, R.id.dailyQuesOption2));
        assertEquals("5 points", text(home, R.id.questionPoints));

        // Picking option 2 stores answer B1 under setting 3 and question 1, then shows question 2.
        home.findViewById(R.id.optionLinearlayout2).performClick();
        List<DailyQuestionAnswer> answers = new DatabaseAccess(app).getDailyQuestionAnswers();
        assertEquals(1, answers.size());
        assertEquals("3/1/B1", answers.get(0).getSettingId() + "/" + answers.get(0).getQuestionId() + "/" + answers.get(0).getAnswer());
        assertEquals("Question 2", text(home, R.id.dailyQuestion));

        home.findViewById(R.id.optionLinearlayout4).performClick();
        // Answering the last question hides the card; both answers are then sent and deleted once
        // accepted.
        assertEquals(View.GONE, home.findViewById(R.id.surveyCardView).getVisibility());
        waitFor(() -> "2 answers submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new DatabaseAccess(app).getDailyQuestionAnswers().isEmpty());

        // answers the server refuses (the stored token is no longer accepted) stay stored
        db = new DbHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO TABLE_DAILY_QUESTION VALUES (?,?,?,?,?,?,?,?,?)", new Object[]{4, 1, "Question 3", "A", "B", "C", "D", "points", "5"});
        db.close();
        home.findViewById(R.id.action_life_page).performClick();
        // Leaving the tab and coming back rebuilds the Live fragment, which reads the new row.
        home.findViewById(R.id.action_home_page).performClick();
        idle();
        assertEquals("Question 3", text(home, R.id.dailyQuestion));
        // Resetting the backend drops the token home holds, so the next submission is refused.
        backend.reset();
        home.findViewById(R.id.optionLinearlayout1).performClick();
        waitFor(() -> "Answer Send Failed".equals(ShadowToast.getTextOfLatestToast()));
        // The refused answer remains the only stored one.
        assertEquals(1, new DatabaseAccess(app).getDailyQuestionAnswers().size());
    }

    @Test
    public void connectivityBannerBackDialogAndLogout() {
        HomeActivity home = home();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        TextView banner = home.findViewById(R.id.internetStateTV);
        View bannerLayout = home.findViewById(R.id.internetState_ly);
        // A null active network reads as offline; the broadcast makes home re-check it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Offline", banner.getText().toString());
        assertEquals(View.VISIBLE, bannerLayout.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Online", banner.getText().toString());
        // Two seconds after going online the banner hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, bannerLayout.getVisibility());

        home.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to quit the game?", ((TextView) quit.findViewById(android.R.id.message)).getText().toString());
        // The positive button is labelled "No" and closes the dialog without finishing home.
        assertEquals("No", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(quit.isShowing());
        assertFalse(home.isFinishing());

        // Logout starts LoginActivity, finishes home, clears the logged-in flag and deletes the
        // stored users.
        shadowOf(home).clickMenuItem(R.id.logout);
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(new LoginSessionPrefs(app).isLoggedIn());
        assertTrue(new DatabaseAccess(app).getUsers().isEmpty());
    }

    /** HomeActivity as LoginActivity leaves it (the stored user row and the logged-in flag), once its fresh token showed the balance. */
    private HomeActivity home() {
        UserRecord user = new UserRecord();
        user.setUserName("rahim@example.com");
        user.setPassword("rahim123");
        user.setUserId("1");
        // The row uses the working password, so the oauth call on start succeeds.
        new DatabaseAccess(app).insertUser(user);
        new LoginSessionPrefs(app).setLoggedIn(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // The balance 1200.0 showing means the token renewal and user-information replies have
        // been handled.
        waitFor(() -> "1200.0".equals(text(home, R.id.totalWinningAmountTv)));
        return home;
    }

    /** Loads stubs/seed.json with a change, through the stand-in's seed-file property. */
    private void reseed(Consumer<JsonObject> change) throws Exception {
        // Read from stubs/seed.json relative to the working directory.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")))).getAsJsonObject();
        change.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes());
        // backend.reset() reads the seed path from this property; it is cleared and the file
        // deleted in finally, even if reset throws.
        System.setProperty("backend.seed", file.toString());
        try {
            backend.reset();
        } finally {
            System.clearProperty("backend.seed");
            Files.delete(file);
        }
    }

    private static Fragment current(HomeActivity home) {
        // The tab fragment is the one hosted in frame_container.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The countdowns running: each keeps one message of its own handler queued on the main looper. */
    private static int countdowns() {
        // Walks the queue's private linked list (mMessages, then next) under its lock, since
        // Looper gives no public view of pending messages.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int running = 0;
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                // A prefix match on CountDownTimer's class name also takes in handler classes
                // nested in it.
                if (m.getTarget() != null && m.getTarget().getClass().getName().startsWith(CountDownTimer.class.getName())) running++;
            }
        }
        return running;
    }

    private static long logs(String containing) {
        // Counts LiveHomeFragment log lines containing the text; the tests use "initialization",
        // logged once per view of the tab.
        return ShadowLog.getLogsForTag("LiveHomeFragment").stream().filter(l -> l.msg.contains(containing)).count();
    }

    private static void idle() {
        // Runs the tasks due now without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
