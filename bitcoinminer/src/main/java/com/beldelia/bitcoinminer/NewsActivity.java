/*
 * Only sets the action-bar title; no content view is set, so the screen stays empty.
 */
package com.beldelia.bitcoinminer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The drawer's News screen. The app names no news source, so it is a plain screen.
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("News");
    }
}
