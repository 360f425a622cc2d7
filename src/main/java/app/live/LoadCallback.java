/*
 * Receives the equipment list reply for one EquipmentFragment request and remembers whether that
 * request was a load-more call.
 */
package app.live;

import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.EquipmentListDataBean;
import com.velmenia.live.ui.fragment.equipment.EquipmentListAdapter;

import java.net.ConnectException;

public class LoadCallback extends BaseListFragment<EquipmentListAdapter>.ApiSubscriber<ApiResult<EquipmentListDataBean>> {
		public final EquipmentFragment fragment;

    public final boolean loadMore;

		public LoadCallback(EquipmentFragment fragment, boolean loadMore) {
			// ApiSubscriber is an inner class of BaseListFragment, so the fragment must be passed
			// as its enclosing instance.
			fragment.super();
			this.fragment = fragment;
			this.loadMore = loadMore;
		}

		@Override
		public void onError(Throwable e) {
			super.onError(e);
			// error report
			ErrorReporter.report(e);
			ErrorReporter.log("loadListData---2");
			// Only a ConnectException switches the fragment to its error state here.
			if (e instanceof ConnectException) {
				fragment.stateView.showError();

			}
		}

		@Override
		public void onSuccess(ApiResult<EquipmentListDataBean> result) {
			if (result.errcode == 0) {
				fragment.handleLoadResult(loadMore, result.data);
			} else {
				// A nonzero errcode shows the error view only while the list is empty, so items
				// already shown stay visible.
				if (fragment.adapter.getData() == null
						|| fragment.adapter.getData().size() == 0) {
					fragment.showErrorView();
				}
			}
		}
	}
