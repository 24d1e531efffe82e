/*
 * Exercises AppSplitServiceManager's static routing table, which is built from node names of the
 * form "instance(app)" mapped to comma-separated appids, and whose lookups give the app inside the
 * parentheses. JUnit's method order is not fixed, and the empty-map case still expects a throw, so
 * setAppSplitService must replace the table rather than merge into it.
 */
package kd.bos.mservice.appsplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.instance.Instance;
import kd.bos.mservice.appsplit.loadbalance.AppLoadBalanceParam;
import kd.bos.mservice.appsplit.loadbalance.AppLoadBalanceType;

public class AppSplitServiceManagerTest {

    @Test
    public void skipsEmptyPartsAndUnknownAppids() {
        Map<String, String> nodes = new HashMap<>();
        // The empty piece between the two commas is not registered, so "" routes to null below.
        nodes.put("i1(app1)", "a,,b");
        nodes.put("i2(app2)", "");
        AppSplitServiceManager.setAppSplitService(nodes);
        assertEquals("app1", AppSplitServiceManager.getAppSplitService("b"));
        assertNull(AppSplitServiceManager.getAppSplitService(""));
        assertNull(AppSplitServiceManager.getAppSplitService("unknown"));
        // App2 serves no appid and is never drawn; if it were a candidate, twenty app1 draws in a
        // row would happen about once in a million runs.
        for (int i = 0; i < 20; i++) {
            assertEquals("app1", AppSplitServiceManager.getAnyAppName());
        }
    }

    @Test
    public void appidServedByTwoAppsGoesToEach() {
        Map<String, String> nodes = new HashMap<>();
        nodes.put("i1(app1)", "a");
        nodes.put("i2(app2)", "a");
        AppSplitServiceManager.setAppSplitService(nodes);
        Set<String> seen = new HashSet<>();
        // Each app is missed all 200 times with a chance of only 2^-200.
        for (int i = 0; i < 200; i++) {
            seen.add(AppSplitServiceManager.getAppSplitService("a"));
        }
        assertEquals(new HashSet<>(Arrays.asList("app1", "app2")), seen);
    }

    @Test
    public void nullAppidGivesTheLocalApp() {
        // Null routes to the local app, which here comes from the appName property.
        System.setProperty("appName", "local");
        assertEquals("local", AppSplitServiceManager.getAppSplitService(null));
        AppLoadBalanceParam param = new AppLoadBalanceParam(AppLoadBalanceType.RANDOM);
        assertEquals(Instance.getAppName(), AppSplitServiceManager.getAppSplitService(null, param));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anyAppNameWithNoAppsThrows() {
        AppSplitServiceManager.setAppSplitService(Collections.emptyMap());
        AppSplitServiceManager.getAnyAppName();
    }
}
