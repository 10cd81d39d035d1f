/*
 * Per-session holder of one BookmarkDao, built from a private copy of the master's config so this
 * session's identity scope is kept apart from other sessions.
 */
package tg.zhibodi.browser.core.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;

public class BookmarkDaoSession extends AbstractDaoSession {

    private final DaoConfig bookmarkDaoConfig;

    private final BookmarkDao bookmarkDao;

    public BookmarkDaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps each session's identity scope separate; if BookmarkDao were not
        // registered, get would return null and this line would throw NullPointerException.
        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(identityScopeType);

        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);

        registerDao(Bookmark.class, bookmarkDao);
    }

    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

}
