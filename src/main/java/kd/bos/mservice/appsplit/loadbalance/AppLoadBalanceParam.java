/*
 * Immutable carrier of the balance type for one selection call, fixed at construction; nothing
 * here rejects null.
 */
package kd.bos.mservice.appsplit.loadbalance;

public class AppLoadBalanceParam {

    private final AppLoadBalanceType loadBalanceType;

    public AppLoadBalanceParam(AppLoadBalanceType loadBalanceType) {
        this.loadBalanceType = loadBalanceType;
    }

    public AppLoadBalanceType getLoadBalanceType() {
        return loadBalanceType;
    }
}
