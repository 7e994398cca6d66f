/*
 * Runs against a live backend through the Backend helpers, in an order each step depends on. A new
 * user's team gets a club with a page address. The club's id, as text, is then used as the mini
 * app id for MiscViewModel, first to read the app's info and then to ask for an access code. Each
 * await waits for the repository or view-model result before the next step uses it.
 */
package com.cynolio.jobs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynolio.jobs.misc.Backend;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.model.MiniApp;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.viewmodel.MiscViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** B4: a team club's page asks accessAuth; the app shows the mini app's name and, on confirm, hands it an access code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.cynolio.base.BaseApplication.class)
public class MiniAppAuthTest {

    @Test
    public void aClubPageGetsItsAppInfoAndAnAccessCode() throws Exception {
        ServiceManager service = Backend.newUser("Ann");
        TeamInfo team = Backend.await(service.getTeamRepo().fetchTeams(new ArrayList<>(), "Games", null)).getData();
        // The last argument is the page address; the club returned here supplies the id used
        // below.
        Result<TeamClub> added = Backend.await(service.getTeamRepo()
                .updateTeamSetting(team.getTid(), "Chess", "play chess", "", "https://chess.example/"));
        assertTrue("club add: " + added.getCode(), added.isSuccess());
        TeamClub club = added.getData();

        MiscViewModel misc = new MiscViewModel(RuntimeEnvironment.getApplication());
        // The mini app id is just the club's numeric id written as text; for example, club 42 is
        // queried as "42".
        String appId = String.valueOf(club.getId());
        Result<MiniApp> app = Backend.await(misc.getQrCodeInfo(appId));
        assertTrue(app.isSuccess());
        assertEquals("Chess", app.getData().getName());
        // The code is asked for with the appId from the info reply, so it fails if the info step
        // returned a different or missing id.
        Result<String> code = Backend.await(misc.getQrCodeImage(app.getData().getAppId()));
        assertTrue(code.isSuccess());
        assertFalse(code.getData().isEmpty());

        // An app the server does not know fails with its code, which the page receives.
        assertFalse(Backend.await(misc.getQrCodeInfo("999999")).isSuccess());
    }
}
