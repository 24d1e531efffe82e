/*
 * Maps each app id to the app names of the cluster nodes that serve it, and picks one of those
 * names when a call for that app id is routed. setAppSplitService rebuilds the whole mapping from
 * a table of node keys to comma-separated app id lists and swaps it in. getAppSplitService looks
 * an app id up in the current mapping and, when several names match, hands the list to the load
 * balancer. A null app id resolves to the local instance's own app name.
 */
package kd.bos.mservice.appsplit;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.instance.Instance;
import kd.bos.mservice.appsplit.loadbalance.AppLoadBalanceParam;
import kd.bos.mservice.appsplit.loadbalance.AppLoadBalanceType;
import kd.bos.mservice.appsplit.loadbalance.AppRandomLoadBalance;

public class AppSplitServiceManager {

    // 当前资源版本代表的数据源的服务实例对应信息 {appId,appName1,appName2...}
    private static Map<String, List<String>> appInstanceMap = new ConcurrentHashMap<>(8);
    //所有的appNames，需要单独保存一份
    private static List<String> appNames = new ArrayList<>(2);

    /**
     * Shared by getAnyAppName; SecureRandom is safe to call from several threads at once.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Example: {"x(simpleapp)": "a,b", "y(other)": "a"} yields appInstanceMap {a: [simpleapp,
     * other], b: [simpleapp]} and appNames [simpleapp, simpleapp, other]; empty values and empty
     * ids between commas are skipped.
     */
    public static void setAppSplitService(Map<String, String> appidConfigures) {
        Map<String, List<String>> appTempMap = new ConcurrentHashMap<>(8);
        List<String> appTempNames = new ArrayList<>(2);
        for (Map.Entry<String, String> m : appidConfigures.entrySet()) {
            String appName = getAppName(m.getKey());// simpleapp
            String value = m.getValue();
            if (value != null && value.length() > 0) {
                String[] appids = value.split(",");
                for (String appid : appids) {
                    if (appid.length() > 0) {
                        // The name is added once per app id, not once per node, so a node serving
                        // more ids appears more often in appNames.
                        appTempNames.add(appName);
                        setAppNameByAppId(appTempMap, appid, appName);
                    }
                }
            }
        }
        // The live fields are replaced only after the new map and list are fully built, rather
        // than being edited in place.
        appInstanceMap = appTempMap;
        appNames = appTempNames;
    }

    /**
     * Picks a name weighted by how many app ids each node serves; the list must be non-empty,
     * since nextInt(0) throws.
     */
    public static String getAnyAppName(){
        return appNames.get(random.nextInt(appNames.size()));
    }

    public static String getAppSplitService(String appId) {
        if (null != appId) {
            // Unset property means the random strategy; the resolved type is passed on in a fresh
            // param object on every call.
            String balanceType = System.getProperty("mservice.appsplit.balance.type", "random");
            return getAppSplitService(appId,new AppLoadBalanceParam(AppLoadBalanceType.type(balanceType)));
        }
        return Instance.getAppName();
    }

    public static String getAppSplitService(String appId, AppLoadBalanceParam param) {
        if (null != appId) {
            List<String> appNameList = appInstanceMap.get(appId);
            // An app id that no node registered returns null, not the local app name.
            return null == appNameList || appNameList.size() == 0 ? null : getByBalanceType(appNameList, param);
        } else {
            return Instance.getAppName();
        }

    }

    private static void setAppNameByAppId(Map<String, List<String>> appTempMap, String appId,
                                          String appName) {
        List<String> list = appTempMap.get(appId);
        // Lists are created holding one element, so the empty-list case never comes from this
        // method itself.
        if (null != list && list.size() > 0) {
            list.add(appName);
        } else {
            list = new ArrayList<>(1);
            list.add(appName);
            appTempMap.put(appId, list);
        }
    }

    /**
     * @description 从 instanceId(appName) 中取出 appName
     * @param instanceIdAndName
     * @return appName
     */
    private static String getAppName(String instanceIdAndName) {
        // 8d4da99e4f0232e92760103fc96165d4(simpleapp)
        // The key must contain ")". Without it, indexOf returns -1 and substring throws.
        return instanceIdAndName.substring(instanceIdAndName.indexOf("(") + 1, instanceIdAndName.indexOf(")"));
    }

    private static String getByBalanceType(List<String> list, AppLoadBalanceParam param) {
        // A single candidate needs no balancing, so the strategy object is not created.
        if (list.size() == 1) {
            return list.get(0);
        }
        switch (param.getLoadBalanceType()) {
            // 目前只实现随机模式
            default:
                return new AppRandomLoadBalance().select(list, param);
        }
    }

}
