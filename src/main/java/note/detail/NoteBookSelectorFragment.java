/*
 * Lets the user choose a notebook from the children of a parent notebook, or from the top level,
 * and returns it to the calling activity as a one-item "selectedNotebooks" list. In save mode it
 * first stores a NoteInfo or Topic, passed through a DataHolder id, as a new note in that
 * notebook. The arguments read in onCreateView set the mode, and without a pickerCallback the list
 * loads from NoteBookDao there and again on every onResume. With a pickerCallback, which
 * setCallback must supply before onCreateView, it acts as a search page that shows results only
 * through filterSuggestions. Opening a child notebook starts a nested instance, and an OK result
 * from it or from the search activity is passed straight back as this activity's result.
 */
package note.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.mobile.note.ui.NoteBookSelectorSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.StringUtils3;
import app.base.BaseFragment;
import app.attachment.AttachmentTitleHelper;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import group.topic.detail.ForwardListener;
import app.database2.NoteImageDao;
import app.attachment.menu.NoteSorter;
import app.core.main.note.TaskRunner;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import d.g.w.n1.sync.NoteManager;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.image3.ParcelUtil;
import app.list.KeyboardUtils;
import app.base.lifecycle.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

@NBSInstrumented
public class NoteBookSelectorFragment extends BaseFragment implements NoteBookSelectorAdapter.FilterListener, SearchBaseView {

    /**
     * REQUEST_SEARCH and REQUEST_PICK results are forwarded in onActivityResult. REQUEST_EDIT is
     * not handled there; the list picks up a new notebook when onResume reloads it.
     */
    public static final int REQUEST_SEARCH = 65304;
    public static final int REQUEST_PICK = 65312;
    public static final int REQUEST_EDIT = 65314;

    public FragmentActivity activity;
    public Bundle arguments;
    public int from;
    public Handler handler;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public TextView tipView;
    public ListView listView;
    public View searchBar;
    public View loadingView;
    public View loadingView2;
    public View reloadView;
    public NoteBookSelectorAdapter adapter;
    public List<NoteBook> noteBooks;
    /**
     * Read from "isSave". When true, the chosen notebook first receives the passed content as a
     * new note, and the tip is shown instead of the search bar and create button.
     */
    public boolean saveMode;
    public TaskRunner taskRunner;
    public NoteBookDao noteBookManager;
    public NoteSorter noteBookSorter;
    public NBSTraceUnit traceUnit;

    public NoteBook parentNoteBook;
    /**
     * Left at -1 unless the arguments say otherwise; a value of zero or less with no parent adds
     * the root row.
     */
    public int openedState = -1;
    /**
     * Defaults to "-2", which is not the root row's "-1", so without this argument no row is
     * marked and the root row stays clickable.
     */
    public String curNoteBookCid;
    public String title;
    public NoteInfo noteInfo;
    public Topic topic;
    public Attachment attachment;
    /**
     * Null for a normal selector; once set through setCallback, the toolbar is hidden and no
     * automatic loading happens.
     */
    public SearchCallback pickerCallback;

    /** 传入内容的类型，决定从DataHolder中取NoteInfo还是Topic */
    public int selectType;

    // -----------------------------------------------------------------
    // Fragment life cycle

    @Override
    public void onAttach(Activity activity) {
        // These are created on attach so they already exist when onCreateView builds the adapter
        // over noteBooks.
        super.onAttach(activity);

        this.activity = getActivity();

        handler = new Handler();

        noteBooks = new ArrayList<>();
        noteBookManager = NoteBookDao.getInstance(this.activity);
        noteBookSorter = new NoteSorter(activity);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteBookSelectorFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteBookSelectorFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_notebook_selector, null);

