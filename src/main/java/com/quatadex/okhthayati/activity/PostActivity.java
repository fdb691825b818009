/*
 * Hosts the single-post screen by placing PostActivityFragment as the whole content view.
 */
package com.quatadex.okhthayati.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quatadex.okhthayati.fragment.PostActivityFragment;

/**
 * Shows one post with its comments; PostActivityFragment reads the post from this intent's extras.
 */
public class PostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation the fragment manager restores the fragment on its own; adding it again
        // would put a second copy on screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PostActivityFragment())
                    .commit();
        }
    }
}
