// Stand-in for Agora RTM 1.x RtmAttribute, in-process, for running under Robolectric.
package io.agora.rtm;

/** A user attribute: a key and its value. */
public class RtmAttribute {
    final String key;
    final String value;

    public RtmAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
