package com.prilavia.map;

import com.prilavia.AppTestBase;
import com.prilavia.R;
import com.prilavia.activities.MainActivity;
import com.prilavia.fragments.FragmentSafeDrivingMessage;
import com.prilavia.fragments.tutorial.FragmentTutorial;
import com.prilavia.persistance.sharedPreferences.SpTutorial;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the tutorial on the very first start, then the safe-driving message once per run. */
public class FirstRunTest extends AppTestBase {

    @Test
    public void tutorialOnceThenSafeDrivingMessageOncePerRun() throws Exception {
        signedInUser("first@test.example");
        final MainActivity first = startApp();
        idleUntil(() -> shown(first, FragmentTutorial.class) != null);
        assertNull(shown(first, FragmentSafeDrivingMessage.class));
        first.findViewById(R.id.button_fragment_tutorial_close).performClick();
        idleUntil(() -> shown(first, FragmentTutorial.class) == null);
        assertTrue(new SpTutorial(app()).load());

        // The next run shows the message instead: a new process, its singletons gone, the
        // Application started again.
        controller.pause().stop().destroy();
        resetProcess();
        app().onCreate();
        final MainActivity second = startApp();
        idleUntil(() -> shown(second, FragmentSafeDrivingMessage.class) != null);
        assertNull(shown(second, FragmentTutorial.class));
        second.findViewById(R.id.text_fragment_safe_driving_message_close).performClick();
        idleUntil(() -> shown(second, FragmentSafeDrivingMessage.class) == null);

        // Opened again in the same run: neither.
        controller.pause().stop().destroy();
        final MainActivity third = startApp();
        idleUntil(() -> shadowOf(third).getLastRequestedPermission() != null);   // the terms callback ran
        idle(100);
        assertNull(shown(third, FragmentSafeDrivingMessage.class));
        assertNull(shown(third, FragmentTutorial.class));
    }
}
