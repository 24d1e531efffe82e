// Stand-in for the framework's listener of a watched config-centre path.
package kd.bos.framework.zoowhisper;

import java.util.Map;

public interface NodeChangeListenerWithInit {

    /** The children present when the watch starts, child name to data. */
    void init(Map<String, String> nodes);

    /** A child added or changed; value is null when the child was removed. */
    void onChange(String key, String value);
}
