/*
 * Runs ClusterAppidsService against an in-process ZooKeeper, with a second Curator client acting
 * as a peer instance. It checks the service's own ephemeral node instanceId(appName), that every
 * node's routes reach AppSplitServiceManager, and that registedAppIds lists all known appids.
 * Watch updates arrive on another thread, so checks made after a change poll through awaitRoute.
 */
package kd.bos.mservice.appsplit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.CreateMode;
import org.junit.Test;

import kd.bos.instance.Instance;
import kd.bos.mservice.appsplit.AppSplitServiceManager;

public class ClusterAppidsServiceTest {

    private static final String PATH = "/t/runtime/clusterappids/";

    @Test
    public void publishesWatchesAndRoutesTheCluster() throws Exception {
        try (TestingServer server = new TestingServer();
             CuratorFramework other = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100))) {
            // The service reads these properties when it starts, so they must be set before start.
            System.setProperty("configUrl", server.getConnectString());
            System.setProperty("clusterName", "t");
            System.setProperty("appName", "app1");
            System.setProperty("appids", "a,b");
            // Appid b belongs to cloud x, so the data published below is "cloud--x,a": b is
            // replaced by its cloud entry, and a, which is in no cloud, is kept.
            System.setProperty("deployedClouds", "x:b");
            other.start();
            // The peer node is created before start, so it arrives in the initial child set rather
            // than as a change.
            other.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL)
                    .forPath(PATH + "i2(app2)", "c".getBytes(StandardCharsets.UTF_8));
            ClusterAppidsService service = new ClusterAppidsService();
            service.start();
            assertTrue(service.isStarted());
            byte[] own = other.getData().forPath(PATH + Instance.getInstanceId() + "(app1)");
            assertEquals("cloud--x,a", new String(own, StandardCharsets.UTF_8));
            awaitRoute("a", "app1");
            assertEquals("app1", AppSplitServiceManager.getAppSplitService("cloud--x"));
            assertEquals("app2", AppSplitServiceManager.getAppSplitService("c"));
            // b is absent because it is folded into cloud--x; c comes from the peer.
            assertRegistered("cloud--x", "a", "c");

            // The removal drops c from both the routes and registedAppIds.
            other.delete().forPath(PATH + "i2(app2)");
            awaitRoute("c", null);
            assertRegistered("cloud--x", "a");
        }
    }

    private static void awaitRoute(String appid, String app) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, for about ten seconds in all, before the final
        // assert reports the actual value.
        for (int i = 0; i < 100 && !Objects.equals(app, AppSplitServiceManager.getAppSplitService(appid)); i++) {
            Thread.sleep(100);
        }
        assertEquals(app, AppSplitServiceManager.getAppSplitService(appid));
    }

    private static void assertRegistered(String... appids) {
        assertEquals(new HashSet<>(Arrays.asList(appids)),
                new HashSet<>(Arrays.asList(System.getProperty("registedAppIds").split(","))));
    }
}
