/*
 * Parses one XML station file with SAX on a worker thread and hands the result to a TideCallback.
 * run calls execute5, which parses through parseCurrent and then reports the handler's data, the
 * failure flag, the error text and a status code, unless execute has cancelled. A new
 * TideXmlHandler is built for each parse and kept in a field so that execute can stop it
 * mid-parse.
 */
package milator.tide;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import milator.util.Task;
import milator.util.XmlParseException;

/**
  * Loads station data from an XML file.
  */

public class StationXmlLoader implements Runnable, Task {

  /**
   * One factory is shared by all loaders and configured once in the static block; each parse asks
   * it for its own parser.
   */
  private static SAXParserFactory parserFactory = 
    SAXParserFactory.newInstance();

  private TideXmlHandler handler;
  private String path;
  private String resolvedPath;
  private TideCallback listener;
  private boolean strict;
  private volatile boolean cancelled;
  private boolean failed;
  private String errorText;
  private ElementSource result;
  private int status;

  static {
    parserFactory.setNamespaceAware(true); 
    // don't resolve external entities
    try {
      // Turning these features off stops the parser from pulling in entity content named by the
      // document; a parser that rejects the setting keeps its default.
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (Exception e) {
      // feature not supported by this parser
    }
  }

  public StationXmlLoader(String path, TideCallback listener, boolean strict) {
    this.path = path;
    this.resolvedPath = path;
    this.listener = listener;
    this.strict = strict;
    this.cancelled = false;
    this.failed = false;
    this.errorText = "";
    this.result = null;
    // Stays -1 after a successful parse; failures set it to 0 or to an XmlParseException code.
    this.status = -1;
  }

  public void execute() {
    cancelled = true;
    try {
      if (handler != null) {
        handler.stop();
      }
      handler = null;
    }
    catch (Exception e) {
      // ignored
    }
  }

  /**
    * Parses the named XML file and keeps its data.
    */
  public void parse(String path) {
    
    InputStream in = null;
    GZIPInputStream gzip = null;

    try {
      SAXParser parser = parserFactory.newSAXParser();
      handler = new TideXmlHandler(strict);
      File f = new File(path);
      in = new FileInputStream(f);
      parser.parse(in, handler);
      // A document the handler judges invalid still yields its partial data, with failed set and
      // status 0.
      failed = !handler.isValid();
      result = handler.getData();
      if (failed) {
        status = 0;
      }
    }
    catch (XmlParseException e) {
      failed = true;
      // The exception's code becomes the status; for code 2 the plain message replaces the error
      // text instead of being appended with the exception type.
      this.status = e.getCode();
      if (this.status == 2) {
        errorText = e.getMessage(); // no need for 2-level detail
      }
      else {
        errorText += e.toString();
      }
    }
    catch (Exception e) {
      failed = true;
      this.status = 0;
      errorText += e.toString();
    }
    finally {
      try {
        if (gzip != null) {
          gzip.close();
        }
      }
      catch (Exception e2) {
        // ignored
      }
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (Exception e4) {
        // ignored
      }
      if (failed && handler != null) { 
      }
    }
  }

  public boolean isCancelled() {
    return this.cancelled;
  }

  /**
    * Parses the file unless loading has already failed.
    */
  public void parseCurrent() {
    resolvedPath = path;
    // Once a parse has failed, later calls do nothing, so the stored failure is kept.
    if (!failed) {
      parse(resolvedPath);
    }
  }

  public void execute5() {
    try {
      parseCurrent();
      if (!isCancelled()) {
        // The callback receives the status from parse: -1 on success, 0 for an invalid document or
        // a general error, otherwise the XmlParseException code.
        listener.onResult(result, failed, errorText, status);
      }
    }
    catch (Exception e) {
      if (!isCancelled()) {
        failed = true;
        errorText += e.toString();
        listener.onResult(null, failed, errorText, status);
      }
    }
  }

  public void run() {
     execute5();
  }
}
