/*
 * Stand-in for the repackaged httpmime class internal.org.apache.http.entity.mime.content.InputStreamBody:
 * a thin subclass of Apache httpmime 4.5.14's class of the same name, which does the work.
 */
package internal.org.apache.http.entity.mime.content;

import java.io.InputStream;

@SuppressWarnings("deprecation")
public class InputStreamBody extends org.apache.http.entity.mime.content.InputStreamBody {

    public InputStreamBody(InputStream in, String mimeType, String filename) {
        super(in, mimeType, filename);
    }
}
