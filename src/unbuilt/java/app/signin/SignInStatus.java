package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import api.StatusResult;
import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;

import com.google.android.gms.common.api.Status;

/**
 * Represents a response from the remote sign-in service.
 */

public final class SignInStatus extends AbstractParcelable implements StatusResult {
    public static final Parcelable.Creator<SignInStatus> CREATOR = new SignInStatusCreator();
    private final int versionCode;
    private int statusCode;
    private Intent intent;

    /**
     * Constructs new {@link SignInStatus} object.
     */
    public SignInStatus() {
        // The default constructor yields version 2, status code 0 and no intent.
        this(0, null);
    }

    SignInStatus(int versionCode, int statusCode, Intent intent) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.intent = intent;
    }

    /**
     * Constructs new version 2 {@link SignInStatus} object with status code 0 and no intent.
     *
     * @param statusCode not used.
     * @param intent not used.
     */
    private SignInStatus(int statusCode, Intent intent) {
        // Both arguments are ignored; the status is always 0 with a null intent.
        this(2, 0, null);
    }

    @Override
    public final Status getStatus() {
        // Only status code 0 maps to Status.break_; every other code maps to Status.class_.
        return statusCode == 0 ? Status.break_ : Status.class_;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int token = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeInt(dest, 1, versionCode);
        // Ids 1 to 3 must stay in step with the cases in SignInStatusCreator.
        ParcelWriter.writeInt(dest, 2, statusCode);
        ParcelWriter.writeParcelable(dest, 3, intent, flags, false);
        ParcelWriter.endSection(dest, token);
    }
}
