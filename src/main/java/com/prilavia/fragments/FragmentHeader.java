package com.prilavia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.prilavia.R;
import com.prilavia.fragments.base.InterfaceGetUserImage;
import com.prilavia.graphics.slidingDownLayouts.AbstractLayoutSliding;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingAlert;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingConfirmAlert;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingMenu;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingSettings;
import com.prilavia.objects.eventbus.BusNotificationAlert;
import com.prilavia.objects.eventbus.BusUpdateReport;
import com.prilavia.objects.eventbus.MainThreadBusInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is to control Header{@link LayoutSlidingAlert} and {@link LayoutSlidingConfirmAlert}
 */
public class FragmentHeader extends AbstractBaseFragment {
    @InjectView(R.id.layout_fragment_header_confirm_alert)
    protected LayoutSlidingConfirmAlert layoutSlidingConfirmAlert;
    @InjectView(R.id.layout_fragment_header_alert)
    protected LayoutSlidingAlert layoutSlidingAlert;
    @InjectView(R.id.view_fragment_header_fragment_background)
    protected View backgroundOfFragment;
    @InjectView(R.id.layout_fragment_header_menu_button)
    protected ViewGroup showMenu;
    @InjectView(R.id.layout_fragment_header_menu)
    protected LayoutSlidingMenu layoutMenu;
    @InjectView(R.id.layout_fragment_header_settings_button)
    protected ViewGroup showSettings;
    @InjectView(R.id.layout_fragment_header_settings)
    protected LayoutSlidingSettings layoutSettings;

