/*
 * Checks, under Robolectric, how the library's two base activities pass the back key to fragments
 * on the back stack, and whether a base fragment's saved state survives recreation of the
 * activity. checkBack runs one sequence on each activity type. First a fragment that refuses back
 * must stay. Then a Page, which accepts back, must be popped without finishing the activity. The
 * second test writes text into a Page, recreates the activity, and expects the restored fragment
 * to hold that text and to report that it is not being created for the first time.
 */
package com.evrelia.appbaselibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelia.appbaselibrary.activities.AbstractAppCompatBaseActivity;
import com.evrelia.appbaselibrary.activities.AbstractBaseActivity;
import com.evrelia.appbaselibrary.activities.OnBackInterface;
import com.evrelia.appbaselibrary.eventBus.ManageUserInteractionBus;
import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackHandlingTest {

    public static class BaseActivity extends AbstractBaseActivity {
    }

    public static class AppCompatActivity extends AbstractAppCompatBaseActivity {
    }

    /**
     * Answers false, and checkBack expects a back press to then leave this fragment's back stack
     * entry in place.
     */
    public static class Refusing extends Fragment implements OnBackInterface {
        @Override
        public boolean onBackPressed() {
            return false;
        }
    }

    /** Accepts back (the base fragment's default) and keeps its text through onSaveState. */
    public static class Page extends AbstractBaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getActivity());
        }

        @Override
        protected void onSaveState(Bundle outState) {
            // The cast holds because onCreateView returns a TextView, and the key must match the
            // one read in onRestoreState.
            outState.putCharSequence("text", ((TextView) getView()).getText());
        }

        @Override
        protected void onRestoreState(Bundle savedState) {
            ((TextView) getView()).setText(savedState.getCharSequence("text"));
        }
    }

    @Test
    public void refusingFragmentKeepsBackAcceptingOneIsPopped() {
        checkBack(Robolectric.buildActivity(BaseActivity.class).setup().get());
        checkBack(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    /**
     * Order matters here: Refusing stays at the bottom of the stack, so after Page is popped the
     * count falls back to one, not zero.
     */
    private static void checkBack(FragmentActivity activity) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        show(fragments, new Refusing(), "refusing");
        activity.onBackPressed();
        assertEquals(1, fragments.getBackStackEntryCount());

        Page page = new Page();
        show(fragments, page, "page");
        activity.onBackPressed();
        assertEquals(1, fragments.getBackStackEntryCount());
        // The page is gone by its tag, its own entry was popped, and the refusing fragment's entry
        // still counts as the one that remains.
        assertEquals(null, fragments.findFragmentByTag("page"));
        assertFalse(activity.isFinishing());
        // Popped with no animation, the page no longer hears the bus.
        new ManageUserInteractionBus(false).dispatch();
        assertTrue(page.isInteractionEnabled());
    }

    @Test
    public void fragmentStateComesBackAfterRecreation() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        Page page = new Page();
        show(controller.get().getSupportFragmentManager(), page, "page");
        // True on the first creation, when no saved state exists yet.
        assertTrue(page.isFirstTime());
        ((TextView) page.getView()).setText("A1");

        // recreate runs the full save and restore cycle, so the page is rebuilt from its Bundle
        // and has to be looked up again by its tag.
        controller.recreate();
        Page restored = (Page) controller.get().getSupportFragmentManager().findFragmentByTag("page");
        assertEquals("A1", ((TextView) restored.getView()).getText().toString());
        assertFalse(restored.isFirstTime());
    }

    /** Shown as the app shows its fragments: tag and back stack entry named alike. */
    private static void show(FragmentManager fragments, Fragment fragment, String tag) {
        // The tag is also the back stack name, and executePendingTransactions applies the commit
        // at once so the assertions see the fragment and its view.
        fragments.beginTransaction().add(android.R.id.content, fragment, tag).addToBackStack(tag).commit();
        fragments.executePendingTransactions();
    }
}
