/*
 * A checked exception whose public constructor rejects a null or empty message through
 * Preconditions.checkNotEmpty.
 */
package app.errors;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

public class DetailedException extends Exception {

    @Deprecated
    protected DetailedException() {}

    public DetailedException(@RecentlyNonNull String message) {
        super(Preconditions.checkNotEmpty(message, "Detail message must not be empty"));
    }
}
