package app.parcel;

import android.os.Parcelable;

/**
 * Base class for parcelable objects.
 * <p>
 * Makes {@link #describeContents()} final so subclasses cannot override it; it always returns 0.
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class AbstractParcelable implements Parcelable {

   // Final so that every subclass reports no special contents such as file descriptors.
   @Override
   public final int describeContents() {
      return 0;
   }
}
