// Stand-in for Agora RTM 1.x RtmMessage, in-process, for running under Robolectric.
package io.agora.rtm;

/** A text message; instances come from {@link RtmClient#createMessage()}. */
public class RtmMessage {
    private String text;

    RtmMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The copy a receiver gets, so that it cannot change the sender's message. */
    RtmMessage copy() {
        RtmMessage copy = new RtmMessage();
        copy.text = text;
        return copy;
    }

    @Override
    public String toString() {
        return "RtmMessage{text='" + text + "'}";
    }
}
