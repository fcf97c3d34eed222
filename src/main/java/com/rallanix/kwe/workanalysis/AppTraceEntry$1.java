package com.rallanix.kwe.workanalysis;

/*synthetic*/ class AppTraceEntry$1 {
}
