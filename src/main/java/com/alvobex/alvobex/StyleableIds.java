package com.alvobex.alvobex;

/*
 * Attribute ids of a custom styleable resource.
 */
public final class StyleableIds
{
    public static final int[] styleableIds = new int[] {
            2130772084,
            2130772085,
            2130772086
        };
}
