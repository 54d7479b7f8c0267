package com.android.basesupport.connect;

import com.android.basesupport.connect.req.FormPostReqWrapper;
import com.android.basesupport.connect.req.GetReqWrapper;
import com.android.basesupport.connect.req.JsonPostReqWrapper;
import com.android.basesupport.connect.req.ReqWrapper;
import com.android.basesupport.exception.BizException;
import com.android.basesupport.exception.NetworkException;
import com.android.basesupport.exception.NullAccessTokenException;
import com.android.basesupport.helper.L;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * UpHttpClientHelper is responsible for getting an HttpClient, sending
 * requests to the service and returning the response entity, passing it
 * through the registered listeners.
 */
public abstract class UpHttpClientHelper {

	private static final int DEFAULT_CONN_TIMEOUT = 5 * 1000;

	/**
	 * 10 000 ms, twice the connect timeout.
	 */
	private static final int DEFAULT_READ_TIMEOUT = 5 * 1000 * 2;

	private OnPrepareRequestListener mOnPrepareRequestListener;

    private OnResponseEntityObtainedListener mOnResponseEntityObtainedListener;
    
    private OnHandleHeaderParamsListener mOnHandleHeaderParamsListener;
    
    private AfterRequest mAfterRequestListener;
    
    private BeforeRequest mBeforeRequestListener;

    protected final String TAG = getClass().getSimpleName();
    
    private int mDefaultReadTimeout = DEFAULT_READ_TIMEOUT;
    private int mDefaultConnTimeout = DEFAULT_CONN_TIMEOUT;

    private boolean mCheckStatusCodeOrNot = true;

    public UpHttpClientHelper() {
        L.d(TAG, "build over");
    };

    protected void setDefaultConnTimeout(int defaultConnTimeout) {
    	this.mDefaultConnTimeout = defaultConnTimeout;
    }

    protected void setDefaultReadTimeout(int defaultReadTimeout) {
    	this.mDefaultReadTimeout = defaultReadTimeout;
    }

    protected void setOnPrepareRequestListener(OnPrepareRequestListener onPrepareRequestListener) {
        mOnPrepareRequestListener = onPrepareRequestListener;
    }

    protected void setOnResponseEntityObtainedListener(OnResponseEntityObtainedListener onResponseEntityObtainedListener) {
        mOnResponseEntityObtainedListener = onResponseEntityObtainedListener;
    }
    
    protected void setOnHandleHeaderParamsListener(OnHandleHeaderParamsListener onHandleHeaderParamsListener) {
        this.mOnHandleHeaderParamsListener = onHandleHeaderParamsListener;
    }
    
    public void setBeforeRequestListener(BeforeRequest beforeRequestListener) {
    	this.mBeforeRequestListener = beforeRequestListener;
    }

    public void setAfterRequestListener(AfterRequest afterRequest) {
    	this.mAfterRequestListener = afterRequest;
    }
    
    private void notifyAfterRequest(ReqWrapper reqWrapper, boolean isTimeOut) {
    	if (mAfterRequestListener != null) {
    		mAfterRequestListener.afterRequest(reqWrapper, isTimeOut);
    	}
    }
    
    private void notifyBeforeRequest(ReqWrapper reqWrapper) {
    	if (mBeforeRequestListener != null) {
    		mBeforeRequestListener.beforeRequest(reqWrapper);
    	}
    }
    
    public OnPrepareRequestListener getOnPrepareRequestListener() {
        return mOnPrepareRequestListener;
    }

    public OnResponseEntityObtainedListener getOnResponseEntityObtainedListener() {
        return mOnResponseEntityObtainedListener;
    }
    
    public OnHandleHeaderParamsListener getOnHandleHeaderParamsListener() {
		return mOnHandleHeaderParamsListener;
	}


    /**
     * 是否检测http response请求是否成功
     * @param isCheck
     */
    public void checkStatusCodeOrNot(boolean isCheck) {
    	this.mCheckStatusCodeOrNot = isCheck;
    }
    
