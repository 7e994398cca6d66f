/*
 * Checks that a QR code one user gets can be scanned by another user and opens the first user's
 * card. Ann signs in and asks MiscViewModel for her QR code, then signs out. Bob signs in and
 * hands that code to SchemaParserActivity as if he had scanned it. The test expects the parser to
 * start BusinessCardActivity carrying Ann's account id. Both sign-ins share the ServiceManager set
 * up before each test, and the sign-out after each test runs even when an assertion fails.
 */
package com.cynolio.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynolio.activity.BusinessCardActivity;
import com.cynolio.activity.SchemaParserActivity;
import com.cynolio.base.BaseApplication;
import com.cynolio.common.link.QrHandler;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.viewmodel.MiscViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs Q1 (my QR, as MyQrFragment asks for it) and Q2 (another user scans it: SchemaParserActivity opens the card). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class QrScanJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceManager service;

    @Before
    public void start() {
        // Push services are set up before ServiceManager.init, the same order Backend.start uses.
        PushServiceFactory.init(app);
        ServiceManager.init(app);
        service = ServiceManager.getInstance();
    }

    @After
    public void signOut() throws Exception {
        Backend.signOut(service);
    }

    @Test
    public void myQrCodeScannedByAnotherUserOpensMyCard() throws Exception {
        long ann = Backend.signIn(service, Backend.newMobile(), "Ann");
        Result<String> qr = Backend.await(new MiscViewModel(app).getUserQrCode());
        assertTrue(qr.isSuccess());
        // The returned code doubles as the assertion message, so a failure prints what came back.
        assertTrue(qr.getData(), QrHandler.isQrUrl(qr.getData()));
        Backend.signOut(service);

        Backend.signIn(service, Backend.newMobile(), "Bob");
        // The scanned text goes in under the "content" extra, where the parser is expected to read
        // it.
        Intent scanned = new Intent(app, SchemaParserActivity.class).putExtra("content", qr.getData());
        ActivityController<SchemaParserActivity> parser = Robolectric.buildActivity(SchemaParserActivity.class, scanned).setup();
        // The parser works asynchronously, so the test waits until it is finishing before reading
        // the intent it started.
        Backend.until(parser.get()::isFinishing);
        Intent card = shadowOf(parser.get()).getNextStartedActivity();
        assertEquals(BusinessCardActivity.class.getName(), card.getComponent().getClassName());
        // A missing extra reads as 0 and would fail this comparison.
        assertEquals(ann, card.getLongExtra("account", 0));
    }
}
