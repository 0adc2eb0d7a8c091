package com.tx.trtc;

import static com.tx.trtc.TestPage.idle;
import static com.tx.trtc.TestPage.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** TX-TencentIM driven as a page does, with the IM stand-in as the service and IMServer as the other users. */
@RunWith(RobolectricTestRunner.class)
public class TXTencentIMTest extends ImPage {

    @Test
    public void signsInTellsTheConnectionListenerAndSignsOut() {
        TestPage.Calls connection = new TestPage.Calls();
        tx.addIMSDKListener(connection);
        assertEquals(6013, code(tx::login, "userId", "alice", "userSig", "sig"));
        assertFalse(tx.initSDK(json(), null));
        TestPage.Calls init = new TestPage.Calls();
        assertTrue(tx.initSDK(json("sdkAppId", 1400000001), init));
        idle();
        assertEquals("initSDK", init.last().getString("type"));
        assertEquals(Arrays.asList("onConnecting", "onConnectSuccess"), connection.types());
        assertEquals(6017, code(tx::login, "userId", "alice"));
        assertEquals(6014, code(tx::getUsersInfo, "userIdList", list("alice")));
        login("alice");
        assertEquals("alice", tx.getLoginUser());
        assertEquals(1, tx.getLoginStatus().getIntValue("status"));

        assertEquals(0, code(tx::setSelfInfo, "nickName", "Alice", "allowType", 2));
        assertEquals("Alice", connection.get("onSelfInfoUpdated").getString("nickName"));
        assertEquals(0, code(tx::setSelfProfile, "faceUrl", "https://a/face.png"));
        JSONObject users = call(tx::getUsersInfo, "userIdList", list("alice")).getJSONArray("userInfoList").getJSONObject(0);
        assertEquals("Alice", users.getString("nickName"));
        assertEquals(2, users.getIntValue("allowType"));
        assertEquals(70107, code(tx::getUsersInfo, "userIdList", list("alice", "nobody")));
        assertEquals(0, code(tx::setOfflinePushConfig, "businessId", 7, "token", "device-token"));
        assertEquals(6017, code(tx::setOfflinePushConfig, "businessId", 7));

        IMServer.kickOffline("alice");
        idle();
        assertEquals("onKickedOffline", connection.last().getString("type"));
        assertNull(tx.getLoginUser());
        login("alice");
        assertEquals("logout", call((o, c) -> tx.logout(c)).getString("type"));
        assertEquals(3, tx.getLoginStatus().getIntValue("status"));
        assertEquals(6014, call((o, c) -> tx.logout(c)).getIntValue("code"));
        tx.removeIMSDKListener();
        tx.unInitSDK(init);
        assertEquals("unInitSDK", init.last().getString("type"));
        assertEquals(6013, code(tx::login, "userId", "alice", "userSig", "sig"));
    }

