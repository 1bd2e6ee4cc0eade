package com.company.product.services.core.progress;

import com.company.product.services.core.annotations.N;

import java.util.ArrayList;
import java.util.List;

/**
 * ProgressListener adds support for partially completed progress report.
 *
 */
public class ProgressListener implements StopListener, StopCallback {
    /**
     * Set only for listeners made by withSpan. A root has no parent, so its report writes only to
     * its own writers.
     */
    private ProgressListener         parent;
    private StopListener             parentStopListener;
    private volatile boolean         isStopped;
    private volatile int             currentProgress;
    private ProgressWriter           writer;
    private ProgressWriter           writerWithPartialProgress; // this writer writes fraction of the whole task: (sub task progress / whole task)
    private int                      progressStart;
    private int                      progressFinish;
    private double                   taskPercentWeight; // share of the span covered by one progress unit
    private boolean                  highPrecision;     // if true , current progress stored between 0 and 10000
    private List<StopCallback>       stopCallbackList;
    private volatile String[]        stoppedReasons;
    
    private final Object LOCK = new Object();
    
    /**
     * Input runs 0..100, and progressStart..progressFinish is the output range. For example,
     * create(20, 60, w).report(50) persists 40.
     */
    public static ProgressListener create(int progressStart, int progressFinish, @N ProgressWriter writer) {
    	return new ProgressListener(progressStart, progressFinish, writer, false);
    }

    public static ProgressListener createHighPrecision(int progressStart, int progressFinish, @N ProgressWriter writer) {
        return new ProgressListener(progressStart, progressFinish, writer, true);
    }

    public static ProgressListener createHighPrecisionWithPartialProgress(int progressStart, int progressFinish, @N ProgressWriter writer, @N ProgressWriter writerWithPartialProgress) {
        return new ProgressListener(progressStart, progressFinish, writer, writerWithPartialProgress, true);
    }
    
    /**
     * A root spanning 0..100 at normal precision, so a reported value passes through unchanged.
     */
    public static ProgressListener create(@N ProgressWriter writer) {
    	return new ProgressListener(0, 100, writer, false);
    }
    
    private ProgressListener(ProgressListener parent, ProgressWriter writer, int progressStart, int progressFinish, boolean highPrecision) {
        this.parent = parent;
        this.highPrecision = highPrecision;
        currentProgress = 0; // high/low precision is not taken into account
        this.progressStart = progressStart;
        this.progressFinish = progressFinish;
        taskPercentWeight = (progressFinish - progressStart) / (highPrecision ? 10000.0 : 100.0);
        this.writer = writer;
        // Registered last. If the parent is already stopped, it calls stop on this child at once,
        // and every field is set by then.
        parent.addCallback(this);
    }

    private ProgressListener(ProgressListener progressListener, int progressStart, int progressFinish, boolean highPrecision) {
        this.parent = progressListener;
        this.highPrecision = highPrecision;
        currentProgress = 0;
        this.progressStart = progressStart;
        this.progressFinish = progressFinish;
        taskPercentWeight = (progressFinish - progressStart) / (highPrecision ? 10000.0 : 100.0);
        progressListener.addCallback(this);
    }

    private ProgressListener(int progressStart, int progressFinish, ProgressWriter writer, boolean highPrecision) {
        isStopped = false;
        this.highPrecision = highPrecision;
        this.progressStart = progressStart;
        this.progressFinish = progressFinish;
        taskPercentWeight = (progressFinish - progressStart) / (highPrecision ? 10000.0 : 100.0);
        this.writer = writer;
    }

    private ProgressListener(int progressStart, int progressFinish, ProgressWriter writer, ProgressWriter writerWithPartialProgress, boolean highPrecision) {
        isStopped = false;
        this.highPrecision = highPrecision;
        this.progressStart = progressStart;
        this.progressFinish = progressFinish;
        taskPercentWeight = (progressFinish - progressStart) / (highPrecision ? 10000.0 : 100.0);
        this.writer = writer;
        this.writerWithPartialProgress = writerWithPartialProgress;
    }
    
    /**
     * returns a new ProgressListener , which will continue the current progress.
     *
     * @param progressStart  progress continues with this number
     * @param progressFinish progress finishes with this number
     * @return new ProgressListener instance
     */
    public ProgressListener withSpan(int progressStart, int progressFinish) {
        return new ProgressListener(this, progressStart, progressFinish, isHighPrecision());
    }

    /**
     * returns a new ProgressListener , which will continue the current progress.
     *
     * @param progressStart  progress continues with this number
     * @param progressFinish progress finishes with this number
     * @param writer         writes current progress into persistent storage for later user request
     * @return new ProgressListener instance
     */
    public ProgressListener withSpan(int progressStart, int progressFinish, ProgressWriter writer, boolean highPrecision) {
        return new ProgressListener(this, writer, progressStart, progressFinish, highPrecision);
    }

    /**
     * returns a new ProgressListener , which will continue the current progress.
     *
     * @param progressStart  progress continues with this number
     * @param progressFinish progress finishes with this number
     * @return new ProgressListener instance
     */
    public ProgressListener withSpan(int progressStart, int progressFinish, boolean highPrecision) {
        return new ProgressListener(this, progressStart, progressFinish, highPrecision);
    }
    
