/*
 * Runs BaseOperations on a fixed pool of three threads, wrapping each in a RequestTask that
 * executes it against this executor's Network. Each create call builds a new executor with its own
 * pool.
 */
package com.ralsadex.push.android.service.request;

import com.ralsadex.push.android.service.HttpRequest;
import com.ralsadex.push.android.service.net.Network;
import com.ralsadex.push.android.service.operation.BaseOperation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RequestExecutor
{

    // 执行请求的线程
    private int state = 0; // 0 未启动 1 运行中 2 已停止
    private int poolSize = 3; // 线程池线程数目
    private ExecutorService executor = Executors.newFixedThreadPool(poolSize); // 线程池
    Network<HttpRequest> network;

    private RequestExecutor(Network<HttpRequest> network)
    {
        super();
        this.network = network;
    }

    public static RequestExecutor create(Network<HttpRequest> network)
    {
        return new RequestExecutor(network);
    }

    public synchronized void start()
    {
        if (state == 1)
        {
            return;
        }

        state = 1;
    }

    /**
     * 提交请求 当停止的时候 请求无效 返回false
     * 
     */
    public synchronized boolean submit(BaseOperation request)
    {
        // Only state 2 refuses requests; submit also accepts them in state 0, so start does not
        // have to be called first.
        if (state == 2)
        {
            return false;
        }

        executor.execute(new RequestTask(this, request));
        return true;
    }

}
