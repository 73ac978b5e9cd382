/*
 * Renders a list of Comment objects as stacked rows, one inflated item_comment view per comment.
 * Each row has a text line, an optional second content line and a grid of picture thumbnails.
 * setData copies the list and the host Activity and calls notifyDataSetChanged, which discards
 * every child and rebuilds the rows through getView. Names are looked up through ProfileManager: a
 * profile already present in the returned result is written at once, and the listener writes it
 * again when it loads. For Persian or Arabic locales the text is rearranged after the first layout
 * pass by setRightText or setTwoRightText, which read glyph positions through
 * getTextViewSelection.
 */
package com.zenbezo.minishare.moments.show.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import c.b.a.c_2;
import c.b.a.r.f_2;

import user.account.UserProfile;
import app.share.core.Styleable;
import app.circle.model.Comment;
import app.circle.model.Picture;
import app.util.common.AppUtil;
import app.moments.circle.LinkMatchFilter;
import app.moments.circle.WwwLinkMatchFilter;
import app.ui.message.SpanTouchMovement;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 点赞评论列表
 */
public class CommentListView extends LinearLayout {

	/**
	 * Colour of the clickable name spans. It is read from attribute index 0 in initAttrs and stays
	 * 0 when the one-argument constructor is used.
	 */
	@ColorInt
	private int	itemColor;
	/**
	 * Read from attribute index 1 and passed to SpanTouchMovement for both of its colour
	 * arguments.
	 */
	@ColorInt
	private int	itemSelectorColor;

	/**
	 * Owned copy of the caller's list, since setData replaces its contents rather than keeping the
	 * caller's list. getDatas hands out this same list.
	 */
	@NonNull
	private List<Comment>		commentBeans	= new ArrayList<>();
	private LayoutInflater		layoutInflater;
	private CommentClickListener	onItemClickListener;
	private CommentLongClickListener	onItemLongClickListener;
	/**
	 * Read once at construction from the resource configuration's locale; getView compares it with
	 * "fa" and "ar".
	 */
	public String language = this.getResources().getConfiguration().locale.getLanguage().trim();
	/**
	 * Once getView sets it to true, it stays true for this view.
	 */
	public boolean isRtl=false;
	/**
	 * Returns the x offset in pixels at which the character at index is drawn, using
	 * Layout.getPrimaryHorizontal. It needs a laid-out TextView, because getLayout is null before
	 * layout, which is why callers run it from a global-layout listener. Comparing two adjacent
	 * offsets shows the drawing order: a smaller x for the earlier index means left-to-right
	 * order.
	 */
	private float getTextViewSelection(TextView tv,int index){
		float selection=0;
		Layout ll = tv.getLayout();
		Rect r = new Rect();
		int lineNum = ll.getLineForOffset(index);
		ll.getLineBounds(lineNum, r);
		selection = ll.getPrimaryHorizontal(index);
		return selection;
	}

	public CommentListView(Context context) {
		super(context);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}

	public CommentListView(Context context,
		AttributeSet attrs,
		int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(attrs);
	}

