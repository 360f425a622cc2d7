/*
 * Event carrying an edited room intro string, with a custom toString.
 */
package app.live

data class AudioRoomIntroEditEvent(val intro: String) {
    override fun toString(): String = "MultiAudioRoomInfoEditEvent(intro=$intro)"
}