    @Test
    public void addsFriendsAsTheirProfilesAllowAndTellsTheFriendListener() {
        login("alice");
        IMServer.setProfile("bob", "Bob", "", 0);
        IMServer.setProfile("carol", "Carol", "", 1);
        IMServer.setProfile("dave", "Dave", "", 2);
        TestPage.Calls friends = new TestPage.Calls();
        tx.setFriendListener(friends);
        assertEquals(0, call(tx::addFriend, "userId", "bob", "friendRemark", "B").getIntValue("resultCode"));
        assertEquals(30539, call(tx::addFriend, "userId", "carol").getIntValue("resultCode"));
        assertEquals(30516, call(tx::addFriend, "userId", "dave").getIntValue("resultCode"));
        assertEquals(70107, code(tx::addFriend, "userId", "nobody"));
        idle();
        assertEquals("bob", friends.get("onFriendListAdded").getJSONArray("friendList").getJSONObject(0).getString("userId"));
        assertEquals("carol", friends.get("onFriendApplicationListAdded").getJSONArray("friendApplicationList").getJSONObject(0).getString("userId"));

        JSONObject bob = call((o, c) -> tx.getFriendList(c)).getJSONArray("friendList").getJSONObject(0);
        assertEquals("B", bob.getString("friendRemark"));
        assertEquals("Bob", bob.getJSONObject("userProfile").getString("nickName"));
        JSONArray info = call(tx::getFriendsInfo, "userIdList", list("bob", "carol")).getJSONArray("friendInfoList");
        assertEquals(3, info.getJSONObject(0).getIntValue("relation"));
        assertEquals(0, info.getJSONObject(1).getIntValue("relation"));
        assertEquals(3, call(tx::checkFriend, "userIdList", list("bob"), "checkType", 2).getJSONArray("resultList").getJSONObject(0).getIntValue("resultType"));
        assertEquals(1, call(tx::searchFriends, "keywordList", list("Bo")).getJSONArray("friendInfoList").size());
        assertEquals(0, code(tx::setFriendInfo, "userId", "bob", "friendRemark", "Bobby"));
        assertEquals(30001, code(tx::setFriendInfo, "userId", "carol", "friendRemark", "C"));
        assertEquals("Bobby", friends.get("onFriendInfoChanged").getJSONArray("friendList").getJSONObject(0).getString("friendRemark"));

        IMServer.acceptFriend("carol", "alice");
        idle();
        assertEquals("carol", friends.last().getJSONArray("friendList").getJSONObject(0).getString("userId"));
        JSONArray deleted = call(tx::deleteFromFriendList, "userIdList", list("bob", "dave"), "deleteType", 2).getJSONArray("resultList");
        assertEquals(0, deleted.getJSONObject(0).getIntValue("resultCode"));
        assertEquals(30001, deleted.getJSONObject(1).getIntValue("resultCode"));
        assertEquals(list("bob"), friends.get("onFriendListDeleted").getJSONArray("userIdList"));
        int heard = friends.all.size();
        tx.removeFriendListener();
        IMServer.deleteFriend("carol", "alice");
        idle();
        assertEquals(heard, friends.all.size());
        assertEquals(0, call((o, c) -> tx.getFriendList(c)).getJSONArray("friendList").size());
    }

    @Test
    public void friendApplicationsArePickedByTheIndexTheListSent() {
        login("alice");
        TestPage.Calls friends = new TestPage.Calls();
        nt.addFriendListener(null, friends);
        IMServer.applyFriend("bob", "alice", "hi");
        IMServer.applyFriend("carol", "alice", "hey");
        idle();
        assertEquals("hey", friends.get("onFriendApplicationListAdded").getJSONArray("friendApplicationList").getJSONObject(0).getString("addWording"));
        JSONObject list = call((o, c) -> tx.getFriendApplicationList(c));
        assertEquals(2, list.getIntValue("unreadCount"));
        JSONObject carol = list.getJSONArray("friendApplicationList").getJSONObject(1);
        assertEquals("carol", carol.getString("userId"));
        assertEquals("hey", carol.getString("addWording"));
        assertEquals(1, carol.getIntValue("index"));
        assertEquals("setFriendApplicationRead", call((o, c) -> tx.setFriendApplicationRead(c)).getString("type"));
        assertEquals(0, call((o, c) -> tx.getFriendApplicationList(c)).getIntValue("unreadCount"));
        assertEquals("onFriendApplicationListRead", friends.last().getString("type"));

        assertEquals("carol", call(tx::refuseFriendApplication, "index", 1).getString("userId"));
        assertEquals("bob", call(tx::acceptFriendApplication, "index", 0, "responseType", 1).getString("userId"));
        assertEquals(3, call(tx::checkFriend, "userIdList", list("bob"), "checkType", 2).getJSONArray("resultList").getJSONObject(0).getIntValue("resultType"));
        assertEquals(30001, code(tx::acceptFriendApplication, "index", 0));
        assertEquals(-1, code(tx::deleteFriendApplication, "index", 2));
        IMServer.applyFriend("dave", "alice", "");
        call((o, c) -> tx.getFriendApplicationList(c));
        assertEquals(0, code(tx::deleteFriendApplication, "index", 0));
        assertEquals(0, call((o, c) -> tx.getFriendApplicationList(c)).getJSONArray("friendApplicationList").size());
        assertEquals(list("dave"), friends.get("onFriendApplicationListDeleted").getJSONArray("userIdList"));
        nt.removeFriendListener(null, friends);
        assertEquals("removeFriendListener", friends.last().getString("type"));
    }

