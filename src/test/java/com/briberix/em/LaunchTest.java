package com.briberix.em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.briberix.em.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {
    @Test
    public void signedOutLaunchShowsButtons() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_logo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reg_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertTrue(shadowOf(activity.getApplication()).getNextStartedService() != null);
    }
}
