/*
 * Sends a byte payload by HTTP POST to every host currently known for a service, through one
 * lazily created shared instance. Creating that instance registers the service name with the
 * config center and starts the host poller. sync then sends to whatever host list the poller holds
 * at the time of the call, so it sends nothing until the first successful poll.
 */
package com.hs.distributed.local.cache;

import com.google.common.base.Strings;
import com.hs.cfg.center.sdk.AppCfgCenter;
import com.hs.distributed.local.cache.service.register.DistributedLocalCacheServiceUpdator;
import com.hs.distributed.local.cache.service.util.HttpClient;

import java.util.List;

import org.apache.http.HttpResponse;

import static com.hs.distributed.local.cache.consts.DistributedLocalCacheConsts.DEFAULT_SERVICE_NAME;
import static com.hs.distributed.local.cache.consts.DistributedLocalCacheConsts.ENV_SERVICE_NAME;

public class DistributedLocalCache {

    private static volatile DistributedLocalCache instance;

    private HttpClient httpClient;

    /**
     * Double-checked locking, where the volatile field makes other threads see a fully built
     * instance.
     */
    public static DistributedLocalCache getInstance(){
        if(null == instance){
            synchronized (DistributedLocalCache.class){
                if(null == instance){
                    instance = new DistributedLocalCache();
                }
            }
        }
        return instance;
    }

    private DistributedLocalCache(){
        httpClient = new HttpClient();
        // The environment variable picks the service name, and a null or empty value falls back to
        // the default name.
        String service = System.getenv(ENV_SERVICE_NAME);
        if(Strings.isNullOrEmpty(service)){
            AppCfgCenter.registerService(DEFAULT_SERVICE_NAME);
            service = DEFAULT_SERVICE_NAME;
        }else{
            AppCfgCenter.registerService(service);
        }
        DistributedLocalCacheServiceUpdator.getInstance().initialize(service);
    }

    /**
     * Each host gets the same port, url and body; a failure on one host is printed and the loop
     * moves on to the next.
     */
    public void sync(Integer port, String url, byte[] content) {
        List<String> hosts = DistributedLocalCacheServiceUpdator.getInstance().getServices();
        for(String host : hosts){
            try {
                HttpResponse httpResponse = this.httpClient.post(host, port, url, content);
                // The response body is never read; only its stream is closed.
                httpResponse.getEntity().getContent().close();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
