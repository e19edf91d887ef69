package app.errors;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.l_2;

public class DetailedException extends Exception {

    /**
     * Leaves the detail message null.
     */
    @Deprecated
    protected DetailedException() {}

    public DetailedException(@RecentlyNonNull String message) {
        super(l_2.g(message, "Detail message must not be empty"));
    }
}
