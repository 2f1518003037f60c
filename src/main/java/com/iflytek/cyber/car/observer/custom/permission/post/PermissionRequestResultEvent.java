package com.iflytek.cyber.car.observer.custom.permission.post;

/**
 * Tells the cloud that a RequestPermission directive has been answered. It carries no data: every
 * POST_EVENT refreshes the custom context first, and that context already holds the permission
 * states. Sent as {"header":{"namespace":"Permission","name":"PermissionRequestResult"},"data":{}}.
 */
public class PermissionRequestResultEvent {
    private Header header = new Header("Permission", "PermissionRequestResult");
    private Data data = new Data();

    public static class Header {
        private String namespace;
        private String name;

        Header(String namespace, String name) {
            this.namespace = namespace;
            this.name = name;
        }
    }

    public static class Data {
    }
}
