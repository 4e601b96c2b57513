/*
 * Names shared by the cache: the default service name, its environment variable, and the map key
 * for hosts.
 */
package com.hs.distributed.local.cache.consts;

public interface DistributedLocalCacheConsts {

    String DEFAULT_SERVICE_NAME = "distributed-local-cache-default-service";

    String ENV_SERVICE_NAME = "DISTRIBUTED_LOCAL_CACHE_SERVICE";

    String SERVICE_HOSTS_KEY_NAME = "remote-service-hosts-map-key";

}
