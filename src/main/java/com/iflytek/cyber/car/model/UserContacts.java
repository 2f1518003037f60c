/*
 * Holds a list of Contacts, each a name and phone number. The outer toString prints the list
 * through each Contacts' own toString.
 */
package com.iflytek.cyber.car.model;

import java.util.List;

public class UserContacts {

    public List<Contacts> contacts;

    @Override
    public String toString() {
        return "UserContacts{" +
                "contacts=" + contacts +
                '}';
    }

    public static class Contacts {
        public String name;
        public String phoneNumber;

        @Override
        public String toString() {
            return "Contacts{" +
                    "name='" + name + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    '}';
        }
    }
}
