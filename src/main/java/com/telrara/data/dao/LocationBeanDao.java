/*
 * Maps LocationBean to a four-column row. createTable defines the columns, bindValues fills a
 * statement, and readKey and the readEntity pair read a cursor row in the same column order. Every
 * column is nullable, so each field is null-checked both when binding and when reading.
 * updateKeyAfterInsert puts the new row id on the entity.
 */
package com.telrara.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO access object for the LOCATION_BEAN table, keyed by the Long _id column.
 */
public class LocationBeanDao extends AbstractDao<LocationBean, Long> {

    public static final String TABLENAME = "LOCATION_BEAN";

    /**
     * Properties of entity LocationBean.<br/>
     * Ordinals equal the column positions in createTable, bindValues and readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
    }

    public LocationBeanDao(DaoConfig config) {
        super(config);
    }

    public LocationBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true turns creating an existing table into a no-op instead of an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'LOCATION_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'NAME' TEXT," + // 2: name
                "'ADDRESS' TEXT);"); // 3: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, a missing table makes the statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCATION_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LocationBean entity) {
        // Resets the statement so a null field is written as NULL and not as a previous entity's
        // leftover value.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound _id lets SQLite pick the next AUTOINCREMENT key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String address = entity.getAddress();
        // A null address stays unbound and is stored as NULL; the table allows it, as it does for
        // every column.
        if (address != null) {
            stmt.bindString(4, address);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Columns are read at offset plus their position, so the same mapping works when this
        // entity's columns do not start the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LocationBean readEntity(Cursor cursor, int offset) {
        LocationBean entity = new LocationBean();
        // Shares the field mapping with the overload that fills an existing entity.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocationBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Each column is null-checked, so a NULL comes back as a null field rather than an empty
        // string.
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LocationBean entity, long rowId) {
        // Stores the SQLite row id on the entity so it can be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LocationBean entity) {
        // Null for an entity not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update() on stored location rows.
        return true;
    }
}
