/*
 * Fans out every RTM call-invitation and peer-online event it receives to a list of registered
 * RtmClientCallListener objects, so one object can be handed to the RTM client while several
 * listeners are served. Each callback logs its arguments and then calls the same method on every
 * listener in the order they were added. Arguments pass through unchanged, null invitations
 * included. addListener and removeListener change that list. Listeners must not add or remove
 * listeners from inside a callback: forEach walks the live ArrayList, which then throws
 * ConcurrentModificationException.
 */
package com.velmenia.live.business.live.base

import app.live.RtmClientCallListener
import app.live.DebugLogger
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation

class RtmClientCallDispatcher : RtmClientCallListener {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    /**
     * Registration order is dispatch order, and membership is judged with equals, so no two equal
     * listeners are kept.
     */
    private val listeners = ArrayList<RtmClientCallListener>()

    /**
     * Invitation and response may be null and are forwarded as given; with no listeners registered
     * only the log line runs.
     */
    override fun onLocalInvitationAccepted(invitation: LocalInvitation?, response: String?) {
        logger.v("onLocalInvitationAccepted $invitation $response")
        listeners.forEach {
            it.onLocalInvitationAccepted(invitation, response)
        }
    }

    override fun onLocalInvitationCanceled(invitation: LocalInvitation?) {
        logger.v("onLocalInvitationCanceled $invitation")
        listeners.forEach {
            it.onLocalInvitationCanceled(invitation)
        }
    }

    override fun onLocalInvitationFailure(invitation: LocalInvitation?, errorCode: Int) {
        logger.v("onLocalInvitationFailure $invitation $errorCode")
        listeners.forEach {
            it.onLocalInvitationFailure(invitation, errorCode)
        }
    }

    override fun onLocalInvitationReceivedByPeer(invitation: LocalInvitation?) {
        logger.v("onLocalInvitationReceivedByPeer $invitation")
        listeners.forEach {
            it.onLocalInvitationReceivedByPeer(invitation)
        }
    }

    override fun onLocalInvitationRefused(invitation: LocalInvitation?, response: String?) {
        logger.v("onLocalInvitationRefused $invitation $response")
        listeners.forEach {
            it.onLocalInvitationRefused(invitation, response)
        }
    }

    override fun onRemoteInvitationAccepted(invitation: RemoteInvitation?) {
        logger.v("onRemoteInvitationAccepted $invitation")
        listeners.forEach {
            it.onRemoteInvitationAccepted(invitation)
        }
    }

    override fun onRemoteInvitationCanceled(invitation: RemoteInvitation?) {
        logger.v("onRemoteInvitationCanceled $invitation")
        listeners.forEach {
            it.onRemoteInvitationCanceled(invitation)
        }
    }

    /**
     * errorCode reaches listeners exactly as received, with no mapping or filtering.
     */
    override fun onRemoteInvitationFailure(invitation: RemoteInvitation?, errorCode: Int) {
        logger.v("onRemoteInvitationFailure $invitation $errorCode")
        listeners.forEach {
            it.onRemoteInvitationFailure(invitation, errorCode)
        }
    }

    override fun onRemoteInvitationReceived(invitation: RemoteInvitation?) {
        logger.v("onRemoteInvitationReceived $invitation")
        listeners.forEach {
            it.onRemoteInvitationReceived(invitation)
        }
    }

    override fun onRemoteInvitationRefused(invitation: RemoteInvitation?) {
        logger.v("onRemoteInvitationRefused $invitation")
        listeners.forEach {
            it.onRemoteInvitationRefused(invitation)
        }
    }

    /**
     * Unlike the invitation callbacks, peerUid here is non-null, so listeners get a non-null
     * value.
     */
    override fun onOnlineStatus(peerUid: String, online: Boolean) {
        logger.v("onOnlineStatus $peerUid $online")
        listeners.forEach {
            it.onOnlineStatus(peerUid, online)
        }
    }

    /**
     * A listener already in the list is skipped, so it gets each event once.
     */
    fun addListener(listener: RtmClientCallListener) {
        if (listener !in listeners) {
            listeners.add(listener)
        }
    }

    /**
     * Removing a listener that was never added does nothing, since ArrayList.remove just returns
     * false.
     */
    fun removeListener(listener: RtmClientCallListener) {
        listeners.remove(listener)
    }
}
