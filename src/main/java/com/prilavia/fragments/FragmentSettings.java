/*
 * Shows the settings screen, where a seek bar picks the alert-area radius, alongside logout, close
 * and a button that opens a website. show adds the fragment over the main container with fade
 * animations and a back-stack entry. onCreateView inflates and binds the layout, loads the stored
 * distance from SpMenu, and keeps the slider, the radius label and SpMenu in step. Changes go to
 * spMenu as the slider moves, and save is called when the close button is used.
 */
package com.prilavia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.evrelia.appbaselibrary.utils.BaseUtils;
import com.prilavia.MyApplication;
import com.prilavia.R;
import com.prilavia.fragments.base.AbstractFragmentShowLoading;
import com.prilavia.persistance.sharedPreferences.SpMenu;
import com.prilavia.utils.Constants;

public class FragmentSettings extends AbstractFragmentShowLoading
{
  @InjectView(R.id.text_fragment_settings_radius_text)
  protected TextView textRadius;
  @InjectView(R.id.text_fragment_settings_radius_min)
  protected TextView textMinValue;
  @InjectView(R.id.text_fragment_settings_radius_max)
  protected TextView textMaxValue;
  @InjectView(R.id.seekbar_fragment_settings_radius)
  protected SeekBar  seekBar;

  private SpMenu spMenu;

  public static void show(FragmentManager fragmentManager)
  {
    AbstractBaseFragment newFragment = new FragmentSettings();
    fragmentManager.beginTransaction()
      .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
      .add(R.id.frame_activity_main_container, newFragment, newFragment.getLogTag())
      .addToBackStack(newFragment.getLogTag())
      .commit();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_settings, container, false);
    ButterKnife.inject(this, view);

    String  metersFormatter = getContext().getString(R.string.formatter_meters);
    final String radiusFormatter = getContext().getString(R.string.formatter_radius_area);
    textMinValue.setText(String.format(metersFormatter, Constants.ALERT_AREA_LINEAR_DISTANCE_MIN_M));
    textMaxValue.setText(String.format(metersFormatter, Constants.ALERT_AREA_LINEAR_DISTANCE_MAX_M));

    // The seek bar progress is the radius minus the 1000 meters minimum.
    seekBar.setMax(2000);
    spMenu = new SpMenu(getContext());
    // Converts the stored distance to progress: a stored radius of the minimum plus 750 gives
    // progress 750. A value below the minimum gives a negative number, which SeekBar clamps to 0.
    int currentProgress = spMenu.getDistance() - Constants.ALERT_AREA_LINEAR_DISTANCE_MIN_M;
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // Maps progress back to meters, so progress 0 is the minimum radius and progress 2000 is
        // the minimum plus 2000. Each change is written to spMenu and shown at once.
        int radius = Constants.ALERT_AREA_LINEAR_DISTANCE_MIN_M + progress;
        spMenu.setDistance(radius);
        textRadius.setText(String.format(radiusFormatter, radius));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {

      }
    });
    // The listener is attached first, so this call runs it for the stored value and writes the
    // same distance back.
    seekBar.setProgress(currentProgress);
    // Sets the label directly because onProgressChanged does not run when the progress already
    // equals the requested value, as with a stored distance equal to the minimum (progress 0).
    textRadius.setText(String.format(radiusFormatter, spMenu.getDistance()));
    return view;
  }

  @OnClick(R.id.text_fragment_settings_logout)
  protected void performLogout()
  {
    MyApplication.performLogout(getActivity());
  }

  @OnClick(R.id.text_fragment_settings_close)
  protected void onClose()
  {
    // This is the only call to save in this class; it runs before dismiss so the radius chosen
    // with the slider is persisted.
    spMenu.save();
    dismiss();
  }

  @OnClick(R.id.text_fragment_settings_go_to_site)
  protected void onGoToSite()
  {
    BaseUtils.openAUrl(getContext(), "http://www.company.example");
  }
}
