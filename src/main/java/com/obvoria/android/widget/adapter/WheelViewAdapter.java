package com.obvoria.android.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮子视图的适配器接口
 */

public interface WheelViewAdapter {
	 /**
     * 返回此适配器将返回的项目数
     * 
     * @return 适配器中的项目计数
     */
    int getItemsCount();
    
    /**
     * 获取给定项目的视图
     * 
     * @param index 项目在视图中的位置
     * @param convertView 要重复使用的旧视图
     * @param parent 父视图callig此方法
     * @return 所选项目的视图
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 返回应该在第一个和最后一个项目非周期环绕位置显示的空项目。
     * 
     * @param convertView 要重复使用的旧视图
     * @param parent 父视图callig此方法
     * @return 空项目的视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 将新的数据集观察器注册到基础数据上
     * 
     * @param observer 要注册的{@link android.database.DataSetObserver}
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 取消注册
     * 
     * @param observer The {@link android.database.DataSetObserver} 注销；
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
