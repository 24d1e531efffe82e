// Stand-in for the framework's factory of the config-centre client: one per JVM.
package kd.bos.framework.zoowhisper;

public class ZooEventifyCenterFactory {

    private static final ZooEventifyCenter center = new ZooEventifyCenter();

    public static ZooEventifyCenter getMessageCenter() {
        return center;
    }
}
