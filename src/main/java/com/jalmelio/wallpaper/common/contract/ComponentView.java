/*
 * Two callback interfaces link a parent view with its child views. The child gets its Parent
 * through setOnChildViewListener and reports events up by id, with or without data. The parent
 * pushes events down by type.
 */
package com.jalmelio.wallpaper.common.contract;

/**
 * 组件交互的接口
 */

public class ComponentView {

    // 父节点接口
    public interface Parent {
        // 收到子View的通知
        void onEvent(int id);
        void onEvent(int id, Object data);
    }

    public interface Child {
        // 子View初始化的时候调用
        void setOnChildViewListener(ComponentView.Parent parentView);
        // 接收父View的通知
        void onParentEvent(int type);
    }
}
