/*
 * Lets the user share phone contacts so the server can report which of them are users. The connect
 * button opens an education dialog, contact permissions are requested, and a granted result starts
 * a background task that reads the phone book into the shared contactList and posts it to the
 * import endpoint. The server's result array is split by its status flag into friends and
 * nonFriends, both stored as JSON in shared preferences; then the connect flag is set and the view
 * is replaced by ConnectAddressFragment. A denied result can offer a retry dialog. onCreateView
 * must run first, because it reads the token and user id and creates the lists every later step
 * uses.
 */
package com.garvario.trivia.trivia_android.connectaddress;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.garvario.trivia.trivia_android.Contact;
import com.garvario.trivia.trivia_android.PrivacyPolicyActivity;
import com.garvario.trivia.trivia_android.R;
import com.garvario.trivia.trivia_android.database.DatabaseAccess;
import com.garvario.trivia.trivia_android.model.Friend;
import com.garvario.trivia.trivia_android.prefs.AddressFlagPrefs;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that drives the contact import, from the permission dialogs through the upload to storing
 * the sorted friend lists.
 */
public class ConnectFriendsFragment extends Fragment {

    /**
     * Filled only by parseFriendsResponse: entries whose server status is true go to friends, all
     * others to nonFriends.
     */
    public List<Friend> friends, nonFriends;
    Button connectButton;
    private TokenPrefs tokenPrefs;
    private AddressFlagPrefs addressFlagPrefs;
    private ProgressBar progressBar;
    /**
     * Both are set once in onCreateView and reused by uploadContacts for the request body and the
     * Authorization header.
     */
    private String userId = "", accessToken = "";
    private TextView promoView, helpView, legalView;
    private String importURL = "https://prod-user.trivia-service.example/api/v2/user/import-phone-number";
    /**
     * HTML markup that onCreateView renders into promoView through Html.fromHtml.
     */
    private String promoText = "<b><font color=\"#ed1e79\"><big><big>Connect</big></big></b> </font><font color=\"#502499\">with your friends on</font><br>\n" +
            "  <b><font color=\"#502499\">TriviaStar</font></b>.<font color=\"#502499\"> See their status during the</font><br>\n" +
            "  <font color=\"#502499\">game and more secret friend features</font><br>\n" +
            "  <b><font color=\"#ed1e79\"><big><big>Coming soon !</big></big></font></b>";

    /**
     * Static, so the list is shared by every instance of this fragment; onCreateView replaces it
     * with a new empty list each time a view is built.
     */
    public static List<Contact> contactList;

