package com.rallanix.kwe.workanalysis;
