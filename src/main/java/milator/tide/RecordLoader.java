package milator.tide;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import milator.util.StringUtils;
import milator.util.Task;

/**
 * Loads the station records of a catalog text file.
 */
public class RecordLoader implements Runnable,Task {

  private String path;
  private int catalogType;
  private boolean failed;
  private String errorText;
  private volatile boolean cancelled;
  private LoadListener listener;
  private Vector /* StationReading */ records;

  /**
    * 
    * @param path - path to the catalog file
    * @param listener - called when loading is complete,
    *                   passed data contains the records as Vector(StationReading)
    * @param catalogType - the type of the catalog
    */
  public RecordLoader(String path, LoadListener listener, int catalogType) {
    this.path = path;
    this.catalogType = catalogType;
    this.failed = false;
    this.errorText = "";
    this.cancelled = false;
    this.listener = listener;
    this.records = new Vector();
  }

  /**
    * Reads the header line and then the records of the file
    * until the end of the file is reached.
    */
  private void loadFile(String fPath) {
    FileInputStream fp = null;
    try {
      File f = new File(fPath);
      fp = new FileInputStream(f);
      InputStreamReader isr;
      try {
        // Catalog files are read as ISO-8859-1; if that charset is missing the platform default is
        // used.
        isr = new InputStreamReader(fp, "ISO-8859-1");
      }
      catch (UnsupportedEncodingException e) {
        isr = new InputStreamReader(fp);
      }
      LineNumberReader reader = new LineNumberReader(isr);
      String header = reader.readLine();
      // The header fixes the column count that every following record is parsed with.
      String[] tokens = StringUtils.split(header, ",");
      int colCount = tokens.length;
      // The loop ends only by an exception; EOFException marks the normal end of the file.
      while (true) {
        StationReading data = StationReading.read(reader, colCount, catalogType);
        // Records read as null are skipped.
        if (data != null) {
          records.addElement(data);
        }
      }
    }
    catch (EOFException eofe) {
    }
    catch (Exception e) {
      // Records read before the error are kept and still handed to the listener.
      failed = true;
      errorText += e.toString();
    }
    finally {
      if (fp != null) {
        try {
          fp.close();
        }
        catch (IOException e) {
          // ignored
        }
      }
    }
  }

  /**
   * Cancelling only stops the notification; a load in progress runs to its end.
   */
  public void execute() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return this.cancelled;
  }

  public void execute2() {

    try {
      loadFile(path);
      if (!isCancelled() && listener != null) {
        listener.onLoaded(records, failed, errorText);
      }
    }
    catch (Exception e) {
      // An exception from the listener itself also lands here, so it may be called a second time,
      // then with null records.
      if (!isCancelled() && listener != null) {
        failed = true;
        errorText += e.toString();
        listener.onLoaded(null, failed, errorText);
      }
    }
  } // execute2

  public void run() {
     execute2();
  }
}
