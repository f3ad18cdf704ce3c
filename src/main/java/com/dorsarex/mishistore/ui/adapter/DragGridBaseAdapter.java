package com.dorsarex.mishistore.ui.adapter;

/**  
 * @Package com.dorsarex.mishistore.ui.adapter
 * @Title: DragGridBaseAdapter
 * @Description: 重新排序适配器
 */
public interface DragGridBaseAdapter {
    /**
     * 重新排序
     *
     * @param oldPosition 旧位置
     * @param newPosition 新位置
     */
    void reorderItems(int oldPosition, int newPosition);

    /**
     * 设置某个item隐藏
     */
    void setHideItem(int hidePosition);
}
