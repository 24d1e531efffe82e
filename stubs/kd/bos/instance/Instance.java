// Stand-in for the framework's description of this running instance, read from system properties.
package kd.bos.instance;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Instance {

    private static final String randomId = UUID.randomUUID().toString().replace("-", "");

    public static String getClusterName() {
        return System.getProperty("clusterName");
    }

    public static String getAppName() {
        return System.getProperty("appName");
    }

    public static String getInstanceId() {
        return System.getProperty("instanceId", randomId);
    }

    public static String[] getAppIds() {
        String appids = System.getProperty("appids");
        return appids == null ? null : appids.split(",");
    }

    /** The cloud names of "cloud:appid,appid;cloud2:appid". */
    public static Set<String> getDeployedClouds() {
        return deployedClouds().keySet();
    }

    public static String getDeployedCloudByApp(String appid) {
        for (Map.Entry<String, List<String>> cloud : deployedClouds().entrySet()) {
            if (cloud.getValue().contains(appid)) {
                return cloud.getKey();
            }
        }
        return null;
    }

    /** Each deployed cloud, in order, to its appids. */
    private static Map<String, List<String>> deployedClouds() {
        Map<String, List<String>> clouds = new LinkedHashMap<>();
        for (String cloud : System.getProperty("deployedClouds", "").split(";")) {
            if (cloud.length() > 0) {
                String[] parts = cloud.split(":", 2);
                clouds.put(parts[0], parts.length == 2 ? Arrays.asList(parts[1].split(",")) : Collections.emptyList());
            }
        }
        return clouds;
    }
}
