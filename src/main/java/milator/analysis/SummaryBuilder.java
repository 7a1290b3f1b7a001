/*
 * Adds the events of analyzed tracks into one Summary, either synchronously through analyze or on
 * a thread through run, which reports to a listener. The segments vector holds FormParts whose
 * values are event vectors, and each event is passed to Summary.addEvent. execute sets a flag that
 * stops the loops between events and between parts, leaving a partial summary.
 */
package milator.analysis;

import java.util.Enumeration;
import java.util.Vector;

import milator.util.FormPart;
import milator.util.Task;

public class SummaryBuilder implements Runnable, Task {

    private volatile boolean cancelled = false;
    boolean failed = false;
    String errorMessage = "";
    private SummaryListener2 listener;
    private Vector segments;
    private Vector events;
    /**
     * Set only to false, in the constructor, so process takes the segments path.
     */
    private boolean fromEvents;
    Summary summary;


    public SummaryBuilder(SummaryListener2 listener, Vector segments) {
        this.listener = listener;
        this.segments = segments;
        this.events = null;
        this.fromEvents = false;
        summary = new Summary();
    }


    private void accumulate(Summary summary, Vector events) {

        Enumeration enu = events.elements();
        Event evt;

        // The cancel flag is checked again for each event, so a long track stops promptly.
        while (enu.hasMoreElements() && cancelled == false) {
            evt = (Event) enu.nextElement();
            summary.addEvent(evt);
        }

    }

    private void accumulateEvents() {

        accumulate(this.summary, this.events);

    }

    // iterate over all analyzed tracks and add their events
    private void accumulateSegments() {

        Enumeration enu = this.segments.elements();
        Vector events;
        FormPart part;

        while (enu.hasMoreElements()) {
            part = (FormPart) enu.nextElement();
            if (this.cancelled) break;

            // part.value holds the Event vector that TrackAnalyzer stored in the FormPart.
            events = (Vector) part.value;
            accumulate(this.summary, events);
        }

    }

    private void process() {

        if (this.fromEvents) {
            accumulateEvents();
        }
        else {
            accumulateSegments();
        }
    }

    // Task
    @Override
    public void execute() {
        this.cancelled = true;
    }


    /**
     * Errors are recorded in failed and errorMessage instead of being thrown; getSummary still
     * returns whatever was added before the failure.
     */
    public void analyze() {
        try {
            process();
        }
        catch (Exception e) {
            this.failed = true;
            this.errorMessage = e.toString();
        }
    }


    public Summary getSummary() {
        return this.summary;
    }


    /**
     * On an exception the listener gets a null summary; nothing is reported after cancellation or
     * when no listener was given.
     */
    public void run() {

        try {

            process();
            if (cancelled == false && this.listener != null) {

                this.listener.complete(this.summary, this.failed, this.errorMessage);
            }
        }
        catch (Exception e) {

            if (this.listener != null && cancelled == false) {

                this.listener.complete(null, true, e.toString());
            }
        }
    }
}
