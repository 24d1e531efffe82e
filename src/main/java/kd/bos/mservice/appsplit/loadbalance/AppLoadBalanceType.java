/*
 * Lists the strategies for choosing among the apps that serve one appid, with a case-insensitive
 * lookup by name.
 */
package kd.bos.mservice.appsplit.loadbalance;

/**
 * The balance types of AppSplitServiceManager, named in any case; an unknown name gives RANDOM.
 */
public enum AppLoadBalanceType {
    RANDOM;

    public static AppLoadBalanceType type(String name) {
        for (AppLoadBalanceType type : values()) {
            // equalsIgnoreCase(null) is false, so a null name also ends at RANDOM.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return RANDOM;
    }
}
