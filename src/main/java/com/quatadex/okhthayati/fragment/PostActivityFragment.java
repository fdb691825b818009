/*
 * Shows one post and its comments, taking the post's id, text and counts from the hosting
 * activity's intent extras, and counts user actions toward an interstitial ad. Comments are read
 * first from the local pin named after the post id and then fetched from the server. The server
 * result replaces that pin and triggers one more local read. A new comment arrives through the
 * AddCommentFragment callback, which appends it to the shared list, pins it, increments the server
 * counter and updates the adapter.
 */
package com.quatadex.okhthayati.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quatadex.okhthayati.R;
import com.quatadex.okhthayati.adaper.list.CommentAdapter;
import com.quatadex.okhthayati.dialog.AddCommentFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class PostActivityFragment extends Fragment {

    /**
     * This is the backing list handed to CommentAdapter, so loads change it in place and never
     * reassign it.
     */
    List<ParseObject> comments = new ArrayList<>();
    CommentAdapter commentAdapter;
    String objectId;
    Integer commentCount;
    Integer dislikesCount;
    Integer likesCount;
    InterstitialAd mInterstitialAd;

    public PostActivityFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Each closed ad starts loading the next one, so a fresh ad is requested after every
        // showing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        objectId = getActivity().getIntent().getExtras().getString("objectId");
        String name = getActivity().getIntent().getExtras().getString("name");
        String text = getActivity().getIntent().getExtras().getString("text");
        long time = getActivity().getIntent().getExtras().getLong("time");
        // getInt returns 0 for a missing extra, so absent counts start at zero.
        commentCount = getActivity().getIntent().getExtras().getInt("commentCount");
        dislikesCount = getActivity().getIntent().getExtras().getInt("dislikesCount");
        likesCount = getActivity().getIntent().getExtras().getInt("likesCount");

        Button addCommentButton = getView().findViewById(R.id.addCommentButton);

        RecyclerView commentsRecyclerView = getView().findViewById(R.id.commentsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        commentsRecyclerView.setLayoutManager(layoutManager);
        commentAdapter = new CommentAdapter(comments, objectId, name, text, time, likesCount, dislikesCount, commentCount, this);
        commentsRecyclerView.setAdapter(commentAdapter);

        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the comment dialog counts 1 toward the ad threshold, and saving a
                // comment counts 3 more.
                userEvent(1);
                AddCommentFragment commentFragment = new AddCommentFragment();
                commentFragment.objectId = objectId;
                commentFragment.mListener = new AddCommentFragment.CommentListener() {
                    @Override
                    public void onCommentAdd(ParseObject comment) {
                        comments.add(comment);
                        // The comment is pinned under the post id, the same label the local query
                        // reads, so later local reloads include it.
                        comment.pinInBackground(objectId);
                        ParseObject post = ParseObject.createWithoutData("Post", objectId);
                        // createWithoutData builds a pointer that holds only the id, and increment
                        // sends an add-one operation, so the server adds to its own stored count.
                        post.increment("commentCount");
                        post.saveInBackground();
                        userEvent(3);
                        commentAdapter.incrementCommentCount();
                        commentAdapter.notifyItemChanged(0);
                        // The new comment sits at list index size minus 1 but is notified at
                        // position size, so adapter rows run one ahead of the list. Row 0 is the
                        // one refreshed after the count changes.
                        commentAdapter.notifyItemInserted(comments.size());
                    }

                };
                commentFragment.show(getFragmentManager(), null);
            }
        });

        // Passing true asks for the server refresh after the first local read.
        getCommentsFromLocalDataStore(true);
    }

    private void getCommentsFromLocalDataStore(final boolean refresh) {
        ParseQuery<ParseObject> localQuery = ParseQuery.getQuery("Comment");
        localQuery.fromPin(objectId);
        localQuery.orderByAscending("createdAt");
        localQuery.whereNotEqualTo("isDeleted", true);
        localQuery.whereEqualTo("post", ParseObject.createWithoutData("Post", objectId));
        localQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> comments, ParseException e) {
                // Once the fragment is detached nothing runs, including the server refresh. A
                // local error skips the list update but still allows the refresh.
                if (isAdded()) {
                    if (e == null) {
                        PostActivityFragment.this.comments.clear();
                        PostActivityFragment.this.comments.addAll(comments);
                        commentAdapter.notifyDataSetChanged();
                    }
                    // The server path ends with a local read that passes false, so each call with
                    // true fetches from the server once rather than looping.
                    if (refresh) getCommentsFromParse();
                }
            }
        });
    }

    private void getCommentsFromParse() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Comment");
        query.orderByAscending("createdAt");
        query.whereNotEqualTo("isDeleted", true);
        query.whereEqualTo("post", ParseObject.createWithoutData("Post", objectId));
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> comments, ParseException e) {
                if (e == null) {
                    // The old pinned comments for this post are removed before the fresh set is
                    // pinned, so comments gone from the server disappear locally. Neither the
                    // unpin error nor the pin error is checked, and the local reload runs either
                    // way. A failed server query does nothing.
                    ParseObject.unpinAllInBackground(objectId, new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            ParseObject.pinAllInBackground(objectId, comments, new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    getCommentsFromLocalDataStore(false);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showAd() {
        // If no ad is loaded, adValue is not reset, so every later event checks again until an ad
        // is ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            ParseUser.getCurrentUser().put("adValue", 0);
        }
    }

    public void userEvent(int i) {
        // adValue is kept on the current user object. For example, from 5 a saved comment adds 3
        // to make 8, which is above 7, so the ad shows if it is loaded and the value drops to 0.
        ParseUser.getCurrentUser().increment("adValue", i);
        if (ParseUser.getCurrentUser().getInt("adValue") > 7) {
            showAd();
        }
    }
}
