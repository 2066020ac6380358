package org.zenmevan.games.adslib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * Библиотека для автоматизации рекламы
 * 
 * - для начала позовите onAdClickSuper при onClickEvent
 * - каждый раз при повороте экрана вызывайте adsBind(Context, MobclixMMABannerXLAdView, MobFoxView, RelativeLayout)
 */

public class ADS implements MobclixAdViewListener, BannerListener {

	
	private static final String TAG = "ADS";
	
	/**
	 * Bump this whenever the file layout changes. A file with a different version is overwritten
	 * with the current values.
	 */
	static final int FORMAT_VER = 4; // Версия формата храния данных (для обновления)
	static final int FILE_SIZE = 128; // 128 байт
	
	int formatVer;

	Context mContext;
	int coord[];  // left, top, right, bot 
	
	int hack_user[];
	int hack_etalon[];
	
	private int isHacked;  // Определен хак с портом
	private int isEnabled; // Включена ли реклама
	int mc_def;  // Количество слотов MobClix default
	int mf_def;  // Количество слотов MobFox default
	
	int mc_cur; // Остаток слотов MobClix
	int mf_cur; // Остаток слотов MobFox
	
	int mc_count;  // Количество показов MobClix
	int mf_count;  // Количество показов MobFox
	
	
	boolean isMobFox; // Класс переменной нужен для переключения между различными типами рекламы внутри adsForceOn
	RelativeLayout adsLayout;
	private boolean isShowed; // Активно ли уже текущее объявление
	private boolean isHidden; // Скрыта ли реклама
	public boolean isOpenTrig; // Нажата ли  реклама
	private long showedTime = 0; // Timestamp, когда последний раз показывали объявление
	
    private MobFoxView mobfoxBanner;  // MobFox
	private MobclixMMABannerXLAdView adview_banner_mma; // MobClix

	
	
	public ADS(Context c, int[] vals){
		mContext = c;

		
		coord = new int[4]; // left, top, right, bot
		hack_user = new int[4];
		hack_etalon = new int[4];
		
		isHacked = 0;  // Определен хак с портом
		isEnabled = 1; // Включена ли реклама

		mc_def = 1;  // Количество слотов MobClix default
		mf_def = 1;  // Количество слотов MobFox default
		mc_cur = 1; // Остаток слотов MobClix
		mf_cur = 1; // Остаток слотов MobFox
		mc_count = 0;  // Количество показов MobClix
		mf_count = 0;  // Количество показов MobFox
	
		isShowed = false; // Активно ли уже текущее объявление
		isHidden = false; // Скрыта ли реклама
		isOpenTrig = false; // Нажата ли  реклама
		
		// readConf runs first so that a persisted isHacked can disable ads below. This is the only
		// place isHacked is turned into isEnabled = 0.
		readConf();
		setHackEtalon(vals);
		
        // При обнаруженном хаке реклама отключается
        if (isHacked == 1) {
        	isEnabled = 0;
        }
		
	}
	
	
	private void readConf(){
		try {
			final int readVer = FORMAT_VER;
			ByteBuffer ibb = ByteBuffer.allocate(FILE_SIZE);
			ibb.order(ByteOrder.nativeOrder());
			
			FileInputStream fis  = mContext.openFileInput("ads");
			fis.read(ibb.array());
			fis.close();
			
			ibb.position(0);
			
			formatVer = ibb.getInt();
			
			if (readVer != formatVer){
			    formatVer = readVer;
				writeNewConf();
			} else {
				// The read order must match the write order in writeNewConf. The file is 9 ints,
				// so it fills 36 of the 128 bytes.
				isEnabled = ibb.getInt();
				isHacked = ibb.getInt();
				mc_def = ibb.getInt();
				mf_def = ibb.getInt();	
				mc_cur = ibb.getInt();
				mf_cur = ibb.getInt();
				mc_count = ibb.getInt();
				mf_count = ibb.getInt();
			}
		} catch (Exception ex){
			formatVer = FORMAT_VER;
			writeNewConf();
		}
	}
	
	private void writeNewConf(){
		ByteBuffer obb = ByteBuffer.allocate(FILE_SIZE);
		obb.order(ByteOrder.nativeOrder());
		
		obb.position(0);
		obb.putInt(formatVer);
		obb.putInt(isEnabled);
		obb.putInt(isHacked);
		obb.putInt(mc_def);
		obb.putInt(mf_def);
		obb.putInt(mc_cur);
		obb.putInt(mf_cur);
		obb.putInt(mc_count);
		obb.putInt(mf_count);
		try {
			BufferedOutputStream fos = new BufferedOutputStream(mContext.openFileOutput("ads", Context.MODE_PRIVATE));
			fos.write(obb.array());
			fos.flush();
			fos.close();
		} catch (Exception ex){
	    }
	}
	
