// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache, not served by any registry here).
// Instead of a local proxy it caches each URL asked for to a file of the cache directory, named by the
// FileNameGenerator, in the background: getProxyUrl answers the cached file's path once the whole file is there,
// and the URL itself (played straight from the network) until then. The oldest files go when the cache passes its
// maximum size. Only the members the app calls.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheDirectory;
    private final long maxCacheSize;
    private final FileNameGenerator fileNameGenerator;
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(Builder builder) {
        cacheDirectory = builder.cacheDirectory;
        maxCacheSize = builder.maxCacheSize;
        fileNameGenerator = builder.fileNameGenerator;
    }

    public String getProxyUrl(final String url) {
        final File file = new File(cacheDirectory, fileNameGenerator.generate(url));
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        if (pending.add(url)) {
            downloads.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        cache(url, file);
                    } finally {
                        pending.remove(url);
                    }
                }
            });
        }
        return url;
    }

    private void cache(String url, File file) {
        File part = new File(file.getPath() + ".download");
        try {
            cacheDirectory.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (part.renameTo(file)) {
                trim();
            }
        } catch (Exception e) {
            // Not cached this time: the URL keeps being played from the network.
        } finally {
            part.delete();
        }
    }

    private void trim() {
        File[] files = cacheDirectory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > maxCacheSize && !file.getName().endsWith(".download")) {
                file.delete();
            }
        }
    }

    public static final class Builder {
        private File cacheDirectory;
        private long maxCacheSize;
        private FileNameGenerator fileNameGenerator;

        /** The app sets the folder, the size and the file names itself. */
        public Builder(Context context) {
        }

        public Builder cacheDirectory(File file) {
            cacheDirectory = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
