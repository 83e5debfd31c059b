/*
 * Sends two page actions through the activity's JavaScript bridge. soft_version must produce
 * exactly one reply, carrying the version name; soft_exit must finish the activity.
 */
package com.project.diagsys.view.implView;

import com.project.diagsys.PageRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class PageActionsTest {

    @Test
    public void softVersionAnswersOnceWithTheVersionNameAndSoftExitCloses() throws Exception {
        PageRecorder.calls.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.devCtrlJsInterface.OnMessage("{\"action\":\"soft_version\"}");
        PageRecorder.waitFor(() -> PageRecorder.reply("soft_version") != null);
        assertTrue(PageRecorder.reply("soft_version").contains("\"soft_version\":\"1.0.0\""));
        // PageRecorder was cleared before the activity started, so the count covers everything
        // sent to the page up to this point, and must be this one reply.
        assertEquals(1, PageRecorder.calls.size());

        activity.devCtrlJsInterface.OnMessage("{\"action\":\"soft_exit\"}");
        // Polls until the activity reports that it is finishing.
        PageRecorder.waitFor(activity::isFinishing);
    }
}
