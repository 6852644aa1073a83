/*
 * Maps UserBean to the USER_BEAN table for greenDAO: createTable and dropTable manage the schema,
 * bindValues writes a bean's fields into an insert or update statement, and readKey and readEntity
 * build beans back from cursor rows. Column order is the same in each of these, id first and then
 * the seven text fields in Properties order, so a new field must go at the same position in all of
 * them. After an insert, updateKeyAfterInsert stores the new row id in the bean.
 */
package com.telrara.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO access object for the USER_BEAN table, keyed by the Long _id column.
 */
public class UserBeanDao extends AbstractDao<UserBean, Long> {

    public static final String TABLENAME = "USER_BEAN";

    /**
     * Properties of entity UserBean.<br/>
     * Ordinals equal the column positions in createTable, bindValues and readEntity.
     */
    public static class Properties {
        /**
         * Id is the primary key (the true flag) stored in the _id column; the other properties are
         * plain TEXT columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property Sex = new Property(5, String.class, "sex", false, "SEX");
        public final static Property Professional = new Property(6, String.class, "professional", false, "PROFESSIONAL");
        public final static Property Birthday = new Property(7, String.class, "birthday", false, "BIRTHDAY");
    }

    public UserBeanDao(DaoConfig config) {
        super(config);
    }

    public UserBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS, so running it on a database
        // that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'EMAIL' TEXT," + // 2: email
                "'PASSWORD' TEXT," + // 3: password
                "'USERNAME' TEXT," + // 4: username
                "'SEX' TEXT," + // 5: sex
                "'PROFESSIONAL' TEXT," + // 6: professional
                "'BIRTHDAY' TEXT);"); // 7: birthday
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserBean entity) {
        // The statement is reused between entities, so old bindings are cleared first; otherwise a
        // null field would keep the value bound for the previous bean.
        stmt.clearBindings();
        String[] values = { entity.getUuid(), entity.getEmail(), entity.getPassword(),
                entity.getUsername(), entity.getSex(), entity.getProfessional(),
                entity.getBirthday() };

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so AUTOINCREMENT assigns a new key.
            stmt.bindLong(1, id);
        }
        // A null field stays unbound, which stores SQL NULL.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // SQLite parameters count from 1 and index 1 is the id, so values[0] (uuid) goes
                // to 2 and values[6] (birthday) to 8.
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Cursor columns count from 0 at offset, so the key is the first column of the entity's
        // range.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserBean readEntity(Cursor cursor, int offset) {
        UserBean entity = new UserBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProfessional(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthday(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserBean entity, long rowId) {
        // Copies the row id SQLite gave the new row into the bean, so a later insertOrReplace or
        // update of the same bean targets that row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
