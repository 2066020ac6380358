/*
 * Packs text labels into one texture atlas and draws them as quads. A batch calls initialize once
 * for the texture name, then beginAdding, add for each string, and endAdding, which uploads the
 * bitmap. Drawing is bracketed by beginDrawing and endDrawing, which set a pixel projection and
 * restore the caller's matrices. add places labels left to right, starts a new row when one does
 * not fit, and returns each label's index; the static texImage, quad and floatBuffer also serve
 * GLRenderer's textures.
 */
package org.zenmevan.app.speedometer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/*
 * Класс для рисования текста OpenGL:
 * 	все надписи рисуются в одну текстуру (атлас), каждая выводится своим прямоугольником
 */

public class LabelMaker {

	/**
	 * False gives an ALPHA_8 bitmap, uploaded as GL_ALPHA.
	 */
	private boolean mFullColor;		// ARGB или только альфа
	private int mStrikeWidth;		// Размер атласа
	private int mStrikeHeight;
	private int mTextureID;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	/**
	 * mLineHeight is the tallest label in the current row, used as the step to the next row.
	 */
	private int mU, mV, mLineHeight;	// Следующее свободное место в атласе

	private ArrayList<Label> mLabels = new ArrayList<Label>();

	private FloatBuffer mVertices = floatBuffer(8);
	private FloatBuffer mTexCoords = floatBuffer(8);

	private static class Label {
		float width, height;		// Размер в пикселях
		/**
		 * v0 is the bottom edge and v1 the top, so a label drawn with y upward is not mirrored.
		 */
		float u0, v0, u1, v1;		// Координаты в текстуре

		Label(float width, float height, float u0, float v0, float u1, float v1) {
			this.width = width;
			this.height = height;
			this.u0 = u0;
			this.v0 = v0;
			this.u1 = u1;
			this.v1 = v1;
		}
	}

	public LabelMaker(boolean fullColor, int strikeWidth, int strikeHeight) {
		mFullColor = fullColor;
		mStrikeWidth = strikeWidth;
		mStrikeHeight = strikeHeight;
	}

	public void initialize(GL10 gl) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		mTextureID = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		// Clamping keeps edge samples from wrapping to the opposite side of the atlas.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}

	public void shutdown(GL10 gl) {
		// Only the texture is deleted; mLabels keeps its entries.
		gl.glDeleteTextures(1, new int[] { mTextureID }, 0);
	}

	public void beginAdding(GL10 gl) {
		mBitmap = Bitmap.createBitmap(mStrikeWidth, mStrikeHeight,
				mFullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
		mCanvas = new Canvas(mBitmap);
		// Fully transparent, so unused parts of the atlas blend away.
		mBitmap.eraseColor(0);
		mU = mV = mLineHeight = 0;
		// IDs restart at 0, so IDs from an earlier batch no longer name the same labels.
		mLabels.clear();
	}

	/**
	 * Рисует текст в атлас (по строке, затем на следующую строку) и возвращает номер надписи:
	 * 0 для первой, 1 для следующей.
	 */
	public int add(GL10 gl, String text, Paint textPaint) {
		// Paint.ascent is negative above the baseline, hence the sign change; both parts round up.
		int ascent = (int) Math.ceil(-textPaint.ascent());
		int descent = (int) Math.ceil(textPaint.descent());
		int width = (int) Math.ceil(textPaint.measureText(text));
		int height = ascent + descent;

		// A label that does not fit the rest of the row starts a new row below the tallest label
		// so far.
		if (mU + width > mStrikeWidth) {
			mU = 0;
			mV += mLineHeight;
			mLineHeight = 0;
		}
		if (mV + height > mStrikeHeight)
			throw new IllegalArgumentException("Out of texture space.");

		// The baseline goes at mV + ascent so the glyph tops touch mV.
		mCanvas.drawText(text, mU, mV + ascent, textPaint);
		// Example on a 256 x 128 atlas, a 40 x 16 label at mU 0, mV 20: u0 0, v0 36/128 = 0.28125,
		// u1 40/256 = 0.15625, v1 20/128 = 0.15625.
		mLabels.add(new Label(width, height,
				(float) mU / mStrikeWidth, (float) (mV + height) / mStrikeHeight,
				(float) (mU + width) / mStrikeWidth, (float) mV / mStrikeHeight));
		mU += width;
		mLineHeight = Math.max(mLineHeight, height);
		// Indices follow insertion order: 0 for the first label of a batch.
		return mLabels.size() - 1;
	}

	public void endAdding(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		texImage(gl, mBitmap);
		mBitmap.recycle();
		// After this, add needs a new beginAdding, which creates a fresh bitmap and canvas.
		mBitmap = null;
		mCanvas = null;
	}

	public float getWidth(int labelID) {
		return mLabels.get(labelID).width;
	}

	/** Пиксельная проекция вида, текстура и смешивание включены */
	public void beginDrawing(GL10 gl, float viewWidth, float viewHeight) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// Both matrices are pushed so endDrawing can pop them back.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, viewWidth, 0.0f, viewHeight, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// endDrawing leaves these client states and GL_TEXTURE_2D enabled.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/** Надпись в точке (x, y) - левый нижний угол */
	public void draw(GL10 gl, float x, float y, int labelID) {
		Label l = mLabels.get(labelID);
		// The quad has the label's pixel size, so text maps one to one under the pixel projection.
		quad(gl, mVertices, mTexCoords, x, y, x + l.width, y + l.height, l.u0, l.v0, l.u1, l.v1);
	}

	public void endDrawing(GL10 gl) {
		gl.glDisable(GL10.GL_BLEND);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	/** Загружает картинку в текущую текстуру (RGBA или альфа) */
	static void texImage(GL10 gl, Bitmap bmp) {
		// A direct buffer, as GL needs; copyPixelsToBuffer advances the position, so it is rewound
		// before the upload.
		ByteBuffer pixels = ByteBuffer.allocateDirect(bmp.getByteCount());
		bmp.copyPixelsToBuffer(pixels);
		pixels.position(0);
		// Every config other than ALPHA_8 is sent as four-byte RGBA.
		int format = bmp.getConfig() == Bitmap.Config.ALPHA_8 ? GL10.GL_ALPHA : GL10.GL_RGBA;
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, format, bmp.getWidth(), bmp.getHeight(), 0,
				format, GL10.GL_UNSIGNED_BYTE, pixels);
	}

	/** Текстурированный прямоугольник (x0, y0)-(x1, y1) */
	static void quad(GL10 gl, FloatBuffer vertices, FloatBuffer texCoords, float x0, float y0, float x1, float y1,
			float u0, float v0, float u1, float v1) {
		// Strip order bottom-left, bottom-right, top-left, top-right makes two triangles;
		// position(0) rewinds after put so GL reads from the first float.
		vertices.put(new float[] { x0, y0, x1, y0, x0, y1, x1, y1 }).position(0);
		texCoords.put(new float[] { u0, v0, u1, v0, u0, v1, u1, v1 }).position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	static FloatBuffer floatBuffer(int floats) {
		// Four bytes per float in native byte order, as GL reads client arrays.
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
