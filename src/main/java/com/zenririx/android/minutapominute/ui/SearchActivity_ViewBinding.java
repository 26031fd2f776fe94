/*
 * Connects `SearchActivity`'s view fields and clear-button click to the inflated layout. The
 * constructor looks up each required view under the source root and assigns it to the activity's
 * field. It also routes clicks on the clear view to `onClearClick`. `unbind` nulls those fields,
 * detaches the click listener and then runs the base class unbind. A second call to `unbind`
 * throws.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;

public class SearchActivity_ViewBinding extends BaseActivity_ViewBinding {
	public SearchActivity_ViewBinding(SearchActivity target) {
		// Without an explicit root, views are looked up under the activity window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	public SearchActivity_ViewBinding(final SearchActivity target, View source) {
		// The base binding handles its own fields before this class binds the search-screen views.
		super(target, source);

		this.target = target;

		// `findRequiredViewAsType` throws `IllegalStateException`, naming the field, when the id
		// is missing or the view has another type.
		target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
		target.mEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'mEditText'", EditText.class);
		// The clear view is looked up once and kept in `clearView`, so `unbind` can remove its
		// listener.
		View view = Utils.findRequiredView(source, R.id.search_clear, "field 'mClear' and method 'onClearClick'");
		target.mClear = Utils.castView(view, R.id.search_clear, "field 'mClear'", TextView.class);
		clearView = view;
		// Butter Knife's debouncing listener drops repeated clicks that arrive in quick
		// succession, so `onClearClick` does not run twice for one tap.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClearClick();
			}
		});
		target.mToolbarHolder = Utils.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
		target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
		target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
		target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
		target.mToastView = Utils.findRequiredViewAsType(source, R.id.toast_holder, "field 'mToastView'", LinearLayout.class);
		target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
	}

	@Override
	public void unbind() {
		SearchActivity target = this.target;
		// A null target marks bindings already released, so a second unbind fails fast.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mToolbar = null;
		target.mEditText = null;
		target.mClear = null;
		target.mToolbarHolder = null;
		target.mHolder = null;
		target.mRecycler = null;
		target.mSwipeRefresh = null;
		target.mToastView = null;
		target.mShareView = null;

		clearView.setOnClickListener(null);
		clearView = null;

		// The base class releases its bindings last, after this class's fields are cleared.
		super.unbind();
	}

	private SearchActivity target;

	private View clearView;
}
