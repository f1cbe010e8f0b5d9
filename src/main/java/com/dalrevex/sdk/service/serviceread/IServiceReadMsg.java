package com.dalrevex.sdk.service.serviceread;

/**
 * 发往设备或服务的消息
 */
public interface IServiceReadMsg {
}
