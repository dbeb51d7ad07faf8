/*
 * Fetches a URL on its own thread and hands the result to an optional FetchListener. res: URLs are
 * opened from the application jar; others use HTTP GET and follow redirects. The body is read line
 * by line into response, with each line offered to the listener. fetchComplete runs only when run
 * reaches its end without an early return.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpFetch implements Runnable
{
	public StringBuffer response = new StringBuffer();
	private String url;
	public boolean finished = false;
	public FetchListener listener = null;
 
	public HttpFetch(String url)
    {
		this.url = url;
	}
 
	/**
	 * Each call starts another thread running run on this same object and its shared response
	 * buffer.
	 */
	public void start()
    {
		new Thread(this).start();
	}
    
	public void setListener(FetchListener listener)
    {
		this.listener = listener;
	}
 
	public void run()
    {
		HttpConnection connection = null;
		InputStream stream = null;
        String loading = url;

        // Load the page from the local jar:
        if (url.startsWith("res:"))
        {
            // Without a listener the resource is never opened. Either way, this branch returns
            // before fetchComplete. A missing resource reaches handleStream as null.
            if (listener != null)
            {
                try
                {
                    InputStream resource = getClass().getResourceAsStream(url.substring(4));
                    listener.handleStream(resource);
                    if (resource != null) resource.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    listener.handleError(-1);
                }
            }
            return;
        }
 
		try
        {
			int status = -1;
			int count = 0;
 
			// Redirect loop, at most 10 attempts:
			while(count++<10)
            {
                System.out.println("URL:"+loading);
				// At most ten connections are opened. After ten redirects the status is still a
				// redirect code and falls to the error branch below.
				connection = (HttpConnection)Connector.open(loading);
				connection.setRequestMethod(HttpConnection.GET);
				status = connection.getResponseCode();
 
				if ((status == HttpConnection.HTTP_TEMP_REDIRECT) ||
					(status == HttpConnection.HTTP_MOVED_TEMP) ||
					(status == HttpConnection.HTTP_MOVED_PERM))
				{
 
					// A missing Location header makes indexOf throw, which ends in the catch block
					// below.
					String location = connection.getHeaderField("Location");
					if (location.indexOf("://") == -1)
                    {
						// a path from the host's root, else from the folder of the page asked for
						location = (location.startsWith("/") ? "http://" + connection.getHost() : loading.substring(0, loading.lastIndexOf('/') + 1)) + location;
					}
					loading = location;
					connection.close();
					System.out.println("Status:" + status + " Redirecting to " + loading);
				}
                else
					break;
			}
 
			if (status == HttpConnection.HTTP_OK)
            {
				int readChar;
 
                stream = connection.openInputStream();
                // The listener can consume the stream itself and return false to skip line
                // reading. With no listener, every line is read.
                if (listener == null || listener.handleStream(stream))
                {
                    final ByteArrayOutputStream line = new ByteArrayOutputStream();
 
				    while((readChar = stream.read()) != -1)
                    {
					    line.write(readChar);
                        // Bytes are collected up to a newline byte and decoded together. No byte
                        // of a multi-byte UTF-8 character equals '\n', so characters are never
                        // cut.
                        if (readChar=='\n')
                        {
                            String parse = new String(line.toByteArray(),"UTF-8");
                            // If handleLine returns false, reading stops, finally closes the
                            // stream, and fetchComplete is skipped.
                            if (listener != null && !listener.handleLine(this,parse)) return;
                            line.reset();
                            response.append(parse);
                            System.out.println(parse);
                        }
				    }
                
                    // Append whatever followed the last newline:
				    response.append(new String(line.toByteArray(), "UTF-8"));
                    System.out.println("\nLu:"+response.toString());
                }
			}
            else
            {
				response.append("Error:" + status);
                // With a listener, the status goes to handleError and fetchComplete is skipped.
                // Without one, the thrown IOException is reported by the catch below.
                if (listener != null)
                {
                    listener.handleError(status);
                    return;
                }
                else throw new IOException("Response status not OK [" + status + "]");
			}
		}
        catch (Exception e)
        {
			e.printStackTrace();
            Util.showError(e);
            if (listener != null)
            {
                listener.handleError(-1);
                return;
            }
		}
        finally
        {
			try
            {
				if (stream != null) stream.close();
				if (connection != null) connection.close();
			}
            catch (Exception e)
            {
				e.printStackTrace();
			}
		}
		if (listener != null) listener.fetchComplete(this);
	}
}
