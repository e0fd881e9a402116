package app.client.module.editor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;

import app.base.BaseFragment;
import app.editor.db.EditorDataDraftDao;
import app.util2.ToastUtils2;

/**
 * The rich text editor a web page opens for a class group task, hosted by the swipe-back fragment
 * container. Its text is kept as a draft under the page's "key"; with "needLoad" 1 the draft saved
 * under that key is loaded first. "完成" saves the draft (content as HTML) and closes the editor.
 */
public class HtmlEditorActivity extends BaseFragment {
    public CToolbar toolbar;
    public EditText titleView;
    public EditText contentView;
    public String key;
    public int needLoad;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_html_editor_draft, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            key = args.getString("key");
            needLoad = args.getInt("needLoad");
        }
        toolbar = view.findViewById(R.id.title_bar);
        titleView = view.findViewById(R.id.et_title);
        contentView = view.findViewById(R.id.et_content);
        toolbar.getRightAction().setActionText(R.string.finish);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View v) {
                if (v == toolbar.getLeftAction()) {
                    getActivity().finish();
                } else if (v == toolbar.getRightAction()) {
                    saveDraft();
                    getActivity().finish();
                }
            }
        });
        if (needLoad == 1) {
            loadDraft();
        }
    }

    private void loadDraft() {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        EditorData draft = EditorDataDraftDao.getInstance(getContext()).getById(key);
        if (draft == null) {
            return;
        }
        titleView.setText(draft.getTitle());
        if (!TextUtils.isEmpty(draft.getContent())) {
            contentView.setText(Html.fromHtml(draft.getContent()));
        }
    }

    private void saveDraft() {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        EditorData draft = new EditorData();
        draft.setId(key);
        draft.setTitle(titleView.getText().toString());
        draft.setContent(Html.toHtml(contentView.getText()));
        if (EditorDataDraftDao.getInstance(getContext()).save(draft)) {
            ToastUtils2.showToast(getContext(), R.string.html_editor_saved);
        }
    }
}
