package com.prisania.chineseacademy;

public final class R {
    private R() {}
}
