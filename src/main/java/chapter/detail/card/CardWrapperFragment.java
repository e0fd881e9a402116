/*
 * Hosts one chapter card lazily. newInstance puts the node and card ids in the arguments and
 * onCreate reads them back. LazyFragment calls loadContent only once the view exists and the page
 * is visible, and that call places a new ChapterCardFragment into this fragment's own container.
 * The pager adapter calls removeCardFragment when the page is destroyed, taking that child out
 * again.
 */
package chapter.detail.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

public class CardWrapperFragment extends LazyFragment {
    public Fragment cardFragment;
    public String knowledgeId;//节点id
    public String cardId;//知识卡片id

    /**
     * These keys must match the ones read in onCreate; ChapterCardFragment.newInstance uses the
     * same keys.
     */
    public static CardWrapperFragment newInstance(String knowledgeId, String cardId) {
        Bundle args = new Bundle();
        args.putString("knowledgeid", knowledgeId);
        args.putString("cardid", cardId);
        CardWrapperFragment fragment = new CardWrapperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chapter_card_wrapper, container, false);
    }

    @Override
    public void loadContent() {
        try {
            // A new card fragment is built on every call, so a reload replaces the earlier child
            // in the container instead of reusing it.
            cardFragment = ChapterCardFragment.newInstance(knowledgeId, cardId);
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.replace(R.id.fl_container, cardFragment);
            // Allowing state loss lets the commit go through even after the host state was saved,
            // where a plain commit would throw; any other failure is only printed.
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Fragment getCardFragment() {
        return cardFragment;
    }

    public void removeCardFragment() {
        try {
            // Does nothing when no card was loaded yet or the card is no longer added, so a second
            // call is harmless.
            if (cardFragment != null && cardFragment.isAdded()) {
                FragmentManager childFragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.remove(cardFragment);
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does, before the fragment is created.
        Bundle args = getArguments();
        knowledgeId = args.getString("knowledgeid");
        cardId = args.getString("cardid");

    }

}
