/*
 * Entry point for the bookmark schema at version 2, holding only BookmarkDao. The constructor
 * registers BookmarkDao's config, and each newSession call hands the resulting config map to a new
 * BookmarkDaoSession, which clones it. The open helpers create the table when the database file is
 * first made; DevOpenHelper handles any version change by dropping the table and creating it
 * empty, so stored bookmarks are lost. Callers open a database through a helper, wrap it in this
 * master, then take sessions.
 */
package tg.zhibodi.browser.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class BookmarkDaoMaster extends AbstractDaoMaster {
    /**
     * The Schema version.
     */
    public static final int SCHEMA_VERSION = 2;

    public static void createAllTables(Database db, boolean ifNotExists) {
        BookmarkDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        BookmarkDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /** Creates the tables. */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only for a newly created database, where
            // the table cannot exist yet.
            createAllTables(db, false);
        }
    }

    /**
     * Drops all tables on upgrade and creates them again.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /** Upgrades the schema. */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so a missing table does not fail the upgrade; onCreate then
            // rebuilds it with no rows.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public BookmarkDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public BookmarkDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // This registration fills daoConfigMap, which BookmarkDaoSession reads and clones.
        registerDaoClass(BookmarkDao.class);
    }


    public BookmarkDaoSession newSession() {
        // Uses the Session identity scope by default; the overload below lets the caller choose
        // another.
        return new BookmarkDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public BookmarkDaoSession newSession(IdentityScopeType type) {
        return new BookmarkDaoSession(db, type, daoConfigMap);
    }
}
