/*
 * Checks, under Robolectric, that a RelativeTimeTextView given a reference time five minutes in
 * the past shows "5 minutes ago".
 */
package com.quatadex.okhthayati.library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RelativeTimeTextViewTest {

    @Test
    public void showsTheTimeFromTheReferenceToNowInWords() {
        RelativeTimeTextView view = new RelativeTimeTextView(RuntimeEnvironment.getApplication(), null);
        // 5 * 60 * 1000 is 300,000 ms. The assertion reads the text right away, so
        // setReferenceTime must update it at once.
        view.setReferenceTime(System.currentTimeMillis() - 5 * 60 * 1000);
        assertEquals("5 minutes ago", view.getText().toString());
    }
}
