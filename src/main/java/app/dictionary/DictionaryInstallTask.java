package app.dictionary;

import com.garvalor.swipekeys.MainActivity;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import app.autocorrect.DictionaryFiles;
import app.autocorrect.DownloadedFile;
import app.captcha.WarmupTask;

import io.flutter.plugin.common.MethodChannel;

import kotlin.io.FilesKt;

/**
 * Installs a downloaded dictionary version off the main thread, then answers result on the main
 * thread: true when every file matched its size and SHA-256 and the set is now active, false
 * (with the active version as it was) otherwise.
 */
public final class DictionaryInstallTask implements Runnable {
    public final MainActivity activity;
    public final String version;
    public final List<DownloadedFile> files;
    public final MethodChannel.Result result;

    public DictionaryInstallTask(MainActivity activity, String version, List<DownloadedFile> files, MethodChannel.Result result) {
        this.activity = activity;
        this.version = version;
        this.files = files;
        this.result = result;
    }

    @Override
    public final void run() {
        boolean ok = install();
        // The outcome is handed to the UI-thread task, so result is answered there and not on this
        // worker thread.
        activity.runOnUiThread(new WarmupTask(ok, activity, result::success));
    }

    private boolean install() {
        try {
            // Every file is checked before any is written, so a bad set changes nothing.
            for (DownloadedFile file : files) {
                // A fresh MessageDigest for each file, so no hash state carries over between
                // files.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(file.bytes);
                // BigInteger(1, ...) keeps the digest positive, and %064x pads it with zeros to 64
                // hex digits, so digests with leading zero bytes still match. The expected hash
                // may be in either case.
                if (file.size != file.bytes.length || !String.format("%064x", new BigInteger(1, digest)).equalsIgnoreCase(file.sha256)) {
                    return false;
                }
            }
            DictionaryFiles dictionaryFiles = new DictionaryFiles(activity);
            File dir = new File(dictionaryFiles.rootDir, version);
            // The result is not checked. If the directory is missing, writeBytes throws and
            // install returns false.
            dir.mkdirs();
            for (DownloadedFile file : files) {
                // A failure partway leaves the earlier files written. The active version is still
                // unchanged, because it is switched only after the loop.
                FilesKt.writeBytes(new File(dir, file.name), file.bytes);
            }
            // Written last, so the active version only ever names a directory whose files were all
            // written.
            dictionaryFiles.setActiveVersion(version);
            return true;
        } catch (Exception e) {
            // Any failure, including a missing SHA-256 provider or an I/O error, becomes false
            // instead of reaching the caller.
            return false;
        }
    }
}
