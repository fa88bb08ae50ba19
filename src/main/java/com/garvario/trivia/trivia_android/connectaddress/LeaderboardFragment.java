/*
 * Displays a leaderboard with two tabs, weekly and all time, whose rows come from two GET requests
 * carrying a bearer token; the top three rows also fill a podium of labels and circular images.
 * onCreateView binds the views, reads the token, starts both loads and attaches an adapter over
 * the weekly list. Each successful response fills its list in place, notifies whichever adapter is
 * current and redraws the podium. The tab buttons set selectedPeriod, which refreshAdapter,
 * updateTopThree and updateTabButtons all read to choose a list and a style, so it must be set
 * before they run.
 */
package com.garvario.trivia.trivia_android.connectaddress;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.facebook.FacebookSdk;
import com.garvario.trivia.trivia_android.Contact;
import com.garvario.trivia.trivia_android.R;
import com.garvario.trivia.trivia_android.RankTableAdapter;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardFragment extends Fragment {
    /**
     * The tab buttons' look follows selectedPeriod through updateTabButtons.
     */
    public Button thisWeekButton, allTimeButton;
    /**
     * Podium slots: index 0, 1 and 2 of the selected list map to first, second and third.
     */
    public CircleImageView firstPlaceImage, secondPlaceImage, thirdPlaceImage;
    public TextView  firstPlaceText, secondPlaceText, thirdPlaceText;
     public RecyclerView leaderboardList;
     /**
      * Replaced by refreshAdapter on every tab click; both response callbacks notify whichever
      * instance is held when they arrive.
      */
     private RecyclerView.Adapter adapter;
    /**
     * Reassigned by each loader call. An adapter keeps the list instance it was built with, so
     * this field and the shown rows match only while the list has not been reassigned since that
     * adapter was built.
     */
    private List<Contact> weeklyEntries;
    private List<Contact> allTimeEntries;
    /**
     * 0 means weekly and 1 means all time. updateTopThree and updateTabButtons treat any nonzero
     * value as all time, while refreshAdapter rebuilds only for exactly 0 or 1.
     */
    private int selectedPeriod ;
    private String weeklyUrl = "https://prod-user.leaderboard-service.example/api/v2/user/leaderboard/weekly";
    private String allTimeUrl = "https://prod-user.leaderboard-service.example/api/v2/user/leaderboard/all";
    public ProgressBar progressBar;
    /**
     * Read once in onCreateView; both header builders read this field when their request is sent.
     */
    private String authToken;
    private TokenPrefs session;

    /**
     * Gives exactly one tab the clicked drawable and text color and resets the other to the
     * unclicked look, so repeated calls give the same result.
     */
    public void updateTabButtons(){
        if(selectedPeriod==0){
            thisWeekButton.setBackgroundResource(R.drawable.custom_clicked_button_design);
            thisWeekButton.setTextColor(getResources().getColor(R.color.clicked_button_text_color));
            allTimeButton.setBackgroundResource(R.drawable.custom_unclicked_button_design);
            allTimeButton.setTextColor(getResources().getColor(R.color.unclicked_button_text_color));
        }
        else{
            allTimeButton.setBackgroundResource(R.drawable.custom_clicked_button_design);
            allTimeButton.setTextColor(getResources().getColor(R.color.clicked_button_text_color));
            thisWeekButton.setBackgroundResource(R.drawable.custom_unclicked_button_design);
            thisWeekButton.setTextColor(getResources().getColor(R.color.unclicked_button_text_color));
        }


    }
    /**
     * Shows the progress bar, creates a fresh list, then queues a GET on its own request queue.
     * The list is filled later, on the response, so it is still empty when this method returns.
     */
    void loadAllTimeEntries() {
       progressBar.setVisibility(View.VISIBLE);
        allTimeEntries = new ArrayList<>();
        allTimeEntries.clear();

        // GET request
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, allTimeUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The body must be an object with a "result" array, and each element needs
                    // Money, Name and Image keys. A missing key throws JSONException, which ends
                    // parsing; entries added before that stay in the list, but the adapter is not
                    // notified.
                    JSONArray infoListJON = response.getJSONArray("result");

                    // Server order is kept without sorting, so element 0 becomes first place on
                    // the podium.
                    for (int i = 0; i < infoListJON.length(); i++) {
                        JSONObject fetchedUser = infoListJON.getJSONObject(i);

                        String credit = fetchedUser.getString("Money");
                        String username = fetchedUser.getString("Name");
                        String imageString = fetchedUser.getString("Image");

                        Contact cont1 = new Contact(username, credit, imageString);
                        allTimeEntries.add(cont1);
                    }

                    // This is whichever adapter is current when the response arrives, not
                    // necessarily one built on allTimeEntries. The podium is redrawn for the tab
                    // shown, so an all-time tab chosen before this reply gets its podium.
                    adapter.notifyDataSetChanged();
                    updateTopThree();

                    // Both loads share this one progress bar, so whichever response finishes first
                    // hides it, even while the other request is still pending.
                    progressBar.setVisibility(View.GONE);
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                // On any network or HTTP error the list stays empty and a long toast is shown.
                // Using the application context means the toast does not depend on the fragment
                // still being attached.
                Toast.makeText(FacebookSdk.getApplicationContext(),"আপনার ইন্টারনেট সংযোগ পরীক্ষা করুন",Toast.LENGTH_LONG).show();
            }
        })
        {
            // Headers are rebuilt for each request from authToken, which onCreateView reads once. A token
            // stored later is not sent until the view is created again.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Content-Type", "application/json");
                headerMap.put("Authorization", "Bearer " + authToken);

                return headerMap;
            }
        };
        // Each load creates and starts a new queue. getActivity() must return an activity here, so
        // a load may start only while the fragment is attached.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The queue's threads stop once its one request is done.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }

    /**
     * Same flow as loadAllTimeEntries: on success it also redraws the podium, for the tab shown
     * (weekly is the tab shown first).
     */
    void loadWeeklyEntries() {
        progressBar.setVisibility(View.VISIBLE);
        // Must run before a weekly adapter is built, since that adapter captures whichever
        // instance this field holds at that moment.
        weeklyEntries = new ArrayList<>();
        weeklyEntries.clear();

        // GET request
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, weeklyUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray infoListJON = response.getJSONArray("result");

                    for (int i = 0; i < infoListJON.length(); i++) {
                        JSONObject fetchedUser = infoListJON.getJSONObject(i);

                        String credit = fetchedUser.getString("Money");
                        String username = fetchedUser.getString("Name");
                        String imageString = fetchedUser.getString("Image");

                        Contact cont1 = new Contact(username, credit, imageString);
                        weeklyEntries.add(cont1);
                    }

                    // As in the all-time callback, this notifies the current adapter, which may be
                    // the all-time one if that tab was chosen first.
                    adapter.notifyDataSetChanged();
                    updateTopThree();
                    progressBar.setVisibility(View.GONE);
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(FacebookSdk.getApplicationContext(),"আপনার ইন্টারনেট সংযোগ পরীক্ষা করুন",Toast.LENGTH_LONG).show();
            }
        })
    {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-Type", "application/json");
            headerMap.put("Authorization", "Bearer " + authToken);

            return headerMap;
        }
    };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The queue's threads stop once its one request is done.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }
    /**
     * Redraws the podium first, then builds a new adapter over the selected list. Because that
     * list is the instance the loaders filled, rows already received appear at once, without
     * another request.
     */
    public void refreshAdapter(){
        updateTopThree();
        if(selectedPeriod==0)
        {
            adapter = new RankTableAdapter(weeklyEntries,getActivity());
            leaderboardList.setAdapter(adapter);
        }
        else if(selectedPeriod==1)
        {
            adapter = new RankTableAdapter(allTimeEntries,getActivity());
            leaderboardList.setAdapter(adapter);
        }
        leaderboardList.setHasFixedSize(true);
    }
    /**
     * Puts every slot back to a "BDT ----" label and the progressbar_states drawable. Without
     * this, slots with no entry would keep values drawn for the other tab or an earlier response.
     */
    public void resetTopThree(){
        firstPlaceText.setText(Html.fromHtml("<small>BDT</small>----"));
        firstPlaceImage.setImageResource(R.drawable.progressbar_states);
        secondPlaceText.setText(Html.fromHtml("<small>BDT</small>----"));
        secondPlaceImage.setImageResource(R.drawable.progressbar_states);
        thirdPlaceText.setText(Html.fromHtml("<small>BDT</small>----"));
        thirdPlaceImage.setImageResource(R.drawable.progressbar_states);
    }
    // Shows up to three leading entries of the selected period
    public void updateTopThree(){
        // Runs before the size checks, so each path below starts from three placeholder slots.
        resetTopThree();
        if(selectedPeriod==0){

            // An empty list, whether because no reply has arrived, the request failed or the
            // result was empty, leaves all three slots in their reset state.
            if(weeklyEntries.size()==0)
                return;
            // With one entry only the first slot is filled. With two entries the first and second
            // are filled and the third keeps its placeholder. Three or more entries take the final
            // branch.
            if(weeklyEntries.size()==1){
                firstPlaceText.setText(Html.fromHtml("<small>BDT</small>"+ weeklyEntries.get(0).getAmount()));
                // fit and centerCrop scale the image to the circular view. The same drawable is
                // shown while the image loads and if it fails.
                RequestCreator firstImage = Picasso.get().load(weeklyEntries.get(0).getProfileImage());
                firstImage.fit();
                firstImage.centerCrop();
                firstImage.placeholder(R.drawable.progressbar_states);
                firstImage.error(R.drawable.progressbar_states);
                firstImage.into(firstPlaceImage);
            }
           else if(weeklyEntries.size()==2){
                firstPlaceText.setText(Html.fromHtml("<small>BDT</small>"+ weeklyEntries.get(0).getAmount()));
                RequestCreator firstImage = Picasso.get().load(weeklyEntries.get(0).getProfileImage());
                firstImage.fit();
                firstImage.centerCrop();
                firstImage.placeholder(R.drawable.progressbar_states);
                firstImage.error(R.drawable.progressbar_states);
                firstImage.into(firstPlaceImage);
                secondPlaceText.setText(Html.fromHtml("<small>BDT</small>"+ weeklyEntries.get(1).getAmount()));
                RequestCreator secondImage = Picasso.get().load(weeklyEntries.get(1).getProfileImage());
                secondImage.fit();
                secondImage.centerCrop();
                secondImage.placeholder(R.drawable.progressbar_states);
                secondImage.error(R.drawable.progressbar_states);
                secondImage.into(secondPlaceImage);
            }
            else{
                // Any size of 3 or more lands here; entries past index 2 appear only in the list,
                // not on the podium.
                firstPlaceText.setText(Html.fromHtml("<small>BDT</small>"+ weeklyEntries.get(0).getAmount()));
                RequestCreator firstImage = Picasso.get().load(weeklyEntries.get(0).getProfileImage());
                firstImage.fit();
                firstImage.centerCrop();
                firstImage.placeholder(R.drawable.progressbar_states);
                firstImage.error(R.drawable.progressbar_states);
                firstImage.into(firstPlaceImage);
                secondPlaceText.setText(Html.fromHtml("<small>BDT</small>"+ weeklyEntries.get(1).getAmount()));
                RequestCreator secondImage = Picasso.get().load(weeklyEntries.get(1).getProfileImage());
                secondImage.fit();
                secondImage.centerCrop();
                secondImage.placeholder(R.drawable.progressbar_states);
                secondImage.error(R.drawable.progressbar_states);
                secondImage.into(secondPlaceImage);

                thirdPlaceText.setText(Html.fromHtml("<small>BDT</small>"+ weeklyEntries.get(2).getAmount()));
                RequestCreator thirdImage = Picasso.get().load(weeklyEntries.get(2).getProfileImage());
                thirdImage.fit();
                thirdImage.centerCrop();
                thirdImage.placeholder(R.drawable.progressbar_states);
                thirdImage.error(R.drawable.progressbar_states);
                thirdImage.into(thirdPlaceImage);
            }
        } else  {

            if(allTimeEntries.size()==0)
                return;
            if(allTimeEntries.size()==1){
                firstPlaceText.setText(Html.fromHtml("<small>BDT</small>"+allTimeEntries.get(0).getAmount()));
                RequestCreator firstImage = Picasso.get().load(allTimeEntries.get(0).getProfileImage());
                firstImage.fit();
                firstImage.centerCrop();
                firstImage.placeholder(R.drawable.progressbar_states);
                firstImage.error(R.drawable.progressbar_states);
                firstImage.into(firstPlaceImage);
            }
            else if(allTimeEntries.size()==2){
                firstPlaceText.setText(Html.fromHtml("<small>BDT</small>"+allTimeEntries.get(0).getAmount()));
                RequestCreator firstImage = Picasso.get().load(allTimeEntries.get(0).getProfileImage());
                firstImage.fit();
                firstImage.centerCrop();
                firstImage.placeholder(R.drawable.progressbar_states);
                firstImage.error(R.drawable.progressbar_states);
                firstImage.into(firstPlaceImage);
                secondPlaceText.setText(Html.fromHtml("<small>BDT</small>"+allTimeEntries.get(1).getAmount()));
                RequestCreator secondImage = Picasso.get().load(allTimeEntries.get(1).getProfileImage());
                secondImage.fit();
                secondImage.centerCrop();
                secondImage.placeholder(R.drawable.progressbar_states);
                secondImage.error(R.drawable.progressbar_states);
                secondImage.into(secondPlaceImage);
            }
            else{
                firstPlaceText.setText(Html.fromHtml("<small>BDT</small>"+allTimeEntries.get(0).getAmount()));
                RequestCreator firstImage = Picasso.get().load(allTimeEntries.get(0).getProfileImage());
                firstImage.fit();
                firstImage.centerCrop();
                firstImage.placeholder(R.drawable.progressbar_states);
                firstImage.error(R.drawable.progressbar_states);
                firstImage.into(firstPlaceImage);
                secondPlaceText.setText(Html.fromHtml("<small>BDT</small>"+allTimeEntries.get(1).getAmount()));
                RequestCreator secondImage = Picasso.get().load(allTimeEntries.get(1).getProfileImage());
                secondImage.fit();
                secondImage.centerCrop();
                secondImage.placeholder(R.drawable.progressbar_states);
                secondImage.error(R.drawable.progressbar_states);
                secondImage.into(secondPlaceImage);

                thirdPlaceText.setText(Html.fromHtml("<small>BDT</small>"+allTimeEntries.get(2).getAmount()));
                RequestCreator thirdImage = Picasso.get().load(allTimeEntries.get(2).getProfileImage());
                thirdImage.fit();
                thirdImage.centerCrop();
                thirdImage.placeholder(R.drawable.progressbar_states);
                thirdImage.error(R.drawable.progressbar_states);
                thirdImage.into(thirdPlaceImage);
            }
        }

    }
    /**
     * The view starts on the weekly tab. Both loaders must run before the adapter is built,
     * because they assign the list objects their callbacks fill. The adapter built below therefore
     * wraps the same weeklyEntries instance the weekly response fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leader_board, container, false);


        // Set before anything reads it, so the first list, podium and tab style are the weekly
        // ones.
        selectedPeriod = 0;
        session = new TokenPrefs(FacebookSdk.getApplicationContext());
        // Read before the loads start. The header builders read the field, not the preferences, so
        // a token stored later is not picked up here.
        authToken = session.getAccessToken();
        thisWeekButton = (Button) v.findViewById(R.id.leader_this_weekbtn);
        allTimeButton = (Button) v.findViewById(R.id.leader_all_timebtn);
        leaderboardList = (RecyclerView) v.findViewById(R.id.leader_recyclerView);
        // refreshAdapter calls setHasFixedSize again after each adapter swap.
        leaderboardList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        leaderboardList.setLayoutManager(layoutManager);
        firstPlaceText = (TextView) v.findViewById(R.id.firstTV);
        secondPlaceText = (TextView) v.findViewById(R.id.secondTV);
        thirdPlaceText = (TextView) v.findViewById(R.id.thirdTV);
        firstPlaceImage = (CircleImageView) v.findViewById(R.id.firstIV);
        secondPlaceImage = (CircleImageView) v.findViewById(R.id.secondIV);
        thirdPlaceImage = (CircleImageView) v.findViewById(R.id.thirdIV);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        loadWeeklyEntries();
        loadAllTimeEntries();


        adapter = new RankTableAdapter(weeklyEntries,getActivity());
        leaderboardList.setAdapter(adapter);
                // Both lists were just created empty, so this call only draws the reset podium;
                // the responses redraw it once data arrives.
                updateTopThree();

        // Listeners are attached last, after the adapter and podium fields they use have been set.
        setWeeklyClickListener();
        setAllTimeClickListener();


        return v;
    }

    /**
     * The click sets selectedPeriod to 1 before refreshAdapter and updateTabButtons run, because
     * both read it to choose the all-time list and style.
     */
    public void setAllTimeClickListener(){
        allTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPeriod=1;
                refreshAdapter();
                updateTabButtons();

            }

        });
    }

    /**
     * Mirrors the all-time listener with selectedPeriod 0; clicking the tab that is already
     * selected still rebuilds the adapter and redraws the podium.
     */
    public void setWeeklyClickListener(){
        thisWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedPeriod=0;

                refreshAdapter();
                updateTabButtons();

            }

        });
    }
}
