/*
 * Request body with three private strings that are set through setters and have no getters; each
 * stays null until its setter is called.
 */
package com.iflytek.cyber.car.model.version;

/**
 * 上报连接的蓝牙设备、手机型号与系统版本
 */
public class DeviceRequest {
    private String bluetooth;
    private String phone;
    private String system;

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSystem(String system) {
        this.system = system;
    }
}
