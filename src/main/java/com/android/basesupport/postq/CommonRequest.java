/*
 * Serializable value object holding a request's verb, method name and parameter map. Equality and
 * hashing cover all three fields, so two requests with the same verb, name and parameters compare
 * equal and hash alike.
 */
package com.android.basesupport.postq;

import com.android.basesupport.connect.Verb;

import java.io.Serializable;
import java.util.HashMap;

public class CommonRequest implements Serializable{
	private static final long serialVersionUID = 6809046119809725689L;
	private String mMethodName ;
	private HashMap<String, String> mParams;
	private Verb mVerb ;
	
	/**
	 * The map is stored by reference, so changing it later also changes this request's equality
	 * and hash code.
	 */
	public CommonRequest(Verb verb,String methodName, HashMap<String, String> params) {
		mVerb = verb ;
		mMethodName = methodName;
		mParams = params;
	}
	
	public String getMethodName() {
		return mMethodName;
	}
	
	public HashMap<String, String> getParams() {
		return mParams;
	}
	
	public Verb getVerb() {
		return mVerb;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CommonRequest that = (CommonRequest) o;

		// mMethodName must be non-null here and in hashCode, while mParams may be null on either
		// side.
		if (!mMethodName.equals(that.mMethodName)) return false;
		if (mParams != null ? !mParams.equals(that.mParams) : that.mParams != null) return false;
		if (mVerb != that.mVerb) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// mVerb must be non-null for hashCode, and equals compares it by reference.
		int result = mVerb.hashCode();
		result = 31 * result + mMethodName.hashCode();
		result = 31 * result + (mParams != null ? mParams.hashCode() : 0);
		return result;
	}
}
