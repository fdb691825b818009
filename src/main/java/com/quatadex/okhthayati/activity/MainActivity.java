/*
 * Hosts the four post lists in a ViewPager with tabs and opens the add-post dialog from a button.
 * At start getPostsFromParse fetches the server's posts, swaps them into the "pinPost" pin, and
 * then onPostAdd has every list reread the local datastore; a successful add in the dialog calls
 * onPostAdd the same way. The lists report user actions through userEvent, which adds to the
 * current user's adValue and shows a loaded interstitial once it passes 7. postFragments is shared
 * by the pager adapter and onPostAdd, so both always reach the list objects that are currently
 * attached.
 */
package com.quatadex.okhthayati.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.quatadex.okhthayati.R;
import com.quatadex.okhthayati.dialog.AddPostFragment;
import com.quatadex.okhthayati.fragment.NewPostsFragment;
import com.quatadex.okhthayati.fragment.PostFragment;
import com.quatadex.okhthayati.fragment.TopDislikesPostsFragment;
import com.quatadex.okhthayati.fragment.TopLikesPostsFragment;
import com.quatadex.okhthayati.fragment.UserPostFragment;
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

import java.util.List;

/**
 * The main screen: the four post lists as tabs and a button to add a post. User events from the
 * lists count toward showing an interstitial ad.
 */
public class MainActivity extends AppCompatActivity implements PostFragment.UserEventListener, AddPostFragment.PostListener {

    /**
     * Order matches the titles in R.array.tabs, read by getPageTitle: new, top likes, top
     * dislikes, then the user's own posts.
     */
    private final PostFragment[] postFragments = {new NewPostsFragment(), new TopLikesPostsFragment(),
            new TopDislikesPostsFragment(), new UserPostFragment()};
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Each closed ad loads the next one, so isLoaded can be true again for a later userEvent.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        final String[] titles = getResources().getStringArray(R.array.tabs);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return postFragments[position];
            }

            @Override
            public int getCount() {
                return postFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a rotation the pager hands back the restored lists, which onPostAdd reloads.
                return postFragments[position] = (PostFragment) super.instantiateItem(container, position);
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);

        // The dialog is shown without a listener here; onAttachFragment sets it when the fragment
        // attaches.
        findViewById(R.id.addPostButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddPostFragment().show(getSupportFragmentManager(), null);
            }
        });

        // The lists are filled only when this query's callbacks finish, not in onCreate itself.
        getPostsFromParse();
    }

    /**
     * Makes this screen the listener of each add-post dialog, also of one restored after a rotation.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs on every fragment attach, so the check keeps the pager's lists from being cast.
        if (fragment instanceof AddPostFragment) {
            ((AddPostFragment) fragment).setListener(this);
        }
    }

    /**
     * Replaces the "pinPost" pin, which the lists read, with the posts on the server.
     */
    private void getPostsFromParse() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
        // Newest first; the lists that sort by other fields do their own ordering when they read
        // the pin.
        query.addDescendingOrder("createdAt");
        // Parse's not-equal also matches posts that have no isDeleted field, so only posts marked
        // true are left out.
        query.whereNotEqualTo("isDeleted", true);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> posts, ParseException e) {
                // On a failed query nothing is unpinned, and the lists keep what the pin already
                // held.
                if (e == null) {
                    // Unpinning first drops posts that have since been deleted or left out; the
                    // new pin is written only inside this callback, so the two steps never
                    // overlap.
                    ParseObject.unpinAllInBackground("pinPost", new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            ParseObject.pinAllInBackground("pinPost", posts, new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // Called whatever e is, so the lists reread the datastore even
                                    // when pinning failed.
                                    onPostAdd();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Has every list read the local datastore again.
     */
    @Override
    public void onPostAdd() {
        // Runs over the array that instantiateItem updates, so after a rotation the restored lists
        // are the ones that reload.
        for (PostFragment postFragment : postFragments) {
            postFragment.getPostsFromLocalDataStore();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void userEvent(int i) {
        // adValue is kept on the current user object, so the count carries across both screens
        // that report events. Example: at 7 with i = 1 it becomes 8, which passes 7, and if an ad
        // is loaded it is shown and the count is set to 0; if no ad is loaded the count keeps
        // growing until an event arrives while one is.
        ParseUser.getCurrentUser().increment("adValue", i);
        // The counter resets only when an ad is actually shown.
        if (ParseUser.getCurrentUser().getInt("adValue") > 7 && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            ParseUser.getCurrentUser().put("adValue", 0);
        }
    }
}
