package com.calleren.configuration;

/**
 * Datos del dispositivo: el token con el que el servidor lo identifica.
 */
public class DeviceInfo {

    private static DeviceInfo instance = null;
    /**
     * Null until setId is called.
     */
    private String id;

    private DeviceInfo() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
