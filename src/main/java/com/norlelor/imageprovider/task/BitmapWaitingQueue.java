/*
 * Tracks unfinished requests in insertion order. Every method is synchronized on the queue, so
 * adds, lookups and clear from different threads don't interleave.
 */
package com.norlelor.imageprovider.task;

import com.norlelor.imageprovider.base.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests handed to the provider that have not finished yet.
 */
public class BitmapWaitingQueue {
	private final List<ImageRequest> requests = new ArrayList<ImageRequest>();

	public synchronized void add(ImageRequest request) {
		requests.add(request);
	}

	/**
	 * Another waiting request for the same URL, or null.
	 */
	public synchronized ImageRequest getSameTask(ImageRequest request) {
		for (ImageRequest waiting : requests) {
			// The request itself is skipped by identity, and the earliest other request with an
			// equal URL wins.
			if (waiting != request && waiting.getUrl().equals(request.getUrl())) {
				return waiting;
			}
		}
		return null;
	}

	public synchronized void remove(ImageRequest request) {
		requests.remove(request);
	}

	public synchronized void remove(String uniqueKey) {
		// Walks backwards so that removing index i leaves the unvisited lower indices in place.
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).getUrl().equals(uniqueKey)) {
				requests.remove(i);
			}
		}
	}

	/**
	 * Stops every waiting request and empties the queue; true when anything was waiting.
	 */
	public synchronized boolean clear() {
		boolean had = !requests.isEmpty();
		for (ImageRequest request : requests) {
			// Flags are set before the list is emptied, so a worker holding a request sees it
			// stopped.
			request.setStopFlag(true);
		}
		requests.clear();
		return had;
	}
}
