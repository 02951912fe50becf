/*
 * Describes what a notification should lead to: closing the app, creating a report, updating a
 * report, a secure path, or showing the secure path notification. Each static factory starts from
 * all-false flags and a zero reportKey, then sets one purpose plus the key and presence flag where
 * they apply. Instances are passed as Parcelables, so writeToParcel and the Parcel constructor
 * must handle the eight fields in the same order.
 */
package com.prilavia.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Classe che raccoglie lo stato richiesto della destinazione della notifica.
 */

public class NotificationStatus implements Parcelable {

    // ********************** FIELDS ***************************************** //
    private boolean isCloseApp = false;
    private boolean isForCreate = false;
    private boolean isReportUpdate = false;
    private boolean isSecurePath = false;
    private boolean isToShowSecurePathNotification = false;
    private boolean isReportPresent = false;
    private boolean isReportIndeterminate = false;
    /**
     * Zero unless set by getForUpdateNotification or getForSecurePath. The dismiss variant leaves
     * it at zero and sets isReportIndeterminate instead.
     */
    private long reportKey;

    // ********************** STATIC ***************************************** //

    /**
     * Servizio che genera una istanza di notifica che chiede di chiudere l'applicazione.
     */
    public static NotificationStatus getForCloseApp() {
        NotificationStatus n = new NotificationStatus();
        n.isCloseApp = true;
        return n;
    }

    /**
     * Marks an update for reportKey and records the caller's flag saying whether that report is
     * already on the map.
     */
    public static NotificationStatus getForUpdateNotification(long reportKey, boolean isReportPresentInMap) {
        NotificationStatus n = new NotificationStatus();
        n.isReportUpdate = true;
        n.reportKey = reportKey;
        n.isReportPresent = isReportPresentInMap;
        return n;
    }

    /**
     * An update with no key: reportKey stays 0, and isReportIndeterminate is what tells this case
     * apart from an update for report 0.
     */
    public static NotificationStatus getForUpdateNotificationDismiss() {
        NotificationStatus n = new NotificationStatus();
        n.isReportUpdate = true;
        n.isReportIndeterminate = true;
        return n;
    }

    /**
     * Uses the same key and presence fields as the update factory, but is flagged as a secure
     * path.
     */
    public static NotificationStatus getForSecurePath(long reportKey, boolean isReportPresentInMap) {
        NotificationStatus n = new NotificationStatus();
        n.isSecurePath = true;
        n.reportKey = reportKey;
        n.isReportPresent = isReportPresentInMap;
        return n;
    }

    /**
     * Sets only the request to show the secure path notification; no key is stored.
     */
    public static NotificationStatus getForShowNotificationSecureApp() {
        NotificationStatus n = new NotificationStatus();
        n.isToShowSecurePathNotification = true;
        return n;
    }

    /**
     * Servizio che genera una istanza di notifica che chiede la creazione.
     */
    public static NotificationStatus getForCreate() {
        NotificationStatus n = new NotificationStatus();
        n.isForCreate = true;
        return n;
    }

    // ********************** CONSTRUCTORS *********************************** //
    private NotificationStatus() {

    }

    // ********************** METHODS **************************************** //

    /**
     * @return true se va chiuso, false se va gestito dalla destinazione.
     */
    public boolean isCloseApp() {
        return isCloseApp;
    }

    /**
     * @return true se va creato.
     */
    public boolean isForCreate() {
        return isForCreate;
    }

    public boolean isSecurePath() {
        return isSecurePath;
    }

    public boolean isReportUpdate() {
        return isReportUpdate;
    }

    public long getReportKey() {
        return reportKey;
    }

    public boolean isReportPresent() {
        return isReportPresent;
    }

    public boolean isToShowSecurePathNotification() {
        return isToShowSecurePathNotification;
    }

    public boolean isReportIndeterminate() {
        return isReportIndeterminate;
    }

    // ********************** OVERRIDE METHODS *********************************** //
    @Override
    public String toString() {
        return "NotificationStatus{" +
                "isCloseApp=" + isCloseApp +
                ", isForCreate=" + isForCreate +
                ", isReportUpdate=" + isReportUpdate +
                ", isSecurePath=" + isSecurePath +
                ", isToShowSecurePathNotification=" + isToShowSecurePathNotification +
                ", reportKey='" + reportKey + '\'' +
                ", isReportPresent=" + isReportPresent +
                '}';
    }

    // ***************************************************************************** //
    // ****************************************************************** PARCEABLE DATA
    // ***************************************************************************** //
    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as ints, 1 for true and 0 for false, in a fixed order: five flags,
        // then the long key, then the two report flags. A new field must be added at the same
        // position here and in the Parcel constructor.
        dest.writeInt(isCloseApp ? 1 : 0);
        dest.writeInt(isForCreate ? 1 : 0);
        dest.writeInt(isReportUpdate ? 1 : 0);
        dest.writeInt(isSecurePath ? 1 : 0);
        dest.writeInt(isToShowSecurePathNotification ? 1 : 0);
        dest.writeLong(reportKey);
        dest.writeInt(isReportPresent ? 1 : 0);
        dest.writeInt(isReportIndeterminate ? 1 : 0);
    }

    public NotificationStatus(Parcel in) {
        // Reads in exactly the order used for writing, and only 1 maps to true, so any other int
        // gives false. Reading out of order would mix up every later value.
        isCloseApp = in.readInt() == 1;
        isForCreate = in.readInt() == 1;
        isReportUpdate = in.readInt() == 1;
        isSecurePath = in.readInt() == 1;
        isToShowSecurePathNotification = in.readInt() == 1;
        reportKey = in.readLong();
        isReportPresent = in.readInt() == 1;
        isReportIndeterminate = in.readInt() == 1;
    }

    /**
     * The Creator that Android uses to rebuild instances from a Parcel; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Parcelable.Creator CREATOR =
            new Creator() {
                @Override
                public NotificationStatus createFromParcel(Parcel source) {
                    return new NotificationStatus(source);
                }

                @Override
                public NotificationStatus[] newArray(int size) {
                    return new NotificationStatus[size];
                }
            };
}