    public boolean isCheckStatusCodeOrNot() {
    	return mCheckStatusCodeOrNot;
    }

    /***************************** 指定api接口 *************************/
    
	/**
     * method for http get request and get json string by specified api interface
     * 
     * @param command
     * @param params
     * @return
     */
    public String doGet(String command, Params params) {
    	return doGet(command, params, command);
    }
    
    /**
     * method for http get request with a command name
     * 
     * @param command api interface
     * @param params parameter list
     * @param cmdName name of the command
     * 
     * @return response result
     */
    public String doGet(String command, Params params, String cmdName) {
    	return doRequest(new GetReqWrapper.Builder().url(getApiUrl(command))
    			.cmdName(cmdName).params(params).build());
    }
    
    /**
     * method for http get request and get json string by specified api interface
     * 
     * @param command
     * @param params
     * @return
     */
    public String doGet(String command, Params params, Params headerParams) {
    	return doRequest(new GetReqWrapper.Builder().url(getApiUrl(command))
    			.params(params).header(headerParams).build());
    }
    
    /**
     * method for http get request and get json string by specified api interface
     * 
     * @param command
     * @param params
     * @return
     */
    public String doGet(String command, Params params, String cmdName, Params headerParams) {
    	return doRequest(new GetReqWrapper.Builder().url(getApiUrl(command))
    			.cmdName(cmdName).params(params).header(headerParams).build());
    }
    
    /**
     * method for http post request and get json string by specified api interface
     * 
     * @param command
     * @param params
     * @return
     */
    public String doPost(String command, Params params) {
    	return doPost(command, params, command);
    }
    
    /**
     * method for http post request and get json string by specified api interface
     * 
     * @param command
     * @param params
     * @param cmdName
     * @return
     */
    public String doPost(String command, Params params, String cmdName) {
    	return doRequest(new FormPostReqWrapper.Builder().url(getApiUrl(command))
    			.cmdName(cmdName).params(params).build());
    }
    
    /**
     * method for http post request and get json string by specified api interface
     * 
     * @param command
     * @param params
     * @param headerParams 信息头参数
     * @return
     */
    public String doPost(String command, Params params, Params headerParams) {
    	return doRequest(new FormPostReqWrapper.Builder().url(getApiUrl(command))
    			.params(params).header(headerParams).build());
    }
    
    /**
     * method for http post request and get json string by specified api interface
     * 
     * @param command
     * @param params
     * @return
     */
    public String doPost(String command, Params params, String cmdName, Params headerParams) {
    	return doRequest(new FormPostReqWrapper.Builder().url(getApiUrl(command))
    			.cmdName(cmdName).params(params).header(headerParams).build());
    }
    
    /**
     * method for http post json params request
     * 
     * @param command
     * @param jsonParams
     * @return
     */
    public String doPostJson(String command, String jsonParams) {
    	return doPostJson(command, jsonParams, command);
    }
    
    /**
     * method for http post json params request
     * 
     * @param command
     * @param jsonParams
     * @return
     */
    public String doPostJson(String command, String jsonParams, String cmdName) {
    	return doRequest(new JsonPostReqWrapper.Builder().jsonEntity(jsonParams)
    			.url(getApiUrl(command)).cmdName(cmdName).build());
    }
    
    /**
     * method for http post json params request
     * 
     * @param command
     * @param jsonParams
     * @return
     */
    public String doPostJson(String command, String jsonParams, Params headerParams) {
    	return doRequest(new JsonPostReqWrapper.Builder().jsonEntity(jsonParams)
    			.url(getApiUrl(command)).header(headerParams).build());
    }
    
    /**
     * method for http post json params request
     * 
     * @param command
     * @param jsonParams
     * @param headerParams
     * @return
     */
    public String doPostJson(String command, String jsonParams, 
    		String cmdName, Params headerParams) {
    	return doRequest(new JsonPostReqWrapper.Builder().jsonEntity(jsonParams)
    			.url(getApiUrl(command)).cmdName(cmdName).header(headerParams).build());
    }
    
