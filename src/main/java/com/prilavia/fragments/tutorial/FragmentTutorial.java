/*
 * A tutorial overlay that shows a string array one page at a time. show adds it over the main
 * container with fade animations and a back-stack entry named by its log tag. showPage is the one
 * place that changes position and the page text. Next is hidden on the last page, so position
 * never runs past the array. Close saves SpTutorial before calling dismiss.
 */
package com.prilavia.fragments.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.prilavia.R;
import com.prilavia.persistance.sharedPreferences.SpTutorial;

/**
 * First-run overlay: the tutorial pages one at a time. Next shows the following page and is
 * hidden on the last one; close remembers the tutorial as seen (SpTutorial) and dismisses it.
 */
public class FragmentTutorial extends AbstractBaseFragment {
    public static void show(FragmentManager fragmentManager) {
        AbstractBaseFragment fragment = new FragmentTutorial();

        // Because the transaction is on the back stack, Back also removes the overlay, and the pop
        // animations fade it out the same way.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.frame_activity_main_container, fragment, fragment.getLogTag())
                .addToBackStack(fragment.getLogTag())
                .commit();
    }

    private String[] pages;
    /**
     * position is kept in the fragment rather than the view, so when onCreateView runs again on
     * the same instance, the tutorial reopens at the last page shown.
     */
    private int position = 0;

    private TextView page;
    private View next;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // The array must not be empty, because the first showPage call reads pages[0].
        pages = getResources().getStringArray(R.array.tutorial_pages);
        page = (TextView) view.findViewById(R.id.text_fragment_tutorial_page);
        next = view.findViewById(R.id.button_fragment_tutorial_next);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(position + 1);
            }
        });
        view.findViewById(R.id.button_fragment_tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        showPage(position);

        return view;
    }

    private void showPage(int position) {
        this.position = position;
        page.setText(pages[position]);
        // Example: with 3 pages, Next is visible on pages 0 and 1 and gone on page 2, so its click
        // never asks for page 3.
        next.setVisibility(position < pages.length - 1 ? View.VISIBLE : View.GONE);
    }

    protected void onClose() {
        new SpTutorial(getContext()).save();
        dismiss();
    }
}