        // A missing bundle becomes an empty one, so every read below falls back to its default.
        arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        from = arguments.getInt("from");
        parentNoteBook = arguments.getParcelable("pNoteBook");
        openedState = arguments.getInt("openedState", -1);
        curNoteBookCid = arguments.getString("curNoteBookCid", "-2");
        title = arguments.getString("title");
        saveMode = arguments.getBoolean("isSave", false);
        attachment = arguments.getParcelable("attachment");
        selectType = arguments.getInt(ListRequestCodes.extraFrom);
        // The content is read only in save mode; selectType decides whether the holder is looked
        // up as NoteInfo or as Topic, and any other value leaves both null.
        String selHoldId = arguments.getString("_data_holder_id_sel_person");
        if (!StringUtils3.isEmpty(selHoldId) && saveMode) {
            if (selectType == ListRequestCodes.requestCode1) {
                DataHolder<NoteInfo> noteInfoHolder = DataHolder.find(selHoldId, NoteInfo.class);
                if (null != noteInfoHolder) {
                    noteInfo = noteInfoHolder.getData();
                }
            } else if (selectType == ListRequestCodes.requestCode2) {
                DataHolder<Topic> topicHolder = DataHolder.find(selHoldId, Topic.class);
                if (null != topicHolder) {
                    topic = topicHolder.getData();
                }
            }
        }

        taskRunner = new TaskRunner(activity, arguments);
        // TaskCallback disables the create button and shows the second loading view while a task
        // runs, then restores both.
        taskRunner.setCallback(new TaskCallback());

        // The adapter is given the same noteBooks list, so loadNoteBooks and showNoteBooks change
        // it in place and then notify.
        adapter = new NoteBookSelectorAdapter(activity, noteBooks);
        adapter.setFilterListener(this);
        adapter.setSelectedCid(curNoteBookCid);

        // initView sets the default title first, so a non-empty "title" argument below overrides
        // it.
        initView(view);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        listView.setAdapter(adapter);

