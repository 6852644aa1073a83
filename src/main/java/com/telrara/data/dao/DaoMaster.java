/*
 * Builds the greenDAO setup for six entity tables. createAllTables and dropAllTables walk the same
 * list of tables, the constructor registers each DAO class, and newSession hands out DaoSessions
 * over the shared database and config map. OpenHelper creates the tables on first open, and
 * DevOpenHelper rebuilds them from scratch on an upgrade.
 */
package com.telrara.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and their tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster; raising it makes DevOpenHelper
     * drop and recreate every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserBeanDao.createTable(db, ifNotExists);
        CeBeanDao.createTable(db, ifNotExists);
        SkinBeanDao.createTable(db, ifNotExists);
        ReportBeanDao.createTable(db, ifNotExists);
        LocationBeanDao.createTable(db, ifNotExists);
        FeedbackBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserBeanDao.dropTable(db, ifExists);
        CeBeanDao.dropTable(db, ifExists);
        SkinBeanDao.dropTable(db, ifExists);
        ReportBeanDao.dropTable(db, ifExists);
        LocationBeanDao.dropTable(db, ifExists);
        FeedbackBeanDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // ifNotExists is false because onCreate runs on a fresh database, where no table
            // exists yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade, so every stored row is lost. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            // Recreates the emptied tables through the same path as a fresh install.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each DAO class registered here gets its config in daoConfigMap, which newSession hands
        // to every DaoSession.
        registerDaoClass(UserBeanDao.class);
        registerDaoClass(CeBeanDao.class);
        registerDaoClass(SkinBeanDao.class);
        registerDaoClass(ReportBeanDao.class);
        registerDaoClass(LocationBeanDao.class);
        registerDaoClass(FeedbackBeanDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, the same row loads as the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose another identity scope instead of Session.
        return new DaoSession(db, type, daoConfigMap);
    }
}
