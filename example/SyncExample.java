import com.hs.distributed.local.cache.DistributedLocalCache;
import com.hs.distributed.local.cache.service.register.DistributedLocalCacheServiceUpdator;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A caller's use: this node's own update endpoint on the loopback port, then a sync of each
 * payload to every host of the service.
 */
public class SyncExample {

    public static void main(String[] args) throws Exception {
        if(args.length < 2){
            System.out.println("usage: java SyncExample.java <port> <payload>...");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            System.out.println("received " + exchange.getRequestURI() + ": " + body);
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(UTF_8));
            exchange.close();
        });
        server.start();
        DistributedLocalCache cache = DistributedLocalCache.getInstance();
        for(int i = 0; i < 50 && DistributedLocalCacheServiceUpdator.getInstance().getServices().isEmpty(); i++){
            Thread.sleep(100);
        }
        for(int i = 1; i < args.length; i++){
            cache.sync(port, "/cache/update", args[i].getBytes(UTF_8));
        }
        // The polling Timer thread keeps the JVM alive.
        System.exit(0);
    }
}
