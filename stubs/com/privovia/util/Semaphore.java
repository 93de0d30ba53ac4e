/* Stand-in for the host application: a semaphore with one permit. */
package com.privovia.util;

public class Semaphore {

	private final java.util.concurrent.Semaphore permit = new java.util.concurrent.Semaphore(1);

	public void acquire() throws InterruptedException {
		permit.acquire();
	}

	public boolean tryAcquire() {
		return permit.tryAcquire();
	}

	public void release() {
		permit.release();
	}
}
