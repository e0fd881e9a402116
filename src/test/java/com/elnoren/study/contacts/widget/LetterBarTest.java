package com.elnoren.study.contacts.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.elnoren.study.contacts.ContactPersonGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterBarTest {

    @Test
    public void groupsSortByLetterWithHashLast() {
        List<ContactPersonGroup> groups = new ArrayList<>();
        groups.add(new ContactPersonGroup("#"));
        groups.add(new ContactPersonGroup("Z"));
        groups.add(new ContactPersonGroup("B"));

        Collections.sort(groups);

        assertEquals("B", groups.get(0).getHeadPinyin());
        assertEquals("Z", groups.get(1).getHeadPinyin());
        assertEquals("#", groups.get(2).getHeadPinyin());
    }

    @Test
    public void aClickedLetterReachesTheListenerAndEmptyLettersAreLeftOut() {
        LetterBar bar = new LetterBar(RuntimeEnvironment.getApplication());
        final String[] clicked = new String[1];
        bar.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = ((LetterRadio) v).getLetter();
            }
        });

        bar.setListLetter(new ArrayList<>(Arrays.asList("A", "", "C")));
        bar.getChildAt(1).performClick();

        assertEquals(2, bar.getChildCount());
        assertEquals("C", clicked[0]);
    }
}
