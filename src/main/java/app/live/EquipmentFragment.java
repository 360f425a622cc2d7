/*
 * Shows one category of equipment in a two-column list built on BaseListFragment, with category
 * and mode read from the fragment arguments. loadData fetches a page, and LoadCallback passes the
 * reply to handleLoadResult, which appends it, replaces the list or shows the empty state. Tapping
 * a card opens EquipmentAnimationDialogFragment, whose purchase callback either wears the item or
 * opens the shop. Mode 0 is the only mode with the empty-page shop button, the unseen-item tab dot
 * and wearing from the dialog.
 */
package app.live;

import live.ApiParams;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.EquipmentListDataBean;
import com.velmenia.live.ui.activity.EquipmentActivity;
import com.velmenia.live.ui.activity.ShoppingActivity;
import com.velmenia.live.ui.dialog.EquipmentAnimationDialogFragment;
import com.velmenia.live.ui.fragment.equipment.EquipmentListAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EquipmentFragment extends BaseListFragment<EquipmentListAdapter> {
	/**
	 * Bundle keys: the first carries category, the second mode.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public int category;
	public int mode;

	public EquipmentAnimationDialogFragment animationDialog;

	/**
	 * Stores both values in the arguments bundle, which Android keeps when the fragment is
	 * re-created; onCreate reads them back.
	 */
	public static EquipmentFragment newInstance(int category ,int mode) {
		EquipmentFragment fragment = new EquipmentFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, category);
		args.putInt(ARG_PARAM2, mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, both fields keep their default of 0.
		if (getArguments() != null) {
			category = getArguments().getInt(ARG_PARAM1);
			mode = getArguments().getInt(ARG_PARAM2);
		}

	}

	@Override
	public RecyclerView provideRecyclerView() {
		return recyclerView;
	}

	@Override
	public SmartRefreshLayout provideRefreshLayout() {
		return refreshLayout;
	}

	@Override
	public int getLayoutId() {
		return com.velmenia.live.R.layout.fragment_equipment_item;
	}

	@Override
	public EquipmentListAdapter createAdapter() {
		return new EquipmentListAdapter(category, mode);
	}

	@Override
	public View provideEmptyView() {
		return recyclerView;
	}


	@Override
	public void initViews() {
		// Assigns the fields that provideRecyclerView, provideRefreshLayout and provideEmptyView
		// return, before the base setup runs.
		recyclerView = getView().findViewById(R.id.recyclerView);
		refreshLayout = getView().findViewById(com.velmenia.live.R.id.refreshLayout);
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
		super.initViews();

		setLoadMoreEnabled(true);
		stateView.setEmptyImageRes(com.velmenia.live.R.mipmap.equipment_empty);
		stateView.setEmptyButtonBackground(com.velmenia.live.R.drawable.shape_empty_equipment_bg);
		stateView.setEmptyButtonText(getContext().getString(com.velmenia.live.R.string.to_mall));
		// -1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
		stateView.setEmptyButtonTextColor(-1);
		stateView.setEmptyButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the tap to both analytics sinks, then opens the shop on this category with
				// no preselected item.
				Analytics.logAction("BlankPageToMallBtnCli");
				MobclickAgent.onEvent(context, "BlankPageToMallBtnCli");
				ShoppingActivity.startWithBean(getActivity(), category, null);
			}
		});
		stateView.setEmptyDescVisible(true);
		// Category 1 gets the avatar hint; every other category gets the mounts hint.
		if (1 == category) {

			stateView.setEmptyDesc(getString(com.velmenia.live.R.string.shop_empty) + "\n"
					+ getString(com.velmenia.live.R.string.buy_yourself_avatar));
		} else {
			stateView.setEmptyDesc(getString(com.velmenia.live.R.string.shop_empty) + "\n"
					+ getString(com.velmenia.live.R.string.buy_yourself_mounts));
		}
		// Only mode 0 offers the shop button on the empty page.
		stateView.setEmptyButtonVisible(mode == 0);
		stateView.setErrorButtonVisible(true);
		stateView.setErrorButtonText(getString(com.velmenia.live.R.string.refresh));
		stateView.setErrorButtonTextColor(getResources().getColor(com.velmenia.live.R.color.black_333333));
		// The content layer is a 1dp dark outline with 19dp corners, under a ripple of the same
		// color.
		GradientDrawable pressDrawable = new GradientDrawable();
		pressDrawable.setCornerRadius(StaticMethodKt.dp2px(19));
		pressDrawable.setStroke(StaticMethodKt.dp2px(1), getResources().getColor(com.velmenia.live.R.color.black_333333));
		// The third argument is the ripple mask: a 20dp rounded rectangle over the full bounds, so
		// the ripple stays inside the rounded corners.
		RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(getResources().getColor(com.velmenia.live.R.color.black_333333)), pressDrawable, new ShapeDrawable(new RectShape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
						StaticMethodKt.dp2px(20),
						StaticMethodKt.dp2px(20), paint);
			}
		}));

		stateView.setErrorBackground(ripple);
		stateView.setErrorButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the refreshing flag, stops any pull-to-refresh animation, then reloads the
				// first page through onRefresh.
				refreshing = true;
				refreshLayout.finishRefresh();
				onRefresh();
			}
		});

		setupListeners();
	}

	@Override
	public void initData() {
		super.initData();
		loadData(false);
	}

	public final void setupListeners() {
		// The adapter's use button wears the item at once, in every mode.
		adapter.setActionListener(new EquipmentListAdapter.EquipmentActionListener() {
			@Override
			public void onUseClick(EquipmentListDataBean.ContentBean bean) {
				wearEquipment(bean);
			}

		});

	    adapter.setAvatarListener(new EquipmentListAdapter.EquipmentAvatarListener() {

	      @Override
	      public void onEquipmentClick(int equipId, int equipLevel,
	          String gifContent, String overtimeTip, boolean isGained,
	          boolean equipUsed, boolean autoRenewFlag) {
					Analytics.logAction("EquipCardCliCount");
					MobclickAgent.onEvent(context,"EquipCardCliCount");
					// Kept in a field so the purchase callback below can dismiss this same dialog.
					animationDialog = EquipmentAnimationDialogFragment
							.newExpiryInstance(
									equipId, equipLevel, gifContent,
									overtimeTip, isGained, equipUsed, autoRenewFlag);
					animationDialog.setListener(new EquipmentAnimationDialogFragment.OnPurchaseListener() {
						@Override
						public void onPurchase(int id, String url, int equipLevel) {
							// Looks the item up by id in the adapter's current list. Mode 0 wears
							// it; any other mode logs a repurchase and opens the shop with it. The
							// dialog is dismissed in both cases.
							EquipmentListDataBean.ContentBean equipment = findBeanById(id);
							if (mode == 0) {
								wearEquipment(equipment);
							} else {
								Analytics.logAction("EquipRepurchaseCliCount");
								MobclickAgent.onEvent(context,"EquipRepurchaseCliCount");
								ShoppingActivity.startWithBean(getContext(), category, equipment);
							}
							animationDialog.dismiss();
						}
					});
					// Skips showing while the activity is finishing or when this dialog is already
					// added.
					if(!getActivity().isFinishing() && !animationDialog.isAdded()){
						animationDialog.show(getFragmentManager(),animationDialog.getClass().getName());
					}
				}
	    });
	}

	/**
	 * Returns the first non-null bean in the adapter's data whose equipment id matches, or null
	 * when the adapter is null or nothing matches.
	 */
	public final EquipmentListDataBean.ContentBean findBeanById(int equipmentId) {
		if (adapter != null) {
			List<EquipmentListDataBean.ContentBean> data = adapter.getData();
			if (data != null || data.size() > 0) {
				for (EquipmentListDataBean.ContentBean bean : data) {
					if (bean != null) {
						if (bean.getEquipmentId() == equipmentId) {
							return bean;
						}
					}
				}
			}
		}
		return null;
	}

	public final void loadData(final boolean isLoadMore) {
		// Builds the request from category, mode and pageIndex and ties the subscription to this
		// fragment's lifecycle. LoadCallback carries the same isLoadMore flag back to
		// handleLoadResult.
		ApiManager.getInstance().getApiService().getMyEquipments(ApiParams.getInstance().requestEquipment(category, mode, pageIndex))
				.compose(RxTransformers.bindLifecycle(this))
				.subscribe(new LoadCallback(this, isLoadMore));
	}

	public final void handleLoadResult(boolean isLoadMore,
	    EquipmentListDataBean data) {
		// For load-more, an empty page ends paging; otherwise the items are appended and the
		// load-more state is marked complete.
		if (isLoadMore) {
			if (data.getContent().isEmpty()) {
				adapter.loadMoreEnd();
			} else {
				adapter.addData(data.getContent());
				adapter.loadMoreComplete();
			}
		} else {
			// An empty first page is logged, shows the empty state and returns before showContent.
			if (data.getContent().isEmpty()) {
				Analytics.logAction("BlankPageDisplay");
				MobclickAgent.onEvent(context,"BlankPageDisplay");
	      showEmpty();
	      return;
	    } else {
				// mark the tab when any equipment has not been seen yet
				boolean hasUnseen = false;
				// The tab dot is set only inside EquipmentActivity, only in mode 0, and only when
				// some item has seenFlag 0; the loop stops at the first such item.
				if (getActivity() instanceof EquipmentActivity) {
					if (mode == 0) {
						for (EquipmentListDataBean.ContentBean equipment : data.getContent()) {
							if (equipment.getSeenFlag() == 0) {
								hasUnseen = true;
								break;
							}
						}
						if (hasUnseen) {
							((EquipmentActivity) getActivity()).updateTabDot(category);
						}
					}
				}
				// A first page replaces whatever the adapter held.
				adapter.setNewData(data.getContent());
			}
		}
		// Reached on every path except an empty first page.
		stateView.showContent();
	}

	public final void wearEquipment(final EquipmentListDataBean.ContentBean contentBean) {
		// On errcode 0, the adapter marks the bean as in use, a RefreshEvent with the category and
		// bean is posted on the default EventBus, and a toast confirms. Any other errcode shows
		// the server's message.
		ApiManager.getInstance().getApiService().useEquipment(ApiParams.getInstance().requestEquipmentId(contentBean.getEquipmentId()))
				.compose(RxTransformers.bindLifecycle(EquipmentFragment.this))
				.subscribe(new ApiObserver<ApiResult<Void>>(getContext(), true) {
					@Override
					public void onSuccess(ApiResult<Void> voidApiResult) {
						if (voidApiResult.errcode == 0) {
							adapter.updateUsingBean(contentBean);
							EventBus.getDefault().post(
									new RefreshEvent("com.velmenia.live.updata.mount", category, contentBean)
							);
							ToastUtil.show("use success!");
						} else {
							ToastUtil.show(voidApiResult.msg);
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh loads as a first page, so the list is replaced.
		loadData(false);
	}

	@Override
	public void onLoadMore() {
		loadData(true);

	}

	@Override
	public void onLoadError() {
		// Runs the base error handling first, then shows the error view with its refresh button.
		super.onLoadError();
		showErrorView();
	}
}
