package com.rentavan.charts;

/*package*/ class EventKey {
}