    /**
     * Replaces whatever fills frame_container with a new ConnectAddressFragment without a back
     * stack entry; saveFriendLists calls this just before switchToFragment replaces the same
     * container again.
     */
    private void showMainFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_container, new ConnectAddressFragment());
        ft.commit();
    }

    /**
     * Runs on the AsyncTask's background thread, so it may block on the content resolver. One
     * Contact is added per phone-number row, so a person with two numbers yields two entries with
     * the same name; the image field is always the same fixed text.
     */
    private void loadPhoneContacts() {
        // A second connect in the same view reads the phone book again from an empty list.
        contactList.clear();
        StringBuilder nameContacts = new StringBuilder();
        String name = "", phoneNumber = "";

        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        String ID;
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // HAS_PHONE_NUMBER is read as text and parsed, so only contacts with a value above
                // 0 cost a second query.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // The selection argument limits the phone rows to the current contact id.
                    Cursor pCur = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ID}, null);
                    while (pCur.moveToNext()) {
                        phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        nameContacts.append(name).append(": ").append(phoneNumber).append("\n");

                        Contact contact = new Contact(name, phoneNumber, "No profile image");
                        contactList.add(contact);
                    }

                    pCur.close();
                }
            }
        }
        cursor.close();
    }

    /**
     * Both branches send the same request under code 10, the code onRequestPermissionsResult
     * checks, so the rationale test does not change what is asked.
     */
    private void requestContactPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS) &&
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_CONTACTS)) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                    10);
        } else {

            requestPermissions(
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                    10);
            // The permission request above returns asynchronously, also when both permissions
            // were already granted; onRequestPermissionsResult then starts the loading.
        }
    }

    /**
     * Called from the Volley response listener on the main thread. clear removes every key in the
     * friendlist file first, so only the two freshly serialized lists remain; commit writes
     * synchronously before the toast and the fragment change.
     */
    private void saveFriendLists() {
        SharedPreferences prefs = FacebookSdk.getApplicationContext().getSharedPreferences("friendlist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.clear();

        editor.putString("friends", new Gson().toJson(friends));
        editor.putString("nonFriends", new Gson().toJson(nonFriends));

        editor.commit();
        Toast.makeText(FacebookSdk.getApplicationContext(), "Phone Contacts Loaded", Toast.LENGTH_LONG).show();

        showMainFragment();

        enableContactSync();
        switchToFragment(new ConnectAddressFragment());
    }

    /**
     * Builds a body shaped like
     * {"UserID":{"user_ID":"42"},"Contacts":[{"name":"Ann","phone_number":"555"}]}. It only
     * enqueues the request; the result comes back later through the listeners.
     */
    private void uploadContacts() {
        JSONObject userObj = new JSONObject(), contactsObj = new JSONObject();
        JSONArray contactsArray = new JSONArray();

        try {
            userObj.put("user_ID", userId);
        } catch (Exception e) {
        }

        // An exception here stops the loop, so the contacts before the failing one are still sent.
        try {
            for (Contact contact : contactList) {
                JSONObject object = new JSONObject();
                object.put("name", contact.getName());
                object.put("phone_number", contact.getPhoneNumber());
                contactsArray.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            contactsObj.put("UserID", userObj);
            contactsObj.put("Contacts", contactsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("JSONObject contactsObj:", contactsObj.toString());

        // Volley delivers both listeners on the main thread, which is why they can touch the
        // progress bar and show toasts.
        Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.POST, importURL, contactsObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("RESPONSE", response.toString());
                        // The body is compared as exact text, so only a result array with nothing
                        // in it takes this branch; any other body goes to parseFriendsResponse.
                        if (response.toString().equals("{\"result\":[]}")) {
                            Toast.makeText(FacebookSdk.getApplicationContext(), "You don't have any contacts in phone memory", Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        } else
                            parseFriendsResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(FacebookSdk.getApplicationContext(), "আপনার ইন্টারনেট সংযোগ পরীক্ষা করুন", Toast.LENGTH_LONG).show();
                    }
                }) {


            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };

        // Each attempt may take up to 90000 milliseconds before it times out.
        jsonObjReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 90000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 90000;
            }

            // Throwing ends the request, so a failed upload reaches the error listener instead of
            // being sent again.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                error.printStackTrace();
                throw error;
            }
        });
        try {

            // A new request queue is created for each upload, built on the application context
            // rather than the activity.
            // Its threads stop once the upload is done.
            RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
            queue.addRequestFinishedListener(finished -> queue.stop());
            queue.add(jsonObjReq);

        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@trivia-service.example"});
        startActivity(intent);
    }

    /**
     * Stores a persistent flag in AddressFlagPrefs marking that contacts have been connected.
     */
    private void enableContactSync() {
        addressFlagPrefs.setConnectAddressFlag(true);
    }

    /**
     * getUsers().get(0) requires at least one stored user; with an empty list it throws and the
     * view is never returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_connect_address, group, false);
        connectButton = view.findViewById(R.id.connect_address_btn);
        progressBar = view.findViewById(R.id.ConnectAddressprogressBar);

        promoView = view.findViewById(R.id.addMenuTv);
        promoView.setText(Html.fromHtml(promoText));
        helpView = view.findViewById(R.id.getHelp);
        legalView = view.findViewById(R.id.legal);
        TextView reviewView = view.findViewById(R.id.reviewUs);
        tokenPrefs = new TokenPrefs(FacebookSdk.getApplicationContext());
        accessToken = tokenPrefs.getAccessToken();
        userId = new DatabaseAccess(FacebookSdk.getApplicationContext()).getUsers().get(0).getUserId();

        addressFlagPrefs = new AddressFlagPrefs(FacebookSdk.getApplicationContext());
        addressFlagPrefs.isConnectAddressFlag();

        // These lists are recreated with every view, so data from an earlier view of this fragment
        // is dropped.
        contactList = new ArrayList<>();
        friends = new ArrayList<>();
        nonFriends = new ArrayList<>();

        setupConnectButton();
        setupHelpButton();
        setupLegalButton();
        return view;
    }

    public void setupConnectButton() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPermissionEducationDialog();
            }
        });
    }


    /**
     * Only grantResults[0] is checked, which is READ_CONTACTS because it is first in every
     * request; for example a result of granted then denied still starts the loading.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            new ContactsLoadTask().execute();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The retry dialog appears only when the system would still show a rationale, so after
            // the user chose not to be asked again nothing is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)
                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                showPermissionDeniedDialog();
            }
        }
    }

    public void setupHelpButton() {
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail();
            }
        });
    }

    public void setupLegalButton() {
        legalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FacebookSdk.getApplicationContext(), PrivacyPolicyActivity.class));
            }
        });
    }

    /**
     * Acts only when the target is not already added; exceptions, such as those from getActivity
     * returning null after the fragment is detached, are printed and dropped.
     */
    public void switchToFragment(Fragment fragment) {
        try {
            if (!fragment.isAdded()) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                onDestroy();
                transaction.remove(this);

                transaction.replace(R.id.frame_container, fragment);

                // The back stack entry lets the back button undo this replacement.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it; Retry runs requestContactPermissions
     * again, whose result returns to onRequestPermissionsResult.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View dialogView = inflater.inflate(R.layout.permission_dialogbox, null);

        TextView tv_title = dialogView.findViewById(R.id.title);
        TextView bodyMsg = dialogView.findViewById(R.id.body_message);

        Animation animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.expand_in);
        bodyMsg.setAnimation(animation);

        dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                requestContactPermissions();
            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);

        dialogBuilder.show();
    }

    /**
     * Shown from the connect button before any system permission prompt; the user must choose
     * Accept or Decline.
     */
    public void showPermissionEducationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View dialogView = inflater.inflate(R.layout.permission_education_dialogbox, null);

        TextView tv_title = dialogView.findViewById(R.id.title);
        TextView bodyMsg = dialogView.findViewById(R.id.body_message);

        Animation animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.expand_in);
        bodyMsg.setAnimation(animation);

        dialogBuilder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // When both permissions are missing the request goes out directly; otherwise it
                // goes through requestContactPermissions, which sends the same request, so either
                // way the result reaches onRequestPermissionsResult with code 10.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                            10);
                else
                    requestContactPermissions();
            }
        });

        dialogBuilder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);

        dialogBuilder.show();
    }

    /**
     * Moves the blocking phone-book read and the request setup off the main thread; the network
     * answer arrives later through Volley, so onPostExecute has nothing to do.
     */
    private class ContactsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The bar is hidden only on an empty server result, after a successful parse, on a
            // request error, or when enqueueing throws.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadPhoneContacts();
            uploadContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Each result entry becomes a Friend whose status is the boolean turned into text, so
     * {"status":true} gives "true" and lands in friends, false in nonFriends. A missing key makes
     * getString or getBoolean throw, which ends the loop before saveFriendLists, so nothing is
     * stored.
     */
    public void parseFriendsResponse(JSONObject response) {
        if (!response.toString().isEmpty()) {
            try {

                JSONArray resultsArray = response.getJSONArray("result");

                for (int i = 0; i < resultsArray.length(); i++) {
                    JSONObject object = resultsArray.getJSONObject(i);

                    String userID, userFullName, userPhoneNumber, userTotalAmount, userPiFileName, status;

                    userID = object.getString("user_id");
                    userFullName = object.getString("user_full_name");
                    userPhoneNumber = object.getString("user_phone_number");
                    userTotalAmount = object.getString("user_total_amount");
                    userPiFileName = object.getString("user_pi_file_name");
                    status = "" + object.getBoolean("status");

                    Friend friend = new Friend(userID, userFullName, userPhoneNumber, userTotalAmount, userPiFileName, status);

                    if (status.equals("true"))
                        friends.add(friend);
                    else
                        nonFriends.add(friend);
                }

                // Storing happens once after the whole array is sorted, so the preferences never
                // hold a partly filled list.
                saveFriendLists();
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