    @Test
    public void keepsFriendGroupsAndABlackListThatStopsMessages() {
        login("alice");
        IMServer.setProfile("bob", "Bob", "", 0);
        call(tx::addFriend, "userId", "bob");
        assertEquals(0, call(tx::createFriendGroup, "groupName", "work", "userIdList", list("bob")).getJSONArray("resultList").getJSONObject(0).getIntValue("resultCode"));
        assertEquals(30001, code(tx::createFriendGroup, "groupName", "work"));
        assertEquals(0, code(tx::renameFriendGroup, "oldName", "work", "newName", "team"));
        JSONObject team = call(tx::getFriendGroupList, "groupNameList", list()).getJSONArray("friendGroupList").getJSONObject(0);
        assertEquals("team", team.getString("name"));
        assertEquals(list("bob"), team.getJSONArray("friendIdList"));
        call(tx::deleteFriendsFromFriendGroup, "groupName", "team", "userIdList", list("bob"));
        assertEquals(0, call(tx::getFriendGroupList).getJSONArray("friendGroupList").getJSONObject(0).getIntValue("friendCount"));
        call(tx::addFriendsToFriendGroup, "groupName", "team", "userIdList", list("bob"));
        assertEquals(0, code(tx::deleteFriendGroup, "groupNameList", list("team")));
        assertEquals(30001, code(tx::deleteFriendGroup, "groupNameList", list("team")));
        assertEquals(0, call(tx::getFriendGroupList).getJSONArray("friendGroupList").size());

        assertEquals(0, call(tx::addToBlackList, "userIdList", list("bob")).getJSONArray("resultList").getJSONObject(0).getIntValue("resultCode"));
        assertEquals("bob", call((o, c) -> tx.getBlackList(c)).getJSONArray("blackList").getJSONObject(0).getString("userId"));
        assertEquals(0, call((o, c) -> tx.getFriendList(c)).getJSONArray("friendList").size());
        assertEquals(20007, assertThrows(IMServer.Fail.class, () -> IMServer.sendC2CText("bob", "alice", "hi")).code);
        assertEquals(30515, call(tx::addFriend, "userId", "bob").getIntValue("resultCode"));
        call(tx::deleteFromBlackList, "userIdList", list("bob"));
        assertEquals(30001, call(tx::deleteFromBlackList, "userIdList", list("bob")).getJSONArray("resultList").getJSONObject(0).getIntValue("resultCode"));
        IMServer.sendC2CText("bob", "alice", "hi");
    }

