/*
 * Imports one GPX file, plain or gzip-compressed, into the route store by streaming it through a
 * SAX parser with a GpxParseHandler. run calls runImport, which calls parseFile and then parse,
 * and then reports the outcome to the ImportListener unless the task was cancelled. execute is the
 * cancel path: it sets the volatile cancelled flag and tells the current handler to cancel, which
 * deletes any partly stored route or entry. When parsing fails, parse also asks the handler to
 * release what it stored.
 */
package milator.importer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import milator.util.Task;

public class GpxImportTask implements Runnable, Task {

  private volatile boolean cancelled;

  private volatile GpxParseHandler handler;
  /**
   * Shared by every task and configured once in the static block below; each parse call asks it
   * for a new parser.
   */
  private static SAXParserFactory parserFactory = SAXParserFactory.newInstance();
  private String filePath;
  private ImportListener listener;
  private boolean failed;
  private String errorMessage;
  private boolean gzipped;

  static {
    // The handlers match elements by localName, which a parser that is not namespace-aware may
    // leave empty.
    parserFactory.setNamespaceAware(true);
    // keep imported files from pulling in external entities
    try {
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    }
    catch (Exception e) {
      // not supported by this parser
    }
    try {
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (Exception e) {
      // not supported by this parser
    }
  }

  public GpxImportTask(String filePath, ImportListener listener) {
    this.filePath = filePath;
    this.listener = listener;
    this.cancelled = false;
    this.failed = false;
    this.errorMessage = "";
    // Decided once from the file name; isGzipped lower-cases the path first, so "Trip.GPX.GZ"
    // counts as compressed.
    gzipped = isGzipped(this.filePath);
  }

  public static String extensionFor(boolean gzipped){
    return gzipped ? ".gpxgz" : ".gpx";
  }

  public static boolean isGpxFile(String path) {
    String lowerCase = path.toLowerCase();
    return (lowerCase.endsWith(".gpx") || isGzipped(lowerCase));
  }

  public static boolean isGzipped(String path) {

    // A path matches when its lower-cased form ends with any of these suffixes; the loop stops at
    // the first match.
    String[] exts = {".gpx.gz", ".gpxgz", ".gxz"};
    String lowerCase = path.toLowerCase();
    boolean gzipped = false;

    for (int i = 0; i < exts.length; ++i) {
      String ext = exts[i];
      if (lowerCase.endsWith(ext)) {
        gzipped = true;
        break;
      }
    }

    return gzipped;
  }

  @Override
  public void execute() {
    // Set before the handler is touched, so parseFile and runImport see the cancel even when no
    // handler exists yet or its cancel throws.
    cancelled = true;
    try{
      if (this.handler != null) {
        handler.cancel();
      }

      handler = null;
    }
    catch (Exception e) {
      // ignore
    }
  }

  public void parse() {
    SAXParser parser = null;
    InputStream in = null;
    GZIPInputStream gzip = null;

    try {
      // A fresh parser and handler per call; the handler holds all state of one import.
      parser = parserFactory.newSAXParser();
      handler = new GpxParseHandler();
      File file = new File(this.filePath);
      in = new FileInputStream(this.filePath);
      InputStream useStream = in;

      if (this.gzipped) {
        gzip = new GZIPInputStream(in);
        useStream = gzip;
      }

      String collectionName = milator.util.FileUtil.fileNameOf(this.filePath);
      collectionName = milator.util.FileUtil.sanitizeFileName(collectionName);
      handler.setCollectionName(collectionName);

      // All data reaches the store through the handler's callbacks; an error or fatalError
      // reported during parsing marks the import failed even when parse returns normally.
      parser.parse(useStream, handler);
      this.failed = !handler.isValid();
    }
    catch (Exception e) {
      // Messages are appended, so errorMessage can collect the text of more than one failure.
      this.failed = true;
      this.errorMessage += e.toString();
    }
    finally {
      // The gzip stream is closed before the file stream, and each close has its own try so one
      // failure does not skip the other.
      try{
        if (gzip != null) {
          gzip.close();
        }
      }
      catch (Exception ee) {
        // ignore
      }

      try {
        if (in != null) {
          in.close();
        }
      }
      catch (Exception e) {
        // ignore
      }

      // On failure the handler deletes the route it was still building and any entry caught
      // mid-save.
      if (failed && handler != null) {
        try {
          handler.releaseResources();
        }
        catch (Exception e) {
          // ignore
        }
      }
    }
  }

  public boolean isCancelled() {
    return this.cancelled;
  }

  public void parseFile() {
    if (!isCancelled()) {
      parse();
    }
  }

  public void runImport() {

    try {
      parseFile();

      // A cancelled import never reports to the listener, whether or not parsing finished.
      if (!isCancelled()) {
        listener.onFinished(failed, errorMessage);
      }
    }
    catch (Exception e) {
      if (!isCancelled()) {
        failed = true;
        errorMessage += e.toString();

        listener.onFinished(failed, errorMessage);
      }
    }
  }

  @Override
  public void run() {
    runImport();
  }
}
