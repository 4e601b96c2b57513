package com.hs.distributed.local.cache.service.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

/**
 * One pooled client for the object's life. The caller closes the response content so the
 * connection goes back to the pool.
 */
public class HttpClient {

    private CloseableHttpClient client;

    public HttpClient(){
        this.client = HttpClients.createDefault();
    }

    public HttpResponse post(String host, Integer port, String url, byte[] content) throws IOException {
        HttpPost post = new HttpPost("http://" + host + ":" + port + url);
        post.setEntity(new ByteArrayEntity(content));
        return this.client.execute(post);
    }
}
