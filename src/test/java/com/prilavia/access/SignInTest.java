/*
 * Runs registration end to end through the sign-in screen. It covers the form's five local checks,
 * a profile photo picked from the source dialog and run through CropActivity, and a second pick
 * that is cancelled. It ends with the accepted registration and the photo upload by the image
 * service. The test plays the host's roles: it answers the crop's result, builds and starts the
 * IntentService the screen asked for, and reads the served image back to compare with what the
 * server stored.
 */
package com.prilavia.access;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.evrelia.croplibrary.CropActivity;
import com.prilavia.R;
import com.prilavia.activities.MainActivity;
import com.prilavia.persistance.sharedPreferences.SpCredentials;
import com.prilavia.services.IntentServiceUploadImage;
import com.prilavia.singletons.SingletonParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: registration with its five checks and a profile photo from the camera, cropped and uploaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest extends AccessTestBase {

    @Test
    public void registrationWithACameraPhotoOpensTheMapAndUploadsThePhoto() throws Exception {
        // Inline AsyncTasks make the screen's background work finish before the assertions that
        // follow.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        MainActivity activity = startApp();
        click(activity, R.id.text_fragment_login_signin);

        // The last column is the password and confirmation texts joined after the refusal: most
        // checks keep both, a short password clears both, and a mismatch clears only the
        // confirmation.
        Object[][] cases = { // name, e-mail, password, confirmation, toast, the passwords left
                {"Anna Verdi", "", "segreta1", "segreta1", R.string.login_error_missing_fields, "segreta1segreta1"},
                {"Ugo", "anna@verdi.it", "segreta1", "segreta1", R.string.signin_error_invalid_name, "segreta1segreta1"},
                {"Anna Verdi", "anna.verdi.it", "segreta1", "segreta1", R.string.login_error_invalid_mail, "segreta1segreta1"},
                {"Anna Verdi", "anna@verdi.it", "1234", "1234", R.string.login_error_password_too_short, ""},
                {"Anna Verdi", "anna@verdi.it", "segreta1", "segreta2", R.string.signin_error_password_not_match, "segreta1"}};
        for (Object[] input : cases) {
            fill(activity, (String) input[0], (String) input[1], (String) input[2], (String) input[3]);
            click(activity, R.id.text_fragment_sign_in_register);
            assertEquals(activity.getString((Integer) input[4]), ShadowToast.getTextOfLatestToast());
            assertEquals(input[5], text(activity, R.id.edittext_fragment_sign_in_password)
                    + text(activity, R.id.edittext_fragment_sign_in_confirm_password));
        }

        // the photo: the stub opens the source dialog, the camera goes through CropActivity
        click(activity, R.id.image_fragment_sign_in_stub);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) still runs one looper round, enough for the start to be recorded.
        idle(0);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop's result intent is delivered back as if CropActivity had finished.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, photoThroughCrop(crop.intent));
        ImageView circle = activity.findViewById(R.id.circleimageview_fragment_sign_in);
        assertTrue(visible(activity.findViewById(R.id.layout_fragment_sign_in_image_container)));
        // Width 600: the 800×600 photo made in photoThroughCrop comes back from the crop 600
        // pixels wide.
        assertEquals(600, ((BitmapDrawable) circle.getDrawable()).getBitmap().getWidth());

        // Opened again and left without a photo: the one shown is still the one uploaded.
        click(activity, R.id.circleimageview_fragment_sign_in);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        crop = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled crop with an empty intent must leave the earlier photo in place.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(600, ((BitmapDrawable) circle.getDrawable()).getBitmap().getWidth());

        fill(activity, "Anna Verdi", "anna@verdi.it", "segreta1", "segreta1");
        click(activity, R.id.text_fragment_sign_in_register);
        // Only this complete, valid form passes every check; the server must then hold the user
        // and the app the credentials.
        idleUntil(mapShown(activity));
        final BackendServer.User user = server.findUserByEmail("anna@verdi.it");
        assertEquals("Anna Verdi", user.name);
        assertEquals("anna@verdi.it", new SpCredentials(app()).getCredentials().getUserName());

        // the host runs the service the screen started
        Intent upload = shadowOf(app()).getNextStartedService();
        assertEquals(IntentServiceUploadImage.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(IntentServiceUploadImage.class, upload).create().startCommand(0, 1);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the server holds image bytes for the user and the app has loaded its
                // user.
                return user.image != null && SingletonParams.getInstance().getUser() != null;
            }
        });

        // the server serves what was uploaded at the user's image URL: the cropped photo
        byte[] served;
        // The app's user image URL must point at the server, which serves back the bytes uploaded.
        try (InputStream in = new URL(SingletonParams.getInstance().getUserImage()).openStream()) {
            served = readAll(in);
        }
        assertTrue(Arrays.equals(user.image, served));
        Bitmap bitmap = BitmapFactory.decodeByteArray(served, 0, served.length);
        // Square 600×600: what was uploaded is the crop, not the 800×600 original.
        assertEquals(600, bitmap.getWidth());
        assertEquals(600, bitmap.getHeight());
    }

    private static void fill(Activity activity, String name, String email, String password, String confirmation) {
        type(activity, R.id.edittext_fragment_sign_in_name, name);
        type(activity, R.id.edittext_fragment_sign_in_email, email);
        type(activity, R.id.edittext_fragment_sign_in_password, password);
        type(activity, R.id.edittext_fragment_sign_in_confirm_password, confirmation);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KiB chunks until read stops returning bytes.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