    @Test
    public void createsJoinsQuitsAndDismissesGroupsAndTellsTheGroupListener() {
        login("alice");
        TestPage.Calls groups = new TestPage.Calls();
        tx.setGroupListener(groups);
        assertEquals("g1", call(tx::createGroup, "groupType", "Meeting", "groupId", "g1", "groupName", "G1").getString("groupId"));
        assertEquals(10021, code(tx::createGroup, "groupType", "Meeting", "groupId", "g1", "groupName", "G1"));
        assertEquals(10004, code(tx::createGroup, "groupType", "Club", "groupName", "C"));
        IMServer.setProfile("bob", "Bob", "", 0);
        JSONObject work = call(tx::createGroupWithMemberList, "groupType", "Work", "groupName", "W", "memberList", list(json("userId", "bob")));
        String workId = work.getString("groupId");
        idle();
        assertEquals(workId, groups.get("onGroupCreated").getString("groupId"));

        JSONArray info = call(tx::getGroupsInfo, "groupIdList", list(workId, "nope")).getJSONArray("groupInfoList");
        assertEquals(2, info.getJSONObject(0).getJSONObject("groupInfo").getIntValue("memberCount"));
        assertEquals(400, info.getJSONObject(0).getJSONObject("groupInfo").getIntValue("role"));
        assertEquals(10010, info.getJSONObject(1).getIntValue("resultCode"));
        assertEquals(0, code(tx::setGroupInfo, "groupId", "g1", "groupName", "Renamed", "notification", "hello"));
        JSONObject change = groups.get("onGroupInfoChanged").getJSONArray("changeInfoList").getJSONObject(0);
        assertEquals("Renamed", change.getString("value"));
        assertEquals(2, call((o, c) -> tx.getJoinedGroupList(c)).getJSONArray("groupList").size());
        assertEquals("g1", call(tx::searchGroups, "keywordList", list("Ren")).getJSONArray("groupList").getJSONObject(0).getString("groupId"));

        IMServer.joinGroup("bob", "g1");
        idle();
        assertEquals("bob", groups.get("onGroupMemberEnter").getString("userId"));
        assertEquals(10013, assertThrows(IMServer.Fail.class, () -> IMServer.joinGroup("bob", "g1")).code);
        assertEquals(10007, assertThrows(IMServer.Fail.class, () -> IMServer.joinGroup("carol", workId)).code);
        assertEquals(10009, code(tx::quitGroup, "groupId", "g1"));
        IMServer.quitGroup("bob", "g1");
        idle();
        assertEquals("bob", groups.get("onGroupMemberExit").getString("userId"));
        assertEquals(0, code(tx::dismissGroup, "groupId", "g1"));
        assertEquals("alice", groups.get("onGroupDismissed").getJSONObject("opUser").getString("userId"));
        assertEquals("deleteGroup", call(tx::deleteGroup, "groupId", workId).getString("type"));
        assertEquals(10010, code(tx::joinGroup, "groupId", "g1"));

        IMServer.createGroup("bob", "AVChatRoom", "live", "Live");
        assertEquals(10007, code(tx::dismissGroup, "groupId", "live"));
        assertEquals(0, code(tx::joinGroup, "groupId", "live"));
        assertEquals(10007, code(tx::dismissGroup, "groupId", "live"));
        assertEquals(0, code(tx::quitGroup, "groupId", "live"));
        int heard = groups.all.size();
        tx.removeGroupListener();
        IMServer.dismissGroup("bob", "live");
        idle();
        assertEquals(heard, groups.all.size());
    }

    @Test
    public void ownersAndAdminsManageMembers() {
        login("alice");
        IMServer.setProfile("bob", "Bob", "", 0);
        IMServer.setProfile("carol", "Carol", "", 0);
        call(tx::createGroup, "groupType", "Public", "groupId", "p", "groupName", "P");
        TestPage.Calls groups = new TestPage.Calls();
        nt.addGroupListener(null, groups);
        JSONArray invited = call(tx::inviteUserToGroup, "groupId", "p", "userIdList", list("bob", "carol", "nobody")).getJSONArray("resultList");
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(invited.getJSONObject(0).getIntValue("result"),
                invited.getJSONObject(1).getIntValue("result"), invited.getJSONObject(2).getIntValue("result")));
        assertEquals(2, groups.get("onMemberInvited").getJSONArray("memberList").size());
        assertEquals(3, call(tx::getGroupMemberList, "groupId", "p").getJSONArray("memberList").size());
        assertEquals("alice", call(tx::getGroupMemberList, "groupId", "p", "filter", 1).getJSONArray("memberList").getJSONObject(0).getString("userId"));
        assertEquals(200, call(tx::getGroupMembersInfo, "groupId", "p", "userIdList", list("bob")).getJSONArray("memberList").getJSONObject(0).getIntValue("role"));
        assertEquals(3, call(tx::getGroupOnlineMemberCount, "groupId", "p").getIntValue("count"));

