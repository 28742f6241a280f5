/*
 * Wraps a blocking download in a Single. load delays the download until subscription and moves it
 * to the io scheduler; download streams the response body into a file under the cache's subtitles
 * directory and returns that file's path.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Single;
import rx.schedulers.Schedulers;

/**
 * Downloads a subtitle file into the cache, for the player to open as an external track.
 */
public final class SubtitleLoader {

    private SubtitleLoader() {
    }

    /**
     * The local path of the downloaded file, or an error when the address gives none. Runs on
     * the io scheduler.
     */
    public static Single<String> load(Context context, String url) {
        return Single.fromCallable(() -> download(context, url)).subscribeOn(Schedulers.io());
    }

    private static String download(Context context, String url) throws IOException {
        File dir = new File(context.getCacheDir(), "subtitles");
        // mkdirs returns false when the directory already exists, so the isDirectory check must
        // come first.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String name = Uri.parse(url).getLastPathSegment();
        // The hex hash of the URL keeps apart files from different addresses that share a last
        // segment. The same URL always gives the same name, so loading it again overwrites the
        // earlier file. Example: a URL ending in /en.srt becomes the hash, a dash and en.srt.
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "-" + (name != null ? name : "subtitle"));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // An HTTP error status makes getInputStream throw before the file is opened, and the error
        // reaches the subscriber. A failure partway through the copy leaves a partly written file
        // in the cache.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Runs after both streams are closed, even when the copy fails.
            connection.disconnect();
        }
        return file.getAbsolutePath();
    }
}
