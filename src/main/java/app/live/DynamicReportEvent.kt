package app.live

/** EventBus event: the user chose a report reason for a moment (key = moment id, value = report type). */
data class DynamicReportEvent(val key: String, val value: String)
