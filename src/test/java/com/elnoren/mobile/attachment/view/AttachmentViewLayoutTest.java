package com.elnoren.mobile.attachment.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.base2.util.StringUtils2;

/**
 * A post's attachments become one card each, every card showing its own attachment, and a tap
 * opens it through the attachment host that the application sets at start: a subject card opens
 * its subject, a web card its page.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentViewLayoutTest {

    @Before
    public void setUp() throws Exception {
        // The cards' tap guard times a tap against the last one on a clock that starts again with
        // every test, so the taps of other tests are forgotten.
        Field lastClick = StringUtils2.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @Test
    public void eachCardShowsItsAttachmentAndATapOpensIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentViewLayout layout = new AttachmentViewLayout(activity);
        activity.setContentView(layout);
        List<Attachment> attachments = new ArrayList<>();
        for (String title : new String[]{"Algebra", "Biology", "Chemistry"}) {
            attachments.add(subject(title));
        }

        layout.setAttachmentList(attachments);

        assertEquals(3, layout.getAttachmentListSize());
        for (int i = 0; i < 3; i++) {
            AttachmentViewSubject card = (AttachmentViewSubject) layout.getAttachmentView(i);
            assertSame(attachments.get(i), card.getAttachment());
            assertEquals(attachments.get(i).getAtt_subject().getSubjectTitle(), card.subjectTitleView.getText().toString());
        }

        // Taps closer than the double-tap guard apart count once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout.getAttachmentView(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        WebViewerParams params = opened.getParcelableExtra("webViewerParams");
        assertEquals("http://subjects.example/Biology", params.getUrl());
    }

    private static Attachment subject(String title) {
        AttSubject subject = new AttSubject();
        subject.setSubjectTitle(title);
        subject.setSubjectLink("http://subjects.example/" + title);
        subject.setSettings(new SubjectSettings());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(3);
        attachment.setAtt_subject(subject);
        return attachment;
    }

    @Test
    public void aTappedWebCardOpensItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentViewLayout layout = new AttachmentViewLayout(activity);
        activity.setContentView(layout);
        AttWebPage page = new AttWebPage();
        page.setTitle("Timetable");
        page.setUrl("http://pages.example/timetable");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(page);
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        layout.setAttachmentList(attachments);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout.getAttachmentView(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        WebViewerParams params = opened.getParcelableExtra("webViewerParams");
        assertEquals("http://pages.example/timetable", params.getUrl());
        assertEquals("Timetable", params.getTitle());
    }

    @Test
    public void theHostTellsACloudVoiceFromOtherCloudFiles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentViewLayout layout = new AttachmentViewLayout(activity);
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(cloudFile("talk", "mp3"));
        attachments.add(cloudFile("notes.pdf", "pdf"));

        layout.setAttachmentList(attachments);

        assertTrue(layout.getAttachmentView(0) instanceof ViewAttachmentNewVoice);
        AttachmentViewCloudFile file = (AttachmentViewCloudFile) layout.getAttachmentView(1);
        assertEquals("notes.pdf", file.titleView.getText().toString());
    }

    private static Attachment cloudFile(String name, String suffix) {
        AttDalneTiaFile file = new AttDalneTiaFile();
        file.setName(name);
        file.setSuffix(suffix);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(18);
        attachment.setAtt_dalnetia(file);
        return attachment;
    }
}
