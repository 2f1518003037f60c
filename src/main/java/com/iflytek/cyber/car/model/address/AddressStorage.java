/*
 * Process-wide holder, reached through get(), of an address list plus home and company entries.
 * setAddresses replaces everything at once, and updateHomeOrCompanyAddress changes one slot by
 * alias. clearAddress empties everything and drops the instance, so the next get() builds a fresh
 * one.
 */
package com.iflytek.cyber.car.model.address;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressStorage {

    private static final String HOME_ALIAS = "家";
    private static final String COMPANY_ALIAS = "公司";
    private static volatile AddressStorage sInstance;

    private List<Address> addresses;
    private Address homeAddress;
    private Address companyAddress;

    private AddressStorage() {
        addresses = new ArrayList<>();
    }

    /**
     * Creates the instance on the first call, or on the first call after clearAddress.
     */
    public static AddressStorage get() {
        if (sInstance == null) {
            sInstance = new AddressStorage();
        }
        return sInstance;
    }

    /**
     * Copies the given elements into the held list, so later edits to the argument do not show
     * here. A null list throws from addAll after clear has already emptied the stored list.
     */
    public void setAddresses(List<Address> addresses, Address home, Address company) {
        this.addresses.clear();
        this.addresses.addAll(addresses);
        homeAddress = home;
        companyAddress = company;
    }

    /**
     * Returns the held list itself, so callers' edits change the stored addresses.
     */
    public List<Address> getAddresses() {
        return addresses;
    }

    public Address getHomeAddress() {
        return homeAddress;
    }

    public Address getCompanyAddress() {
        return companyAddress;
    }

    /**
     * Only an alias exactly equal to HOME_ALIAS or COMPANY_ALIAS replaces a slot. The list is not
     * touched, and null or any other alias does nothing.
     */
    public void updateHomeOrCompanyAddress(Address address) {
        if (address == null) {
            return;
        }
        if (TextUtils.equals(HOME_ALIAS, address.alias)) {
            homeAddress = address;
        } else if (TextUtils.equals(COMPANY_ALIAS, address.alias)) {
            companyAddress = address;
        }
    }

    public void clearAddress() {
        addresses.clear();
        homeAddress = null;
        companyAddress = null;
        sInstance = null;
    }
}
