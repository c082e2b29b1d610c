/*
 * Runnable that executes one BaseOperation on a RequestExecutor pool thread, passing in the
 * owner's network so the operation performs its own request.
 */
package com.ralsadex.push.android.service.request;

import android.util.Log;

import com.ralsadex.push.android.service.operation.BaseOperation;

/**
 * 请求处理任务
 * 
 */
final class RequestTask implements Runnable
{

    private BaseOperation request;
    final RequestExecutor owner;

    public RequestTask(RequestExecutor owner, BaseOperation request)
    {
        super();
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run()
    {
        Log.d("RequestHandler", "request=" + request);
        request.execute(owner.network);
    }
}
