package com.evrelia.appbaselibrary.activities;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.evrelia.appbaselibrary.utils.Log;
import com.evrelia.appbaselibrary.utils.ViewServer;

/**
 * @brief Base activity that implements {@link FragmentActivity}.
 *
 */
public abstract class AbstractBaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();

        // Only send the window focus changed events when logging is enabled
        if (Log.SHOW_LOG && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ViewServer.get(this).setFocusedWindow(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only remove the window from the view server when logging is enabled
        if (Log.SHOW_LOG && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ViewServer.get(this).removeWindow(this);
        }
    }

    /**
     * When back button is pressed, check that the {@link Fragment} at the top of
     * back stack is implementing {@link OnBackInterface}. If yes, call
     * {@link OnBackInterface#onBackPressed()} and go back.
     */
    @Override
    public void onBackPressed() {
        // Zero entries means nothing can be popped, so back closes the activity.
        int counter = getSupportFragmentManager().getBackStackEntryCount();
        if (counter == 0) {
            finish();
        } else {
            // The back stack entry name doubles as the fragment tag. A transaction added under a
            // different name finds no fragment here.
            String name = getSupportFragmentManager().getBackStackEntryAt(counter - 1).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment instanceof OnBackInterface) {
                OnBackInterface onBackInterface = (OnBackInterface) fragment;
                // Returning false from the fragment swallows the back press entirely.
                if (onBackInterface.onBackPressed()) {
                    super.onBackPressed();

                    // If the previous fragment is our base class, provide a way to force restore the state
                    if (counter > 1) {
                        String previous = getSupportFragmentManager().getBackStackEntryAt(counter - 2).getName();
                        Fragment previousFragment = getSupportFragmentManager().findFragmentByTag(previous);
                        if (previousFragment instanceof AbstractBaseFragment) {
                            ((AbstractBaseFragment) previousFragment).forceRestore();
                        }
                    }
                }
            } else {
                super.onBackPressed();
            }
        }
    }
}
