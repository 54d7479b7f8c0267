/*
 * In-memory task queue that can be saved to, and restored from, one file through ObjToDiskUtils.
 * post rejects a task already present by equals. loop runs each queued task once in order and
 * removes those that are null or return true, leaving failed tasks for a later loop. retain builds
 * a queue from a saved file, or an empty one if the file cannot be read.
 */
package com.android.basesupport.postq;

import com.android.basesupport.io.ObjToDiskUtils;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 基于内存实现的任务队列
 * @see Task
 * @param <T>
 */
public class PostQueue<T extends Task> {
	public static final String POST_QUEUE = "PostQueue" ;
	public static final String QUEUE_KEY = "QUEUE_KEY" ;
	/**
	 * The queue object itself is what gets serialized, so every field of a queued task must be
	 * serializable for save to write it.
	 */
	private LinkedBlockingQueue<T> mQueue = new LinkedBlockingQueue<T>();
	
	@Deprecated
	private static PostQueue sInstance = null ;
	@Deprecated
	public static synchronized PostQueue getInstance(){
		if(sInstance == null)
			sInstance = retain(POST_QUEUE,QUEUE_KEY) ;
		return sInstance ;
	}
	
	/**
	 * 任务推入阻塞队列
	 * 如果队列中已存在task，则抛弃本次操作
	 * @param t
	 * @return
	 */
	public boolean post(T t) {
		// Presence is checked with the task's equals, which Task does not override, so unless a
		// subclass does, only the same instance counts as a duplicate.
		if(mQueue.contains(t))
			return false ;
		return mQueue.add(t);
	}
	
	/**
	 * 查看队列头部
	 * @return
	 */
	public T peek() {
		return mQueue.peek();
	}

	public void remove(T task) {
		mQueue.remove(task);
	}

	public void clear() {
		mQueue.clear();
	}

	public int size() {
		return mQueue.size();
	}
	
	/**
	 * 取出并执行
	 */
	public void loop(){
		// The LinkedBlockingQueue iterator is weakly consistent, so tasks posted during the loop
		// may or may not be visited.
		for (Iterator<T> iterator = mQueue.iterator(); iterator.hasNext();) {
			T task = iterator.next();
			if(task == null|| task.doTask())
				iterator.remove();
		}
	}

	/**
	 * 保存队列到磁盘
	 * @param path
	 * @param key
	 */
	public void save(String path,String key) {
		// The write result is dropped, so callers cannot tell whether the save succeeded.
		ObjToDiskUtils.writeToFile(mQueue,path,key);
	}
	
	/**
	 * 从磁盘 检出并新建队列
	 * @param path
	 * @param key
	 * @return
	 */
	public static <T extends Task> PostQueue<T> retain(String path,String key) {
		
		//  如果没有找到 则返回 null ;
		LinkedBlockingQueue<T> q = ObjToDiskUtils.readFromFile(LinkedBlockingQueue.class,path,key);
		// The element type is not checked on restore, so whatever queue was saved is adopted
		// as-is.
		PostQueue<T> postQ = new PostQueue<T>();
		if(q != null)
			postQ.mQueue = q;
		return postQ ;
	}
}
