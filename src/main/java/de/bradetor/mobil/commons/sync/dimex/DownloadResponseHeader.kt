package de.bradetor.mobil.commons.sync.dimex

import okhttp3.Headers

/** The chunk headers of a dimex download answer. */
class DownloadResponseHeader(headers: Headers) {
    val chunk = headers.get("chunk")?.toIntOrNull() ?: -1
    val totalchunks = headers.get("totalChunks")?.toIntOrNull() ?: 0
    val chunkchecksum = headers.get("chunkChecksum")
    val checksum = headers.get("checksum")
}
