/*
 * Empty IServiceSendMsg with no fields or methods; only its class tells it apart.
 */
package com.dalrevex.sdk.service.servicesend;

public class DisConnectSendMsg implements IServiceSendMsg {
}
