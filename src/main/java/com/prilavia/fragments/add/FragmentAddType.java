/*
 * First step of report creation: the user picks one of four report types, and the next button
 * leads to the here step with that type and the route points. One listener builder handles all
 * four rows, moving the highlight and recording the choice in selectedView and selectedReport.
 * onRestoreState re-selects a saved type by simulating a click on its row, so the same code path
 * restores the highlight and the next button.
 */
package com.prilavia.fragments.add;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.prilavia.R;
import com.prilavia.enums.EnumReport;
import com.prilavia.objects.ReportParcelable;

public class FragmentAddType extends AbstractBaseFragment {
  private static final String KEY_SELECTED = "selected_report";
  private static final String KEY_POINTS = "points";

  @InjectView(R.id.layout_fragment_add_type_police)
  protected View policeElement;
  @InjectView(R.id.layout_fragment_add_type_velox)
  protected View veloxElement;
  @InjectView(R.id.layout_fragment_add_type_warning)
  protected View warningElement;
  @InjectView(R.id.layout_fragment_add_type_accident)
  protected View accidentElement;
  @InjectView(R.id.text_fragment_add_type_report_button)
  protected View nextButton;

  private View selectedView;
  private EnumReport selectedReport;
  private ReportParcelable points;

  /**
   * Uses add rather than replace, so the screen below stays in place under the overlay. Its
   * back-stack tag is the one the later steps pop to.
   */
  public static void show(FragmentManager fragmentManager, ReportParcelable points) {
    AbstractBaseFragment fragment = new FragmentAddType();
    final Bundle args = new Bundle();
    args.putParcelable(KEY_POINTS, points);
    fragment.setArguments(args);
    fragmentManager.beginTransaction()
        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        .add(R.id.frame_activity_main_overlay, fragment, fragment.getLogTag())
        .addToBackStack(fragment.getLogTag()).commit();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_add_type, container, false);
    ButterKnife.inject(this, view);
    // Hidden until a row is clicked. An invisible view gets no clicks, so onAddReport never runs
    // without a type.
    nextButton.setVisibility(View.INVISIBLE);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The police row stands for EnumReport.DANGER.
    policeElement.setOnClickListener(buildOnClickListener(EnumReport.DANGER));
    veloxElement.setOnClickListener(buildOnClickListener(EnumReport.VELOX));
    warningElement.setOnClickListener(buildOnClickListener(EnumReport.WARNING));
    accidentElement.setOnClickListener(buildOnClickListener(EnumReport.ACCIDENT));
    // The listeners are set before restoring because the restore simulates row clicks.
    if (isFirstTime()) {
      onRestoreState(getArguments());
    }
  }

  @Override
  protected void onSaveState(Bundle outState) {
    super.onSaveState(outState);
    outState.putParcelable(KEY_POINTS, points);
    outState.putSerializable(KEY_SELECTED, selectedReport);
  }

  @Override
  protected void onRestoreState(Bundle savedState) {
    super.onRestoreState(savedState);
    points = savedState.getParcelable(KEY_POINTS);
    // On first launch the arguments carry no type, so nothing is selected and the next button
    // stays hidden.
    EnumReport selected = null;
    if (savedState.containsKey(KEY_SELECTED)) {
      selected = (EnumReport) savedState.getSerializable(KEY_SELECTED);
    }
    if (selected != null) {
      switch (selected) {
        case VELOX:
          emulateClick(veloxElement);
          break;
        case WARNING:
          emulateClick(warningElement);
          break;
        case ACCIDENT:
          emulateClick(accidentElement);
          break;
        case DANGER:
        // DANGER and any other value select the police row.
        default:
          emulateClick(policeElement);
          break;
      }
    }
  }

  /**
   * Posting the click defers it until the view processes its queue, after this lifecycle step
   * returns, so it hits the listener set in onViewCreated.
   */
  private void emulateClick(final View view) {
    view.post(new Runnable() {
      @Override
      public void run() {
        view.performClick();
      }
    });
  }

  @OnClick(R.id.view_fragment_add_type_root)
  protected void onClickOutside() {
    // Closes this step at once via the base class, with no confirmation.
    dismiss();
  }

  @OnClick(R.id.text_fragment_add_type_report_button)
  protected void onAddReport() {
    FragmentAddHere.show(getFragmentManager(), selectedReport, points);
  }

  /**
   * Switching rows works by resetting the previous row's background and text colour, then
   * highlighting the clicked one. Each row must contain a TextView tagged "text", or the cast
   * fails.
   */
  private View.OnClickListener buildOnClickListener(final EnumReport enumReport) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        nextButton.setVisibility(View.VISIBLE);
        if (selectedView != null) {
          // Runs only from the second pick on, since selectedView is null before the first click.
          selectedView.setBackground(null);
          ((TextView) selectedView.findViewWithTag("text")).setTextColor(getResources().getColor(R.color.text_add_report_unselected));
        }
        view.setBackgroundResource(R.drawable.background_add_report_element);
        ((TextView) view.findViewWithTag("text")).setTextColor(getResources().getColor(R.color.white));
        selectedView = view;
        selectedReport = enumReport;
      }
    };
  }
}
