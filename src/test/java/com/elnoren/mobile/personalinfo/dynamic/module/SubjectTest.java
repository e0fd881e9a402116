package com.elnoren.mobile.personalinfo.dynamic.module;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.json.GsonFactory;

@RunWith(RobolectricTestRunner.class)
public class SubjectTest {

    @Test
    public void aPrivateSubjectReadsAsPrivate() {
        Subject subject = GsonFactory.createGson().fromJson("{\"id\":\"7\",\"name\":\"Algebra\",\"private\":true}", Subject.class);

        assertTrue(subject.isPrivates());
    }
}
