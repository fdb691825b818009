/*
 * A shared base for the Robolectric tests, which run against a real Parse server. Before each test
 * it waits until the Application's automatic user has a server id. waitFor polls a condition while
 * idling the main looper so Parse callbacks can run; row, text and find read a list's rows by
 * binding fresh holders; openAndAddEmptyText and add drive the add dialogs; onServer reads an
 * object over REST; post saves a fixture post with random text.
 */
package com.quatadex.okhthayati;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Runs the app under Robolectric against the backend that server/run.sh brings up. Parse calls
 * back on the main looper, which Robolectric keeps paused, so waiting idles it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void waitForSignUp() throws Exception {
        // Tests that save objects pointing at the current user need it to exist on the server
        // first.
        waitFor(() -> ParseUser.getCurrentUser().getObjectId() != null);
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, true);
    }

    /** Waits for done, running the main looper's callbacks meanwhile or holding them back. */
    public static void waitFor(Callable<Boolean> done, boolean runCallbacks) throws Exception {
        // Polls every 20 ms and gives up after 20 s with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Passing false holds callbacks back, so a test can act between a save reaching the
            // server and the app's callbacks for it.
            if (runCallbacks) {
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(20);
        }
    }

    /** The row at position, bound as the list binds it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each call makes a new holder outside the list, so later notify calls never rebind it; a
        // test takes the row again to see changed data.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The position of the row that shows text, or -1. */
    public static int find(RecyclerView list, String text) {
        // Binds every row in turn and compares the full text of postTexView, so the match must be
        // exact, including any hashtag the app adds.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(row(list, i), R.id.postTexView).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the dialog that button opens, where adding an empty text shows the error and saves nothing. */
    public static void openAndAddEmptyText(View button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking with the text field untouched tries to add empty text.
        dialog.findViewById(R.id.addButton).performClick();
        // Compares against the literal text of the R.string.error resource.
        assertEquals("حدث خطأ", ShadowToast.getTextOfLatestToast());
        // The same dialog is still the latest one, so nothing dismissed it or opened a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** Adds text through the dialog on screen. */
    public static String add(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.textTextInputLayout)).getEditText().setText(text);
        dialog.findViewById(R.id.addButton).performClick();
        // Returns the text as it was typed, so callers can search for it and add whatever suffix
        // the app appends.
        return text;
    }

    /** The object as the server holds it, read past the SDK, whose objects keep unsaved changes. */
    public static JSONObject onServer(String className, String objectId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // parse_server_url must end in a slash for "classes/" to join it correctly.
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.parse_server_url)
                + "classes/" + className + "/" + objectId).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", context.getString(R.string.parse_application_id));
        connection.setRequestProperty("X-Parse-Client-Key", context.getString(R.string.parse_client_key));
        // The session token makes the server answer as the current user, the same as the app does.
        connection.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole response body one token.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Saves a post on the server by user, or by no one. */
    public static ParseObject post(ParseUser user, int likesCount, int dislikesCount) throws Exception {
        ParseObject post = new ParseObject("Post");
        post.put("name", "other");
        // A random UUID makes the row unique on a server that tests share, so find returns exactly
        // this post.
        post.put("text", UUID.randomUUID().toString());
        post.put("likesCount", likesCount);
        post.put("dislikesCount", dislikesCount);
        post.put("commentCount", 0);
        post.put("flag", 0);
        // A post with no user pointer belongs to no one, so it shows in the first three lists but
        // not in the user's own list.
        if (user != null) {
            post.put("user", user);
        }
        // A blocking save, so the post has its object id and createdAt when this returns.
        post.save();
        return post;
    }
}
