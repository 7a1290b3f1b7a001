/*
 * Sends multipart or URL-encoded POST bodies over HttpURLConnection and returns the response text
 * or saves it to a file. submitTrack opens the track files, asks MapStoreClient for the base
 * parameters, optionally appends a signature over the file part names, and then hands the FormPart
 * list to postForm. postForm writes each part through writePart, checks for a 200 status and reads
 * the reply. The connection and both streams live in fields so that abort can close whatever
 * postForm currently holds; postForm's finally then skips any field abort has nulled.
 */
package milator.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import milator.storage.MapStoreClient;

/**
 * Posts forms and track files over HTTP.
 */
public class HttpUploader
{
  /**
   * Form field names for the raw and stats track files, used both in the list given to
   * signParamList and for the file parts themselves.
   */
  private static String RAW_FILE_PART = "rawfile";
  private static String STATS_FILE_PART = "statsfile";
  HttpURLConnection connection;
  OutputStream outputStream = null;
  InputStream inputStream = null;
  private Object abortFlag = null;

  boolean active = true;

  private static void writeString(OutputStream os, String s)
  throws IOException
  {
    // Uses the platform default charset, unlike String field values, which writePart encodes as
    // UTF-8.
    byte[] buf = s.getBytes();
    os.write(buf);
  }

  /**
   * Writes one part's headers and body, then the next delimiter without its trailing line break;
   * postForm adds the CRLF before each part and the final "--". InputStream and byte array values
   * are sent as file parts named filename with contentType, which defaults to image/jpeg when
   * empty; any other value must be a String.
   */
  private void writePart(String part, Object value,
    OutputStream os, String boundary, String contentType,
    String filename)
  throws IOException
  {
    if (value instanceof InputStream)
    {
      String quotedFilename = "";
      quotedFilename = filename;
      writeString(os, "Content-Disposition: form-data; name=\"" + part + "\"; filename=\"" + quotedFilename + "\";\r\n");
      if (contentType == null || contentType.equals("")) {
        contentType = "image/jpeg";
      }
      writeString(os, "Content-Type: " + contentType + "\r\n\r\n");

      InputStream stream = (InputStream)value;

      byte[] buffer = new byte[512];
      int numRead;

      // Copies the stream to its end in 512-byte chunks; the stream is not closed here, so the
      // caller keeps ownership of it.
      while ((numRead = stream.read(buffer)) != -1)
      {
        os.write(buffer, 0, numRead);
      }

      writeString(os, "\r\n--" + boundary);
    }
    else if (value instanceof byte[])
    {
      String quotedFilename = "";
      quotedFilename = filename;
      writeString(os, "Content-Disposition: form-data; name=\"" + part + "\"; filename=\"" + quotedFilename + "\";\r\n");
      if (contentType == null || contentType.equals("")) {
        contentType = "image/jpeg";
      }
      writeString(os, "Content-Type: " + contentType + "\r\n\r\n");

      byte[] buffer = (byte[])value;
      os.write(buffer);
      writeString(os, "\r\n--" + boundary);
    }
    else
    {
      writeString(os, "Content-Disposition: form-data; name=\"" + part + "\"\r\n\r\n");
      // Any value that is not a stream or a byte array is cast to String; another type throws
      // ClassCastException, which postForm reports as an illegal argument.
      os.write(((String)value).getBytes("UTF-8"));
      writeString(os, "\r\n--" + boundary);
    }
  }

  /**
   * statsFilePath may be null to send only the raw track. Both file streams are closed in the
   * outer finally whatever the outcome. Any exception other than ClassCastException, including
   * IOException and IllegalArgumentException from postForm, is rewrapped as an IOException whose
   * message is the original's toString.
   */
  public String submitTrack (String rawTrackFilePath, String statsFilePath, String serverTrackName,
    boolean saveToFile, String caption)
  throws IOException
  {
    FileInputStream rawFileStream = null;
    FileInputStream statsFileStream = null;
    Vector v = null;
    try {
      try {
        if (statsFilePath != null) {
          File stats = new File(statsFilePath);
          statsFileStream = new FileInputStream (stats);
        }
        File rawFile = new File(rawTrackFilePath);
        rawFileStream = new FileInputStream (rawFile);
        MapStoreClient activeServer = MapStoreClient.getInstance();
        v = activeServer.buildUploadParams(serverTrackName, saveToFile, caption);
        // When overwriting is allowed, a signature over the base parameters and the file part
        // names, each paired with a fixed filename, is appended ahead of the file parts, so it is
        // sent before them.
        if (FileUtil.overwriteAllowed) {
          Vector sv = new Vector();
          FormPart partToSign = new FormPart(RAW_FILE_PART, "trk.gpx.gz");
          sv.addElement(partToSign);
          if (statsFileStream != null) {
            partToSign = new FormPart(STATS_FILE_PART, "trk.gpx.gz");
            sv.addElement(partToSign);
          }
          v.addElement(activeServer.signParamList(v, sv));

        }
        // Each element of v must be a FormPart with a String name, since postForm casts both.
        v.addElement(new FormPart(RAW_FILE_PART, rawFileStream));
        if (statsFileStream != null) {
          v.addElement(new FormPart(STATS_FILE_PART, statsFileStream));
        }

        String response = postForm(MapStoreClient.getInstance().getUploadTracksUrl(),
          v, true, "application/gzip", "trk.gpx.gz", null);
        v.removeAllElements();
        return response;
      }
      catch (ClassCastException cce)
      {
        throw new IllegalArgumentException("Not an HTTP URL");
      }
      catch (Exception e)
      {
        throw new IOException(e.toString());
      }
    }
    finally {
      if (rawFileStream != null) {
        try { rawFileStream.close (); } catch (Exception ex) {}
      }
      if (statsFileStream != null) {
        try { statsFileStream.close (); } catch (Exception ex) {}
      }
    }
  }

