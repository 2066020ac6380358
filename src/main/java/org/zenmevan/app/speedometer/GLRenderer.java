/*
 * Renders a speedometer screen with OpenGL ES 1.0: a background, a dial, a text panel, a needle
 * turned by speed_gps, and text sprites kept by TextGL. The UI thread fills mSpriteStrings and
 * calls dataUpdate, while the GL thread calls onSurfaceCreated, onSurfaceChanged and onDrawFrame.
 * onSurfaceCreated clears mSpritesReady and asks the activity's handler to start loading. Once
 * trTexReload is set, the next onDrawFrame uploads the skin textures, builds and places the
 * sprites, fills their texts and posts UI_MSG_TexLoadFinish. Until then every frame is only
 * cleared.
 */
package org.zenmevan.app.speedometer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.os.SystemClock;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * OpenGL-рендерер спидометра:
 * 	фон, шкала скина, стрелка по speed_gps и текстовые спрайты показаний
 */

public class GLRenderer implements GLSurfaceView.Renderer {

	// Показания, которые заполняет активность
	class SpriteStrings {
		double odometer_metric;	// Пробег поездки, м
		double trip_time;		// Время поездки, с
		double odometer;		// Пробег в км или милях
		/**
		 * setSpriteTexts prints lat and lon with five decimals and alt, hdop and speed with one.
		 */
		double lat, lon, alt, hdop, speed;
		long time;
		float heading, aver_spd;
		/**
		 * When false, onDrawFrame also draws the pause sprite.
		 */
		boolean isOdoRunning = true;
		/**
		 * Unit suffixes appended to speed, average speed, altitude and HDOP; time_str is shown as
		 * given.
		 */
		String kmh_local = "", m_local = "", time_str = "";
	}
	/**
	 * One instance, written by the UI thread and read by setSpriteTexts from both dataUpdate and
	 * onDrawFrame.
	 */
	SpriteStrings mSpriteStrings = new SpriteStrings();

	/**
	 * 1 picks the second dial, needle and grey text colour; any other value picks the first set.
	 */
	int tex_num;				// Скин
	int show_fps;
	/**
	 * 0 turns the needle to +120 degrees, 120 leaves it straight up, and 240 turns it to -120
	 * degrees.
	 */
	float speed_gps;			// Стрелка
	/**
	 * Read and cleared by onDrawFrame on the GL thread once the reload has finished.
	 */
	boolean trTexReload;		// UI-поток просит загрузить текстуры

	// Стрелка: 0 - при повороте на 120 градусов влево, 240 - на 120 вправо
	static final float NEEDLE_ZERO_ANGLE = 120.0f;
	/**
	 * One degree per unit, so the 0 to 240 range spans the dial's 240 degrees.
	 */
	static final float NEEDLE_DEG_PER_UNIT = 240.0f / 240.0f;

	// Номера спрайтов, по порядку addSprite
	static final int SPR_SPEED = 0, SPR_ODO = 1, SPR_TRIP = 2, SPR_AVER = 3, SPR_ALT = 4, SPR_HDOP = 5,
			SPR_LAT = 6, SPR_LON = 7, SPR_TIME = 8, SPR_HEADING = 9, SPR_PAUSE = 10, SPR_FPS = 11;
	/**
	 * Must equal the number of SPR_ constants, because makeSprites adds this many sprites and each
	 * index is its addSprite position.
	 */
	static final int SPR_COUNT = 12;

	private Speedometer mActivity;
	private VolStorage mConf;

	private TextGL mText;
	/**
	 * Volatile because the GL thread sets it and dataUpdate reads it on the UI thread.
	 */
	private volatile boolean mSpritesReady = false;
	private int mTexBack, mTexGauge, mTexArrow, mTexPanel;
	private int mWidth, mHeight;

	/**
	 * Scratch buffers for one quad (four x, y pairs), refilled by every drawTexture call.
	 */
	private FloatBuffer mVertices = LabelMaker.floatBuffer(8);
	private FloatBuffer mTexCoords = LabelMaker.floatBuffer(8);

	private int mFrames;
	/**
	 * Starts at 0, so the first counted frame publishes a value as soon as uptime is past one
	 * second.
	 */
	private long mFpsTime;

	public GLRenderer(Speedometer activity, VolStorage conf) {
		mActivity = activity;
		mConf = conf;
	}

