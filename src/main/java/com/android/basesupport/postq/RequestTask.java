package com.android.basesupport.postq;

/**
 * Base for tasks carrying a CommonRequest, which getParam returns; subclasses still provide
 * doTask.
 */
public abstract class RequestTask extends Task<CommonRequest> {
    private static final long serialVersionUID = -1273018020665608523L;
    private CommonRequest request;
    
    protected RequestTask(CommonRequest request) {
        this.request = request;
    }

    @Override
    public CommonRequest getParam() {
        return request;
    }

}