    private List<MainThreadBusInterface> listeners = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View root = inflater.inflate(R.layout.fragment_header, container, false);
        ButterKnife.inject(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // get the time of animation
        int animationTime = getResources().getInteger(R.integer.shortAnimTime);
        // The map fragment is found by the log tag of a fresh instance. It may be absent, so every
        // listener below checks it for null.
        final FragmentMap fragment = (FragmentMap) getFragmentManager().findFragmentByTag(new FragmentMap().getLogTag());
        layoutSettings.initialize(animationTime, getButtonAnimationListener(showSettings, fragment));
        layoutMenu.initialize(animationTime, getButtonAnimationListener(showMenu, fragment));

        // animation's listener on alert layout to change the alpha of its background
        layoutSlidingAlert.initialize(animationTime, new AbstractLayoutSliding.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(boolean entering, float fraction) {
                // The background alpha follows the animation. At fraction 0.25 it is 0.25 while
                // entering and 0.75 while leaving.
                backgroundOfFragment.setAlpha(entering ? fraction : 1 - fraction);
            }
        });
        layoutSlidingConfirmAlert.initialize(animationTime, new AbstractLayoutSliding.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(boolean entering, float fraction) {
                backgroundOfFragment.setAlpha(entering ? fraction : 1 - fraction);
                // update the alpha of the map fragment's buttons as well
                if (fragment != null)
                    fragment.changeButtonsAlpha(entering,fraction);
            }
        });
        layoutMenu.setFragmentManager(getFragmentManager());
        // the hosting activity has to implement InterfaceGetUserImage to enable image capture in the menu
        if (!(getActivity() instanceof InterfaceGetUserImage))
            throw new IllegalArgumentException("Activity must implement " + InterfaceGetUserImage.class.getSimpleName());
        layoutMenu.enableImageCapture((InterfaceGetUserImage) getActivity());
        // set listener to close all layouts in fragment when the user tap outside
        backgroundOfFragment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are consumed only on ACTION_DOWN while the background is visible. At
                // alpha 0 they fall through to the views underneath.
                if (backgroundOfFragment.getAlpha() > 0 &&
                        event.getAction() == MotionEvent.ACTION_DOWN &&
                        backgroundOfFragment.getAlpha() > 0) {
                    layoutSettings.close();
                    layoutMenu.close();
                    return true;
                }
                return false;
            }
        });

        showSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing while the confirm alert is shown. The menu is closed
                // first, and settings toggles only after the returned close delay, so the two
                // panels do not animate at once.
                if (!layoutSlidingConfirmAlert.isOpened()) {
                    long delay = layoutMenu.close();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutSettings.toggle();
                        }
                    }, delay);
                }
            }
        });
        showMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ordering as the settings button, with the roles of menu and settings
                // swapped.
                if (!layoutSlidingConfirmAlert.isOpened()) {
                    long delay = layoutSettings.close();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutMenu.toggle();
                        }
                    }, delay);
                }
            }
        });
        // The list is rebuilt on every view creation, so it holds no listeners bound to old views.
        // Registration happens only in onRestoreState(), so on the first run that method is called
        // here directly.
        setUpListeners();
        if (isFirstTime())
            onRestoreState(getArguments());
    }



    private void setUpListeners() {
        listeners.clear();
        listeners.add(new MainThreadBusInterface<BusUpdateReport>() {
            @Override
            public void onEventMainThread(final BusUpdateReport busUpdateReport) {
                // A show event without a timer opens the confirm alert straight away.
                if (busUpdateReport.isShow() && !busUpdateReport.isTimer()) {
                    showConfirmAlert(busUpdateReport);
                } else if (busUpdateReport.isDismiss()) {
                    layoutSlidingConfirmAlert.close();
                    BusUpdateReport.cancelEvents();
                } else if (busUpdateReport.isTimer()) {
                    // The delay stays 0 when the confirm alert is already open, so the timer
                    // starts at once. Otherwise the timer waits until the layout has been opened.
                    long delay = 0;
                    if (!layoutSlidingConfirmAlert.isOpened()) {
                        delay = showConfirmAlert(busUpdateReport);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutSlidingConfirmAlert.startTimerForAutoClosing(busUpdateReport.getTimerStartTime());
                        }
                    }, delay);

                }
            }
        });
        listeners.add(new MainThreadBusInterface<BusNotificationAlert>() {
            @Override
            public void onEventMainThread(final BusNotificationAlert alert) {
                showAlert(alert);
            }

        });
    }

    /**
     * This method is show a confirm alert
     * @param alert the object to show in the confirm alert
     * @return the delay time between hide the current opened layout and open the confirm alert layout
     */
    private long showConfirmAlert(final BusUpdateReport alert) {
        // The other three panels are closed and their close delays are summed, so the confirm
        // alert opens only after all of them have had time to close.
        long delay = layoutMenu.close() + layoutSettings.close() + layoutSlidingAlert.close();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutSlidingConfirmAlert.showAndSetAlertType(alert);
            }
        }, delay);
        return delay;
    }

    /**
     * This method is show normal alert
     * @param alert the alert to show in the alert layout
     * @return the delay time between hide the current opened layout and open the alert layout
     */
    private long showAlert(final BusNotificationAlert alert) {
        long delay;
        // A null type only hides the alert layout and shows nothing new.
        if (alert.getType() == null) {
            delay = layoutSlidingAlert.close();
        } else {
            delay  = layoutMenu.close() + layoutSettings.close() + layoutSlidingConfirmAlert.close();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutSlidingAlert.showAndSetAlertType(alert.getType());
                }
            }, delay);
        }
        return delay;
    }


    /**
     * In this method we unregister the listeners
     * @param outState the currently persistent data
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Every listener registered in onRestoreState() is unregistered here, which keeps
        // registration balanced across save and restore.
        for (MainThreadBusInterface bus : listeners) {
            EventBus.getDefault().unregister(bus);
        }
    }

    /**
     * In this method we register the listeners to receive alerts from the event bus
     * @param savedState the persistent data
     */
    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        for (MainThreadBusInterface bus : listeners) {
            // registerSticky() also delivers the last sticky event of each subscribed type at
            // once, so an alert posted while the listeners were unregistered is still shown.
            EventBus.getDefault().registerSticky(bus);
        }
    }

    /**
     * Method to get the object to animated top buttons
     *
     * @param button carrier button
     * @param fragment the {@link FragmentMap} whose buttons follow the animation, may be null
     * @return the {@link AbstractLayoutSliding.OnAnimationUpdateListener} to animate the buttons for settings and menu with fragment of {@link FragmentMap} alpha
     */
    private AbstractLayoutSliding.OnAnimationUpdateListener getButtonAnimationListener(final ViewGroup button, final FragmentMap fragment) {
        // Both tagged views must exist inside the button. They are looked up once and reused on
        // every animation frame.
        final View normal = button.findViewWithTag(getString(R.string.tag_normal));
        final View clicked = button.findViewWithTag(getString(R.string.tag_clicked));
        return new AbstractLayoutSliding.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(boolean entering, float fraction) {
                // Cross-fades the two button states. While entering at fraction 0.25, normal is at
                // 0.75 and clicked is at 0.25.
                normal.setAlpha(entering ? 1 - fraction : fraction);
                clicked.setAlpha(entering ? fraction : 1 - fraction);
                backgroundOfFragment.setAlpha(entering ? fraction : 1 - fraction);
                // update the alpha of the map fragment's buttons as well
                if (fragment != null)
                    fragment.changeButtonsAlpha(entering,fraction);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on to the menu layout as well.
        layoutMenu.onActivityResult(requestCode, resultCode, data);
    }
}
