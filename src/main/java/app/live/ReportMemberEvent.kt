package app.live

/** EventBus event: the user chose reason (a report type's value) to report the member memberId. */
data class ReportMemberEvent(val memberId: String, val reason: String?)
