// Stand-in for the union framework's user bean.
package com.evdelix.union.dl_base.channelapi.bean;

public class DLUserInfo {
    public String name;
}
