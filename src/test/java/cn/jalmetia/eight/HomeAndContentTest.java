/*
 * Drives the home, navigation, column list and detail screens against the local SiteServer and
 * checks what they show and which screen each tap starts. The DETAILS table lets three tests cover
 * all six detail screens in one loop. The assertOpens and assertDetail helpers check the intents
 * produced by navigation taps. Other tests cut the server off with serverDown or remove the active
 * network, and check that screens report this with a toast or an error view instead of staying in
 * a loading state.
 */
package cn.jalmetia.eight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Column;
import cn.jalmetia.eight.ui.DetailEstabActivity;
import cn.jalmetia.eight.ui.DetailFairActivity;
import cn.jalmetia.eight.ui.DetailJoinUsActivity;
import cn.jalmetia.eight.ui.DetailSupportActivity;
import cn.jalmetia.eight.ui.ImgTxtDetailActivity;
import cn.jalmetia.eight.ui.InfoListActivity;
import cn.jalmetia.eight.ui.LoginActivity;
import cn.jalmetia.eight.ui.ProductDetailActivity;
import cn.jalmetia.eight.ui.ShoppingActivity;
import cn.jalmetia.eight.ui.TabCollectionActivity;
import cn.jalmetia.eight.ui.TabHomeActivity;
import cn.jalmetia.eight.ui.TabNavigationActivity;

import cn.jalmetia.eight.utils.PrefHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 任务 6–10、25：首页、导航、内容列表、详情、收藏、无网络 */
public class HomeAndContentTest extends AppTestCase {

	/**
	 * One row per detail screen: activity class, item id, title view id and expected title, a
	 * second field's view id and text, the web view id, and a fragment that the HTML loaded into
	 * that web view must contain. The last test relies on the first two rows being the screens
	 * that show a net_error view.
	 */
	private static final Object[][] DETAILS = {
			{ ImgTxtDetailActivity.class, "101", R.id.imgtxt_titleid, "公司发布新一代智能门锁", R.id.imgtxt_timeid, "2026-03-01", R.id.content, "智能门锁</b>" },
			{ ProductDetailActivity.class, "201", R.id.product_titleid, "智能音箱X1", R.id.price, "面议", R.id.content, "360度环绕音效" },
			{ DetailJoinUsActivity.class, "301", R.id.joinus_detail_title, "智能硬件工程师", R.id.joinus_detail_workAddress, "杭州市西湖区", R.id.joinus_detail_webview, "硬件设计与调试" },
			{ DetailFairActivity.class, "401", R.id.fair_detail_title, "2026杭州智能家居展", R.id.fair_detail_enddate, "2026-05-03", R.id.fair_detail_webview, "三万平方米" },
			{ DetailEstabActivity.class, "501", R.id.company_detail_title, "星河智能科技有限公司", R.id.company_detail_industry, "智能家居", R.id.company_detail_webview, "高新技术企业" },
			{ DetailSupportActivity.class, "601", R.id.support_detail_title, "供应智能门锁配件", R.id.support_detail_num, "5000件", R.id.support_detail_webview, "锁芯、面板" } };

	/**
	 * A column tap must start InfoListActivity with the column name both as a plain extra and
	 * inside the serialized Column, plus the list address built by listUrl.
	 */
	private void assertOpens(Intent intent, String column, String url) {
		assertEquals(InfoListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(column, intent.getStringExtra("columnname"));
		assertEquals(column, ((Column) intent.getSerializableExtra("column")).getName());
		assertEquals(listUrl(url), intent.getStringExtra("url"));
	}

	private String listUrl(String params) {
		return "http://api.appservice.example/service/content/contentList.xml?siteId=18177&" + params;
	}

	private void assertDetail(Intent intent, Class<?> screen, String id) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
	}

