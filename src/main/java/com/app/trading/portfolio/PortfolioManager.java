/*
 * Keeps static holdings state and computes portfolio totals from it. parseHoldings rebuilds
 * entries and contracts from a JSON array, and applyUpdate copies streamed quote prices into the
 * matching entry. The calc methods sum over what is stored. createOrder sets the accountSummary
 * that calcDailyGain needs. reset clears entries, contracts, accountSummary and prices.
 */
package com.app.trading.portfolio;

import com.app.trading.AccountSummary;
import com.app.trading.Contract;
import com.app.trading.OrderUpdate;
import com.app.trading.Quote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class PortfolioManager {
	
	private static ArrayList<PortfolioEntry> entries = new ArrayList<PortfolioEntry>();
	private static ArrayList<Contract> contracts = null;
	private static AccountSummary accountSummary = null;
	private static double[] prices = null;
	private static String[] codes = null;
	
	public static AccountSummary createOrder(String orderData) {
		accountSummary = new AccountSummary(orderData);
		return accountSummary;
	}
	
	public static void reset() {
		entries = new ArrayList<PortfolioEntry>();
		contracts = null;
		accountSummary = null;
		prices = null;
	}
	
	/**
	 * Each element is read as a string and parsed by Contract, and positions of exactly "0" are
	 * skipped. A JSONException returns the contracts parsed so far without storing them in
	 * contracts, while entries keeps the matching partial list.
	 */
	public static ArrayList<Contract> parseHoldings(String holdingsData) {
		ArrayList<Contract> contractList = new ArrayList<Contract>();
		entries = new ArrayList<PortfolioEntry>();
		try {
			JSONArray array = new JSONArray(holdingsData);
			if (array == null) {
				return null;
			}
			
			for (int i = 0; i < array.length(); i++) {
				String contractData = array.getString(i);
				Contract contract = new Contract(contractData);
				if (!contract.accountPosition.equals("0")) {
					contractList.add(contract);
					
					PortfolioEntry entry = new PortfolioEntry();
					// A non-integer position or a non-numeric avgPrice throws
					// NumberFormatException out of this method.
					entry.quantity = Integer.valueOf(contract.accountPosition).intValue();
					entry.avgPrice = Double.valueOf(contract.avgPrice).doubleValue();
					entry.code = contract.symbol;
					entries.add(entry);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return contractList;
		}
		contracts = contractList;
		return contractList;
	}

	public static double calcMarketValue() {
		if (contracts == null) {
			return 0;
		}
		
		double result = 0;
		for (Contract contract : contracts) {
			// Sums avgPrice times position. For example, 10 at 5.5 plus 4 at 20 gives 135.
			result += Double.valueOf(contract.avgPrice).doubleValue() * Integer.valueOf(contract.accountPosition).intValue();
		}
		return result;
	}
	
	public static double calcUnrealizedGain() {
		double result = 0;
		
		for (PortfolioEntry entry : entries) {
			// For example, 10 shares at avgPrice 5.5 now quoted at 6 add 5. Entries with no quote
			// yet have currentPrice 0, so they count as minus their whole cost.
			result += entry.quantity * (entry.currentPrice - entry.avgPrice);
		}
		
		return result;
	}
	
	public static double calcDailyGain() {
		double result = 0;
		// Returns 0 until createOrder has run, even if quotes have arrived.
		if (accountSummary == null) {
			return result;
		}
		
		for (PortfolioEntry entry : entries) {
			result += entry.quantity * (entry.currentPrice - entry.closePrice);
		}
		
		return result;
	}
	
	public static ArrayList<OrderUpdate> parseTrades(JSONArray data) {
		ArrayList<OrderUpdate> orders = new ArrayList<OrderUpdate>();

		try {
			for (int i = 0; data != null && i < data.length(); i++) {
				OrderUpdate trade = new OrderUpdate(data.getString(i));
				orders.add(trade);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orders;
	}
	
	/**
	 * Prepare symbols
	 */
	public static String[] prepareCodes(ArrayList<Contract> contractList) {
		// Both arrays are sized to the list, and every price starts at Double.MAX_VALUE. codes
		// follows the list order.
		codes = new String[contractList.size()];
		prices = new double[contractList.size()];
		for (int i = 0; i < codes.length; i++) {
			prices[i] = Double.MAX_VALUE;
		}
		
		for (int i = 0; i < codes.length; i++) {
			Contract contract = contractList.get(i);
			codes[i] = contract.symbol;
		}
		return codes;
	}
	
	public static String[] extractNames(ArrayList<Contract> contractList) {
		String[] names = new String[contractList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] =  contractList.get(i).topic;
		}
		return names;
	}
	
	//Apply update
	public static boolean applyUpdate(Quote quote) {
		
		for (PortfolioEntry entry : entries) {
			if (!entry.code.equals(quote.symbol)) {
				continue;
			}
			
			// A zero price falls back to prevClosePx. For example, price "0" with prevClosePx
			// "12.3" sets currentPrice to 12.3.
			if (Double.valueOf(quote.price).doubleValue() == 0) {
				entry.currentPrice = Double.valueOf(quote.prevClosePx).doubleValue();
			}
			else {
				entry.currentPrice = Double.valueOf(quote.price).doubleValue();
			}
			
			double priceDelta = Double.valueOf(quote.priceDelta).doubleValue();
			entry.closePrice = Double.valueOf(quote.prevClosePx).doubleValue();
			// Only the first entry with this symbol is updated.
			break;
		}

		// True once every entry has a nonzero currentPrice, and also true when entries is empty.
		boolean ready = true;
		for (PortfolioEntry entry : entries) {
			if (entry.currentPrice == 0) {
				ready = false;
				break;
			}
		}
		return ready;
	}
}
