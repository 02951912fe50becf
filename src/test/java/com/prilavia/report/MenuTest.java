/*
 * Checks the header's menu with native graphics, so bitmaps are really decoded and their widths
 * can be asserted. When the menu opens, it must show the name and picture the server holds. A
 * photo taken through the camera choice comes back through the crop result, is shown at once, and
 * is then uploaded by the image upload service, which is run here by hand. Share, feedback and
 * settings each start their own screen.
 */
package com.prilavia.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.R;
import com.prilavia.fragments.FragmentSettings;
import com.prilavia.services.IntentServiceUploadImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the header's menu shows the user from the server, changes the photo and starts share, feedback and settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest extends ReportTestBase {

    @Test
    public void menuShowsTheUserChangesThePhotoAndOpensItsEntries() throws Exception {
        final BackendServer.User user = startSignedIn("menu@example.com");
        // The name is changed on the server after sign-in, so the assertion below passes only if
        // the menu reads the user after this point.
        user.name = "Giulia Bianchi";
        final ImageView photo = activity.findViewById(R.id.circleimageview_layout_menu_user);
        openMenu();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals("Giulia Bianchi", ((TextView) activity.findViewById(R.id.text_layout_menu_name)).getText().toString());
        assertEquals(96, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // the server's picture

        photo.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // camera
        idle(50);
        // The camera choice ends in an activity started for a result. It is answered with
        // RESULT_OK and a photo in the form the crop step returns.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, photoThroughCrop(crop.intent));
        assertEquals(600, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // Robolectric records started services instead of running them, so the upload service is
        // built and started on the recorded intent.
        Intent upload = shadowOf(app()).getNextStartedService();
        assertEquals(IntentServiceUploadImage.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(IntentServiceUploadImage.class, upload).create().startCommand(0, 1);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return user.image != null;
            }
        });

        click(R.id.layout_layout_menu_share);
        // Share goes through a chooser, which holds the real intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.prilavia"));
        openMenu();
        click(R.id.layout_layout_menu_feedback);
        Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", feedback.getType());
        openMenu();
        click(R.id.layout_layout_menu_settings);
        assertNotNull(shown(activity, FragmentSettings.class));
    }

    private void openMenu() {
        click(R.id.layout_fragment_header_menu_button);
    }
}
