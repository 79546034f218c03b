/*
 * Runs queued Workers one at a time on a single background thread and hands finished ones back
 * through a second queue. Callers enqueue through the enqueue methods, which reset the worker and
 * start a thread if none is running. The run loop takes the first worker whose delay has passed,
 * runs it, and moves it to notifyQueue unless it was cancelled meanwhile. notifyAllCompletions
 * then calls onCompletion for those workers and empties that queue. The static thread field
 * decides which thread may keep taking work, so nulling it, as cancelAll does, stops the running
 * loop after its current worker.
 */
package xs2.worker;

import java.util.Vector;

import xs2.AppBase;
import xs2.CanvasWrapper;
import xs2.URLWorker;
import xs2.utils.Debug;
import xs2.widgets.Widget;

public class WorkerManager implements Runnable{

    /**
     * The one Runnable shared by every thread started here, created on first need in
     * ensureWorking.
     */
    private static WorkerManager me = null;

    public volatile static Thread thread;
    private static Vector workerQueue = new Vector();
    private static Vector notifyQueue = new Vector();
    private static Worker currentWorker = null;
    /**
     * Clock time at which the canvas was first seen busy while no thread ran, or -1 when that is
     * not the case.
     */
    static long busyStarted = -1;

    public  WorkerManager() {
        me = this;
    }

    public void run() {
        Thread ourThread = Thread.currentThread();
        try {
            // Ends as soon as the field names another thread or null, for example after cancelAll.
            while (thread == ourThread) try {
                synchronized(workerQueue) {
                    // A detached thread leaves the field to the thread that replaced it.
                    if (thread != ourThread) {
                        break;
                    }
                    currentWorker = null;
                    // Scans in queue order and takes the first ready worker: with [A delayed, B
                    // ready], B is taken and A stays queued.
                    for (int i = 0; i < workerQueue.size(); i++) {
                        if (!((Worker) workerQueue.elementAt(i)).isDelayed()) {
                            currentWorker = (Worker) workerQueue.elementAt(i);
                            workerQueue.removeElementAt(i);
                            break;
                        }
                    }
                }

                if (currentWorker != null) {
                    Worker w = currentWorker;
                    if (w.getShowAnimatedProgress()) {
                        CanvasWrapper.showAnimatedProgress();
                    }
                    try {
                        w.run();
                    } catch (Throwable t) {
                        w.setThrowabled(t);
                        Debug.debugThrowable("WM.r1", t);
                    }
                    if (w.getShowAnimatedProgress()) {
                        CanvasWrapper.hideAnimatedProgress();
                    }

                    // w may have been cancelled meanwhile by enqueueInternal
                    synchronized (notifyQueue) {
                        if (!w.isCancelled()) {
                            notifyQueue.addElement(w);
                        }
                    }
                } else {
                    // With no ready worker this thread ends, and delayed workers stay queued until
                    // a later ensureWorking call starts a new thread.
                    synchronized (workerQueue) {
                        if (thread == ourThread) {
                            thread = null;
                        }
                    }
                }
            } catch (Throwable t1) {
                Debug.debugThrowable("WM.r2",  t1);
            }
        } catch (Throwable t2) {
            Debug.debugThrowable("WM.r3",  t2);
        }
        if (thread == ourThread) {
            thread = null;
        }
    }

    public static void enqueue(Worker worker) {
        if (worker != null) {
            enqueueInternal(worker, null,0, worker.getShowAnimatedProgress());
        }
    }

    public static void enqueueWithAnimation(Worker worker) {
        enqueueInternal(worker, null,0, true);
    }

    public static void enqueueWithAnimation(Worker worker, Widget caller, int callerData) {
        enqueueInternal(worker, caller, callerData, true);
    }

    public static void enqueue(Worker worker, Widget caller, int callerData) {
        enqueueInternal(worker, caller, callerData, false);
    }

    private static void enqueueInternal(Worker worker, Widget caller, int callerData, boolean showAnimatedProgress) {

        if (worker != null) {
            showAnimatedProgress |= worker.getShowAnimatedProgress();

            // A URLWorker discards all queued and pending work and detaches the running thread;
            // that thread's current worker still finishes, but its result is dropped as cancelled.
            if (worker instanceof URLWorker)
            {
                cancelAll();
                try {
                    // currentWorker may be null here; the empty catch absorbs that.
                    currentWorker.setCancelled();
                } catch (Throwable e) {
                }
                currentWorker = null;
                thread = null;
            }

            worker.showAnimatedProgress(showAnimatedProgress);
            worker.setParameters(caller, callerData);
            // An earlier cancel does not hold for a worker that is enqueued again.
            worker.cancelled = false;

            // Removing before adding moves a worker that is already queued to the end instead of
            // queuing it twice.
            workerQueue.removeElement(worker);
            workerQueue.addElement(worker);

            ensureWorking();
        }
    }

    /**
     * Also restarts the worker thread when work is queued, so calling this regularly lets delayed
     * workers run once their delay has passed.
     */
    public static void notifyAllCompletions() {
        ensureWorking();
        synchronized (notifyQueue) {
            for (int i = 0; i < notifyQueue.size(); i++) try {
                Worker w = (Worker) notifyQueue.elementAt(i);
                if (w != null && !w.cancelled) {
                    w.onCompletion();
                }
            } catch (Throwable e) {
                Debug.debugThrowable("WM.nAC0", e);
            }
            // Cleared after the loop, so each finished worker gets onCompletion once, even if an
            // earlier call threw.
            notifyQueue.setSize(0);
        }
    }

    private static void ensureWorking() {

        if (CanvasWrapper.isBusy() && thread == null) {

            if (busyStarted == -1 && thread == null) {
                busyStarted = AppBase.getGlobalClock();
            }

        } else {
            busyStarted= -1;
        }

        // Example: busy first seen at clock 1000 and still busy with no thread at 3600 gives 2600
        // > 2500, so the progress animation is hidden.
        if (busyStarted != -1 && AppBase.getGlobalClock() - busyStarted > 2500) {
            CanvasWrapper.hideAnimatedProgress();
        }

        if (thread == null && workerQueue.size() > 0) {
            synchronized(workerQueue) {
                // Checked again under the lock so two callers cannot both start a thread.
                if (thread == null && workerQueue.size() > 0) {
                    if (me == null) {
                        new WorkerManager();
                    }
                    thread = new Thread(me);
                    thread.start();
                }
            }
        }

    }

    /**
     * Marks every queued and pending worker cancelled; clearing thread makes the running loop stop
     * after the worker it is running.
     */
    public static void cancelAll() {
        try {
            while (workerQueue.size() > 0) try {
                Worker worker = (Worker) workerQueue.lastElement();
                workerQueue.removeElement(worker);
                worker.setCancelled();
            } catch (Throwable e) {
            }
        } catch (Throwable e) {
        }
        thread = null;

        try {
            while (notifyQueue.size() > 0) try {
                Worker worker = (Worker) notifyQueue.lastElement();
                notifyQueue.removeElement(worker);
                worker.setCancelled();
            } catch (Throwable e) {
            }
        } catch (Throwable e) {
        }
    }

    /**
     * currentWorker is set by the run loop and stays set while a worker runs.
     */
    public static boolean isWorking() {
        return currentWorker != null;
    }
}
