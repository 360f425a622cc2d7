/*
 * Holds a download's url and file name, both read-only.
 */
package app.live

class DownloadRequest(val url: String, val fileName: String)
