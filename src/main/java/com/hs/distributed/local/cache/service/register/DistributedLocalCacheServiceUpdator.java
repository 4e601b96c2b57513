/*
 * Keeps a polled copy of one service's host list, fetched from the config center on a timer and
 * read by the sync broadcast. The list lives under one fixed key in a concurrent map, so the timer
 * thread's writes and callers' reads need no extra locking. getServices only returns hosts after
 * initialize has run and a poll has succeeded, and each initialize call starts another Timer.
 */
package com.hs.distributed.local.cache.service.register;

import com.hs.cfg.center.sdk.AppCfgCenter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import static com.hs.distributed.local.cache.consts.DistributedLocalCacheConsts.SERVICE_HOSTS_KEY_NAME;

public class DistributedLocalCacheServiceUpdator {

    private static volatile DistributedLocalCacheServiceUpdator instance;

    private Map<String, List<String>> services;

    /**
     * Milliseconds: the first poll runs after 1 s and the next ones follow every 3 s, with each
     * delay counted from the previous run (fixed-delay scheduling).
     */
    private static final Integer INITIAL_DELAY = 1000;

    private static final Integer FIXED_INTERVAL = 3000;

    public DistributedLocalCacheServiceUpdator(){
        this.services = new ConcurrentHashMap<>();
    }

    public static DistributedLocalCacheServiceUpdator getInstance(){
        if(null == instance){
            synchronized (DistributedLocalCacheServiceUpdator.class){
                if(null == instance){
                    instance = new DistributedLocalCacheServiceUpdator();
                }
            }
        }
        return instance;
    }

    public void initialize(String service){
        (new Timer()).schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        try{
                            List<String> hosts = AppCfgCenter.getServiceHosts(service);
                            // A null or failed lookup keeps the last known hosts instead of clearing them.
                            if(null != hosts){
                                services.put(SERVICE_HOSTS_KEY_NAME, hosts);
                            }
                        }catch(RuntimeException e){
                            System.out.println(e.getMessage());
                        }
                    }
                }, INITIAL_DELAY, FIXED_INTERVAL
        );
    }

    /**
     * Returns the stored list itself rather than a copy, or an empty list before the first
     * successful poll.
     */
    public List<String> getServices(){
        List<String> hosts = this.services.get(SERVICE_HOSTS_KEY_NAME);
        if(null == hosts){
            return Collections.emptyList();
        }else{
            return hosts;
        }
    }
}
