/*
 * Builds a FrameLayout that stacks four state views; each view's array index equals its state
 * constant, so setState can show one by comparing indexes. The content view comes from the
 * subclass's createContentView inside onCreateView, and the fragment starts in the content state.
 * A PublishSubject fires once in onDestroy, and any stream composed with avoidStateLoss ends at
 * that moment.
 */
package com.eltetor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Base of the train detail fragments: holds the content view of the subclass together with a
 * loading, an empty and an error view, and shows one of them by setState. A tap on the error
 * view calls refresh(). Rx results composed with avoidStateLoss() stop once the fragment is
 * destroyed.
 */
public abstract class TrafficRxBaseDetailFragment extends Fragment implements IAvoidStateLoss {

    public static final int STATE_LOADING = 0;
    public static final int STATE_CONTENT = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;

    /**
     * Emits only in onDestroy; streams composed before then complete on that emission, while a
     * subscription made after it never sees it.
     */
    private final PublishSubject<Void> destroyed = PublishSubject.create();
    private View[] stateViews;

    /** The view shown in the content state. */
    protected abstract View createContentView();

    /** Called when the user taps the error view. */
    protected abstract void refresh();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        ProgressBar loading = new ProgressBar(getContext());
        TextView empty = makeText("暂无数据");
        TextView error = makeText("加载失败，点击重试");
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        View content = createContentView();
        // The array order is what ties each view to its STATE_ constant; reordering it would show
        // the wrong view for a state.
        stateViews = new View[]{loading, content, empty, error};
        for (View v : stateViews) {
            // Only the progress bar is centred at its own size; the other three fill the frame.
            FrameLayout.LayoutParams lp = v == loading
                    ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            root.addView(v, lp);
        }
        setState(STATE_CONTENT);
        return root;
    }

    private TextView makeText(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * 0 loading, 1 content, 2 empty, 3 error.
     */
    public void setState(int state) {
        // Calls made before onCreateView, when no views exist yet, are ignored, not remembered.
        if (stateViews == null) {
            return;
        }
        for (int i = 0; i < stateViews.length; i++) {
            // A state outside 0 to 3 hides every view, since no index matches it.
            stateViews[i].setVisibility(i == state ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public <T> Observable.Transformer<T, T> avoidStateLoss() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.takeUntil(destroyed);
            }
        };
    }

    @Override
    public void onDestroy() {
        // The signal goes out before super.onDestroy, so composed streams stop before the fragment
        // finishes destroying.
        destroyed.onNext(null);
        super.onDestroy();
    }
}
