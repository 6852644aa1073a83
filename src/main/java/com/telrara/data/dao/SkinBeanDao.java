/*
 * Maps SkinBean objects to the SKIN_BEAN SQLite table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues writes an entity into an insert or update statement,
 * and the two readEntity overloads turn a cursor row back into one. The Properties ordinals, the
 * CREATE TABLE column order and every cursor offset share one layout, so they must change
 * together. Two extra helpers, querySingle and queryMinDate, run caller-supplied raw SQL and close
 * their cursors before returning.
 */
package com.telrara.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class SkinBeanDao extends AbstractDao<SkinBean, Long> {

    public static final String TABLENAME = "SKIN_BEAN";

    /**
     * Properties of entity SkinBean.<br/>
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key; each ordinal equals the column's position in
         * createTable and its cursor offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Nose = new Property(2, Integer.class, "nose", false, "NOSE");
        public final static Property Forehead = new Property(3, Integer.class, "forehead", false, "FOREHEAD");
        public final static Property Face = new Property(4, Integer.class, "face", false, "FACE");
        public final static Property Body = new Property(5, Integer.class, "body", false, "BODY");
        public final static Property Time = new Property(6, Date.class, "time", false, "TIME");
    }


    public SkinBeanDao(DaoConfig config) {
        super(config);
    }
    
    public SkinBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SKIN_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UUID' TEXT NOT NULL ," + // 1: uuid
                "'NOSE' INTEGER," + // 2: nose
                "'FOREHEAD' INTEGER," + // 3: forehead
                "'FACE' INTEGER," + // 4: face
                "'BODY' INTEGER," + // 5: body
                "'TIME' INTEGER NOT NULL );"); // 6: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SKIN_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SkinBean entity) {
        // Cleared first because statements are reused; any value skipped below, such as a null id
        // or region, is then bound as NULL rather than left over from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, so the AUTOINCREMENT key assigns one on insert; statement indices
        // are 1-based, so each is the property ordinal plus one.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, matching the NOT NULL UUID column.
        stmt.bindString(2, entity.getUuid());
 
        Integer nose = entity.getNose();
        if (nose != null) {
            stmt.bindLong(3, nose);
        }
 
        Integer forehead = entity.getForehead();
        if (forehead != null) {
            stmt.bindLong(4, forehead);
        }
 
        Integer face = entity.getFace();
        if (face != null) {
            stmt.bindLong(5, face);
        }
 
        Integer body = entity.getBody();
        if (body != null) {
            stmt.bindLong(6, body);
        }
        // Time is stored as epoch milliseconds, so a Date of 1000 ms is written as 1000; getTime()
        // is called without a null check, matching the NOT NULL TIME column.
        stmt.bindLong(7, entity.getTime().getTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the same layout be read when these columns start partway through a row; the
        // key is always at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SkinBean readEntity(Cursor cursor, int offset) {
        SkinBean entity = new SkinBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // nose
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // forehead
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // face
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // body
            new Date(cursor.getLong(offset + 6)) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SkinBean entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructor-based
        // overload, so a change to one must be mirrored in the other.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.getString(offset + 1));
        entity.setNose(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setForehead(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFace(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setBody(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTime(new Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SkinBean entity, long rowId) {
        // Copies the SQLite rowid into the entity after insert; with an INTEGER PRIMARY KEY column
        // the rowid is the _id value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SkinBean entity) {
        if(entity != null) {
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
    
    /**
     * Runs caller-supplied SQL with no bind arguments. The result columns must follow readBean's
     * layout, with nose, forehead, face and body at 0 to 3. The cursor is closed by loadSingle.
     */
    public SkinBean querySingle(String sql) {
    	Cursor cursor = db.rawQuery(sql, null);
    	return loadSingle(cursor);
    }
    
    /**
     * Reads column 0 of the first row as a millisecond timestamp. A null cursor, an empty result
     * or a value of 0 or less yields the current time; a value of 1000 gives new Date(1000).
     */
    public Date queryMinDate(String sql) {
    	Cursor cursor = db.rawQuery(sql, null);
    	long time = 0;
    	if ( null != cursor) {
    		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
    			int minColumn = 0;
    			time = cursor.getLong(minColumn);
    		}
    		cursor.close();
    	} 
    	return time>0?new Date(time):new Date();
    }
    
    /**
     * finally closes the cursor even when reading throws.
     */
    private SkinBean loadSingle(Cursor cursor) {
        try {
            return loadSingleCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    
    /**
     * Iterates every row and keeps only the last one read. With no rows, the freshly constructed
     * empty SkinBean is returned, never null.
     */
    private SkinBean loadSingleCursor(Cursor cursor) {
    	int count = cursor.getCount();
        SkinBean list = new SkinBean();
        if (cursor.moveToFirst()) {
            // While rows are read, the identity scope (if the session has one) is locked and
            // pre-sized to the row count; the finally block unlocks it.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                	list = loadCurrent(cursor, false);
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    private SkinBean loadCurrent(Cursor cursor, boolean lock) {
    	// The lock argument is not used; every row is read from offset 0.
    	return readBean(cursor, 0);
    }
    
    private SkinBean readBean(Cursor cursor, int offset) {
        // Only the four region columns come from the cursor. id is fixed at 0, uuid at an empty
        // string and time at null, so the result does not reflect a full table row.
        SkinBean entity = new SkinBean( //
        		0L, // id
                "",
                cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // nose
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // forehead
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // face
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // body
                null
        );
        // Passes the partial entity to AbstractDao's attach hook before returning it.
        attachEntity(entity);
        return entity;
    }
}
