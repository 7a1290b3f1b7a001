/*
 * Imports a KML file, or a KMZ archive first unpacked into the route store's temp directory, by
 * streaming the KML through a SAX parser with a KmlParseHandler. run calls runImport, which calls
 * resolveAndParse and then reports to the ImportListener unless the task was cancelled. For KMZ
 * input the task is its own ResultCallback: onComplete supplies the extracted KML path or marks
 * the task failed. execute cancels both the handler and the unarchiver, and the temp directory is
 * deleted after parsing whether or not it succeeded.
 */
package milator.importer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import milator.util.Task;

public class KmlImportTask implements Runnable, ResultCallback, Task {

  private volatile boolean cancelled;

  private volatile KmlParseHandler handler;
  /**
   * Configured once in the static block and shared by every task; each parse makes a new parser
   * from it.
   */
  private static SAXParserFactory parserFactory = SAXParserFactory.newInstance();
  private String filePath;
  private ImportListener listener;
  private boolean failed;
  private String errorMessage;
  private String kmlPath;

  private KmzUnarchiver unarchiver;
  private boolean gzipped;

  static {
    // The handler matches elements by localName, which a parser that is not namespace-aware may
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

  public KmlImportTask(String filePath, ImportListener listener) {

    this.filePath = filePath;
    kmlPath = this.filePath;
    this.listener = listener;
    this.cancelled = false;
    this.failed = false;
    this.errorMessage = "";
    this.unarchiver = null;

    // Compression is decided by a case-sensitive ".gz" suffix on the original path and applies to
    // whatever file parseKml opens.
    if (this.filePath.endsWith(".gz")) {
      gzipped = true;
    }
  }

  public static boolean isKmlFile(String path) {
    String lowerCase = path.toLowerCase();
    // Lower-cased first, so "Map.KMZ" is accepted.
    return (lowerCase.endsWith(".kml") || lowerCase.endsWith(".kmz"));
  }

  @Override
  public void execute() {
    // Set first, so resolveAndParse and runImport see the cancel even if one of the calls below
    // throws.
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

    try {
      if (this.unarchiver != null) {
        // Passes the cancel on to the unarchiver through its execute method.
        unarchiver.execute();
      }

      this.unarchiver = null;
    }
    catch (Exception e) {
      // ignore
    }
  }

  public void parseKml(String filePath) {
    SAXParser parser = null;
    InputStream in = null;
    GZIPInputStream gzip = null;

    try {
      parser = parserFactory.newSAXParser();
      handler = new KmlParseHandler();
      File file = new File(filePath);
      in = new FileInputStream(file);
      InputStream useStream = in;

      // Uses the flag from the original path even when parsing a file extracted from a KMZ.
      if (this.gzipped) {
        gzip = new GZIPInputStream(in);
        useStream = gzip;
      }

      String collectionName = milator.util.FileUtil.fileNameOf(filePath);
      collectionName = milator.util.FileUtil.sanitizeFileName(collectionName);
      handler.setCollectionName(collectionName);
      parser.parse(useStream, handler);
      // Parse errors reported to the handler mark the import failed even when parse returns
      // normally.
      failed = !handler.isValid();
    }
    catch (Exception e) {
      failed = true;
      errorMessage += e.toString();
    }
    finally {
      try{
        if (gzip != null) {
          gzip.close();
        }
      }
      catch (Exception ee) {
      }

      try {
        if (in != null) {
          in.close();
        }
      }
      catch (Exception e) {
      }

      // On failure the handler removes the route it was building and any entry it saved.
      if (failed && handler != null) {
        try {
          handler.releaseResources();
        }
        catch (Exception e) {
        }
      }
    }
  }

  @Override
  public void onComplete(String kmlPath, boolean hasErrors, 
      String message) {
    // On error the message replaces errorMessage instead of being appended, kmlPath is cleared,
    // and failed then keeps resolveAndParse from parsing.
    if (hasErrors) {
      this.failed = hasErrors;
      this.errorMessage = message;
      this.kmlPath = "";
    }
    else {
      this.kmlPath = kmlPath;
    }
  }

  public boolean isCancelled() {
    return this.cancelled;
  }

  public void resolveAndParse() {

    String unarchivePath = null;

    try {

      // Reset so a plain KML file is parsed in place; for a KMZ, onComplete replaces it with the
      // extracted path.
      kmlPath = filePath;

      if (this.filePath.toLowerCase().endsWith(".kmz")) {
        unarchivePath = RouteStore.getInstance().getTempDirPath();
        // The task passes itself as callback, so the extraction result arrives through onComplete.
        unarchiver = new KmzUnarchiver(this, unarchivePath, this.filePath);
        unarchiver.process();
      }

      if (!this.failed && !isCancelled()){
        parseKml(kmlPath);
      }
    }
    finally {
      // Deletes the whole temp directory, even when extraction or parsing failed.
      if (unarchivePath != null) {
        try{
          milator.util.FileUtil.deleteRecursive(unarchivePath);
        }
        catch (Exception e){
        }
      }
    }
  }

  public void runImport() {

    try {
      resolveAndParse();

      // A cancelled import never reports to the listener.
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
