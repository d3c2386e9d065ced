package com.jalmelio.wallpaper.common.pojo;

import com.jalmelio.wallpaper.part.home.bean.VideoMeta;

/**
 * Paging of a list; the same shape as VideoMeta (next: the URL of the next page).
 */
public class ApiListMetaPOJO extends VideoMeta {
}
