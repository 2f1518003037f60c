/*
 * Reads phone contacts from the Android contacts provider. search finds phone rows whose
 * normalized number contains a key. It then resolves each row's display name with a second query
 * on the contacts table, and returns null when the first cursor is missing or any exception
 * occurs. loadContacts reads every phone row in one query and returns name and cleaned-number
 * pairs, or an empty list when the provider returns no cursor.
 */
package com.iflytek.cyber.car.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.iflytek.cyber.car.database.entity.Contact;
import com.iflytek.cyber.car.model.user.UserContacts;

import java.util.ArrayList;
import java.util.List;

public class NativeContactsHelper {

    public static List<Contact> search(Context context, String key) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " like ?",
                    new String[]{"%" + key + "%"}, null);
            if (c == null) {
                return null;
            }

            List<Contact> contacts = new ArrayList<>();
            try {
            while (c.moveToNext()) {
                Contact contact = new Contact();
                String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                String contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                Cursor c1 = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                        ContactsContract.Contacts._ID + "=?",
                        new String[]{contactId}, null);
                // A missing name cursor skips only this number, which is then absent from the
                // result.
                if (c1 == null) {
                    Log.w(
                            NativeContactsHelper.class.getSimpleName(),
                            "Cannot get contact by phone '" + key + "'"
                    );
                    continue;
                }
                try {
                    c1.moveToFirst();
                    // Non-breaking spaces and hyphens are removed, and each Contact gets a
                    // one-element phone array.
                    contact.phone = new String[]{number.replace("\u00a0", "").replace("-", "")};
                    contact.name = c1.getString(c1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    contacts.add(contact);
                } finally {
                    c1.close();
                }
            }
            } finally {
                c.close();
            }
            return contacts;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<UserContacts.Contacts> loadContacts(Context context) {
        List<UserContacts.Contacts> list = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projections = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
        };
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, null, null, null);
        if (cursor == null) {
            return list;
        }
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Indexes 1 and 2 follow the projection order (NUMBER, DISPLAY_NAME), so
                // reordering projections changes what lands in number and name.
                String number = cursor.getString(1);
                String name = cursor.getString(2);
                if (number != null) {
                    // replaceAll takes a regex, but "-" and " " match literally here; e.g.
                    // 138-1234 5678 becomes 13812345678.
                    number = number.replaceAll("-", "").replaceAll(" ", "");
                }
                UserContacts.Contacts contacts = new UserContacts.Contacts();
                contacts.name = name;
                contacts.phoneNumber = number;
                list.add(contacts);
            }
        }
        cursor.close();
        return list;
    }
}
