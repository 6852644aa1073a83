/*
 * Maps ReportBean to a five-column row. createTable defines the columns, bindValues fills an
 * insert or update statement, and readKey and the readEntity pair read a cursor row in the same
 * column order. TIME, RECORD and FLAG are NOT NULL, so they are bound and read without null
 * checks, while id and uuid may be null. updateKeyAfterInsert copies the new row id onto the
 * entity.
 */
package com.telrara.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * greenDAO access object for the REPORT_BEAN table, keyed by the Long _id column.
 */
public class ReportBeanDao extends AbstractDao<ReportBean, Long> {

    public static final String TABLENAME = "REPORT_BEAN";

    /**
     * Properties of entity ReportBean.<br/>
     * Ordinals equal the column positions in createTable, bindValues and readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Time = new Property(2, Date.class, "time", false, "TIME");
        public final static Property Record = new Property(3, int.class, "record", false, "RECORD");
        public final static Property Flag = new Property(4, int.class, "flag", false, "FLAG");
    }

    public ReportBeanDao(DaoConfig config) {
        super(config);
    }

    public ReportBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes creating an existing table a no-op.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIME is stored as epoch milliseconds and is NOT NULL: a null time throws in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "'REPORT_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'TIME' INTEGER NOT NULL ," + // 2: time
                "'RECORD' INTEGER NOT NULL ," + // 3: record
                "'FLAG' INTEGER NOT NULL );"); // 4: flag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REPORT_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ReportBean entity) {
        // Clears old bindings so an unset uuid or id binds as NULL, not as the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        // Binding goes from one to five, one more than each Property ordinal; for example, TIME
        // has ordinal 2 and is bound at index 3.
        stmt.bindLong(3, entity.getTime().getTime());
        // record and flag are primitive ints, so they are bound directly with no null case.
        stmt.bindLong(4, entity.getRecord());
        stmt.bindLong(5, entity.getFlag());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column sits at offset, the first of this entity's columns in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ReportBean readEntity(Cursor cursor, int offset) {
        ReportBean entity = new ReportBean();
        readEntity(cursor, entity, offset);
        // Both readEntity forms share one mapping from cursor to fields.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReportBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No isNull checks here, since TIME, RECORD and FLAG are NOT NULL in the table.
        entity.setTime(new Date(cursor.getLong(offset + 2)));
        entity.setRecord(cursor.getInt(offset + 3));
        entity.setFlag(cursor.getInt(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ReportBean entity, long rowId) {
        // Puts the SQLite row id on the entity so later updates and deletes target this row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ReportBean entity) {
        // Null for an entity that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update() change stored reports, such as their flag.
        return true;
    }
}
