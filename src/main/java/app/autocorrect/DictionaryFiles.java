package app.autocorrect;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Downloaded suggestion dictionaries: each version is a directory under rootDir holding the
 * FILE_NAMES lists, and activeFile beside rootDir names the version in use.
 */
public final class DictionaryFiles {
    /**
     * Iteration follows the listed order, because the set wraps a LinkedHashSet.
     */
    public static final Set<String> FILE_NAMES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "next_ru.txt", "next_en.txt", "next_extra_ru.txt", "next_extra_en.txt")));

    public final File rootDir;

    public final File activeFile;

    public DictionaryFiles(Context context) {
        this.rootDir = new File(context.getFilesDir(), "suggestion_dictionaries");
        // This file sits beside rootDir, not inside it.
        this.activeFile = new File(context.getFilesDir(), "suggestion_dictionaries.active");
    }

    /** The directory under rootDir of the active version; null when none is active. */
    public final String activeDirName() {
        return getActiveVersion();
    }

    public final String getActiveVersion() {
        // The text is returned untrimmed, so a trailing newline in the file becomes part of the
        // directory name.
        return activeFile.isFile() ? FilesKt.readText(activeFile, Charsets.UTF_8) : null;
    }

    public final void setActiveVersion(String version) {
        // Overwrites the whole file. It does not check that rootDir holds a directory of that
        // name.
        FilesKt.writeText(activeFile, version, Charsets.UTF_8);
    }
}