        assertEquals(0, code(tx::setGroupMemberRole, "groupId", "p", "userId", "bob", "role", 300));
        assertEquals("bob", groups.get("onGrantAdministrator").getJSONArray("memberList").getJSONObject(0).getString("userId"));
        assertEquals(0, code(tx::muteGroupMember, "groupId", "p", "userId", "carol", "seconds", 60));
        assertEquals(60, groups.get("onMemberInfoChanged").getJSONArray("changeInfoList").getJSONObject(0).getIntValue("muteTime"));
        assertEquals(10017, assertThrows(IMServer.Fail.class, () -> IMServer.sendGroupText("carol", "p", "hi")).code);
        assertEquals(0, code(tx::setGroupMemberMuteTime, "groupId", "p", "userId", "carol", "muteTime", 0));
        IMServer.sendGroupText("carol", "p", "hi");
        assertEquals(10007, assertThrows(IMServer.Fail.class, () -> IMServer.kickGroupMember("carol", "p", "bob")).code);
        assertEquals(0, code(tx::setGroupMemberInfo, "groupId", "p", "userId", "carol", "nameCard", "Cee"));
        assertEquals("Cee", call(tx::searchGroupMembers, "keywordList", list("Cee")).getJSONObject("groupMemberList").getJSONArray("p").getJSONObject(0).getString("nameCard"));
        JSONArray kicked = call(tx::kickGroupMember, "groupId", "p", "userIdList", list("carol", "nobody")).getJSONArray("resultList");
        assertEquals(1, kicked.getJSONObject(0).getIntValue("result"));
        assertEquals(2, kicked.getJSONObject(1).getIntValue("result"));
        assertEquals("carol", groups.get("onMemberKicked").getJSONArray("memberList").getJSONObject(0).getString("userId"));

