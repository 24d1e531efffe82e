/*
 * Runs the appid routing outside the framework as a console loop. Starting ClusterAppidsService
 * publishes this instance's appids and watches those of its peers, which fills the routing table
 * that AppSplitServiceManager reads. Each lookup below is answered from that table until input
 * ends, and then the service is stopped.
 */
package kd.bos.mservice.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import kd.bos.mservice.appsplit.AppSplitServiceManager;
import kd.bos.mservice.appsplit.service.ClusterAppidsService;

/**
 * Does the framework's part: starts ClusterAppidsService, then answers, for each line of standard
 * input, which app serves that appid, or any app for an empty line.
 */
public class ClusterAppidsExample {

    public static void main(String[] args) throws Exception {
        ClusterAppidsService service = new ClusterAppidsService();
        service.start();
        System.out.println(service.getName() + " started: " + service.isStarted());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isEmpty()) {
                // Throws IllegalArgumentException when no app is known yet.
                System.out.println("any -> " + AppSplitServiceManager.getAnyAppName());
            } else {
                // An appid that no app serves prints null.
                System.out.println(line + " -> " + AppSplitServiceManager.getAppSplitService(line));
            }
        }
        service.stop();
        System.exit(0);
    }
}
