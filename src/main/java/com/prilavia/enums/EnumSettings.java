package com.prilavia.enums;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;

import com.prilavia.R;

/**
 * Enum to identify the generic setting object.
 * <p/>
 */
public enum EnumSettings {
	/**
	 * Each filter setting copies its icon and color from its report. AUDIO has no report, so
	 * getReportForFilter() returns null for it.
	 */
	VELOX(EnumReport.VELOX, "autovelox", true, R.string.setting_autovelox),
	DANGER(EnumReport.DANGER, "police", true, R.string.setting_warning),
	WARNING(EnumReport.WARNING, "generic", true, R.string.setting_working),
	ACCIDENT(EnumReport.ACCIDENT, "accident", true, R.string.setting_accident),
	AUDIO(R.drawable.ic_audio, R.color.audio, "audio", true, R.string.setting_audio);
	
	private String sp_key;  // key used in shared preferences to identify which settings is disabled or not
	/**
	 * This is mutable state on a shared constant, so a change made through setEnabled() is seen by
	 * every user of the enum until reset().
	 */
	private boolean enabled; // flag to determine if one setting is active
	@StringRes
	private int descriptionStringRes;   // the resource id of the settings description
	@ColorRes private int color;
	@RawRes
	private int icon;
	private EnumReport reportForFilter;
	
	
	/**
	 * Method to reset all settings.
	 */
	public static void reset() {
		// Puts every setting back to enabled, whatever value its constructor gave.
		for (EnumSettings element : EnumSettings.values())
			element.enabled = true;
		
	}
	
	
	EnumSettings(EnumReport reportForFilter, String sp_key, boolean enabled, @StringRes int descriptionStringRes) {
		this.reportForFilter = reportForFilter;
		this.sp_key = sp_key;
		this.enabled = enabled;
		this.descriptionStringRes = descriptionStringRes;
		// reportForFilter must not be null here, because the color and icon are read from it.
		this.color = reportForFilter.getColor();
		this.icon = reportForFilter.getIcon();
		
	}
	
	EnumSettings(@DrawableRes int icon, @ColorRes int color, String sp_key, boolean enabled, @StringRes int descriptionStringRes) {
		this.sp_key = sp_key;
		this.enabled = enabled;
		this.descriptionStringRes = descriptionStringRes;
		this.color = color;
		this.icon = icon;
		
	}
	
	
	/**
	 * Method to set if the settings is enabled
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public EnumReport getReportForFilter() {
		return reportForFilter;
	}
	
	public String getSp_key() {
		return sp_key;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	@StringRes
	public int getDescriptionStringRes() {
		return descriptionStringRes;
	}
	
	@ColorRes
	public int getColor() {
		return color;
	}
	@RawRes
	public int getIcon() {
		return icon;
	}
}
