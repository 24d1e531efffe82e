// Stand-in for the framework's description of this running instance, read from system properties.
package kd.bos.instance;

import java.util.Arrays;
import java.util.LinkedHashSet;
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
        Set<String> clouds = new LinkedHashSet<>();
        for (String cloud : System.getProperty("deployedClouds", "").split(";")) {
            if (cloud.length() > 0) {
                clouds.add(cloud.split(":", 2)[0]);
            }
        }
        return clouds;
    }

    public static String getDeployedCloudByApp(String appid) {
        for (String cloud : System.getProperty("deployedClouds", "").split(";")) {
            String[] parts = cloud.split(":", 2);
            if (parts.length == 2 && Arrays.asList(parts[1].split(",")).contains(appid)) {
                return parts[0];
            }
        }
        return null;
    }
}
