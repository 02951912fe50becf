/*
 * Builds the content view of a map alert's info window from a MapMarker. setData picks the title
 * from the report type and tints the background, title and separator in the report's color. It
 * fills in the probability, a rounded vote count, a colored confirmation line with the elapsed
 * time, and the user name. The user picture is shown only when the marker carries a bitmap;
 * otherwise a stub image is shown.
 */
package com.prilavia.graphics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prilavia.MyApplication;
import com.prilavia.R;
import com.prilavia.enums.EnumSettings;
import com.prilavia.objects.MapMarker;

import de.hdodenhof.circleimageview.CircleImageView;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.ChronoUnit;

public class ViewAlertInfoWindow extends LinearLayout {

    //#####################################################################
    //###### FINAL

    private static final String TAG = ViewAlertInfoWindow.class.getSimpleName();

    //#####################################################################
    //###### FIELDS

    @InjectView(R.id.layout_infowindow_velox_main)           protected View mainContainer;
    @InjectView(R.id.text_layout_infowindow_velox_title)     protected TextView title;
    @InjectView(R.id.text_layout_infowindow_velox_probability) protected TextView probability;
    @InjectView(R.id.text_layout_infowindow_velox_number_of_votes) protected TextView numberOfVotes;
    @InjectView(R.id.view_layout_infowindow_velox_separator)  protected View separator;
    @InjectView(R.id.text_layout_infowindow_velox_name)       protected TextView userName;
    @InjectView(R.id.text_layout_infowindow_confirm)                protected TextView confirmOrDenial;
    @InjectView(R.id.layout_infowindow_velox_image_container) protected View imageContainer;
    @InjectView(R.id.circleimageview_infowindow_velox)        protected CircleImageView circleImageView;
    @InjectView(R.id.image_infowindow_velox_stub)             protected View stubImage;

    //#####################################################################
    //###### CONSTRUCTORS

    public ViewAlertInfoWindow(Context context) {
        super(context);
        init(context);
    }

