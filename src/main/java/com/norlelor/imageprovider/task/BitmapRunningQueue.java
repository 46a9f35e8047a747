/*
 * Tracks running tasks so they can be cancelled together. add, remove and shutdown share one lock.
 * shutdown deprecates killable HTTP tasks and removes them and any other runnables from the
 * executor, then forgets every entry.
 */
package com.norlelor.imageprovider.task;

import com.norlelor.imageprovider.util.ImageLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class BitmapRunningQueue {

	private List<Runnable> runnables = new ArrayList<Runnable>();

	public synchronized void add(Runnable runnable) {
		runnables.add(runnable);
	}

	public synchronized void remove(Runnable runnable) {
		if (runnables.contains(runnable)) {
			runnables.remove(runnable);
		}
	}

	public synchronized void shutdown(ThreadPoolExecutor executor) {
		for (Runnable runnable : runnables) {

			if (runnable instanceof IHttpTask) {
				IHttpTask task = (IHttpTask) runnable;
				if (task != null) {
					if (task.getImageRequest().getShouldBeKilled()) {
						// Setting the stop flag on a request already marked to be killed makes the
						// download callback skip decoding, since that skip needs both flags.
						task.getImageRequest().setStopFlag(true);
						task.deprecate();
					} else {
						// HTTP tasks whose request is not killable stay in the executor, though
						// the clear below still drops them from this list.
						continue;
					}
				}
			}
			// Reached for killable HTTP tasks and for any runnable that is not an HTTP task.
			executor.remove(runnable);

		}
		runnables.clear();
		ImageLog.debug("ImageProvider", ">>>>> cancle all task");
	}

}
