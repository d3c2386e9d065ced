/*
 * Hosts one local-video fragment in local_frame, under a toolbar whose navigation button acts as
 * back. onCreate reuses a fragment the fragment manager has restored, or else adds a new one, and
 * keeps it in both fields. onActivityResult sends successful results for request code 5000 to that
 * fragment and passes every other result to the base class. The layout's radio group gets this
 * activity as its listener but is hidden.
 */
package com.jalmelio.wallpaper.part.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseActivity;
import com.jalmelio.wallpaper.part.home.fragment.MyPhoneVideoFragment;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;

/**
 * 本地视频界面
 */
public class MyVideoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private LazyLoadFragment currentFragment;
    private MyPhoneVideoFragment phoneVideoFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 5000 is the one the video adapter uses when it starts the preview screen for a
        // result. Only RESULT_OK reaches the fragment, so cancelled previews take the default
        // path.
        if (resultCode == RESULT_OK && requestCode == 5000) {
            phoneVideoFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_local_myvideo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyVideoActivity.this.onBackPressed();
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Keep a typed reference so onActivityResult can forward preview results. currentFragment
        // holds the same instance. A recreated activity takes the fragment its manager restored.
        phoneVideoFragment = (MyPhoneVideoFragment) getSupportFragmentManager().findFragmentById(R.id.local_frame);
        if (phoneVideoFragment == null) {
            phoneVideoFragment = new MyPhoneVideoFragment();
            transaction.add(R.id.local_frame, phoneVideoFragment);
        }
        currentFragment = phoneVideoFragment;

        // The commit runs even for a restored fragment, in which case the transaction adds
        // nothing.
        transaction.commit();
        RadioGroup radioGroup = findViewById(R.id.rb_group);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The radio group is hidden, so there is nothing to switch.
    }
}
