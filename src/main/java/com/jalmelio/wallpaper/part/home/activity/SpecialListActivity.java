/*
 * Shows a list for a sub-tag that arrives in the intent under "subTagPoJo". The tag's targetUri is
 * parsed: its "url" query parameter is the list source, and its path picks the fragment, a
 * web-view list for "/h5" and a common list for any other path. The url and the tag name must both
 * be non-empty, and the name becomes the toolbar title. If either is empty, the activity finishes
 * and shows a short toast.
 */
package com.jalmelio.wallpaper.part.home.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseActivity;
import com.jalmelio.wallpaper.part.home.fragment.AdWebviewListFragement;
import com.jalmelio.wallpaper.part.home.fragment.CommenListFragment;
import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;
import com.jalmelio.wallpaper.util.Logger;
import com.jalmelio.wallpaper.util.ToastUtil;

public class SpecialListActivity extends BaseActivity {
    private TagsPOJO.SubTags subTag;
    /**
     * Compared with equals against the parsed URI path, so the match is exact and case-sensitive.
     */
    private static String h5Path = "/h5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cate_detail);
        // Precondition: the intent must carry a SubTags under this key with a targetUri, because
        // the next lines read both without a check.
        subTag = (TagsPOJO.SubTags) getIntent().getSerializableExtra("subTagPoJo");
        String name = subTag.name;
        Uri targetUri = Uri.parse(subTag.targetUri);
        String relatedUrl = targetUri.getQueryParameter("url");
        Logger.logInfo("tag_dev", "--path- " + targetUri.getPath());
        if (!TextUtils.isEmpty(relatedUrl) && !TextUtils.isEmpty(name)) {
            Toolbar toolbar = findViewById(R.id.title);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpecialListActivity.this.onBackPressed();
                }
            });
            TextView title = findViewById(R.id.title_text);
            title.setText(name);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (targetUri.getPath().equals(h5Path)) {
                transaction.add(R.id.frame_layout, AdWebviewListFragement.newInstance(relatedUrl));
            } else {
                transaction.add(R.id.frame_layout, CommenListFragment.newInstance(relatedUrl));
            }
            transaction.commit();
        }
        else {
            finish();
            ToastUtil.showShortToast(this,"内容源有问题，请及时反馈");
        }
    }
}
