/*
 * Pairs one member's name with the list of text ranges where that member is mentioned. Its
 * constructors are package-private, so only this package creates instances.
 */
package com.cynolio.msg.secret;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框中对一位成员的 @：成员名字和 "@名字" 在文本中的各段位置（start 含，end 不含，按出现先后）。
 */
public class SecretMessageInfo {

    public static class Range {
        public int start;
        public int end;

        Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public final String content;
    public final List<Range> ranges = new ArrayList<>();

    SecretMessageInfo(String content) {
        this.content = content;
    }
}
