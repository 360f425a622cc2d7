/*
 * Gives a dialog fragment a ButterKnife-bound layout, a window shaped by overridable hooks and a
 * stream of its lifecycle events. Each callback pushes the matching FragmentEvent into
 * lifecycleSubject after calling super, so requests bound through lifecycle() follow the screen.
 * onCreateView binds the views, onViewCreated then runs initViews and initData, and onStart sizes
 * and places the window on every start.
 */
package app.live;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.rxlifecycle3.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

@Deprecated
public abstract class BaseRxDialogFragment extends DialogFragment implements LifecycleProvider {
    /**
     * A BehaviorSubject, so a subscriber that joins late first receives the latest event and still
     * learns where the fragment stands.
     */
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    public Unbinder unbinder;
    public int styleResId = R.style.BaseDialog;

    @Override
    public Observable<FragmentEvent> lifecycle() {
        return this.lifecycleSubject;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the dialog is built, so the style takes effect; a subclass
        // changes the theme by overriding getStyleRes or by setting styleResId before this point.
        setStyle(1, getStyleRes());
        this.lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses getDialog(), so the fragment must be shown as a dialog; the title feature is
        // requested here, before the inflated layout becomes the window's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        View view = inflater.inflate(getLayoutRes(), container, false);
        this.unbinder = ButterKnife.bind(this, view);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        // Unbinding once the view is gone releases the view references that ButterKnife set in
        // onCreateView; the next view gets a new unbinder.
        this.unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.lifecycleSubject.onNext(FragmentEvent.DETACH);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        this.lifecycleSubject.onNext(FragmentEvent.PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        this.lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = getDimAmount();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A height of 0 or less, such as the default -1, gives WRAP_CONTENT, while the width
        // always fills the screen.
        if (getDialogHeight() > 0) {
            params.height = getDialogHeight();
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        params.gravity = getGravity();
        window.setAttributes(params);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
    }

    public void initData() {
    }

    public abstract void initViews(View view);

    public abstract int getGravity();

    public abstract int getLayoutRes();

    public float getDimAmount() {
        return 0.5f;
    }

    public int getDialogHeight() {
        return -1;
    }

    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    public int getStyleRes() {
        return this.styleResId;
    }

    /**
     * Every dialog shown this way gets the same tag.
     */
    public void show(FragmentManager manager) {
        show(manager, "");
    }
}
