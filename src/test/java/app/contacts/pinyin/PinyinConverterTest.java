package app.contacts.pinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Phone-contact search matches names by their pinyin.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinConverterTest {

    @Test
    public void chineseCharactersBecomePinyinAndLatinRunsStayWhole() {
        ArrayList<PinyinConverter.Token> tokens = PinyinConverter.getInstance().convert("张Tom");

        assertEquals(2, tokens.size());
        assertEquals(PinyinConverter.Token.PINYIN, tokens.get(0).type);
        assertEquals("ZHANG", tokens.get(0).pinyin);
        assertEquals(PinyinConverter.Token.LATIN, tokens.get(1).type);
        assertEquals("Tom", tokens.get(1).text);
    }
}