	/**
	 * Falls back to the praise_item default colour resources when the attributes are absent. The
	 * TypedArray is recycled in finally even if a lookup throws.
	 */
	public void initAttrs(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, Styleable.PraiseListView, 0, 0);
		try {
			itemColor = a.getColor(0, getResources().getColor(R.color.praise_item_default));
			itemSelectorColor = a.getColor(1, getResources().getColor(R.color.praise_item_selector_default));
		} finally {
			a.recycle();
		}
	}

	/**
	 * Every existing row is removed first, so calling this twice never duplicates rows, and an
	 * empty list leaves the view empty. Each row is added at its list index with match-parent
	 * params, and that index is what the click listeners later report.
	 */
	public void notifyDataSetChanged() {
		removeAllViews();
		if (commentBeans == null || commentBeans.size() == 0) {
			return;
		}
		LayoutParams lp = new LayoutParams(-1, -1);
		for (int i = 0; i < commentBeans.size(); i++) {
			View view = getView(i);
			Objects.requireNonNull(view, "listview item layout is null, please check getView()...");
			addView(view, i, lp);
		}
	}

	private Activity activity;
	/**
	 * Builds the row for commentBeans[i]. The text goes into a SpannableStringBuilder shared by
	 * the synchronous path and the profile callbacks. What is finally shown therefore depends on
	 * which profiles were already available and in what order the rest arrive.
	 */
	private View getView(final int i) {
		if(language.equals("fa")|| language.equals("ar")){
			isRtl=true;
		}
		if(layoutInflater == null) layoutInflater = LayoutInflater.from(getContext());

		View view = layoutInflater.inflate(R.layout.item_comment, null, false);
		GridView grid = (GridView) view.findViewById(R.id.comment_picture);
		final TextView commentView = view.findViewById(R.id.commentTv);
		final TextView contentView = view.findViewById(R.id.comment_content);
		Resources localResources = this.getResources();
		Configuration localConfiguration = localResources.getConfiguration();
		Locale locale = localConfiguration.locale;
		if (isRtl) {
			commentView.setTextDirection(TEXT_DIRECTION_RTL);
			contentView.setTextDirection(TEXT_DIRECTION_RTL);
		}else{	commentView.setTextDirection(TEXT_DIRECTION_LTR);
			contentView.setTextDirection(TEXT_DIRECTION_LTR);}
		// One movement instance serves both text views of the row, so its released flag is what
		// all four click handlers check.
		final SpanTouchMovement movement = new SpanTouchMovement(itemSelectorColor, itemSelectorColor);
		final Comment comment = commentBeans.get(i);
		final SpannableStringBuilder builder = new SpannableStringBuilder();
		// Without a reply target the row reads "name: content".
		if (TextUtils.isEmpty(comment.relUserId)) {
			// requestProfile returns at once with whatever profile it already holds. The listener
			// may later render the same text again from a fresh builder, replacing what the
			// synchronous path set.
			ProfileManager.ProfileResult result = manager.requestProfile(comment.userId, new ProfileManager.ProfileListener() {
				@Override
				public void onLoaded(UserProfile userProfile, String message) {
					if (userProfile != null) {

						SpannableStringBuilder builder = new SpannableStringBuilder();
						builder.append(setClickableSpan(userProfile.displayName, comment.id));
						builder.append(": ");
						String content = comment.content;
						if (!TextUtils.isEmpty(content)) {
							builder.append(content);
						}
						commentView.setText(builder);
						setLink(commentView);
						if(isRtl){
						setRightText(userProfile.displayName,commentView,comment);
						}
					}
				}
				@Override
				public void onFailed(String message) {

				}
			});
			UserProfile userProfile = result.profile;

			if (userProfile != null) {
				String name=userProfile.displayName;
				builder.append(setClickableSpan(name, comment.id));
				builder.append(": ");
				String content = comment.content;
				if (!TextUtils.isEmpty(content)) {
					builder.append(content);
				}
				commentView.setText(builder);
				setLink(commentView);
				if(isRtl){
					setRightText(name,commentView,comment);
				}

			}
		} else if (!TextUtils.isEmpty(comment.relUserId)) {

			// Index 0 is the author and index 1 the user being replied to. For example, Ann
			// replying "hi" to Bob yields Ann, the common_reply string, Bob, ": ", hi.
			ArrayList<String> arr = new ArrayList<>();
			arr.add(comment.userId);
			arr.add(comment.relUserId);
			for (int k = 0; k < arr.size(); k++) {
				if (k == 0) {
					ProfileManager.ProfileResult result = manager.requestProfile(arr.get(k), new ProfileManager.ProfileListener() {

						@Override
						public void onLoaded(UserProfile userProfile, String message) {
							if (userProfile != null) {
								// If the author's name arrives after the reply part is already in
								// the builder, it is inserted at offset 0 so it still comes first.
								// If the builder is empty it is only appended, and nothing is
								// shown until the reply part sets the text.
								if (builder.toString().equals("")) {
									builder.append(setClickableSpan(userProfile.displayName, comment.id));
								} else {
									Log.d("aaa", "==1" + builder.toString());
									builder.replace(0, 0, setClickableSpan(userProfile.displayName, comment.id));
									Log.d("aaa", "==2" + builder.toString());
									commentView.setText(builder);
								}

							}

						}
						@Override
						public void onFailed(String message) {

						}
					});
					Log.d("shy","=============result"+result.toString());

					UserProfile userProfile1 = result.profile;
					// The author's name is only appended here; the text view is updated when the
					// reply part is written below or in its callback.
					if (userProfile1 != null) {

						builder.append(setClickableSpan(userProfile1.displayName, comment.id));
					}

				} else {
					ProfileManager.ProfileResult result = manager.requestProfile(arr.get(k), new ProfileManager.ProfileListener() {

						@Override
						public void onLoaded(UserProfile userProfile, String message) {
							if (userProfile != null) {
								String name=userProfile.displayName;
								// beforename is the text before the reply word, afternamereply
								// ends just after the replied-to name, and beforecontents ends
								// just after ": ". setTwoRightText uses their lengths as character
								// offsets into the shown text.
								String beforename=builder.toString();
								builder.append(AppUtil.getStringOrEmpty(R.string.common_reply));
								builder.append(setClickableSpan(userProfile.displayName, comment.id));
								String afternamereply=builder.toString();
								builder.append(": ");
								String content = comment.content;

								String beforecontents=builder.toString();
								if (!TextUtils.isEmpty(content)) {
									builder.append(content);
								}
								commentView.setText(builder);
								if(isRtl){
									setTwoRightText(content,name,afternamereply,beforecontents,beforename,commentView,contentView,comment);
								}
							}
						}
						@Override
						public void onFailed(String message) {
						}
					});
					Log.d("shy","=============result"+result.toString());

					UserProfile userProfile1 = result.profile;

					if (userProfile1 != null) {
						String name=userProfile1.displayName;
						// Same offsets as in the callback above, taken from the profile that
						// requestProfile already returned.
						String beforename=builder.toString();
						builder.append(AppUtil.getStringOrEmpty(R.string.common_reply));
						builder.append(setClickableSpan(userProfile1.displayName, comment.id));
						String afternamereply=builder.toString();
						builder.append(": ");
						String content = comment.content;
						String beforecontents=builder.toString();
						if (!TextUtils.isEmpty(content)) {
							builder.append(content);
						}
						commentView.setText(builder);
						if(isRtl){
							setTwoRightText(content,name,afternamereply,beforecontents,beforename,commentView,contentView,comment);
						}

					}
				}
			}
		}
		commentView.setMovementMethod(movement);
		commentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap is forwarded only when movement.released is true.
				if (movement.released) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick2(i);
					}
				}
			}
		});
		commentView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (movement.released) {
					if (onItemLongClickListener != null) {
						onItemLongClickListener.onItemLongClick(i);
					}
				} else {
					// Returning false leaves the long press unconsumed when the movement is not
					// released.
					return false;
				}
				return true;
			}
		});

		contentView.setMovementMethod(movement);
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (movement.released) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick2(i);
					}
				}
			}
		});
		contentView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (movement.released) {
					if (onItemLongClickListener != null) {
						onItemLongClickListener.onItemLongClick(i);
					}
				} else {
					return false;
				}
				return true;
			}
		});

		final ArrayList<String> pictureUrls = new ArrayList<>();
		for (Picture picture : comment.pictures) {
			pictureUrls.add(picture.url);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Column count is the screen width in whole inches, never below 3. For example, 1080 px at
		// 420 dpi gives 2.57, which truncates to 2 and is raised to 3; 1440 px at 320 dpi gives 4.
		float density = dm.densityDpi;
		float screenWidth  = dm.widthPixels;
		int screeninch = (int)(screenWidth/density);
		if(screeninch<3){screeninch=3;}
		grid.setNumColumns(screeninch);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Uses the activity stored by setData. The preview receives the tapped index, this
				// comment's full URL list and skip_code 1003, and overridePendingTransition(0, 0)
				// turns off the transition animation.
				Intent intent = new PhotoPreviewIntent(activity);
				intent.putExtra("extra_current_item", index);
				intent.putStringArrayListExtra("extra_photos", pictureUrls);
				intent.putExtra("skip_code", 1003);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
			}
		});
		grid.setAdapter(new GridAdapter(pictureUrls));
		return view;
	}

	/**
	 * Rearranges a reply row for right-to-left display, once, on the next global layout, and only
	 * when the comment has content. It samples x positions around the end of the replied-to name
	 * and around the start of the content. If both pairs increase left to right and the text spans
	 * more than one line, the header stays in commentView and the content moves to the now visible
	 * contentView. In the single-line case everything stays in commentView in a reordered sequence
	 * and contentView is hidden.
	 */
	private void setTwoRightText(final String content, final String name,final String afternamereply,final String beforecontents,final String beforename,final TextView commentView, final TextView contentView,final Comment comment) {
		if(!TextUtils.isEmpty(content)){
			commentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					String commentviewstring=commentView.getText().toString();
					String strcomentersname= commentviewstring.substring(afternamereply.length()-2,
							afternamereply.length()-1);
					String strcomentersname1= commentviewstring.substring(afternamereply.length()-1,
							afternamereply.length());
					String strcomentersname2= commentviewstring.substring(beforecontents.length()-1,
							beforecontents.length());
					String strcomentersname3= commentviewstring.substring(beforecontents.length(),
							beforecontents.length()+1);
					float sel1=getTextViewSelection(commentView,afternamereply.length()-1);
					float sel2=getTextViewSelection(commentView,afternamereply.length());
					float sel3 = getTextViewSelection(commentView,beforecontents.length()-1);
					float sel4 = getTextViewSelection(commentView,beforecontents.length());
					if(sel1<sel2 && sel3<sel4 ){
						int cnt=commentView.getLayout().getLineCount();
						if(cnt>1){
							contentView.setVisibility(VISIBLE);
							SpannableStringBuilder builder=new SpannableStringBuilder();
							builder.append(setClickableSpan(beforename, comment.id));
							builder.append(AppUtil.getStringOrEmpty(R.string.common_reply));
							builder.append(setClickableSpan(name, comment.id));
							builder.append(": ");
							commentView.setText(builder);
							contentView.setText(comment.content);
						}else{
							contentView.setVisibility(GONE);
							SpannableStringBuilder builder=new SpannableStringBuilder();
							builder.append(setClickableSpan(beforename, comment.id));
							builder.append(AppUtil.getStringOrEmpty(R.string.common_reply));
							builder.append(comment.content);
							builder.append(": ");
							builder.append(setClickableSpan(name, comment.id));
							commentView.setText(builder);
						}
					}
					// Removed after the first call, so later layouts, including the one caused by
					// setText here, do not rearrange the text again.
					commentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					setLink(commentView);
					}
				});
		}

		}

	/**
	 * Rearranges a plain row for right-to-left display, once, on the next global layout. If
	 * characters 1 and 2 of the shown text are laid out left to right, the text is rebuilt as
	 * content, ": ", then the clickable name.
	 */
	private void setRightText(final String name, final TextView textView, final Comment comment) {

		textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				float sel1 = getTextViewSelection(textView, 1);
				float sel2 = getTextViewSelection(textView, 2);
				if (sel1 < sel2) {
					SpannableStringBuilder builder = new SpannableStringBuilder();
					builder.append(comment.content == null ? "" : comment.content);
					builder.append(": ");
					builder.append(CommentListView.this.setClickableSpan(name, comment.id));
					textView.setText("");
					textView.setText(builder);
					setLink(textView);
				}
				textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}
	private void setLink(TextView textView) {
		Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		Linkify.addLinks(textView, Patterns.WEB_URL, null, new LinkMatchFilter(), null);
		Linkify.addLinks(textView, Patterns.WEB_URL, "http://", new WwwLinkMatchFilter(), null);
	}

	@NonNull
	private SpannableString setClickableSpan(String name, final Long id) {
		final SpannableString ss = new SpannableString(name);
		SpannableClickable clickableSpan = new SpannableClickable(itemColor) {
			@Override
			public void onClick(View widget) {

			}
		};
		ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	/**
	 * One ProfileManager per view, created with a null argument, and every row's lookups go
	 * through it.
	 */
	private ProfileManager manager = new ProfileManager(null);

	/**
	 * A null or empty list is ignored entirely, so existing rows and the stored activity stay as
	 * they were. The activity is stored before rows are built, because the grid adapter and the
	 * preview click use it.
	 */
	public void setData(List<Comment> data, Activity ac) {
		if (data != null && data.size() > 0) {
			this.commentBeans.clear();
			this.commentBeans.addAll(data);
			activity = ac;

			notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(CommentClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(CommentLongClickListener listener) {
		this.onItemLongClickListener = listener;
	}

	public List<Comment> getDatas() {
		return commentBeans;
	}

	public CommentClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public CommentLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}

	/**
	 * Receives the row index assigned by notifyDataSetChanged.
	 */
	public interface CommentClickListener {
		void onItemClick2(int position);
	}

	public interface CommentLongClickListener {
		void onItemLongClick(int position);
	}


	/**
	 * Thumbnail adapter for one comment's picture URLs. It inflates from the activity stored by
	 * setData, so setData must have run first.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private ArrayList<String> listUrls;

		public GridAdapter(ArrayList<String> listUrls) {
			this.listUrls = listUrls;
			inflater = LayoutInflater.from(CommentListView.this.activity);
		}

		public int getCount() {
			return listUrls.size();
		}

		public String getItem(int i) {
			return listUrls.get(i);
		}

		/**
		 * The position doubles as the id.
		 */
		public long getItemId(int i) {
			return i;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled row's ViewHolder comes from its tag, so the ImageView is not looked up
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item, parent, false);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = listUrls.get(position);

			f_2 options = new f_2().p(R.color.black_300).h(R.mipmap.default_error).c();
			c_2.d(CommentListView.this.activity).q(url).C_2(options).J(holder.imageView);
			return convertView;
		}


		public class ViewHolder {
			public ImageView imageView;
		}
	}
}
