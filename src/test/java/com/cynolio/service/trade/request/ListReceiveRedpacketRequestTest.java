/*
 * Checks that ListReceiveRedpacketRequest.parseData builds a RedpacketDetail from two JSON trees:
 * the root with the user list, and the payment part with the amounts and the claims. The tests fix
 * the order of the claims, the conversion of amounts to the smallest unit, who counts as having
 * claimed, and when a luckiest claimer is named.
 */
package com.cynolio.service.trade.request;

import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketSnapshot;
import com.cynolio.service.model.RedpacketType;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The red packet details page reads the listReceive reply through RedpacketDetail: the claims
 * newest first, each claimer's user, who has claimed, and the luckiest claimer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListReceiveRedpacketRequestTest {

    /**
     * Uses Gson's instance parse method to turn the text into a tree.
     */
    private static JsonElement json(String s) {
        return new JsonParser().parse(s);
    }

    private static RedpacketDetail details(RedpacketType type, int receiveCount) {
        // The first constructor argument is not needed by parseData here, so null is passed.
        ListReceiveRedpacketRequest request = new ListReceiveRedpacketRequest(null, "RP1", "W1", type);
        JsonElement root = json("{\"users\":[{\"uid\":7,\"nick\":\"Ann\"},{\"uid\":8,\"nick\":\"Bob\"}]}");
        JsonElement yeepay = json("{\"sendUid\":5,\"amount\":3.00,\"count\":2,\"receiveAmount\":3.00,"
                + "\"receiveCount\":" + receiveCount + ",\"receivedList\":["
                + "{\"uid\":7,\"amount\":2.50,\"receiveTime\":\"2024-01-01 10:00:00\"},"
                + "{\"uid\":8,\"amount\":0.50,\"receiveTime\":\"2024-01-01 10:05:00\"}]}");
        // Both claims are listed oldest first; receiveCount is the only varying input, and
        // luckiest depends on it.
        return (RedpacketDetail) request.parseData(root, yeepay);
    }

    @Test
    public void detailsListClaimsNewestFirstWithTheirUsers() {
        RedpacketDetail detail = details(RedpacketType.TYPE_RANDOM, 2);

        List<RedpacketSnapshot> claims = detail.getSnapshots();
        // Claims come back reversed, newest first, so the later claim by uid 8 comes before uid 7.
        assertEquals(8, claims.get(0).getUid());
        assertEquals(7, claims.get(1).getUid());
        assertEquals("Bob", detail.findUser(claims.get(0).getUid()).getNick());
        // Amounts become integer hundredths: 0.50 gives 50 and 3.00 gives 300.
        assertEquals(50, claims.get(0).getAmount());
        assertEquals(300, detail.getAmount());
        assertEquals(2, detail.getDetailCount());
        assertEquals(5, detail.getInfo().getSenderUid());

        assertTrue(detail.isClaimed(7));
        // The sender uid 5 has no claim in the list but still counts as claimed, while uid 9 does
        // not.
        assertTrue("the sender counts as a claimer", detail.isClaimed(5));
        assertFalse(detail.isClaimed(9));
    }

    @Test
    public void luckiestOnlyForAFullyClaimedRandomPacket() {
        RedpacketDetail full = details(RedpacketType.TYPE_RANDOM, 2);
        // Uid 7 has the largest claim, 2.50 against 0.50, and its snapshot, second in newest-first
        // order, carries the flag.
        assertEquals(7, full.getLuckiestId());
        assertTrue(full.getSnapshots().get(1).isLuckiest());

        // Fewer claims than the count (1 of 2), or a normal packet, gives -1.
        assertEquals(-1, details(RedpacketType.TYPE_RANDOM, 1).getLuckiestId());
        assertEquals(-1, details(RedpacketType.TYPE_NORMAL, 2).getLuckiestId());
    }
}
