/*
 * Maps CeBean objects to the CE_BEAN SQLite table through greenDAO. bindValues writes fields into
 * insert and update statements by position, and readKey and the readEntity methods read them back
 * from a cursor starting at a given column offset. The Properties ordinals, the column order in
 * createTable, the bind indexes (ordinal plus one) and the cursor offsets must stay aligned.
 * querySingle and queryMinDate run caller-supplied raw SQL, and querySingle builds its result
 * through readBean, which expects a different column layout from readEntity.
 */
package com.telrara.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class CeBeanDao extends AbstractDao<CeBean, Long> {

	public static final String TABLENAME = "CE_BEAN";

	/**
	 * Properties of entity CeBean.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 is the primary key in the _id column; each ordinal equals the cursor column
		 * that readEntity reads, relative to the offset.
		 */
		public final static Property Id = new Property(0, Long.class, "id",
				true, "_id");
		public final static Property Uuid = new Property(1, String.class,
				"uuid", false, "UUID");
		public final static Property Emr = new Property(2, Integer.class,
				"emr", false, "EMR");
		public final static Property Hum = new Property(3, Integer.class,
				"hum", false, "HUM");
		public final static Property Temp = new Property(4, Integer.class,
				"temp", false, "TEMP");
		public final static Property Uvi = new Property(5, Integer.class,
				"uvi", false, "UVI");

		public final static Property Type = new Property(6, Integer.class,
				"type", false, "TYPE");
		public final static Property Time = new Property(7, Date.class, "time",
				false, "TIME");
	}

	public CeBeanDao(DaoConfig config) {
		super(config);
	}

	public CeBeanDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'CE_BEAN' (...),
		// so repeated calls do not fail.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE "
				+ constraint
				+ "'CE_BEAN' ("
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'UUID' TEXT NOT NULL ," + // 1: uuid
				"'EMR' INTEGER," + // 2: emr
				"'HUM' INTEGER," + // 3: hum
				"'TEMP' INTEGER," + // 4: temp
				"'UVI' INTEGER," + // 5: uvi
				"'TYPE' INTEGER," + // 6: type
				"'TIME' INTEGER NOT NULL );"); // 7: time
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "'CE_BEAN'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CeBean entity) {
		// Clearing first makes every field skipped below bind as NULL rather than keeping a value
		// from the previous entity.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// uuid and time are bound without a null check, matching their NOT NULL columns, so both
		// must be set before insert.
		stmt.bindString(2, entity.getUuid());

		Integer emr = entity.getEmr();
		if (emr != null) {
			stmt.bindLong(3, emr);
		}

		Integer hum = entity.getHum();
		if (hum != null) {
			stmt.bindLong(4, hum);
		}

		Integer temp = entity.getTemp();
		if (temp != null) {
			stmt.bindLong(5, temp);
		}

		Integer uvi = entity.getUvi();
		if (uvi != null) {
			stmt.bindLong(6, uvi);
		}

		Integer type = entity.getType();
		if (type != null) {
			stmt.bindLong(7, type);
		}
		// Time is stored as epoch milliseconds and rebuilt with new Date(long) when read.
		stmt.bindLong(8, entity.getTime().getTime());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public CeBean readEntity(Cursor cursor, int offset) {
		// Uses the constructor, so stored readings come back exactly as stored.
		CeBean entity = new CeBean(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.getString(offset + 1), // uuid
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // emr
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // hum
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // temp
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // uvi
				!cursor.isNull(offset + 6) ? cursor.getInt(offset + 6) : null, //type
				new Date(cursor.getLong(offset + 7)) // time
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, CeBean entity, int offset) {
		// Uses the setters, so readings are clamped as they load; a stored uvi of 5 comes back as
		// 10, and a hum of 0 as 1.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset
				+ 0));
		entity.setUuid(cursor.getString(offset + 1));
		entity.setEmr(cursor.isNull(offset + 2) ? null : cursor
				.getInt(offset + 2));
		entity.setHum(cursor.isNull(offset + 3) ? null : cursor
				.getInt(offset + 3));
		entity.setTemp(cursor.isNull(offset + 4) ? null : cursor
				.getInt(offset + 4));
		entity.setUvi(cursor.isNull(offset + 5) ? null : cursor
				.getInt(offset + 5));
		entity.setType(!cursor.isNull(offset + 6) ? cursor.getInt(offset + 6)
				: null);
		entity.setTime(new Date(cursor.getLong(offset + 7)));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(CeBean entity, long rowId) {
		// The rowid returned by the insert is the value of the INTEGER PRIMARY KEY _id column, so
		// it becomes the entity id.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(CeBean entity) {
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

	/** 查询某条数据. */
	public CeBean querySingle(String sql) {

		// The SQL runs with no bind arguments; its first five columns must be emr, hum, temp, uvi
		// and type in that order, because readBean reads positions 0 to 4.
		final Cursor cursor = db.rawQuery(sql, null);
		return loadSingle(cursor);
	}

	/** 查询结果第一列的时间，无结果时为当前时间 */
	public Date queryMinDate(String sql) {
		// Column 0 of the first row is read as milliseconds; no row, a null cursor or a value of 0
		// or less yields the current time.
		long time = 0;
		Date date = null;

		final Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				time = cursor.getLong(0);
			cursor.close();
		}
		if (time > 0)
			date = new Date(time);
		else
			date = new Date();

		return date;
	}

	/** Reads the entity of the last row and closes the cursor. */
	private CeBean loadSingle(Cursor cursor) {
		// The cursor is closed even if reading a row throws.
		try {
			return loadSingleByCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	/** Reads all rows and returns the entity of the last one, or null if empty. */
	private CeBean loadSingleByCursor(Cursor cursor) {
		final int count = cursor.getCount();
		CeBean entity = null;
		if (cursor.moveToFirst()) {
			// The identity scope is locked and sized for all rows while the loop runs, and
			// unlocked in finally.
			if (identityScope != null) {
				identityScope.lock();
				identityScope.reserveRoom(count);
			}
			try {
				// Each row replaces entity, so a three-row result returns the third and an empty
				// cursor returns null.
				do {
					entity = loadCurrent(cursor, false);
				} while (cursor.moveToNext());
			} finally {
				if (identityScope != null) {
					identityScope.unlock();
				}
			}
		}

		return entity;
	}

	/** Loads current row into entity. Does not move position. */
	private CeBean loadCurrent(Cursor cursor, boolean lock) {
		// Always reads from column 0, whatever the cursor's position offset elsewhere.
		return readBean(cursor, 0);
	}

	private CeBean readBean(Cursor cursor, int offset) {
		// Only the five readings come from the cursor; id is set to 0 and time to null, and the
		// constructor leaves the readings unclamped.
		CeBean entity = new CeBean(
				0L, // id
				"", // uuid
				(cursor.isNull(offset + 0)) ? null : (cursor.getInt(offset + 0)), // emr
				(cursor.isNull(offset + 1)) ? null : (cursor.getInt(offset + 1)), // hum
				(cursor.isNull(offset + 2)) ? null : (cursor.getInt(offset + 2)), // temp
				(cursor.isNull(offset + 3)) ? null : (cursor.getInt(offset + 3)), // uvi
				(cursor.isNull(offset + 4)) ? null : (cursor.getInt(offset + 4)), // type
				null // time
		);
		attachEntity(entity);
		return entity;
	}

}
