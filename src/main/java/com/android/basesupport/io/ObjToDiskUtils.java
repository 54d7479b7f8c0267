/*
 * Stores one Java-serialized object in a file under a directory and reads it back. Failures are
 * printed and reported as false or null rather than thrown. writeToFile first calls forceNewFile
 * to create the directory, and an empty file if none exists, then serializes through a buffered
 * stream. readFromFile loads the whole file into memory before deserializing it and casting it to
 * the requested class.
 */
package com.android.basesupport.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ObjToDiskUtils {

	/**
	 * Returns true only when the directory and file could be made and the object was fully
	 * written. An existing file is overwritten, because FileOutputStream truncates it when opened.
	 */
	public static boolean writeToFile(Serializable obj,String path,String file){
		boolean result = false;
		// 确保文件存在
		boolean forceFile = forceNewFile(path,file);
		if(!forceFile)
			return result;
		
		File f = new File(path, file);
		ObjectOutputStream outputStream = null;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(f);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			outputStream = new ObjectOutputStream(bufferedOutputStream);
			outputStream.writeObject(obj);
			// Closing flushes the buffer, so an error while the bytes reach the file returns false.
			outputStream.close();
			result = true ;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Closes the stream left open when writing failed.
			IOUtils.closeQuietly(outputStream);
		}
		
		return result ;
	}

	/**
	 * Returns null when the file is missing or unreadable, the bytes are not a valid serialized
	 * stream, or the class cannot be found. A ClassCastException from clazz.cast is not caught and
	 * reaches the caller.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readFromFile(Class<T> clazz,String path,String file){
		File f = new File(path, file);
		T obj = null ;
		ObjectInputStream inputStream = null;
		try {
			// The whole file is read and closed by FileUtils before deserialization begins, so no
			// file handle stays open while objects are rebuilt.
			byte[] byteArray = FileUtils.readFileToByteArray(f);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
			inputStream = new ObjectInputStream(byteArrayInputStream);
			obj = clazz.cast(inputStream.readObject());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		
		
		return obj ;
	}
	
	/**
	 * Returns true if the file already exists or was just created. Returns false if the directory
	 * tree cannot be made or file creation fails.
	 */
	public static boolean forceNewFile(String path,String file){
		boolean result = false ;
		try {
			FileUtils.forceMkdir(new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			return result ;
		}
		
		File f = new File(path, file);
		if(!f.exists()){
			try {
				result = f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			result = true ;
		}
		
		return result ;
	}
}
