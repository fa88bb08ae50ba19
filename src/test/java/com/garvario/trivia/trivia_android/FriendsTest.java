/*
 * Exercises the Friends and Leaders tabs of HomeActivity for a logged-in session, with the phone's
 * contacts served by a ContentProvider defined in the test. The private logIn installs that
 * provider, logs in, opens HomeActivity and waits until two writes to the "token" preferences have
 * landed. Tests then switch tabs through the bottom navigation and read the fragment in
 * frame_container. Permission requests are answered by feeding the activity the result a system
 * permission screen returns, and lists are compared as one trimmed string per row.
 */
package com.garvario.trivia.trivia_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvario.trivia.trivia_android.connectaddress.ConnectAddressFragment;
import com.garvario.trivia.trivia_android.connectaddress.ConnectFriendsFragment;
import com.garvario.trivia.trivia_android.connectaddress.LeaderboardFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 13-15: the Friends tab (contacts import, friends list, invite) and the Leaders tab of HomeActivity. */
public class FriendsTest extends AppTest {
    /**
     * A granting answer grants both contacts permissions together.
     */
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly, so an
     * unreferenced lambda could be collected before the token writes arrive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener tokenWatch;
    private HomeActivity home;

    /** The phone's contacts app (the host): people as {name, numbers...}, _ID = index + 1. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Each entry is one person: index 0 is the display name and any further entries are that
         * person's phone numbers.
         */
        private final String[][] people;

        PhoneContacts(String[]... people) {
            this.people = people;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contact list query returns one row per person, with _ID equal to index + 1 and
            // HAS_PHONE_NUMBER 1 only when numbers follow the name.
            if (uri.equals(Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
                for (int i = 0; i < people.length; i++) c.addRow(new Object[]{i + 1, people[i][0], people[i].length > 1 ? 1 : 0});
                return c;
            }
            // Any other query must be the per-contact phone query, whose selection takes the
            // contact id in args[0].
            assertEquals(Phone.CONTENT_URI, uri);
            assertEquals(Phone.CONTACT_ID + " = ?", selection);
            MatrixCursor c = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
            // For example, args ["2"] picks people[1] and yields one row for each number after its
            // name, each tagged with contact id 2.
            String[] person = people[Integer.parseInt(args[0]) - 1];
            for (int i = 1; i < person.length; i++) c.addRow(new Object[]{args[0], person[i]});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Logs Rahim in through LoginActivity and opens HomeActivity once both of its token fetches are stored. */
    private void logIn(String[]... phoneBook) {
        // Registering under the contacts authority sends the app's ContentResolver queries for
        // contacts and numbers to this provider for the rest of the test.
        ContentProviderController.of(new PhoneContacts(phoneBook)).create(android.provider.ContactsContract.AUTHORITY);
        Intent next = logIn("rahim@example.com", "rahim123");
        int[] stored = {0};
        // Counts every change to the "token" preferences. The listener is registered before
        // HomeActivity is built, so no write made during its setup is missed.
        tokenWatch = (prefs, key) -> stored[0]++;
        app.getSharedPreferences("token", 0).registerOnSharedPreferenceChangeListener(tokenWatch);
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Waits for two writes, one for each token fetch that HomeActivity starts.
        waitFor(() -> stored[0] == 2);
    }

    private Fragment tab(int item) {
        home.bottomNav.setSelectedItemId(item);
        return shown();
    }

    private Fragment shown() {
        // Idling runs pending fragment transactions and posted work, so the fragment returned is
        // the one now in frame_container.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static void click(View button) {
        button.performClick();
        // Dialog button handlers and the work they post run on the main looper, so it is idled
        // before the test inspects the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        // The latest shown dialog, cast to the appcompat AlertDialog; any other dialog type would
        // fail the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Connect, Accept the education dialog, and answer the permission request the app made. */
    private void connect(int answer) {
        // Opens the Friends tab and clicks its connect button; the title of the education dialog
        // this shows is checked before the dialog is accepted.
        tab(R.id.action_add_menu).getView().findViewById(R.id.connect_address_btn).performClick();
        assertEquals("Contacts access", text(dialog().findViewById(android.R.id.content), R.id.title));
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        answer(answer);
    }

    /** Answers the app's pending permission request as the system does: through the activity's result, which ends it. */
    private void answer(int answer) {
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // A grant is applied to the application before the result arrives, so checks the app makes
        // on receipt see the permissions as granted.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(CONTACTS);
        // Robolectric records the permission request as an activity started for result. Answering
        // through receiveResult, with the names and results in the system's permission extras,
        // completes that request. The same answer is given twice.
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer, answer}));
    }

