// Stand-in for the framework's lifecycle service type, which the framework that loads this module provides.
package kd.bos.framework.lifecycle;

public interface Service {

    String getName();

    void start();

    void stop();

    boolean isStarted();
}
