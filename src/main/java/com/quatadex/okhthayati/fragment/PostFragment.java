/*
 * The shared base of the four post lists. Each inflates fragment_posts, takes its hosting activity
 * as mCallback when it attaches, and must implement getPostsFromLocalDataStore, which
 * MainActivity.onPostAdd calls on every list after the pin changes. Rows report user actions
 * through mCallback.userEvent.
 */
package com.quatadex.okhthayati.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatadex.okhthayati.R;

/**
 * Base of the post lists: a RecyclerView of posts, and the hosting activity as mCallback for the
 * user events that the rows report.
 */
public abstract class PostFragment extends Fragment {

    public UserEventListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posts, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement UserEventListener;
        // MainActivity implements it.
        mCallback = (UserEventListener) context;
    }

    /**
     * Each list rereads the posts from the local datastore with its own filter and order.
     */
    public abstract void getPostsFromLocalDataStore();

    public interface UserEventListener {
        /**
         * i is the amount added to the current user's adValue in MainActivity.
         */
        void userEvent(int i);
    }
}
