/*
 * Stand-in for the repackaged httpmime class internal.org.apache.http.entity.mime.content.StringBody:
 * a thin subclass of Apache httpmime 4.5.14's class of the same name, which does the work.
 */
package internal.org.apache.http.entity.mime.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@SuppressWarnings("deprecation")
public class StringBody extends org.apache.http.entity.mime.content.StringBody {

    public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
        super(text, charset);
    }
}
