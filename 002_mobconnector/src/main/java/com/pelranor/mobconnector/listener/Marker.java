package com.pelranor.mobconnector.listener;

// 空标记接口
public interface Marker {

}
