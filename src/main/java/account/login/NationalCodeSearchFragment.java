/*
 * Lets the user search the country codes passed in the "nationalCodes" argument and returns the
 * picked one as the hosting activity's result. filterCodes matches a keyword against a snapshot on
 * a new thread, then posts the matches through handler, where filteredCodes, the list the adapter
 * shows, is replaced and the no-result tip toggled. Clicking an item sets RESULT_OK with the
 * chosen parcelable and finishes the activity.
 */
package account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.NationalCode;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.BaseFragment;
import app.list.LocaleManager;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NationalCodeSearchFragment extends BaseFragment {

	public ArrayList<NationalCode> allNationalCodes = new ArrayList<>();
	public ArrayList<NationalCode> filteredCodes = new ArrayList<>();
	/**
	 * Bound to the looper of the thread that constructs the fragment, which is where filter
	 * results are applied.
	 */
	public Handler handler = new Handler();
	public RecyclerView recyclerView;
	public NationalCodeAdapter adapter;
    public TextView tipView;
	public boolean chineseLocale;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<NationalCode> list = getArguments().getParcelableArrayList("nationalCodes");
		if (list != null && !list.isEmpty()) {
			allNationalCodes.addAll(list);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_national_code_search, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		recyclerView = view.findViewById(R.id.rv_code_search);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		chineseLocale = LocaleManager.isChineseLocale(getContext());
		// Passing filteredCodes itself is what lets in-place edits plus notifyDataSetChanged reach
		// the screen.
		adapter = new NationalCodeAdapter(filteredCodes, chineseLocale);
		adapter.setOnItemClickListener(itemClickListener);
		recyclerView.setAdapter(adapter);
        tipView = view.findViewById(com.gartetor.R.id.tvTip);
    }

	public void filterCodes(final String keyword) {
		if (allNationalCodes == null || allNationalCodes.isEmpty()) {
			return;
		}
		// Neither early return touches the tip view, so it keeps its last state; an empty keyword
		// just empties the shown list.
		if (StringUtils3.isEmpty(keyword)) {
			filteredCodes.clear();
			adapter.notifyDataSetChanged();
			return;
		}

		// The worker scans this copy, not allNationalCodes, so later changes to the source list
		// cannot disturb it.
		final List<NationalCode> cs = new ArrayList<>();
		cs.addAll(allNationalCodes);

		Thread t = new Thread() {
			@Override
			public void run() {
				// The upper-cased keyword is matched against upper-cased, space-stripped fields;
				// zh and code are not upper-cased. Example: "chi" becomes "CHI" and matches an en
				// of "China".
				String k = keyword.toUpperCase();
				final List<NationalCode> list = new ArrayList<>();

				for (NationalCode c : cs) {
					String zh = c.getZh();
					if (zh == null) {
						zh = "";
					} else {
						zh = c.getZh();
					}
					zh = zh.replace(" ", "");

					String initials = c.getInitials() == null ? "" : c.getInitials().toUpperCase();
					initials = initials.replace(" ", "");

					String en = c.getEn() == null ? "" : c.getEn().toUpperCase();
					en = en.replace(" ", "");

					String pinyin = c.getPinyin() == null ? "" : c.getPinyin().toUpperCase();
					pinyin = pinyin.replace(" ", "");

					String code = c.getCode() == null ? "" : c.getCode();

					// A code match wins in either locale; otherwise Chinese locales search zh,
					// initials and pinyin, and others only the English name. Example: "86" matches
					// codes "86" and "886".
					if (code.contains(k)) {
						list.add(c);
					} else if (chineseLocale && (zh.contains(k) || initials
							.contains(k) || pinyin.contains(k))) {
						list.add(c);
					} else if (!chineseLocale && en.contains(k)) {
						list.add(c);
					}
				}

				// Each call starts its own thread, so with overlapping searches the one that posts
				// last decides what stays shown.
				handler.post(new Runnable() {
					@Override
					public void run() {
						filteredCodes.clear();
						filteredCodes.addAll(list);
						adapter.notifyDataSetChanged();
                        if (filteredCodes.isEmpty()) {
                            tipView.setVisibility(View.VISIBLE);
                        }else{
                            tipView.setVisibility(View.GONE);
                        }

                    }
				});
			}
		};
		t.start();
	}

	public NationalCodeAdapter.OnItemClickListener itemClickListener = new NationalCodeAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(NationalCode nationalCode) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("nationalCode", nationalCode);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	};

}
