package app.mine.info;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.PersonDescriptionEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonNameEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonSexEditActivity;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.login.ui.UnitListActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.PersonalInfoEditViewModel;
import com.gartetor.loader.Result;

import java.util.ArrayList;

import app.base.BaseFragment;
import app.base2.util.StringUtils2;
import app.net.Resource2;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;

/**
 * Edits my profile: avatar, name, sex, description, phone and bound units. Each row opens its
 * editor; the rows are refreshed from the current account whenever the page comes back.
 */
public class MyInfoEditFragment extends BaseFragment {

    public static final int REQUEST_EDIT = 61501;
    public static final int REQUEST_CHOOSE_AVATAR = 61502;
    public static final int REQUEST_UNIT_LIST = 61503;

    public CToolbar toolbar;
    public ImageView avatarView;
    public TextView nameView;
    public TextView sexView;
    public TextView descriptionView;
    public TextView phoneView;
    public TextView unitView;

    public PersonalInfoEditViewModel viewModel;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar ctoolbar, View view) {
            if (view == ctoolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    public View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_edit_avatar) {
                chooseAvatar();
            } else if (id == R.id.rl_edit_name) {
                openEditor(PersonNameEditActivity.class);
            } else if (id == R.id.rl_edit_sex) {
                openEditor(PersonSexEditActivity.class);
            } else if (id == R.id.rl_edit_description) {
                openEditor(PersonDescriptionEditActivity.class);
            } else if (id == R.id.rl_edit_phone) {
                openEditor(PersonEmailPhoneEditActivity.class);
            } else if (id == R.id.rl_edit_unit) {
                openUnitList();
            }
        }
    };

    public static MyInfoEditFragment newInstance() {
        return new MyInfoEditFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_info_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.my_info_edit_title);
        toolbar.setOnActionClickListener(toolbarListener);

        avatarView = view.findViewById(R.id.iv_edit_avatar);
        nameView = view.findViewById(R.id.tv_edit_name);
        sexView = view.findViewById(R.id.tv_edit_sex);
        descriptionView = view.findViewById(R.id.tv_edit_description);
        phoneView = view.findViewById(R.id.tv_edit_phone);
        unitView = view.findViewById(R.id.tv_edit_unit);

        view.findViewById(R.id.rl_edit_avatar).setOnClickListener(rowClickListener);
        view.findViewById(R.id.rl_edit_name).setOnClickListener(rowClickListener);
        view.findViewById(R.id.rl_edit_sex).setOnClickListener(rowClickListener);
        view.findViewById(R.id.rl_edit_description).setOnClickListener(rowClickListener);
        view.findViewById(R.id.rl_edit_phone).setOnClickListener(rowClickListener);
        view.findViewById(R.id.rl_edit_unit).setOnClickListener(rowClickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(PersonalInfoEditViewModel.class);
        viewModel.getUnitAccount().observe(this, new Observer<UnitAccountData>() {
            @Override
            public void onChanged(@Nullable UnitAccountData unitAccountData) {
                updateUnit(unitAccountData);
            }
        });
        viewModel.loadUnitAccount();
        updateAccountRows();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editors save into the local account, so the rows are read again on return.
        updateAccountRows();
    }

    private void updateAccountRows() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null || nameView == null) {
            return;
        }
        CommonUtils2.loadImage(getContext(), account.getPic(), avatarView, R.drawable.ic_avatar_75dp);
        nameView.setText(account.getName());
        sexView.setText(account.getSex() == 1 ? R.string.person_sex_male : R.string.person_sex_female);
        descriptionView.setText(account.getDept());
        phoneView.setText(!StringUtils2.isEmpty(account.getPhone()) ? account.getPhone() : account.getEmail());
    }

    private void updateUnit(UnitAccountData unitAccountData) {
        boolean bound = unitAccountData != null && unitAccountData.getFids() != null
                && !unitAccountData.getFids().isEmpty();
        unitView.setText(bound ? unitAccountData.getFids().get(0).getUnitname() : getString(R.string.settings_none));
    }

    private void openEditor(Class<? extends Activity> editor) {
        Intent intent = new Intent(getContext(), editor);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", AccountManager.getInstance().getCurrentAccount());
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    private void openUnitList() {
        ArrayList<UnitItem> units = new ArrayList<>();
        UnitAccountData unitData = viewModel.getUnitAccount().getValue();
        if (unitData != null && unitData.getFids() != null) {
            units.addAll(unitData.getFids());
        }
        Intent intent = new Intent(getContext(), UnitListActivity.class);
        intent.putExtra("unitList", units);
        startActivityForResult(intent, REQUEST_UNIT_LIST);
    }

    private void chooseAvatar() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CHOOSE_AVATAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CHOOSE_AVATAR && data != null && data.getData() != null) {
            uploadAvatar(data.getData());
        } else if (requestCode == REQUEST_UNIT_LIST) {
            // The unit list reports isRefresh after a delete, recovery or default switch.
            viewModel.loadUnitAccount();
        }
    }

    private void uploadAvatar(Uri uri) {
        viewModel.uploadAvatarFile(uri).observe(this, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> res) {
                if (res == null || res.isLoading()) {
                    return;
                }
                Result<String> result = res.data;
                if (res.isSuccess() && result != null && result.getResult() == 1
                        && !StringUtils2.isEmpty(result.getData())) {
                    AccountManager.getInstance().updateAccount(new AccountPicUpdater(MyInfoEditFragment.this, result));
                    updateAccountRows();
                } else {
                    String message = result != null ? result.getMessage() : null;
                    ToastUtils2.show(getContext(), StringUtils2.isEmpty(message) ? getString(R.string.my_info_edit_avatar_failed) : message);
                }
            }
        });
    }
}