    /**
     * 发送http request
     * 
     * @param req
     * @return
     */
    public String doRequest(ReqWrapper req) {
        // Every request gets a new client; sendRequest shuts down its connection manager
        // afterwards.
        return doRequest(initHttpClient(), req);
    }
    
    /**
     * 发送http request
     * 
     * @param httpClient 用户自定义
     * @param req
     * @return
     */
    public String doRequest(HttpClient httpClient, ReqWrapper req) {
    	ReqWrapper reqWrapper = prepareRequest(httpClient, req);
        return sendRequest(httpClient, reqWrapper);
    }

    /***************************** 指定api http接口 *************************/
    
    /**
     * 
     * @param verb http request verb, only POST is supported
     * @param api http request requirement type
     * @param params forming request to network params 
     * @return response result of provider
     */
    @Deprecated
    public String doRequest(Verb verb, String api, String command, Params params, Params headerParams) {
    	if (verb == Verb.POST) {
    		// The URL is api and command joined as they are, with no separator added.
    		return doRequest(new FormPostReqWrapper.Builder().url(api + command)
    				.params(params).header(headerParams).build());
    	}
    	
    	throw new UnsupportedOperationException();
    }
    
    @Deprecated
    private String doRequestByFixAPI(Verb verb, String command, Params params, Params headerParams) {
    	throw new UnsupportedOperationException();
    }

    @Deprecated
    public String doRequestByURL(Verb verb, String url, Params params, Params headerParams) {
    	throw new UnsupportedOperationException();
    }

