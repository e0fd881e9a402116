/*
 * Backs a searchable dropdown of people, departments, teams and groups for a notice editor, acting
 * as both the list data source and its Filter. SearchFilter.performFiltering builds one mixed
 * result list on the filter's worker thread. When the user's role is 1, a remote roster query is
 * merged with the local stores; otherwise searchPersons merges conversations, contacts and close
 * friends. publishResults then swaps that list into items, and bindView renders each entry by its
 * runtime type. The keyword field is written during filtering and read later while binding, for
 * highlighting and for group matching.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList2;
import com.gartetor.widget.CircleImageView;

import app.contacts.ContactManager2;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.UnitDeptCountManager;
import app.contacts.load.UserLoadManager;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.imaging.GsonProvider;
import app.cache.store.Logger2;
import app.net.http.HttpHelper;
import app.base2.AppBaseConfig;
import app.attachment.videoupload.ConversationManager;
import app.datalist.ListRequestCodes;
import app.main.home.UserAuthManager;
import app.common.util.StringUtils;
import app.core.base.util.DisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * List adapter whose rows come from the shared items list; it also hands out the single
 * SearchFilter it creates.
 */
public class ContactsCompletionAdapter extends BaseAdapter implements Filterable {
    public static final String TAG = "ContactsCompletionAdapter";
    /**
     * Created once in the constructor, so getFilter returns the same instance every time.
     */
    public Filter filter;
    public Context context;
    /**
     * Last query seen by performFiltering; highlightKeyword, filterGroupsByKeyword and
     * convertResultToString all read it after filtering.
     */
    public String keyword;
    public ContactPersonInfoDao contactDataManager;
    public ContactsDepartmentDao departmentManager;
    public ConversationManager personManager;
    /**
     * Mixed rows: ContactPersonInfo, ContactsDepartmentInfo, Group, or a lone EmptyItem
     * placeholder when a search found nothing.
     */
    public List<Parcelable> items = new ArrayList<>();
    /**
     * Placeholder row view, inflated on first use and then reused for every EmptyItem.
     */
    public View emptyView;
    public ResultCountListener resultListener;

    /**
     * Seven slots, filled in order: fid, puid, serviceId, deptId, keyword, page and pageSize.
     */
    public String searchUrlFormat = "https://roster.example/apis/roster/searchRosterUser?fid=%s&puid=%s&serviceId=%s&deptId=%s&keyword=%s&page=%s&pageSize=%s"; //组织结构人员搜索接口
    /*已知人员PUID，获取头像url*/
    public String photoUrlFormat = "http://photo.example/p/%s_80";

    /**
     * Source mode of the hosting editor, or 0 for any other context; the value RequestCode62
     * limits results to people only.
     */
    public int searchType;

    /**
     * The context must be usable for the singleton DAOs and managers fetched here; searchType is
     * read only once, at construction.
     */
    public ContactsCompletionAdapter(Context context) {
        this.context = context;
        if (context instanceof CreateNoticeEditorActivity) {
            searchType = ((CreateNoticeEditorActivity) context).getSourceMode();
        }
        contactDataManager = ContactPersonInfoDao.getInstance(context);
        departmentManager = ContactsDepartmentDao.getInstance(context);
        personManager = ConversationManager.getInstance(context);
        filter = new SearchFilter();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they are stable only until the next publishResults replaces
        // items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return bindView(i, view, viewGroup);
    }

    public void setResultCountListener(ResultCountListener i) {
        this.resultListener = i;
    }

    public interface ResultCountListener {
        void onResultCountChanged(int count);
    }

    /**
     * The Android Filter runs performFiltering off the UI thread and publishResults on it; both
     * methods share the outer adapter's keyword and items.
     */
    public class SearchFilter extends Filter {

