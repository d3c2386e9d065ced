/*
 * The owner hands a child a listener for reporting numeric status codes, and sends codes back down
 * through onParentEvent.
 */
package com.prisanex.generalrefreshview.load;

/**
 * @用途 状态的监听
 */
public class LoadContracts {
    //子孩子视图
    public interface ChildView {

        void setOnChildViewListener(EventListener listener);

        void onParentEvent(int event);

    }

    //给子视图添加监听
    public interface EventListener {
        void onEvent(int event);//初始化，加载中等事件

        void onEvent(int event, String message);//初始化，加载中等事件
    }
}
