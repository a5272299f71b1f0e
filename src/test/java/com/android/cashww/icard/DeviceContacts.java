/*
 * An in-memory SQLite database stands in for a contacts provider. onCreate builds raw_contacts and
 * data tables, plus a data_v view that gives each data row its raw contact's contact_id. Queries
 * on a URI ending in "data" read that view, and every other query reads raw_contacts. Inserts,
 * updates and deletes go straight to the table named by the URI's last segment.
 */
package com.android.cashww.icard;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's contacts for the tests (Robolectric has no contacts provider): raw contacts and
 * their data rows, under the names ContactsContract gives them; a raw contact is its own contact.
 */
public class DeviceContacts extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // With a null path the database lives only in memory, so every new provider instance
        // starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
        // The inner join drops data rows whose raw_contact_id matches no raw contact, so queries
        // never return them.
        db.execSQL("CREATE VIEW data_v AS SELECT data.*, contact_id FROM data"
                + " JOIN raw_contacts ON raw_contact_id = raw_contacts._id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Any last segment other than "data" falls back to raw_contacts, so a misspelt path still
        // queries raw contacts.
        String table = uri.getLastPathSegment().equals("data") ? "data_v" : "raw_contacts";
        return db.query(table, projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The last segment must name a real table ("raw_contacts" or "data"); if the insert fails,
        // SQLite returns -1 and that is appended to the URI.
        long id = db.insert(uri.getLastPathSegment(), "_id", values);
        // Runs after every insert, data rows included, and copies _id into any raw contact still
        // lacking a contact_id.
        db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE contact_id IS NULL");
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(uri.getLastPathSegment(), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(uri.getLastPathSegment(), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
