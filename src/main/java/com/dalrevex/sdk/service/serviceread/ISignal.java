/*
 * One command for the service; getSignal returns its text, and ServiceEngine.sendDataToService
 * hands it to SocketManager.sendData.
 */
package com.dalrevex.sdk.service.serviceread;

public interface ISignal {
    String getSignal();
}
