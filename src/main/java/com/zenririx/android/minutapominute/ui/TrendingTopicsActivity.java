/*
 * Lists the trending topics stored in the default Realm. Tapping a row opens the main screen
 * filtered to that topic. `onCreate` copies each stored topic out of Realm, together with its
 * parent category title, into `ListData` rows for `AuthorsTagsAdapter`. It then closes Realm and
 * shows an empty-state message when no topic exists. `showColors` tints the toolbar, background
 * and rows, and runs again when night mode changes. `start` builds the launch intent, which
 * carries an opened-from-settings flag.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class TrendingTopicsActivity extends BaseActivity {

	@Override
	public boolean isSecondaryScreen() {
		return true;
	}

	@Override
	public String getScreenName() {
		return "OTHER";
	}

	/**
	 * Intent extra for the opened-from-settings flag. The flag defaults to true when the extra is
	 * absent.
	 */
	private static final String PARAM_OPENED_FROM_SETTINGS = "PARAM_OPENED_FROM_SETTINGS";

	@BindView(R.id.toolbar)
	Toolbar mToolbar;

	@BindView(R.id.holder)
	View mColorHolder;

	@BindView(R.id.recyclerView)
	RecyclerView mRecycler;

	@BindView(R.id.no_connection_holder)
	View mEmptyStateHolder;

	private AuthorsTagsAdapter mAuthorsTagsAdapter;

	private boolean mOpenedFromSettings = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trending_topics);
		ButterKnife.bind(this);

		mOpenedFromSettings = getIntent().getBooleanExtra(PARAM_OPENED_FROM_SETTINGS, true);

		setupToolbarNavigationBack(mToolbar, R.string.trending_topics_title);

		mRecycler.setLayoutManager(new LinearLayoutManager(this));
		mAuthorsTagsAdapter = new AuthorsTagsAdapter(this);
		mRecycler.setAdapter(mAuthorsTagsAdapter);


		// This Realm instance is closed at the end of `onCreate`. Topics are therefore passed
		// through `copyFromRealm`, so the adapter holds detached objects that stay readable after
		// the close.
		Realm realm = Realm.getDefaultInstance();
		RealmResults<AuthorTagCategory> topics = AuthorTagCategory.getTrendingTopics(realm);

		List<ListData> data = new ArrayList<>();
		// Rows keep the order in which `getTrendingTopics` returns the results.
		for (AuthorTagCategory topic : topics) {
			String parentCategoryTitle = topic.getParentCategoryTitle();
			data.add(ListData.createItem(realm.copyFromRealm(topic), parentCategoryTitle));
		}

		mAuthorsTagsAdapter.setData(data);


		// With no topic the empty state is shown over the list, and the retry button is hidden.
		if (data.size() > 0) {
			mEmptyStateHolder.setVisibility(View.GONE);
			// Toolbar elevation is tied to list scrolling only when there are rows to scroll.
			handleToolbarElevation(mRecycler, null);
		} else {

			mEmptyStateHolder.setVisibility(View.VISIBLE);
			mToolbarSeparator.setVisibility(View.INVISIBLE);
			mMainNoConnectionRetry.setVisibility(View.GONE);

			mMainNoConnectionIcon.setImageResource(R.drawable.ic_trend_up_black);
			mMainNoConnectionTitle.setText(R.string.trending_topics_no_data_title);
			mMainNoConnectionMessage.setText(R.string.trending_topics_no_data_message);
		}

		// Closed only after every topic has been copied.
		realm.close();

		// Runs after the adapter is set, so its `notifyDataSetChanged` re-binds the rows with the
		// current tints.
		showColors();
		updatePadding();
	}

	@Override
	protected void changeNightModeColors() {
		super.changeNightModeColors();

		showColors();
	}

	/**
	 * One list row. `createItem` always sets `VIEW_TYPE_TOPIC`, the adapter's only view type.
	 */
	public static class ListData {

		public static ListData createItem(AuthorTagCategory trendingTopic, String parentName) {
			ListData item = new ListData();
			item.viewType = AuthorsTagsAdapter.VIEW_TYPE_TOPIC;
			item.topic = trendingTopic;
			item.parentCategory = parentName;

			return item;
		}

		int viewType;
		AuthorTagCategory topic;
		String parentCategory;
	}

	private void showColors() {

		BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
		BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
		BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(mToolbarSeparator);

		// Skips row refresh when `showColors` runs before `onCreate` has created the adapter.
		if (mAuthorsTagsAdapter != null) {
			mAuthorsTagsAdapter.notifyDataSetChanged();

		}
	}

	private void updatePadding() {
		// padding
		int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
		// Horizontal padding comes from the app's reduced padding; the bottom gets the default
		// padding and the top none.
		mRecycler.setPadding(padding, 0, padding, getResources().getDimensionPixelSize(R.dimen.default_padding));
	}

	/**
	 * Non-static adapter with a single row layout. `onCreateViewHolder` ignores `viewType`,
	 * because every row uses `TrendingTopicViewHolder`.
	 */
	public class AuthorsTagsAdapter extends RecyclerView.Adapter {

		public static final int VIEW_TYPE_TOPIC = 0;

		private final Context mContext;

		private List<ListData> mData;

		public AuthorsTagsAdapter(Context context) {
			mContext = context;
		}

		/**
		 * A null list makes `getItemCount` return 0, so the list shows no rows.
		 */
		public void clearData() {
			mData = null;
			notifyDataSetChanged();
		}

		public void setData(List<ListData> data) {

			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(mContext).inflate(TrendingTopicViewHolder.LAYOUT_RES, parent, false);

			return new TrendingTopicViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Called only for positions below `getItemCount`, so `mData` is non-null here.
			ListData data = mData.get(position);

			((TrendingTopicViewHolder) holder).show(mContext, data.topic, data.parentCategory);
		}

		@Override
		public int getItemViewType(int position) {
			return mData.get(position).viewType;
		}

		@Override
		public int getItemCount() {
			return mData == null ? 0 : mData.size();
		}
	}

	public static class TrendingTopicViewHolder extends RecyclerView.ViewHolder {

		public static final int LAYOUT_RES = R.layout.listitem_trending_topic;

		@BindView(R.id.holder)
		View mHolder;

		@BindView(R.id.trending_topic_name)
		TextView trendingTopicName;

		@BindView(R.id.trending_topic_label)
		TextView trendingTopicLabel;

		@BindView(R.id.trending_topic_arrow)
		ImageView arrow;

		@BindView(R.id.trending_topic_separator)
		View separator;

		public TrendingTopicViewHolder(View itemView) {
			super(itemView);

			ButterKnife.bind(this, itemView);
		}

		/**
		 * Sets text, tint and click handling on every bind, so a recycled row reflects the current
		 * topic and colour mode. The click listener is replaced each time.
		 */
		public void show(Context context, AuthorTagCategory trendingTopic, String categoryName) {

			trendingTopicName.setText(trendingTopic.getName());
			trendingTopicLabel.setText(categoryName);

			BaseApplication.getInstance().getColoringUtils().tintSettingsText(trendingTopicName);
			BaseApplication.getInstance().getColoringUtils().tintSettingsText(trendingTopicLabel);
			BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(separator);
			BaseApplication.getInstance().getColoringUtils().tintSettingsIcon(arrow);

			BaseApplication.getInstance().getColoringUtils().ripple(mHolder);

			// Accessibility services announce the row as a button labelled with the topic name.
			TalkBackUtils.setViewAsButton(mHolder, trendingTopic.getName());

			mHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the main screen for this topic, passing its object id and name. The
					// third argument is null.
					MainActivity.startForTopic(context, trendingTopic.getObjectId(), null, trendingTopic.getName());
				}
			});
		}
	}

	/**
	 * This static overload takes a context and a flag, so it is separate from the instance
	 * `getIntent()` that `onCreate` reads.
	 */
	private static Intent getIntent(Context context, boolean openedFromSettings) {
		Intent intent = new Intent(context, TrendingTopicsActivity.class);
		intent.putExtra(PARAM_OPENED_FROM_SETTINGS, openedFromSettings);
		return intent;
	}

	public static void start(FragmentActivity context, boolean openedFromSettings) {
		context.startActivity(getIntent(context, openedFromSettings));
	}
}
