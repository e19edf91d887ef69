// Stand-in for the androidx.annotation.RecentlyNonNull marker, which no registry version of
// androidx.annotation or play-services-basement holds. A nullness hint only; nothing reads it.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
