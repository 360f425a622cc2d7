package app.live

import com.velmenia.live.data.been.IMTransInfo

/**
 * No-op implementation of [ImTransListener]; subclasses override only the callbacks they need.
 */
open class ImTransAdapter : ImTransListener {
    /**
     * Each override is empty, so events that no subclass handles are dropped silently.
     */
    override fun handleTransEventA(data: IMTransInfo) {
    }

    override fun handleTransEventB(data: IMTransInfo) {
    }

    override fun handleTransEventC(data: IMTransInfo) {
    }

    override fun handleTransEventD(data: IMTransInfo) {
    }

    override fun handleTransEventE(data: IMTransInfo) {
    }

    override fun handleTransEventF(data: IMTransInfo) {
    }

    override fun handleTransEventG(data: IMTransInfo) {
    }

    override fun handleTransEventH(data: IMTransInfo) {
    }

    override fun handleTransEventI(data: IMTransInfo) {
    }

    override fun handleTransEventJ(data: IMTransInfo) {
    }

    override fun handleTransEventK(data: IMTransInfo) {
    }

    override fun handleTransEventL(data: IMTransInfo) {
    }

    override fun handleTransEventLowerA(data: IMTransInfo) {
    }

    override fun handleTransEventLowerB(data: IMTransInfo) {
    }

    override fun handleTransEventLowerC(data: IMTransInfo) {
    }

    override fun handleTransEventLowerD(data: IMTransInfo) {
    }

    override fun handleTransEventLowerE(data: IMTransInfo) {
    }

    override fun handleTransEventLowerF(data: IMTransInfo) {
    }

    override fun handleTransEventLowerG(data: IMTransInfo) {
    }

    override fun handleTransEventLowerH(data: IMTransInfo) {
    }

    override fun handleTransEventLowerI(data: IMTransInfo) {
    }

    override fun handleTransEventLowerJ(data: IMTransInfo) {
    }

    override fun handleTransEventLowerK(data: IMTransInfo) {
    }

    override fun handleTransEventLowerL(data: IMTransInfo) {
    }

    override fun handleTransEventLowerM(data: IMTransInfo) {
    }

    override fun handleTransEventLowerN(data: IMTransInfo) {
    }

    /**
     * The callbacks without an IMTransInfo payload are also no-ops by default.
     */
    override fun onTransStartedEmpty() {
    }

    override fun handleTransO(data: IMTransInfo) {
    }

    /**
     * Plain-text messages are ignored unless a subclass overrides this.
     */
    override fun onTransMessage(msg: String) {
    }

    override fun handleTransP(data: IMTransInfo) {
    }

    override fun handleTransQ(data: IMTransInfo) {
    }

    override fun onTransStoppedEmpty() {
    }

    override fun handleTransR(data: IMTransInfo) {
    }

    override fun handleTransS(data: IMTransInfo) {
    }

    override fun handleTransT(data: IMTransInfo) {
    }

    override fun handleTransU(data: IMTransInfo) {
    }

    override fun onTransResetEmpty() {
    }

    override fun handleTransV(data: IMTransInfo) {
    }

    override fun handleTransW(data: IMTransInfo) {
    }

    override fun handleTransX(data: IMTransInfo) {
    }

    override fun handleTransY(data: IMTransInfo) {
    }

    override fun handleTransZ(data: IMTransInfo) {
    }
}
