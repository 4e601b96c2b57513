/*
 * Stand-in for the config center SDK and its registry server: a plain registry in this process,
 * where a node is recorded under this machine's loopback address.
 */
package com.hs.cfg.center.sdk;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppCfgCenter {

    private static final Map<String, CopyOnWriteArrayList<String>> SERVICES = new ConcurrentHashMap<>();

    public static void registerService(String service){
        SERVICES.computeIfAbsent(service, name -> new CopyOnWriteArrayList<>())
                .addIfAbsent(InetAddress.getLoopbackAddress().getHostAddress());
    }

    /**
     * Returns null when nothing was registered under the service name.
     */
    public static List<String> getServiceHosts(String service){
        return SERVICES.get(service);
    }
}