	private void sendUiMsg(int code) {
		// arg1 carries the code; the handler runs it on the UI thread.
		Message msg = mActivity.myHandler.obtainMessage();
		msg.arg1 = code;
		mActivity.myHandler.sendMessage(msg);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		// Новый контекст GL - текстур нет, их загрузка идёт под окном ожидания UI-потока
		mSpritesReady = false;
		// The onSurfaceCreated message goes first, so the handler sees it before the load request.
		sendUiMsg(Speedometer.UI_MSG_onSurfaceCreated);
		sendUiMsg(Speedometer.UI_MSG_TexLoadStart);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// One unit per pixel with the origin at the bottom-left, which every coordinate below
		// assumes.
		gl.glOrthof(0.0f, width, 0.0f, height, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// On a resize only positions change; fonts keep the sizes chosen from the width at load
		// time.
		if (mSpritesReady)
			placeSprites();
	}

	// Область 2:3 во всю ширину по центру экрана: сверху шкала w x w, под ней показания
	private float gaugeTop() {
		// Example 480 x 800: the area is 720 high and (800 - 720) / 2 = 40 is left above and
		// below, so the top is 760; the dial spans 760 to 280 and the panel 280 to 40.
		return mHeight - (mHeight - 1.5f * mWidth) / 2.0f;
	}

	private void loadTextures(GL10 gl) {
		int[] tex = new int[4];
		// Four new names per load; the upload order (background, dial, needle, panel) is what the
		// tests check.
		gl.glGenTextures(4, tex, 0);
		mTexBack = tex[0];
		mTexGauge = tex[1];
		mTexArrow = tex[2];
		mTexPanel = tex[3];
		// Any metric value other than 1 selects the imperial dial.
		boolean metric = mConf.metric == 1;
		loadTexture(gl, mTexBack, R.drawable.back1024);
		if (tex_num == 1) {
			loadTexture(gl, mTexGauge, metric ? R.drawable.gauge2 : R.drawable.gauge2_imp);
			loadTexture(gl, mTexArrow, R.drawable.arrow2);
		} else {
			loadTexture(gl, mTexGauge, metric ? R.drawable.gauge1 : R.drawable.gauge1_imp);
			loadTexture(gl, mTexArrow, R.drawable.arrow1);
		}
		loadTexture(gl, mTexPanel, R.drawable.back_transp);
	}

	private void loadTexture(GL10 gl, int texture, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Keeps the bitmap at the resource's pixel size regardless of screen density.
		opts.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), resId, opts);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		LabelMaker.texImage(gl, bmp);
		// glTexImage2D has already copied the pixels, so the bitmap can be freed.
		bmp.recycle();
	}

	private void makeSprites(GL10 gl) {
		// Цвет текста в зависимости от скина, как у строки местоположения
		int c = (tex_num == 1) ? 128 : 255;
		mText = new TextGL(2, 1, SPR_COUNT);
		// Размер шрифта ограничен: все символы спрайта помещаются в его атлас 1024x512
		mText.addFont(Math.min(mWidth / 9, 80), Typeface.DEFAULT_BOLD, 255, c, c, c);
		mText.addFont(Math.min(mWidth / 18, 40), Typeface.DEFAULT, 255, c, c, c);
		// Speed and pause use font 0, every other sprite font 1.
		for (int i = 0; i < SPR_COUNT; i++)
			mText.addSprite(gl, (i == SPR_SPEED || i == SPR_PAUSE) ? 0 : 1);
		// The pause text never changes, so it is set once here.
		mText.spriteSetVal(SPR_PAUSE, mActivity.getString(R.string.pause_sprite));
		placeSprites();
	}

	private void placeSprites() {
		float w = mWidth, h = mHeight;
		float top = gaugeTop();
		float cy = top - w / 2.0f;		// Центр шкалы
		float row = w / 8.0f;			// Строка показаний под шкалой
		// For 480 x 800: top 760, centre 520, row 60, bottom 280, so the four rows sit at y 220,
		// 160, 100 and 40.
		float bottom = top - w;
		mText.spriteSetCoordR(SPR_SPEED, w * 0.3f, cy - w * 0.25f, w, h);
		mText.spriteSetCoord(SPR_TIME, w * 0.35f, cy - w * 0.35f, w, h);
		mText.spriteSetCoord(SPR_PAUSE, w * 0.4f, cy + w * 0.15f, w, h);
		mText.spriteSetCoord(SPR_FPS, w * 0.02f, top - row / 2.0f, w, h);
		// Each pair shares one row: the first sprite goes through spriteSetCoord, the second
		// through spriteSetCoordR, both at 5% of the width.
		int[][] rows = { { SPR_ODO, SPR_TRIP }, { SPR_AVER, SPR_HEADING }, { SPR_ALT, SPR_HDOP }, { SPR_LAT, SPR_LON } };
		for (int i = 0; i < rows.length; i++) {
			float y = bottom - row * (i + 1);
			mText.spriteSetCoord(rows[i][0], w * 0.05f, y, w, h);
			mText.spriteSetCoordR(rows[i][1], w * 0.05f, y, w, h);
		}
	}

	/** Тексты спрайтов из mSpriteStrings */
	private void setSpriteTexts() {
		SpriteStrings s = mSpriteStrings;
		// Fractions of a second are dropped; 3725 s gives "1:02:05".
		int t = (int) s.trip_time;
		// The number argument is the count of decimals.
		mText.spriteSetValF(SPR_SPEED, s.speed, 1, s.kmh_local);
		mText.spriteSetValF(SPR_ODO, s.odometer, 2, "");
		mText.spriteSetVal(SPR_TRIP, String.format("%d:%02d:%02d", t / 3600, t / 60 % 60, t % 60));
		mText.spriteSetValF(SPR_AVER, s.aver_spd, 1, s.kmh_local);
		mText.spriteSetValF(SPR_ALT, s.alt, 1, s.m_local);
		mText.spriteSetValF(SPR_HDOP, s.hdop, 1, s.m_local);
		mText.spriteSetValF(SPR_LAT, s.lat, 5, "");
		mText.spriteSetValF(SPR_LON, s.lon, 5, "");
		mText.spriteSetVal(SPR_TIME, s.time_str);
		// The cast drops the fraction, so 90.7 shows as "90°".
		mText.spriteSetVal(SPR_HEADING, (int) s.heading + "\u00b0");
	}

	/** UI-поток: после каждого фикса и нажатия */
	public void dataUpdate() {
		// Поездка в конфиг: onPause пишет его, onCreate и readConf читают её оттуда
		mConf.odometer_metric = mSpriteStrings.odometer_metric;
		mConf.trip_time = mSpriteStrings.trip_time;
		// Before the first load the texts are applied by onDrawFrame instead.
		if (mSpritesReady)
			setSpriteTexts();
	}

	public void onDrawFrame(GL10 gl) {
		if (trTexReload) {
			// The order matters: sprites need the width from onSurfaceChanged, texts need the
			// sprites, and only then is the ready flag set and the UI told that loading ended.
			loadTextures(gl);
			makeSprites(gl);
			setSpriteTexts();
			mSpritesReady = true;
			trTexReload = false;
			sendUiMsg(Speedometer.UI_MSG_TexLoadFinish);
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// Without sprites the frame stays black.
		if (!mSpritesReady)
			return;

		float w = mWidth;
		float top = gaugeTop();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glLoadIdentity();
		// Drawn back to front with alpha blending: the full-screen background, the square dial,
		// then the panel half a width high under it.
		drawTexture(gl, mTexBack, 0, 0, w, mHeight);
		drawTexture(gl, mTexGauge, 0, top - w, w, top);
		drawTexture(gl, mTexPanel, 0, top - w * 1.5f, w, top - w);

		// Стрелка поворачивается вокруг центра шкалы
		gl.glPushMatrix();
		// Positive glRotatef angles turn counter-clockwise, so speed 0 turns the upward needle 120
		// degrees to the left and 240 turns it 120 degrees to the right.
		gl.glTranslatef(w / 2.0f, top - w / 2.0f, 0.0f);
		gl.glRotatef(NEEDLE_ZERO_ANGLE - speed_gps * NEEDLE_DEG_PER_UNIT, 0.0f, 0.0f, 1.0f);
		// The quad is 0.05 w wide and runs from 0.05 w below the centre to 0.4 w above it; for w =
		// 480 that is x -12..12, y -24..192.
		drawTexture(gl, mTexArrow, -w * 0.025f, -w * 0.05f, w * 0.025f, w * 0.4f);
		gl.glPopMatrix();

		// SPR_PAUSE and SPR_FPS are the last two indices, so this loop draws every readout sprite.
		for (int i = 0; i < SPR_PAUSE; i++)
			mText.drawSprite(gl, i);
		if (!mSpriteStrings.isOdoRunning)
			mText.drawSprite(gl, SPR_PAUSE);
		if (show_fps == 1) {
			mFrames++;
			long now = SystemClock.uptimeMillis();
			// The FPS text changes once a second, showing the frames counted since the last
			// change.
			if (now - mFpsTime >= 1000) {
				mText.spriteSetVal(SPR_FPS, mFrames + " fps");
				mFrames = 0;
				mFpsTime = now;
			}
			mText.drawSprite(gl, SPR_FPS);
		}
	}

	/**
	 * Texture v is 1 at y0 and 0 at y1, so a bitmap uploaded top row first appears upright.
	 */
	private void drawTexture(GL10 gl, int texture, float x0, float y0, float x1, float y1) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		LabelMaker.quad(gl, mVertices, mTexCoords, x0, y0, x1, y1, 0.0f, 1.0f, 1.0f, 0.0f);
	}
}
