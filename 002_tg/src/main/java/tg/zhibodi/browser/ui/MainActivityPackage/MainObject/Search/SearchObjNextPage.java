/*
 * Holds one further page of search results: only the result list, with no popular searches, kinds
 * or page count. The paging limits therefore come from the first page's SearchObjContent.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * A further page of a search (getdata type 13).
 */
public class SearchObjNextPage extends BaseJavaBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list = new ArrayList<ListBean>();

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Has the same n and id fields as SearchObjContent's ListBean but is a separate type.
         * Appending a next page to the first page's list therefore means building new entries
         * through those setters.
         */
        public static class ListBean {
            private String n;
            private String id;

            public String getN() {
                return n;
            }

            public void setN(String n) {
                this.n = n;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }
}
