/*
 * Wraps a list of contacts, each a name and phone number, with readable toString output for
 * logging.
 */
package com.iflytek.cyber.car.model.user;

import java.util.List;

public class UserContacts {
    public List<Contacts> contacts;

    public static class Contacts {
        public String name;
        public String phoneNumber;

        /**
         * Prints a null name or number as "null" inside the quotes.
         */
        @Override
        public String toString() {
            return "Contacts{" +
                    "name='" + name + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    '}';
        }
    }

    /**
     * Delegates to the list's own toString, so each entry appears in Contacts{...} form.
     */
    @Override
    public String toString() {
        return "UserContacts{" +
                "contacts=" + contacts +
                '}';
    }
}
