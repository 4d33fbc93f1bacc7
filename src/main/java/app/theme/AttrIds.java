/*
 * Groups two fixed lists of attribute ids as static fields: colorAttrs with two entries and
 * layoutAttrs with seven.
 */
package app.theme;

/**
 * Styleable attribute id arrays.
 */
public abstract class AttrIds {

    public static final int[] colorAttrs = {
        2130969222
      , 2130969653
    };

    public static final int[] layoutAttrs = {
        16842931
      , 2130969234
      , 2130969235
      , 2130969236
      , 2130969285
      , 2130969295
      , 2130969296
    };
}
