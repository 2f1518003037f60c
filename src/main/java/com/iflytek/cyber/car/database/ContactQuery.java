/*
 * Reads the device contacts provider and turns its rows into Contact objects for the local
 * database. getContactListSinceTime gathers the contacts changed after a timestamp, with their
 * cleaned, de-duplicated phone numbers. isLatestUpdateTime runs the same timestamp filter but only
 * counts the rows. getSimplifyContactList returns names only. Each method opens and closes its own
 * cursors, and needs the app to be allowed to read contacts.
 */
package com.iflytek.cyber.car.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.iflytek.cyber.car.database.entity.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ContactQuery {

    /**
     * Returns only contacts whose last-updated timestamp is strictly greater than updateTime.
     * Passing 0 fetches every contact with a nonzero timestamp.
     */
    static List<Contact> getContactListSinceTime(Context context, long updateTime) {
        List<Contact> allContacts = new ArrayList<>();

        ContentResolver resolver = context.getContentResolver();
        Cursor contactCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?",
                new String[] { String.valueOf(updateTime) }, null, null);
        // The provider can return a null cursor, and then this returns an empty list, not null.
        if (contactCursor == null) {
            return allContacts;
        }

        while (contactCursor.moveToNext()) {
            String contactName = contactCursor.getString(contactCursor.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME));
            // Contacts with a null or empty display name are skipped, so every returned Contact
            // has a name.
            if (TextUtils.isEmpty(contactName)) {
                continue;
            }

            String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
            // A second query per contact fetches its phone rows, so cost grows with the number of
            // changed contacts. A null cursor drops that contact entirely.
            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
            if (phoneCursor == null) {
                continue;
            }

            Contact contact = new Contact();
            contact.updateTime = contactCursor.getLong(contactCursor.getColumnIndex(
                    ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
            // The array is sized to the raw row count as an upper bound. Slots left after
            // de-duplication stay null until the trim below.
            contact.phone = new String[phoneCursor.getCount()];
            contact.name = contactName;
            int i = 0;
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.DATA1));
                // Strips dashes and spaces, so "138-0000 0000" and "13800000000" become the same
                // string and count as one number.
                phoneNumber = phoneNumber.replace("-", "");
                phoneNumber = phoneNumber.replace(" ", "");

                boolean hasExistingPhone = false;
                // Unfilled slots are null, and equals(null) is false, so scanning the whole array
                // compares only against numbers already stored.
                for (String contactPhone : contact.phone) {
                    if (phoneNumber.equals(contactPhone)) {
                        hasExistingPhone = true;
                        break;
                    }
                }

                if (!hasExistingPhone) {
                    contact.phone[i] = phoneNumber;
                    i++;
                }
            }

            // Trims to the i distinct numbers. For example, 3 rows that clean to 2 different
            // numbers give a length-2 array. A contact with no phone rows is still added, with an
            // empty array.
            contact.phone = Arrays.copyOf(contact.phone, i);
            allContacts.add(contact);
            phoneCursor.close();
        }

        contactCursor.close();
        return allContacts;
    }

    /**
     * Returns true when no contact is newer than currentUpdateTime, or when the provider gives no
     * cursor. Callers can use it to skip a full sync.
     */
    static boolean isLatestUpdateTime(Context context, long currentUpdateTime) {
        ContentResolver resolver = context.getContentResolver();
        Cursor contactCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?",
                new String[] { String.valueOf(currentUpdateTime) }, null, null);
        if (contactCursor == null) {
            return true;
        }
        int count = contactCursor.getCount();
        contactCursor.close();
        return count == 0;
    }

    /**
     * Projects only DISPLAY_NAME, so phone, updateTime and pinyinWords stay at their Contact
     * defaults.
     */
    static List<Contact> getSimplifyContactList(Context context) {
        List<Contact> allContacts = new ArrayList<>();

        ContentResolver resolver = context.getContentResolver();
        Cursor contactCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null, null);
        if (contactCursor == null) {
            return allContacts;
        }

        while (contactCursor.moveToNext()) {
            String contactName = contactCursor.getString(contactCursor.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME));
            if (TextUtils.isEmpty(contactName)) {
                continue;
            }

            Contact contact = new Contact();
            contact.name = contactName;
            allContacts.add(contact);
        }

        contactCursor.close();
        return allContacts;
    }

}