        // 作为搜索页使用时触摸列表收起键盘，否则直接加载笔记本
        if(null != pickerCallback){
            // Returning false hides the keyboard without consuming the touch, so scrolling and
            // item clicks still work.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboardNow();
                    return false;
                }
            });
        }else{
            // In normal mode onResume loads again right after this, so the list is built twice on
            // first display.
            loadNoteBooks();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteBookSelectorFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteBookSelectorFragment");
        return view;
    }

    private void hideKeyboardNow() {
        KeyboardUtils.hide(activity.getCurrentFocus());
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteBookSelectorFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteBookSelectorFragment");
        super.onResume();
        //非搜索模式才加载
        if(null == pickerCallback){
            loadNoteBooks();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(NoteBookSelectorFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteBookSelectorFragment");
    }

    public static NoteBookSelectorFragment newInstance(Bundle bundle) {
        NoteBookSelectorFragment fragment = new NoteBookSelectorFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    private void initView(View view) {
        if (pickerCallback != null) {
            // On the search page the host supplies its own bar, so the toolbar is hidden.
            View toolbarView = view.findViewById(com.gartetor.R.id.viewToolbar);
            toolbarView.setVisibility(View.GONE);
        }

        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                activity.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleView.setText(R.string.note_foward_to);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setBackgroundResource(R.drawable.create_folder);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                launchNoteBookEditor();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tipView = (TextView) view.findViewById(com.gartetor.R.id.tvTip);
        // Save mode shows the tip and replaces the default title with the "my note" title.
        if (saveMode) {
            tipView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.dynamic_my_note);
        } else {
            tipView.setVisibility(View.GONE);
        }

        listView = (ListView) view.findViewById(R.id.lvNoteBook);
        // Only the plain selector gets the create button and the search header; the header shifts
        // item positions by one, which getItemAtPosition in the click listener accounts for.
        if (pickerCallback == null && !saveMode) {
            rightButton.setVisibility(View.VISIBLE);

            searchBar = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(activity, NoteBookSelectorSearchActivity.class);
                    // The search activity receives a copy of this fragment's arguments, so it runs
                    // in the same mode and parent.
                    intent.putExtras((Bundle) arguments.clone());
                    startActivityForResult(intent, REQUEST_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            listView.addHeaderView(searchBar);

        }
        listView.setOnItemClickListener(new NoteBookClickListener());

        loadingView = view.findViewById(R.id.viewLoading);
        loadingView2 = view.findViewById(R.id.viewLoading2);
        reloadView = view.findViewById(R.id.viewReload);
        // Tapping the reload view rebuilds the list from the database.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadNoteBooks();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    //跳转笔记本编辑页面(新建文件夹)
    private void launchNoteBookEditor() {
        // Opens the editor with no notebook to edit, under the current parent and openedState.
        NoteBookEditActivity.launchWithState(NoteBookSelectorFragment.this,
                null,
                parentNoteBook,
                openedState,
                ListRequestCodes.requestCode6,
                REQUEST_EDIT);
    }

    // 加载当前父笔记本下的笔记本，并在顶部插入根目录或父笔记本
    private void loadNoteBooks() {
        // The list is cleared first because the adapter holds it; without this the rows would
        // double up on each resume.
        noteBooks.clear();
        NoteBook parent = this.parentNoteBook;
        // A null parent cid asks for the top-level notebooks.
        String parentCid = parent != null ? parent.getCid() : null;
        List<NoteBook> list = noteBookManager.findChildNoteBooks(parentCid);
        if (list != null && !list.isEmpty()) {
            noteBooks.addAll(list);
        }
        // The sorter gets the list before the extra rows are inserted, so those rows always end up
        // at the top.
        noteBookSorter.needsReorder(noteBooks);
        // With openedState -1 and no parent the rows become [root "-1", children...]; with a
        // parent a copy of it goes first instead. The two cases exclude each other, so at most one
        // extra row is added.
        if (openedState <= 0 && this.parentNoteBook == null) {
            NoteBook rootBook = new NoteBook();
            rootBook.setCid("-1");
            rootBook.setName(getString(R.string.comment_root_folder));
            rootBook.setOpenedState(-1);
            rootBook.setShowIcon(false);
            noteBooks.add(0, rootBook);
        }
        if (this.parentNoteBook != null) {
            // The copy carries only cid and name, so picking it selects the parent notebook
            // itself.
            NoteBook parentBook = new NoteBook();
            parentBook.setCid(this.parentNoteBook.getCid());
            parentBook.setName(this.parentNoteBook.getName());
            parentBook.setShowIcon(false);
            noteBooks.add(0, parentBook);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void filterSuggestions(String name) {
        searchNoteBooks(name);
    }

    public void searchNoteBooks(String keyword) {
        // A blank keyword leaves the previous results on screen.
        if (StringUtils3.isBlank(keyword)) {
            return;
        }
        String trimmed = keyword.trim();
        // A null search result is shown as an empty list.
        List<NoteBook> list = NoteManager.getInstance(activity).findBooksInBook(trimmed, parentNoteBook);
        showNoteBooks(list == null ? new ArrayList<NoteBook>() : list);
    }

    private void showNoteBooks(List<NoteBook> list) {
        // Search results get no root or parent row; the sorter sees the whole result.
        noteBookSorter.needsReorder(list);
        noteBooks.clear();
        noteBooks.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either result carries data from a nested selector or the search activity, which is
        // forwarded so that one pick closes the whole chain.
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * 打开选择笔记本
     */
    @Override
    public void openForwardPicker(NoteBook parentBook) {
        // The nested selector starts from a copy of this fragment's arguments.
        Bundle bundle = new Bundle();
        Bundle bundle1 = getArguments();
        if (null != bundle1) {
            bundle.putAll(bundle1);
        }

        // The old holder id is dropped and, when there is content, replaced by a new auto-remove
        // holder holding a copy of it, so the nested instance reads its own data.
        if (bundle.containsKey("_data_holder_id_sel_person")) {
            bundle.remove("_data_holder_id_sel_person");
        }

        if (null != noteInfo) {
            DataHolder<NoteInfo> infoHolder = DataHolder.create(activity, NoteInfo.class);
            bundle.putString("_data_holder_id_sel_person", infoHolder.setData(ParcelUtil.copyParcelable(noteInfo)).setAutoRemove(true).getId());
        } else if (null != topic) {
            DataHolder<Topic> topicHolder = DataHolder.create(activity, Topic.class);
            bundle.putString("_data_holder_id_sel_person", topicHolder.setData(ParcelUtil.copyParcelable(topic)).setAutoRemove(true).getId());
        }

        // Replacing "pNoteBook" makes the nested instance list this notebook's children.
        bundle.putParcelable("pNoteBook", parentBook);
        ActivityLauncher.launch(this, NoteBookSelectorFragment.class, bundle, REQUEST_PICK);
    }

    @Override
    public void showSearchHistory() {

    }

    @Override
    public void setCallback(SearchCallback pickerCallback) {
        this.pickerCallback = pickerCallback;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @NBSInstrumented
    public final class NoteBookClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // getItemAtPosition goes through the list's own adapter, which takes the header row
            // into account.
            NoteBook noteBook = (NoteBook) parent.getItemAtPosition(position);
            // 如果点击的是当前所在笔记
            if (noteBook.getCid().equals(curNoteBookCid)) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            // 不可用的笔记不让点击
            if (noteBook.getOperable() == 0) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            // On the search page the callback is told the search is finished before the selection
            // closes the activity.
            if (pickerCallback != null) {
                pickerCallback.onSearchFinished();
            }

            finishSelection(noteBook);
            NBSActionInstrumentation.onItemClickExit();
        }
    }

    public final class TaskCallback implements ForwardListener {

        @Override
        public void onStart() {
            rightButton.setEnabled(false);
            loadingView2.setVisibility(View.VISIBLE);
        }

        /**
         * A successful task finishes with RESULT_OK and no data, unlike finishSelection.
         */
        @Override
        public void onSuccess() {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        @Override
        public void onComplete() {
            rightButton.setEnabled(true);
            loadingView2.setVisibility(View.GONE);
        }

    }

    /**
     * In save mode the note is written before the result is set. If neither noteInfo nor topic was
     * found, only the result is returned.
     */
    private void finishSelection(final NoteBook noteBook) {    // 点击item
        //保存模式下先把内容保存为笔记
        if (saveMode) {
            if (null != noteInfo) {
                saveInfoAsNote(noteInfo, noteBook);
            } else if (topic != null) {
                saveTopicAsNote(topic, noteBook);
            }
        }

        //返回选中的笔记本
        ArrayList<NoteBook> arrNoteBook = new ArrayList<>();
        arrNoteBook.add(noteBook);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedNotebooks", arrNoteBook);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * 把NoteInfo保存为新笔记
     */
    private void saveInfoAsNote(NoteInfo noteInfo, NoteBook noteBook) {
        // Each saved note gets a random UUID as its cid.
        Note note = new Note();
        String noteCid = UUID.randomUUID().toString();
        // An empty cid or the root row's "-1" becomes an empty notebook cid; for example, picking
        // the root row stores the note with notebookCid "".
        if (!StringUtils3.isEmpty(noteBook.getCid()) && !StringUtils3.isEqual(noteBook.getCid(), "-1"))
            note.setNotebookCid(noteBook.getCid());
        else
            note.setNotebookCid("");
        note.setCid(noteCid);
        note.setTitle(noteInfo.getTitle());
        note.setContent(noteInfo.getContent());
        ArrayList<Attachment> attachments = noteInfo.getAttachment();
        note.setAttachment(noteInfo.getAttachment());

        // Attachment titles are kept as a JSON array string only if at least one is non-empty:
        // three attachments with one empty title give a two-element array, and all empty titles
        // give none.
        if (null != attachments && !attachments.isEmpty()) {
            JSONArray array = new JSONArray();
            for (Attachment attachment : attachments) {
                String title = AttachmentTitleHelper.buildTitle(attachment);
                if (!StringUtils3.isEmpty(title))
                    array.put(title);
            }
            if (array.length() > 0)
                note.setAttachTitles(NBSJSONArrayInstrumentation.toString(array));
        }
        note.setEditStatus(3);
        ArrayList<NoteImage> imgs = noteInfo.getImgs();
        note.setImgs(imgs);

        if (imgs != null && !imgs.isEmpty()) {
            // Images with an empty URL are not written to NoteImageDao but stay in the note's
            // image list.
            for (NoteImage image : imgs) {
                if (!StringUtils3.isEmpty(image.getImgUrl()))
                    NoteImageDao.getInstance(activity).saveOrUpdate(image);
            }
        }

        note.setCreateTime(System.currentTimeMillis());
        // The note is owned by the account that is current at save time.
        note.setUserId(AccountManager.getInstance().getCurrentAccount().getUid());

        // The "attachment" argument is serialized into transInfo as JSON through GsonProvider's
        // Gson; it is separate from the note's own attachment list.
        if (null != attachment) {
            Gson gson = GsonProvider.getGson();
            note.setTransInfo(!(gson instanceof Gson) ? gson.toJson(attachment)
                    : NBSGsonInstrumentation.toJson(gson, attachment));
        }
        //富文本笔记保存编辑器数据
        if (noteInfo.getEditorData() != null) {
            // The editor data takes the new note cid as its id, and the same cid becomes the
            // editor id, so the note and its rich-text data line up; this also changes the passed
            // noteInfo's editor data object.
            noteInfo.getEditorData().setId(noteCid);
            note.setEditorId(noteCid);
            note.setEditorData(noteInfo.getEditorData());
            note.setIsRtf(1);
        }

        NoteDao.getInstance(activity).saveNoteDefault(note);
        NoteManager.getInstance(activity).updateNoteBook(noteCid, null);

    }

    /**
     * 把Topic保存为新笔记
     */
    private void saveTopicAsNote(Topic topic, NoteBook noteBook) {
        // Works like saveInfoAsNote, but the topic has no images and its attachments are copied
        // into a new list before being set on the note.
        Note note = new Note();
        String noteCid = UUID.randomUUID().toString();
        if (!StringUtils3.isEmpty(noteBook.getCid()) && !StringUtils3.isEqual(noteBook.getCid(), "-1"))
            note.setNotebookCid(noteBook.getCid());
        else
            note.setNotebookCid("");
        note.setCid(noteCid);
        note.setTitle(topic.getTitle());
        note.setContent(topic.getContent());

        if (null != topic.getAttachment()) {
            ArrayList<Attachment> attachments = new ArrayList<>(topic.getAttachment());
            note.setAttachment(attachments);

            if (null != attachments && !attachments.isEmpty()) {
                JSONArray array = new JSONArray();
                for (Attachment attachment1 : attachments) {
                    String title = AttachmentTitleHelper.buildTitle(attachment1);
                    if (!StringUtils3.isEmpty(title))
                        array.put(title);
                }
                if (array.length() > 0)
                    note.setAttachTitles(NBSJSONArrayInstrumentation.toString(array));
            }
        }


        note.setEditStatus(3);
        note.setCreateTime(System.currentTimeMillis());
        note.setUserId(AccountManager.getInstance().getCurrentAccount().getUid());

        if (null != attachment) {
            // As in saveInfoAsNote, only the "attachment" argument goes into transInfo.
            Gson gson = GsonProvider.getGson();
            note.setTransInfo(!(gson instanceof Gson) ? gson.toJson(attachment)
                    : NBSGsonInstrumentation.toJson(gson, attachment));
        }
        //富文本笔记保存编辑器数据
        if (null != topic.getEditorData()) {
            // The topic's editor data object is given the new note cid as its id.
            topic.getEditorData().setId(noteCid);
            note.setEditorId(noteCid);
            note.setEditorData(topic.getEditorData());
            note.setIsRtf(1);
        }

        NoteDao.getInstance(activity).saveNoteDefault(note);
        NoteManager.getInstance(activity).updateNoteBook(noteCid, null);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls surround each lifecycle step in the same way as the session calls in
        // onCreateView and onResume.
        NBSTraceEngine.startTracingInFragment(NoteBookSelectorFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoteBookSelectorFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteBookSelectorFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoteBookSelectorFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteBookSelectorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteBookSelectorFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteBookSelectorFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteBookSelectorFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
