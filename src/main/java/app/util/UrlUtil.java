/*
 * String helpers. extractUrl splits text on whitespace and returns the last token that
 * java.net.URL accepts. hasText treats null, empty and the literal "null" as having no text.
 */
package app.util;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtil {
    public static String extractUrl(String description) {
        String[] strings = description.split("\\s+");
        String url = "";
        for (String s: strings) {
            try {
                // A later valid token overwrites an earlier one. The result is empty when no token
                // parses.
                url = new URL(s).toString();
            } catch (MalformedURLException e) {
                System.out.print(s + " ");
            }
        }
        return url;
    }

    public static boolean hasText(@Nullable String s) {
        return s != null && !"null".equals(s) && !s.isEmpty();
    }
}
