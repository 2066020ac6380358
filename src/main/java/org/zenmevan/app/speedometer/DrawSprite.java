/*
 * Renders a text string in OpenGL by drawing one pre-rendered glyph label per character.
 * initialize builds the glyph texture through LabelMaker and fills two 256-entry tables, indexed
 * by character code, with each glyph's label id and pixel width. The setValue methods replace
 * mText, draw walks mText and advances x by each glyph's width, and width sums the same widths.
 * Characters above 255 are shifted down by 912 before each lookup, so U+0421 (1057) uses slot 145.
 * initialize must run before draw, and again after shutdown, because shutdown drops the
 * LabelMaker.
 */
package org.zenmevan.app.speedometer;

import android.graphics.Paint;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class DrawSprite {
	private static String BaseCharset;	// All 256 single-byte chars
	private static final String LiteCharset =  ":,-./0123456789 NWSEkmhfps\u0421\u0412\u042e\u0417\u043a\u043c\u0447\u0444odstp\u043e\u0434\u0441\u0442\u043f\u00b0"; // Generate less chars 
	boolean isFull = false;
	
	/**
	 * Indexed by shifted character code; characters never added keep 0 here, so they take no width
	 * and reuse label id 0.
	 */
	private int[] mWidth = new int[256];
	private int[] mLabelId = new int[256];
	public String mText = "";
	
    private LabelMaker mLabelMaker = null;
    public float x,y,viewWidth,viewHeight,rMargin;
    
    public DrawSprite(boolean isFull) {
        // isFull is this sprite's own choice; BaseCharset, the full set, is shared by all.
        this.isFull = isFull;
        if (isFull)
        {
            char[] mChar = new char[256];
            for (char c = 0; c < 256; c++) mChar[c] = c;
            BaseCharset = String.copyValueOf(mChar);
        }

        x = y = viewWidth = viewHeight = rMargin= 0;
	}

    /**
      * Initialize the model data.
      */
    public void initialize(GL10 gl, Paint textPaint) {
        String mstring;
        int mUnitWidth;
        int mUnitHeight;
        int mChars;

        if (isFull)
        {
            mstring = BaseCharset;
            mUnitWidth = roundUpPower2((int) (textPaint.measureText(mstring) + 9));
            mUnitHeight = roundUpPower2((int) textPaint.getFontSpacing());
            // fixed texture size, the measured one is not used
            mUnitWidth = 1024;
            mUnitHeight = 512;
            mChars = 256;
        }
        else
        {
            mstring = LiteCharset;
            mUnitWidth = roundUpPower2((int) (textPaint.measureText(mstring) + 9));
            mUnitHeight = roundUpPower2((int) textPaint.getFontSpacing());
            // fixed texture size, the measured one is not used
            mUnitWidth = 1024;
            mUnitHeight = 512;
            mChars = mstring.length();
        }

        mLabelMaker = new LabelMaker(true, mUnitWidth, mUnitHeight);
        mLabelMaker.initialize(gl);
        mLabelMaker.beginAdding(gl);

        for (int i = 0; i < mChars; i++) {
            final String mChar = mstring.substring(i, i + 1);
            int c = mstring.charAt(i);
        	// The table slot is the shifted code c, while getWidth(i) uses the loop index, which
        	// is also the order in which labels were added.
        	if (c > 255) c = c - 912;	// shift Cyrillic letters into the 0..255 table
        	
            mLabelId[c] = mLabelMaker.add(gl, mChar, textPaint);
            mWidth[c] = (int) Math.ceil(mLabelMaker.getWidth(i));
        }
        mLabelMaker.endAdding(gl);
    }
    
    public void shutdown(GL10 gl) {
        mLabelMaker.shutdown(gl);
        mLabelMaker = null;
    }
    
    /**
     * Smears the highest set bit of x-1 into every lower bit, then adds one: 600 gives 1024, while
     * an exact power such as 512 stays 512.
     */
    private int roundUpPower2(int x)
    {
        x = x - 1;
        x = x | (x >> 1);
        x = x | (x >> 2);
        x = x | (x >> 4);
        x = x | (x >> 8);
        x = x | (x >> 16);
        return x + 1;
    }
        
    public void setValue(int val)
    {
        mText = format(val);
    }
    
    public void setValueF(String frmt, float val)
    {
        mText = String.format(frmt, val);
    }
    
    public void setValueS(String val)
    {
        mText = val;
    }
    
    /**
     * Draw the text with the label maker.
     */
    public synchronized void draw(GL10 gl) {

        float sx = x;
    	final int mStringLen = mText.length();

    	// A non-zero rMargin right-aligns the text and ignores x: with viewWidth 480, width 60 and
    	// rMargin 10, drawing starts at 410.
    	if(rMargin != 0)
    		sx = viewWidth - this.width() - rMargin;
    	int c=0;
    	int i = 0;
    	
        mLabelMaker.beginDrawing(gl, viewWidth, viewHeight);
        try{
        	for(; i < mStringLen; i++){
        		c = mText.charAt(i);
        		if (c > 255) c = c - 912;	// shift Cyrillic letters into the 0..255 table
        		mLabelMaker.draw(gl, sx, y, mLabelId[c]);
        		sx += mWidth[c];
        	}
        }catch (Exception e){ 
        	Log.e("CompassGL_E", "drawSprite draw error! length="
        	 + mStringLen + " comp length" + mText.length() + " ch="+c+" i="+i+" Error:"+e);  
        }
        mLabelMaker.endDrawing(gl);
    }
    
    public float width()
    {
    	float w = 0;
    	int c=0;
    	
    	final int mStringLen = mText.length();
		for (int i = 0; i < mStringLen; i++){
			c = mText.charAt(i);
    		if (c > 255) c = c - 912;	// shift Cyrillic letters into the 0..255 table
    		w += mWidth[c];
		}
		return w;
    }
    
    private String format(int val) {
    	return Integer.toString(val); 
    }
}
