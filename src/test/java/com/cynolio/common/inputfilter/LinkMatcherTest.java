/*
 * Checks that link finding gives each web link with its start and exclusive end in the text, and
 * that a true second argument leaves out the domain part of an email address.
 */
package com.cynolio.common.inputfilter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkMatcherTest {

    @Test
    public void findsWebLinksWithTheirRangeAndSkipsTheDomainOfAnEmail() {
        String text = "see https://example.com/a?b=1 or mail bob@mail.example.org";
        List<LinkMatcher.LinkMatch> links = LinkMatcher.findLinks(text, true);
        assertEquals(1, links.size());
        assertEquals("https://example.com/a?b=1", links.get(0).url);
        assertEquals(text.indexOf("https"), links.get(0).start);
        // The end is exclusive: it falls on the space before "or", just after the link.
        assertEquals(text.indexOf(" or"), links.get(0).end);

        // With false, the domain of the email address is also reported as a link, which gives two.
        assertEquals(2, LinkMatcher.findLinks(text, false).size());
    }
}
