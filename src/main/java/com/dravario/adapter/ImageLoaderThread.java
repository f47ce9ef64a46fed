/*
 * Runs a looper thread whose handler, on each message, hands the next queued task to the thread
 * pool and then blocks until a task permit is free.
 */
package com.dravario.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ImageLoaderThread extends Thread {

	ImageLoader loader;
	
	@Override
	public void run() {
		try {
			loader.handlerReady.acquire();
		} catch (InterruptedException e) {
		}
		Looper.prepare();

		loader.poolThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 从任务队列中取出任务交给线程池执行
				loader.threadPool.execute(loader.getTask());
				try {
					loader.taskPermit.acquire();
				} catch (InterruptedException e) {
				}
			}
		};
		
		// Released only after poolThreadHandler is assigned, so a thread that acquires
		// handlerReady afterwards finds the handler set.
		loader.handlerReady.release();
		Looper.loop();
	}
}