        /**
         * When a row is chosen, a real result converts to empty text and the EmptyItem placeholder
         * converts back to the typed keyword.
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return resultValue instanceof EmptyItem ? keyword : "";
        }

        @Override
        public FilterResults performFiltering(CharSequence text) {
            // A null query yields null results, which publishResults reports as a count of 0.
            if (text == null) {
                return null;
            }
            keyword = text.toString();
            List<Parcelable> results = new ArrayList<>();
            List<ContactsDepartmentInfo> deptResults = null;
            UserAuthManager roleManager = UserAuthManager.getInstance();
            //先查询远程花名册接口，再合并本地的人员、部门、团队和群组
            if (roleManager.getRole() == 1) {

                Logger2.getLogger().getWriter().info(TAG,"performFiltering =  if");
                // Rebuilt on every call, so clearing it right after creation has no effect on the
                // result.
                List<ContactPersonInfo> contactPersonInfos = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());
                contactPersonInfos.clear();
                String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
                try {
                    // Requests only page 1, with up to 200 rows, leaving fid, serviceId and deptId
                    // empty.
                    String contactinfo = HttpHelper.getText(String.format(searchUrlFormat, "", uid, "", "", keyword, 1, 200), new AppBaseConfig().getInterceptor());
                    TMsgList2<TList<ContactPersonInfo>> tmsgList2 = GsonProvider.getGson().fromJson(contactinfo, new TypeToken<TMsgList2<TList<ContactPersonInfo>>>() {
                    }.getType());
                    // Remote people are used only for a success result of 1 with a non-empty list;
                    // a parse or network exception skips them, but the finally block still runs
                    // the local search.
                    if (tmsgList2.getResult() == 1 && tmsgList2.getData() != null && !tmsgList2.getData().getList().isEmpty()) {
                        List<ContactPersonInfo> data = tmsgList2.getData().getList();
                        fillPhotoUrls(data);
                        contactPersonInfos.addAll(data);
                        results.addAll(contactPersonInfos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //其他 查询
                    if (!TextUtils.isEmpty(keyword)) {
                        // This literal keyword, meaning functional departments, sends an empty
                        // query to the department search instead of the keyword itself.
                        if (TextUtils.equals(keyword, "职能部门")) {
                            deptResults = departmentManager.search("");
                        } else {
                            deptResults = departmentManager.search(keyword);
                        }
                    }

                    List<ContactsDepartmentInfo> teamList = departmentManager.searchByName(keyword, false);
                    List<Group> groupList = filterGroupsByKeyword(GroupManager.getInstance(context).getGroups());

                    List<ContactPersonInfo> contactPersonInfoList = contactDataManager.searchByKeywordAndType(keyword, false);
                    //筛除之前已经有的联系人
                    if (!StringUtils.isEmpty(contactPersonInfoList)) {
                        // Walks backward so that removing a duplicate does not shift entries that
                        // have not been checked yet.
                        for (int i = contactPersonInfoList.size() - 1; i >= 0; i--) {
                            ContactPersonInfo contactPersonInfo = contactPersonInfoList.get(i);
                            boolean isDuplicate = false;
                            if (!StringUtils.isEmpty(results)) {
                                for (int j = 0; j < results.size(); j++) {
                                    //存在相同puid的联系人
                                    if (results.get(j) instanceof ContactPersonInfo && TextUtils.equals(((ContactPersonInfo) results.get(j)).getPuid(), contactPersonInfo.getPuid())) {
                                        isDuplicate = true;
                                        break;
                                    }
                                }
                            }

                            if (isDuplicate) {
                                contactPersonInfoList.remove(i);
                            }
                        }

                        results.addAll(contactPersonInfoList);
                    }

                    if (!StringUtils.isEmpty(deptResults)) {
                        results.addAll(deptResults);
                    }
                    if (!StringUtils.isEmpty(teamList)) {
                        results.addAll(teamList);
                    }
                    if (!StringUtils.isEmpty(groupList)) {
                        results.addAll(groupList);
                    }

                    // The placeholder is added only when every source came back empty, so it never
                    // appears next to real rows.
                    if (results.size() == 0) {
                        results.add(new EmptyItem());
                    }

                }

            } else {
                Logger2.getLogger().getWriter().info(TAG,"performFiltering =  else");
                // People here come from searchPersons, which puts conversation matches first.
                List<ContactPersonInfo> contactPersonInfoList = searchPersons(keyword);
                // In this source mode only people are returned, and departments, teams and groups
                // are never queried.
                if (searchType == ListRequestCodes.RequestCode62) {
                    if (!StringUtils.isEmpty(contactPersonInfoList)) {
                        results.addAll(contactPersonInfoList);
                    }
                    if (results.size() == 0) {
                        results.add(new EmptyItem());
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.count = results.size();
                    filterResults.values = results;
                    return filterResults;
                }

                if (!TextUtils.isEmpty(keyword)) {
                    if (TextUtils.equals(keyword, "职能部门")) {
                        deptResults = departmentManager.search("");
                    } else {
                        deptResults = departmentManager.search(keyword);
                    }
                }
                // Logs the department names, in reverse order, together with the result size.
                Logger2.getLogger().getWriter().info(TAG,"performFiltering =  else---keyWord"+ keyword+"---职能部门--"+ Arrays.toString(toDepartmentNames(deptResults).toArray())+"搜索结果size为"+deptResults.size());

                List<ContactsDepartmentInfo> teamList = departmentManager.searchByName(keyword, false);
                Logger2.getLogger().getWriter().info(TAG,"performFiltering =  else---keyWord"+ keyword+"---团队--"+Arrays.toString(toDepartmentNames(teamList).toArray())+"搜索结果size为"+teamList.size());
                List<Group> groupList = filterGroupsByKeyword(GroupManager.getInstance(context).getGroups());

                if (!StringUtils.isEmpty(contactPersonInfoList)) {
                    results.addAll(contactPersonInfoList);
                }
                if (!StringUtils.isEmpty(deptResults)) {
                    results.addAll(deptResults);
                }
                if (!StringUtils.isEmpty(teamList)) {
                    results.addAll(teamList);
                }
                if (!StringUtils.isEmpty(groupList)) {
                    results.addAll(groupList);
                }

                if (results.size() == 0) {
                    results.add(new EmptyItem());
                }
            }


            FilterResults filterResults = new FilterResults();
            filterResults.count = results.size();
            filterResults.values = results;
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence text, FilterResults results) {
            // An empty query or null results leaves items as they were and reports 0.
            if (results != null && !TextUtils.isEmpty(text)) {
                items.clear();
                // The values list is the one built in performFiltering; its entries are copied
                // into items, so the adapter owns its own list.
                List array = (List) results.values;
                if (!StringUtils.isEmpty(array)) {
                    items.addAll(array);
                }

                if (resultListener != null) {
                    resultListener.onResultCountChanged(items.size());
                }
            } else {
                if (resultListener != null) {
                    resultListener.onResultCountChanged(0);
                }
            }
        }
    }

    /**
     * Changes the given objects in place: each person with no picture but a puid gets the photo
     * format with the puid in its only slot.
     */
    private void fillPhotoUrls(List<ContactPersonInfo> infos) {
        for (int i = 0; i < infos.size(); i++) {
            ContactPersonInfo info = infos.get(i);
            if (TextUtils.isEmpty(info.getPic()) && !TextUtils.isEmpty(info.getPuid())) {
                info.setPic(String.format(photoUrlFormat, info.getPuid()));
            }
        }
    }

