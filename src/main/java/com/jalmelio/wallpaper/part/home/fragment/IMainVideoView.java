/*
 * Callbacks that report success or failure of a first load and of later loads.
 */
package com.jalmelio.wallpaper.part.home.fragment;

import java.util.ArrayList;

public interface IMainVideoView<T> {

    void onInitSuccess(ArrayList<T> data);

    void onInitError();

    void onLoadSuccess(ArrayList<T> data);

    void onLoadError(String msg);

}
