/*
 * Covers the standard notification's buttons and the trip trace. Create must bring the app to the
 * add flow through a new intent, and stop must finish the activity and stop ServiceBase. The trip
 * goes about 600 m north past a report whose question is closed unanswered, then about 600 m east.
 * The trace upload service is then run by hand and the simplified line on the server is checked.
 * Finally the recorded alarm is fired, and confirming its secure-path notification must mark the
 * trace secure on the server.
 */
package com.prilavia.report;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.prilavia.R;
import com.prilavia.fragments.add.FragmentAddType;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingConfirmAlert;
import com.prilavia.persistance.sharedPreferences.SpTrace;
import com.prilavia.services.IntentServiceUploadTrace;
import com.prilavia.services.ServiceBase;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 and 20: the standard notification's buttons, and the trip trace with its secure-path question. */
public class NotificationTest extends ReportTestBase {

    @Test
    public void createOpensTheAddFlowAndStopClosesTheAppAndTheService() throws Exception {
        startSignedIn("actions@example.com");
        fix(44.5000, 10.40);
        Notification standard = notification();
        assertEquals(R.layout.layout_notification_standard, standard.bigContentView.getLayoutId());

        tap(standard, R.id.button_layout_notification_standard_create);
        // The button's pending intent starts an activity, which Robolectric only records, so that
        // intent is handed to the running activity as a new intent.
        controller.newIntent(shadowOf(app()).getNextStartedActivity());
        idle(50);
        assertNotNull(shown(activity, FragmentAddType.class));

        tap(standard, R.id.button_layout_notification_standard_stop);
        assertTrue(activity.isFinishing());
        assertEquals(ServiceBase.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tripOfMoreThanOneKilometreIsUploadedAndAskedAboutWhenItEnds() throws Exception {
        server.addReport(44.0030, 10.80, 2); // works on the way, whose question is dragged away unanswered
        final BackendServer.User user = startSignedIn("trace@example.com");
        // Seven fixes cover 0.0054 degrees of latitude, which is about 600 m.
        drive(44.0000, 44.0054, 10.80); // 600 m north
        LayoutSlidingConfirmAlert confirm = activity.findViewById(R.id.layout_fragment_header_confirm_alert);
        assertTrue(confirm.isOpened());
        confirm.close();
        untilStandardNotification();
        // Six fixes, from 10.80127 to 10.80762 in steps of 0.00127 degrees of longitude. At
        // latitude 44 each step is about 102 m, so the leg is about 610 m and the trip about 1.2
        // km in all. The loop stops before 10.80889.
        for (double lng = 10.80127; lng < 10.8077; lng += 0.00127) fix(44.0054, lng); // then 600 m east

        tap(notification(), R.id.button_layout_notification_standard_stop);
        service.destroy();
        Intent upload = shadowOf(app()).getNextStartedService();
        assertEquals(IntentServiceUploadTrace.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(IntentServiceUploadTrace.class, upload).create().startCommand(0, 1);
        // A one-element holder, because the anonymous Callable cannot assign a local variable.
        final BackendServer.Trace[] trace = new BackendServer.Trace[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (BackendServer.Trace t : server.getTraces().values()) if (t.userId == user.id) trace[0] = t;
                return trace[0] != null && new SpTrace(app()).getId() == trace[0].id;
            }
        });
        // The coordinates are [longitude, latitude] pairs. The second-to-last point must be the
        // corner at 44.0054, 10.80, so no point of the straight east leg is left before the end.
        JsonArray line = trace[0].coordinates.get(0).getAsJsonArray(); // simplified: from the start, by the turn, to the end
        JsonArray turn = line.get(line.size() - 2).getAsJsonArray(), end = line.get(line.size() - 1).getAsJsonArray();
        assertEquals(44.0, line.get(0).getAsJsonArray().get(1).getAsDouble(), 1e-9);
        assertEquals(44.0054, turn.get(1).getAsDouble(), 1e-9);
        assertEquals(10.80, turn.get(0).getAsDouble(), 1e-9);
        assertEquals(44.0054, end.get(1).getAsDouble(), 1e-9);
        assertEquals(10.80762, end.get(0).getAsDouble(), 1e-9);

        // The alarm manager's shadow records alarms but never fires them.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("the secure-path alarm is set", alarm);
        alarm.operation.send(); // the host fires the alarm
        idle(50);
        assertEquals(R.layout.layout_notification_secure_path, notification().bigContentView.getLayoutId());
        tap(notification(), R.id.button_layout_notification_secure_path_confirm);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.TRUE.equals(trace[0].security);
            }
        });
    }
}
