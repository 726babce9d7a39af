/*
 * Guards a list of items with a fixed set of busy flags: acquire waits until some slot is free,
 * marks it taken and returns its index, and release clears that flag and wakes one waiter.
 */
package com.ixlevia.photostudio.utils;

import java.util.Vector;

public class BlockingPool<T> {
	private Vector<T> items;
	private boolean inUse[];
	
	public BlockingPool(int count) {
		items = new Vector<T>(count);
		inUse = new boolean[count];
	}
	
	public void add(T element) {
		items.addElement(element);
	}
	
	public T get(int index) {
		return items.elementAt(index);
	}
	
	public synchronized int acquire() {
		int freeIndex = -1;
		while (true) {
			// Takes the lowest free slot; with a count of 0 there is no slot, so the caller waits
			// forever.
			for (int i = 0; i < inUse.length; i++) {
				if (!inUse[i]) {
					freeIndex = i;
					inUse[i] = true;
					break;
				}
			}
			
			if (freeIndex != -1) {
				break;
			}
			
			try {
				if (DebugFlags.debugLocks) System.out.println("::::LOCK");
				wait();
			} catch (InterruptedException e) {
				// look for a free slot again
			}
		}
		return freeIndex;
	}
	
	public Vector<T> getItems() {
	    return items;
	}
	
	public synchronized void release(int index) {
		inUse[index] = false;
		notify();
	}
	
	public int size() {
		return items.size();
	}
}
