/*
 * Runs one HTTP request, set up from a method, URL and parameter list, on a new single-thread
 * executor, and blocks the caller until its string result is ready. It returns null when the
 * request throws.
 */
package com.velrelor.manager;

import com.velrelor.util.HttpConnectionUtil;
import com.velrelor.util.HttpMode;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;

public class HttpManager {

    private HttpConnectionUtil mHttpUtil = new HttpConnectionUtil();

    public String getParseResult(HttpMode method, String url,
            List<NameValuePair> listparams) {
        String mResult = null;
        mHttpUtil.create(method, url, listparams);
        // start to thread request
        ExecutorService xExecutorService = Executors.newFixedThreadPool(1);
        Future<String> xsubmit = xExecutorService.submit(mHttpUtil);
        // shutdown still lets the task already submitted finish, and lets the pool's thread end
        // once it does.
        xExecutorService.shutdown();
        try {
            mResult = xsubmit.get();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mResult;
    }
}