    //#####################################################################
    //###### PRIVATE METHODS

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_infowindow_velox, this, true);
        ButterKnife.inject(this);

        // Until setData runs, the stub image stands in for the user's picture.
        stubImage.setVisibility(VISIBLE);
        imageContainer.setVisibility(INVISIBLE);
    }

    /**
     * SRC_ATOP paints the color over the drawable's non-transparent pixels, so the background
     * keeps its shape but takes on the report's color.
     */
    private void updateBackgroundAndSetColor(@ColorInt int color, @DrawableRes int res, View destination) {
        Drawable drawable = getContext().getResources().getDrawable(res);
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        destination.setBackground(drawable);
    }

    //#####################################################################
    //###### PUBLIC METHODS

    @SuppressLint("NewApi")
    public void setData(MapMarker mapMarker) {

        // ACCIDENT, DANGER and WARNING each get their own title; every other report type falls
        // through to the VELOX title.
        switch (mapMarker.getReportEnum()) {
            case ACCIDENT:
                title.setText(EnumSettings.ACCIDENT.getDescriptionStringRes());
                break;

            case DANGER:
                title.setText(EnumSettings.DANGER.getDescriptionStringRes());
                break;

            case WARNING:
                title.setText(EnumSettings.WARNING.getDescriptionStringRes());
                break;

            default:
                title.setText(EnumSettings.VELOX.getDescriptionStringRes());
        }

        // One color is shared by the frame, the title background and the separator.
        int color = mapMarker.getReportEnum().getColor(getContext());
        updateBackgroundAndSetColor(color, R.drawable.background_infowindow, mainContainer);
        updateBackgroundAndSetColor(color, R.drawable.background_infowindow_title, title);
        separator.setBackgroundColor(color);

        String percentageString = getContext().getString(R.string.infowindow_percentage);
        // The format string comes from resources and takes the marker's percentage as its only
        // argument.
        probability.setText(String.format(percentageString, mapMarker.getPercentage()));

        numberOfVotes.setText(buildVotes(mapMarker.getVotes()));

        // Set as SPANNABLE so that the color and bold spans are kept.
        confirmOrDenial.setText(buildConfirmationStringForInfoWindow(mapMarker.isLastVoteConfirmed(), mapMarker.getLastVoteTime())
                , TextView.BufferType.SPANNABLE);

        userName.setText(mapMarker.getUser());

        // Resets to the stub on every call, so a picture from an earlier call is not left visible
        // for a marker without one.
        imageContainer.setVisibility(GONE);
        stubImage.setVisibility(VISIBLE);

        if (mapMarker.getUserBitmapIcon() != null) {
            circleImageView.setImageBitmap(mapMarker.getUserBitmapIcon());
            imageContainer.setVisibility(VISIBLE);
            stubImage.setVisibility(INVISIBLE);
        }
    }

    /**
     * Rounds the count down to the largest step not above it, which assumes the steps are in
     * ascending order. With steps 0, 5, 10, 50, a count of 7 shows 5, 3 shows 0, and 60 matches no
     * later step, so the exact 60 is shown. With fewer than two steps the exact count is always
     * shown.
     */
    private String buildVotes(int votes) {
        int[] voteSteps = getResources().getIntArray(R.array.infowindow_valis_vote_steps);

        int shownVotes = votes;
        for (int i = 1; i < voteSteps.length; i++) {
            if (votes < voteSteps[i]) {
                shownVotes = voteSteps[i - 1];
                break;
            }
        }
        return String.format(getContext().getResources().getString(R.string.infowindow_number_of_votes), shownVotes);
    }

    /**
     * Picks the largest unit whose whole count is non-zero, because ChronoUnit.between truncates.
     * For example, a vote 1 day and 5 hours ago gives days = 1 and uses the days plural. Anything
     * under a minute falls through to seconds.
     */
    private Spanned buildConfirmationStringForInfoWindow(boolean confirmed, LocalDateTime vote) {
        LocalDateTime now = LocalDateTime.now();
        long months = ChronoUnit.MONTHS.between(vote, now);
        long days = ChronoUnit.DAYS.between(vote, now);
        long hours = ChronoUnit.HOURS.between(vote, now);
        long minutes = ChronoUnit.MINUTES.between(vote, now);
        long seconds = ChronoUnit.SECONDS.between(vote, now);

        String placeHolder;

        if (months > 0) {
            // The count, cast to int, is used both to choose the plural form and as the number in
            // the text.
            placeHolder = MyApplication.getPluralResources().getQuantityString(R.plurals.plural_infowindow_months, (int) months, (int) months);
        } else if (days > 0) {
            placeHolder = MyApplication.getPluralResources().getQuantityString(R.plurals.plural_infowindow_days, (int) days, (int) days);
        } else if (hours > 0) {
            placeHolder = MyApplication.getPluralResources().getQuantityString(R.plurals.plural_infowindow_hours, (int) hours, (int) hours);
        } else if (minutes > 0) {
            placeHolder = MyApplication.getPluralResources().getQuantityString(R.plurals.plural_infowindow_minutes, (int) minutes, (int) minutes);
        } else {
            placeHolder = MyApplication.getPluralResources().getQuantityString(R.plurals.plural_infowindow_seconds, (int) seconds, (int) seconds);
        }

        // The format receives the note and the elapsed-time text as its two arguments, in that
        // order.
        String confirmFormat = getContext().getResources().getString(R.string.infowindow_confirm_cdata);
        int color = getContext().getResources().getColor(confirmed? R.color.green : R.color.red);
        String note = getContext().getResources().getString(confirmed? R.string.infowindow_confirm : R.string.infowindow_denial);

        String text = String.format(confirmFormat, note, placeHolder);
        Spannable spannable = new SpannableString(text);
        // The spans assume the formatted text starts with the note followed by exactly one
        // separator character. The note is colored green or red, and everything after that
        // separator is bold. For example, a 9-character note is colored over 0 to 9, and bold runs
        // from 10 to the end.
        spannable.setSpan(new ForegroundColorSpan(color),  0, note.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD),  note.length()+1, text.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannable;
    }

}
