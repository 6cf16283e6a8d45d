/*
 * Shows a paged, pull-to-refresh list of courses for one group, fetched five at a time from
 * AppService using the current category and sort order. Two filter tabs above the list open
 * popups; picking an entry updates categoryId or orderbyType and reloads from page zero, while a
 * tag on the tab bar records which tab's arrow is raised. Gesture and scroll listeners on the list
 * animate the filter bar in or out. Tapping a course opens its detail screen with a callback that
 * reloads the list and scrolls back to the tapped row, and a successful create, started for a
 * result, also reloads.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.adapter.CourseListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ClassCourse;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.CourseCategoryPopupWindowView;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.ViewAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseListActivity extends ActivityBase {
	
	/**
	 * Intent extra key for the group id; start writes it and onCreate reads it.
	 */
	private static final String KEY = "gid";
	/**
	 * Boolean extra set by get2CreateIntent; the create screen checks it through createScuess to
	 * decide whether to return a result here.
	 */
	private static final String EXTRA_TO_CREATE = "from";
	/**
	 * Page size sent to the server; a reply shorter than this marks the last page, and
	 * hideFilterBar compares the on-screen row count against it.
	 */
	private static final int PAGE_SIZE = 5;
	/**
	 * Request code for the create screen, matched in onActivityResult.
	 */
	private static final int REQUESET_CODE_CREATE = 111;
	// TITLE
	private TitleView mTitle;

	// TOP
	private RelativeLayout course_top_view;
	private LinearLayoutAskBarView course_top_select;
	/**
	 * List position to scroll to after the next load; 0 means none, and selectioning clears it
	 * once applied.
	 */
	private int needSelectionId = 0;

	private CourseCategoryPopupWindowView categoryPView;
	private ListItemPopupWindowView listPView;
	private int categoryId = 0;// 分类
	private int orderbyType = 0;// 0 添加时间降序 1 从高到低
	private List<String> contentList;

	/**
	 * Direction seen in the previous gesture scroll step, true after the finger moved up; the bar
	 * only changes on a second step in the same direction.
	 */
	private boolean isUp = false;
	/**
	 * Set by a scroll step under 2 pixels so that the next fling is skipped.
	 */
	private boolean ignoreFling = false;
	private boolean mCanHideBar = true;

	// EMPTY
	private RelativeLayout course_list_empty;
	private TextView course_create;
	private TextView course_toast;

	// LIST
	private PullToRefreshListView course_list;
	private CourseListAdapter adapter;
	private GestureDetector mGestureDetector;
	/**
	 * Next page to request; loading resets it to 0 and it advances only after a full page arrives.
	 */
	private int pageIndex;
	private long groupId;
	private boolean isParent = false;

	/**
	 * Built on the first course tap, reused for later taps, and dropped in onDestroy.
	 */
	private CourseDetialActivity.NotifyInterface notifyInterface = null;

	/**
	 * Opens this screen for group gid; onCreate reads it back with getLongExtra, which gives 0
	 * when the extra is absent.
	 */
	public static void start(Context ctx, long gid) {
		HashMap<String, Object> extras = new HashMap<String, Object>();
		extras.put(KEY, gid);
		IntentUtil.newIntent(ctx, CourseListActivity.class, extras);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must be set before initTitle and initEmpty, which choose their buttons and texts from
		// it.
		isParent = true;
		setContentView(R.layout.activity_course_list_layout);
		groupId = getIntent().getLongExtra(KEY, 0);
		initTitle();
		initTopBar();
		initList();
		initEmpty();
		// The first page is requested only after all views exist, because the reply callback
		// touches the list and the empty views.
		loading();
	}
	
	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.mTitleBar);
		mTitle.setTitle(R.string.activity_title_class);
		mTitle.setLeftButtonAsFinish(this);
		if (!isParent) {
			mTitle.setRightButtonText(getString(R.string.icomoon_plus_circle_empty_127));
			mTitle.setRightButtonTextSize(25);
			mTitle.setFixRightButtonPadingTop();
			mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					createClick();
				}
			});
		}
		
		mTitle.setTitleColor(getResources().getColor(R.color.white1));
		mTitle.setTitleTextColor(getResources().getColor(R.color.orange3));
		mTitle.setRightButtonTextColor(getResources().getColor(R.color.orange3));
	}

	private void initTopBar() {
		course_top_view = (RelativeLayout) findViewById(R.id.course_top_view);
		course_top_select = (LinearLayoutAskBarView) findViewById(R.id.course_top_select);
		// The tag holds the tab last opened, 1 or 2, or 0 for none; topClickDo reads it and
		// closeTopView resets it.
		course_top_select.setTag(0);

		course_top_select.showItem1(true);
		course_top_select.showItem2(true);
		course_top_select.showItem3(false);
		course_top_select.showItem4(false);

		course_top_select.setText1(getString(R.string.course_top_text1));
		course_top_select.setText2(getString(R.string.course_top_text2));

		course_top_select.showItem1Image(false);
		course_top_select.showItem2Image(false);
		course_top_select.showOnlyArrow(true);

		course_top_select.setText1FontColor(getResources().getColor(R.color.gray9));
		course_top_select.setText2FontColor(getResources().getColor(R.color.gray9));
		course_top_select.setArrow1Resource(R.drawable.arrow_down);
		course_top_select.setArrow2Resource(R.drawable.arrow_down);
		
		categoryPView = new CourseCategoryPopupWindowView(this);
		listPView = new ListItemPopupWindowView(this);
		contentList = new ArrayList<String>();
		contentList.add(getString(R.string.course_top_hot));
		contentList.add(getString(R.string.course_top_new));
		course_top_select.setOnItem1ClickListener(new LinearLayoutAskBarView.OnItem1ClickListener() {
			@Override
			public void onItem1Click() {
				// topClickDo runs both when the popup opens and when it is dismissed, so the arrow
				// goes up on show and back down on close.
				topClickDo(1);
				categoryPView.showTitleWindow(course_top_select,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The category id comes from the popup row id; the list reloads
								// only when it differs, so picking the current category again does
								// nothing.
								int newCategoryId = (int) id;
								if (categoryId != newCategoryId) {
									setCategoryId(newCategoryId);
									loading();
									String name = categoryPView.getName(position);
									setCategoryName(name);
								}
							}
						},new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								topClickDo(1);
							}
						});
			}
		});
		course_top_select.setOnItem2ClickListener(new LinearLayoutAskBarView.OnItem2ClickListener() {
			@Override
			public void onItem2Click() {
				topClickDo(2);
				listPView.showTitleWindow(course_top_select,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Rows follow contentList order: row 0 (hot) sets orderbyType 1,
								// row 1 (new) sets 0. Unlike the category popup, this always
								// reloads.
								if (position == 0) {
									setHotOrderBy();
								} else if (position == 1) {
									setDefultOrderBy();
								}
								loading();
								String name = contentList.get(position);
								setOrderByName(name);
							}
						},new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								topClickDo(2);
							}
						}, contentList, 1);
			}
		});
		mGestureDetector = new GestureDetector(this,new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up. Example: after a downward drag,
				// a first upward step of 5 pixels only sets isUp; the next upward step hides the
				// bar.
				if (distanceY > 2) {// 手指上滑
					if (!isUp) {
						isUp = true;
					} else {
						hideFilterBar();
					}
				} else if (distanceY < -2) {
					// 手指下滑
					if (isUp) {
						isUp = false;
					} else {
						// Show the filter bar
						showFilterBar();
					}
				}
				// Steps under 2 pixels mean a slow drag, so the fling that follows it should not
				// toggle the bar.
				if (Math.abs(distanceY) < 2) {
					ignoreFling = true;
				}
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// The flag is consumed here, so it suppresses exactly one fling.
				if (ignoreFling) {
					ignoreFling = false;
					return false;
				}
				// Positive velocityY means the finger is moving down, which reveals the bar;
				// negative hides it.
				if (velocityY > 0) {// 惯性向下
					showFilterBar();
				} else if (velocityY < 0) {// 惯性向上
					hideFilterBar();
				}
				return false;
			}
		});
	}

	/**
	 * A tab different from the bar's tag is forced into the raised state; the same tab is toggled.
	 * Trace: tag 0, tap tab 1 gives setTop1View(false), raising arrow 1 and setting tag 1;
	 * dismissing calls topClickDo(1) again, the tag equals 1, so setTop1View(true) sees the raised
	 * flag and lowers it.
	 */
	private void topClickDo(int step) {
		if ((Integer) course_top_select.getTag() != step) {// 跟上次的不是同一个视图
			if (step == 1) {
				setTop1View(false);
			} else if (step == 2) {
				setTop2View(false);
			}
		} else {
			if (step == 1) {
				setTop1View(true);
			} else if (step == 2) {
				setTop2View(true);
			}
		}
	}

	/**
	 * Marks no tab as open and lowers both arrows; called when the filter bar is hidden.
	 */
	private void closeTopView() {
		course_top_select.setTag(0);
		course_top_select.setArrow1Resource(R.drawable.arrow_down);
		course_top_select.setArrow2Resource(R.drawable.arrow_down);
	}

	/**
	 * The raised state is a Boolean tag on the first arrow view, with null read as lowered. b true
	 * toggles it, b false forces it raised; either way arrow 2 is lowered and the bar tag becomes
	 * 1.
	 */
	private void setTop1View(boolean b) {
		boolean isFlag = false;
		if (course_top_select.getArrow1().getTag() != null
				&& (Boolean) course_top_select.getArrow1().getTag()) {
			isFlag = true;
		}
		if (b) {
			if (isFlag) {
				course_top_select.setText1FontColor(getResources().getColor(R.color.gray9));
				course_top_select.setArrow1Resource(R.drawable.arrow_down);
				course_top_select.getArrow1().setTag(false);
			} else {
				course_top_select.setText1FontColor(getResources().getColor(R.color.orange5));
				course_top_select.setArrow1Resource(R.drawable.arrow_up);
				course_top_select.getArrow1().setTag(true);
			}
		} else {
			course_top_select.setText1FontColor(getResources().getColor(R.color.orange5));
			course_top_select.setArrow1Resource(R.drawable.arrow_up);
			course_top_select.getArrow1().setTag(true);
		}
		course_top_select.setArrow2Resource(R.drawable.arrow_down);
		course_top_select.setTag(1);
	}

	/**
	 * Same logic as setTop1View for the second tab, setting the bar tag to 2.
	 */
	private void setTop2View(boolean b) {
		boolean isFlag = false;
		if (course_top_select.getArrow2().getTag() != null && (Boolean) course_top_select.getArrow2().getTag()) {
			isFlag = true;
		}
		if (b) {
			if (isFlag) {
				course_top_select.setText2FontColor(getResources().getColor(R.color.gray9));
				course_top_select.setArrow2Resource(R.drawable.arrow_down);
				course_top_select.getArrow2().setTag(false);
			} else {
				course_top_select.setText2FontColor(getResources().getColor(R.color.orange5));
				course_top_select.setArrow2Resource(R.drawable.arrow_up);
				course_top_select.getArrow2().setTag(true);
			}
		} else {
			course_top_select.setText2FontColor(getResources().getColor(R.color.orange5));
			course_top_select.setArrow2Resource(R.drawable.arrow_up);
			course_top_select.getArrow2().setTag(true);
		}
		course_top_select.setArrow1Resource(R.drawable.arrow_down);
		course_top_select.setTag(2);
	}

	private void initEmpty() {
		course_list_empty = (RelativeLayout) findViewById(R.id.course_list_empty);
		course_create = (TextView) findViewById(R.id.course_create);
		course_toast = (TextView) findViewById(R.id.course_empty_toast);
		if (!isParent) {
			course_toast.setText(getString(R.string.course_create_empty_teacher));
			course_create.setVisibility(View.VISIBLE);
			course_create.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					createClick();
				}
			});
		} else {
			course_toast.setText(getString(R.string.course_create_empty_parent));
		}
	}
	
	/**
	 * The message depends on whether a category filter is active (categoryId not 0) and on the
	 * parent flag; for example, a parent filtering by category 3 sees the
	 * course_create_empty_parent_c text.
	 */
	private void showEmpty() {
		course_list.setVisibility(View.GONE);
		if (categoryId != 0) {
			if (isParent) {
				course_toast.setText(getString(R.string.course_create_empty_parent_c));
			} else {
				course_toast.setText(getString(R.string.course_create_empty_teacher_c));
			}
		} else {
			if (isParent) {
				course_toast.setText(getString(R.string.course_create_empty_parent));
			} else {
				course_toast.setText(getString(R.string.course_create_empty_teacher));
			}
		}
		course_list_empty.setVisibility(View.VISIBLE);
	}
	
	private void goneEmpty() {
		course_list_empty.setVisibility(View.GONE);
		course_list.setVisibility(View.VISIBLE);
	}
	
	private void setCategoryName(String str) {
		course_top_select.setText1(str);
	}

	private void setOrderByName(String str) {
		course_top_select.setText2(str);
	}

	private void initList() {
		course_list = (PullToRefreshListView) findViewById(R.id.course_list);
		adapter = new CourseListAdapter(this, new ArrayList<ClassCourse>());
		course_list.setAdapter(adapter);
		// Only pull-down refresh is enabled; later pages are loaded by the scroll listener
		// instead.
		course_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		course_list.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				boolean onTouchEvent = mGestureDetector.onTouchEvent(arg1);
				if ((arg1.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					
					if (isUp) {
					} else {
					}
					
				}
				return onTouchEvent;
			}
		});
		course_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down reload always starts again from page 0.
				loading();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		course_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				listItemClickDo(arg2);
			}
		});
		
		course_list.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				boolean onTouchEvent = mGestureDetector.onTouchEvent(arg1);
				if ((arg1.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					
					if (isUp) {
					} else {
					}
					
				}
				return onTouchEvent;
			}
		});
		
		course_list.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the first row visible the bar is shown; when the last
				// row is visible it is hidden, subject to hideFilterBar's checks.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (((ListView)course_list.getRefreshableView()).getFirstVisiblePosition() == 0) {
						showFilterBar();
					} else if(((ListView)course_list.getRefreshableView()).getLastVisiblePosition() ==  ((ListView)course_list.getRefreshableView()).getCount() - 1) {
						hideFilterBar();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load the next page once the list nears its end
				if (visibleItemCount + firstVisibleItem == totalItemCount - 1
						&& canLoadMore) {
					// Cleared before the request so the following scroll events cannot send the
					// same page twice; the reply sets it again only after a full page. Example:
					// first 3, visible 3, total 7 gives 6 == 6 and triggers.
					canLoadMore = false;
					loadingMore();
				}
			}
		});
	}
	
	/**
	 * 并不做修改和删除逻辑
	 * @param position
	 */
	private void listItemClickDo(int position) {
		// Nothing to open while the list is empty.
		if (adapter == null || adapter.getList() == null || adapter.getList().size() == 0) {
			return ;
		}
		// Click positions run one ahead of the list index, so position 1 reads the first course.
		ClassCourse cc = adapter.getList().get(position - 1);
		if (notifyInterface == null) {
			notifyInterface = new CourseDetialActivity.NotifyInterface() {
				@Override
				public void notifyItem(int position, long id) {
					flushList(position);
				}
			};
		}
		// The position is passed along so the callback can scroll back to this row after
		// reloading.
		CourseDetialActivity.start(this, groupId, cc.id, position,notifyInterface);
	}

	private void createClick() {
		// Only member types 1 and 7 may create; others get a short toast (duration 0 is
		// LENGTH_SHORT). When no group is selected, nothing happens.
		Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
		if (group != null) {
			if (1 == group.memberType || 7 == group.memberType) {
				// Started for a result so that onActivityResult can reload the list after a
				// successful create.
				IntentUtil.newIntent(this,
						CreateOrModifyCourseActivity.class,
						get2CreateIntent(),
						REQUESET_CODE_CREATE,true);
			} else {
				Toast.makeText(this, R.string.course_toast_permission,0).show();
			}
		}
	}

	private void loading() {
		// Starting from page 0 makes setAdapter replace the list rather than append to it.
		pageIndex = 0;
		getInfoForWeb(false);
	}

	private void loadingMore() {
		getInfoForWeb(true);
	}
	
	/**
	 * True only after a full page arrives; it gates the scroll listener's load of the next page.
	 */
	private boolean canLoadMore = false;
	
	private void getInfoForWeb(final boolean loadmore) {
		AppService
		.getInstance()
		.getBbCourseListAsync(this.groupId,
				pageIndex, 
				PAGE_SIZE,
				categoryId, 
				orderbyType,
				new IAsyncCallback<ApiDataResult<List<ClassCourse>>>() {

					@Override
					public void onComplete(ApiDataResult<List<ClassCourse>> message) {
						ApiDataResult<List<ClassCourse>> msg = message;
						// On a non-zero result code the server message is shown and paging stays
						// off for a load-more request.
						if (msg.resultCode != 0) {
							Toast.makeText(CourseListActivity.this,msg.resultMsg, Toast.LENGTH_SHORT).show();
							if (loadmore) {
								canLoadMore = false;
							}
						}
						if (msg.resultCode == 0) {
							if (msg.data != null) {
								// Fewer than PAGE_SIZE rows means the last page. Example: 5 rows
								// at page 0 moves pageIndex to 1 and sets canLoadMore; 3 rows
								// leaves pageIndex unchanged and paging stops.
								if (msg.data.size() < PAGE_SIZE) {
									canLoadMore = false;
									course_list.onRefreshComplete();
								} else {
									course_list.onRefreshComplete();
									pageIndex++;
									canLoadMore = true;
								}
								setAdapter(loadmore,msg.data);
							} else {
								// A null data list with result code 0 also ends paging.
								canLoadMore = false;
								course_list.onRefreshComplete();
							}
						}
						// Every reply ends the refresh animation and then applies any pending
						// scroll target.
						course_list.onRefreshComplete();
						selectioning();
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {
						// On error, state is reset only while a refresh indicator is showing.
						if (course_list.isRefreshing()) {
							course_list.onRefreshComplete();
							if (loadmore) {
								canLoadMore = false;
							}
						}
					}
				});
	}
	
	/**
	 * A fresh non-empty page replaces the adapter, which listItemClickDo then reads, and hides the
	 * empty view; a load-more page is appended to the current list. An empty fresh reply shows the
	 * empty view, while an empty load-more reply leaves the list as it is.
	 */
	private void setAdapter(boolean loadmore, List<ClassCourse> list) {
		if (list != null && list.size() != 0) {
			if (!loadmore) {
				adapter = new CourseListAdapter(this, list);
				course_list.setAdapter(adapter);
				goneEmpty();
			} else {
				adapter.getList().addAll(list);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (!loadmore) {
				showEmpty();
			}
		}
	}
	
	/**
	 * Records the row to return to and reloads the first page; selectioning scrolls there once the
	 * reply arrives.
	 */
	private void flushList(int needSelectionId) {
		this.needSelectionId = needSelectionId;
		loading();
	}

	/**
	 * 增量选中回弹
	 */
	private void selectioning() {
		// Applied only when the target lies within the list's current item count; otherwise it
		// stays pending for a later load. Example: target 8 with 6 rows keeps it pending.
		if (needSelectionId != 0 && needSelectionId < course_list.getRefreshableView().getCount()) {
			course_list.getRefreshableView().setSelection(needSelectionId);
			needSelectionId = 0;
		}
	}

	/**
	 * Marks the create screen as started from this list, which createScuess checks.
	 */
	private HashMap<String, Object> get2CreateIntent() {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put(EXTRA_TO_CREATE, true);
		return extra;
	}

	private static boolean checkCreateFromList(Activity act) {
		return act.getIntent().getBooleanExtra(EXTRA_TO_CREATE, false);
	}
	
	/**
	 * For the create screen: when started from this list, it returns RESULT_OK, finishes and
	 * returns true; otherwise it returns false and leaves the caller to handle completion.
	 */
	public static boolean createScuess(Activity act) {
		if (checkCreateFromList(act)) {
			act.setResult(RESULT_OK);
			act.finish();
			return true;
		} else {
			return false;
		}
	}

	private void showFilterBar() {
		// Animates only when the bar is not already visible, so repeated scroll events do not
		// restart the animation.
		if (course_top_view.getVisibility() != View.VISIBLE) {
			ViewAnimation.mAppShowAction.setDuration(500);
			course_top_view.startAnimation(ViewAnimation.mAppShowAction);
			course_top_view.setVisibility(View.VISIBLE);
		}
	}

	private void hideFilterBar() {
		if (mCanHideBar) {
			if (course_top_view.getVisibility() != View.GONE) {
				// Hides the bar only while more than PAGE_SIZE child views are laid out, that is
				// six or more rows on screen, and then resets the tab state.
				if (course_list.getRefreshableView().getChildCount() > PAGE_SIZE) {
					ViewAnimation.mAppHiddenAction.setDuration(500);
					course_top_view.startAnimation(ViewAnimation.mAppHiddenAction);
					course_top_view.setVisibility(View.GONE);
					closeTopView();
				}
			}
		}
	}

	private void setCategoryId(int id) {
		this.categoryId = id;
	}

	private void setDefultOrderBy() {
		this.orderbyType = 0;
	}

	private void setHotOrderBy() {
		this.orderbyType = 1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful create reloads from page 0 without a scroll target.
		if (requestCode == REQUESET_CODE_CREATE
				&& resultCode == RESULT_OK) {
			flushList(0);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The detail callback reference is dropped before the activity is destroyed.
		notifyInterface = null;
		super.onDestroy();
	}
}
