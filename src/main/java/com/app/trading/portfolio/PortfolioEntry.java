/*
 * One held symbol with its quantity, average price and latest quote prices.
 */
package com.app.trading.portfolio;

class PortfolioEntry {
	String code;
	double avgPrice;
	double currentPrice = 0;
	double closePrice  = 0;
	int quantity = 0;
}
