package com.prisania.talvoice;

public final class R {
	private R() {}
}
