package com.iflytek.cyber.car.ui.adapter;

/**
 * 横幅列表的 Adapter：横幅条目也是歌单（封面和名称），与分组里的横向列表显示方式相同，
 * 由 setItems(List<Song>) 设置数据
 */
public class BannerAdapter extends GroupItemAdapter {
}
