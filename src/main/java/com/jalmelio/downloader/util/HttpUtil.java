/*
 * Sends reporting requests through OkHttp, taking the HTTP method from the entity's reportMethod.
 * buildRequest turns a URL and a method into a Request. sendRequest performs one call on the
 * calling thread, and enqueueRequests queues one asynchronous call per URL on a shared client.
 * Responses are only checked for status 200, logged and closed.
 */
package com.jalmelio.downloader.util;

import com.jalmelio.downloader.FileEntity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Internet接口请求工具类
 */
public class HttpUtil {


    public static Request buildRequest(String url,String method){

        // The method must be exactly "get" or "post" in lower case; any other value, including
        // null, returns null.
        Request request = null;
        if ("get".equals(method)) {
           request = new Request.Builder()
                    .url(url)
                    .build();
        }else if ("post".equals(method)) {

            // POST requests carry an empty body.
            RequestBody formBody = RequestBody.create(new byte[0]);
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
        }

        return request;
    }
    /**
     * 发送请求消息
     *
     * @param url   请求的地址
     */
    public static void sendRequest(FileEntity param,String name,String url) {
        if(param == null){
            return;
        }

        // A new client is built for each call, and execute blocks until the response arrives, so
        // this must not run on the Android main thread.
        OkHttpClient client = new OkHttpClient();

        try {
            Request request = buildRequest(url,param.reportMethod);
            Response response = client.newCall(request).execute();
            if(response.code() != 200){
                Logger.debug(name+" 失败："+response.code());
            }
            // Closing releases the connection; the body is never read.
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送请求消息
     *
     * @param urls   请求的地址
     */
    public static void enqueueRequests(final FileEntity param, final String name, List<String> urls) {
        if(param == null){
            return;
        }

        // One client is shared by every call queued in this batch.
        OkHttpClient client = new OkHttpClient();

        if(urls==null){
            return;
        }

        if(urls.size()<=0){
            return;
        }


        for(int i=0;i<urls.size();i++){
            // The try sits inside the loop, so an exception while building or queuing one URL does
            // not stop the rest.
            try {
                Logger.debug("request url==>"+urls.get(i));
                Request request = buildRequest(urls.get(i),param.reportMethod);
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failures are only logged; nothing is retried or reported back to the
                        // caller.
                        Logger.debug("onFailure");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Logger.debug("response.code()-》"+response.code());
                        if(response.code() != 200){
                            Logger.debug(name+" 失败："+response.code());
                        }

                        response.close();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
