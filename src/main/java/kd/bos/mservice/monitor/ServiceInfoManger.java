/*
 * Logs one localized line with this instance's id, app, cluster and appids, using the default
 * locale and an English pattern as the fallback.
 */
package kd.bos.mservice.monitor;

import java.util.Locale;
import java.util.logging.Logger;

import kd.bos.instance.Instance;
import kd.bos.mservice.monitor.lang.LangResBundle;

/**
 * Records this instance's service info for the monitor.
 */
public class ServiceInfoManger {

    private static final Logger logger = Logger.getLogger(ServiceInfoManger.class.getName());

    public static void initServiceInfos() {
        // Null when the appids property is unset; it is then logged as an empty string rather than
        // as "null".
        String[] appids = Instance.getAppIds();
        logger.info(LangResBundle.getInstance().get("kd.bos.mservice.monitor.lang.monitor", Locale.getDefault(),
                "serviceInfo", "Service info: instance {0}, app {1}, cluster {2}, appids {3}",
                Instance.getInstanceId(), Instance.getAppName(), Instance.getClusterName(),
                appids == null ? "" : String.join(",", appids)));
    }
}
