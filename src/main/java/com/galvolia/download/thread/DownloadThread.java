/*
 * A Thread whose run only calls Thread.run, so with no Runnable it does nothing.
 */
package com.galvolia.download.thread;

public  class DownloadThread extends Thread {

	

	
	@Override
	public void run() {
		super.run(); 
	}
	
}
