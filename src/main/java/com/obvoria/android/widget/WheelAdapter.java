package com.obvoria.android.widget;

/**
 * 轮子视图的适配器接口。
 */
public interface WheelAdapter {
    /**
     * 获取项目计数
     * @return 项目数量
     */
    public int getItemsCount();
    
    /**
     * 获取最大条目长度。
     * @return 最大长度
     */
    public int getMaximumLength();

    /**
     * 获取项目
     * @param index 项目索引
     * @return 项目或null的文本
     */
    public String getItem(int index);
}
