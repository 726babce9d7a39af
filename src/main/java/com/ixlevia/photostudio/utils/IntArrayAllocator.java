package com.ixlevia.photostudio.utils;

/**
 * This class encapsulates allocation of int buffers as well as potential clean up in memory tight situations.
 */
public class IntArrayAllocator {
	
	
	/**
	 * Allocates integer array
	 * @param size number of elements
	 * @return may return null, rather than throwing exception in case of low memory
	 */
	public static int[] allocateIntArray(int size){
		int[] array;
		// After an OutOfMemoryError, the method requests a gc, waits 500 ms and retries once. It
		// returns null if the retry also fails. A negative size still throws.
		try{
			array = new int[size];
		}catch(OutOfMemoryError e) { 
			Runtime.getRuntime().gc();
			try {
			    Thread.sleep(500);
			} catch (Exception e1) {}
			
			//----------------Try to allocate after gc()
			array = null;
			try{
				array = new int[size];
			}catch (OutOfMemoryError e1) { } 
		}
		return array;
	}
	
	public static void trimMemory(){
	}

}
