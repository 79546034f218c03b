package xs2.worker;

import xs2.AppBase;
import xs2.widgets.Widget;

/**
 * Base class for work executed by the WorkerManager.
 *
 * run() is executed on the WorkerManager thread. A Throwable thrown from run()
 * is stored and can be read through getThrowabled(). Afterwards, unless the
 * worker was cancelled, onCompletion() is invoked from
 * WorkerManager.notifyAllCompletions(), where the caller widget can be updated.
 */
public abstract class Worker {

    private Widget callerWidget;
	private int dataIndex;
	private Object dataObject;
    private boolean showAnimatedProgress;

    protected long delayed;
    protected Throwable throwabled;
    protected boolean cancelled;

    /**
     * Set again on every enqueue, replacing the previous caller and index.
     */
    protected void setParameters(Widget widget, int dataIndex) {
        callerWidget = widget;
		this.dataIndex = dataIndex;
    }
	protected void setDataObject(Object dataObject){
		this.dataObject=dataObject;
	}

    public void showAnimatedProgress(boolean value){
        showAnimatedProgress = value;
    }

    public boolean getShowAnimatedProgress() {
        return showAnimatedProgress;
    }

    public Widget getCallerWidget() {
        return callerWidget;
    }

	public int getDataIndex(){
		return dataIndex;
	}

    public Object getDataObject() {
        return dataObject;
    }

    protected void setThrowabled(Throwable e) {
        this.throwabled = e;
    }

    public Throwable getThrowabled() {
        return this.throwabled;
    }

    public abstract void run() throws Throwable;

    public abstract void onCompletion();

    public void setCancelled() {
        // Never cleared here; a cancelled worker gets no onCompletion call.
        this.cancelled = true;
    }

    public void setDelayed(long delayMillis) {
        // Stores an absolute time on the global clock: with the clock at 1000 and a delay of 500,
        // the worker stays delayed until the clock passes 1500.
        this.delayed =  AppBase.getGlobalClock() + delayMillis;
    }

    public boolean isDelayed() {
        return this.delayed > AppBase.getGlobalClock();
    }

    public long getDelay() {
        // Negative once the due time has passed.
        return delayed - AppBase.getGlobalClock();
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
