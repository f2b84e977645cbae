package com.alvobex.stubs;

/**
 * Starts and stops the stand-in servers of stubs/test together, each on a free loopback port,
 * with the app's settings pointed at them.
 */
public class StandIns {
    public RestServerStub rest;

    public static StandIns start() throws Exception {
        StandIns standIns = new StandIns();
        standIns.rest = RestServerStub.start();
        return standIns;
    }

    public void stop() {
        rest.stop();
    }
}
