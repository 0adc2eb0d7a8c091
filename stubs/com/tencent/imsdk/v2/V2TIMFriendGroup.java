// Stand-in for the IM SDK's named friend group with its members.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendGroup {
    final String name;
    final List<String> friendIDList;

    V2TIMFriendGroup(String name, List<String> friendIDList) {
        this.name = name;
        this.friendIDList = friendIDList;
    }

    public String getName() { return name; }

    public long getFriendCount() { return friendIDList.size(); }

    public List<String> getFriendIDList() { return friendIDList; }
}
