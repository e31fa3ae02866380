/*
 * Queues PayTask objects and hands them one at a time to a fixed pool of three TaskThread workers.
 * A single LooperThread, created on the first addPayTask, polls the queue, waits on itself while
 * the queue is empty and sleeps 10 seconds after every pass; addPayTask wakes it. When no worker
 * is free, the task goes back to the end of the queue and is retried on a later pass.
 */
package com.lanveria.payment.util;

import com.lanveria.payment.model.PayTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BTaskManager {
	private static BTaskManager mBTaskManager;
	/**
	 * Zero-length array used only as the lock for lazily creating the singleton.
	 */
	private static byte[] syn = new byte[0];
	private Queue<PayTask> taskQueue;// 任务队列(只提供addPayTask支付)
	private LooperThread mLooperThread;// 循环线程，为任务队列服务
	private List<TaskThread> threadPool;// 线程池
	private int sleepTime = 10 * 1000;// 循环间隔10秒
	private static int threadCount = 3;// 线程池中线程数

	private BTaskManager() {
		taskQueue = new LinkedList<PayTask>();
		threadPool = new ArrayList<TaskThread>();
		// The three workers are started here, on the first getInstance call.
		for (int i = 0; i < threadCount; i++) {
			TaskThread thread = new TaskThread(i);
			threadPool.add(thread);
			thread.start();
		}
	}

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static BTaskManager getInstance() {
		synchronized (syn) {
			if (mBTaskManager == null) {
				mBTaskManager = new BTaskManager();
			}
		}
		return mBTaskManager;
	}

	/**
	 * 为队列添加一个支付任务
	 * 
	 * @param task
	 */
	public synchronized void addPayTask(PayTask task) {
		if (task != null) {
			if (mLooperThread == null) {
				mLooperThread = new LooperThread();
				mLooperThread.start();
			}
			taskQueue.add(task);
			// isRunning is false before the looper's first pass and while it waits on an empty
			// queue, so only then is a wake-up sent.
			if (!mLooperThread.isRunning) {
				mLooperThread.setRun(true);
			}
			BDebug.d("addPayTask", "addPayTask " + taskQueue.size());
		}
	}

	/**
	 * Takes the first worker whose isRunning() is false, gives it the task, raises task.count by
	 * one per dispatch and sets it running; with all three busy, the task is re-queued through
	 * addPayTask.
	 */
	private synchronized void executeTask(PayTask task) {
		TaskThread thread = null;
		for (int i = 0; i < threadCount; i++) {
			thread = threadPool.get(i);
			if (!thread.isRunning()) {
				break;
			} else {
				thread = null;
			}
		}
		if (thread == null) {
			BDebug.d("executeTask", "线程池满了...");
			addPayTask(task);
		} else {
			BDebug.d("executeTask", "thread flag  " + thread.flag);
			thread.setArgument(task);
			task.count++;
			thread.setRun(true);
		}
	}

	/**
	 * 管理payTask任务队列的执行
	 * 
	 */
	class LooperThread extends Thread {

		private boolean isRunning;

		public boolean isRunning() {
			return isRunning;
		}

		public synchronized void setRun(boolean flag) {
			isRunning = flag;
			if (isRunning) {
				notify();
			}
		}

		@Override
		public synchronized void run() {
			while (true) {
				if (taskQueue.size() == 0) {
					try {
						setRun(false);// 解决notify会捕获下一个wait
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					PayTask task = taskQueue.poll();
					executeTask(task);
				}
				BDebug.d("LooperThread", "running... " + taskQueue.size());
				try {
					// Because of this sleep, at most one task is dispatched every 10 seconds,
					// including right after a wake-up.
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