    /** Each shown row of a list as the text of its TextViews, space-joined. */
    private static List<String> rows(View root, int list, int count) {
        RecyclerView rv = root.findViewById(list);
        // Rows appear after a server reply, so this waits until the RecyclerView holds exactly
        // count children.
        waitFor(() -> rv.getChildCount() == count);
        List<String> rows = new ArrayList<>();
        // For example, a row with TextViews "1" and "Mom" and an invite Button reads "1 Mom".
        for (int i = 0; i < count; i++) rows.add(text(rv.getChildAt(i)).trim());
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(View v) {
        // Buttons extend TextView but are skipped, so button labels stay out of row text. Every
        // other TextView adds its text plus a trailing space.
        if (v instanceof TextView && !(v instanceof android.widget.Button)) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        // Other views count only through their children; a view that is neither a TextView nor a
        // ViewGroup adds nothing.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    @Test
    public void connectFindsFriendsRanksThemAndInvitesOthers() {
        // The phone book covers each case: one friend; a second friend listed under the same
        // number in +88 and local form; the logged-in account's own number; a person with no
        // number; and a number that matches no account.
        logIn(new String[]{"Karima", "01811000002"}, new String[]{"Jamal", "+8801911000003", "01911000003"},
                new String[]{"Me", "01711000001"}, new String[]{"Plumber"}, new String[]{"Mom", "01555000111"});
        connect(PackageManager.PERMISSION_GRANTED);
        // After the grant the app reads the contacts and uploads them, and the tab switches to the
        // list fragment once the reply arrives.
        waitFor(() -> shown() instanceof ConnectAddressFragment);
        assertEquals("Phone Contacts Loaded", ShadowToast.getTextOfLatestToast());

        View list = shown().getView();
        // Each friend appears once, even with two numbers, ordered by amount from highest. The
        // account's own number appears in neither list, and the person with no number is left out.
        assertEquals(List.of("1 Jamal Hossain BDT 1500", "2 Karima Akter BDT 550"), rows(list, R.id.friendsList, 2));
        assertEquals(List.of("1 Mom"), rows(list, R.id.nonFriendsList, 1));
        ((RecyclerView) list.findViewById(R.id.nonFriendsList)).getChildAt(0).findViewById(R.id.send_invite_btn).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Install QuizKing Game"));

        // saved: the Friends tab now opens the list straight away
        tab(R.id.action_leader_board);
        assertTrue(tab(R.id.action_add_menu) instanceof ConnectAddressFragment);
        assertEquals(List.of("1 Mom"), rows(shown().getView(), R.id.nonFriendsList, 1));
    }

    @Test
    public void noMatchesShowsToastConnectingAgainImportsOnceRefusedUploadEndsAndHelpOpens() {
        // The only contact is the account's own number, so nothing can match.
        logIn(new String[]{"Me", "01711000001"});
        connect(PackageManager.PERMISSION_GRANTED);
        waitFor(() -> "You don't have any contacts in phone memory".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof ConnectFriendsFragment);
        // The progress bar is hidden again after the no-match result.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.ConnectAddressprogressBar).getVisibility());
        assertTrue(tab(R.id.action_add_menu) instanceof ConnectFriendsFragment);

        // connecting again with the permission already granted imports once
        int toasts = ShadowToast.shownToastCount();
        shown().getView().findViewById(R.id.connect_address_btn).performClick();
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // an upload the server refuses (the stored token is no longer accepted) ends: the bar hides and a toast tells
        backend.reset();
        shown().getView().findViewById(R.id.connect_address_btn).performClick();
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "আপনার ইন্টারনেট সংযোগ পরীক্ষা করুন".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, shown().getView().findViewById(R.id.ConnectAddressprogressBar).getVisibility());

        // The help link opens an email draft with ACTION_SENDTO, an empty mailto: address and the
        // recipient given in EXTRA_EMAIL.
        shown().getView().findViewById(R.id.getHelp).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@trivia-service.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void deniedPermissionOffersRetry() {
        logIn(new String[]{"Karima", "01811000002"});
        // With the rationale flag set for both permissions, a denial shows the Permission denied
        // dialog.
        for (String p : CONTACTS) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        connect(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied", text(dialog().findViewById(android.R.id.content), R.id.title));
        assertEquals("Retry", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Retry must issue a new request, seen as a different request object, and the connect
        // fragment stays shown until that request is answered.
        PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shadowOf(home).getLastRequestedPermission() != first);
        assertTrue(shown() instanceof ConnectFriendsFragment);

        // granted this time: the contacts are read and sent, and the matched friend is listed
        answer(PackageManager.PERMISSION_GRANTED);
        waitFor(() -> shown() instanceof ConnectAddressFragment);
        assertEquals(List.of("1 Karima Akter BDT 550"), rows(shown().getView(), R.id.friendsList, 1));
    }

    @Test
    public void leaderboardShowsWeeklyAndAllTimeWithPodium() {
        // Logs in with an empty phone book, since the leaderboard needs no contacts.
        logIn();
        Fragment board = tab(R.id.action_leader_board);
        View v = board.getView();
        assertTrue(board instanceof LeaderboardFragment);
        // The weekly list loads first. The wait ends once the bar is hidden and the first podium
        // place shows the top weekly amount.
        waitFor(() -> v.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && text(v, R.id.firstTV).equals("BDT700"));
        assertEquals(List.of("1 Rahim Uddin BDT700", "2 Karima Akter BDT550"), rows(v, R.id.leader_recyclerView, 2));
        // With only two weekly entries, the third podium place shows the BDT---- placeholder.
        assertEquals("BDT550 BDT----", text(v, R.id.secondTV) + " " + text(v, R.id.thirdTV));

        // the all-time list fills when its reply comes; its podium is drawn when its tab is chosen
        click(v.findViewById(R.id.leader_all_timebtn));
        // The first all-time click only checks the list. The all-time podium is checked after
        // going to the weekly tab and back, once its data has arrived.
        assertEquals(List.of("1 Jamal Hossain BDT1500", "2 Rahim Uddin BDT1200", "3 Karima Akter BDT550"),
                rows(v, R.id.leader_recyclerView, 3));
        click(v.findViewById(R.id.leader_this_weekbtn));
        assertEquals(2, rows(v, R.id.leader_recyclerView, 2).size());
        // Returning to the weekly tab redraws the weekly podium, so the third place is empty
        // again.
        assertEquals("BDT----", text(v, R.id.thirdTV));
        click(v.findViewById(R.id.leader_all_timebtn));
        assertEquals("BDT1500 BDT1200 BDT550", text(v, R.id.firstTV) + " " + text(v, R.id.secondTV) + " " + text(v, R.id.thirdTV));
        // The chosen tab's label takes the clicked color and the other label the unclicked one.
        assertEquals(home.getColor(R.color.clicked_button_text_color), ((TextView) v.findViewById(R.id.leader_all_timebtn)).getCurrentTextColor());
        assertEquals(home.getColor(R.color.unclicked_button_text_color), ((TextView) v.findViewById(R.id.leader_this_weekbtn)).getCurrentTextColor());

        // a failed request (the stored token is no longer accepted) shows the connection toast
        backend.reset();
        // Leaving the Leaders tab and opening it again makes a new request, and that request
        // fails.
        tab(R.id.action_home_page);
        tab(R.id.action_leader_board);
        waitFor(() -> "আপনার ইন্টারনেট সংযোগ পরীক্ষা করুন".equals(ShadowToast.getTextOfLatestToast()));
    }
}
