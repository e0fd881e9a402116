/*
 * Feeds a list view with a mixed list of contact persons and departments, drawing each one into a
 * FriendItemView row inflated from one shared layout. getView picks the binding by the runtime
 * type of each item. In checkable mode, the check box comes from two lookups per item: one against
 * the selected lists (containsPerson/containsDepartment and type 0) and one against the extra
 * lists (type 1). The setters only store values, so callers must call notifyDataSetChanged for a
 * change to show. Search matches in department names are highlighted with searchKeyword.
 */
package app.contacts.person;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.contacts.ContactManager2;
import app.contacts.load.ChatCallback;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import common.imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表数据适配器<br/>
 *
 *
 */
public class ContactListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read string and color resources and convert dp to pixels.
	 */
	public Context context;

	// 列表数据：联系人或部门
	public List<Parcelable> items;

	public int layoutMode;

	// 加载图像支持
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	/**
	 * When true, rows show a check box with the action and secondary buttons hidden, and the
	 * content layout is resized.
	 */
	public boolean checkable = false;

	// 已选中部门
	public ArrayList<ContactsDepartmentInfo> selectedDepartments = new ArrayList<ContactsDepartmentInfo>();
	public ChatCallback selectionListener;
	/**
	 * Searched with type 1 by isPersonSelected and isDepartmentSelected; a match draws the
	 * group_member_mr_checked drawable instead of the normal checked one.
	 */
	public ArrayList<ContactPersonInfo> extraPersons = new ArrayList<ContactPersonInfo>();
	public ArrayList<ContactsDepartmentInfo> extraDepartments = new ArrayList<ContactsDepartmentInfo>();
	/**
	 * Both flags are copied onto each person row before bindInfo, so they must be set before the
	 * rows are drawn.
	 */
	public boolean showExtra;
	public boolean customizedChoose;
	/**
	 * Only the value 3 is told apart: it lets non-open departments be bound, shows the team icon
	 * and blanks the unit text. Any other value uses the functional-department icon and shows the
	 * unit.
	 */
	public int viewType;

	/**
	 * Resolves the group manager and the current account uid once. getCurrentAccount() is
	 * dereferenced without a check, so an account must exist when the adapter is built. The items
	 * list is held by reference, not copied.
	 */
	public ContactListAdapter(Context activity, List<Parcelable> items) {
		this.context = activity;
		groupManager = ContactManager2.getInstance(activity);
		this.items = items;
		currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
	}

	public interface OnFriendActionListener {
		void onFriendAction(ContactPersonInfo friend, boolean add);
	}

	/**
	 * Read by highlightKeyword each time a department row is bound; changing it shows only after
	 * the list redraws.
	 */
	public String searchKeyword;
	public OnFriendActionListener actionListener;

	public ContactManager2 groupManager;
	/**
	 * Matched by uid in containsPerson but by puid in isPersonSelected with type 0.
	 */
	public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
	public String currentUid;

	public void setShowExtra(boolean showExtra) {
		this.showExtra = showExtra;
	}

	public void setCustomizedChoose(boolean customizedChoose) {
		this.customizedChoose = customizedChoose;
	}

	public void setSearchKeyword(String keyword) {
		this.searchKeyword = keyword;
	}

	public void setActionListener(OnFriendActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Stores the caller's list itself, so later edits by the caller show in the rows after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPersons(ArrayList<ContactPersonInfo> friends) {
		this.selectedPersons = friends;
	}

	public void setSelectedDepartments(ArrayList<ContactsDepartmentInfo> departments) {
		this.selectedDepartments = departments;
	}

	public void setCheckable(boolean flag) {
		this.checkable = flag;
	}

	public void setDepartmentViewType(int viewType) {
		this.viewType = viewType;
	}

	public void setSelectionListener(ChatCallback selectionListener) {
		this.selectionListener = selectionListener;
	}

	public void setExtraPersons(ArrayList<ContactPersonInfo> extra) {
		this.extraPersons = extra;
	}

	public void setExtraDepartments(ArrayList<ContactsDepartmentInfo> extra) {
		this.extraDepartments = extra;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	public List<Parcelable> getItems() {
		return items;
	}

	public void setItems(List<Parcelable> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows until setItems supplies data.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// With null items this returns null, which matches neither branch in getView, so the row
		// is returned without binding.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when items are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Inflating with a null parent means the layout root's own
		// layout params are not applied by the inflater.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_myfriends_item_forsearch, null);
		}

		// The cast assumes the layout root is a FriendItemView, so any convertView passed back
		// must be a row from this layout.
		final FriendItemView view = (FriendItemView) convertView;

		Object obj = getItem(position);
		if (obj instanceof ContactPersonInfo) {// 人
			view.topDivider.setVisibility(View.GONE);
			view.setShowExtra(showExtra);
			view.setCustomizedChoose(customizedChoose);
			final ContactPersonInfo info = (ContactPersonInfo) obj;
			view.bindInfo(info, false);

			if (checkable) {
				view.checkBox.setVisibility(View.VISIBLE);
				view.actionButton.setVisibility(View.GONE);
				view.secondaryButton.setVisibility(View.GONE);
				// Checked is first set from a uid match in selectedPersons, and then the branch
				// below settles the drawable. A puid in extraPersons keeps that checked state with
				// the mr drawable; otherwise a puid in selectedPersons forces checked; otherwise
				// the box is unchecked. For example, a person in both lists gets the mr drawable.
				view.checkBox.setChecked(containsPerson(info));
				if (isPersonSelected(info.getPuid(), 1)) {
					view.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
				} else if (isPersonSelected(info.getPuid(), 0)) {
					view.checkBox.setChecked(true);
					view.checkBox.setButtonDrawable(R.drawable.group_member_checked);
				} else {
					view.checkBox.setChecked(false);
					view.checkBox.setButtonDrawable(R.drawable.state_unchecked);
				}
				// Makes the content layout full width and 1 px tall, with a 99dp left margin and a
				// 1 px bottom margin; DensityUtils turns the dp value into pixels for the screen.
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
				lp.setMargins(DensityUtils.dp2px(context, 99.0F), 0, 0, 1);
				view.contentLayout.setLayoutParams(lp);
			} else {
				// The secondary button's visibility is left as the recycled row had it.
				view.checkBox.setVisibility(View.GONE);
				view.actionButton.setVisibility(View.GONE);
			}

			view.clickArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		} else if (obj instanceof ContactsDepartmentInfo) {// 组织机构
			final ContactsDepartmentInfo centre = (ContactsDepartmentInfo) obj;
			// Departments whose open value is not 2 are left unbound unless viewType is 3, and are
			// given a freshly inflated row instead of the recycled one.
			if (centre.getOpen() == 2) {
			} else {
				if (viewType != 3) {
					return LayoutInflater.from(context).inflate(
							R.layout.activity_myfriends_item_forsearch, null);
				}
			}
			// This runs for open departments (open == 2) and, when viewType is 3, for every
			// department.
			if(viewType == 3){//组织机构
				view.iconView.setImageResource(R.drawable.icon_team);
			}else{//职能部门
				view.iconView.setImageResource(R.drawable.icon_functional_department);
			}
			view.nameView.setText(highlightKeyword(centre.getName()));
			view.unitView.setVisibility(View.VISIBLE);
			// Unit text shows only when it is non-empty and viewType is not 3; otherwise it is set
			// to an empty string so a recycled row does not keep an old unit.
			if (!TextUtils.isEmpty(centre.getUnit())) {
				if(viewType == 3){//组织机构
					view.unitView.setText("");
				}else{//职能部门
					view.unitView.setText(centre.getUnit());
				}
			}
			else {
				view.unitView.setText("");
			}
			// These parts are hidden because the recycled row may have been bound as a person.
			view.infoView.setVisibility(View.GONE);
			view.actionButton.setVisibility(View.GONE);
			view.extraView.setVisibility(View.GONE);
			view.tagView.setVisibility(View.GONE);
			// Drops any icon click handler left on a recycled row.
			view.iconView.setOnClickListener(null);

			if (checkable) {
				view.checkBox.setVisibility(View.VISIBLE);
				view.secondaryButton.setVisibility(View.GONE);
				// Same three-way check as for persons, keyed by department id against
				// selectedDepartments and extraDepartments.
				view.checkBox.setChecked(containsDepartment(centre));
				if (isDepartmentSelected(centre.getId(), 1)) {
					view.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
				} else if (isDepartmentSelected(centre.getId(), 0)) {
					view.checkBox.setChecked(true);
					view.checkBox.setButtonDrawable(R.drawable.group_member_checked);
				} else {
					view.checkBox.setChecked(false);
					view.checkBox.setButtonDrawable(R.drawable.state_unchecked);
				}
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
				lp.setMargins(DensityUtils.dp2px(context, 99.0F), 0, 0, 1);
				view.contentLayout.setLayoutParams(lp);
			}

		}

		return convertView;
	}

	private void bindActionButtons(final FriendItemView view,
			final ContactPersonInfo info, final int state) {
		if(state == 2 || state == 3){
			if (state == 2) {
				view.actionButton.setText(context
						.getString(R.string.pcenter_message_addfirend_Added));
				view.actionButton.setVisibility(View.GONE);
			} else {
				if (!TextUtils.isEmpty(searchKeyword)
						&& state == 3) {
					view.actionButton.setVisibility(View.GONE);
				} else {
					view.actionButton
							.setText(R.string.persioninfo_added_friend);
				}
			}

			view.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (actionListener != null)
						actionListener.onFriendAction(info, false);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			view.secondaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (actionListener != null)
						actionListener.onFriendAction(info, false);
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			// 已经是好友
			view.actionButton.setBackgroundResource(R.drawable.gray_btn_attachment);
			view.actionButton.setTextColor(context.getResources().getColor(R.color.account_gray));
		} else{// 非好友，显示”添加朋友“按钮
			view.actionButton.setText(context
                    .getString(R.string.pcenter_message_addfirend_addFriend));

			view.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (actionListener != null)
						actionListener.onFriendAction(info, true);
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			view.secondaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (actionListener != null)
						actionListener.onFriendAction(info, true);
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			//添加朋友
			view.actionButton.setBackgroundResource(R.drawable.blue_btn_attachment);
			view.actionButton
					.setTextColor(context.getResources().getColor(R.color.normal_blue));
		}

		if (state == 1) {
			view.badgeView.setVisibility(View.VISIBLE);
		} else {
			view.badgeView.setVisibility(View.GONE);
		}

	}

	// 高亮搜索结果
	private SpannableString highlightKeyword(String nickname) {
		// TODO:改为从资源文件获取颜色
		return new SpannableString(StringUtils3.highlight(new SpannableString(nickname),
				searchKeyword, Color.parseColor("#33adff")));
	}

	/**
	 * Linear scan. It returns true only when both ids are non-empty and equal. A null department,
	 * a null list or null entries give no match.
	 */
	public boolean containsDepartment(ContactsDepartmentInfo department) {
		if (department != null && selectedDepartments != null) {
			for (ContactsDepartmentInfo fri : selectedDepartments) {
				if (fri != null && !TextUtils.isEmpty(fri.getId())
						&& !TextUtils.isEmpty(department.getId())
						&& fri.getId().equals(department.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Type 0 searches selectedDepartments; every other value, for example 1 or 2, searches
	 * extraDepartments. An empty or null id always gives false.
	 */
	public boolean isDepartmentSelected(String departmentId, int type) {
		if (type == 0) {
			if (!TextUtils.isEmpty(departmentId) && selectedDepartments != null) {
				for (ContactsDepartmentInfo department : selectedDepartments) {
					if (departmentId.equals(department.getId())) {
						return true;
					}
				}
				return false;
			}
			return false;
		} else {
			if (!TextUtils.isEmpty(departmentId) && extraDepartments != null) {
				for (ContactsDepartmentInfo department : extraDepartments) {
					if (departmentId.equals(department.getId())) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Linear scan by getUid. Both uids must be non-empty; a null person or list returns false.
	 */
	public boolean containsPerson(ContactPersonInfo person) {
		if (person != null && selectedPersons != null) {
			for (ContactPersonInfo fri : selectedPersons) {
				if (fri != null && !TextUtils.isEmpty(fri.getUid())
						&& !TextUtils.isEmpty(person.getUid())
						&& fri.getUid().equals(person.getUid())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Compares getPuid, not getUid. Type 0 uses selectedPersons and any other type uses
	 * extraPersons; an empty uid always gives false.
	 */
	public boolean isPersonSelected(String personUid, int type) {
		if (type == 0) {
			if (!TextUtils.isEmpty(personUid) && selectedPersons != null) {
				for (ContactPersonInfo person : selectedPersons) {
					if (personUid.equals(person.getPuid())) {
						return true;
					}
				}
				return false;
			}
			return false;
		} else {
			if (!TextUtils.isEmpty(personUid) && extraPersons != null) {
				for (ContactPersonInfo person : extraPersons) {
					if (personUid.equals(person.getPuid())) {
						return true;
					}
				}
			}
			return false;
		}
	}

}
