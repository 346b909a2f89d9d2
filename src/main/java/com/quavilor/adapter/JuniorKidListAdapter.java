/*
 * Backs an alphabetically sectioned list of Kid rows with sticky letter headers, a multi-select
 * mode and a per-row options menu. The constructors copy the given list into a master copy, then
 * derive section start positions and letters from the first character of each name. filter
 * rebuilds the shown list from that master copy and recomputes the sections. getView inflates each
 * row once and wires click listeners that toggle membership in the shared selection list and
 * report through KidSelection, then binds the row's data on every call. Unregistered kids can be
 * sent an invitation through a Parse cloud function, and deletion or removal updates both the
 * shown and master lists.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorKidListActivity;
import com.mikhaellopez.circularimageview.CircularImageView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quavilor.listeners.KidSelection;
import com.quavilor.listeners.OptionsMenuListener;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves three roles from the same list field: row adapter for ArrayAdapter, letter headers for
 * StickyListHeadersAdapter and fast-scroll sections for SectionIndexer.
 */
public class JuniorKidListAdapter extends ArrayAdapter<Kid> implements
		StickyListHeadersAdapter, SectionIndexer {

	private Context context;
	/**
	 * The shown list, and the same object handed to super, so in-place edits made by filter and
	 * removal change what ArrayAdapter counts and returns.
	 */
	private List<Kid> list;
	/**
	 * Master copy of every kid taken at construction; filter draws from it, so kids hidden by one
	 * query come back when the query changes or is cleared.
	 */
	private List<Kid> secondaryList;
	/**
	 * Kids picked in selection mode; while it is non-empty, row and avatar taps toggle selection
	 * instead of opening the options menu.
	 */
	private List<Kid> selectedList;
	private OptionsMenuListener optionsMenuListener;
	private KidSelection kidselection;
	private final LayoutInflater layoutInflater;
	private boolean isCentreHeadApplication;
	private boolean isDirectorApplication;
	private boolean isKidSelection = false;

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Ascending positions in list where a new first letter begins; mSectionLetters holds the
	 * letter for each entry, index for index.
	 */
	private int[] mSectionIndices;
	private Character[] mSectionLetters;

	/**
	 * Variant that takes a KidSelection callback, which the selection handlers in getView use to
	 * report whether anything is selected.
	 */
	public JuniorKidListAdapter(Context context,
                                LayoutInflater layoutInflater, List<Kid> list, KidSelection kidselection, boolean isCentreHeadApplication, boolean isDirectorApplication,
                                OptionsMenuListener optionsMenuListener) {
		super(context, R.layout.listitem_common, list);
		this.context = context;
		this.layoutInflater = layoutInflater;
		this.list = list;
		selectedList = new ArrayList<Kid>();
		secondaryList = new ArrayList<Kid>();
		secondaryList.addAll(list);
		// Indices must be computed before letters, because getSectionLetters reads
		// mSectionIndices.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		this.kidselection = kidselection;
		selectedList.clear();
		this.isCentreHeadApplication = isCentreHeadApplication;
		this.isDirectorApplication = isDirectorApplication;
		this.optionsMenuListener = optionsMenuListener;
	}

	/**
	 * Variant without a selection callback; isKidSelection starts false, so rows are bound outside
	 * selection mode.
	 */
	public JuniorKidListAdapter(Context context, LayoutInflater layoutInflater,
			List<Kid> list, boolean isCentreHeadApplication,
			boolean isDirectorApplication, OptionsMenuListener optionsMenuListener) {
		super(context, R.layout.listitem_common, list);
		this.context = context;
		this.layoutInflater = layoutInflater;
		this.list = list;
		selectedList = new ArrayList<Kid>();
		secondaryList = new ArrayList<Kid>();
		secondaryList.addAll(list);
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		isKidSelection = false;
		selectedList.clear();
		this.isCentreHeadApplication = isCentreHeadApplication;
		this.isDirectorApplication = isDirectorApplication;
		this.optionsMenuListener = optionsMenuListener;
	}

	/**
	 * Walks the list once and records each position whose first character differs from the
	 * previous row's, assuming the list is sorted by name and every name is non-empty. Example:
	 * Anna, Amy, Ben, Cara, Carl gives [0, 2, 3]. The comparison is case-sensitive, so "anna" and
	 * "Anna" fall into different sections. An empty list gives an empty array.
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		if (list.isEmpty()) {
			return new int[0];
		}
		char lastFirstChar = list.get(0).getName().charAt(0);
		sectionIndices.add(0);
		for (int i = 1; i < list.size(); i++) {
			if (list.get(i).getName().charAt(0) != lastFirstChar) {
				lastFirstChar = list.get(i).getName().charAt(0);
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	/**
	 * Reads the first character at each section start; for the example above this gives A, B, C.
	 */
	private Character[] getSectionLetters() {
		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			letters[i] = list.get(mSectionIndices[i]).getName().charAt(0);
		}
		return letters;
	}

	public List<Kid> getList() {
		return list;
	}

	/**
	 * Replaces only this field; the section arrays, secondaryList and the list held by
	 * ArrayAdapter keep their current values.
	 */
	public void setList(List<Kid> list) {
		this.list = list;
	}

	/**
	 * Caches a row's sub-views together with the Kid it currently shows, so listeners created once
	 * at inflation act on whichever kid a recycled row is bound to.
	 */
	static class ViewHolder {
		protected TextView call;
		protected TextView name;
		protected TextView status;
		protected RelativeLayout frontLayout;
		protected ImageView selectImage;
		protected ImageView unselectImage;
		protected Kid kid;
		protected TextView inviteNowTv;
		protected LinearLayout inviteLayout;
		protected CircularImageView circularImageView;
		protected FrameLayout kidListViewItem;
		protected RelativeLayout rightArrowLayout;
		protected ImageView rightarrow;
		protected RelativeLayout imageLayout;
	}

	/**
	 * The inflation branch runs only for new rows and creates the listeners once, capturing the
	 * final viewHolder. The binding code after it runs on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.listitem_common, parent, false);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.title);
			viewHolder.status = (TextView) view.findViewById(R.id.subtitle);
			viewHolder.inviteNowTv = (TextView) view
					.findViewById(R.id.invite_now);
			viewHolder.inviteLayout = (LinearLayout) view
					.findViewById(R.id.activation_layout);
			viewHolder.circularImageView = (CircularImageView) view
					.findViewById(R.id.list_image);
			viewHolder.call = (TextView) view.findViewById(R.id.swipeButton1);

			viewHolder.kidListViewItem = (FrameLayout) view
					.findViewById(R.id.kid_list_view);
			viewHolder.frontLayout = (RelativeLayout) view
					.findViewById(R.id.frontLayout);
			viewHolder.imageLayout = (RelativeLayout) view
					.findViewById(R.id.selectImageLayout);
			viewHolder.selectImage = (ImageView) view
					.findViewById(R.id.selectImage);
			viewHolder.unselectImage = (ImageView) view
					.findViewById(R.id.unselectImage);
			
			viewHolder.rightarrow = (ImageView) view
					.findViewById(R.id.rightarrow);
			viewHolder.rightArrowLayout = (RelativeLayout) view
					.findViewById(R.id.rightarrow_layout);
			view.setTag(viewHolder);
			
			// The options menu opens only while nothing is selected; the kid is read from the tag
			// refreshed during binding.
			viewHolder.rightArrowLayout
					.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (selectedList==null || (selectedList!=null && selectedList.size() ==0)) {
								Kid selectedKid = (Kid) v.getTag();
										optionsMenuListener.onClickOptionMenu(selectedKid,v);
								
							}
						}
					});
			

			// Toggles selection only when something is already selected, the adapter is for a
			// centre head or director, selection mode is on and checkForWritePermission(8) passes.
			// It reports the selection state whether or not a toggle happened.
			viewHolder.circularImageView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selectedList != null
									&& selectedList.size() != 0) {
								if (isCentreHeadApplication||isDirectorApplication) {
									if (isKidSelection) {
										if (JuniorBaseActivity.checkForWritePermission(8)){
										Kid user = viewHolder.kid;
										if (selectedList.contains(user)) {
											selectedList.remove(user);
											viewHolder.frontLayout
													.setBackgroundColor(context
															.getResources()
															.getColor(
																	R.color.white));
											viewHolder.selectImage
													.setVisibility(View.GONE);
											viewHolder.unselectImage
													.setVisibility(View.VISIBLE);
										} else {
											selectedList.add(user);
											viewHolder.frontLayout
													.setBackgroundColor(context
															.getResources()
															.getColor(
																	R.color.listselection));
											viewHolder.selectImage
													.setVisibility(View.VISIBLE);
											viewHolder.unselectImage
													.setVisibility(View.GONE);
								
										}
										if (selectedList.size() > 0) {
											kidselection
													.showKidSelection(true);
										} else {
											kidselection
													.showKidSelection(false);
										}
									}
									}
								}
							}
							if (selectedList != null
									&& selectedList.size() > 0) {
								kidselection.showKidSelection(true);
							} else {
								kidselection.showKidSelection(false);
							}
						}
					});
			// Toggles selection with no other checks. This area is visible only in selection mode,
			// and within this adapter it is the only handler that can add to an empty selection.
			// Example: selecting two kids leaves size 2 and reports true; unselecting both reports
			// false.
			viewHolder.imageLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Kid user = (Kid) v.getTag();
					if (selectedList.contains(user)) {
						selectedList.remove(user);
						viewHolder.frontLayout.setBackgroundColor(context
								.getResources().getColor(R.color.white));
						viewHolder.selectImage.setVisibility(View.GONE);
						viewHolder.unselectImage.setVisibility(View.VISIBLE);
			
					} else {
						selectedList.add(user);
						viewHolder.frontLayout.setBackgroundColor(context
								.getResources().getColor(R.color.listselection));
						viewHolder.selectImage.setVisibility(View.VISIBLE);
						viewHolder.unselectImage.setVisibility(View.GONE);
		
					}
					if (selectedList.size() > 0) {
						kidselection.showKidSelection(true);
					} else {
						kidselection.showKidSelection(false);
					}
				}
			});
			// When something is selected, a tap toggles this kid under the same conditions as an
			// avatar tap. Otherwise it opens the options menu for the bound kid with a null anchor
			// view.
			viewHolder.kidListViewItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (selectedList != null && selectedList.size() != 0) {
						if (isCentreHeadApplication||isDirectorApplication) {
							if (isKidSelection) {
								if (JuniorBaseActivity.checkForWritePermission(8)){
								Kid user = viewHolder.kid;
								if (selectedList.contains(user)) {
									selectedList.remove(user);
									viewHolder.frontLayout
											.setBackgroundColor(context
													.getResources()
													.getColor(R.color.white));
									viewHolder.selectImage
											.setVisibility(View.GONE);
									viewHolder.unselectImage
											.setVisibility(View.VISIBLE);
								} else {
									selectedList.add(user);
									viewHolder.frontLayout
											.setBackgroundColor(context
													.getResources()
													.getColor(
															R.color.listselection));
									viewHolder.selectImage
											.setVisibility(View.VISIBLE);
									viewHolder.unselectImage
											.setVisibility(View.GONE);
				
								}
								if (selectedList.size() > 0) {
									kidselection.showKidSelection(true);
								} else {
									kidselection.showKidSelection(false);
								}
							}
							}
						}
						
					}else {
						optionsMenuListener.onClickOptionMenu(viewHolder.kid,null);
					}
				}
			});

			// Attached only at inflation and only for these roles; both flags are fixed for the
			// adapter's lifetime, so every row it inflates either gets the listener or does not.
			if (isCentreHeadApplication||isDirectorApplication) {
				viewHolder.inviteNowTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						View parentView = (View) v.getParent();
						Kid user = (Kid) v.getTag();
						sendInvitationToParent(user);
					}
				});
			}

		}
		// Tags are reset on every bind so that listeners created for an earlier kid read the kid
		// this row now shows.
		ViewHolder holder = (ViewHolder) view.getTag();
		Kid user = list.get(position);
		holder.rightarrow.setTag(user);
		holder.inviteNowTv.setTag(user);
		holder.imageLayout.setTag(user);
		holder.rightArrowLayout.setTag(user);

		holder.name.setText(user.getName());
		holder.kid = user;
		holder.call.setVisibility(View.GONE);
				// The select and unselect icons appear only in selection mode.
				if (isKidSelection) {
			holder.imageLayout.setVisibility(View.VISIBLE);

		} else {
			holder.imageLayout.setVisibility(View.GONE);
		}

		// Daycare kids get a pink dot after the name, with an appended space separating it from
		// the text. The else branch clears it, because a recycled row may still carry the dot.
		if (user.getIsDaycareChild() == 1) {
			holder.name.append(" ");
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.pink_dot, 0);
		} else {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// The arrow is reset first, since a recycled row may show the more-vert icon. That icon is
		// used only with write permission 8, selection mode on, and a director or centre-head role
		// read from JuniorBaseActivity rather than from the adapter's flags.
		holder.rightarrow.setImageDrawable(context.getResources().getDrawable(R.drawable.rightarrow));
		if (JuniorKidListActivity.checkForWritePermission(8))
			if (isKidSelection && (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isCenterHeadApplication())){
				holder.rightarrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_more_vert));
			}
		
		// Unregistered kids show "Activation Pending". The invite link appears only for centre
		// heads and directors, and is underlined by OR-ing the underline flag into the existing
		// paint flags.
		if (!user.getIsRegistered()) {
			holder.status.setText("Activation Pending");
			holder.status.setVisibility(View.VISIBLE);
			holder.inviteLayout.setVisibility(View.VISIBLE);
			if (!isCentreHeadApplication && !isDirectorApplication) {
				holder.inviteNowTv.setVisibility(View.GONE);
			}else{
				holder.inviteNowTv.setVisibility(View.VISIBLE);
				holder.inviteNowTv.setPaintFlags(holder.inviteNowTv
						.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}

		} else {
			holder.status.setVisibility(View.GONE);
			holder.inviteNowTv.setVisibility(View.GONE);
			holder.inviteLayout.setVisibility(View.GONE);
		}
		updateImage(holder.circularImageView, user);
	
		// The highlight is applied only in selection mode. Unselected rows are reset to white with
		// the unselect icon, which clears any highlight left on a recycled view.
		if (selectedList.contains(user)) {
			if (isKidSelection) {
				view.setBackgroundColor(context.getResources().getColor(
						R.color.listselection));
				holder.frontLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.listselection));
				holder.selectImage.setVisibility(View.VISIBLE);
				holder.unselectImage.setVisibility(View.GONE);
		
			
			}
		} else {
			view.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			holder.frontLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
			holder.selectImage.setVisibility(View.GONE);
			holder.unselectImage.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * A gender of "female" in any letter case picks the she drawable, and null or any other value
	 * picks the he drawable. The same drawable is passed in both resource slots of
	 * GlideUtil.loadImage.
	 */
	public void updateImage(CircularImageView imageView, Kid user) {
		imageView.setVisibility(View.VISIBLE);
		if (user.getGender() != null
				&& user.getGender().equalsIgnoreCase("female")) {

			GlideUtil.loadImage(context, user.getProfileImageUrl(), imageView,
					R.drawable.junior_she,
					R.drawable.junior_she);
		} else {
			GlideUtil.loadImage(context, user.getProfileImageUrl(), imageView,
					R.drawable.junior_he,	R.drawable.junior_he);
		}
	}

	/**
	 * Clears the shown list in place and refills it from secondaryList with kids whose toString
	 * contains the query, ignoring case. For example, "an" matches Anna and Dan. An empty query
	 * restores every kid. Sections are recomputed from the new contents before notifying, so
	 * headers and fast scroll match the filtered rows.
	 */
	public void filter(String charText) {
		list.clear();
		if (charText.length() <= 0) {
			list.addAll(secondaryList);
		} else if (charText.length() > 0) {
			for (Kid kid : secondaryList) {
				if (kid.toString().toLowerCase()
						.contains(charText.toLowerCase())) {
					list.add(kid);
				}
			}
		}
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		notifyDataSetChanged();
	}

	/**
	 * Deletes each selected kid through DBUtil and removes it from both the shown and master
	 * lists. selectedList and the section arrays are left unchanged, and no change notification is
	 * sent here.
	 */
	public void deleteKids() {
		for (Kid selectedKid : selectedList) {
			DBUtil.deleteKid(selectedKid);
			list.remove(selectedKid);
			secondaryList.remove(selectedKid);
		}
	}

	/**
	 * Removes the given kids from both lists, matched by equals, without touching the database.
	 */
	public void removeKids(List<Kid> itemsToDelete) {
		for (Kid selectedKid : itemsToDelete) {
			list.remove(selectedKid);
			secondaryList.remove(selectedKid);
		}
	}

	/**
	 * Takes effect the next time rows are bound by getView.
	 */
	public void setKidSelection(boolean isKidSelection) {
		this.isKidSelection = isKidSelection;
	}

	public List<Kid> getSelectedList() {
		return selectedList;
	}

	/**
	 * Listeners read the selectedList field at click time, so they use the new list from the next
	 * tap onward.
	 */
	public void setSelectedList(List<Kid> selectedList) {
		this.selectedList = selectedList;
	}

	public void clearSelectedList() {
		this.selectedList.clear();
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int section) {
		if (mSectionIndices.length == 0) {
			return 0;
		}
		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	/**
	 * Inflates a header view only when none is recycled, and shows the first character of the
	 * kid's name at this position.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		CharSequence headerChar;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = layoutInflater.inflate(R.layout.header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		Kid kid = list.get(position);
		headerChar = kid.getName().subSequence(0, 1);
		holder.text.setText(headerChar);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		if (position < list.size())
			return list.get(position).getName().subSequence(0, 1).charAt(0);
		else
			return 0;
	}

	/**
	 * Applies the margins only when the view's layout params support them; for other params it
	 * does nothing.
	 */
	private void setMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			p.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	/**
	 * Sends the teacher id from preferences, the kid id and the school name to the cloud function
	 * in the background.
	 */
	public void sendInvitationToParent(Kid kid) {
		try {
			Map<String, Object> mapArray = new HashMap<String, Object>();
			mapArray.put("teacherId", JuniorBaseActivity.juniorPreferences.getUserID());
			mapArray.put("kidId", kid.getKidId());
			mapArray.put("schoolName", JuniorBaseActivity.getSuperSchool().getName());

			ParseCloud.callFunctionInBackground(
					"sendInvitationSMSToIndividual", mapArray,
					new FunctionCallback<Object>() {
						public void done(Object object, ParseException e) {
							try {
								// A success toast needs both no error and a String result equal to
								// "OK". Any other result or error shows the retry toast, and a
								// non-String result throws here and is only logged.
								if (e == null && ((String) object).equals("OK")) {
									Toast.makeText(
											context,
											"Invitation has been sent successfully",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											"Please try again",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			// Covers failures while building the parameters or starting the call, and shows the
			// same retry toast.
			e.printStackTrace();
			Toast.makeText(context, "Please try again",
					Toast.LENGTH_SHORT).show();
		}

	}

}
