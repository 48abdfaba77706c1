// Stand-in for the union framework's channel settings: the host sets isRequestPermission.
package com.evdelix.union.dl_base.channelapi;

public class ChannelInterface {
    public static boolean isRequestPermission = false;
}
