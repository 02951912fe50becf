/*
 * Second step of report creation: the user either files the chosen report type at the device's
 * current location or opens the map step to pick a point. show hands the report type and route
 * points in through arguments. onViewCreated copies them into fields once, and onSaveState and
 * onRestoreState carry the same two keys across recreation. Both abandoning and adding pop the
 * back stack up to and including the FragmentAddType entry, which closes the whole flow at once.
 */
package com.prilavia.fragments.add;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.prilavia.R;
import com.prilavia.enums.EnumReport;
import com.prilavia.objects.ReportParcelable;
import com.prilavia.objects.eventbus.service.BusCreateReport;
import com.prilavia.utils.Utils;
import com.prilavia.utils.localization.SingletonGoogleLocalization;

public class FragmentAddHere extends AbstractBaseFragment {
  private static final String KEY_SELECTED = "selected_report";
  private static final String KEY_POINTS = "points";

  private EnumReport selectedReport;
  private ReportParcelable points;

  /**
   * Replaces whatever fills the overlay frame and records the change on the back stack under the
   * fragment's log tag, so Back returns to the type step.
   */
  public static void show(FragmentManager fragmentManager, EnumReport selectedReport, ReportParcelable points) {
    AbstractBaseFragment fragment = new FragmentAddHere();
    Bundle args = new Bundle();
    args.putSerializable(KEY_SELECTED, selectedReport);
    args.putParcelable(KEY_POINTS, points);
    fragment.setArguments(args);
    fragmentManager.beginTransaction()
        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        .replace(R.id.frame_activity_main_overlay, fragment, fragment.getLogTag())
        .addToBackStack(fragment.getLogTag()).commit();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_add_here, container, false);
    ButterKnife.inject(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The arguments bundle uses the same keys as the saved state, so one onRestoreState reads
    // both. It is fed the arguments only when isFirstTime() holds.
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
    // A missing key yields null for either field; nothing here checks for that.
    points = savedState.getParcelable(KEY_POINTS);
    selectedReport = (EnumReport) savedState.getSerializable(KEY_SELECTED);
  }

  @OnClick(R.id.view_fragment_add_here_root)
  protected void onClickOutside() {
    // "Stay" only closes the dialog. "Dismiss" also tears down the flow.
    new AlertDialog.Builder(getContext())
        .setTitle(R.string.stop_creating_alert)
        .setPositiveButton(R.string.stay, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // A throwaway FragmentAddType is built only to get its tag. The inclusive pop removes
            // that entry and every entry pushed after it, including this fragment.
            getFragmentManager().popBackStack(new FragmentAddType().getLogTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
          }
        })
        .show();
  }

  @OnClick(R.id.layout_fragment_add_here_here)
  protected void onAdd() {
    // The position comes from the location singleton, not from the route points, so no snapping to
    // the route happens on this path.
    Location location = SingletonGoogleLocalization.getInstance(getContext()).getLocation();
    new BusCreateReport(Utils.convertLocationToLatLng(location), selectedReport).dispatch();
    getFragmentManager().popBackStack(new FragmentAddType().getLogTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    // The toast is shown after the pop is requested, using the activity because this fragment is
    // on its way out.
    Utils.showConfirmationToast(getActivity(), R.string.toast_added_segnalation);
  }

  @OnClick(R.id.layout_fragment_add_here_better)
  protected void showMap() {
    // The map step replaces this fragment but is pushed onto the back stack, so Back from the map
    // comes back here.
    FragmentAddMap.show(getFragmentManager(), selectedReport, points);
  }
}
