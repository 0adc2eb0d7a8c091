// Stand-in for the IM SDK's signalling: invitations to a user or to members of a group, accepted, rejected, cancelled or timed out.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class V2TIMSignalingManager {
    static final List<V2TIMSignalingListener> listeners = new CopyOnWriteArrayList<>();

    public void addSignalingListener(V2TIMSignalingListener listener) { V2TIMManager.add(listeners, listener); }

    public void removeSignalingListener(V2TIMSignalingListener listener) { listeners.remove(listener); }

    /**
     * onlineUserOnly and offlinePushInfo are ignored, so every invitee is told at once; the SDK
     * with onlineUserOnly set reaches only invitees who are online and sends no offline push.
     */
    public String invite(final String invitee, final String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, final int timeout, V2TIMCallback callback) {
        final String inviteID = "invite" + IMServer.next();
        List<String> invitees = new ArrayList<>();
        invitees.add(invitee);
        V2TIMManager.call(callback, me -> invite(me, inviteID, null, invitees, data, timeout));
        return inviteID;
    }

    /**
     * onlineUserOnly is ignored here as well, unlike the SDK.
     */
    public String inviteInGroup(final String groupID, final List<String> inviteeList, final String data, boolean onlineUserOnly, final int timeout, V2TIMCallback callback) {
        final String inviteID = "invite" + IMServer.next();
        V2TIMManager.call(callback, me -> invite(me, inviteID, IMServer.group(groupID).info.groupID, inviteeList, data, timeout));
        return inviteID;
    }

    /** Group invitees must be members of the group; a timeout in seconds (0: none) ends what is still pending. */
    static void invite(final String inviter, final String inviteID, final String groupID, List<String> invitees, final String data, int timeout) {
        if (IMServer.listOf(invitees).isEmpty()) throw IMServer.fail(IMServer.ERR_INVALID_PARAMETERS, "nobody to invite");
        for (String invitee : invitees) {
            if (groupID == null) IMServer.user(invitee);
            else IMServer.member(IMServer.groups.get(groupID), invitee);
        }
        if (groupID != null) IMServer.member(IMServer.groups.get(groupID), inviter);
        IMServer.Invite invite = new IMServer.Invite();
        invite.inviter = inviter;
        invite.invitees.addAll(invitees);
        invite.pending.addAll(invitees);
        IMServer.invites.put(inviteID, invite);
        final List<String> inviteeList = new ArrayList<>(invitees);
        for (String invitee : invitees) {
            V2TIMManager.emit(invitee, listeners, l -> l.onReceiveNewInvitation(inviteID, inviter, groupID, inviteeList, data));
        }
        if (timeout > 0) {
            V2TIMManager.postDelayed(() -> timeout(inviteID), timeout * 1000L);
        }
    }

    private static void timeout(final String inviteID) {
        synchronized (IMServer.class) {
            IMServer.Invite invite = IMServer.invites.remove(inviteID);
            if (invite == null) return;
            final List<String> pending = new ArrayList<>(invite.pending);
            tell(invite, null, l -> l.onInvitationTimeout(inviteID, pending));
        }
    }

    /** Tells the inviter and the invitees, but not the user acting. */
    private static void tell(IMServer.Invite invite, String actor, Consumer<V2TIMSignalingListener> event) {
        List<String> told = new ArrayList<>(invite.invitees);
        told.add(0, invite.inviter);
        for (String userID : told) {
            if (!userID.equals(actor)) V2TIMManager.emit(userID, listeners, event);
        }
    }

    private static IMServer.Invite pending(String inviteID) {
        IMServer.Invite invite = inviteID == null ? null : IMServer.invites.get(inviteID);
        if (invite == null) throw IMServer.fail(IMServer.ERR_SDK_SIGNALING_INVALID_INVITE_ID, "no pending invitation " + inviteID);
        return invite;
    }

    public void accept(final String inviteID, final String data, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> answer(me, inviteID, data, true));
    }

    public void reject(final String inviteID, final String data, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> answer(me, inviteID, data, false));
    }

    static void answer(final String invitee, final String inviteID, final String data, boolean accept) {
        IMServer.Invite invite = pending(inviteID);
        if (!invite.pending.remove(invitee)) throw IMServer.fail(IMServer.ERR_SDK_SIGNALING_NO_PERMISSION, invitee + " has no pending part in " + inviteID);
        if (invite.pending.isEmpty()) IMServer.invites.remove(inviteID);
        tell(invite, invitee, accept ? l -> l.onInviteeAccepted(inviteID, invitee, data) : l -> l.onInviteeRejected(inviteID, invitee, data));
    }

    public void cancel(final String inviteID, final String data, V2TIMCallback callback) {
        V2TIMManager.call(callback, me -> cancel(me, inviteID, data));
    }

    static void cancel(final String inviter, final String inviteID, final String data) {
        IMServer.Invite invite = pending(inviteID);
        if (!invite.inviter.equals(inviter)) throw IMServer.fail(IMServer.ERR_SDK_SIGNALING_NO_PERMISSION, "only the inviter can cancel " + inviteID);
        IMServer.invites.remove(inviteID);
        for (String invitee : invite.pending) {
            V2TIMManager.emit(invitee, listeners, l -> l.onInvitationCancelled(inviteID, inviter, data));
        }
    }
}
