/*
 * Describes styled text read from a text element: its content, size, color, alignment and a
 * comma-separated margin. Color is decoded on each call. The margin is split only once, on the
 * first call to any margin getter, and the result is cached in four ints.
 */
package com.solrivo.library.models;

import android.text.TextUtils;

import com.solrivo.library.facade.IHotspot;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="text")
public class zText {
	
	@Attribute(required=false)
    float size = 0;

    @Attribute(required=false)
    private String color = "0xffffffff";
	
	@Text
	String text;

    /* comma separated: top,right,bottom,left */
    @Attribute(required=false)
    String margin;
	
	@Attribute(required=false)
	IHotspot._horizontalAlign horizontalAlignment = IHotspot._horizontalAlign.center;

    @Attribute(required=false)
    IHotspot._verticalAlign verticalAlignment = IHotspot._verticalAlign.center;

    @Attribute(required=false)
    boolean bold=false;

    @Attribute(required=false)
    boolean useWebview=true;

    /**
     * Long.decode accepts the 0x prefix. The default "0xffffffff" decodes to 4294967295, which is
     * beyond int range, hence the long. A malformed color throws NumberFormatException.
     */
    public long getColor () {
        return Long.decode(color);
    }

    boolean marginSplit = false;
    int _top = 0;
    int _right = 0;
    int _bottom = 0;
    int _left = 0;
    public int getTopMargin () {
        _splitMargin();
        return _top;
    }
    public int getRightMargin () {
        _splitMargin();
        return _right;
    }
    public int getBottomMargin () {
        _splitMargin();
        return _bottom;
    }
    public int getLeftMargin () {
        _splitMargin();
        return _left;
    }

    private void _splitMargin() {
        if (marginSplit == false) {
            // The flag is set before the empty check, so a null or empty margin leaves all four
            // values at 0 and is never examined again.
            marginSplit = true;
            if (margin ==null || margin.length() < 1)
                return;
            TextUtils.StringSplitter s = new TextUtils.SimpleStringSplitter(',');
            s.setString(margin);
            int i = 0;
            for (String m : s ) {
                // Values map by position: "5, 10" gives top 5 and right 10, with bottom and left
                // left at 0. Parts after the fourth are ignored.
                switch (i) {
                    case 0: _top    = _makeInt(m); break;
                    case 1: _right  = _makeInt(m); break;
                    case 2: _bottom = _makeInt(m); break;
                    case 3: _left   = _makeInt(m); break;
                }
                i++;
            }
        }
    }

    private int _makeInt (String s) {
        int ret = 0;
        // Any part that cannot be parsed, such as "" or "abc", becomes 0 instead of failing.
        try { ret = Integer.parseInt(s.trim()); } catch (Throwable t) { }
        return ret;
    }
}