  /**
   * When isMultiPart is false, UrlBuilder turns v into a query string, which is sent without this
   * code setting a Content-Type. Otherwise, every stream or byte part uses the same
   * mimeTypeSAuggestion and outputFilename. If outputFilePath is null, the reply is returned as
   * text and also printed to standard output; otherwise it is written to that file and an empty
   * string is returned.
   */
  public String postForm(String url, Vector v,
    boolean isMultiPart, String mimeTypeSAuggestion,
    String outputFilename, String outputFilePath)
  throws IOException
  {
    String ret = null;
    FileOutputStream outputFileStream = null;
    try
    {
      try
      {
        String boundary = "---------------------------7d273f7a0d3";

        connection = (HttpURLConnection)(new URL(url)).openConnection();

        connection.setDoOutput(true);
        connection.setRequestMethod("POST");

        // Write the header for the POST request.
        connection.addRequestProperty("Content-Language", "en-US");
        if (isMultiPart) {
          connection.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        }

        this.outputStream = connection.getOutputStream();

        // The framing is --B, then for each part a CRLF, headers, body and CRLF--B, and finally
        // --CRLF, so the body ends with --B--.
        if (isMultiPart)
        {
          // Write the form-data for each POST parameter.
          writeString(this.outputStream, "--" + boundary);

          Enumeration e = v.elements();

          while (e.hasMoreElements())
          {
            FormPart nvp = (FormPart)e.nextElement();
            writeString(this.outputStream, "\r\n");
            writePart((String)nvp.name, nvp.value, this.outputStream, boundary, mimeTypeSAuggestion, outputFilename);
          }
          writeString(this.outputStream, "--\r\n");
        }
        else
        {
          String queryStr = UrlBuilder.buildQuery(v);
          this.outputStream.write(queryStr.getBytes());
        }

        this.outputStream.flush();

        //wait for the response code
        int rc = connection.getResponseCode();
        // Any non-200 status throws before the reply is read; the finally blocks still close
        // everything.
        if (rc != HttpURLConnection.HTTP_OK)
        {
          throw new IOException("HTTP response code: " + rc);
        }

        InputStream in = connection.getInputStream();
        this.inputStream = in;

        if (null == outputFilePath)
        {
          ByteArrayOutputStream b = new ByteArrayOutputStream();

          byte[] buf = new byte[256];
          int len = 0;

          int totalBytes = 0;
          while (true)
          {
            len = in.read(buf);

            if (-1 == len)
            {
              break;
            }

            b.write(buf, 0, len);
            totalBytes += len;
          }

          ret = b.toString();
          System.out.println(ret);
        }
        else
        {
          File outputFile= new File (outputFilePath);
          outputFileStream = new FileOutputStream (outputFile);
          outputFileStream.getChannel().truncate(0);

          byte[] buf = new byte[256];
          int len = 0;
          int totalBytes = 0;
          while (true)
          {
            len = in.read(buf);

            if (-1 == len)
            {
              break;
            }

            outputFileStream.write (buf, 0 ,len);
            totalBytes += len;
          }

          ret = "";
        }
      }
      catch (ClassCastException cce)
      {
        throw new IllegalArgumentException("Not an HTTP URL");
      }
      finally
      {
        // Each field is nulled after closing, so a later abort does not touch it again.
        if (this.inputStream != null)
        {
          try
          {
            this.inputStream.close();
            this.inputStream = null;
          }
          catch (Exception notCaught) {}
        }
        if (this.outputStream != null)
        {
          try {
            this.outputStream.close();
            this.outputStream = null;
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
      }
    }
    finally {
      // The reply file is closed last, after the connection resources, even when the request
      // fails.
      if (outputFileStream != null) {
        try {
          outputFileStream.close ();
        } catch (Exception ex) {
        }
      }
    }
    return ret;
  }

  /**
   * Closes and disconnects whatever postForm currently holds in the shared fields and nulls them,
   * ignoring close errors.
   */
  public void abort() {
    this.abortFlag = new Integer(1);
    if (this.inputStream != null)
    {
      try {
        this.inputStream.close();
        this.inputStream = null;
      } catch (Exception notCaught) {
      }
    }
    if (this.outputStream != null)
    {
      try {
        this.outputStream.close();
        this.outputStream = null;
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
  }
}
