/*
 * A callback that receives a list of support-library fragments.
 */
package com.jalmelio.wallpaper.part.home.activity;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public interface FragmentListCallback {
    void setFragments(ArrayList<Fragment> fragments);
}
