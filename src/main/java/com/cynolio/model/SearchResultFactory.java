/*
 * Turns a successful name search on a contact into a SearchResult carrying the matched text and
 * the hit positions.
 */
package com.cynolio.model;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.base.search.SearchUtil;
import com.cynolio.service.entity.UserContact;

public class SearchResultFactory {

    public static final SearchResultFactory.SearchResult match(UserContact user, SearchQuery query) {
        // The query's keyword, the contact's preferred name and the query's match mode go to
        // SearchUtil.matchPositions. A null array is treated as no match and yields null. user and
        // query must be non-null.
        int[] positions = SearchUtil.matchPositions(
                query.keyword,
                user.getPreferredName(), query.matchMode);
        if (positions != null) {
            return new SearchResultFactory.SearchResult(
                    SearchResultFactory.SearchResult.MatchType.Name,
                    user.getPreferredName(),
                    positions);
        } else {
            return null;
        }
    }

    public static final class SearchResult {

        public final MatchType type;

        public final String text;

        public final int[] positions;

        /**
         * @param type match type
         * @param text matched text
         * @param positions hit positions in text
         */
        public SearchResult(MatchType type, String text, int[] positions) {
            this.type = type;
            this.text = text;
            // The array is stored as passed, so later changes to it show through the result.
            this.positions = positions;
        }

        /**
         * match only ever produces Name.
         */
        public enum MatchType {Account, Name}

    }

}
