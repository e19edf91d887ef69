/*
 * Collects the full text of an InputStream into a reusable StringBuilder, decoding the bytes as
 * UTF-8.
 */
package app.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StreamTextBuffer {
    private StringBuilder buffer = new StringBuilder();

    public static StreamTextBuffer readStream(InputStream body) throws IOException {
        StreamTextBuffer retVal = new StreamTextBuffer();
        if (body != null) {
            // Reads up to 1024 chars per call and appends only numRead of them, so a final partial
            // chunk adds no stale characters.
            char tmp[] = new char[1024];
            try {
                final Reader reader = new BufferedReader(new InputStreamReader(body, "UTF-8"));
                int numRead;
                while (-1 != (numRead = reader.read(tmp))) {
                    retVal.getBuffer().append(tmp,0, numRead);

                }
            } finally {
                // The stream is closed even when reading throws; a null body yields an empty
                // buffer.
                body.close();
            }
        }
        return retVal;
    }

    public StringBuilder getBuffer() {
        return buffer;
    }

    /**
     * Clears the same builder that getBuffer returns, so any caller holding it sees it emptied.
     */
    public StringBuilder resetBuffer() {
        buffer.setLength(0);
        return buffer;
    }
}
