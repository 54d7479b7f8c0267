/*
 * Task queue persisted as one file per task in a directory. Subclasses decide how a task is
 * written (saveTask) and how it is rebuilt from a file (genTask). post creates the directory
 * before saving. loop walks the directory listing, runs each rebuilt task and deletes its file
 * only when the task returns true, so failed or unreadable entries stay for the next loop.
 */
package com.android.basesupport.postq;

import com.android.basesupport.App;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public abstract class FilePostQ<T extends Task> {

	private String mPath ;

	protected FilePostQ() {
		// The default directory is PostQueue under the app's files directory, followed by the
		// subclass's simple name.
		mPath = DEFAULT_PATH + getClass().getSimpleName();
	}

	protected FilePostQ(String name){
		this(name,false);
	}

	protected FilePostQ(String name, boolean isBasePath){
		// Without isBasePath, the name alone is the whole path.
		mPath = (isBasePath ? DEFAULT_PATH : "") + name;
	}
	
	public String getPath(){
		return mPath ;
	}
	
	public void loop() {
		// listFiles returns null when the directory does not exist, and then nothing runs.
		File[] files = onPrepare();
		
		if(files == null)
			return ;
		
		for (File file : files) {
			T t = genTask(file);
			if(t==null)
				continue;
			boolean result = t.doTask();
			if(!result)
				continue;
			file.delete();
		}
	}
	
	public boolean post(T task){
		return post(task,mPath);
	}
	
	/**
	 * initPath only decides which directory gets created, because saveTask receives just the task
	 * and the subclass chooses where to write it.
	 */
	public final boolean post(T task,String initPath) {
		try {
			FileUtils.forceMkdir(new File(initPath));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return saveTask(task) ;
	}
	
	protected abstract T genTask(File file);
	
	protected abstract boolean saveTask(T task) ;
	
	protected File[] onPrepare() {
		File file = new File(mPath);
		return file.listFiles();
	}

	private static final String DEFAULT_PATH = App.getApplication().getFilesDir().getPath() + File.separator + "PostQueue" + File.separator ;
	
	public int size() {
		File file = new File(mPath);
		if(!file.exists())
			return 0 ;
		// Counts every entry in the directory, not only task files.
		return file.list().length;
	}

}
