package download

/** The package download in progress: the URL asked for and DownloadManager's id for it. */
class DownloadInfo(val url: String, val id: Long)
