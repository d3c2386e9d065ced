/*
 * Image item with target fields, a cover, a preview, share settings, a duration, a size and an
 * optional cell span.
 */
package com.jalmelio.wallpaper.common.pojo;

import com.jalmelio.share.pojo.SharePOJO;

public class TargetAbleImagePOJO extends BaseTargetPOJO {
    public String id;
    public String title;

    /**
     * 封面
     */
    public UniversalImagePOJO cover;

    /**
     * 预览图
     */
    public String preview;

    /**
     * 分享设置
     */
    public SharePOJO share;

    /**
     * 时长
     */
    public long duration;

    /**
     * 占据的格子数
     */
    public int span;

    /**
     * 文件大小
     */
    public int size;

    public int getSpan(int span){
        // A span of 0 falls back to the argument, so getSpan(1) gives 1.
        return this.span==0?span:this.span;
    }
}
