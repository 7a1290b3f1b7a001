/*
 * Parses one station XML file, gzip-compressed when the path ends in .gz, on the calling thread
 * and reports the outcome to a ParseCallback. finish runs parseSource, which calls parseFile;
 * parseFile fills result, failed, errorCode and errorMessage, and finish then passes them to
 * onParsed unless execute has cancelled the task. execute can be called from another thread, which
 * is why handler and cancelled are volatile.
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

public class ParseTask implements Runnable, Task 
{
    /**
     * One static factory serves every instance; each parse asks it for a new SAXParser.
     */
    private static SAXParserFactory parserFactory = SAXParserFactory.newInstance();

    static
    {
        parserFactory.setNamespaceAware(true);
        // Keep external entities out of downloaded XML.
        try
        {
            // If the parser implementation rejects either feature, the exception is swallowed and
            // parsing goes ahead with that implementation's defaults.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Replaced at the start of each parseFile and read by execute to stop the parse in progress.
     */
    private volatile StationParser handler;

    private volatile boolean cancelled;
    private String source;
    private String path;

    private ParseCallback listener;

    private boolean failed;

    private String errorMessage;

    /**
     * -1 until a failure; 0 marks a general failure, and other values come from
     * XmlParseException.getCode.
     */
    private int errorCode;

    private StationSource result;

    public ParseTask(String source, ParseCallback listener)
    {
        this.source = source;
        path = source;
        this.listener = listener;
        cancelled = false;
        failed = false;
        errorMessage = "";
        result = null;
        errorCode = -1;        
    }

    // Once cancelled, the listener is no longer invoked.

    @Override
    public void execute()
    {
        // The flag is set before the handler is stopped, so finish suppresses the callback even if
        // the parse then returns normally.
        cancelled = true;
        // signal to the parser to stop...

        try
        {
            if (handler != null)
            {
                handler.stop();

            }
            handler = null;
        }
        catch (Exception e)
        {

        }

    }

    public void parseFile(String path, boolean useGZIP)
    {
        SAXParser parser;
        InputStream in = null;
        GZIPInputStream gzipIn = null;

        try
        {
            parser = parserFactory.newSAXParser();
            handler = new StationParser();
            
            File f = new File(path);
            
            in = new FileInputStream(f);
            InputStream src;

            if (useGZIP)
            {
                gzipIn = new GZIPInputStream(in);
                src = gzipIn;
            }
            else
                src = in;

            parser.parse(src, handler);

            // A document that parses without an exception can still fail when the handler reports
            // it is not ok; errorCode is then 0 and errorMessage is left unchanged.
            failed = handler.isOk() ? false : true;
            result = handler.getResult();
            
            if (failed)
                errorCode = 0;
        }
        catch (XmlParseException xe)
        {
            // For code 2 the bare message replaces errorMessage; any other code appends the
            // exception's toString, which includes its class name.
            failed = true;
            errorCode = xe.getCode();
            // 2 marks an expired trial
            if (errorCode == 2)
                errorMessage = xe.getMessage();
            else
                errorMessage += xe.toString();
        }
        catch (Exception e)
        {
            failed = true;
            errorCode = 0;
            errorMessage += e.toString();
        }
        finally
        {
            // The two streams are closed in separate try blocks that swallow their own failures,
            // so a close error never replaces the parse outcome.
            try
            {
                if (gzipIn != null)
                    gzipIn.close();
            }
            catch (Exception e)
            {

            }

            try
            {
                if (in != null)
                    in.close();
            }
            catch (Exception e)
            {

            }

            if (failed && handler != null)
            {
            }
        }        
    }

    public void parseSource()
    {
        path = source;
        // failed starts false, so a call after a recorded failure parses nothing.
        if (!failed)
        {
            boolean useGZIP = path.endsWith(".gz");

            parseFile(path, useGZIP);
        }
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void finish()
    {
        try
        {
            parseSource();

            // After cancellation the results are still computed but are dropped without notifying
            // the listener.
            if (!isCancelled())
                listener.onParsed(result, failed, errorMessage, errorCode);
        }
        catch (Exception e)
        {
            // An exception escaping parseSource or onParsed itself leads to a second report with a
            // null result and the exception text appended.
            if (!isCancelled())
            {
                failed = true;
                errorMessage = errorMessage + e.toString();
                listener.onParsed(null, failed, errorMessage, errorCode);
            }
        }
    }    
    
    /**
     * The parse and the callback both run on whichever thread runs this Runnable.
     */
    public void run() 
    {
        finish();                
    }        
}