    /**
     * Builds the names from last to first, using each department's toString.
     */
    private List<String> toDepartmentNames(List<ContactsDepartmentInfo> deptResults) {
        List<String> deptNames = new ArrayList<>();
        for (int i = deptResults.size() - 1; i >= 0; i--) {
            deptNames.add(deptResults.get(i).toString());
        }
        return deptNames;
    }

    /**
     * Uses the list's indexOf, and so ContactPersonInfo equality. When a match exists and has no
     * puid, it is swapped for the given contact, which keeps the old last-read time and type.
     * Returns true whenever a match exists, replaced or not.
     */
    private boolean mergePerson(List<ContactPersonInfo> personList, ContactPersonInfo contact) {
        int index = personList.indexOf(contact);
        if (index > -1) {
            ContactPersonInfo contactPersonInfo = personList.get(index);
            if (TextUtils.isEmpty(contactPersonInfo.getPuid())) {
                personList.remove(index);
                contact.setLastReadTime(contactPersonInfo.getLastReadTime());
                contact.setType(contactPersonInfo.getType());
                personList.add(index, contact);
            }
            return true;
        }
        return false;
    }

    /**
     * Merges address-book hits, keyword-matched close friends and local conversations into one
     * list. Conversations come first, followed by people whose puid is not yet in the list.
     */
    private List<ContactPersonInfo> searchPersons(String keyWord) {
        List<ContactPersonInfo> personList = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());
        List<ContactPersonInfo> localPersonList = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());

