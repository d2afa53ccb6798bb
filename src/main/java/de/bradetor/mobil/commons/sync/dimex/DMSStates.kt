package de.bradetor.mobil.commons.sync.dimex

/** Progress of a chunked download: the next chunk to fetch of totalChunks. */
data class DMSDownloadState(
    val dmsUuid: String,
    val storageUuid: String,
    var chunk: Int,
    var totalChunks: Int,
    var chunkSize: Long
)

/** Progress of a chunked upload: the next chunk to send, bytes sent and bytes left. */
data class DMSUploadState(
    val uuid: String,
    val storageUuid: String,
    val filetransferUuid: String,
    val filePath: String,
    var chunk: Int,
    val totalChunks: Int,
    val checksum: String,
    var readBytes: Long,
    var availableBytes: Int
)
