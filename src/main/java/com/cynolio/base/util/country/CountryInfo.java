package com.cynolio.base.util.country;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The countries and regions a phone number can belong to, with their dialing codes, grouped under
 * the initial of their names' pinyin.
 */
public final class CountryInfo {

    /** A country (type 0) or the letter heading its group (type 1). */
    public static final class CountryItem {
        public final String name;
        /** Dialing code without "+", e.g. "86"; empty for a heading. */
        public final String code;
        private final int type;

        CountryItem(String name, String code, int type) {
            this.name = name;
            this.code = code;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }

    /** Letter to the position of its heading in getAll(). */
    public static final Map<String, Integer> indexMap = new HashMap<>();

    /** A one-letter entry starts a group; the others are "name code". */
    private static final String[] DATA = {
            "A", "阿尔巴尼亚 355", "阿尔及利亚 213", "阿富汗 93", "阿根廷 54", "阿联酋 971", "阿曼 968", "阿塞拜疆 994",
            "埃及 20", "埃塞俄比亚 251", "爱尔兰 353", "爱沙尼亚 372", "安道尔 376", "安哥拉 244", "奥地利 43", "澳大利亚 61",
            "B", "巴布亚新几内亚 675", "巴基斯坦 92", "巴拉圭 595", "巴勒斯坦 970", "巴林 973", "巴拿马 507", "巴西 55",
            "白俄罗斯 375", "保加利亚 359", "北马其顿 389", "贝宁 229", "比利时 32", "冰岛 354", "玻利维亚 591", "波多黎各 1",
            "波黑 387", "波兰 48", "博茨瓦纳 267", "伯利兹 501", "不丹 975", "布基纳法索 226", "布隆迪 257", "秘鲁 51",
            "C", "朝鲜 850", "赤道几内亚 240",
            "D", "丹麦 45", "德国 49", "多哥 228", "多米尼加 1",
            "E", "俄罗斯 7", "厄瓜多尔 593", "厄立特里亚 291",
            "F", "法国 33", "菲律宾 63", "芬兰 358", "佛得角 238", "斐济 679",
            "G", "冈比亚 220", "刚果（布） 242", "刚果（金） 243", "哥伦比亚 57", "哥斯达黎加 506", "格鲁吉亚 995", "古巴 53",
            "圭亚那 592",
            "H", "哈萨克斯坦 7", "海地 509", "韩国 82", "荷兰 31", "黑山 382", "洪都拉斯 504",
            "J", "吉布提 253", "吉尔吉斯斯坦 996", "几内亚 224", "几内亚比绍 245", "加拿大 1", "加纳 233", "加蓬 241",
            "柬埔寨 855", "捷克 420", "津巴布韦 263",
            "K", "喀麦隆 237", "卡塔尔 974", "科摩罗 269", "科特迪瓦 225", "科威特 965", "克罗地亚 385", "肯尼亚 254",
            "L", "拉脱维亚 371", "莱索托 266", "老挝 856", "黎巴嫩 961", "利比里亚 231", "利比亚 218", "立陶宛 370",
            "列支敦士登 423", "卢森堡 352", "卢旺达 250", "罗马尼亚 40",
            "M", "马达加斯加 261", "马耳他 356", "马尔代夫 960", "马拉维 265", "马来西亚 60", "马里 223", "毛里求斯 230",
            "毛里塔尼亚 222", "美国 1", "蒙古 976", "孟加拉国 880", "缅甸 95", "摩尔多瓦 373", "摩洛哥 212", "摩纳哥 377",
            "莫桑比克 258", "墨西哥 52",
            "N", "纳米比亚 264", "南非 27", "南苏丹 211", "尼泊尔 977", "尼加拉瓜 505", "尼日尔 227", "尼日利亚 234",
            "挪威 47",
            "P", "葡萄牙 351",
            "R", "日本 81", "瑞典 46", "瑞士 41",
            "S", "萨尔瓦多 503", "塞尔维亚 381", "塞拉利昂 232", "塞内加尔 221", "塞浦路斯 357", "塞舌尔 248", "沙特阿拉伯 966",
            "斯里兰卡 94", "斯洛伐克 421", "斯洛文尼亚 386", "苏丹 249", "苏里南 597", "索马里 252",
            "T", "塔吉克斯坦 992", "泰国 66", "坦桑尼亚 255", "特立尼达和多巴哥 1", "突尼斯 216", "土耳其 90", "土库曼斯坦 993",
            "W", "危地马拉 502", "委内瑞拉 58", "文莱 673", "乌干达 256", "乌克兰 380", "乌拉圭 598", "乌兹别克斯坦 998",
            "X", "西班牙 34", "希腊 30", "新加坡 65", "新西兰 64", "匈牙利 36", "叙利亚 963",
            "Y", "牙买加 1", "亚美尼亚 374", "也门 967", "伊拉克 964", "伊朗 98", "以色列 972", "意大利 39", "印度 91",
            "印度尼西亚 62", "英国 44", "约旦 962", "越南 84",
            "Z", "赞比亚 260", "乍得 235", "智利 56", "中非 236", "中国 86", "中国澳门 853", "中国台湾 886",
            "中国香港 852"
    };

    private static final List<CountryItem> ALL = new ArrayList<>();

    static {
        for (String entry : DATA) {
            int space = entry.lastIndexOf(' ');
            if (space < 0) {
                indexMap.put(entry, ALL.size());
                ALL.add(new CountryItem(entry, "", 1));
            } else {
                ALL.add(new CountryItem(entry.substring(0, space), entry.substring(space + 1), 0));
            }
        }
    }

    /** Every group with its heading, in letter order; a new list each call. */
    public static List<CountryItem> getAll() {
        return new ArrayList<>(ALL);
    }

    /**
     * The countries whose name contains key or whose code starts with it ("+" ignored), without
     * headings; every group for an empty key.
     */
    public static List<CountryItem> filter(String key) {
        if (key == null || TextUtils.isEmpty(key.trim())) {
            return getAll();
        }
        String k = key.trim();
        String digits = k.startsWith("+") ? k.substring(1) : k;
        List<CountryItem> result = new ArrayList<>();
        for (CountryItem item : ALL) {
            if (item.type == 0 && (item.name.contains(k) || (!digits.isEmpty() && item.code.startsWith(digits)))) {
                result.add(item);
            }
        }
        return result;
    }
}
