// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A candle: x with low, high, open and close; its y is the close. */
public class MultiValueDataPoint<Tx, Ty> extends DataPoint<Tx, Ty> {
    private final Ty low, high, open, close;

    public MultiValueDataPoint(Tx x, Ty low, Ty high, Ty open, Ty close) {
        super(x, close);
        this.low = low;
        this.high = high;
        this.open = open;
        this.close = close;
    }

    public Ty getLow() {
        return low;
    }

    public Ty getHigh() {
        return high;
    }

    public Ty getOpen() {
        return open;
    }

    public Ty getClose() {
        return close;
    }
}
