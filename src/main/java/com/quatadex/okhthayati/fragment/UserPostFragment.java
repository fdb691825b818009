/*
 * Lists, newest first, only the locally pinned posts whose user field points at the current Parse
 * user. The query reads the pinPost label of the local datastore when the view is ready and on
 * every resume. It refills, in place, the list shared with the adapter.
 */
package com.quatadex.okhthayati.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quatadex.okhthayati.R;
import com.quatadex.okhthayati.adaper.list.PostAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class UserPostFragment extends PostFragment {

    private PostAdapter postAdapter;
    private List<ParseObject> posts = new ArrayList<>();

    public UserPostFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView postChatRecyclerView = getView().findViewById(R.id.postChatRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        postChatRecyclerView.setLayoutManager(layoutManager);
        postAdapter = new PostAdapter(posts, this);
        postChatRecyclerView.setAdapter(postAdapter);
        // The first appearance queries here and again in onResume, and each run fully replaces the
        // list.
        getPostsFromLocalDataStore();
    }

    @Override
    public void getPostsFromLocalDataStore() {
        ParseQuery<ParseObject> localQuery = ParseQuery.getQuery("Post");
        localQuery.fromPin("pinPost");
        localQuery.whereNotEqualTo("isDeleted", true);
        localQuery.addDescendingOrder("createdAt");
        // The match compares against the user at query time, so posts saved under another login
        // are left out. A post created through AddPostFragment stores this same current user.
        localQuery.whereEqualTo("user", ParseUser.getCurrentUser());
        localQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> posts, ParseException e) {
                if (e == null) {
                    UserPostFragment.this.posts.clear();
                    UserPostFragment.this.posts.addAll(posts);
                    // Results are copied into the list even when detached, but the adapter is
                    // notified only while the fragment is added. An error leaves the list
                    // unchanged.
                    if (isAdded()) postAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getPostsFromLocalDataStore();
    }
}
