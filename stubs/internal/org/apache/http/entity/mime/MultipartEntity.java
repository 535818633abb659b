/*
 * Stand-in for the repackaged httpmime class internal.org.apache.http.entity.mime.MultipartEntity
 * (once bundled inside the Easemob SDK jar): a thin subclass of Apache httpmime 4.5.14's class of
 * the same name, which does the work.
 */
package internal.org.apache.http.entity.mime;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity() {
        super();
    }
}
