/*
 * Registration screen: the user may pick a profile image, fills in name, email, password and
 * confirmation, and onRegisterClick checks them before calling performSignIn on the connection
 * singleton. The image arrives through onActivityResult under RETURN_CODE, swaps the stub for the
 * circle preview and is kept in imageUri. That image is handed to the upload service only after a
 * successful sign-in, right after the map fragment is shown. Register attempts are throttled
 * through timeLastClick, whether they come from the register text or from Enter on the
 * confirmation field.
 */
package com.prilavia.fragments.access;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.evrelia.appbaselibrary.utils.BaseUtils;
import com.evrelia.croplibrary.CropActivity;
import com.prilavia.R;
import com.prilavia.fragments.FragmentMap;
import com.prilavia.fragments.base.AbstractFragmentShowLoading;
import com.prilavia.fragments.base.InterfaceGetUserImage;
import com.prilavia.services.IntentServiceUploadImage;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.utils.Constants;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragmentSignIn extends AbstractFragmentShowLoading {

    /**
     * Adds rather than replaces, so the screen below stays in place; the log tag names both the
     * fragment and its back-stack entry, so Back pops this screen with the same animations
     * reversed.
     */
    public static void show(FragmentManager fragmentManager) {
        AbstractBaseFragment fragment = new FragmentSignIn();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_entering, R.anim.fragment_exiting, R.anim.fragment_entering, R.anim.fragment_exiting).add(
                R.id.frame_activity_main_container, fragment, fragment.getLogTag()).addToBackStack(fragment.getLogTag()).commit();
    }

    /**
     * Request code passed to showCameraDialog and matched in onActivityResult; results under any
     * other code are left to the superclass.
     */
    private static int RETURN_CODE = 684;

    @InjectView(R.id.circleimageview_fragment_sign_in)
    protected CircleImageView circleImageView;
    @InjectView(R.id.layout_fragment_sign_in_image_container)
    protected View imageContainer;
    @InjectView(R.id.edittext_fragment_sign_in_name)
    protected TextView nameTextView;
    @InjectView(R.id.image_fragment_sign_in_stub)
    protected View stubImage;
    @InjectView(R.id.edittext_fragment_sign_in_email)
    protected TextView emailTextView;
    @InjectView(R.id.edittext_fragment_sign_in_password)
    protected TextView passwordTextView;
    @InjectView(R.id.edittext_fragment_sign_in_confirm_password)
    protected TextView confirmPasswordTextView;

    /**
     * Starting at 0 lets the first register attempt pass once the clock reading exceeds
     * MIN_BUTTON_DELAY_MS.
     */
    private long timeLastClick = 0;
    /**
     * Stays null until a non-empty crop result arrives; while null or empty, a successful sign-in
     * starts no upload.
     */
    private String imageUri = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        // Injection must finish here, because onViewCreated dereferences every injected field.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // start without image
        imageContainer.setVisibility(View.INVISIBLE);
        stubImage.setVisibility(View.VISIBLE);

        // on click of stub
        stubImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stub tap through the circle's listener, so both views open the same
                // camera dialog.
                circleImageView.performClick();
            }
        });

        // on click of circle
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A host activity without InterfaceGetUserImage makes the tap throw, crashing at
                // the first image tap rather than doing nothing.
                if (getActivity() instanceof InterfaceGetUserImage) {
                    ((InterfaceGetUserImage) getActivity()).showCameraDialog(RETURN_CODE);
                } else {
                    throw new IllegalArgumentException("Activity must implement " + InterfaceGetUserImage.class.getSimpleName());
                }
            }
        });

        // register on enter
        confirmPasswordTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers registration, so one press registers
                // once; the up event returns false and is not consumed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    onRegisterClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RETURN_CODE) {
            // An empty result returns before touching the views or the chosen image, so whatever
            // shows stays the image to upload.
            if (TextUtils.isEmpty(CropActivity.extractDataFromResult(data))) {
                return;
            }
            imageUri = CropActivity.extractDataFromResult(data);
            stubImage.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            circleImageView.setImageBitmap(BitmapFactory.decodeFile(imageUri));
        }
    }

    /**
     * A rejected click leaves timeLastClick unchanged, so the window counts from the last accepted
     * click; because the test is strict, a click exactly MIN_BUTTON_DELAY_MS later is still
     * rejected.
     */
    private boolean isClickValid() {
        if (timeLastClick + Constants.MIN_BUTTON_DELAY_MS < System.currentTimeMillis()) {
            timeLastClick = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @OnClick(R.id.imageview_fragment_sign_in_back)
    protected void onBack() {
        // The keyboard is closed while the activity is still reachable, before the fragment is
        // dismissed.
        BaseUtils.closeKeyboard(getActivity());
        dismiss();
    }

    @OnClick(R.id.text_fragment_sign_in_register)
    protected void onRegisterClick() {
        // The throttle also covers the Enter key path, since that path calls this method directly.
        if (!isClickValid()) {
            return;
        }

        String name = nameTextView.getText().toString();
        String email = emailTextView.getText().toString();
        String password = passwordTextView.getText().toString();
        String confirmPassword = confirmPasswordTextView.getText().toString();

        // check for missing fields
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(getContext(), R.string.login_error_missing_fields, Toast.LENGTH_SHORT).show();
            return;
        }

        // check the name length
        if (name.length() < 4) {
            Toast.makeText(getContext(), R.string.signin_error_invalid_name, Toast.LENGTH_SHORT).show();
            return;
        }

        // check if the email is valid
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(getContext(), R.string.login_error_invalid_mail, Toast.LENGTH_SHORT).show();
            return;
        }

        // check if password has at least 5 characters
        if (password.length() < Constants.MIN_PASSWORD_LENGTH) {
            // A too-short password clears both password fields; a mismatch below clears only the
            // confirmation.
            showErrorAndClearPassword(R.string.login_error_password_too_short);
            return;
        }

        // check if passwords are equal
        if (!TextUtils.equals(password, confirmPassword)) {
            Toast.makeText(getContext(), R.string.signin_error_password_not_match, Toast.LENGTH_SHORT).show();
            confirmPasswordTextView.setText("");
            return;
        }

        // try to sign in
        BaseUtils.closeKeyboard(getActivity());
        // The loading overlay stays until the callback; both branches hide it.
        showLoading(true);
        SingletonManageConnections.getInstance(getContext()).performSignIn(name, email, password, new SingletonManageConnections.OnAccessInterface() {
            @Override
            public void onLogin(boolean isSuccessful) {
                showLoading(false);
                // A failed sign-in leaves imageUri as it was, so a retry still uploads the chosen
                // image.
                if (isSuccessful) {
                    FragmentMap.show(getFragmentManager());
                    if (!TextUtils.isEmpty(imageUri)) {
                        IntentServiceUploadImage.startUploadingImage(getContext(), imageUri);
                    }
                } else {
                    showErrorAndClearPassword(R.string.signin_error_cannot_access);
                }
            }
        });
    }

    /**
     * Shows the given string resource as a short toast and empties both password fields, so the
     * user retypes them together.
     */
    private void showErrorAndClearPassword(@StringRes int res) {
        Toast.makeText(getContext(), res, Toast.LENGTH_SHORT).show();
        passwordTextView.setText("");
        confirmPasswordTextView.setText("");
    }
}
