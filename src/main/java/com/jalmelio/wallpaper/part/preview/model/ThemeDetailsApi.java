package com.jalmelio.wallpaper.part.preview.model;

import com.jalmelio.wallpaper.part.preview.theme.ThemeDetailsPOJO;

import io.reactivex.Observable;

/**
 * Source of theme details looked up by theme id.
 */
public interface ThemeDetailsApi {
    /**
     * 获取主题信息
     *
     * @param id 主题id
     * @return 主题信息
     */
    Observable<ThemeDetailsPOJO> fetchDetails(String id);

}