        //通讯录检索结果
        List<ContactPersonInfo> contactResults = contactDataManager.searchAllByKeyword(keyWord);
        // Address-book hits are passed through the department counter before use; a null result
        // adds nothing.
        List<ContactPersonInfo> filterContactResults = UnitDeptCountManager.getInstance(context).buildContactListWithDepts(contactResults);

        if (filterContactResults != null && !filterContactResults.isEmpty()) {
            personList.addAll(filterContactResults);
        }

        //添加常用联系人
        List<ContactPersonInfo> fans = new ArrayList<>();
        if (filterContactResults != null) {
            fans.addAll(filterContactResults);
        }

        // Matching friends are retagged as type 14, which setTypeHint shows with the contacts
        // hint. A friend equal to a remaining hit is removed from fans rather than added, so a
        // second equal friend would then be added.
        List<ContactPersonInfo> closeFriends = ContactManager2.getInstance(context).getFriendsByType(1);
        List<ContactPersonInfo> filterCloseFriends = new ArrayList<>();
        for (ContactPersonInfo contactPersonInfo : closeFriends) {
            if (contactPersonInfo.isSearchResult(keyWord)) {
                contactPersonInfo.setType(14);
                int index = fans.indexOf(contactPersonInfo);
                if (index < 0) {
                    filterCloseFriends.add(contactPersonInfo);
                } else {
                    fans.remove(index);
                }
            }
        }
        personList.addAll(filterCloseFriends);

        // Sorts by the keyword field, which equals keyWord whenever this method is called from
        // performFiltering.
        UserLoadManager.getInstance(context).sortPersons(personList, keyword);
        //本地的会话
        List<ContactPersonInfo> localResults = personManager.searchContacts(keyWord);
        if (localResults != null && !localResults.isEmpty()) {
            localPersonList.addAll(localResults);
        }

