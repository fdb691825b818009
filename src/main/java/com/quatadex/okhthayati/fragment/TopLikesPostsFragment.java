/*
 * Lists the locally pinned posts in a RecyclerView, most liked first, reading the pinPost label of
 * the local datastore. The query runs once when the view is ready and again on each resume. The
 * results overwrite, in place, the list the adapter was given at creation.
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

public class TopLikesPostsFragment extends PostFragment {

    private PostAdapter postAdapter;
    private List<ParseObject> posts = new ArrayList<>();

    public TopLikesPostsFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView postChatRecyclerView = getView().findViewById(R.id.postChatRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        postChatRecyclerView.setLayoutManager(layoutManager);
        postAdapter = new PostAdapter(posts, this);
        postChatRecyclerView.setAdapter(postAdapter);
        // With the onResume call, the first appearance loads twice. Because each load clears and
        // refills the list, the result is the same.
        getPostsFromLocalDataStore();
    }

    @Override
    public void getPostsFromLocalDataStore() {
        ParseQuery<ParseObject> localQuery = ParseQuery.getQuery("Post");
        localQuery.fromPin("pinPost");
        // Posts with no isDeleted field pass this filter, as well as those set to false.
        localQuery.whereNotEqualTo("isDeleted", true);
        // likesCount is the only key, so posts tied on likes, such as new ones that start at zero,
        // have no second ordering.
        localQuery.addDescendingOrder("likesCount");
        localQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> posts, ParseException e) {
                if (e == null) {
                    TopLikesPostsFragment.this.posts.clear();
                    TopLikesPostsFragment.this.posts.addAll(posts);
                    // The adapter is told about the change only while the fragment is attached,
                    // and a failed query keeps the old rows.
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