	/**
	 * Only en == 1 lets adsForceOn show banners. mf and mc become the slot counts used when both
	 * current counts run out.
	 */
	public void setAdsParams(int en, int mf, int mc){
		isEnabled = en;
		mf_def = mf;
		mc_def = mc;
		
		writeNewConf();
		Logv("setAdsParams");

	}
	
	/**
	 * ret needs at least 2 slots: [0] MobFox shows, [1] MobClix shows.
	 */
	public synchronized void getAdsCounters(int[] ret){
		ret[0]=mf_count;
		ret[1]=mc_count;
		Logv("getAdsCounters");
	}
	
	public synchronized void flushCounters(){
		mc_count = 0;
		mf_count = 0;
		writeNewConf();
		Logv("flushCounters");
	}
	
	
	
	public void adsBind(Context c, MobclixMMABannerXLAdView mmaBanner, MobFoxView mf, RelativeLayout rl){

		mContext = c;
		adsLayout = rl;
		
        mobfoxBanner = mf;
        adview_banner_mma = mmaBanner;
	}
	
	
	public static void Logd(String msg){
	}
	
	public static void Logv(String msg){
	}
	

	
	/**
	 * et must hold at least 4 values. Any previously entered sequence is also cleared.
	 */
	private void setHackEtalon(int[] et){
		for (int i=0; i < hack_etalon.length; i++){
			hack_etalon[i] = et[i];
			hack_user[i] = 0;
		}
	}
	
