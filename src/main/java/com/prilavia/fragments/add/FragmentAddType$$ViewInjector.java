/*
 * Binds the add-type layout to FragmentAddType. It stores the four report-type rows and the next
 * button in fields and hooks the next button and the root view to debounced handlers. The type
 * rows get no listener here: the fragment attaches its own in onViewCreated, which runs after this
 * binding.
 */
package com.prilavia.fragments.add;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilavia.R;

public class FragmentAddType$$ViewInjector<T extends FragmentAddType> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_fragment_add_type_police, "field 'policeElement'");
    // These four rows are only stored. The fragment gives each one its listener later.
    target.policeElement = view;
    view = finder.findRequiredView(source, R.id.layout_fragment_add_type_velox, "field 'veloxElement'");
    target.veloxElement = view;
    view = finder.findRequiredView(source, R.id.layout_fragment_add_type_warning, "field 'warningElement'");
    target.warningElement = view;
    view = finder.findRequiredView(source, R.id.layout_fragment_add_type_accident, "field 'accidentElement'");
    target.accidentElement = view;
    view = finder.findRequiredView(source, R.id.text_fragment_add_type_report_button, "field 'nextButton' and method 'onAddReport'");
    // The next button is stored so the fragment can keep it invisible until a type is picked, and
    // it also gets the onAddReport listener.
    target.nextButton = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAddReport();
        }
      });
    // Tapping the background outside the panel closes the step without a prompt, unlike the later
    // steps.
    view = finder.findRequiredView(source, R.id.view_fragment_add_type_root, "method 'onClickOutside'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickOutside();
        }
      });
  }

  /**
   * Clears every field that inject set, so no view from an old layout stays reachable.
   */
  @Override public void reset(T target) {
    target.policeElement = null;
    target.veloxElement = null;
    target.warningElement = null;
    target.accidentElement = null;
    target.nextButton = null;
  }
}
