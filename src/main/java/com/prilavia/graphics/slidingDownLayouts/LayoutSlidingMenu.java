/*
 * A sliding menu panel that shows the current user's name and avatar and offers settings,
 * achievements, share and feedback rows. init inflates the layout, binds fields and hides
 * achievement views when that feature flag is off. Each onOpening either refetches user info, when
 * the last successful fetch is old enough, or reuses the user stored in SingletonParams; both
 * paths end in loadUser, which sets the name and downloads the avatar. enableImageCapture and
 * onActivityResult work as a pair through RETURN_CODE: an avatar tap asks for the camera dialog,
 * and the matching result shows and uploads the chosen file.
 */
package com.prilavia.graphics.slidingDownLayouts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.evrelia.croplibrary.CropActivity;
import com.google.gson.reflect.TypeToken;
import com.prilavia.MyApplication;
import com.prilavia.R;
import com.prilavia.fragments.FragmentSettings;
import com.prilavia.fragments.base.InterfaceGetUserImage;
import com.prilavia.network.URLS;
import com.prilavia.network.response.ResponseBase;
import com.prilavia.network.response.ResponseUser;
import com.prilavia.services.IntentServiceUploadImage;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.singletons.SingletonParams;
import com.prilavia.utils.Constants;
import com.prilavia.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LayoutSlidingMenu extends AbstractLayoutSliding {

    private static final String TAG = LayoutSlidingMenu.class.getSimpleName();

    /**
     * Request code handed to showCameraDialog and matched in onActivityResult; results with any
     * other request code are ignored.
     */
    public static final int RETURN_CODE = 487;

    @InjectView(R.id.layout_layout_menu_container)
    protected View imageContainer;

    @InjectView(R.id.circleimageview_layout_menu_user)
    protected CircleImageView userImageView;

    @InjectView(R.id.image_layout_menu_container)
    protected View stubImage;

    @InjectView(R.id.text_layout_menu_name)
    protected TextView userName;

    @InjectView(R.id.text_layout_menu_points)
    protected TextView userpoints;

    /**
     * Stays null until setFragmentManager is called; until then the settings row only closes the
     * menu.
     */
    private FragmentManager fragmentManager;

    /**
     * Starting at zero makes the first opening always fetch; it is only updated on a successful
     * response, so a failed fetch is retried on the next opening.
     */
    private long lastUserUpdateTime = 0;

    public LayoutSlidingMenu(Context context) {
        super(context);
    }

    public LayoutSlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutSlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LayoutSlidingMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        // Inflation must come before ButterKnife.inject, because inject looks the bound ids up
        // among this view's children.
        LayoutInflater.from(context).inflate(R.layout.layout_menu, this, true);
        ButterKnife.inject(this);
        if (!MyApplication.ACHIEVEMENTS_ENABLED) {
            List<View> views = Utils.getViewsByTag(this, getResources().getString(R.string.tag_achievement));
            for (View view : views) {
                // GONE rather than INVISIBLE, so hidden achievement views take no space in the
                // menu.
                view.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onOpening() {
        super.onOpening();
        // Refresh the user info at most every ten minutes
        if (System.currentTimeMillis() - lastUserUpdateTime > Constants.MAX_WAIT_UPDATE_MIN * 60 * 1000) {
            SingletonManageConnections.getInstance(getContext())
                    .performGetRequest(URLS.USER_INFO, TAG,
                            Priority.IMMEDIATE, new TypeToken<ResponseBase<ResponseUser>>() {
                            }, new ParsedRequestListener<ResponseBase<ResponseUser>>() {
                        @Override
                        public void onResponse(ResponseBase<ResponseUser> response) {
                            lastUserUpdateTime = System.currentTimeMillis();
                            // The fresh user replaces the shared one in SingletonParams, so
                            // loadUser and other readers of that singleton see the new data.
                            SingletonParams.getInstance().setUser(response.getData());
                            loadUser();
                        }

                        @Override
                        public void onError(ANError anError) {
                            // On failure the menu falls back to whatever user is already stored;
                            // loadUser calls getName on it, so a stored user must exist by then.
                            loadUser();
                        }
                    });
        } else {
            loadUser();
        }


    }

    /**
     * Reads the user from SingletonParams rather than from a response, so the fetch, error and
     * cached paths all render the same way.
     */
    private void loadUser() {
        ResponseUser user = SingletonParams.getInstance().getUser();
        userName.setText(user.getName());
        loadUserImage();
    }

    private void loadUserImage() {
        // The image URL also comes from SingletonParams, and the request shares TAG with the
        // user-info request.
        AndroidNetworking.get(SingletonParams.getInstance().getUserImage())
                .setTag(TAG)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsBitmap(new BitmapRequestListener() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Success shows the avatar container and hides the stub; onError does the
                        // reverse, so only one of the two is visible after each load.
                        userImageView.setImageBitmap(bitmap);
                        imageContainer.setVisibility(VISIBLE);
                        stubImage.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onError(ANError error) {
                        imageContainer.setVisibility(INVISIBLE);
                        stubImage.setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * Needs init to have bound the fields first; the stub forwards its tap to the avatar's
     * performClick, so both reach the same showCameraDialog call.
     */
    public void enableImageCapture(final InterfaceGetUserImage interfaceGetUserImage) {
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interfaceGetUserImage.showCameraDialog(RETURN_CODE);
            }
        });
        stubImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userImageView.performClick();
            }
        });
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @OnClick(R.id.layout_layout_menu_settings)
    protected void onSettingsClickListener() {
        // Each row handler closes the menu before acting, so the settings screen is not shown
        // behind an open menu.
        close();
        if (fragmentManager != null) {
            FragmentSettings.show(fragmentManager);
        }
    }

    @OnClick(R.id.layout_layout_menu_achievements)
    protected void onAchievementsClickListener() {
        // Only shows a toast; this row is hidden in init when achievements are disabled.
        Toast.makeText(getContext(), "Achievements!", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.layout_layout_menu_share)
    protected void onShareAppClickListener() {
        close();
        Utils.shareAppLink(getContext(), getContext().getString(R.string.share_app_message));
    }

    @OnClick(R.id.layout_layout_menu_feedback)
    protected void onFeedbackAppClickListener() {
        close();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 MIME type makes the chooser offer apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@app.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Miglioriamo App Example");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Le mie opinioni e le mie impressioni per migliorare l'app sono le seguenti: ");
        // The chooser's title comes from the menu_feedback string; ActivityNotFoundException,
        // raised when no app can handle the intent, is turned into a toast instead of a crash.
        try {
            getContext().startActivity(Intent.createChooser(emailIntent,
                    getContext().getString(R.string.menu_feedback)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Nessun client email installato", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read; an empty or null path from extractDataFromResult leaves the
        // avatar unchanged and uploads nothing.
        switch (requestCode) {
            case RETURN_CODE:
                String filePath = CropActivity.extractDataFromResult(data);
                if (!TextUtils.isEmpty(filePath)) {
                    // The file is decoded and shown at once, before IntentServiceUploadImage has
                    // sent it, so the avatar updates without waiting for the upload.
                    userImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    IntentServiceUploadImage.startUploadingImage(getContext(), filePath);
                }
                break;
        }
    }
}
