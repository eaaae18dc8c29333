/*
 * Stand-in for the browser core's content loader: the URL of a document and a stream of it.
 */
package ice.storm;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ContentLoader {

    private final URL url;

    public ContentLoader(URL url) {
        this.url = url;
    }

    public URL getURL() {
        return url;
    }

    public String getLocation() {
        return url.toString();
    }

    public InputStream getInputStream() throws IOException {
        return url.openStream();
    }

    public String toString() {
        return getLocation();
    }
}
