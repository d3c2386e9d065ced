/*
 * Shows the video list for one category. It takes a list URL and a title from the launching intent
 * and shows the title in the toolbar's own text view. It then adds a RecommendVideoFragment built
 * from that URL into the frame layout.
 */
package com.jalmelio.wallpaper.part.home.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseActivity;
import com.jalmelio.wallpaper.part.home.fragment.RecommendVideoFragment;

public class ClassifyDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_detail);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // Both extras are required. If either is missing or empty, the screen closes at once, and
        // the return stops the view setup below from running.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.title);
        // The toolbar's built-in title is blanked because title_text shows the title instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textView = findViewById(R.id.title_text);
        textView.setText(title);


        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, RecommendVideoFragment.newInstance(url));
        fragmentTransaction.commit();
    }
}
