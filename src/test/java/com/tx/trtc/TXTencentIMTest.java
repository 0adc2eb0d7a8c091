/*
 * Exercises the IM component the way a page would. Each test signs in, calls component methods
 * with JSON options and checks the JSON handed to callbacks. IMServer plays the other users, and
 * their actions arrive as listener events once idle() has run the looper. Listener events are
 * recorded in TestPage.Calls objects and looked up by event type. The tests cover sign-in state,
 * profiles, friends and friend applications, friend groups, the black list, groups and members,
 * group attributes, join applications, signalling invitations and the keep-screen-on activity.
 */
package com.tx.trtc;

import static com.tx.trtc.TestPage.idle;
import static com.tx.trtc.TestPage.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    public void signsInAndOut() {
        TestPage.Calls connection = new TestPage.Calls();
        // A listener added before initSDK still hears the connection events that initSDK raises.
        tx.addIMSDKListener(connection);
        // Login before initSDK is expected to be refused with code 6013.
        assertEquals(6013, code(tx::login, "userId", "alice", "userSig", "sig"));
        // Without sdkAppId, initSDK returns false at once.
        assertFalse(tx.initSDK(json(), null));
        TestPage.Calls init = new TestPage.Calls();
        assertTrue(tx.initSDK(json("sdkAppId", 1400000001), init));
        // Callbacks and listener events come through the main looper, so idle() runs before they
        // are checked.
        idle();
        assertEquals("initSDK", init.last().getString("type"));
        assertEquals(Arrays.asList("onConnecting", "onConnectSuccess"), connection.types());
        login("alice");
        assertEquals("alice", tx.getLoginUser());
        // Status reads 1 while signed in and 3 after logout, and a second logout is refused with
        // 6014.
        assertEquals(1, tx.getLoginStatus().getIntValue("status"));
        assertEquals(0, code(tx::setOfflinePushConfig, "businessId", 7, "token", "device-token"));
        assertEquals("logout", call((o, c) -> tx.logout(c)).getString("type"));
        assertEquals(3, tx.getLoginStatus().getIntValue("status"));
        assertEquals(6014, call((o, c) -> tx.logout(c)).getIntValue("code"));
        tx.unInitSDK(init);
        assertEquals("unInitSDK", init.last().getString("type"));
    }

    @Test
    public void setsTheOwnProfileAndReadsUsersInfo() {
        login("alice");
        TestPage.Calls connection = new TestPage.Calls();
        tx.addIMSDKListener(connection);
        // Setting the own info also raises onSelfInfoUpdated on the connection listener with the
        // new nickname.
        assertEquals(0, code(tx::setSelfInfo, "nickName", "Alice", "allowType", 2));
        assertEquals("Alice", connection.get("onSelfInfoUpdated").getString("nickName"));
        assertEquals(0, code(tx::setSelfProfile, "faceUrl", "https://a/face.png"));
        JSONObject alice = call(tx::getUsersInfo, "userIdList", list("alice")).getJSONArray("userInfoList").getJSONObject(0);
        // setSelfInfo and setSelfProfile write the same profile: getUsersInfo reads back the
        // nickname and allowType from the first and the face URL from the second.
        assertEquals(Arrays.asList("Alice", "https://a/face.png", 2), Arrays.asList(alice.getString("nickName"), alice.getString("faceUrl"), alice.getIntValue("allowType")));
        // One unknown id fails the whole getUsersInfo call with 70107 instead of returning a
        // partial list.
        assertEquals(70107, code(tx::getUsersInfo, "userIdList", list("alice", "nobody")));
    }

    @Test
    public void addsAndDeletesFriendsAndTellsTheFriendListener() {
        aliceAndBob();
        IMServer.setProfile("carol", "Carol", "", 1);
        TestPage.Calls friends = new TestPage.Calls();
        tx.setFriendListener(friends);
        assertEquals(0, call(tx::addFriend, "userId", "bob", "friendRemark", "B").getIntValue("resultCode"));
        JSONObject bob = call((o, c) -> tx.getFriendList(c)).getJSONArray("friendList").getJSONObject(0);
        // The remark passed to addFriend is kept as friendRemark, while the nickname comes from
        // bob's profile.
        assertEquals(Arrays.asList("B", "Bob"), Arrays.asList(bob.getString("friendRemark"), bob.getJSONObject("userProfile").getString("nickName")));
        assertEquals(3, call(tx::getFriendsInfo, "userIdList", list("bob")).getJSONArray("friendInfoList").getJSONObject(0).getIntValue("relation"));
        // After a plain addFriend, getFriendsInfo's relation and checkFriend with checkType 2 both
        // report 3 for bob.
        assertEquals(3, call(tx::checkFriend, "userIdList", list("bob"), "checkType", 2).getJSONArray("resultList").getJSONObject(0).getIntValue("resultType"));
        // Part of the nickname is enough: Bo finds Bob.
        assertEquals(1, call(tx::searchFriends, "keywordList", list("Bo")).getJSONArray("friendInfoList").size());
        assertEquals(0, code(tx::setFriendInfo, "userId", "bob", "friendRemark", "Bobby"));
        // Changing the remark raises onFriendInfoChanged carrying the updated friend.
        assertEquals("Bobby", friends.get("onFriendInfoChanged").getJSONArray("friendList").getJSONObject(0).getString("friendRemark"));
        assertEquals(0, call(tx::deleteFromFriendList, "userIdList", list("bob"), "deleteType", 2).getJSONArray("resultList").getJSONObject(0).getIntValue("resultCode"));
        assertEquals(list("bob"), friends.get("onFriendListDeleted").getJSONArray("userIdList"));

        call(tx::addFriend, "userId", "carol");
        // For carol, onFriendListAdded only arrives after IMServer accepts on her side and idle()
        // has run.
        IMServer.acceptFriend("carol", "alice");
        idle();
        assertEquals("carol", friends.get("onFriendListAdded").getJSONArray("friendList").getJSONObject(0).getString("userId"));
        // The count of heard events is taken before removeFriendListener, and the unchanged count
        // after carol deletes alice shows nothing more was delivered.
        int heard = friends.all.size();
        tx.removeFriendListener();
        IMServer.deleteFriend("carol", "alice");
        idle();
        assertEquals(heard, friends.all.size());
    }

    @Test
    public void friendApplicationsArePickedByTheIndexTheListSent() {
        login("alice");
        TestPage.Calls friends = new TestPage.Calls();
        // This listener is registered through nt with a null first argument, and events reach it
        // the same way.
        nt.addFriendListener(null, friends);
        IMServer.applyFriend("bob", "alice", "hi");
        IMServer.applyFriend("carol", "alice", "hey");
        idle();
        // The latest onFriendApplicationListAdded holds carol's application, the second one made.
        assertEquals("hey", friends.get("onFriendApplicationListAdded").getJSONArray("friendApplicationList").getJSONObject(0).getString("addWording"));
        JSONObject list = call((o, c) -> tx.getFriendApplicationList(c));
        assertEquals(2, list.getIntValue("unreadCount"));
        // Each application carries an index equal to its position, here 1 for carol. Later accept,
        // refuse and delete calls pick an application by this index from the last list fetched.
        assertEquals(json("userId", "carol", "addWording", "hey", "index", 1), pick(list.getJSONArray("friendApplicationList").getJSONObject(1), "userId", "addWording", "index"));
        assertEquals("setFriendApplicationRead", call((o, c) -> tx.setFriendApplicationRead(c)).getString("type"));
        assertEquals("onFriendApplicationListRead", friends.last().getString("type"));
        assertEquals(0, call((o, c) -> tx.getFriendApplicationList(c)).getIntValue("unreadCount"));

        // Refusing index 1 and then accepting index 0 both resolve against the list fetched
        // earlier.
        assertEquals("carol", call(tx::refuseFriendApplication, "index", 1).getString("userId"));
        assertEquals("bob", call(tx::acceptFriendApplication, "index", 0, "responseType", 1).getString("userId"));
        // Index 2 is past the end of the two-entry list and yields -1.
        assertEquals(-1, code(tx::deleteFriendApplication, "index", 2));
        IMServer.applyFriend("dave", "alice", "");
        // Dave's application can only be addressed after the list is fetched again, where it sits
        // at index 0.
        call((o, c) -> tx.getFriendApplicationList(c));
        assertEquals(0, code(tx::deleteFriendApplication, "index", 0));
        assertEquals(list("dave"), friends.get("onFriendApplicationListDeleted").getJSONArray("userIdList"));
        nt.removeFriendListener(null, friends);
        // Removing the listener still answers it once with a removeFriendListener reply.
        assertEquals("removeFriendListener", friends.last().getString("type"));
    }

    @Test
    public void keepsFriendGroups() {
        aliceAndBob();
        call(tx::addFriend, "userId", "bob");
        // createFriendGroup reports one resultCode per member, 0 for bob.
        assertEquals(0, call(tx::createFriendGroup, "groupName", "work", "userIdList", list("bob")).getJSONArray("resultList").getJSONObject(0).getIntValue("resultCode"));
        assertEquals(0, code(tx::renameFriendGroup, "oldName", "work", "newName", "team"));
        // An empty groupNameList still returns the team group, as the calls below without it do.
        JSONObject team = call(tx::getFriendGroupList, "groupNameList", list()).getJSONArray("friendGroupList").getJSONObject(0);
        assertEquals(json("name", "team", "friendIdList", list("bob")), pick(team, "name", "friendIdList"));
        call(tx::deleteFriendsFromFriendGroup, "groupName", "team", "userIdList", list("bob"));
        // friendCount follows membership: 0 after bob is removed, 1 after he is added back.
        assertEquals(0, call(tx::getFriendGroupList).getJSONArray("friendGroupList").getJSONObject(0).getIntValue("friendCount"));
        call(tx::addFriendsToFriendGroup, "groupName", "team", "userIdList", list("bob"));
        assertEquals(1, call(tx::getFriendGroupList).getJSONArray("friendGroupList").getJSONObject(0).getIntValue("friendCount"));
        assertEquals(0, code(tx::deleteFriendGroup, "groupNameList", list("team")));
        assertEquals(0, call(tx::getFriendGroupList).getJSONArray("friendGroupList").size());
    }

    @Test
    public void keepsABlackList() {
        aliceAndBob();
        call(tx::addFriend, "userId", "bob");
        TestPage.Calls friends = new TestPage.Calls();
        tx.setFriendListener(friends);
        assertEquals(0, call(tx::addToBlackList, "userIdList", list("bob")).getJSONArray("resultList").getJSONObject(0).getIntValue("resultCode"));
        // Adding to the black list raises onBlackListAdd, and deleting raises onBlackListDeleted
        // with the ids.
        assertEquals("bob", friends.get("onBlackListAdd").getJSONArray("blackList").getJSONObject(0).getString("userId"));
        assertEquals("bob", call((o, c) -> tx.getBlackList(c)).getJSONArray("blackList").getJSONObject(0).getString("userId"));
        assertEquals(0, call(tx::deleteFromBlackList, "userIdList", list("bob")).getJSONArray("resultList").getJSONObject(0).getIntValue("resultCode"));
        assertEquals(list("bob"), friends.get("onBlackListDeleted").getJSONArray("userIdList"));
        assertEquals(0, call((o, c) -> tx.getBlackList(c)).getJSONArray("blackList").size());
    }

    @Test
    public void createsGroupsAndChangesTheirInfo() {
        aliceAndBob();
        TestPage.Calls groups = new TestPage.Calls();
        tx.setGroupListener(groups);
        // With an explicit groupId the created group keeps it, while createGroupWithMemberList
        // gets an id assigned, which is read from the reply.
        assertEquals("g1", call(tx::createGroup, "groupType", "Meeting", "groupId", "g1", "groupName", "G1").getString("groupId"));
        String workId = call(tx::createGroupWithMemberList, "groupType", "Work", "groupName", "W", "memberList", list(json("userId", "bob"))).getString("groupId");
        assertEquals(workId, groups.get("onGroupCreated").getString("groupId"));
        JSONArray info = call(tx::getGroupsInfo, "groupIdList", list(workId, "nope")).getJSONArray("groupInfoList");
        // The work group counts alice and bob as 2 members, and alice's role reads 400. The
        // unknown id gets its own entry with resultCode 10010 instead of failing the call.
        assertEquals(Arrays.asList(2, 400), Arrays.asList(info.getJSONObject(0).getJSONObject("groupInfo").getIntValue("memberCount"),
                info.getJSONObject(0).getJSONObject("groupInfo").getIntValue("role")));
        assertEquals(10010, info.getJSONObject(1).getIntValue("resultCode"));
        assertEquals(0, code(tx::setGroupInfo, "groupId", "g1", "groupName", "Renamed", "notification", "hello"));
        // onGroupInfoChanged carries the new name as a change value.
        assertEquals("Renamed", groups.get("onGroupInfoChanged").getJSONArray("changeInfoList").getJSONObject(0).getString("value"));
        assertEquals(2, call((o, c) -> tx.getJoinedGroupList(c)).getJSONArray("groupList").size());
        assertEquals("g1", call(tx::searchGroups, "keywordList", list("Ren")).getJSONArray("groupList").getJSONObject(0).getString("groupId"));
    }

    @Test
    public void joinsQuitsAndDismissesGroupsAndTellsTheGroupListener() {
        login("alice");
        TestPage.Calls groups = new TestPage.Calls();
        tx.setGroupListener(groups);
        call(tx::createGroup, "groupType", "Meeting", "groupId", "g1", "groupName", "G1");
        IMServer.joinGroup("bob", "g1");
        idle();
        // bob's join and quit through IMServer are seen as member enter and exit events after
        // idle().
        assertEquals("bob", groups.get("onGroupMemberEnter").getString("userId"));
        IMServer.quitGroup("bob", "g1");
        idle();
        assertEquals("bob", groups.get("onGroupMemberExit").getString("userId"));
        assertEquals(0, code(tx::dismissGroup, "groupId", "g1"));
        assertEquals("alice", groups.get("onGroupDismissed").getJSONObject("opUser").getString("userId"));
        // After dismissal the id is gone, and joinGroup fails with 10010, the same code
        // getGroupsInfo gave for an unknown id.
        assertEquals(10010, code(tx::joinGroup, "groupId", "g1"));

        IMServer.createGroup("bob", "AVChatRoom", "live", "Live");
        assertEquals(0, code(tx::joinGroup, "groupId", "live"));
        // In bob's AVChatRoom group alice may join and quit, but deleteGroup is refused with
        // 10007.
        assertEquals(10007, code(tx::deleteGroup, "groupId", "live"));
        assertEquals(0, code(tx::quitGroup, "groupId", "live"));
        // Same heard-count check as for friends: bob's dismissal after removeGroupListener adds no
        // event.
        int heard = groups.all.size();
        tx.removeGroupListener();
        IMServer.dismissGroup("bob", "live");
        idle();
        assertEquals(heard, groups.all.size());
        call(tx::createGroup, "groupType", "Work", "groupId", "w", "groupName", "W");
        // For a group alice created, deleteGroup replies with exactly code 0, an empty errMsg and
        // its type.
        assertEquals(json("code", 0, "errMsg", "", "type", "deleteGroup"), call(tx::deleteGroup, "groupId", "w"));
    }

    @Test
    public void invitesListsAndKicksMembers() {
        aliceAndBob();
        IMServer.setProfile("carol", "Carol", "", 0);
        call(tx::createGroup, "groupType", "Public", "groupId", "p", "groupName", "P");
        TestPage.Calls groups = new TestPage.Calls();
        nt.addGroupListener(null, groups);
        JSONArray invited = call(tx::inviteUserToGroup, "groupId", "p", "userIdList", list("bob", "carol", "nobody")).getJSONArray("resultList");
        // Invitations report one result per id in order: 1 for bob and 0 for the unknown id.
        // onMemberInvited lists only the two users who were added.
        assertEquals(Arrays.asList(1, 0), Arrays.asList(invited.getJSONObject(0).getIntValue("result"), invited.getJSONObject(2).getIntValue("result")));
        assertEquals(2, groups.get("onMemberInvited").getJSONArray("memberList").size());
        assertEquals(3, call(tx::getGroupMemberList, "groupId", "p").getJSONArray("memberList").size());
        // The member list has alice, bob and carol, and with filter 1 the first member returned is
        // alice.
        assertEquals("alice", call(tx::getGroupMemberList, "groupId", "p", "filter", 1).getJSONArray("memberList").getJSONObject(0).getString("userId"));
        // An invited member such as bob reads role 200.
        assertEquals(200, call(tx::getGroupMembersInfo, "groupId", "p", "userIdList", list("bob")).getJSONArray("memberList").getJSONObject(0).getIntValue("role"));
        assertEquals(3, call(tx::getGroupOnlineMemberCount, "groupId", "p").getIntValue("count"));
        assertEquals(0, code(tx::setGroupMemberInfo, "groupId", "p", "userId", "carol", "nameCard", "Cee"));
        // searchGroupMembers groups its hits by group id, so the nameCard set just before is found
        // under p.
        assertEquals("Cee", call(tx::searchGroupMembers, "keywordList", list("Cee")).getJSONObject("groupMemberList").getJSONArray("p").getJSONObject(0).getString("nameCard"));
        JSONArray kicked = call(tx::kickGroupMember, "groupId", "p", "userIdList", list("carol", "nobody")).getJSONArray("resultList");
        // Kick results are 1 for carol and 2 for the unknown id.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(kicked.getJSONObject(0).getIntValue("result"), kicked.getJSONObject(1).getIntValue("result")));
        assertEquals("carol", groups.get("onMemberKicked").getJSONArray("memberList").getJSONObject(0).getString("userId"));
    }

    @Test
    public void setsRolesMutesAndHandsTheGroupOn() {
        aliceAndBob();
        IMServer.setProfile("carol", "Carol", "", 0);
        call(tx::createGroup, "groupType", "Public", "groupId", "p", "groupName", "P");
        call(tx::inviteUserToGroup, "groupId", "p", "userIdList", list("bob", "carol"));
        TestPage.Calls groups = new TestPage.Calls();
        nt.addGroupListener(null, groups);
        assertEquals(0, code(tx::setGroupMemberRole, "groupId", "p", "userId", "bob", "role", 300));
        // Giving bob role 300 raises onGrantAdministrator naming him.
        assertEquals("bob", groups.get("onGrantAdministrator").getJSONArray("memberList").getJSONObject(0).getString("userId"));
        assertEquals(0, code(tx::muteGroupMember, "groupId", "p", "userId", "carol", "seconds", 60));
        assertEquals(60, groups.get("onMemberInfoChanged").getJSONArray("changeInfoList").getJSONObject(0).getIntValue("muteTime"));
        assertEquals(0, code(tx::setGroupMemberMuteTime, "groupId", "p", "userId", "carol", "muteTime", 0));
        // muteGroupMember and setGroupMemberMuteTime both report through onMemberInfoChanged, and
        // the reading of 60 and then 0 shows the second call set the mute time back.
        assertEquals(0, groups.get("onMemberInfoChanged").getJSONArray("changeInfoList").getJSONObject(0).getIntValue("muteTime"));
        assertEquals(0, code(tx::transferGroupOwner, "groupId", "p", "userId", "bob"));
        assertEquals("bob", call(tx::getGroupsInfo, "groupIdList", list("p")).getJSONArray("groupInfoList").getJSONObject(0).getJSONObject("groupInfo").getString("owner"));
        // Events from IMServer acting as the new owner reach the listener too: bob giving alice
        // role 300 names her in onGrantAdministrator.
        IMServer.setGroupMemberRole("bob", "p", "alice", 300);
        idle();
        assertEquals("alice", groups.get("onGrantAdministrator").getJSONArray("memberList").getJSONObject(0).getString("userId"));
        int heard = groups.all.size();
        // Removing with two null arguments still stops delivery, as the unchanged count below
        // shows.
        nt.removeGroupListener(null, null);
        IMServer.kickGroupMember("bob", "p", "alice");
        idle();
        assertEquals(heard, groups.all.size());
        // Once bob has kicked alice, her getGroupMemberList on p fails with 10007.
        assertEquals(10007, code(tx::getGroupMemberList, "groupId", "p"));
    }

    @Test
    public void keepsGroupAttributes() {
        login("alice");
        call(tx::createGroup, "groupType", "Public", "groupId", "p", "groupName", "P");
        TestPage.Calls groups = new TestPage.Calls();
        tx.setGroupListener(groups);
        // initGroupAttributes sets a and b, setGroupAttributes adds c without dropping them, and
        // deleting a leaves b and c. The listener's last onGroupAttributeChanged holds that same
        // full map.
        call(tx::initGroupAttributes, "groupId", "p", "attributes", json("a", "1", "b", "2"));
        call(tx::setGroupAttributes, "groupId", "p", "attributes", json("c", "3"));
        assertEquals(0, code(tx::deleteGroupAttributes, "groupId", "p", "keys", list("a")));
        assertEquals(json("b", "2", "c", "3"), call(tx::getGroupAttributes, "groupId", "p").getJSONObject("attributes"));
        assertEquals(json("b", "2", "c", "3"), groups.get("onGroupAttributeChanged").getJSONObject("attributes"));
    }

    @Test
    public void handlesJoinApplicationsByIndex() {
        login("alice");
        call(tx::createGroup, "groupType", "Public", "groupId", "p", "groupName", "P");
        TestPage.Calls groups = new TestPage.Calls();
        tx.setGroupListener(groups);
        IMServer.applyJoinGroup("bob", "p", "let me in");
        IMServer.applyJoinGroup("carol", "p", "me too");
        idle();
        // The listener keeps the latest join application, carol's.
        JSONObject application = groups.get("onReceiveJoinApplication");
        assertEquals(Arrays.asList("me too", "carol"), Arrays.asList(application.getString("opReason"), application.getJSONObject("member").getString("userId")));
        JSONObject list = call((o, c) -> tx.getGroupApplicationList(c));
        assertEquals(2, list.getIntValue("unreadCount"));
        // The list holds applications in arrival order, with bob's first at index 0.
        assertEquals("let me in", list.getJSONArray("groupApplicationList").getJSONObject(0).getString("requestMsg"));
        assertEquals("setGroupApplicationRead", call((o, c) -> tx.setGroupApplicationRead(c)).getString("type"));
        assertEquals(0, call((o, c) -> tx.getGroupApplicationList(c)).getIntValue("unreadCount"));
        // Accept and refuse pick by index in that list, and accepting bob raises
        // onGroupMemberEnter for him.
        assertEquals(0, code(tx::acceptGroupApplication, "index", 0, "reason", "welcome"));
        assertEquals("bob", groups.get("onGroupMemberEnter").getString("userId"));
        assertEquals(0, code(tx::refuseGroupApplication, "index", 1));

        IMServer.createGroup("bob", "Public", "q", "Q");
        // joinGroup on bob's Public group returns 0 at once, and bob's later handling arrives as
        // onApplicationProcessed with isAgreeJoin true.
        assertEquals(0, code(tx::joinGroup, "groupId", "q", "message", "hello"));
        IMServer.handleGroupApplication("bob", "q", "alice", true);
        idle();
        assertTrue(groups.get("onApplicationProcessed").getBooleanValue("isAgreeJoin"));
    }

    @Test
    public void invitesAcceptsRejectsAndCancelsBySignalling() {
        login("alice");
        TestPage.Calls signals = new TestPage.Calls();
        tx.addSignalingListener(signals);
        call(tx::createGroup, "groupType", "Meeting", "groupId", "m", "groupName", "M");
        IMServer.joinGroup("bob", "m");
        // The local variable call shares the helper's name, but Java keeps variables and methods
        // apart, so call(...) below still resolves to the method.
        String call = call(tx::invite, "userId", "bob", "data", "call").getString("inviteId");
        IMServer.accept("bob", call, "ok");
        // The inviteId from inviteInGroup goes straight to IMServer.reject, so bob refuses the
        // group invitation with busy.
        IMServer.reject("bob", call(tx::inviteInGroup, "groupId", "m", "userIdList", list("bob")).getString("inviteId"), "busy");
        String ring = IMServer.invite("bob", "m", "alice", "ring");
        idle();
        // onInviteeAccepted carries exactly type, inviteId, invitee and data, nothing more.
        assertEquals(json("type", "onInviteeAccepted", "inviteId", call, "invitee", "bob", "data", "ok"), signals.get("onInviteeAccepted"));
        assertEquals("busy", signals.get("onInviteeRejected").getString("data"));
        assertEquals(json("inviter", "bob", "groupId", "m"), pick(signals.get("onReceiveNewInvitation"), "inviter", "groupId"));
        // Alice answers bob's invitations: she accepts the group one, rejects a one-to-one one
        // (null group) and cancels her own invite to bob, each returning 0.
        assertEquals(0, code(tx::accept, "inviteId", ring));
        assertEquals(0, code(tx::reject, "inviteId", IMServer.invite("bob", null, "alice", "again")));
        assertEquals(0, code(tx::cancel, "inviteId", call(tx::invite, "userId", "bob").getString("inviteId")));
        String cancelled = IMServer.invite("bob", null, "alice", "");
        IMServer.cancel("bob", cancelled, "");
        // The invite with timeout 5 expires once TestPage.pass(5000) moves time on, raising
        // onInvitationTimeout with bob. The cancellation queued earlier is checked after the same
        // pass.
        call(tx::invite, "userId", "bob", "timeout", 5);
        TestPage.pass(5000);
        assertEquals(cancelled, signals.get("onInvitationCancelled").getString("inviteId"));
        assertEquals(list("bob"), signals.get("onInvitationTimeout").getJSONArray("inviteeList"));
        int heard = signals.all.size();
        tx.removeSignalingListener();
        IMServer.invite("bob", null, "alice", "unheard");
        idle();
        assertEquals(heard, signals.all.size());
    }

    @Test
    public void screenOnAndOffStartAndFinishTheKeepScreenOnActivity() {
        TestPage.Calls reply = new TestPage.Calls();
        tx.screenOn(reply);
        nt.screenOn(reply);
        // screenOn answers through both tx and nt with a screenOn reply each, and the activity
        // started is TRTC.
        assertEquals(Arrays.asList("screenOn", "screenOn"), reply.types());
        assertEquals(TRTC.class.getName(), org.robolectric.Shadows.shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
        // The TRTC activity is built and set up by hand, because Robolectric records started
        // intents without launching them.
        org.robolectric.android.controller.ActivityController<TRTC> screen = org.robolectric.Robolectric.buildActivity(TRTC.class).setup();
        nt.screenOff(reply);
        tx.screenOff(reply);
        assertEquals("screenOff", reply.last().getString("type"));
        // screenOff finishes that running TRTC activity, and the test destroys it afterwards.
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }
}
