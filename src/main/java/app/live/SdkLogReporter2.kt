package app.live

/**
 * The RTC form of the SDK event report; the one sender is SdkLogReporter.
 */
fun log(title: String) {
    SdkLogReporter.log(title, "rtc")
}
