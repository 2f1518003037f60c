package com.iflytek.cyber.car.observer.custom.template.post;

/**
 * Tells the cloud to end the current dialog session. It carries no data, so it is sent as
 * {"header":{"namespace":"Template","name":"EndSession"},"data":{}}.
 */
public class EndSessionEvent {
    private Header header = new Header("Template", "EndSession");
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
