package app.course.chapter.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The node statistics answer is applied to the chapters it names.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseJsonParserTest {

    @Test
    public void statsSkipANodeTheAnswerLeavesOut() {
        Knowledge2 first = new Knowledge2();
        first.id = "101";
        Knowledge2 second = new Knowledge2();
        second.id = "102";
        second.clickcount = 4;
        List<Knowledge2> knowledges = new ArrayList<>();
        knowledges.add(first);
        knowledges.add(second);

        List<Knowledge2> result = new CourseJsonParser().parseKnowledgeStats(
                "{\"101\":{\"unfinishcount\":2,\"clickcount\":7,\"openlock\":1}}", knowledges);

        assertSame(knowledges, result);
        assertEquals(2, first.jobUnfinishedCount);
        assertEquals(7, first.clickcount);
        assertEquals(1, first.openlock);
        assertEquals(4, second.clickcount);
    }
}
