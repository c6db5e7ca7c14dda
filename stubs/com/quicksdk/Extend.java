// Stand-in for the sign-in and billing SDK, which is not to be had here: only what the game calls.
package com.quicksdk;

/** The channel id is the one a test or a run gave it, 0 by default. */
public class Extend {
    private static final Extend INSTANCE = new Extend();

    private int channelType;

    public static Extend getInstance() { return INSTANCE; }

    public int getChannelType() { return channelType; }
    public void setChannelType(int channelType) { this.channelType = channelType; }
}