        //会话结果在前，再追加其中没有的联系人
        if (localPersonList != null && !localPersonList.isEmpty()) {
            // The containment scan covers entries appended earlier in this loop, so repeated puids
            // in personList are kept only once. Example: conversations [A] and persons [B, A, B]
            // give [A, B].
            for (int k = 0; k < personList.size(); k++) {
                boolean contained = false;
                ContactPersonInfo contactPersonInfo = personList.get(k);
                for (int j = 0; j < localPersonList.size(); j++) {
                    if (localPersonList.get(j) instanceof ContactPersonInfo) {
                        ContactPersonInfo conversation = localPersonList.get(j);
                        if (TextUtils.equals(conversation.getPuid(), contactPersonInfo.getPuid())) {
                            contained = true;
                            break;
                        }
                    }
                }
                if (!contained) {
                    localPersonList.add(personList.get(k));
                }
            }

            personList.clear();
            personList.addAll(localPersonList);
        }
        return personList;
    }

    /**
     * Name, full pinyin and short pinyin are always checked. Phone and email are checked only for
     * keywords longer than 3 characters, so "138" skips them and "1381" does not.
     */
    private boolean matchesPerson(ContactPersonInfo contact, String keyWord) {
        if (containsKeyword(contact.getName(), keyWord)) {
            return true;
        }

        if (containsKeyword(contact.getFullpinyin(), keyWord)) {
            return true;
        }

        if (containsKeyword(contact.getSimplepinyin(), keyWord)) {
            return true;
        }

        if (keyWord.length() > 3) {
            if (containsKeyword(contact.getPhone(), keyWord)) {
                return true;
            }

            if (containsKeyword(contact.getEmail(), keyWord)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Strips spaces from the source but not from the keyword, and the match is case-sensitive.
     * Example: source "Li Ming" matches "LiM", but the keyword "Li M" finds no match in "LiMing".
     */
    private boolean containsKeyword(String source, String keyword) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }

        String trimSource = source.replaceAll(" ", "");
        if (trimSource.contains(keyword)) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the hint string from the person's type code (11, 14, 8 and 19 in that order), then
     * from cata 2 for the team hint; every other case falls back to the organization contacts
     * hint.
     */
    private void setTypeHint(TextView hintView, ContactPersonInfo personInfo) {
        hintView.setVisibility(View.VISIBLE);
        int type = personInfo.getType();
        hintView.setClickable(false);
        if (type == 11) {
            hintView.setText(R.string.common_all_web);
        } else if (type == 14) {
            hintView.setText(context.getString(R.string.pcenter_contents_contants));
        } else if (type == 8) {
            hintView.setText(R.string.pcenter_contents_hint_team);
        } else if (type == 19) {
            hintView.setText(R.string.forward_messages);
        } else if(personInfo!=null && personInfo.getCata()==2){
            hintView.setText(R.string.pcenter_contents_hint_team);
        } else {
            hintView.setText(R.string.pcenter_message_SendWeChat_OrganizationContacts);
        }
    }


    /**
     * Keeps only non-folder groups (isFolder 0) whose names contain the current keyword field; a
     * null or empty input gives an empty list.
     */
    private List<Group> filterGroupsByKeyword(List<Group> groupList) {
        List<Group> results = new ArrayList<>();
        if (StringUtils.isEmpty(groupList)) {
            return results;
        }
        for (Group group : groupList) {
            if (group.getIsFolder() == 0 && group.getName().contains(keyword)) {
                results.add(group);
            }
        }

        return results;
    }

    private View bindView(int index, View view, ViewGroup viewGroup) {
        Parcelable info = items.get(index);
        // The placeholder ignores the recycled view and always returns the one cached view,
        // stretched to the screen height.
        if (info instanceof EmptyItem) {
            if (emptyView == null) {
                emptyView = LayoutInflater.from(context).inflate(R.layout.item_notice_person_none, viewGroup, false);
                emptyView.getLayoutParams().height = DisplayUtils.getScreenHeight(context);
            }
            return emptyView;
        }

        ViewHolder holder;
        // Only tagged views are reused as rows. The placeholder is never tagged here, so a new row
        // is inflated when it comes back as convertView.
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_notice_person, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        if (info instanceof ContactPersonInfo) {
            ContactPersonInfo target = (ContactPersonInfo) info;
            // Falls back to the default head portrait when the picture fails to load or is
            // missing.
            CommonUtils2.loadImage(context, target.getPic(), holder.avatar, R.drawable.icon_user_head_portrait);
            holder.nameView.setText(highlightKeyword(target.getShowName()));
            setTypeHint(holder.deptView, target);
            holder.selfTagView.setVisibility(View.GONE);

            String describe = target.getDescription();
            String deptDesc = target.getDeptDesc();
            // Department description takes priority over the general description, and the tip is
            // hidden only when both are empty.
            if (!TextUtils.isEmpty(deptDesc)) {
                holder.groupTipView.setText(deptDesc);
                holder.groupTipView.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(describe)) {
                holder.groupTipView.setVisibility(View.GONE);
            } else {
                holder.groupTipView.setText(describe);
                holder.groupTipView.setVisibility(View.VISIBLE);
            }
        } else if (info instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo target = (ContactsDepartmentInfo) info;
            // open 2 marks a functional department and shows its unit beside the name; custom 1
            // marks a team; anything else is shown as a plain department.
            if (target.getOpen() == 2) {
                holder.avatar.setImageResource(R.drawable.icon_functional_department);
                holder.deptView.setText(target.getUnit());
                holder.deptView.setVisibility(View.VISIBLE);
                holder.selfTagView.setVisibility(View.GONE);
            } else if (target.getCustom() == 1) {
                holder.avatar.setImageResource(R.drawable.icon_search_result_team);
                holder.deptView.setVisibility(View.GONE);

                String createId = target.getCreatorid() + "";
                if (TextUtils.equals(createId, AccountManager.getInstance().getCurrentAccount().getUid())) {
                    holder.selfTagView.setVisibility(View.GONE);
                } else {
                    holder.selfTagView.setVisibility(View.GONE);
                }

            } else {
                holder.avatar.setImageResource(R.drawable.icon_search_result_dept);
                holder.deptView.setVisibility(View.GONE);
                holder.selfTagView.setVisibility(View.GONE);
            }
            holder.nameView.setText(highlightKeyword(target.getName()));
            holder.groupTipView.setVisibility(View.GONE);
        } else {
            // Any item that is neither a placeholder, a person nor a department is treated as a
            // Group.
            Group target = (Group) info;

            holder.avatar.setImageResource(R.drawable.icon_search_result_group);

            holder.nameView.setText(highlightKeyword(target.getName()));
            holder.selfTagView.setVisibility(View.GONE);
            holder.deptView.setVisibility(View.GONE);

            holder.groupTipView.setVisibility(View.VISIBLE);

            // The member count is shown only between 1 and 100000; any other count hides the tip.
            if (target.getMem_count() <= 100000 && target.getMem_count() > 0) {
                holder.groupTipView.setVisibility(View.VISIBLE);
                String memCount = context.getString(R.string.grouplist_Sharedwith)
                        + target.getMem_count() + context.getString(R.string.grouplist_people);
                holder.groupTipView.setText(memCount);
            } else {
                holder.groupTipView.setVisibility(View.GONE);
            }
        }

        // Runs after every visibility change above, because the width budget depends on which tags
        // are visible.
        adjustNameWidth(holder);
        return view;
    }

    /**
     * Reads the keyword field, so rows rebound after a later search are highlighted with the newer
     * keyword.
     */
    private CharSequence highlightKeyword(String text) {
        SpannableString spanString = new SpannableString(text);
        return StringUtils3.highlight(spanString, keyword, Color.parseColor("#33adff"));
    }

    /**
     * 根据可见标签的宽度限制名字的最大宽度
     */
    private void adjustNameWidth(ViewHolder holder) {
        //adjust name width
        int maxNameWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 82);
        // measure(0, 0) uses unspecified specs, giving each tag its natural width. Example: on a
        // 1080 px wide screen at density 3, 82 dp leaves 834 px, and a visible 150 px dept tag
        // plus 15 dp leaves 639 px.
        if (holder.selfTagView.getVisibility() == View.VISIBLE) {
            holder.selfTagView.measure(0, 0);
            maxNameWidth = maxNameWidth - holder.selfTagView.getMeasuredWidth() - DisplayUtils.dpToPx(context, 5);
        }
        if (holder.deptView.getVisibility() == View.VISIBLE) {
            holder.deptView.measure(0, 0);
            maxNameWidth = maxNameWidth - holder.deptView.getMeasuredWidth() - DisplayUtils.dpToPx(context, 15);
        }
        holder.nameView.setMaxWidth(maxNameWidth);
    }

    /**
     * Stateless marker for "no results". It writes nothing to a parcel, and CREATOR always builds
     * a fresh instance.
     */
    public static class EmptyItem implements Parcelable {


        public EmptyItem() {
        }

        public EmptyItem(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public static final Creator<EmptyItem> CREATOR = new Creator<EmptyItem>() {
            @Override
            public EmptyItem createFromParcel(Parcel in) {
                return new EmptyItem(in);
            }

            @Override
            public EmptyItem[] newArray(int size) {
                return new EmptyItem[size];
            }
        };
    }

    /**
     * Caches the five child views of a person row, so recycled rows skip the view lookups.
     */
    public static class ViewHolder {

        public CircleImageView avatar;
        public TextView nameView;
        public TextView deptView;
        public TextView selfTagView;
        public TextView groupTipView;

        public ViewHolder(View view) {
            avatar = (CircleImageView) view.findViewById(R.id.ivPhoto);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            deptView = (TextView) view.findViewById(R.id.tv_dept);
            selfTagView = (TextView) view.findViewById(R.id.tv_self_tag);
            groupTipView = (TextView) view.findViewById(R.id.tv_group_tip);
        }
    }
}