	/**
	 * Each call stores val in the first empty (zero) slot, so a zero val is never recorded. Once
	 * all four slots are filled, further values are ignored. The result is true when every slot is
	 * within 10 of its reference value. For example, with references {100,200,300,400}, entering
	 * 95, 205, 300, 410 gives true on the fourth call.
	 */
	public boolean checkHack(int val){
		int i;
		boolean ret = true;
		
		for (i=0; i < hack_user.length; i++){
			if (hack_user[i]==0){
				hack_user[i] = val;
				break;
			}
		}
		
		for (i=0; i < hack_user.length; i++){
			if ( Math.abs( hack_etalon[i] - hack_user[i] ) > 10){
				ret = false;
			}
		}
		if (ret){
			isHacked = 1;
			writeNewConf();
		}
			
		return ret;
	}
	
	
	/**
	 * This only hides the banners. Banners become visible again only in adsForceOn, so passing
	 * true does nothing.
	 */
	private void toggleAdsVisibility(boolean state){
		if (!state) {
			adsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * After a banner click, counts one show for the network that was active and spends one of its
	 * slots. Then, once 14,400,000 ms (4 hours) have passed since showedTime, banners are
	 * re-enabled. showedTime starts at 0, so the first call always passes that check.
	 */
	public void adsChangeState(){
		if (isOpenTrig){
			// Мы были на web-ресурсе и вернулись назад
			isShowed = true;
			try { adview_banner_mma.cancelAd(); } catch (Exception ex){}
			try { mobfoxBanner.pause(); } catch (Exception ex){}
			toggleAdsVisibility(false);
			isOpenTrig = false;
			if (isMobFox) mf_cur--; else mc_cur--;
			if (isMobFox) mf_count++; else mc_count++;
			
			writeNewConf();
			Logv("ads opened");
		}
		if ( (System.currentTimeMillis() - showedTime) > (4 * 60 * 60 * 1000) ){
			// 4 часа с момента показа этого объявления
			isShowed = false;
			isHidden = false;
			adsForceOn();
			Logv("ads forced on");
		}
	}

	
	/**
	 * Does nothing while a click is pending or after an ad has been opened. MobFox wins whenever
	 * mf_cur is nonzero, negative values included. MobClix is used only when mf_cur is exactly 0.
	 */
	public void adsForceOn(){
		if (! isOpenTrig && ! isShowed) {
			if (isEnabled == 1){
				// реклама до конца не отключена
				// сброс значений, если не успели выкрутить их в 0 вручную
				if ((mf_cur <= 0) && (mc_cur <= 0)) {
					mf_cur = mf_def;
					mc_cur = mc_def;
				}
	
				if (mf_cur != 0){
					// Показываем MobFox
					isMobFox = true;
					try { 
						mobfoxBanner.setVisibility(View.VISIBLE);
						// The listener is attached so that a failed MobFox load falls back to
						// MobClix.
						mobfoxBanner.setBannerListener(this);
						mobfoxBanner.resume();
						Logv("adsForceOn: MobFox");
					} catch (Exception ex){
						Logv("adsForceOn: MobFox fault!");
					}
				} else {
					if (mc_cur != 0){
						// Показываем MobClix
						isMobFox = false;
						try {
							adview_banner_mma.setVisibility(View.VISIBLE);
							// The listener is removed first so that repeated calls do not register
							// it twice.
							adview_banner_mma.removeMobclixAdViewListener(this);
							adview_banner_mma.addMobclixAdViewListener(this);
							adview_banner_mma.getAd();
							Logv("adsForceOn: MobClix");
						} catch (Exception ex){
							Logv("adsForceOn: MobClix fault!");
						}

					} 
				}
			} else {
				// Полностью отключаем рекламу
				try { 
					adview_banner_mma.cancelAd();
				} catch (Exception ex){}
				try { 
					mobfoxBanner.pause(); 
				} catch (Exception ex){}
				toggleAdsVisibility(false);
				isHidden = true;
				Logv("adsForceOn: all shutdown");
			}
		}
	}
	
	public void adsPause(){
		mobfoxBanner.pause();
	}
	
	public void adsResume(){
		mobfoxBanner.resume();
	}
	

	
	
	/**
	 * Returns true only when ads are active and the touch falls inside the current banner, edges
	 * included. Counting happens later, in adsChangeState.
	 */
	public boolean onAdClickSuper(MotionEvent ev){
		if (!isHidden && isEnabled!=0 && !isShowed){
			if (isMobFox){
		        coord[0]=mobfoxBanner.getLeft();
		        coord[1]=mobfoxBanner.getTop();
		        coord[2]=coord[0]+mobfoxBanner.getMeasuredWidth();
		        coord[3]=coord[1]+mobfoxBanner.getMeasuredHeight();
		        
			} else {		
				coord[0]=adview_banner_mma.getLeft();
		        coord[1]=adview_banner_mma.getTop();
		        coord[2]=coord[0]+adview_banner_mma.getMeasuredWidth();
		        coord[3]=coord[1]+adview_banner_mma.getMeasuredHeight();
			}

			if ( (ev.getX()>=coord[0])&&(ev.getX()<=coord[2])&&(ev.getY()>=coord[1])&&(ev.getY()<=coord[3]) ){ 
	    		isOpenTrig = true;
	    		isHidden = true; // На всякий случай. Потом поменяется автоматически, если не уйдем дальше
	    		showedTime = System.currentTimeMillis();
	    		Logv("onAdClickSuper - banner opened");
	    		return true;
	    	} else {
	    		return false;
	    	}
		}
		return false;
	}
	

	// Mobclix listener
	
	public String keywords() {
		return null;
	}
	
	public void onAdClick(MobclixAdView adView) {
		toggleAdsVisibility(false);
		Logv("MobClix - onAdClick");
	}

	public void onCustomAdTouchThrough(MobclixAdView adView, String touchText) {
		toggleAdsVisibility(false);
	}

	public void onFailedLoad(MobclixAdView adView, int errorCode) {
		toggleAdsVisibility(false);
		Logv("MobClix - onFailedLoad, err:"+errorCode);
		
		if (! isOpenTrig && ! isShowed){
			if (errorCode==-503){
				// Отключаем MobClix и пробуем включить что-то еще
				Logv("MobClix - UNAVAILABLE, switching...");
				// If mf_cur is also at or below zero, adsForceOn refills both counts from the
				// defaults before choosing a network.
				mc_cur = 0;
				adsForceOn();
			} 
		}
	}

	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) {
		if (! isOpenTrig && ! isShowed){
			Logv("onOpenAllocationLoad: "+openAllocationCode);
			if (openAllocationCode==-750){
				// Список нативных аллоцированных объявлений больше не работает	
			} else if (openAllocationCode==-1006){
				// Отключаем MobClix и пробуем включить что-то еще
				Logv("MobClix - SUBALLOCATION_OTHER, switching...");
				mc_cur = 0;
				adsForceOn();
			}
		}
		return false;
	}


	@Override public void onSuccessfulLoad(MobclixAdView adView) {
		toggleAdsVisibility(true);
		Logv("MobClix - onSuccessfulLoad");
	}


	@Override
	public String query() {
		return null;
	}

	// MobFox listener
	@Override
	public void bannerLoadFailed(RequestException error) {
		toggleAdsVisibility(false);
		Logv("MobFox - bannerLoadFailed, switching...");
		
		// Отключаем MobFox и вызываем любую другую рекламную сеть
		mf_cur = 0;
		adsForceOn();
	}

	@Override
	public void bannerLoadSucceeded() {
		toggleAdsVisibility(true);
		Logv("MobFox - bannerLoadSucceeded");
	}

	@Override
	public void noAdFound() {
		if (! isOpenTrig && ! isShowed){
			// Отключаем MobFox и вызываем любую другую рекламную сеть
			Logv("MobFox - noAdFound, switching...");
			mf_cur = 0;	
			adsForceOn();
		}
	}
	

}
