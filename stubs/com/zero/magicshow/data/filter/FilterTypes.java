// Stand-in for the magicshow library's list of offered filters: every colour filter of
// FilterType in order, NONE and the adjustment types left out (thirty, five per filter tab).
package com.zero.magicshow.data.filter;

import com.zero.magicshow.filter.base.type.FilterType;

public final class FilterTypes {
    public static final FilterType[] FILTER_TYPES =
            java.util.Arrays.copyOfRange(FilterType.values(), 1, FilterType.BRIGHTNESS.ordinal());

    private FilterTypes() {
    }
}
