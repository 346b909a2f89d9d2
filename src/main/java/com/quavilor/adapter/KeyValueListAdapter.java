/*
 * Adapts a list of KeyValue items into swipe-to-delete rows grouped under sticky headers by the
 * first character of each value, and doubles as a SectionIndexer for fast scrolling. The list
 * given to the constructor stays the live display list, while secondaryList keeps a copy of every
 * starting item so filter can rebuild the live list from it. Section starts and their letters are
 * computed from the live list at construction and after each filter.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.customview.stickyswipelistview.StickyHeadersSwipeToDismissAdapter;
import com.quavilor.listeners.JuniorGroupRemoveListener;
import com.quavilor.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class KeyValueListAdapter extends ArrayAdapter<KeyValue> implements
		StickyHeadersSwipeToDismissAdapter, SectionIndexer {

	private Context context;

	private List<KeyValue> list;
	/**
	 * Copy of the items present at construction; filter refills list only from it, so later items
	 * are not reachable by filtering.
	 */
	private List<KeyValue> secondaryList;

	private final LayoutInflater layoutInflater;

	private int[] mSectionIndices;
	private Character[] mSectionLetters;
	private JuniorGroupRemoveListener juniorGroupRemoveListener;

	public KeyValueListAdapter(Context context, LayoutInflater inflater,
			List<KeyValue> values,
			JuniorGroupRemoveListener juniorGroupRemoveListener) {
		super(context, R.layout.listitem_common, values);
		this.context = context;
		this.layoutInflater = inflater;
		this.list = values;

		this.secondaryList = new ArrayList<KeyValue>();
		this.secondaryList.addAll(values);

		this.mSectionIndices = getSectionIndices();
		this.mSectionLetters = getSectionLetters();
		this.juniorGroupRemoveListener = juniorGroupRemoveListener;
	}

	private int[] getSectionIndices() {
		final ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		if (list.isEmpty()) {
			return new int[0];
		}
		// Every value must be non-empty, as charAt(0) throws otherwise. A section opens only where
		// the first character differs from the row before, so equal letters share one section only
		// when adjacent: Amy, Ann, Bob, Cal give indices [0, 2, 3].
		char lastFirstChar = list.get(0).getValue().charAt(0);
		sectionIndices.add(0);
		for (int i = 1; i < list.size(); i++) {
			if (list.get(i).getValue().charAt(0) != lastFirstChar) {
				lastFirstChar = list.get(i).getValue().charAt(0);
				sectionIndices.add(i);
			}
		}
		final int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	private Character[] getSectionLetters() {
		final Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0, size = mSectionIndices.length; i < size; i++) {
			// With indices [0, 2, 3] over Amy, Ann, Bob, Cal this yields ['A', 'B', 'C'].
			letters[i] = list.get(mSectionIndices[i]).getValue().charAt(0);
		}
		return letters;
	}

	public List<KeyValue> getList() {
		return list;
	}

	/**
	 * Swaps only the reference this class reads for rows and headers; secondaryList and the
	 * section arrays are left as they are.
	 */
	public void setList(List<KeyValue> list) {
		this.list = list;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.listitem_common, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.title);
			viewHolder.type = (TextView) view.findViewById(R.id.subtitle);
			viewHolder.delete = (TextView) view.findViewById(R.id.swipeButton1);
			viewHolder.rightButton = (ImageView) view
					.findViewById(R.id.rightarrow);
			viewHolder.inviteLayout = (LinearLayout) view
					.findViewById(R.id.activation_layout);
			viewHolder.delete.setBackgroundColor(Color.RED);
			viewHolder.delete.setText("Delete");

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Rebound on every call so recycled rows delete their current item
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				juniorGroupRemoveListener.onDelete(list.get(position));

			}
		});

		final KeyValue k = list.get(position);

		viewHolder.name.setText(k.getValue());

		// Each branch sets all three visibilities, so a recycled row never keeps the state of a
		// row of the other type.
		if (k.getType().equals("Teacher")) {
			viewHolder.type.setText("Teacher");
			viewHolder.type.setVisibility(View.VISIBLE);
			viewHolder.inviteLayout.setVisibility(View.VISIBLE);
			viewHolder.rightButton.setVisibility(View.GONE);
		} else {
			viewHolder.type.setVisibility(View.GONE);
			viewHolder.rightButton.setVisibility(View.VISIBLE);
			viewHolder.inviteLayout.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Empty text restores every stored item; otherwise items are kept whose value contains the
	 * text ignoring case, so "an" keeps Ann and Dan but not Bob.
	 */
	public void filter(String charText) {
		list.clear();
		if (charText.length() <= 0) {
			list.addAll(secondaryList);
		} else if (charText.length() > 0) {
			for (KeyValue kv : secondaryList) {

				if (kv.getValue().toLowerCase().contains(charText.toLowerCase())) {
					list.add(kv);
				}
			}
		}
		// Recomputed from the filtered list so headers and the indexer match the rows now shown.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {

		if (mSectionIndices.length == 0) {
			return 0;
		}

		// Clamp the section index to the valid range
		if (sectionIndex >= mSectionIndices.length) {
			sectionIndex = mSectionIndices.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}

		// With indices [0, 2, 3], a section index of 5 is clamped to 2 and gives position 3.
		return mSectionIndices[sectionIndex];

	}

	@Override
	public int getSectionForPosition(int position) {

		// Returns the section before the first start lying beyond position: with [0, 2, 3],
		// position 1 stops at i = 1 and returns 0.
		for (int i = 0, size = mSectionIndices.length; i < size; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		// Positions at or past the last start belong to the last section, so position 3 returns 2.
		return mSectionIndices.length - 1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		View headerView;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			headerView = layoutInflater.inflate(R.layout.header, parent, false);
			holder.text = (TextView) headerView.findViewById(R.id.text1);
			headerView.setTag(holder);
		} else {
			headerView = convertView;
			holder = (HeaderViewHolder) headerView.getTag();
		}
		CharSequence headerChar = list.get(position).getValue()
				.subSequence(0, 1);
		holder.text.setText(headerChar);
		return headerView;
	}

	@Override
	public long getHeaderId(int position) {
		// The char widens to a long, so 'A' gives 65; positions at or past the list size give 0.
		char headerCharacter = 0;
		if (position < list.size()) {
			headerCharacter = list.get(position).getValue()
					.subSequence(0, 1).charAt(0);
		}
		return headerCharacter;
	}

	@Override
	public String getStringHeader(int position) {

		return list.get(position).getValue().subSequence(0, 1)
				.toString();
	}

	@Override
	public void clear() {
		// Also empties list and secondaryList, so a later filter, even with empty text, has
		// nothing to restore.
		super.clear();
		if (list != null) {
			list.clear();
		}
		if (secondaryList != null) {
			secondaryList.clear();
		}
	}

	static class ViewHolder {
		protected TextView name;
		protected TextView type;
		protected LinearLayout inviteLayout;
		protected TextView delete;
		protected ImageView rightButton;

	}

	class HeaderViewHolder {
		TextView text;
	}

}
