/*
 * Shows a paged grid of more-match items from a MoreMatchInfoObject and opens the chosen item's
 * target on OK. setMatchInfo and the pageFrame field must be set before init. init drops null
 * items, prefixes image paths with the object's URL, then builds the pages. ItemPaginator splits
 * the filtered list into pages of columnCount × rowCount items, with one PageGridIconAdapter per
 * page, all bound to one TVPageGridView.
 */
package tg.zhibodi.browser.ui.MainActivityPackage;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.open.tv_widget.crypto.Analytics;
import com.open.tv_widget3.baseinterface.TVBaseAdapter;
import com.open.tv_widget3.baseinterface.TVKeyListener;
import com.open.tv_widget3.compoment.TVPageGridView;
import com.open.tv_widget3.config.GridConfig;

import java.util.ArrayList;
import java.util.List;

import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreItemObject;
import tg.zhibodi.browser.ui.MainActivityPackage.MainObject.MoreMatchInfoObject;
import tg.zhibodi.browser.ui.newactivity.BaseActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_BaseMatchActivity;
import tg.zhibodi.browser.ui.newactivity.ClsZbd_NewMatchActivity;
import tg.zhibodi.browser.ui.newactivity.Cls_Zbb_MatchInfoActivity;
import tg.zhibodi.browser.ui.newactivity.model.OpenPlatInfo;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser2.R;

public class MoreMatchGridFrame {
    public static String tagName="Main_DetailCateMore_GridView";
    private TVPageGridView gridView ;
    public Context context=null;
    public GridConfig pageFrame = null;
    /**
     * Holds the filtered item list that both the page adapters and onKeyOk read.
     */
    private ItemPaginator pageAdapter;
    private MoreMatchInfoObject matchInfo=null;
    public void setMatchInfo(MoreMatchInfoObject matchInfo){
        this.matchInfo=matchInfo;
    }


    public void init(Context context) {
        this.context = context;
        pageAdapter=new ItemPaginator();
        List<MoreItemObject> allItems=matchInfo.getItems();
        pageAdapter.items=new ArrayList<>();
        int newCount=0;
        for (int i=0;i<allItems.size();i++){
            MoreItemObject item=allItems.get(i);
            if (item!=null){
                // Image paths are rewritten in place on the objects taken from matchInfo.
                item.setImg(matchInfo.getURL()+item.getImg());
                item.setImg_up(matchInfo.getURL()+item.getImg_up());
                // 数量取非空项的个数
                pageAdapter.items.add(item);
                newCount++;
            }
        }
        // Null entries are left out of the paged list, so every index below count holds an item.
        // Example: [a, null, b, null] gives [a, b] and count 2.
        pageAdapter.count=newCount;
        initLayout();
    }
    private void initLayout() {
        initGrid();
    }
    private void initGrid() {
        gridView = (TVPageGridView) pageFrame.frame.findViewById(R.id.mainTVPageGridView);
        // Same gap calculation as the category grid: the width left after two margins and all item
        // widths is split over columnCount - 1 gaps, so columnCount must be above 1.
        int calcSpace = pageFrame.frame.positioner.width - pageFrame.horizontalSpacing * 2;
        calcSpace -= (pageFrame.itemWidth * pageFrame.columnCount);
        // 计算列间距
        pageFrame.horizontalSpacing = calcSpace / (pageFrame.columnCount - 1);
        // One page holds one full grid screen; for example, 4 columns by 2 rows give 8 items per
        // page.
        int pageCount=pageAdapter.setPageSize(pageFrame.columnCount*pageFrame.rowCount);
        ArrayList<TVBaseAdapter> pageBaseAdpaterList=new ArrayList<>();
        // With no items there are zero pages, and the adapter list stays empty.
        for (int i=0;i<pageCount;i++){
            pageBaseAdpaterList.add(new PageGridIconAdapter(context,pageAdapter.getPage(i),pageFrame.itemWidth,pageFrame.itemHeight));
        }
        // 绑定数据
        gridView.bindData(pageFrame, pageBaseAdpaterList);
        gridView.setTVOnKeyListener(new MoreMatchKeyListener());


    }

    class MoreMatchKeyListener implements TVKeyListener {
        @Override
        public boolean onKeyLeft(Object selectedPosition) {
            return gridView.isAtLeftColumn();
        }

        @Override
        public boolean onKeyRight(Object selectedPosition) {
            return gridView.isAtRightColumn();
        }

