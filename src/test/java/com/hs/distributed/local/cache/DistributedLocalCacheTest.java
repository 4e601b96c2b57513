/*
 * Exercises the cache's join and sync path against this process's registry and a real loopback
 * HTTP server. A shared helper starts the cache singleton and then waits for the service updator's
 * host list to fill, so any test that syncs must call it first. The join test checks that this
 * node's loopback address is listed. The updator test checks empty and failing lookups. The sync
 * test records each request the server gets and checks their order and count.
 */
package com.hs.distributed.local.cache;

import com.google.common.io.ByteStreams;
import com.hs.distributed.local.cache.service.register.DistributedLocalCacheServiceUpdator;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DistributedLocalCacheTest {

    private static List<String> joinAndAwaitHosts() throws InterruptedException {
        DistributedLocalCache.getInstance();
        // Polls at most 50 times at 100 ms, about five seconds; on timeout it returns the list as
        // it stands, possibly empty, and the caller's assertion then fails.
        for(int i = 0; i < 50 && DistributedLocalCacheServiceUpdator.getInstance().getServices().isEmpty(); i++){
            Thread.sleep(100);
        }
        return DistributedLocalCacheServiceUpdator.getInstance().getServices();
    }

    @Test
    public void joiningListsThisNodeAfterTheFirstPoll() throws Exception {
        assertTrue(joinAndAwaitHosts().contains(InetAddress.getLoopbackAddress().getHostAddress()));
    }

    @Test
    public void updatorListIsEmptyBeforeAnyPollAndForAnUnregisteredServiceAndSurvivesAFailedLookup() throws Exception {
        DistributedLocalCacheServiceUpdator updator = new DistributedLocalCacheServiceUpdator();
        assertTrue(updator.getServices().isEmpty());
        updator.initialize("service-nothing-registered");
        // The wait lets a poll run before checking that an unregistered name leaves the list empty
        // rather than null.
        Thread.sleep(1500);
        assertTrue(updator.getServices().isEmpty());
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // A poll failing on the null name would surface on a background thread, so the default
        // handler collects whatever is thrown there.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        updator.initialize(null);
        Thread.sleep(1500);
        assertTrue(uncaught.isEmpty());
    }

    @Test(timeout = 30000)
    public void syncPostsEachPayloadInOrderAndSkipsAHostThatIsDown() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(ByteStreams.toByteArray(exchange.getRequestBody()), UTF_8));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(UTF_8));
            exchange.close();
        });
        server.start();
        try{
            int port = server.getAddress().getPort();
            joinAndAwaitHosts();
            DistributedLocalCache cache = DistributedLocalCache.getInstance();
            cache.sync(port, "/cache", "first".getBytes(UTF_8));
            cache.sync(port, "/cache", "second".getBytes(UTF_8));
            assertEquals(Arrays.asList("POST /cache first", "POST /cache second"), received);
            int downPort;
            // Binding and then closing the socket gives a port that nothing listens on once the
            // block ends.
            try(ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())){
                downPort = socket.getLocalPort();
            }
            // This call must return without throwing, or the rest of the test never runs.
            cache.sync(downPort, "/cache", "lost".getBytes(UTF_8));
            // More than the pool's connections per route: each must have been released.
            for(int i = 0; i < 10; i++){
                cache.sync(port, "/cache", ("update-" + i).getBytes(UTF_8));
            }
            // Two earlier payloads plus ten updates make twelve, showing that later syncs still
            // reach the live host after the failed one.
            assertEquals(12, received.size());
            assertEquals("POST /cache update-9", received.get(11));
        }finally{
            server.stop(0);
        }
    }
}
