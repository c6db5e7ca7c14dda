package com.garletix.sytt;

import gameapi.GameApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the game API stand-in on this machine, and GameWebActivity started as Android starts it.
 * Run with: mvn -q test -Dtest=RunGame
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {

    @Test
    public void run() throws Exception {
        // Sends the activity's log lines to the console, so the run can be followed.
        ShadowLog.stream = System.out;
        GameApiServer api = new GameApiServer();
        System.setProperty(GameApiServer.HOST_PROPERTY, api.host());
        // Version "1" and a game URL on the same local server, answered for VER.
        api.game(GameWebActivityTest.VER, api.host() + "/game/index.html?sid=1", "1");
        try {
            GameWebActivity activity = Robolectric.buildActivity(GameWebActivity.class).setup().get();
            // Waits up to five seconds; prints null or a javascript: call if no page was loaded in
            // that time.
            System.out.println("web view loaded: " + GameWebActivityTest.awaitLoaded(GameWebActivityTest.webOf(activity)));
        } finally {
            api.stop();
        }
    }
}
