package com.rallanix.kwe.workanalysis;

/*synthetic*/ class AppTraceDaemonThread$1 {
}
