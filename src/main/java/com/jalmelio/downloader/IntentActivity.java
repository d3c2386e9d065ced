/*
 * Handles an intent whose extras carry a "tag" string and a parceled FileEntity under "data", acts
 * on the tag, then finishes without showing anything. A paused or failed download that is not a
 * plugin and not yet complete is restarted through both DownloadService and DownloadClient. A
 * completed download is opened in a viewer chosen by its MIME type.
 */
package com.jalmelio.downloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalmelio.downloader.db.FileDao;
import com.jalmelio.downloader.util.FileNameParser;
import com.jalmelio.downloader.util.Logger;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;

import java.io.File;
import java.util.List;

import okhttp3.HttpUrl;

public class IntentActivity extends Activity {

    /**
     * Created on the first onCreate and kept static, so later instances in the same process reuse
     * it.
     */
    private static FileDao downloadHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (downloadHelper == null) {
                downloadHelper = new FileDao(this);
            }
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("tag"))) {
                String tag = bundle.getString("tag");
                FileEntity fileEntity = bundle.getParcelable("data");
                switch (tag) {
                    case "download_progress":

                        // Progress taps need no action beyond finishing.
                        break;
                    case "download_pause":
                    case "download_fail":
                        // Restart rule: 500 of 1000 bytes restarts, 1000 of 1000 does not, and 0
                        // of 0 restarts because downloadSize is zero.
                        if(fileEntity != null && fileEntity.downType != DownType.PLUGIN
                                && (fileEntity.downloadSize != fileEntity.totalSize || fileEntity.downloadSize == 0 )){
                            //触发重新下载
                            Intent intent = new Intent(this, DownloadService.class);
                            Bundle downdata = new Bundle();
                            // Set before the entity is parceled, so the copy the service receives
                            // already carries the downloading state.
                            fileEntity.fileState = FileState.STATE_DOWNLOADING;
                            downdata.putParcelable("itemdata", fileEntity);
                            intent.putExtras(downdata);
                            this.getApplicationContext().startService(intent);
                            DownloadClient downloadClient = new DownloadClient();
                            downloadClient.download(fileEntity, DownloadService.getCallback(fileEntity.id));
                        }
                        break;
                    case "download_complete"://触发安装逻辑
                        if (fileEntity == null) {
                            break;
                        }
                        Logger.debug("跳转到下载完成后的安装界面");
                        File file = null;
                        // Without an extension, the file name is the last URL path segment, e.g.
                        // ".../files/app.apk" gives targetFolder/app.apk; an unparsable URL makes
                        // HttpUrl.parse return null, and the resulting exception is caught below.
                        if (fileEntity.extension == null) {
                            HttpUrl httpUrl = HttpUrl.parse(fileEntity.url);
                            final List<String> strList = httpUrl.pathSegments();
                            file = new File(fileEntity.targetFolder, strList.get(strList.size() - 1));
                        } else if (!TextUtils.isEmpty(fileEntity.name) && !TextUtils.isEmpty(fileEntity.extension)) {
                            file = new File(fileEntity.targetFolder, fileEntity.name + "." + fileEntity.extension);
                        }
                        if (file != null && file.exists()) {
                            Logger.debug("MimeUtils.guessMimeTypeFromExtension(item.extension->" + FileNameParser.getMimeType(fileEntity.extension));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(file),
                                    FileNameParser.getMimeType(fileEntity.extension));
                            startActivity(intent);
                        }
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both the normal path and the catch, so the activity closes whether or not
        // handling threw an Exception.
        this.finish();
    }
}
