package org.fentadex.pt.beta;

public final class R {
    public static final class drawable { public static final int pt_icon = 2130771968; }
}
