package tg.zhibodi.browser.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.a.a.d_2;

/**
 * Schema holder for the single BOOKMARK table at version 2; raising SCHEMA_VERSION makes existing
 * databases run the upgrade, which in DevOpenHelper deletes every stored bookmark.
 */
public class BookmarkDaoMaster extends org.greenrobot.a.b_2 {
    /**
     * The Schema version.
     */
    public static final int SCHEMA_VERSION = 2;

    public static void createAllTables(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        BookmarkDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(org.greenrobot.a.a.a_2 db, boolean ifExists) {
        BookmarkDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends org.greenrobot.a.a.b_2 {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /** Creates the tables. */
        @Override
        public void a(org.greenrobot.a.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Without IF NOT EXISTS, the CREATE fails if the table is already there.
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
        public void a(org.greenrobot.a.a.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every upgrade, whatever the versions, drops the table and loses all bookmarks; IF
            // EXISTS keeps a missing table from failing the upgrade.
            dropAllTables(db, true);
            a(db);
        }
    }

    public BookmarkDaoMaster(SQLiteDatabase db) {
        // Wraps the plain SQLiteDatabase so both constructors share one path.
        this(new d_2(db));
    }

    public BookmarkDaoMaster(org.greenrobot.a.a.a_2 db) {
        super(db, SCHEMA_VERSION);
        // BookmarkDao.class is the key the session later uses to look up its config.
        a(BookmarkDao.class);
    }


    public BookmarkDaoSession newSession() {
        // Each call builds a new session with its own BookmarkDao.
        return new BookmarkDaoSession(a, org.greenrobot.a.b.d_2.Session, c);
    }
}
