package com.evrelia.appbaselibrary.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.evrelia.appbaselibrary.activities.OnBackInterface;
import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.evrelia.appbaselibrary.eventBus.ManageUserInteractionBus;
import com.evrelia.appbaselibrary.utils.Log;

import de.greenrobot.event.EventBus;

/**
 * @brief Base fragment that must be used to benefit from all features defined
 * in the library.
 *
 */
public abstract class AbstractBaseFragment extends Fragment implements OnBackInterface {

    //Keys needed to save data
    private static final String KEY_RESTORE_FRAGMENT = "restore_";
    /**
     * Both keys are suffixed with getLogTag(). A tag that differs between save and restore makes
     * the saved state unreachable.
     */
    private static final String KEY_FIRST_TIME = "first_time_";

    protected Context context;
    private Bundle savedState;
    /**
     * This is false until the first restore. After that it is true until a save has stored state.
     */
    private boolean isFirstTime = false;
    private boolean isInteractionEnabled = true;
    /**
     * This makes the onViewCreated/onResume pair restore only once. Every save clears it again.
     */
    private boolean alreadyRestored = false;
    /**
     * forceSaveState sets this flag and forceRestore clears it, so each forced save allows one
     * forced restore.
     */
    private boolean forceSave = false;

    /**
     * Used to disable user interaction when animating a fragment.
     */
    private AbstractEventBus.BusInterface<ManageUserInteractionBus> userInteractionManager = new AbstractEventBus.BusInterface<ManageUserInteractionBus>() {
        @Override
        public void onEvent(ManageUserInteractionBus event) {
            // Every attached fragment registers its own listener, so a dispatch from any fragment
            // updates all of them.
            isInteractionEnabled = event.isEnable();
        }
    };

    /**
     * Base fragment constructor which initialize a new
     * {@link Bundle} if needed.
     */
    public AbstractBaseFragment() {
        // No arguments exist yet during construction, so this always installs an empty bundle for
        // the state keys. A later setArguments call replaces it.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    /**
     * This method is called once this Fragment is attached to an Activity.
     *
     * @param context Activity holding the current fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is unregistered when an exit animation ends, in onAnimationEnd, or else in
        // onDestroy.
        AbstractEventBus.register(userInteractionManager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(getLogTag(), "onViewCreated");
        // The restore runs once views exist, so onRestoreState can fill them. The later onResume
        // call then does nothing.
        restoreStateFromArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getLogTag(), "onResume");
        // This restores again after a save has cleared alreadyRestored while the view survived,
        // for example after onSaveInstanceState.
        restoreStateFromArguments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(getLogTag(), "onSaveInstanceState");
        // Saving in both callbacks covers fragments whose view is destroyed on the back stack
        // without onSaveInstanceState. The arguments bundle keeps the state in both cases.
        saveStateToArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(getLogTag(), "onDestroyView");
        saveStateToArguments();
    }

    /**
     * Forces the fragment to save its state.
     */
    public void forceSaveState() {
        Log.d(getLogTag(), "Forcing saving the state");
        // alreadyRestored is reset so the later restore is not skipped.
        forceSave = true;
        alreadyRestored = false;
        saveStateToArguments();
    }

    /**
     * Force restore the state of this fragment if it was force saved before.
     * Called by the base activities when going back to this fragment.
     */
    public void forceRestore() {
        if (forceSave) {
            Log.d(getLogTag(), "We can force restoring the state");
            forceSave = false;
            restoreStateFromArguments();
        }
    }

    /**
     * Save fragment state into the {@link #getArguments} bundle.
     */
    private void saveStateToArguments() {
        Log.d(getLogTag(), "Saving the state...");
        alreadyRestored = false;
        // Without a view, the previous savedState bundle is written again, so an earlier save
        // survives a second save.
        if (getView() != null) {
            savedState = new Bundle();
            onSaveState(savedState);
        }
        if (savedState != null) {
            final Bundle args = getArguments();
            if (args != null) {
                args.putBundle(KEY_RESTORE_FRAGMENT + getLogTag(), savedState);
                // The first-time flag becomes false only when a state bundle is actually stored.
                args.putBoolean(KEY_FIRST_TIME + getLogTag(), false);
            }
        }
    }

    /**
     * Restore fragment state from {@link #getArguments} bundle.
     */
    private void restoreStateFromArguments() {
        if (!alreadyRestored) {
            Log.d(getLogTag(), "Restoring the state...");
            alreadyRestored = true;
            final Bundle args = getArguments();
            if (args != null) {
                // This may set savedState to null when nothing was stored.
                savedState = args.getBundle(KEY_RESTORE_FRAGMENT + getLogTag());
                // The default of true applies when no save with state has happened yet.
                isFirstTime = args.getBoolean(KEY_FIRST_TIME + getLogTag(), true);
                if (savedState != null) {
                    onRestoreState(savedState);
                }
            }
        }
    }

    /**
     * <p/>
     * When using interfaces, it will be necessary to extract the state from the fragment to eventually re-init an interface based on it
     * <p/>
     * Be careful, it has to be treated before any onRestoreState call
     *
     * @return Return the bundle saved for this fragment
     */
    public Bundle extractStateFromFragment() {
        // This returns null before the first save with state. It throws if the arguments were set
        // to null.
        return getArguments().getBundle(KEY_RESTORE_FRAGMENT + getLogTag());
    }