        @Override
        public boolean onKeyDown(Object selectedPosition) {
            // Down and up map to the grid's right and left moves, and their results are returned
            // unchanged.
            return gridView.tryMoveRight();

        }

        @Override
        public boolean onKeyUp(Object selectedPosition) {

            return gridView.tryMoveLeft();

        }

        @Override
        public boolean onKeyOk(Object selectedPosition) {
            int pos = Integer.parseInt(selectedPosition.toString());
            try {
                // pos indexes the whole filtered list, not one page's list, and it must parse as
                // an int before the try.
                MoreItemObject item = pageAdapter.items.get(pos);
                // Types 3 and 10 are not handled here and fall through to the upgrade toast.
                switch (item.getActivitytype()) {
                    case 1: {
                        Intent intent = new Intent(context,
                                ClsZbd_BaseMatchActivity.class);
                        intent.putExtra("activitytype", "3");
                        context.startActivity(intent);
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(context,
                                ClsZbd_BaseMatchActivity.class);
                        intent.putExtra("activitytype", "4");
                        context.startActivity(intent);
                        break;
                    }
                    case 4: {
                        Intent intent = new Intent(context,
                                ClsZbd_NewMatchActivity.class);
                        intent.putExtra("cateid", item.getCateid());
                        intent.putExtra("focusinedex", "1");
                        intent.putExtra("fristid", "-1");
                        intent.putExtra("secondid", "-1");
                        context.startActivity(intent);
                        break;
                    }
                    case 5: {// 地址
                        // Any data1 value is opened in the browser, with no check of its scheme.
                        BrowserUtils.openHomePage(context,item.getData1(),"",null,null);
                        break;
                    }
                    case 6: {
                        OpenPlatInfo open = new OpenPlatInfo();
                        open.launch((BaseActivity) context, "", 1, Integer.parseInt(item.getData1()),
                                null);
                        break;
                    }
                    case 7: {
                        // Needs exactly three ids separated by &; any other count opens nothing.
                        String[] ids = item.data1.split("&");
                        if (ids != null && ids.length == 3) {
                            Intent intent = new Intent(context,
                                    ClsZbd_NewMatchActivity.class);
                            intent.putExtra("cateid", ids[0]);
                            intent.putExtra("fristid", ids[1]);
                            intent.putExtra("secondid", ids[2]);
                            intent.putExtra("focusinedex", "2");
                            context.startActivity(intent);
                        }
                        break;
                    }
                    case 8: {// 跳转对阵页面
                        Intent intent = new Intent(context, Cls_Zbb_MatchInfoActivity.class);
                        intent.putExtra("id", item.getData1());
                        context.startActivity(intent);
                        break;
                    }
                    case 98: {
                        break;
                    }
                    default: {
                        Toast.makeText(context, "请升级后，使用该功能！！！", Toast.LENGTH_LONG).show();
                        break;
                    }

                }
                // Logged for every type, including 98 and unknown ones, unless the switch threw.
                String tag = item.getName();
                Analytics.onEvent(context, "shouye_type", tag, "1");
            } catch (Exception e) {

            }
            return false;
        }
    }

    /**
     * Pages a list of count items; count must match items.size(), and setPageSize must run before
     * getPage.
     */
    class ItemPaginator{
        public int count = 0;
        public List<MoreItemObject> items=new ArrayList<>();
        private int pageSize = 0;
        private int pageCount = 0;
        /**
         * 设置分页大小并获取数据总页数
         */
        public int setPageSize(int pageSize) {
            this.pageSize = pageSize;
            // Rounds up: count 10 with page size 8 gives 2 pages, and count 0 gives 0.
            this.pageCount = (int) Math.ceil(this.count * 1.0f / pageSize);
            return this.pageCount;
        }
        /**
         * 按页获取数据
         */
        public ArrayList<MoreItemObject> getPage(int pageIndex) {
            ArrayList<MoreItemObject> list = new ArrayList<MoreItemObject>();
            int firstIndex = pageSize * pageIndex;
            int lastIndex = firstIndex + pageSize;
            // 最后一页需要特殊处理
            if (pageIndex == pageCount - 1) {
                // The last page stops at count instead of at a full page. Example: count 10 and
                // size 8 make page 1 cover indexes 8 and 9.
                lastIndex = this.count;
            }
            for (int i = firstIndex; i < lastIndex; i++) {
                list.add(items.get(i));
            }
            return list;
        }


    }

}
