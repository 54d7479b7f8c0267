/*
 * Lazily created singleton owning one static thread pool; executor stays null until getInstance
 * first runs, and until then addTask silently drops tasks.
 */
package com.lorletix.insurance.net;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskManager {
	private static TaskManager instance;
	public static Executor executor = null;
	
	private TaskManager(){
		// Four threads per reported processor, so a four-core device gets 16 threads.
		executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 4);
	}
	
	public static TaskManager getInstance(){
		if(instance == null){
			instance = new TaskManager();
		}
		return instance;
	}
	public void addTask(Runnable r){
		if(executor != null){
			executor.execute(r);
		}
	}
}
