/*
 * Starts the local servers, launches the app to MainActivity through StartExample.launch, then
 * checks that the tab RadioGroup holds four children and that the first news title is the server's
 * first-page item. The servers are stopped in finally, so a failed assertion still releases them.
 */
package com.elvono.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartGoesThroughLadingToMainWithFourTabsAndTheNewsFromTheServer() throws Exception {
        Servers servers = Servers.start();
        try {
            MainActivity main = StartExample.launch();
            RadioGroup group = (RadioGroup) main.findViewById(R.id.group);
            // Each tab is one direct child of the group.
            assertEquals(4, group.getChildCount());
            TextView firstNews = (TextView) main.findViewById(R.id.notice_name);
            assertNotNull(firstNews);
            // queryInformation, first page: the newest item of the stand-in's data comes first
            assertEquals("测速前的准备", firstNews.getText().toString());
        } finally {
            servers.stop();
        }
    }
}
