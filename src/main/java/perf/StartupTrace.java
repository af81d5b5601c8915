/*
 * Writes a debug-log mark for each step of the dashboard's creation, all under one trace name,
 * through PerformanceTracer.mark. The content view, the views and the ads each get a start and an
 * end mark between begin and finish. Durations come from comparing the logged elapsed-realtime
 * values.
 */
package perf;

import performance.PerformanceTracer;

/**
 * The steps of the dashboard's creation on a cold start, as marks of one trace.
 */
public class StartupTrace {
    private final PerformanceTracer tracer;
    /**
     * The group each mark is logged under, which ties one start's marks together.
     */
    private final String name;

    public StartupTrace(PerformanceTracer tracer, String name) {
        this.tracer = tracer;
        this.name = name;
    }

    public void begin() { tracer.mark(name, "dash.create begin"); }
    public void markSuperCreated() { tracer.mark(name, "dash.create super"); }
    public void startContentView() { tracer.mark(name, "dash.create content view start"); }
    public void endContentView() { tracer.mark(name, "dash.create content view end"); }
    public void startViews() { tracer.mark(name, "dash.create views start"); }
    public void endViews() { tracer.mark(name, "dash.create views end"); }
    public void startAds() { tracer.mark(name, "dash.create ads start"); }
    public void endAds() { tracer.mark(name, "dash.create ads end"); }
    public void finish() { tracer.mark(name, "dash.create end"); }
}
