/*
 * Maps Bookmark objects to rows of the BOOKMARK table for greenDAO. The static methods create or
 * drop the table, the two bindValues methods write an entity into statement parameters 1–4, and
 * the read methods rebuild entities from cursor columns starting at an offset. The column order
 * _id, NAME, URL, UI_TYPE is shared by the DDL, the Properties ordinals, the bind indices and the
 * cursor reads, so a column change must touch all of them together. BookmarkDaoSession builds the
 * instance from its own cloned config.
 */
package tg.zhibodi.browser.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;

public class BookmarkDao extends AbstractDao<Bookmark, Long> {

	public static final String TABLENAME = "BOOKMARK";

	/**
	 * Each ordinal is the column's position within the entity's cursor columns (read at offset +
	 * ordinal) and one less than its bind index.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class,
				"id", true, "_id");
		public final static Property Name = new Property(1,
				String.class, "name", false, "NAME");
		public final static Property Url = new Property(2, String.class,
				"url", false, "URL");
		public final static Property UiType = new Property(3,
				int.class, "uiType", false, "UI_TYPE");
	};

	public BookmarkDao(DaoConfig config,
			BookmarkDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db,
			boolean ifNotExists) {
		// With true the SQL reads CREATE TABLE IF NOT EXISTS "BOOKMARK" (...), so repeated calls
		// are harmless; with false SQLite fails the statement when the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\""
				+ TABLENAME + "\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," // 0: id
				+ "\"NAME\" TEXT," // 1: name
				+ "\"URL\" TEXT," // 2: url
				+ "\"UI_TYPE\" INTEGER NOT NULL );"); // 3: uiType
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db,
			boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "\"BOOKMARK\"";
		db.execSQL(sql);
	}

	/** Binds the entity's values to the statement. */
	@Override
	protected final void bindValues(DatabaseStatement stmt,
			Bookmark entity) {
		// Clearing first matters because null fields are skipped rather than bound, so a reused
		// statement would otherwise keep the previous entity's value in that slot; an unbound _id
		// stays NULL and AUTOINCREMENT assigns the key.
		stmt.clearBindings();

		Long id = entity.getId();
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
		// uiType is a primitive int, so it is bound every time, which fits the NOT NULL column.
		stmt.bindLong(4, entity.getUiType());
	}
	/** Binds the entity's values to the statement. */
	@Override
	protected final void bindValues(SQLiteStatement stmt,
			Bookmark entity) {
		// Same binding as the DatabaseStatement variant but on the raw Android statement; the two
		// bodies must stay identical.
		stmt.clearBindings();

		Long id = entity.getId();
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
	public Long readKey(Cursor cursor, int offset) {
		// offset is the index of this entity's first column in the cursor, and the key is that
		// first column.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** Reads an entity from the cursor. */
	@Override
	public Bookmark readEntity(Cursor cursor,
			int offset) {
		// uiType is read with getInt and no null check because its column is NOT NULL; the other
		// three columns map SQL NULL to Java null.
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

	/**
	 * Overwrites every field of an existing instance from the cursor, using the same column
	 * positions as the constructor form above.
	 */
	@Override
	protected void readEntity(Cursor cursor, Bookmark entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setUiType(cursor.getInt(offset + 3));
	}

	/** Stores the new row id as the entity's key. */
	@Override
	protected final Long updateKeyAfterInsert(
			Bookmark entity, long rowId) {
		// After an insert the database row id becomes the entity's id, so the object passed to
		// insert carries its new key.
		entity.setId(rowId);
		return rowId;
	}

	/** Returns the entity's key. */
	@Override
	public Long getKey(Bookmark entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean hasKey(Bookmark entity) {
		// A null id means the entity has not yet been given a key.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// true lets bookmark rows be updated in place.
		return true;
	}
}