	@Test
	public void homePagesAdsGridOpensColumnListAndNewsOpenDetail() throws Exception {
		ActivityController<ShoppingActivity> controller = Robolectric.buildActivity(ShoppingActivity.class).setup();
		ShoppingActivity home = controller.get();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.main_viewPager);
		final GridView grid = (GridView) home.findViewById(R.id.gv_home);
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && grid.getAdapter() != null;
			}
		});
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.circleViews_linearLayout)).getChildCount());
		// The ads pager starts on page 0, so waiting for page 1 shows that it advances by itself.
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() == 1;
			}
		});
		assertEquals(6, grid.getAdapter().getCount());
		// The cell is built by the adapter and clicked directly, so the click runs whatever
		// listener the adapter put on that view.
		grid.getAdapter().getView(1, null, grid).performClick();
		assertOpens(next(home), "产品中心", "columnId=12&dataType=2");
		ViewFlipper news = (ViewFlipper) home.findViewById(R.id.flipper);
		assertEquals(3, news.getChildCount());
		assertTrue(news.isFlipping());
		assertEquals("智能音箱X1 新品上市", ((TextView) news.getChildAt(1)).getText().toString());
		news.getChildAt(1).performClick();
		assertDetail(next(home), ProductDetailActivity.class, "201");
		idle();
		// After destroy, the 5.5-second wait gives any timer that is still running time to move
		// the pager. An unchanged page shows that auto-advance stopped with the activity.
		int shown = pager.getCurrentItem();
		controller.destroy();
		Thread.sleep(5500);
		idle();
		assertEquals(shown, pager.getCurrentItem());
	}

	private ExpandableListView navigation(final TabNavigationActivity nav) throws Exception {
		final ExpandableListView tree = (ExpandableListView) nav.findViewById(R.id.expandableLv);
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return tree.getExpandableListAdapter() != null;
			}
		});
		return tree;
	}

	private Intent subColumn(TabNavigationActivity nav, ExpandableListView tree, int group) {
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		adapter.getChildView(group, 0, false, null, tree).performClick();
		return next(nav);
	}

	@Test
	public void navigationOpensLeafColumnsAndExpandsParents() throws Exception {
		TabNavigationActivity nav = start(TabNavigationActivity.class);
		ExpandableListView tree = navigation(nav);
		assertEquals(6, tree.getExpandableListAdapter().getGroupCount());
		// With every group collapsed, flat position 0 is group 0, and tapping it opens its column
		// list at once. Flat position 1 is group 1, and tapping it only expands the group and
		// starts nothing.
		tree.performItemClick(null, 0, 0);
		assertOpens(next(nav), "公司动态", "columnId=11&dataType=1");
		tree.performItemClick(null, 1, 1);
		assertTrue(tree.isGroupExpanded(1));
		assertNull(next(nav));
		assertOpens(subColumn(nav, tree, 1), "智能家居", "columnId=121&dataType=2");

		// For site 1 the server gives no navigation, so a fresh screen must say so with a toast
		// instead of showing an empty tree.
		PrefHelper.setSiteId(app(), "1");
		start(TabNavigationActivity.class);
		awaitToast("暂无导航信息");
	}

	/**
	 * Returns once the list has an adapter or the empty view is showing, so it also works for
	 * columns with no items.
	 */
	private ListView list(final Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null
						|| screen.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE;
			}
		});
		return list;
	}

	private String row(ListView list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.item_title)).getText().toString();
	}

	@Test
	public void columnListShowsItemsAndOpensTheirDetail() throws Exception {
		TabNavigationActivity nav = start(TabNavigationActivity.class);
		// The first child of group 5 is the supply column, whose items open DetailSupportActivity.
		Intent column = subColumn(nav, navigation(nav), 5);
		InfoListActivity screen = start(InfoListActivity.class, column);
		ListView list = list(screen);
		assertEquals("供应信息", text(screen, R.id.title_bar_text));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("供应包装纸箱", row(list, 1));
		list.performItemClick(null, 1, 1);
		assertDetail(next(screen), DetailSupportActivity.class, "602");

		// Reusing the intent with column 99 gives an empty result, which must hide the list view.
		column.putExtra("url", listUrl("columnId=99&dataType=1"));
		InfoListActivity empty = start(InfoListActivity.class, column);
		list(empty);
		assertEquals(View.GONE, empty.findViewById(R.id.listview).getVisibility());
	}

	private Activity detail(Class<? extends Activity> screen, String id) {
		return start(screen, new Intent(app(), screen).putExtra("id", id));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void detailScreensShowFieldsAndComposerGoesHome() throws Exception {
		// Each screen is started with its item id. The title is awaited because it arrives from
		// the server; the second field and the web view content are then read at once.
		for (Object[] d : DETAILS) {
			final Activity screen = detail((Class<? extends Activity>) d[0], (String) d[1]);
			final int titleId = (Integer) d[2];
			final String title = (String) d[3];
			settle(new Callable<Boolean>() {
				public Boolean call() {
					return title.equals(text(screen, titleId));
				}
			});
			assertEquals(d[5], text(screen, (Integer) d[4]));
			WebView web = (WebView) screen.findViewById((Integer) d[6]);
			assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains((String) d[7]));
			// Id 102 is the composer item holding the middle of the three tab icons. It must start
			// TabHomeActivity with toFlag 2 and finish the detail screen.
			screen.findViewById(R.id.composer_layout).findViewById(102).performClick();
			Intent home = next(screen);
			assertEquals(TabHomeActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(2, home.getIntExtra("toFlag", -1));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void detailOfUnknownItemSaysItIsGone() throws Exception {
		for (int i = 0; i < DETAILS.length; i++) {
			// Toasts accumulate over the loop, so after screen i the count must reach i + 1 before
			// the latest toast is read. The class name serves as the assertion message.
			final int shown = i + 1;
			detail((Class<? extends Activity>) DETAILS[i][0], "999");
			settle(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() >= shown;
				}
			});
			assertEquals(DETAILS[i][0] + "", "该信息已不存在", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void withoutReplyHomeAndDetailsSayTheNetworkIsPoor() throws Exception {
		serverDown();
		start(ShoppingActivity.class);
		// Waits for a second toast before checking that the loading dialog is closed and that the
		// latest toast is the poor-network one.
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() >= 2;
			}
		});
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络状态不佳，请重试", ShadowToast.getTextOfLatestToast());
		for (Object[] d : DETAILS) {
			// The expected count is taken before each screen starts, so each screen must add its
			// own toast. The extra idle lets the screen hide its progress bar after the toast.
			final int shown = ShadowToast.shownToastCount() + 1;
			Activity screen = detail((Class<? extends Activity>) d[0], (String) d[1]);
			settle(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() >= shown;
				}
			});
			idle();
			assertEquals(d[0] + "", "网络状态不佳，请重试", ShadowToast.getTextOfLatestToast());
			assertEquals(d[0] + "", View.GONE, screen.findViewById(R.id.progbar).getVisibility());
		}
	}

	@Test
	public void collectSavesForMemberOrOpensLogin() throws Exception {
		final Activity screen = detail(DetailFairActivity.class, "402");
		// The title bar's right button appears only after the detail has loaded, so the test waits
		// for it before tapping.
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.title_bar_right).getVisibility() == View.VISIBLE;
			}
		});
		// With no stored member the tap opens LoginActivity. After login writes the preferences,
		// the same tap on the same screen saves the item.
		click(screen, R.id.title_bar_right);
		assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
		login("1", "zhangsan", "123456");
		click(screen, R.id.title_bar_right);
		awaitToast("收藏成功");
		ListView list = list(start(TabCollectionActivity.class));
		boolean found = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			found |= "华东电子商务博览会".equals(row(list, i));
		}
		assertTrue(found);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void withoutNetworkScreensSaySoInsteadOfLoading() throws Exception {
		// A null active network makes the app see no connection. The home screen shows the
		// unavailable toast during start, with no server round trip.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShoppingActivity home = start(ShoppingActivity.class);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// The 300 ms sleep and the idle give any background load a chance to post; both adapters
		// staying null shows that nothing was loaded.
		Thread.sleep(300);
		idle();
		assertNull(((GridView) home.findViewById(R.id.gv_home)).getAdapter());
		assertNull(((ViewPager) home.findViewById(R.id.main_viewPager)).getAdapter());
		// The first two detail screens show a net_error view. The rest, from index 2 of DETAILS,
		// only hide their progress bar.
		for (Class<? extends Activity> screen : new Class[] { ProductDetailActivity.class, ImgTxtDetailActivity.class }) {
			assertEquals(View.VISIBLE, detail(screen, "101").findViewById(R.id.net_error).getVisibility());
		}
		for (int i = 2; i < DETAILS.length; i++) {
			assertEquals(DETAILS[i][0] + "", View.GONE, detail((Class<? extends Activity>) DETAILS[i][0], (String) DETAILS[i][1]).findViewById(R.id.progbar).getVisibility());
		}
	}
}
