/*
 * Lists the locally pinned posts, newest first, in a RecyclerView and reloads them from the local
 * datastore each time the fragment resumes. The adapter is built once over the posts list. Every
 * load replaces that list's contents in place, so the adapter keeps reading the same object.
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

import java.util.ArrayList;
import java.util.List;

public class NewPostsFragment extends PostFragment {

    private PostAdapter postAdapter;
    private List<ParseObject> posts = new ArrayList<>();

    public NewPostsFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView postChatRecyclerView = getView().findViewById(R.id.postChatRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        postChatRecyclerView.setLayoutManager(layoutManager);
        postAdapter = new PostAdapter(posts, this);
        postChatRecyclerView.setAdapter(postAdapter);
    }

    @Override
    public void getPostsFromLocalDataStore() {
        ParseQuery<ParseObject> localQuery = ParseQuery.getQuery("Post");
        localQuery.fromPin("pinPost");
        // This condition keeps posts that have no isDeleted value as well as those where it is
        // false.
        localQuery.whereNotEqualTo("isDeleted", true);
        localQuery.addDescendingOrder("createdAt");
        localQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> posts, ParseException e) {
                if (e == null) {
                    NewPostsFragment.this.posts.clear();
                    NewPostsFragment.this.posts.addAll(posts);
                    // The list is replaced even while detached, but the adapter is notified only
                    // while the fragment is added. A failed query leaves the previous list as it
                    // was.
                    if (isAdded()) postAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated builds the adapter but runs no query, so this call also does the first
        // fill.
        getPostsFromLocalDataStore();
    }
}
