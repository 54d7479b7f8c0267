/*
 * Fluent base for request builders: each setter stores one value and returns this for chaining,
 * and a subclass's build creates its wrapper and passes it to preBuild to receive url, cmdName,
 * params and headerParams.
 */
package com.android.basesupport.connect.req;

import com.android.basesupport.connect.Params;

public abstract class ReqBuilder {
	protected String url;
	protected String cmdName;
	protected Params params;
	protected Params headerParams;


	public ReqBuilder url(String url) {
		this.url = url;
		return this;
	}

	public ReqBuilder cmdName(String cmd) {
		this.cmdName = cmd;
		return this;
	}

	public ReqBuilder params(Params params) {
		this.params = params;
		return this;
	}

	public ReqBuilder header(Params headerParams){
		this.headerParams = headerParams;
		return this;
	}

	public abstract ReqWrapper build();

	/**
	 * Only references are assigned, so the built wrapper and this builder share the same Params
	 * objects.
	 */
	protected final ReqWrapper preBuild(ReqWrapper reqWrapper) {
		reqWrapper.url = this.url;
		reqWrapper.params = this.params;
		reqWrapper.headerParams = this.headerParams;
		reqWrapper.cmdName = this.cmdName;
		return reqWrapper;
	}
}
