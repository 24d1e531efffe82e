/*
 * Keeps this JVM's view of which cluster node serves which app ids in step with a shared node
 * tree. On start it watches the cluster's clusterappids path; the initial snapshot and each later
 * change update a local key/value copy. After every update it republishes the union of app ids as
 * a system property and passes the whole copy to AppSplitServiceManager. It then writes this
 * instance's own entry, keyed "instanceId(appName)", listing its clouds and app ids.
 */
package kd.bos.mservice.appsplit.service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.framework.lifecycle.Service;
import kd.bos.framework.zoowhisper.NodeChangeListenerWithInit;
import kd.bos.framework.zoowhisper.ZooEventifyCenter;
import kd.bos.framework.zoowhisper.ZooEventifyCenterFactory;
import kd.bos.instance.Instance;
import kd.bos.mservice.appsplit.AppSplitServiceManager;
import kd.bos.mservice.monitor.ServiceInfoManger;

/**
 * @Description 动态刷新本地JVM内存中所有appid与所属server关系映射
 */
public class ClusterAppidsService implements Service {

    /**
     * Set only after the watch, the own-node write and the service info init have all run; stop
     * leaves it true.
     */
    private boolean started = false;

    /**
     * Key is a node's "instanceId(appName)", value its comma-separated ids; a plain HashMap
     * updated from the watch callbacks.
     */
    private Map<String, String> appidConfigures = new HashMap<>(2);

    @Override
    public String getName() {
        return "ClusterAppidsService";
    }

    @Override
    public void start() {
        ZooEventifyCenter messageCenter = ZooEventifyCenterFactory.getMessageCenter();
        messageCenter.addWatch("configUrl", Instance.getClusterName() + "/runtime/clusterappids", new NodeChangeListenerWithInit() {
            @Override
            public void init(Map<String, String> nodes) {
                // The snapshot is merged into, not replacing, whatever the map already holds.
                appidConfigures.putAll(nodes);
                updateSystemProperties();
                AppSplitServiceManager.setAppSplitService(appidConfigures);
            }

            @Override
            public void onChange(String key, String value) {
                // A null value marks a removed node, so its entry is dropped rather than stored as
                // null.
                if(value == null){
                    appidConfigures.remove(key);
                }else{
                    appidConfigures.put(key, value);
                }
                // The whole map is handed over each time, so the manager rebuilds its routing from
                // scratch on every change.
                updateSystemProperties();
                AppSplitServiceManager.setAppSplitService(appidConfigures);
            }
        });

        // Published value has the same form the listener parses, so other nodes' managers can
        // route to this app name.
        messageCenter.setNode("configUrl",Instance.getClusterName() + "/runtime/clusterappids",
                Instance.getInstanceId() + "(" + Instance.getAppName() + ")",
                getAppIdsString());
        ServiceInfoManger.initServiceInfos();

        this.started = true;
    }

    /**
     * Example: clouds {fi}, app ids [a, b] where only a belongs to a deployed cloud gives
     * "cloud--fi,b"; with no clouds and no ids it returns "".
     */
    private String getAppIdsString(){
        String[] appids = Instance.getAppIds();
        Set<String> clouds = Instance.getDeployedClouds();
        StringBuilder appidsStr = new StringBuilder();
        clouds.forEach(c -> appidsStr.append("cloud--" + c + ","));
        if (appids != null) {
            for (String appid : appids) {
                // Apps covered by a deployed cloud are represented by its cloud-- entry instead of
                // being listed one by one.
                if(Instance.getDeployedCloudByApp(appid) == null){
                    appidsStr.append(appid).append(",");
                }
            }
        }
        // Only the single trailing comma is removed.
        if(appidsStr.toString().endsWith(",")) {
            appidsStr.deleteCharAt(appidsStr.lastIndexOf(","));
        }
        return appidsStr.toString();
    }

    /**
     * Collects distinct ids from every node into a set, so duplicates collapse and the joined
     * order is not fixed; cloud-- entries are kept as ids too.
     */
    private void updateSystemProperties(){
        Set<String> s = new HashSet<>();
        appidConfigures.forEach((k,v)->{
            if(v!= null) {
                String[] appids = v.split(",");
                for (String appid : appids) {
                    if (appid.length() > 0 && !"#nullstring#".equals(appid)) {
                        s.add(appid);
                    }
                }
            }
        });
        // With nothing registered the property is removed rather than set to an empty string.
        if(s.isEmpty()) {
            System.clearProperty("registedAppIds");
        } else {
            System.setProperty("registedAppIds", s.stream().collect(Collectors.joining(",")));
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isStarted() {
        return this.started;
    }

}
