/*
 * Holds a list of Address objects, and toString prints each through Address.toString.
 */
package com.iflytek.cyber.car.model.address;

import java.util.List;

public class UserAddress {

    public List<Address> addresses;

    @Override
    public String toString() {
        return "UserAddress{" +
                "addresses=" + addresses +
                '}';
    }

}
