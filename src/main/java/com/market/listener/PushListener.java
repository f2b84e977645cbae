package com.market.listener;

import com.market.portfolio.Instrument;

import java.util.ArrayList;

/**
 * Symbol search results (null when the search failed).
 */
public interface PushListener {
    void onSearchResults(ArrayList<Instrument> results);
}
