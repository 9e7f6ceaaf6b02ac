/*
 * Serves a local file to the player through random access: the file is opened read-only once, each
 * readAt seeks and then reads, and close releases it.
 */
package app.player.view;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Lets the player read a local file at any position.
 */
public class FileDataSource implements IMediaDataSource {
    private final RandomAccessFile file;

    public FileDataSource(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Seeking on every call lets reads come in any order; at or past the end, read returns -1.
        file.seek(position);
        return file.read(buffer, offset, size);
    }

    @Override
    public long getSize() throws IOException {
        return file.length();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
