/*
 * Holds a downloaded file's name, declared size, SHA-256 string and raw bytes in final fields.
 * toString, hashCode and equals each use all four fields. The byte array is stored as given, so
 * later changes to that array are visible through this object.
 */
package app.autocorrect;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import app.util.HashCodes;

public final class DownloadedFile {
    public final String name;

    public final int size;

    public final String sha256;

    public final byte[] bytes;

    public DownloadedFile(String name, int size, String sha256, byte[] bytes) {
        this.name = name;
        this.size = size;
        this.sha256 = sha256;
        this.bytes = bytes;
    }

    @Override
    public final String toString() {
        // Arrays.toString prints every byte, so the string grows with the file.
        return "DownloadedFile(name=" + name + ", size=" + size + ", sha256=" + sha256 + ", bytes=" + Arrays.toString(bytes) + ')';
    }

    @Override
    public final int hashCode() {
        // name.hashCode() throws on a null name.
        int result = name.hashCode();
        // Takes name's hash times 31, folds in size and then sha256 through HashCodes, and adds
        // the content hash of the byte array.
        return HashCodes.combine(sha256, HashCodes.combineInt(size, result * 31, 31), 31) + Arrays.hashCode(bytes);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DownloadedFile)) {
            return false;
        }
        DownloadedFile downloadedFile = (DownloadedFile) other;
        if (!Intrinsics.areEqual(name, downloadedFile.name)) {
            return false;
        }
        if (size != downloadedFile.size) {
            return false;
        }
        if (!Intrinsics.areEqual(sha256, downloadedFile.sha256)) {
            return false;
        }
        return Intrinsics.areEqual(bytes, downloadedFile.bytes);
    }
}
