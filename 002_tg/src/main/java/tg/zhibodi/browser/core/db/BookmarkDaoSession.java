package tg.zhibodi.browser.core.db;

import java.util.Map;

import org.greenrobot.a.b.d_2;
import org.greenrobot.a.c_2;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Bookmark;

public class BookmarkDaoSession extends c_2 {

    private final org.greenrobot.a.c.a_2 bookmarkDaoConfig;

    private final BookmarkDao bookmarkDao;

    public BookmarkDaoSession(org.greenrobot.a.a.a_2 db, d_2 identityScopeType, Map<Class<? extends org.greenrobot.a.a_2<?, ?>>, org.greenrobot.a.c.a_2> daoConfigMap) {
        super(db);

        // Throws a NullPointerException if the master never registered BookmarkDao.class.
        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).a();
        bookmarkDaoConfig.a(identityScopeType);

        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);

        // Registers the DAO under the Bookmark entity class.
        a(Bookmark.class, bookmarkDao);
    }

    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

}
