package com.rentavan.charts;

/*package*/ interface EventHandler {
}
