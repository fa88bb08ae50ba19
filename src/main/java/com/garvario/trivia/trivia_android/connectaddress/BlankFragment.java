/*
 * Inflates the fragment_blank layout and builds a token preferences helper from the Facebook SDK
 * application context, then asks it for the stored access token each time the view is created.
 */
package com.garvario.trivia.trivia_android.connectaddress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.garvario.trivia.trivia_android.R;
import com.garvario.trivia.trivia_android.prefs.TokenPrefs;

public class BlankFragment extends Fragment {

    private TokenPrefs session;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        // The helper is rebuilt on every view creation, so no helper instance outlives a view.
        session = new TokenPrefs(FacebookSdk.getApplicationContext());
        session.getAccessToken();



        return view;
    }

}
