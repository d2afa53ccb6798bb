package de.bradetor.mobil.commons.sync.catalog;

/**
 * A catalog version on the server: its id, blockCount blocks of blockSize bytes (zipped), the
 * unpacked size, and how many blocks are already downloaded.
 */
public class CatalogInfo {
    private final String serverId;
    private final int blockCount;
    private final long blockSize;
    private final long unpackedSize;
    private int currentBlock;

    public CatalogInfo(String serverId, int blockCount, long blockSize, long unpackedSize, int currentBlock) {
        this.serverId = serverId;
        this.blockCount = blockCount;
        this.blockSize = blockSize;
        this.unpackedSize = unpackedSize;
        this.currentBlock = currentBlock;
    }

    public String getServerId() {
        return serverId;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public long getUnpackedSize() {
        return unpackedSize;
    }

    public int getCurrentBlock() {
        return currentBlock;
    }

    public void setCurrentBlock(int currentBlock) {
        this.currentBlock = currentBlock;
    }

    public boolean isComplete() {
        return currentBlock >= blockCount;
    }
}
