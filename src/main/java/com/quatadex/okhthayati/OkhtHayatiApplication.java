/*
 * Sets up the Parse client once per process from the parse_* string resources, with the local
 * datastore on, and makes sure the current automatic user has a server id before posts and
 * comments point at it.
 */
package com.quatadex.okhthayati;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseUser;

/**
 * Connects to the Parse server named by the parse_* string resources, with the local datastore on,
 * and gives every install an automatic user.
 */
public class OkhtHayatiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any other Parse call in the app; the lists read the local datastore,
        // which enableLocalDataStore turns on here.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        // After this, ParseUser.getCurrentUser() returns an anonymous user instead of null, so the
        // next line can call getObjectId on it.
        ParseUser.enableAutomaticUser();
        // Posts and comments point at the current user, so it is signed up on the server first.
        if (ParseUser.getCurrentUser().getObjectId() == null) {
            // Runs in the background; AppTest waits for the object id to appear before each test.
            ParseUser.getCurrentUser().saveInBackground();
        }
    }
}
