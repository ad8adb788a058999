package com.seltalia.bcurd;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import com.seltalia.bcurd.ui.activitys.SplashActivity;
import org.junit.Test;

public class StartupTest extends AppTestBase {

    @Test
    public void launcherActivityShowsTheAgreementDialog() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = follow(launch);
        Dialog agreement = dialog();
        assertNotNull(agreement);
        assertTrue(agreement.isShowing());
        assertFalse(splash.isFinishing());
    }
}
