/*
 * Holds five public constant arrays of attribute ids, grouped as label, text, spacing, icon and
 * dimension sets, for other code to pass as whole groups. The class is abstract and declares
 * nothing else, so it is never instantiated.
 */
package app.styleable;

public abstract class AttributeIds {
    
    public static final int[] labelAttrs = {
        16843173,
        16843551,
        16844359,
        2130968628
        , 2130969223
    };
    
    public static final int textAttrs[] = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130969111
        , 2130969120,
        2130969121,
        2130969122,
        2130969862
    };
    
    public static final int spacingAttrs[] = {
        2130969113,
        2130969114,
        2130969115,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
    };
    
    /**
     * The first id here is also the first entry of labelAttrs, so that attribute is read in both
     * groups.
     */
    public static final int iconAttrs[] = {
    		16843173,
			16844052,
    };
    
    public static final int dimenAttrs[] = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051,
    }; 
}
