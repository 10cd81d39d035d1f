package tg.zhibodi.browser.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.a.a.c_2;
import org.greenrobot.a.g;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;

/**
 * Reads and writes Bookmark rows of the BOOKMARK table, keyed by the Long id in column _id.
 */
public class BookmarkDao extends org.greenrobot.a.a_2<Bookmark, Long> {

	public static final String TABLENAME = "BOOKMARK";

	public static class Properties {
		/**
		 * The first argument of each property is its column position; it must match the column
		 * order in createTable and the cursor offsets in the read methods.
		 */
		public final static g Id = new g(0, Long.class,
				"id", true, "_id");
		public final static g Name = new g(1,
				String.class, "name", false, "NAME");
		public final static g Url = new g(2, String.class,
				"url", false, "URL");
		public final static g UiType = new g(3,
				int.class, "uiType", false, "UI_TYPE");
	};

	public BookmarkDao(org.greenrobot.a.c.a_2 config,
			BookmarkDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(org.greenrobot.a.a.a_2 db,
			boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// AUTOINCREMENT keeps ids from being reused after deletes; UI_TYPE is NOT NULL because
		// uiType is an int and is always bound.
		db.a("CREATE TABLE " + constraint + "\""
				+ TABLENAME + "\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," // 0: id
				+ "\"NAME\" TEXT," // 1: name
				+ "\"URL\" TEXT," // 2: url
				+ "\"UI_TYPE\" INTEGER NOT NULL );"); // 3: uiType
	}

	/** Drops the underlying database table. */
	public static void dropTable(org.greenrobot.a.a.a_2 db,
			boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "\"BOOKMARK\"";
		db.a(sql);
	}

	/** Binds the entity's values to the statement. */
	@Override
	protected final void a(c_2 stmt,
			Bookmark entity) {
		stmt.c();

		Long id = entity.getId();
		if (id != null) {
			stmt.a(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.a(2, name);
		}

		String url = entity.getUrl();
		if (url != null) {
			stmt.a(3, url);
		}
		stmt.a(4, entity.getUiType());
	}
	/** Binds the entity's values to the statement. */
	@Override
	protected final void a(SQLiteStatement stmt,
			Bookmark entity) {
		// Clearing first makes a null field go in as NULL instead of keeping the value bound for
		// an earlier entity.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves parameter 1 unbound, so SQLite assigns the next AUTOINCREMENT id.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}

		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(3, url);
		}
		stmt.bindLong(4, entity.getUiType());
	}
	/** Reads the key from the cursor. */
	@Override
	public Long b(Cursor cursor, int offset) {
		// A NULL key comes back as null rather than 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** Reads an entity from the cursor. */
	@Override
	public Bookmark a(Cursor cursor,
			int offset) {
		// Columns are read relative to offset, so with offset 4 the id is read from column 4 and
		// uiType from column 7.
		Bookmark entity = new Bookmark(
				cursor.isNull(offset + 0) ? null
						: cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null
						: cursor.getString(offset + 1), // name
				cursor.isNull(offset + 2) ? null
						: cursor.getString(offset + 2), // url
				cursor.getInt(offset + 3) // uiType
		);
		return entity;
	}

	/** Stores the new row id as the entity's key. */
	@Override
	protected final Long a(
			Bookmark entity, long rowId) {
		// Writing the row id back lets the caller's object carry its key after the insert.
		entity.setId(rowId);
		return rowId;
	}

	/** Returns the entity's key. */
	@Override
	public Long f(Bookmark entity) {
		// A null entity yields a null key instead of throwing.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected final boolean g() {
		return true;
	}
}
