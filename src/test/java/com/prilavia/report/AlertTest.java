/*
 * Drives north past three reports in steps of about 100 m and checks how the app warns and then
 * asks about each one. While a report is ahead, the alert header and the proximity notification
 * are shown; once it is passed, the confirm header and the confirm notification are shown, and the
 * answer is sent to the in-process server. Three ways of leaving the question are covered in turn:
 * yes in the header, no in the notification, and closing it unanswered.
 */
package com.prilavia.report;

import android.widget.TextView;

import com.prilavia.R;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingAlert;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingConfirmAlert;

import org.junit.Test;

import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 13: a report ahead raises the alert; once passed, the confirm alert asks and the vote reaches the server. */
public class AlertTest extends ReportTestBase {

    @Test
    public void alertThenConfirmYesInTheHeaderNoInTheNotificationAndNoneWhenDraggedAway() throws Exception {
        final BackendServer.Report velox = server.getReport(server.addReport(45.4700, 9.19, 0));
        final BackendServer.Report accident = server.getReport(server.addReport(45.4800, 9.19, 3));
        BackendServer.Report works = server.getReport(server.addReport(45.4900, 9.19, 2));
        startSignedIn("alert@example.com");
        LayoutSlidingAlert alert = activity.findViewById(R.id.layout_fragment_header_alert);
        final LayoutSlidingConfirmAlert confirm = activity.findViewById(R.id.layout_fragment_header_confirm_alert);

        // This ends at 45.4690, 0.001 degrees (about 110 m) short of the first report. The second
        // report is then about 1.2 km ahead and the third about 2.3 km, so only two areas are
        // drawn.
        drive(45.4600, 45.4690, 9.19);
        assertTrue(alert.isOpened());
        assertEquals(R.layout.layout_notification_proximity_alert, notification().bigContentView.getLayoutId());
        assertNotNull(notification().sound);
        assertEquals(2, map.getCircles().size()); // the areas of both reports within 2 km ahead
        click(R.id.layout_fragment_header_settings_button); // the filters opened and closed: the check runs here
        click(R.id.layout_fragment_header_settings_button);
        assertTrue(alert.isOpened());
        assertFalse(confirm.isOpened());

        // The fixes at 45.4699, 45.4708 and 45.4717 carry the car past 45.4700, so the alert gives
        // way to the question about that report.
        drive(45.4699, 45.4720, 9.19);
        assertFalse(alert.isOpened());
        assertTrue(confirm.isOpened());
        assertEquals(R.layout.layout_notification_confirm_alert, notification().bigContentView.getLayoutId());
        assertEquals("C'è ancora l'autovelox?", ((TextView) activity.findViewById(R.id.text_layout_is_there_report_message)).getText().toString());

        activity.findViewById(R.id.view_layout_is_there_report_yes).performClick();
        // The vote reaches the server asynchronously, so the test waits until the server has
        // counted it.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return velox.confirmations == 1;
            }
        });
        // Runs the fake clock past the Handler delay after which the app closes the question and
        // shows the standard notification again.
        later(600);
        assertFalse(confirm.isOpened());
        assertEquals(R.layout.layout_notification_standard, notification().bigContentView.getLayoutId());

        drive(45.4729, 45.4820, 9.19);
        assertTrue(confirm.isOpened());
        tap(notification(), R.id.button_layout_notification_confirm_alert_deny);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return accident.denials == 1 && !confirm.isOpened();
            }
        });
        later(600);
        assertEquals(R.layout.layout_notification_standard, notification().bigContentView.getLayoutId());
        // Each answer went only to the report just passed: the first report got no denial and the
        // second no confirmation.
        assertEquals(0, velox.denials + accident.confirmations);

        drive(45.4829, 45.4920, 9.19); // past works at 45.4900, whose question is dragged away unanswered
        assertTrue(confirm.isOpened());
        // Closing the header in code stands for dragging it away, and no vote may be sent for
        // that.
        confirm.close();
        untilStandardNotification();
        assertEquals(0, works.confirmations + works.denials);
    }
}
