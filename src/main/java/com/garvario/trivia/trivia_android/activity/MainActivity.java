/*
 * Opens LoginActivity and finishes at once, so this activity shows nothing and Back from the login
 * screen does not return to it.
 */
package com.garvario.trivia.trivia_android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garvario.trivia.trivia_android.LoginActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