    protected HttpClient initHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, mDefaultConnTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, mDefaultReadTimeout);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

        // on mobile networks route through the APN proxy, if any
        if (NetStateManager.NetState.MOBILE == NetStateManager.CUR_NETSTATE) {
        	HttpHost proxy = NetStateManager.getAPN();
            if (proxy != null) {
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }

        return httpClient;
    }

    /**
     * let the registered listeners prepare the request and its header params
     * 
     * @param req
     * @return
     */
    protected ReqWrapper prepareRequest(HttpClient httpClient, ReqWrapper req) {
    	ReqWrapper reqWrapper = req;
        if (mOnPrepareRequestListener != null) {
        	// Runs before header handling, so the OAuth token is added before header listeners see
        	// the request.
        	mOnPrepareRequestListener.onPrepareRequest(httpClient, reqWrapper);
        }
        Params headerParams = reqWrapper.getHeaderParams();
        if (headerParams != null && mOnHandleHeaderParamsListener != null) {
        	mOnHandleHeaderParamsListener.onHandleHeaderParams(reqWrapper, headerParams);
        }
        
        return reqWrapper;
    }
    
    protected String sendRequest(HttpClient httpClient, ReqWrapper reqWrapper) {
		return sendRequest(httpClient, reqWrapper, true);
	}
        
    protected String sendRequest(HttpClient httpClient, 
    		ReqWrapper reqWrapper, boolean hasResultIntercept) {
    	// The request is built before the before-listener runs, so changes that listener makes to
    	// reqWrapper do not reach this request.
    	HttpUriRequest request = reqWrapper.genRequest();
    	if (reqWrapper.getHeaderParams() != null) {
    		for (ParamsPair<String, ?> header : reqWrapper.getHeaderParams()) {
    			request.addHeader(header.getName(), header.getValue());
    		}
    	}
    	notifyBeforeRequest(reqWrapper);
        String jsonStr = null;
        boolean isTimeOut = false;
        L.i("Request", reqWrapper.dump());

        try {
        	HttpResponse response = null;
        	try {
        		response = httpClient.execute(request);
        		int statusCode = response.getStatusLine().getStatusCode();
        		// Thrown inside the inner try, so it skips the IOException branch, and isTimeOut
        		// stays false.
        		if (mCheckStatusCodeOrNot && 200 != statusCode) {
        			throw new NetworkException();
        		}
        		jsonStr = EntityUtils.toString(response.getEntity());
        	} catch (IOException e) {
        		// ClientProtocolException is also counted as a timeout here.
        		isTimeOut = isTimeOutException(e);
        		e.printStackTrace();
        		// NetworkException can be thrown directly and is rethrown as unchecked, so it
        		// cannot be an IOException.
        		throw new NetworkException(e);
        	} catch (RuntimeException e) {
        		e.printStackTrace();
        		// Abort the request on unexpected errors.
        		request.abort();
        		throw e;
        	} finally {
        		// The after-listener runs once per attempt, whether it succeeded or failed.
        		notifyAfterRequest(reqWrapper, isTimeOut);
        	}
        	
        	L.i("Response", jsonStr);

        	// The non-short-circuit & evaluates both sides; the result is the same as with &&.
        	if (hasResultIntercept & mOnResponseEntityObtainedListener != null) {
        		jsonStr = mOnResponseEntityObtainedListener.onResponseEntityObtained(jsonStr, 
        				UpHttpClientHelper.this, httpClient, reqWrapper);
        	}
        } catch (BizException e) {
        	// BizException leaves unchanged; the outer finally still runs.
        	throw e;
        } finally {
        	// shutdown request
        	httpClient.getConnectionManager().shutdown();
        }
        
        return jsonStr;
	}

	private static boolean isTimeOutException(IOException e) {
		return e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException
        		|| e instanceof ConnectionPoolTimeoutException || e instanceof ClientProtocolException;
	}
	
	protected List<String> sendMultRequest(HttpClient httpClient, ReqWrapper reqWrapper) {
		String jsonStr = sendRequest(httpClient, reqWrapper, false);
		// The whole response skips the listener, which runs on each array element instead.
		return getMultResults(jsonStr, httpClient, reqWrapper);
	}

    private List<String> getMultResults(String jsonStr, HttpClient httpClient, ReqWrapper reqWrapper) {
        OnResponseEntityObtainedListener listener = 
        		this.mOnResponseEntityObtainedListener;
        try {
        	boolean hasMultResponseIntercept = listener != null;
            // The response must be a JSON array of objects. Anything else gives JSONException and
            // a null result.
            JSONArray jsonArr = new JSONArray(jsonStr);
            int size = jsonArr.length();
            List<String> result = new ArrayList<String>(size);
            String rlt = null;
            for (int i = 0; i < size; i++) {
                rlt = jsonArr.getJSONObject(i).toString();
                if (hasMultResponseIntercept) {
                    rlt = listener.onResponseEntityObtained(rlt,
                            UpHttpClientHelper.this, null, reqWrapper);
                }
                result.add(rlt);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullAccessTokenException e) {
            // do nothing,mostly OAuthBaseAdapter.mDoesDetectAccessTokenExpired==false
        }
        // Null on a parse error or when renewal is refused, never an empty list.
        return null;
    }
    
    /**
     * obtain http interface by command type
     * 
     * @param command
     * @return
     */
    protected abstract String getApiUrl(String command);

    
    /**
     * 发送http请求监听者
     * 
     */
    public static interface OnPrepareRequestListener {
        public void onPrepareRequest(HttpClient httpClient, ReqWrapper req);
    }
    
    /**
     * http response返回信息监听者
     * 
     */
    public static interface OnResponseEntityObtainedListener {

        String onResponseEntityObtained(String jsonStr,
                UpHttpClientHelper upHttpClientHelper, HttpClient httpClient,
                ReqWrapper reqWrapper);
    }
    
    /**
     * http header添加新字段监听者
     * 
     */
    public static interface OnHandleHeaderParamsListener {

    	void onHandleHeaderParams(ReqWrapper reqWrapper, Params headerParams);
    }
    
    /**
     * http请求发送前监听者
     * 
     */
    public static interface BeforeRequest {

    	void beforeRequest(ReqWrapper reqWrapper);
    }
    
    /**
     * http请求完毕监听者
     * 
     */
    public static interface AfterRequest {

    	void afterRequest(ReqWrapper reqWrapper, boolean isTimeOut);
    }
}
