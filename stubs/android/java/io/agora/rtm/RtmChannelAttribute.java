// Stand-in for Agora RTM 1.x RtmChannelAttribute, in-process, for running under Robolectric.
package io.agora.rtm;

/** A channel attribute, as listed in RtmChannelListener#onAttributesUpdated. */
public class RtmChannelAttribute {
}
