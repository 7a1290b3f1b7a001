/*
 * Downloads a URL's body into a string, a byte array or a file. Each method opens an
 * HttpURLConnection into the shared connection and inputStream fields, requires a 200 response,
 * reads in 256-byte chunks, and closes and disconnects in a finally block. cancel sets a volatile
 * flag that each read loop checks after every chunk. Because nothing clears that flag, one cancel
 * stops every later call on the same instance.
 */
package milator.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader
{
  HttpURLConnection connection = null;
  InputStream inputStream = null;
  FileOutputStream outputStream = null;
  
  boolean active = true;

  /**
   * Closes the input stream, the connection and the output file held in the fields, ignoring close
   * errors; only the input and connection fields are nulled afterward.
   */
  private void closeStreams () {
    if (this.inputStream != null)
    {
      try {
        this.inputStream.close();
        this.inputStream = null;
      } catch (Exception notCaught) {
      }
    }

    if (this.connection != null)
    {
      try {
        this.connection.disconnect();
        this.connection = null;
      } catch (Exception notCaught) {
      }
    }

    if (this.outputStream != null) {
      try {
        outputStream.close ();
      }
      catch (IOException ioe) {
      }
    }
  }

  public String fetchText(String url)
  throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();

    try
    {
      this.connection = (HttpURLConnection)(new URL(url)).openConnection();
      this.connection.setUseCaches(false);

      //wait for the response code
      int rc = this.connection.getResponseCode();
      // Any status other than 200, even another 2xx code, raises an IOException that carries the
      // code.
      if (rc != HttpURLConnection.HTTP_OK)
      {
        throw new IOException("HTTP response code: " + rc);
      }

      this.inputStream = this.connection.getInputStream();
      byte[] buf = new byte[256];
      int len = 0;

      int totalBytes = 0;
      while (true) {
        len = this.inputStream.read(buf);

        if (-1 == len)
        {
          break;
        }

        // The flag is checked after each successful read, so the chunk just read is dropped and
        // the caller gets an empty string rather than partial text.
        if (cancelled) {
          return "";
        }
        else {
          b.write(buf, 0, len);
          totalBytes += len;
        }
      }
    }
    catch (ClassCastException cce)
    {
      // For a non-HTTP scheme, openConnection returns another connection type, so the cast fails
      // and the failure is reported as a bad argument.
      throw new IllegalArgumentException("Not an HTTP URL");
    }
    finally
    {
      if (this.inputStream != null)
      {
        try {
          this.inputStream.close();
        } catch (Exception notCaught) {
        }
      }

      if (this.connection != null)
      {
        try {
          this.connection.disconnect();
        } catch (Exception notCaught) {
        }
      }
    }

    // Decoded with the platform default charset.
    return b.toString();
  }

  /**
   * Volatile, so a write from another thread is seen by a running read loop.
   */
  private volatile boolean cancelled = false;
  
  public void cancel () {
    cancelled = true;
  }

  public void downloadToFile(String url, String path)
  throws IOException
  {
    try {
      try
      {
        // Checked before connecting, so a cancelled instance makes no request at all.
        if (cancelled) {
          return;
        }
        
        this.connection = (HttpURLConnection)(new URL(url)).openConnection();
        this.connection.setUseCaches(false);

        //wait for the response code
        int rc = this.connection.getResponseCode();
        if (rc != HttpURLConnection.HTTP_OK)
          throw new IOException("HTTP response code: " + rc);

        File outputFile = new File (path);
        this.outputStream = new FileOutputStream (outputFile);
        // The file is opened for overwrite and emptied before the body is copied; a cancel or
        // failure mid-copy leaves the partial file on disk.
        this.outputStream.getChannel().truncate(0);

        this.inputStream = this.connection.getInputStream();
        byte[] buf = new byte[256];

        int len = 0;
        int totalBytes = 0;
        while (true)
        {
          len = this.inputStream.read(buf);

          if (-1 == len) break;

          if (cancelled) {
            return;
          }
          else {
            this.outputStream.write (buf, 0 ,len);
            totalBytes += len;
          }
        }
      }
      catch (ClassCastException cce)
      {
        throw new IllegalArgumentException("Not an HTTP URL");
      }
    }
    finally {
      // Also closes the output file, which the other two methods never open.
      closeStreams ();
    }
  }

  public void setActive(boolean state)
  {
    this.active = state;
  }

  public byte[] fetchBytes(String url)
  throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int totalBytes = 0;
    try
    {
      this.connection = (HttpURLConnection)(new URL(url)).openConnection();
      this.connection.setUseCaches(false);

      //wait for the response code
      int rc = this.connection.getResponseCode();
      if (rc != HttpURLConnection.HTTP_OK)
        throw new IOException("HTTP response code: " + rc);

      this.inputStream = this.connection.getInputStream();
      byte[] buf = new byte[256];

      int len = 0;

      while (true)
      {
        len = this.inputStream.read(buf);

        if (-1 == len) {
          break;
        }

        // Unlike fetchText, a cancel here returns the bytes gathered before the last read.
        if (cancelled) {
          return baos.toByteArray();
        }
        else {
          baos.write(buf, 0, len);
          totalBytes += len;
        }
      }
    }
    catch (ClassCastException cce)
    {
      throw new IllegalArgumentException("Not an HTTP URL");
    }
    finally
    {
      if (this.inputStream != null)
      {
        try {
          this.inputStream.close();
        } catch (Exception notCaught) {
        }
      }
      if (this.connection != null)
      {
        try {
          this.connection.disconnect();
        } catch (Exception notCaught) {
        }
      }
    }

    return baos.toByteArray();
  }
}