        assertEquals(0, code(tx::transferGroupOwner, "groupId", "p", "userId", "bob"));
        assertEquals("bob", call(tx::getGroupsInfo, "groupIdList", list("p")).getJSONArray("groupInfoList").getJSONObject(0).getJSONObject("groupInfo").getString("owner"));
        assertEquals(10007, code(tx::setGroupMemberRole, "groupId", "p", "userId", "bob", "role", 200));
        assertEquals(10007, code(tx::muteGroupMember, "groupId", "p", "userId", "bob", "seconds", 5));
        IMServer.setGroupMemberRole("bob", "p", "alice", 300);
        idle();
        assertEquals("alice", groups.get("onGrantAdministrator").getJSONArray("memberList").getJSONObject(0).getString("userId"));
        int heard = groups.all.size();
        nt.removeGroupListener(null, null);
        IMServer.kickGroupMember("bob", "p", "alice");
        idle();
        assertEquals(heard, groups.all.size());
        assertEquals(10007, code(tx::getGroupMemberList, "groupId", "p"));
    }

    @Test
    public void keepsGroupAttributesAndHandlesJoinApplicationsByIndex() {
        login("alice");
        call(tx::createGroup, "groupType", "Public", "groupId", "p", "groupName", "P");
        TestPage.Calls groups = new TestPage.Calls();
        tx.setGroupListener(groups);
        call(tx::initGroupAttributes, "groupId", "p", "attributes", json("a", "1", "b", "2"));
        call(tx::setGroupAttributes, "groupId", "p", "attributes", json("c", "3"));
        assertEquals(0, code(tx::deleteGroupAttributes, "groupId", "p", "keys", list("a")));
        assertEquals(json("b", "2", "c", "3"), call(tx::getGroupAttributes, "groupId", "p").getJSONObject("attributes"));
        assertEquals(json("b", "2", "c", "3"), groups.get("onGroupAttributeChanged").getJSONObject("attributes"));
        IMServer.createGroup("bob", "Meeting", "m", "M");
        assertEquals(10007, code(tx::getGroupAttributes, "groupId", "m"));

        IMServer.applyJoinGroup("bob", "p", "let me in");
        IMServer.applyJoinGroup("carol", "p", "me too");
        idle();
        JSONObject application = groups.get("onReceiveJoinApplication");
        assertEquals("me too", application.getString("opReason"));
        assertEquals("carol", application.getJSONObject("member").getString("userId"));
        JSONObject list = call((o, c) -> tx.getGroupApplicationList(c));
        assertEquals(2, list.getIntValue("unreadCount"));
        assertEquals("let me in", list.getJSONArray("groupApplicationList").getJSONObject(0).getString("requestMsg"));
        assertEquals("setGroupApplicationRead", call((o, c) -> tx.setGroupApplicationRead(c)).getString("type"));
        assertEquals(0, call((o, c) -> tx.getGroupApplicationList(c)).getIntValue("unreadCount"));
        assertEquals(0, code(tx::acceptGroupApplication, "index", 0, "reason", "welcome"));
        assertEquals("bob", groups.get("onGroupMemberEnter").getString("userId"));
        assertEquals(0, code(tx::refuseGroupApplication, "index", 1));
        assertEquals(10004, code(tx::acceptGroupApplication, "index", 1));
        assertEquals(-1, code(tx::refuseGroupApplication, "index", 2));
        assertEquals(2, call(tx::getGroupMemberList, "groupId", "p").getJSONArray("memberList").size());

        call(tx::setGroupInfo, "groupId", "p", "groupAddOpt", 0);
        assertEquals(10007, assertThrows(IMServer.Fail.class, () -> IMServer.applyJoinGroup("dave", "p", "")).code);
        IMServer.createGroup("bob", "Public", "q", "Q");
        assertEquals(0, code(tx::joinGroup, "groupId", "q", "message", "hello"));
        IMServer.handleGroupApplication("bob", "q", "alice", true);
        idle();
        assertTrue(groups.get("onApplicationProcessed").getBooleanValue("isAgreeJoin"));
        assertEquals("alice", groups.last().getString("userId"));
    }

    @Test
    public void invitesAcceptsRejectsCancelsAndTimesOutBySignalling() {
        login("alice");
        IMServer.setProfile("bob", "Bob", "", 0);
        TestPage.Calls signals = new TestPage.Calls();
        tx.addSignalingListener(signals);
        String call = call(tx::invite, "userId", "bob", "data", "call").getString("inviteId");
        IMServer.accept("bob", call, "ok");
        idle();
        assertEquals(json("type", "onInviteeAccepted", "inviteId", call, "invitee", "bob", "data", "ok"), signals.last());
        assertEquals(8010, assertThrows(IMServer.Fail.class, () -> IMServer.reject("bob", call, "")).code);
        String ring = IMServer.invite("bob", "alice", "ring");
        idle();
        assertEquals("bob", signals.get("onReceiveNewInvitation").getString("inviter"));
        assertEquals(8011, code(tx::cancel, "inviteId", ring));
        assertEquals(0, code(tx::reject, "inviteId", ring));
        assertEquals(8010, code(tx::accept, "inviteId", ring));
        String late = call(tx::invite, "userId", "bob", "timeout", 5).getString("inviteId");
        TestPage.pass(5000);
        assertEquals(list("bob"), signals.get("onInvitationTimeout").getJSONArray("inviteeList"));
        assertEquals(8010, code(tx::cancel, "inviteId", late));
        IMServer.invite("bob", "alice", "again");
        idle();
        String again = signals.last().getString("inviteId");
        IMServer.cancel("bob", again, "");
        idle();
        assertEquals(again, signals.get("onInvitationCancelled").getString("inviteId"));
        assertEquals(70107, code(tx::invite, "userId", "nobody"));

        call(tx::createGroup, "groupType", "Meeting", "groupId", "m", "groupName", "M");
        IMServer.joinGroup("bob", "m");
        String group = call(tx::inviteInGroup, "groupId", "m", "userIdList", list("bob")).getString("inviteId");
        IMServer.reject("bob", group, "busy");
        idle();
        assertEquals("busy", signals.get("onInviteeRejected").getString("data"));
        assertEquals(10007, code(tx::inviteInGroup, "groupId", "m", "userIdList", list("carol")));
        int heard = signals.all.size();
        tx.removeSignalingListener();
        IMServer.invite("bob", "alice", "unheard");
        idle();
        assertEquals(heard, signals.all.size());
    }

    @Test
    public void screenOnAndOffStartAndFinishTheKeepScreenOnActivity() {
        TestPage.Calls reply = new TestPage.Calls();
        tx.screenOn(reply);
        nt.screenOn(reply);
        assertEquals(Arrays.asList("screenOn", "screenOn"), reply.types());
        assertEquals(TRTC.class.getName(), org.robolectric.Shadows.shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
        TRTC activity = org.robolectric.Robolectric.buildActivity(TRTC.class).setup().get();
        nt.screenOff(reply);
        tx.screenOff(reply);
        assertEquals("screenOff", reply.last().getString("type"));
        assertTrue(activity.isFinishing());
    }
}
