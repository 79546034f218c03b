/*
 * Runs one navigation as a Worker. run passes the worker itself to URLManager.goURL, which checks
 * isCancelled, so a cancelled worker skips the controller call, the stack update and the hiding of
 * progress.
 */
package xs2;

import xs2.worker.Worker;

public class URLWorker extends Worker {
   
	protected String url;
	protected boolean substituteURL;
	protected boolean isBack;
	
	public URLWorker(String url) {
		this.url = url;
		this.substituteURL = false;
		this.isBack = false;
		
		showAnimatedProgress(true);
	}
	
	public URLWorker(String url, boolean substituteURL, boolean isBack) {
		this.url = url;
		this.substituteURL = substituteURL;
		this.isBack = isBack;
		
		showAnimatedProgress(true);
	}
	
	@Override
	public void run() throws Throwable {
		URLManager.goURL(url, substituteURL, isBack, this);
	}

	@Override
	public void onCompletion() {
	}
}
