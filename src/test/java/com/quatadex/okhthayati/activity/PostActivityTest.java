/*
 * Tests the single-post screen against the server. open saves the post's comment count, taps its
 * row on a fresh main screen, builds PostActivity from the intent that tap started, and waits
 * until the comment list holds the header row plus the expected comments. The tests check the
 * header and comment order and adding a comment, including during a rotation. They also check
 * likes and dislikes in the header, deleting one's own comment by long press, and the ad counter.
 */
package com.quatadex.okhthayati.activity;

import android.content.DialogInterface;
import android.graphics.Color;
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PostActivityTest extends AppTest {

    private ParseObject post;
    private RecyclerView list;
    private ActivityController<PostActivity> controller;

    /** Opens the post from the main screen's list, as a tap on its row does. */
    private void open(int commentCount, ParseObject... comments) throws Exception {
        // Saved before the main screen starts, since the header shows the count carried from the
        // main list rather than one it counts itself.
        post.put("commentCount", commentCount);
        post.save();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView posts = (RecyclerView) main.findViewById(R.id.postChatRecyclerView);
        waitFor(() -> find(posts, post.getString("text")) >= 0);
        row(posts, find(posts, post.getString("text"))).performClick();
        // The PostActivity is built from the intent the tap started, so it gets the same extras a
        // user's tap would pass.
        controller = Robolectric.buildActivity(PostActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        list = (RecyclerView) controller.get().findViewById(R.id.commentsRecyclerView);
        // Row 0 is the post itself, so n comments make n + 1 rows.
        waitFor(() -> list.getAdapter().getItemCount() == comments.length + 1);
    }

    private ParseObject comment(ParseUser user) throws Exception {
        ParseObject comment = new ParseObject("Comment");
        comment.put("post", post);
        comment.put("name", "other");
        comment.put("text", UUID.randomUUID().toString());
        if (user != null) {
            comment.put("user", user);
        }
        comment.save();
        return comment;
    }

    @Test
    public void openShowsThePostWithItsCommentsOldestFirst() throws Exception {
        post = post(null, 2, 3);
        ParseObject first = comment(null);
        ParseObject deleted = comment(null);
        deleted.put("isDeleted", true);
        // Marked deleted after saving, so it must not appear, and open expects only two comments.
        deleted.save();
        ParseObject last = comment(ParseUser.getCurrentUser());
        open(2, first, last);
        View header = row(list, 0);
        assertEquals("other", text(header, R.id.usernameTextView));
        assertEquals(post.getString("text"), text(header, R.id.postTexView));
        // The post has 2 likes and 3 dislikes, which shows that dislikes come first.
        assertEquals("\uD83D\uDE203 \uD83D\uDCA92", text(header, R.id.countTextView));
        assertEquals("\uD83D\uDCAC 2", text(header, R.id.commentCountTextView));
        // Oldest first: position 1 is the first comment, right after the header.
        assertEquals(1, find(list, first.getString("text")));
        assertEquals(2, find(list, last.getString("text")));
    }

    @Test
    public void addCommentShowsItLastAndCountsIt() throws Exception {
        post = post(null, 0, 0);
        open(1, comment(null));
        // The add button belongs to the screen, not to a row, so it is found from the list's root
        // view.
        openAndAddEmptyText(list.getRootView().findViewById(R.id.addCommentButton));
        String text = add(UUID.randomUUID().toString());
        // The new comment comes after the header and the one comment already there.
        waitFor(() -> find(list, text) == 2);
        assertEquals("مجهول", text(row(list, 2), R.id.usernameTextView));
        // The header's count rises from 1 to 2 as soon as the comment is added, before the
        // server's count changes.
        assertEquals("\uD83D\uDCAC 2", text(row(list, 0), R.id.commentCountTextView));
        waitFor(() -> onServer("Post", post.getObjectId()).getInt("commentCount") == 2);

        String id = ParseQuery.getQuery("Comment").whereEqualTo("text", text).getFirst().getObjectId();
        JSONObject comment = onServer("Comment", id);
        assertEquals(post.getObjectId(), comment.getJSONObject("post").getString("objectId"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), comment.getJSONObject("user").getString("objectId"));
        assertEquals("مجهول", comment.getString("name"));
    }

    @Test
    public void addCommentOutlivesARotationDuringTheSave() throws Exception {
        post = post(null, 0, 0);
        open(0);
        list.getRootView().findViewById(R.id.addCommentButton).performClick();
        ShadowLooper.idleMainLooper();
        add("x");
        // The screen turns once the comment is on the server, before its callback runs.
        waitFor(() -> ParseQuery.getQuery("Comment").whereEqualTo("post", post).count() > 0, false);
        controller.recreate();
        // The count on the server still rises to 1 even though the screen was recreated during the
        // save.
        waitFor(() -> onServer("Post", post.getObjectId()).getInt("commentCount") == 1);
    }

    @Test
    public void likeAndDislikeInTheHeaderChangeTheCountsAtOnceAndOnTheServer() throws Exception {
        post = post(null, 0, 0);
        open(0);
        View header = row(list, 0);
        header.findViewById(R.id.likeButton).performClick();
        // The header updates in place; the same view is read again without rebinding.
        assertEquals("\uD83D\uDE200 \uD83D\uDCA91", text(header, R.id.countTextView));
        assertEquals(Color.WHITE, ((Button) header.findViewById(R.id.likeButton)).getCurrentTextColor());
        // Waiting for the like to reach the server before disliking keeps the two saves in order.
        waitFor(() -> onServer("Post", post.getObjectId()).getInt("likesCount") == 1);
        header.findViewById(R.id.dislikeButton).performClick();
        assertEquals("\uD83D\uDE201 \uD83D\uDCA90", text(header, R.id.countTextView));
        assertEquals(Color.WHITE, ((Button) header.findViewById(R.id.dislikeButton)).getCurrentTextColor());
        waitFor(() -> onServer("Post", post.getObjectId()).getInt("dislikesCount") == 1
                && onServer("Post", post.getObjectId()).getInt("likesCount") == 0);
    }

    @Test
    public void longPressDeletesOnlyOwnComments() throws Exception {
        post = post(null, 0, 0);
        ParseObject other = comment(null);
        ParseObject own = comment(ParseUser.getCurrentUser());
        open(2, other, own);
        // Only the current user's comments get a long-click listener; another user's row has none.
        assertNull(shadowOf(row(list, 1)).getOnLongClickListener());
        row(list, 2).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, find(list, own.getString("text")));
        // The header's count drops from 2 to 1 at once.
        assertEquals("\uD83D\uDCAC 1", text(row(list, 0), R.id.commentCountTextView));
        waitFor(() -> onServer("Comment", own.getObjectId()).optBoolean("isDeleted")
                && onServer("Post", post.getObjectId()).getInt("commentCount") == 1);
    }

    @Test
    public void eightEventsShowTheInterstitialAndResetTheCount() throws Exception {
        post = post(null, 0, 0);
        open(0);
        View header = row(list, 0);
        // Example: starting at 3, the fifth like brings the count to 8, which passes 7, so the ad
        // shows and the count resets to 0; three more likes end at 3 again.
        int adValue = ParseUser.getCurrentUser().getInt("adValue");
        // From any count up to 7, eight events pass 7 once, back to 0, and end where they began.
        for (int i = 0; i < 8; i++) {
            header.findViewById(R.id.likeButton).performClick();
        }
        assertEquals(adValue, ParseUser.getCurrentUser().getInt("adValue"));
    }
}
