package com.elnoren.mobile.dalnetia.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.json.GsonFactory;

/**
 * A detail response, as parsed from the server's answer, crosses a Bundle whole.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDetailsResponseTest {

    @Test
    public void theResultAndMessageSurviveABundle() {
        CloudDetailsResponse response = GsonFactory.fromJson(
                "{\"result\":true,\"msg\":\"ok\",\"url\":\"/d/1\",\"previewMode\":2}", CloudDetailsResponse.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("details", response);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(CloudDetailsResponse.class.getClassLoader());
        parcel.recycle();

        CloudDetailsResponse back = read.getParcelable("details");

        assertTrue(back.getResult());
        assertEquals("ok", back.getMsg());
        assertEquals("/d/1", back.getUrl());
        assertEquals(2, back.getPreviewMode());
    }
}
