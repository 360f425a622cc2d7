package app.live

/**
 * The report dialog's choice of reason for the moment memberId (its only caller, type 1, is the
 * moment detail): posted as the DynamicReportEvent that the detail screen reports.
 */
fun ReportMemberEvent(memberId: String, reason: String?) = DynamicReportEvent(memberId, reason ?: "")
