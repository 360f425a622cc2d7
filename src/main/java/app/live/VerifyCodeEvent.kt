package app.live

/**
 * Posted (sticky) once the server has accepted the SMS code sent to phone: the register and
 * reset-password screens move on to their password step with the phone and the verified code.
 */
class VerifyCodeEvent(val phone: String, val code: String?)
