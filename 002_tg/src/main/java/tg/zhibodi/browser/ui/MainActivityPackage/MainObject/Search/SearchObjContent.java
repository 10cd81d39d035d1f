/*
 * Holds a search's first page. data bundles the popular searches, the first batch of results, the
 * kinds they fall in and the page count. The caller uses the page count to decide whether to ask
 * for further pages, which arrive as SearchObjNextPage.
 */
package tg.zhibodi.browser.ui.MainActivityPackage.MainObject.Search;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.utils.http.BaseJavaBean;

/**
 * The first page of a search (getdata type 12).
 */
public class SearchObjContent extends BaseJavaBean {
    /**
     * Returned as stored, so a reply without "data" yields null here.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * hot: popular searches; list: the results (n is the name, id opens it); tp: the page count;
     * types: the kinds the results fall in.
     */
    public static class DataBean {
        /**
         * The page count covering this first page: tp 1 leaves nothing further to load, and tp 3
         * allows two more page requests.
         */
        private int tp;
        /**
         * The three lists start empty for an instance built with its initializers, so callers
         * iterating a freshly made DataBean get no items instead of null.
         */
        private List<HotBean> hot = new ArrayList<HotBean>();
        private List<ListBean> list = new ArrayList<ListBean>();
        private List<TypesBean> types = new ArrayList<TypesBean>();

        public int getTp() {
            return tp;
        }

        public List<HotBean> getHot() {
            return hot;
        }

        public List<ListBean> getList() {
            return list;
        }

        public List<TypesBean> getTypes() {
            return types;
        }

        public static class HotBean {
            private String n;

            public String getN() {
                return n;
            }
        }

        public static class ListBean {
            private String n;
            private String id;

            /**
             * The explicit no-argument constructor and the setters let result entries be built or
             * refilled in code as well as by Gson.
             */
            public ListBean() {
            }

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

        public static class TypesBean {
            private String n;

            public String getN() {
                return n;
            }
        }
    }
}
