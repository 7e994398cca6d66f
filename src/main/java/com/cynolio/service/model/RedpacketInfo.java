/*
 * Gson-mapped bundle of one red packet (key hongbao), its claim details and the users involved,
 * with LIST_TYPE for list deserialization. toView turns it into a RedpacketDetail. The view
 * converts the packet and every detail to view objects once, at construction, while counts, amount
 * sums and user lookups are read live from the bundle through package-private helpers. A missing
 * list or packet reads as zero or null rather than failing.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cynolio.service.entity.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RedpacketInfo implements Serializable {
    public static final TypeToken<List<RedpacketInfo>> LIST_TYPE = new TypeToken<List<RedpacketInfo>>() {
    };
    @SerializedName("hongbao")
    private Redpacket2 hongbao;

    @SerializedName("details")
    private List<Redpacket> details;

    @SerializedName("users")
    private List<UserInfo> users;

    public static RedpacketDetail toView(RedpacketInfo redpacketInfo) {
        return new RedpacketInfoView(redpacketInfo);
    }

    UserInfo findUser(long uid) {
        return findUserById(uid);
    }

    /**
     * A missing packet counts as 0, so a view over an empty bundle reports 0.
     */
    int getCount() {
        return hongbao != null ? hongbao.getCount() : 0;
    }

    int getDetailCount() {
        return details != null ? details.size() : 0;
    }

    /**
     * 按uid查找用户
     */
    private UserInfo findUserById(long id) {
        // Linear scan that returns the first user whose uid matches; it returns null when the list
        // is null or empty or has no match, so callers must check for null.
        if (users != null && !users.isEmpty()) {
            for (UserInfo u : users) {
                if (u.getUid() == id) {
                    return u;
                }
            }
        }

        return null;
    }

    int getAmount() {
        return hongbao != null ? hongbao.getAmount() : 0;
    }

    /**
     * Sums the detail amounts in an int; details of 100 and 250 give 350, and a null list gives 0.
     */
    int getDetailAmountSum() {
        if (details == null) {
            return 0;
        }

        int amount = 0;
        for (Redpacket r : details) {
            amount += r.getAmount();
        }
        return amount;
    }

    public RedpacketInfo() {
    }

    public Redpacket2 getHongbao() {
        return hongbao;
    }

    public void setHongbao(Redpacket2 hongbao) {
        this.hongbao = hongbao;
    }

    public List<Redpacket> getDetails() {
        return details;
    }

    public void setDetails(List<Redpacket> details) {
        this.details = details;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    /**
     * Detail view over one bundle. The detail and packet views are built once in the constructor,
     * so a later setDetails or setHongbao on the bundle does not change them, while counts and
     * sums follow the bundle.
     */
    private static class RedpacketInfoView extends RedpacketDetail {
        private final RedpacketInfo info;
        private final RedPacketInfo hongbaoView;
        private final List<RedpacketSnapshot> detailViews;

        RedpacketInfoView(RedpacketInfo
                                  redpacketInfo) {
            this.info = redpacketInfo;
            hongbaoView = Redpacket2.toView(redpacketInfo.getHongbao());
            detailViews = new ArrayList<>();
            // A null detail list leaves detailViews empty, not null.
            if (redpacketInfo.getDetails() != null) {
                for (Redpacket r : redpacketInfo.getDetails()) {
                    detailViews.add(Redpacket.toSnapshot(r));
                }
            }
        }

        @Override
        public UserInfo findUser(long uid) {
            return info.findUser(uid);
        }

        @Override
        public int getCount() {
            return info.getCount();
        }

        @Override
        public int getDetailCount() {
            return info.getDetailCount();
        }

        @Override
        public int getAmount() {
            return info.getAmount();
        }

        @Override
        public int getDetailAmountSum() {
            return info.getDetailAmountSum();
        }

        @Override
        public List<RedpacketSnapshot> getDetailViews() {
            return detailViews;
        }

        @Override
        public RedPacketInfo getHongbaoView() {
            return hongbaoView;
        }

        /**
         * This view has no claim, balance, type or time data, so these four methods return fixed
         * values: false, 0, RedpacketType.NULL and 0.
         */
        @Override
        public boolean isClaimed(long uid) {
            return false;
        }

        @Override
        public long getBalance() {
            return 0;
        }

        @Override
        public RedpacketType getType() {
            return RedpacketType.NULL;
        }

        @Override
        public long getLastClaimTime() {
            return 0;
        }
    }
}
