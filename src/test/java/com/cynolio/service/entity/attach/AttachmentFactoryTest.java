/*
 * Tests the two forms of an attachment: the attach text a peer receives and the attach string the
 * sender stores. The received and stored helpers copy the message type and sub type with the
 * chosen form onto a new Message2, so getAttachment parses it into the same attachment class. The
 * tests cover file attachments, plain JSON ones, a red packet's open state, sub types that choose
 * the class for server notices, and input that yields no attachment.
 */
package com.cynolio.service.entity.attach;

import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.model.RedpacketType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Attachments go out as Message2.getAttachText() and come back as a stored or received attach
 * string that Message2.getAttachment() parses through AttachmentFactory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachmentFactoryTest {

    /** What a peer receives: the attach text that was sent, under the same types. */
    private static Message2 received(Message2 sent) {
        // Only the two types and getAttachText() are copied, so whatever the sender kept out of
        // the sent form is missing here.
        Message2 in = new Message2();
        in.setMsgType(sent.getMsgType());
        in.setSubMsgType(sent.getSubMsgType());
        in.setAttach(sent.getAttachText());
        return in;
    }

    /** What the sender reads back from its own database row. */
    private static Message2 stored(Message2 sent) {
        // Uses getAttach(), the form written to the sender's own row.
        Message2 row = new Message2();
        row.setMsgType(sent.getMsgType());
        row.setSubMsgType(sent.getSubMsgType());
        row.setAttach(sent.getAttach());
        return row;
    }

    @Test
    public void fileAttachmentKeepsItsLocalPathOnlyInTheStoredForm() {
        ImageAttachment image = new ImageAttachment();
        image.setPath("/sdcard/a.gif");
        image.setSize(2048);
        image.setWidth(640);
        image.setHeight(480);
        image.setExtension("gif");
        Message2 sent = MessageFactory.createImageMessage(7, SessionType.C, image);
        // The URL is set only after the message is built, and both forms below are still expected
        // to carry it.
        image.setUrl("http://oss/a.gif");

        // The stored form keeps the local path next to the uploaded URL.
        ImageAttachment mine = stored(sent).getAttachment();
        assertEquals("/sdcard/a.gif", mine.getLocalPath());
        assertEquals("http://oss/a.gif", mine.getUrl());

        // The received form has no path; the URL comes back as the remote path and the extension
        // "gif" as the format, with size and dimensions kept.
        ImageAttachment theirs = received(sent).getAttachment();
        assertNull(theirs.getPath());
        assertEquals("http://oss/a.gif", theirs.getRemotePath());
        assertEquals(640, theirs.getWidth());
        assertEquals(480, theirs.getHeight());
        assertEquals(2048, theirs.getSize());
        assertEquals("gif", theirs.getFormat());

        AudioAttachment audio = new AudioAttachment();
        audio.setUrl("http://oss/v");
        audio.setExtension("aac");
        audio.setDuration(3000);
        audio.setLocalPath("/data/audio/x.aac");
        // Parsed straight from audio.toJson(false) with no sub type; the local path survives, and
        // the suffix is the extension with a dot in front.
        AudioAttachment back = (AudioAttachment) AttachmentFactory.create(MsgType.AUDIO.name(), null, audio.toJson(false));
        assertEquals(3000, back.getDuration());
        assertEquals("/data/audio/x.aac", back.getPath());
        assertEquals(".aac", back.getSuffix());
    }

    @Test
    public void gsonAttachmentsRoundTrip() {
        LocationAttachment location = new LocationAttachment();
        location.setLatitude(30.25);
        location.setLongitude(120.5);
        location.setAddress("West Lake");
        // The coordinates are compared with a delta of 0, so they must come back exactly.
        LocationAttachment l = received(MessageFactory.createLocationMessage(1, SessionType.T, location)).getAttachment();
        assertEquals(30.25, l.getLatitude(), 0);
        assertEquals(120.5, l.getLongitude(), 0);
        assertEquals("West Lake", l.getAddress());

        CardAttachment card = new CardAttachment();
        card.setUserId(42);
        card.setUserName("Ann");
        card.setMobile("+86-13800000000");
        // The fields come back under other getter names: userId as getUid, userName as
        // getNickname, mobile as getPhone.
        CardAttachment c = received(MessageFactory.createCardMessage(1, SessionType.C, card)).getAttachment();
        assertEquals(42, c.getUid());
        assertEquals("Ann", c.getNickname());
        assertEquals("+86-13800000000", c.getPhone());

        TeamClub club = new TeamClub();
        club.setTitle("Chess");
        TeamClubAttachment share = new TeamClubAttachment();
        share.setTeamClub(club);
        // The nested TeamClub object survives the round trip with its title.
        TeamClubAttachment t = received(MessageFactory.createTeamClubMessage(1, SessionType.T, share)).getAttachment();
        assertEquals("Chess", t.getTeamClub().getTitle());

        QuoteList quotes = new QuoteList();
        quotes.setIds(Arrays.asList(5L, 6L));
        Message2 text = MessageFactory.createTextMessage(1, SessionType.T, "@a @b hi");
        // A QuoteList on a text message travels in the attach text, and its ids come back in the
        // same order through getUids.
        text.setAttachment(quotes);
        assertEquals(Arrays.asList(5L, 6L), ((QuoteList) received(text).getAttachment()).getUids());
    }

    @Test
    public void redPacketOpenStateSurvivesTheStoredForm() {
        HongbaoAttachment packet = new HongbaoAttachment();
        packet.setUid(9);
        packet.setRedpacketId("RP1");
        packet.setGreeting("Best wishes");
        packet.setType(RedpacketType.TYPE_RANDOM);
        packet.setOpenState(HongbaoAttachment.OpenState.CAN_OPEN);
        Message2 sent = MessageFactory.createHongbaoMessage(1, SessionType.T, packet);
        // The sub type is set after creation, and stored copies it, so the row parses as a
        // HongbaoAttachment.
        sent.setSubMsgType(SubMsgType.HONGBAO_SEND.name());

        Message2 row = stored(sent);
        HongbaoAttachment h = row.getAttachment();
        // The setters and getters use different names: uid and getSenderUid, redpacketId and
        // getToken, greeting and getTitle.
        assertEquals(9, h.getSenderUid());
        assertEquals("RP1", h.getToken());
        assertEquals("Best wishes", h.getTitle());
        assertEquals(RedpacketType.TYPE_RANDOM, h.getRedpacketType());
        h.setOpenState(HongbaoAttachment.OpenState.OPENED);
        // The changed state is written back to the row's attach string with resetAttach, so
        // parsing again gives OPENED.
        row.resetAttach(h.toJson(false));
        assertEquals(HongbaoAttachment.OpenState.OPENED, ((HongbaoAttachment) row.getAttachment()).getOpenState());
    }

    @Test
    public void subTypeChoosesTheAttachmentOfServerNotices() {
        // The same HONGBAO type with the HONGBAO_GET sub type yields a HongbaoContent, whose
        // sender id is read from "uid".
        MessageAttachment grab = AttachmentFactory.create(MsgType.HONGBAO.name(), SubMsgType.HONGBAO_GET.name(),
                "{\"uid\":9,\"id\":\"RP1\",\"name\":\"Best wishes\",\"type\":2}");
        assertTrue(grab instanceof HongbaoContent);
        assertEquals(9, ((HongbaoContent) grab).getSenderId());

        // TEAM_MEMBER_ADD reads teamMemberList in order, so the second entry has uid 12.
        TeamMemberAttachment added = (TeamMemberAttachment) AttachmentFactory.create(MsgType.TEAM_NOTIFY.name(),
                SubMsgType.TEAM_MEMBER_ADD.name(),
                "{\"teamInfo\":{\"tid\":3},\"teamMemberList\":[{\"uid\":11,\"tid\":3},{\"uid\":12,\"tid\":3}],\"userInfoList\":[]}");
        assertEquals(2, added.getMembers().size());
        assertEquals(12, added.getMembers().get(1).getUid());

        // TEAM_INFO_UPDATE takes the name from the nested teamInfo object.
        TeamInfoAttachment renamed = (TeamInfoAttachment) AttachmentFactory.create(MsgType.TEAM_NOTIFY.name(),
                SubMsgType.TEAM_INFO_UPDATE.name(), "{\"teamInfo\":{\"tid\":3,\"name\":\"Hikers\"}}");
        assertEquals("Hikers", renamed.getName());

        // The TRANSFER_RECEIVE sub type selects ReceivedTransferMessage.
        assertTrue(AttachmentFactory.create(MsgType.TRANSFER.name(), SubMsgType.TRANSFER_RECEIVE.name(),
                "{\"uid\":1,\"requestNo\":\"T1\",\"amount\":100}") instanceof TransferMessage.ReceivedTransferMessage);
    }

    @Test
    public void missingOrBrokenAttachGivesNoAttachment() {
        // A null attach and text that is not JSON both give null, as does FRIEND_ADD with this
        // body.
        assertNull(AttachmentFactory.create(MsgType.TEXT.name(), null, null));
        assertNull(AttachmentFactory.create(MsgType.CARD.name(), null, "not json"));
        assertNull(AttachmentFactory.create(MsgType.FRIEND_NOTIFY.name(), SubMsgType.FRIEND_ADD.name(), "{\"fid\":1}"));
        // For TEAM_DISMISS the check is only that the result is not a TeamMemberAttachment,
        // whatever else it is.
        assertFalse(AttachmentFactory.create(MsgType.TEAM_NOTIFY.name(), SubMsgType.TEAM_DISMISS.name(), "{\"teamInfo\":{}}") instanceof TeamMemberAttachment);
    }
}
