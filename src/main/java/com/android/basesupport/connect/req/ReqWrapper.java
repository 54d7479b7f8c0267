/*
 * Holds one request's url, command name, query params and header params, and each subclass turns
 * them into an Apache HttpUriRequest through genRequest. Clones get their own Params clones, and
 * the custom writeObject and readObject must handle the fields in the same order: url, cmdName,
 * params, headerParams.
 */
package com.android.basesupport.connect.req;

import com.android.basesupport.connect.Params;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class ReqWrapper implements Cloneable, Serializable {
	protected String url;
	protected String cmdName;
	protected Params params;
	protected Params headerParams;

	public String getUrl() {
		return url;
	}

	public String getCommand() {
		// Falls back to the url, so a null cmdName with url "/a" gives "/a".
		return cmdName != null ? cmdName : url;
	}

	public Params addParam(String name, Object value) {
		if (params == null) {
			params = new Params();
		}
		params.put(name, value);
		return params;
	}

	public void replaceParam(String name, Object value) {
		if (params == null) {
			params = new Params();
		}
		// Removing and reinserting at the found index keeps the entry in place, and a negative
		// index leaves params unchanged, so no new key is added.
		int index = params.indexOfByKey(0, name);
		if (index >= 0) {
			params.remove(index);
			params.insert(index, name, value);
		}
	}

	public abstract HttpUriRequest genRequest();

	public Params getHeaderParams() {
		return headerParams;
	}

	public Params addHeader(String name, String value){
		if(headerParams == null){
			headerParams = new Params();
		}

		headerParams.put(name, value);
		return headerParams;
	}

	public String dump() {
		return Params.appendToUrl(params, url);
	}

	@Override
	public Object clone() {
		ReqWrapper reqWrapper = null;
		try {
			// super.clone copies fields shallowly, so each non-null Params is replaced by its own
			// clone to keep the copy's edits apart.
			reqWrapper = (ReqWrapper) super.clone();
			if (params != null) {
				reqWrapper.params = (Params) params.clone();
			}
			if (headerParams != null){
				reqWrapper.headerParams = (Params)headerParams.clone();
			}
		} catch (CloneNotSupportedException cns) {
			cns.printStackTrace();
		}
		return reqWrapper;
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		// writeUTF needs non-null strings, so a missing url or cmdName is written as an empty string,
		// which readObject turns back into null.
		stream.writeUTF(StringUtils.defaultString(url));
		stream.writeUTF(StringUtils.defaultString(cmdName));
		this.writeParams(stream, params);
		this.writeParams(stream, headerParams);
	}

	private void writeParams(ObjectOutputStream stream, Params params ) throws IOException {

		if( params != null ){
			params.writeObject(stream);
		} else {
			// A null Params is written as a short 0, and readObject always creates a new Params
			// for each slot, so neither Params field is null after deserialization.
			stream.writeShort(0);
		}
	}

	private void readObject(ObjectInputStream stream) throws IOException,
	ClassNotFoundException {
		url = StringUtils.defaultIfEmpty(stream.readUTF(), null);
		cmdName = StringUtils.defaultIfEmpty(stream.readUTF(), null);
		params = new Params();
		params.readObject(stream);
		headerParams = new Params();
		headerParams.readObject(stream);
	}
}
