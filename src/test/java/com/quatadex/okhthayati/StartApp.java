/*
 * Starts the manifest's launcher activity under Robolectric, waits five seconds for the posts from
 * the server, then prints the tab titles with the selected one in brackets and every row of the
 * first list: name and time, text, then counts. Its @Test annotation only lets the test runner
 * start it; it asserts nothing.
 */
package com.quatadex.okhthayati;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README), not a test: the Application named in the manifest is up, then this
 * starts the manifest's launcher activity and prints what its first screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the launcher activity from the manifest instead of naming a class, so it follows
        // whatever the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The posts come from the server after the screen starts.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.postChatRecyclerView);
        final long end = System.currentTimeMillis() + 5000;
        // The condition depends only on the clock, so this idles the main looper for the full five
        // seconds and lets the query and pin callbacks fill the list.
        waitFor(() -> System.currentTimeMillis() > end);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            CharSequence title = tabs.getTabAt(i).getText();
            titles.append(i == tabs.getSelectedTabPosition() ? "[" + title + "]" : title).append("  ");
        }
        System.out.println(titles);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Each row prints three lines: name and time, the text indented, then the like and
            // dislike counts next to the comment count.
            System.out.println(text(row, R.id.usernameTextView) + " · " + text(row, R.id.timeTextView));
            System.out.println("    " + text(row, R.id.postTexView));
            System.out.println("    " + text(row, R.id.countTextView) + "  " + text(row, R.id.commentCountTextView));
        }
    }
}
