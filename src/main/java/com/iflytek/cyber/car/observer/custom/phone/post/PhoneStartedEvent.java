package com.iflytek.cyber.car.observer.custom.phone.post;

/**
 * Tells the cloud that the call asked for by a Dial directive has been placed.
 * Serialized with Gson as {"header":{"namespace":"Phone","name":"PhoneStarted"},"data":{...}}.
 */
public class PhoneStartedEvent {
    private Header header = new Header("Phone", "PhoneStarted");
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Header {
        private String namespace;
        private String name;

        Header(String namespace, String name) {
            this.namespace = namespace;
            this.name = name;
        }
    }

    public static class Data {
        private String number;
        private String token;

        public void setNumber(String number) {
            this.number = number;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
