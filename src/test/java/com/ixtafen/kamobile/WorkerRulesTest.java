/*
 * Checks that a worker cancelled after its first run still gets exactly one completion once it is
 * enqueued again and runs a second time.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import xs2.worker.Worker;
import xs2.worker.WorkerManager;

public class WorkerRulesTest extends AppTest {
	static class Counting extends Worker {
		volatile int runs;
		int completions;

		public void run() {
			runs++;
		}

		public void onCompletion() {
			completions++;
		}
	}

	static void until(Counting worker, int runs) {
		long end = System.currentTimeMillis() + 5000;
		// Waits until the count is reached and WorkerManager.thread is null, so the queue is idle
		// before the next step; after 5 seconds it stops waiting and the assert reports the count.
		while ((worker.runs < runs || WorkerManager.thread != null) && System.currentTimeMillis() < end) {
			AppDriver.sleep(5);
		}
		assertEquals(runs, worker.runs);
	}

	@Test
	public void aWorkerCancelledOnceCompletesWhenEnqueuedAgain() {
		Counting worker = new Counting();
		WorkerManager.enqueue(worker);
		until(worker, 1);
		WorkerManager.cancelAll();
		WorkerManager.enqueue(worker);
		until(worker, 2);
		WorkerManager.notifyAllCompletions();
		assertEquals(1, worker.completions);
	}
}
