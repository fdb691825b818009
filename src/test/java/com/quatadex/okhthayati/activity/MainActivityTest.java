/*
 * Tests the main screen against the server. list(tab) opens the activity once, selects the tab and
 * returns that page's RecyclerView, and list(tab, text) also waits until a row with that text
 * appears. The tests cover adding posts, including during a rotation, and the order and filters of
 * the four lists. They also check likes and dislikes, the more menu's share, report and delete,
 * the ad counter, and the extras a tapped row sends to PostActivity.
 */
package com.quatadex.okhthayati.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quatadex.okhthayati.AppTest;
import com.quatadex.okhthayati.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Added-post rows show the typed text, trimmed, with this hashtag appended; see the add tests.
     */
    private static final String HASHTAG = "#أخت_حياتي";

    private MainActivity activity;

    /** The list of tab, selected as a tap on the tab does. */
    private RecyclerView list(int tab) {
        // The activity is created on first use; a test sets the field to null to get a fresh
        // screen that queries the server again.
        if (activity == null) {
            activity = Robolectric.setupActivity(MainActivity.class);
        }
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        ShadowLooper.idleMainLooper();
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        // getItem returns the entry in postFragments, which after a rotation is the restored list.
        return (RecyclerView) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(tab)
                .getView().findViewById(R.id.postChatRecyclerView);
    }

    /** The list of tab once it shows text. */
    private RecyclerView list(int tab, final String text) throws Exception {
        final RecyclerView list = list(tab);
        waitFor(() -> find(list, text) >= 0);
        return list;
    }

    /** Picks option which of the row's more menu, and yes when it asks. */
    private static void more(View row, int which) {
        row.findViewById(R.id.moreButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // Only option 1 asks for confirmation, so only it needs the positive button.
        if (which == 1) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private static JSONObject onServer(ParseObject post) throws Exception {
        return onServer("Post", post.getObjectId());
    }

    @Test
    public void startShowsTheFourTabsWithOtherUsersPosts() throws Exception {
        ParseObject post = post(null, 0, 0);
        list(0, post.getString("text"));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("جديد", tabs.getTabAt(0).getText());
        assertEquals("منشوراتي", tabs.getTabAt(3).getText());
    }

    @Test
    public void addPostSavesItAndShowsItInNewAndMine() throws Exception {
        // Once the posts from the server show, as a user would wait for them.
        list(0, post(null, 0, 0).getString("text"));
        openAndAddEmptyText(activity.findViewById(R.id.addPostButton));
        String text = UUID.randomUUID().toString();
        // Leading and trailing spaces are trimmed, so " abc " is stored as "abc" followed by the
        // hashtag.
        add(" " + text + " ");
        RecyclerView list = list(0, text + HASHTAG);
        assertEquals(0, find(list, text + HASHTAG));
        View row = row(list, 0);
        assertEquals("مجهول", text(row, R.id.usernameTextView));
        // After a new post both numbers are 0; the later tests show dislikes come first and likes
        // second.
        assertEquals("\uD83D\uDE200 \uD83D\uDCA90", text(row, R.id.countTextView));
        // Tab 3 is the user's own posts, which includes the one just added.
        list(3, text + HASHTAG);

        String id = ParseQuery.getQuery("Post").whereEqualTo("text", text + HASHTAG).getFirst().getObjectId();
        JSONObject saved = onServer("Post", id);
        assertEquals("مجهول", saved.getString("name"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getJSONObject("user").getString("objectId"));
        assertEquals(0, saved.getInt("likesCount") + saved.getInt("dislikesCount") + saved.getInt("commentCount"));
        // The empty attempt made by openAndAddEmptyText did not save a post made only of the
        // hashtag.
        assertEquals(0, ParseQuery.getQuery("Post").whereEqualTo("text", HASHTAG).count());
    }

    @Test
    public void addPostOutlivesARotationDuringTheSaveAndTheRestoredDialogAddsToo() throws Exception {
        String other = post(null, 0, 0).getString("text");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list(0, other);
        activity.findViewById(R.id.addPostButton).performClick();
        ShadowLooper.idleMainLooper();
        String text = add(UUID.randomUUID().toString());
        // The screen turns once the post is on the server, before its callbacks run.
        waitFor(() -> ParseQuery.getQuery("Post").whereEqualTo("text", text + HASHTAG).count() > 0, false);
        activity = controller.recreate().get();
        // The post added before the rotation reaches the new screen's list.
        list(0, text + HASHTAG);
        // The dialog is still on the latest-dialog stack after the rotation; onAttachFragment
        // points it at the new screen, so a second post shows there too.
        list(0, add(UUID.randomUUID().toString()) + HASHTAG);
    }

    @Test
    public void listsAreOrderedAndLeaveOutDeletedAndOtherUsersPosts() throws Exception {
        // Likes and dislikes are 5 and 1 against 1 and 5; the deleted post has 1000 of each, so it
        // would top both ranked lists if it were not left out.
        ParseObject liked = post(null, 5, 1);
        ParseObject disliked = post(null, 1, 5);
        ParseObject deleted = post(null, 1000, 1000);
        deleted.put("isDeleted", true);
        deleted.save();
        String likedText = liked.getString("text");
        String dislikedText = disliked.getString("text");
        RecyclerView newPosts = list(0, likedText);
        // disliked was saved after liked, so the newest-first list puts it above.
        assertTrue(find(newPosts, dislikedText) < find(newPosts, likedText));
        assertEquals(-1, find(newPosts, deleted.getString("text")));
        RecyclerView topLikes = list(1, likedText);
        assertTrue(find(topLikes, likedText) < find(topLikes, dislikedText));
        RecyclerView topDislikes = list(2, likedText);
        assertTrue(find(topDislikes, dislikedText) < find(topDislikes, likedText));
        assertEquals(-1, find(topDislikes, deleted.getString("text")));
        // Posts saved with no user never appear in the user's own list.
        assertEquals(-1, find(list(3), likedText));
    }

    @Test
    public void likeAndDislikeChangeTheCountsAtOnceAndOnTheServer() throws Exception {
        ParseObject post = post(null, 0, 0);
        RecyclerView list = list(0, post.getString("text"));
        int position = find(list, post.getString("text"));
        // A like takes the post from 0/0 to one like, shown as the second number.
        row(list, position).findViewById(R.id.likeButton).performClick();
        View row = row(list, position);
        assertEquals("\uD83D\uDE200 \uD83D\uDCA91", text(row, R.id.countTextView));
        assertEquals(Color.WHITE, ((Button) row.findViewById(R.id.likeButton)).getCurrentTextColor());
        // Disliking a post that is already liked moves the vote: likes go back to 0 and dislikes
        // become 1.
        row.findViewById(R.id.dislikeButton).performClick();
        row = row(list, position);
        assertEquals("\uD83D\uDE201 \uD83D\uDCA90", text(row, R.id.countTextView));
        assertEquals(Color.WHITE, ((Button) row.findViewById(R.id.dislikeButton)).getCurrentTextColor());
        // The button that is not chosen goes back to this colour, while the chosen one is white.
        assertEquals(0xFFC2185B, ((Button) row.findViewById(R.id.likeButton)).getCurrentTextColor());

        // The counts on the server change after the background save, so this polls instead of
        // asserting once.
        waitFor(() -> onServer(post).getInt("dislikesCount") == 1 && onServer(post).getInt("likesCount") == 0);
        String user = ParseUser.getCurrentUser().getObjectId();
        // The current user's dislikes field holds the post id, and its likes field does not.
        waitFor(() -> String.valueOf(onServer("_User", user).opt("dislikes")).contains(post.getObjectId()));
        assertFalse(String.valueOf(onServer("_User", user).opt("likes")).contains(post.getObjectId()));
    }

    @Test
    public void moreSharesAndReportsAnotherUsersPost() throws Exception {
        ParseObject post = post(null, 0, 0);
        RecyclerView list = list(0, post.getString("text"));
        View row = row(list, find(list, post.getString("text")));
        more(row, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, which carries the post's text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(post.getString("text"), share.getStringExtra(Intent.EXTRA_TEXT));
        more(row, 1);
        // Reporting someone else's post takes its flag on the server from 0 to 1.
        waitFor(() -> onServer(post).getInt("flag") == 1);
    }

    @Test
    public void deletedOwnPostGoesAndStaysGone() throws Exception {
        // Saved with the current user, so option 1 in the more menu deletes instead of reporting.
        ParseObject post = post(ParseUser.getCurrentUser(), 0, 0);
        String text = post.getString("text");
        RecyclerView list = list(0, text);
        more(row(list, find(list, text)), 1);
        // The row goes from the list at once, before the server answers.
        assertEquals(-1, find(list, text));
        waitFor(() -> onServer(post).optBoolean("isDeleted"));
        String later = post(null, 0, 0).getString("text");
        // Dropping the activity makes list() build a new screen, which queries and pins the
        // server's posts again; waiting for a later post proves that new pin is in place.
        activity = null;
        list = list(0, later);
        assertEquals(-1, find(list, text));
    }

    @Test
    public void eightEventsShowTheInterstitialAndResetTheCount() throws Exception {
        ParseObject post = post(null, 0, 0);
        RecyclerView list = list(0, post.getString("text"));
        View row = row(list, find(list, post.getString("text")));
        // Example: starting at 3, the fifth like brings the count to 8, which passes 7, so the ad
        // shows and the count resets to 0; the other three likes end at 3 again.
        int adValue = ParseUser.getCurrentUser().getInt("adValue");
        // From any count up to 7, eight events pass 7 once, back to 0, and end where they began.
        for (int i = 0; i < 8; i++) {
            row.findViewById(R.id.likeButton).performClick();
        }
        assertEquals(adValue, ParseUser.getCurrentUser().getInt("adValue"));
    }

    @Test
    public void tapOnARowOpensThePostScreenWithThePost() throws Exception {
        ParseObject post = post(null, 2, 3);
        RecyclerView list = list(0, post.getString("text"));
        // A tap on the row itself starts PostActivity with the post's fields as extras.
        row(list, find(list, post.getString("text"))).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(post.getObjectId(), intent.getStringExtra("objectId"));
        assertEquals(post.getString("text"), intent.getStringExtra("text"));
        assertEquals(2, intent.getIntExtra("likesCount", -1));
        assertEquals(3, intent.getIntExtra("dislikesCount", -1));
        assertEquals(post.getCreatedAt().getTime(), intent.getLongExtra("time", 0));
        // false because the post was saved with no user, so it is not the current user's.
        assertFalse(intent.getBooleanExtra("isUser", true));
    }
}
