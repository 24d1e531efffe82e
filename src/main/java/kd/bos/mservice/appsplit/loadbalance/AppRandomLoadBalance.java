/*
 * Picks a list entry uniformly at random; an empty list throws IllegalArgumentException from
 * nextInt(0).
 */
package kd.bos.mservice.appsplit.loadbalance;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class AppRandomLoadBalance {

    public String select(List<String> list, AppLoadBalanceParam param) {
        return list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }
}
