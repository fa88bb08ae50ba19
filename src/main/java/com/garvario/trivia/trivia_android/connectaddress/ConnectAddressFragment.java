/*
 * Inflates the friends layout, reads two JSON strings from shared preferences and turns each into
 * a List<Friend> with Gson. One list goes to a RankListAdapter and the other to an InviteAdapter.
 * The lists are read once per onCreateView, so data saved later appears only when the view is
 * built again.
 */
package com.garvario.trivia.trivia_android.connectaddress;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvario.trivia.trivia_android.InviteAdapter;
import com.garvario.trivia.trivia_android.R;
import com.garvario.trivia.trivia_android.RankListAdapter;
import com.garvario.trivia.trivia_android.model.Friend;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Shows the lists ConnectFriendsFragment.saveFriendLists stored in the "friendlist" preferences:
 * the friends ranked, and the other contacts with an invite button.
 */
public class ConnectAddressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_friends_list, group, false);

        SharedPreferences prefs = FacebookSdk.getApplicationContext().getSharedPreferences("friendlist", Context.MODE_PRIVATE);
        // The anonymous TypeToken subclass keeps the generic type List<Friend> at run time, which
        // Gson needs in order to build Friend objects rather than plain maps.
        Type listType = new TypeToken<List<Friend>>() {
        }.getType();
        // The default "[]" makes a missing key give an empty list, so each adapter gets a list
        // rather than null before anything has been saved.
        List<Friend> friends = new Gson().fromJson(prefs.getString("friends", "[]"), listType);
        List<Friend> nonFriends = new Gson().fromJson(prefs.getString("nonFriends", "[]"), listType);

        RecyclerView friendsList = view.findViewById(R.id.friendsList);
        friendsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        friendsList.setAdapter(new RankListAdapter(friends, getActivity()));

        RecyclerView nonFriendsList = view.findViewById(R.id.nonFriendsList);
        nonFriendsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        nonFriendsList.setAdapter(new InviteAdapter(nonFriends, getActivity()));

        return view;
    }
}
