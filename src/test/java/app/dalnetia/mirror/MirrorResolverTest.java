package app.dalnetia.mirror;

import static org.junit.Assert.assertEquals;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The domain of a unit comes from its own mirror, and units without one keep the default domain.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorResolverTest {

    private String defaultDomain;

    @Before
    public void setUp() {
        defaultDomain = MirrorResolver.domain;
        Mirror mirror = new Mirror();
        mirror.MirrorDomain = "mirror.school.example";
        UnitConfigInfo mirrored = new UnitConfigInfo();
        mirrored.setFid(7);
        mirrored.setMirror(mirror);
        UnitConfigInfo plain = new UnitConfigInfo();
        plain.setFid(8);
        List<UnitConfigInfo> units = new ArrayList<>();
        units.add(mirrored);
        units.add(plain);
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfos(units);
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        MirrorResolver.domain = defaultDomain;
        AccountManager.INSTANCE = null;
    }

    @Test
    public void mirroredUnitLeavesTheDefaultDomainForOtherUnits() {
        assertEquals("school.example", MirrorResolver.getDomain("7", 1));
        assertEquals(defaultDomain, MirrorResolver.getDomain("8", 1));
        assertEquals(defaultDomain, MirrorResolver.getDomain("7", 0));
    }

    @Test
    public void mirrorWithoutCourseDomainKeepsTheDefaultMoocApi() {
        assertEquals("https://mooc1-api.studyapp.example/", MirrorResolver.getMoocApiUrl("7", 1));
    }
}
