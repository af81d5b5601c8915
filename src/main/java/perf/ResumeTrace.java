/*
 * Writes a debug-log mark for each step of the dashboard's resume, all under the trace name given
 * at construction, through PerformanceTracer.mark. Each mark logs the current elapsed realtime, so
 * a step's duration is read by comparing two logged times.
 */
package perf;

import performance.PerformanceTracer;

/**
 * The steps of the dashboard's resume on a warm start, as marks of one trace.
 */
public class ResumeTrace {
    private final PerformanceTracer tracer;
    /**
     * The group each mark is logged under, which ties one resume's marks together.
     */
    private final String name;

    public ResumeTrace(PerformanceTracer tracer, String name) {
        this.tracer = tracer;
        this.name = name;
    }

    public void begin() { tracer.mark(name, "dash.resume begin"); }
    public void markReceivers() { tracer.mark(name, "dash.resume receivers"); }
    public void markFavorites() { tracer.mark(name, "dash.resume favorites"); }
    public void markFragments() { tracer.mark(name, "dash.resume fragments"); }
    public void startTheme() { tracer.mark(name, "dash.resume theme start"); }
    public void endTheme() { tracer.mark(name, "dash.resume theme end"); }
    public void finish() { tracer.mark(name, "dash.resume end"); }
}
