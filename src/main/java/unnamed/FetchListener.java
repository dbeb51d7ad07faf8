package unnamed;

import java.io.InputStream;

/**
 Receives the progress of an HttpFetch.
 */
public interface FetchListener
{
    // the opened stream; return true to let HttpFetch read it line by line
    boolean handleStream(InputStream stream);
    void handleError(int status);
    // one line of the response; return false to stop reading
    boolean handleLine(HttpFetch fetch, String line);
    void fetchComplete(HttpFetch fetch);
}
