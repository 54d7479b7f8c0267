/*
 * Ordered list of name/value pairs for request parameters and headers. put and insert drop pairs
 * with an empty name or null value, toString renders a URL-encoded query string, and
 * writeObject/readObject copy the pairs to and from object streams as a short count followed by
 * UTF name and value strings. Being public, these two are not the private hooks Java serialization
 * calls itself, so callers must invoke them directly.
 */
package com.android.basesupport.connect;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class Params extends ArrayList<ParamsPair<String, ?>> {
	
	private static final long serialVersionUID = -5300300632230989213L;

	public static String appendToUrl(Params params, String url) {
    	// Null params leave the url unchanged, but empty params still add "?": "/api" becomes
    	// "/api?".
    	return params == null ? url : url + "?" + params; 
    }
	
	/**
	 * optional param
	 * @param name
	 * @param value
	 */
	public <T> Params put(String name, T value) {
		// Values are kept as String.valueOf text; returning this allows chained puts.
		if (!TextUtils.isEmpty(name) && value != null) {
			this.add(new ParamsPair<String, T>(name, value));
		}
		
		return this;
	}
	
	public <T> void insert(int index, String name, T value) {
		if (!TextUtils.isEmpty(name) && value != null) {
			this.add(index, new ParamsPair<String, T>(name, value));
		}
	}
	
	/**
     * NOTE: don't override {@link #indexOf(Object)} or another exception will happen when
     * use {@link ArrayList#contains(Object)}
     * @param startIndex 
     * @param key
     * @return
     */
    public int indexOfByKey(final int startIndex, String key) {
    	// Linear scan from startIndex returning the first match or -1; a null key throws
    	// NullPointerException.
    	for (int i = startIndex; i < this.size(); i++) {
    		ParamsPair<String, ?> pair = this.get(i);
			if (key.equals(pair.getName())) {
		        return i;
		    }
    	}
    	
        return -1;
    }
    
	public String appendToUrl(String url) {
		return url + "?" + this;
	}

	@Override
	public String toString() {
		if (!isEmpty()) {
			StringBuilder result = new StringBuilder();
			Iterator<ParamsPair<String, ?>> it = iterator();
			while (it.hasNext()) {
				ParamsPair<String, ?> param = it.next();
				// Names and values are URL-encoded as UTF-8, since the result goes into a query string.
				result.append("&").append(Uri.encode(param.getName())).append("=").append(Uri.encode(param.getValue()));
			}

			// Drops the leading "&": pairs (a,1),(b,"x y") build "&a=1&b=x%20y" and return
			// "a=1&b=x%20y".
			return result.toString().substring(1);
		} else {
			return "";
		}
	}
	
	public void writeObject(ObjectOutputStream out) throws IOException {
		int size = this.size();
		// readShort is signed, so counts above 32767 read back negative and nothing is restored;
		// writeUTF also rejects strings over 65535 encoded bytes.
		out.writeShort(size);
		if (size > 0) {
			Iterator<ParamsPair<String, ?>> it = iterator();
			while (it.hasNext()) {
				ParamsPair<String, ?> param = it.next();
				out.writeUTF(param.getName());
				out.writeUTF(param.getValue());
			}
		}
	}

	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Pairs are appended to current contents, not replacing them, and always come back as
		// String values.
		int size = in.readShort();
		for (int i = 0; i < size; i++) {
			ParamsPair<String, ?> param = new ParamsPair<String, String>(in.readUTF(), 
					in.readUTF());
			this.add(param);
		}
	}
}
