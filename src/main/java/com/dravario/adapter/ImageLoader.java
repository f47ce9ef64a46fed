/*
 * Holds the state shared between ImageLoaderThread and pool workers: an executor, a task queue,
 * the order tasks leave it, the polling thread's handler and two semaphores.
 */
package com.dravario.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

public class ImageLoader {

	    /**
	     *  线程池
	     */
		ExecutorService threadPool;
		/**
		 * 任务队列
		 */
		private LinkedList<Runnable> taskQueue;
		/**
		 * 任务队列的取出顺序
		 */
		private Type type;
		Handler poolThreadHandler;
		/**
		 * 轮训线程和主线程之间的锁
		 */
		volatile Semaphore handlerReady;
		/**
		 * 线程池中任务执行的许可
		 */
		volatile Semaphore taskPermit;
		
		
		/**
		 * Synchronized on the loader so concurrent takers don't interleave queue removal. An empty
		 * queue throws NoSuchElementException, and a null type yields null.
		 */
		final synchronized Runnable getTask() {
			if (type == Type.FIFO) {
				return taskQueue.removeFirst();
			} else if (type == Type.LIFO) {
				return taskQueue.removeLast();
			}
			return null;
		}
		
	    class ImageLoadResult {
	    	ImageView imageView;
	    	Bitmap bitmap;
	    	String uri;
	    }

	    public enum Type {
		    FIFO, LIFO
	    }
}
