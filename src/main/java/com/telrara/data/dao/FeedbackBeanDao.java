/*
 * Maps FeedbackBean to a four-column row. createTable defines the columns; bindValues writes an
 * entity into an insert or update statement; readKey and the two readEntity methods read a cursor
 * row back. All of them use the same column order. After an insert, updateKeyAfterInsert stores
 * the new row id on the entity.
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
 * greenDAO access object for the FEEDBACK_BEAN table, keyed by the Long _id column.
 */
public class FeedbackBeanDao extends AbstractDao<FeedbackBean, Long> {

    public static final String TABLENAME = "FEEDBACK_BEAN";

    /**
     * Properties of entity FeedbackBean.<br/>
     * Ordinals equal the column positions in createTable, bindValues and readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Time = new Property(3, Date.class, "time", false, "TIME");
    }

    public FeedbackBeanDao(DaoConfig config) {
        super(config);
    }

    public FeedbackBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIME is stored as epoch milliseconds and is NOT NULL: a null time throws in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "'FEEDBACK_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'CONTENT' TEXT," + // 2: content
                "'TIME' INTEGER NOT NULL );"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEEDBACK_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedbackBean entity) {
        // Clears earlier bindings so that a null field binds as SQL NULL instead of a previous
        // entity's value.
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

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // Bound without a null check, unlike the columns above, to match the NOT NULL rule on
        // TIME.
        stmt.bindLong(4, entity.getTime().getTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is above 0 when other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FeedbackBean readEntity(Cursor cursor, int offset) {
        FeedbackBean entity = new FeedbackBean();
        // Delegates so both read paths share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedbackBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No isNull check here: the NOT NULL rule on TIME keeps a NULL out of the table.
        entity.setTime(new Date(cursor.getLong(offset + 3)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FeedbackBean entity, long rowId) {
        // Writes the SQLite row id back onto the entity so later updates and deletes find this
        // row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FeedbackBean entity) {
        if (entity != null) {
            // Null for an entity that has not been inserted yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update() rewrite stored feedback rows.
        return true;
    }
}
