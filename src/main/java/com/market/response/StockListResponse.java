/*
 * Builds Instrument objects from JSON arrays into the public stocks list, with the base
 * ApiResponse constructed from 200 and an empty string.
 */
package com.market.response;

import com.market.portfolio.Instrument;
import com.alvobex.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StockListResponse extends ApiResponse
{
	public ArrayList<Instrument> stocks = new ArrayList<Instrument>();
	
	public StockListResponse()
	{
		super(200,"");
	}
	
	/**
	 * Appends rather than replaces; a null array adds nothing, and elements that raise
	 * JSONException are printed and skipped, so one bad entry doesn't stop the rest.
	 */
	public final void parseStocks(JSONArray array)
	{
		for (int i=0;array!=null && i<array.length();i++)
		{
			try 
			{
				this.stocks.add(new Instrument((JSONObject)array.get(i)));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Behaves the same as parseStocks, adding to whatever the list already holds.
	 */
	public final void appendStocks(JSONArray array)
	{
		for (int i=0;array!=null && i<array.length();i++)
		{
			try 
			{
				Instrument instrument = new Instrument((JSONObject)array.get(i));
				this.stocks.add(instrument);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