    /**
     * <p>When saving state, we want to save every view linked to the current fragment and know which information are used.
     * For example, if an object has a list of data, the list needs to be
     * saved, in order to get the data again on {@link #onRestoreState(Bundle)}.</p>
     * <p/>
     * <p>As this method is overridden, super.onSaveState() must be
     * called if this method is called for the Fragment which is extending another fragment. It ensures all the flow is called
     * from each fragment where it has been inherited.</p>
     *
     * @param outState {@link Bundle} in which state needs to be saved.
     */
    protected void onSaveState(Bundle outState) {
    }

    /**
     * <p>When restoring state, we want to get all data saved from the {@link #onSaveState} method before
     * and initialize new views based on them.</p>
     * <p/>
     * <p>As this method is overridden, super.onRestoreState() must be
     * called if this method is called for the Fragment which is extending another fragment. It ensures all the flow is called
     * from each fragment where it has been inherited.</p>
     *
     * @param savedInstanceState Saved state in a {@link Bundle}.
     */
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    /**
     * Unregister this fragment and its interaction listener from the default {@link EventBus}.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        AbstractEventBus.unregister(userInteractionManager);
        super.onDestroy();
    }

    /**
     * Add animation to a fragment entering or exiting screen.
     *
     * @param transit Current animation transition.
     * @param enter   True if entering the fragment. False if exiting the fragment.
     * @param nextAnim Animation identifier that will be added to the fragment.
     * @return Animation that will be loaded for a current fragment.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Log.d(getLogTag(), "type:" + (enter ? "entering" : "exiting"));
        Animation result;

        try {
            // When nextAnim is 0 or unknown, this throws Resources.NotFoundException, and
            // returning null leaves the transition without this animation.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d(getLogTag(), "Fragment animation starting...");
                    onAnimationStarted(enter);
                    // Interaction is disabled in every listening fragment. It stays disabled until
                    // onAnimationEnd re-enables it.
                    enableUserInteraction(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(getLogTag(), "Fragment animation ending...");
                    // Only an exiting fragment stops listening here; onAnimationEnded is called
                    // for both.
                    if (!enter) {
                        AbstractEventBus.unregister(userInteractionManager);
                    }
                    onAnimationEnded(enter);
                    enableUserInteraction(true);
                }
            });

            // The hook runs after the listener is attached and before an exit animation is
            // wrapped.
            modifyAnimation(enter, anim);

            if (!enter) {
                // The exit animation is wrapped in a set that shares its interpolator. The
                // listener stays on the inner animation.
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(anim);
                result = set;
            } else {
                result = anim;
            }
        } catch (Resources.NotFoundException ne) {
            Log.e(getLogTag(), ne.getMessage());
            result = null;
        }

        return result;
    }

    /**
     * @return True if state has been already restored. False otherwise.
     */
    public boolean isAlreadyRestored() {
        return alreadyRestored;
    }

    /**
     * How do we want the fragment to react when the back button is pressed.
     *
     * @return True if the fragment transition can continue. False otherwise.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Called on the end of the animation. Animation must be set through {@link #onCreateAnimation(int, boolean, int)}.
     *
     * @param enter True if current fragment is entering. False otherwise.
     */
    public void onAnimationEnded(boolean enter) {

    }

    /**
     * Called on the start of the animation. Animation must be set through {@link #onCreateAnimation(int, boolean, int)}.
     *
     * @param enter True if current fragment is entering. False otherwise.
     */
    public void onAnimationStarted(boolean enter) {

    }

    /**
     * Is this fragment loaded for the first time or not ? {@link #isFirstTime}
     * is read from the arguments when the state is restored.
     *
     * @return True if fragment is first loaded. False otherwise.
     */
    public boolean isFirstTime() {
        return isFirstTime;
    }

    /**
     * Modify the animation.
     *
     * @param enter        True if current fragment is entering. False otherwise.
     * @param fragmentAnim Animation used to animate this fragment.
     */
    public void modifyAnimation(boolean enter, Animation fragmentAnim) {

    }

    /**
     * Return to the previous Fragment by triggering the activity's back behaviour.
     */
    public void dismiss() {
        // This needs the fragment to be attached, because getActivity() is null otherwise.
        getActivity().onBackPressed();
    }

    /**
     * Fragment tag use to log information in logcat.
     *
     * @return Fragment name.
     */
    public String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * Is interaction enable in between fragment
     *
     * @return Return true if interaction will trigger action, false otherwise.
     */
    public boolean isInteractionEnabled() {
        return isInteractionEnabled;
    }

    /**
     * Dispatch an event to all registered {@link AbstractEventBus.BusInterface}.
     *
     * @param enable True to enable user interaction. False otherwise.
     */
    public final void enableUserInteraction(boolean enable) {
        // The own field is set directly. The dispatch also reaches this fragment's listener while
        // it is registered.
        this.isInteractionEnabled = enable;
        new ManageUserInteractionBus(enable).dispatch();
    }

}
