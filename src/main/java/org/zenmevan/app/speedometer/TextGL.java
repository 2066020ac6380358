/*
 * Draws OpenGL text in two ways: fixed labels, rendered through a LabelMaker and drawn at stored
 * positions, and DrawSprite objects whose text can change between frames. Fonts are Paint objects
 * added first and referred to by index from both paths. Labels are added between beginAddingLabel
 * and endAddingLabel, then drawn with drawLabels between beginLabelsDrawing and endLabelsDrawing.
 * Array sizes are fixed by the constructor, so adding beyond max_fonts, max_labels or max_sprites
 * throws ArrayIndexOutOfBoundsException.
 */
package org.zenmevan.app.speedometer;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

/*
 * Класс для рисования текста OpenGL:
 * 	1 - Wrapper для LabelMaker, реализация параметризированных спрайтов
 */

public class TextGL {
	
	
	private Paint[] mFont;  // Количество шрифтов
	
	
	private int[][] mLabels;		// Количество Labels
	private int mFont_lnum;
	private int mLabels_lnum;
	
	
	private DrawSprite[] mSprites;	// Количество Sprites
	private int mSprites_lnum;
	
	private LabelMaker mLabelMaker;

	
	public TextGL(int max_fonts, int max_labels, int max_sprites){
		mFont = new Paint[max_fonts];
		mLabels = new int[max_labels][3]; // [0] LabelMaker id, [1] x, [2] y
		
		mSprites = new DrawSprite[max_sprites];
		
		mFont_lnum = 0; // Номер добавляемого шрифта
		mLabels_lnum = 0; // Номер рисуемого лейбла
		mSprites_lnum = 0; // Номер спрайта
		
		mLabelMaker = new LabelMaker(true, 256, 128);
	}
	
	
	public void addFont(int size, Typeface tp, int a, int r, int g, int b){
		mFont[mFont_lnum] = new Paint();
		mFont[mFont_lnum].setTypeface(tp);
		mFont[mFont_lnum].setTextSize(size);
		mFont[mFont_lnum].setAntiAlias(true);
		mFont[mFont_lnum].setARGB(a, r, g, b);
		mFont_lnum++;
	}
	
	/**
	 * Returns the sprite's index, which every other sprite method takes as id; font_id must refer
	 * to a font already added with addFont.
	 */
	public int addSprite(GL10 gl, int font_id){
		mSprites[mSprites_lnum] = new DrawSprite(false);
		mSprites[mSprites_lnum].initialize(gl, mFont[font_id]);
		mSprites_lnum++;
		return mSprites_lnum-1;
	}
	
	public void drawSprite(GL10 gl, int id){
		mSprites[id].draw(gl);
	}
	
	/**
	 * Only this setter and spriteSetValF share the instance lock; drawSprite reads the text
	 * without taking it.
	 */
	public synchronized void spriteSetVal(int id, String val){
		mSprites[id].mText = val;
	}
	
	
	/**
	 * Formats a number with a comma and exactly dig fractional digits, truncating rather than
	 * rounding; for example val=-3.0625 and dig=3 gives sign "-", pow_v=1000, int_v=3,
	 * int_d=3062-3000=62, padded to "062", so the text is "-3,062" followed by end_str.
	 */
	public synchronized void spriteSetValF(int id, double val, int dig, String end_str){
		try {
			String sign = val < 0 ? "-" : "";
			val = Math.abs(val);
			int pow_v = (int)Math.pow(10, dig);
			int int_v = (int) Math.floor(val);
			int int_d = (int) (val * pow_v) - int_v * pow_v;
			String sint_d = ""+int_d;
			// Pads the fraction with leading zeros up to dig digits so that 62 is shown as "062".
			String leadzeros = "";
			for (int i=sint_d.length(); i < dig; i++)
				leadzeros += "0";
			
			mSprites[id].mText = sign + int_v + "," + leadzeros  + int_d + end_str;
		} catch (Exception ex){
			Log.e("CompassGL_E1", "spriteSetValF error! id:"+id+" val:"+val+" dig:"+dig+" Error:"+ex);
		}
	}
	
	public void spriteSetCoord(int id, float x, float y){
		mSprites[id].x = x;
		mSprites[id].y = y;
	}
	
	public void spriteSetCoord(int id, float x, float y, float w, float h){
		mSprites[id].x = x;
		mSprites[id].y = y;
		
		mSprites[id].viewWidth = w;
		mSprites[id].viewHeight = h;
		
		// This overload clears any right margin left by spriteSetCoordR.
		mSprites[id].rMargin = 0;
	}

	public void spriteSetCoord(int id, float x, float y, float w, float h, float rMargin){
		mSprites[id].x = 0;
		mSprites[id].y = y;
		
		mSprites[id].viewWidth = w;
		mSprites[id].viewHeight = h;
		
		
		mSprites[id].rMargin = rMargin; // Отступ справа
	}
	
	/**
	 * Here x is stored as the right margin and the sprite's own x is zeroed, so the horizontal
	 * position comes from rMargin.
	 */
	public void spriteSetCoordR(int id, float x, float y, float w, float h){  // Поправка для Right Align
		mSprites[id].x = 0;
		mSprites[id].y = y;
		
		mSprites[id].viewWidth = w;
		mSprites[id].viewHeight = h;
		
		mSprites[id].rMargin = x;
	}
		

	
	
	// Фунции для рисования текста
	
	public void beginAddingLabel(GL10 gl){
		mLabelMaker.initialize(gl);
		mLabelMaker.beginAdding(gl);
	}

	
	/**
	 * Returns an index into mLabels rather than the LabelMaker id; moveLabel and labelGetWidth
	 * take this index.
	 */
	public int addLabel(GL10 gl, String s, int font_id, int x, int y){
		mLabels[mLabels_lnum][0] = mLabelMaker.add(gl, s, mFont[font_id]);
		mLabels[mLabels_lnum][1] = x;
		mLabels[mLabels_lnum][2] = y;
		mLabels_lnum++;
		return mLabels_lnum-1;
	}
	
	public void moveLabel(int id, int x, int y){
		mLabels[id][1] = x;
		mLabels[id][2] = y;
		
	}
	
	public float labelGetWidth(int id){
		// Looks up the LabelMaker id stored for this label index.
		return mLabelMaker.getWidth(mLabels[id][0]);
	}
	

	
	public void endAddingLabel(GL10 gl){
		mLabelMaker.endAdding(gl);
	}
	
	public void beginLabelsDrawing(GL10 gl, int width, int height){
		mLabelMaker.beginDrawing(gl, width, height);
	}
	
	/**
	 * Draws every added label at its current stored x and y, so positions changed with moveLabel
	 * take effect on the next call.
	 */
	public void drawLabels(GL10 gl){
		for (int id=0; id < mLabels_lnum; id++){
			mLabelMaker.draw(gl, mLabels[id][1], mLabels[id][2], mLabels[id][0]);
		}

	}
	
	public void endLabelsDrawing(GL10 gl){
		mLabelMaker.endDrawing(gl);
	}
	
}
