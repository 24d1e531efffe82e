// Stand-in for the framework's config-centre client. It hands on to a real ZooKeeper through
// Apache Curator. The first argument of each call names the system property that holds the
// connect string; there is one client per address, closed when the JVM exits.
package kd.bos.framework.zoowhisper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.CuratorCache;
import org.apache.curator.framework.recipes.cache.CuratorCacheListener;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.utils.ZKPaths;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;

public class ZooEventifyCenter {

    private final Map<String, CuratorFramework> clients = new ConcurrentHashMap<>();

    private CuratorFramework client(String configUrl) {
        String address = Objects.requireNonNull(System.getProperty(configUrl), configUrl + " is not set");
        return clients.computeIfAbsent(address, a -> {
            CuratorFramework client = CuratorFrameworkFactory.newClient(a, new ExponentialBackoffRetry(1000, 3));
            client.start();
            Runtime.getRuntime().addShutdownHook(new Thread(client::close));
            return client;
        });
    }

    /**
     * Creates the path if missing, hands its children to init, then each child added or changed
     * to onChange with its data, and each child removed with null.
     */
    public void addWatch(String configUrl, String path, NodeChangeListenerWithInit listener) {
        CuratorFramework client = client(configUrl);
        String root = ZKPaths.makePath("/", path);
        Map<String, String> nodes = new HashMap<>();
        CountDownLatch initialized = new CountDownLatch(1);
        try {
            try {
                client.create().creatingParentsIfNeeded().forPath(root, new byte[0]);
            } catch (KeeperException.NodeExistsException e) {
                // Another instance created it first.
            }
            CuratorCache cache = CuratorCache.build(client, root);
            cache.listenable().addListener(new CuratorCacheListener() {
                @Override
                public void event(Type type, ChildData oldData, ChildData data) {
                    String nodePath = (data != null ? data : oldData).getPath();
                    if (!root.equals(ZKPaths.getPathAndNode(nodePath).getPath())) {
                        return;
                    }
                    String key = ZKPaths.getNodeFromPath(nodePath);
                    String value = type == Type.NODE_DELETED ? null : new String(data.getData(), StandardCharsets.UTF_8);
                    if (initialized.getCount() > 0) {
                        nodes.put(key, value);
                    } else {
                        listener.onChange(key, value);
                    }
                }

                @Override
                public void initialized() {
                    listener.init(nodes);
                    initialized.countDown();
                }
            });
            cache.start();
            initialized.await();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the ephemeral child key of path with value as its data, or sets the data. */
    public void setNode(String configUrl, String path, String key, String value) {
        try {
            client(configUrl).create().orSetData().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL)
                    .forPath(ZKPaths.makePath("/", path, key), value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