    /**
     * This method shall be called when task progress has increased.
     * It maps the progress into this listener's span and passes it on to the parent and writers.
     *
     * @param progress current progress. Should be between 0 and 100, or between 0 and 10000 for high precision progress.
     */
    public void report(int progress) {
        // propagate takes the parent's lock while this one is held, so locks are taken child
        // before parent.
        synchronized (LOCK) {
            // Maps input into the span, rounding up. Span 20..60 gives weight 0.4, so report(33)
            // stores ceil(33.2) = 34.
            currentProgress = (int) Math.ceil(progressStart + taskPercentWeight * progress);

	        if (parent != null) {
	            propagate(currentProgress);
	        }

            if (writer != null) {
                writer.persist(currentProgress);
            }
            
            if (writerWithPartialProgress != null) {
                // Only the share this span adds, without progressStart. Weight 0.4 and progress 50
                // persist 20.
                writerWithPartialProgress.persist((int) Math.ceil( taskPercentWeight * progress));
            }
        }
    }

    public void bump(int progressAdd) {
        synchronized (LOCK) {
            // Rounded up on each call, so any positive step adds at least one unit. Nothing here
            // caps the total at progressFinish.
            currentProgress += (int) Math.ceil(taskPercentWeight * progressAdd);

            if(parent != null) {
                propagate(currentProgress);
            }

            if (writer != null) {
                writer.persist(currentProgress);
            }
        }
    }

    public int getCurrentProgress() {
        return currentProgress;
    }
    
    @Override
    public boolean isStopped() {
        // True when any ancestor or the external stop listener is stopped, even if stop was never
        // called on this instance.
        return isStopped 
                || (parent != null && parent.isStopped())
                || (parentStopListener != null && parentStopListener.isStopped());
    }

    @Override
    public void stop(String ...reasons) {
        List<StopCallback> closureList = null;
        // Reasons are stored before the flag is set, so a callback added once isStopped is true
        // can read them.
        setStoppedReasons(reasons);
        synchronized (LOCK) {
            isStopped = true;
            if (stopCallbackList != null && ! stopCallbackList.isEmpty()) {
                // The copy lets callbacks run without the lock while addCallback keeps changing
                // the list.
                closureList = new ArrayList<>(stopCallbackList);
            }
        }
        // run callbacks outside synchronized block, to prevent deadlock
        if (closureList != null) {
            for (StopCallback stopCallback : closureList) {
                // Children registered by withSpan receive the same reasons and stop their own
                // children in turn.
                stopCallback.stop(reasons);
            }
        }
    }

    @Override
    public void addCallback(StopCallback stopCallback) {
        boolean callRightNow;
        synchronized (LOCK) {
            if (stopCallbackList == null) {
                stopCallbackList = new ArrayList<>(1);
            }
            stopCallbackList.add(stopCallback);
            // Uses isStopped(), so a callback added under an already stopped ancestor is also
            // stopped immediately.
            callRightNow = isStopped();
        }
        // run callback right now, but after synchronized block (lock)
        if (callRightNow) {
            // Reasons are null when the stop is seen only through parentStopListener. Callbacks
            // then get an empty array.
            stopCallback.stop(stoppedReasons != null ? stoppedReasons : new String[0]);
        }
    }

    /**
     * Checks this instance first, then walks up the parent chain recursively. The external stop
     * listener is checked last.
     */
    public ProgressListener assertNotStopped() throws ExecutionStoppedException {
        if (isStopped) {
            throw new ExecutionStoppedException();
        }
        if (parent != null) {
        	parent.assertNotStopped();
        }
        if (parentStopListener != null && parentStopListener.isStopped()) {
            throw new ExecutionStoppedException();
        }
        return this;
    }
    
    /**
     * if other does not use high precision, convert from 0...10000 -> 0...100
     * if other uses high precision, convert from 0...100 -> 0...10000
     * if both have the same precision, left progress as is
     *
     * @param progress internal progress
     */
    private void propagate(int progress) {
		// A high-precision child reporting 4567 reaches a low-precision parent as 45. In the
		// reverse case, 45 becomes 4500.
		if (isHighPrecision() && ! parent.isHighPrecision()) {
	        parent.report(progress / 100);
	    } else if (! isHighPrecision() && parent.isHighPrecision()) {
	        parent.report(progress * 100);
	    } else {
	        parent.report(progress);
	    }
    }

    public boolean isHighPrecision() {
        return highPrecision;
    }

    public ProgressListener setStoppedReasons(String[] stoppedReasons) {
        this.stoppedReasons = stoppedReasons;
        return this;
    }

    public String getFirstStoppedReason() {
        return stoppedReasons != null && stoppedReasons.length > 0 ? stoppedReasons[0] : null;
    }

    /**
     * Only polled by isStopped and assertNotStopped. It never triggers this listener's callbacks.
     */
    public ProgressListener setParentStopListener(StopListener stopListener) {
        parentStopListener = stopListener;
        return this;
    }
}
