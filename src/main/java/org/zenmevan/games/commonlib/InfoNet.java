/*
 * Connects a game to a news server: it keeps a small binary settings file in app-private storage,
 * polls the server for news on a timed schedule, shows news and mail dialogs, and hosts the
 * server's pages in a WebView. The constructor configures the WebView, exposes a JavaScript bridge
 * and loads the settings file, so checkNews, openInfonet and the other public calls rely on those
 * fields already being set. AsyncTasks do the HTTP work off the UI thread; their onPostExecute
 * methods then update the shared fields and hand server parameters to the host through IInfoNet.
 * Changed fields reach the file only when writeNewConf runs, on a bad load or through saveNews.
 */
package org.zenmevan.games.commonlib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class InfoNet {

	Context mContext;
	ProgressDialog loadingWait;
    ProgressDialog sendfdbWait;
    
    WebView browser;    
    
    /**
     * Minimum buffer size in bytes for both reading and writing the settings file, so a written
     * file is never shorter than this and a read always has room for the fixed header.
     */
    static final int FILE_SIZE = 1024;
    /**
     * readConf compares the first int of the file with this; any other value discards the file and
     * rewrites it from the in-memory defaults.
     */
    static final int FORMAT_VER = 11;
    int formatVer;
 // общие параметры
    char [] newsToast = new char[256]; // Новость
    int     appID  = 0; // Id приложения (для сайта)
    int     broadID = 0; // Id трансляции

    /**
     * Seconds that must pass after newsTStamp before checkNews queries the server again; 86400 is
     * one day, and the server can replace it through reply field 6.
     */
    int interval = 86400; // Частота проверки новостных сообщений
    int newsID = 0; // Id последней новости
    /**
     * Used as a 0/1 flag: 1 means newsToast holds news the user has not opened yet, which makes
     * showNewsDlg display it.
     */
    int newsPending = 0; // Есть новое сообщение?
    /**
     * Seconds since the epoch, truncated to int, of the last successful server check.
     */
    int newsTStamp = 0; //Отметка проверки
    int newsToastSize = 0;    
    /**
     * Incremented on every load in readConf, sent to the server as sc, and reset to 0 after a
     * successful check.
     */
    int startupCount = 0; // Счётчик запусков
    int isFirstStart = 1; // Первый запуск?
    
    String package_id;
    IInfoNet callbacks;
    /**
     * Built in the constructor as a hex hash of the build fingerprint followed by the ANDROID_ID,
     * and sent as did with every request.
     */
    String   devID; 
    
    // Логирование отключено
    public static void Logv(String tag, String msg) {
    }
    
    /**
     * Like Logv, the body is empty, so every logging call in this class has no effect.
     */
    public static void Logd(String tag, String msg) {
    }
    
    /**
     * Implemented by the host game: setAdsParams receives the whole split server reply,
     * getAdsCounters must fill an int array of length 2, and flushAdsCounters is called right
     * after setAdsParams.
     */
    public static interface IInfoNet{
        public void setAdsParams(String params[]);
        public void getAdsCounters(int params[]);
        public void flushAdsCounters();

        public void onOpenInfonet();
        
        public void onCloseInfonet();
        public void showFirstStartDialog();
    }
    
    /**
     * Order matters: the WebView is configured and the bridge attached before readConf, and
     * readConf runs last so the ids used in later URLs come from the saved file.
     */
    public InfoNet(Context c, WebView vw, String packname, IInfoNet clb) {
    	package_id = packname;
        mContext = c;
        browser = vw;
        callbacks = clb;

        String devId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String devName = Build.FINGERPRINT;
        // %H formats the hash code of the fingerprint string as uppercase hexadecimal, so devID is
        // that hex text directly followed by the ANDROID_ID.
        String devHash = String.format("%H", devName);
        devID= devHash+devId;
        
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setUseWideViewPort(true);
        // Gives the WebView focus on touch down and up so key input goes to the page; returning
        // false leaves the touch itself to the WebView.
        browser.setOnTouchListener(new View.OnTouchListener() {
            @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
        });
        
        browser.setWebViewClient(new InfonetWebViewClient());
        // Page scripts reach the methods annotated with @JavascriptInterface below through the
        // global name IAndroid.
        browser.addJavascriptInterface(new JavaScriptInterface(mContext), "IAndroid");
        
        readConf();
    }
    
    /**
     * Bridge object for page scripts; its methods run on a WebView thread rather than the UI
     * thread, and it shares the outer fields, including sendfdbWait.
     */
    public class JavaScriptInterface
    {
        Context mCont;

        JavaScriptInterface(Context c) {
            mCont = c;
        }
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mCont, toast, Toast.LENGTH_LONG).show();
        }
        @JavascriptInterface
        public int checkFeedbackAvail()
        {
            return 12;
        }
        @JavascriptInterface
        public int sendFeedback(String str)
        {
            int result = 0;
            // Accepts messages of 1 to 3000 characters; anything else shows an error toast and
            // returns 0 without sending.
            if(str.length()>3000 || str.length()==0)
            {
                Toast.makeText(mCont, mContext.getString(R.string.infonet_lengtherr), Toast.LENGTH_LONG).show();
            }
            else
            {
                // The spinner stays up until PostFeedbackTask.onPostExecute dismisses it, whether
                // or not the post succeeds.
                sendfdbWait = ProgressDialog.show(mContext, "", mContext.getString(R.string.infonet_sendfdb), true,
                        true);
                new PostFeedbackTask().execute(str);
               result = 1;
            }
            return result;
        }
    }    

    /**
     * Plain-text brand, model and Android release, sent as devInfo with feedback and score posts.
     */
    private String getDevInfo()
    {
        String deviceName = "Your device: " + Build.BRAND + ", " + Build.MODEL + ", " + "Ver: " + Build.VERSION.RELEASE;
        return deviceName;
    }
    
    /**
     * Shared tail of a successful news check: stamps the time and clears startupCount so checkNews
     * waits a full interval, takes the new interval from field 6, and passes every reply field to
     * the host. Field 5 is the count of new answers; when it is non-zero and showDlg is true, the
     * mail dialog opens.
     */
    private void NewsCheckerOnPostExecuteEx(String params[], boolean showDlg)
    {
        newsTStamp = (int)(System.currentTimeMillis()/1000);        
        startupCount = 0;
        interval = Integer.parseInt(params[6]);
        
        callbacks.setAdsParams(params);
        callbacks.flushAdsCounters();
        
        if (Integer.parseInt(params[5]) != 0 && showDlg )
            showMailDlg(mContext.getString(R.string.infonet_newanswers)); 
    }
    
    /**
     * Shows the stored news only while newsPending is 1; each <br> becomes a blank line. Read
     * later clears newsPending in memory only, so it is kept across runs only if saveNews is
     * called afterwards.
     */
    public void showNewsDlg()
    {
        String msg = String.copyValueOf(newsToast).replace("<br>","\n\n");        
        if(newsPending == 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.infonet_newmail));
            builder.setMessage(msg).setCancelable(false)
                   .setPositiveButton(mContext.getString(R.string.infonet_readnow), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               openInfonet();
                           }
                       })
                   .setNegativeButton(mContext.getString(R.string.infonet_readlater), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                newsPending=0;
                                dialog.cancel();
                           }
                       });            
            AlertDialog toastDlg = builder.create();
            toastDlg.show();
        }
    }    
    
    /**
     * Same buttons as showNewsDlg, but it always shows the given text and does not check
     * newsPending.
     */
    public void showMailDlg(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.infonet_newmail));
        builder.setMessage(msg).setCancelable(false)
               .setPositiveButton(mContext.getString(R.string.infonet_readnow), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           openInfonet();
                       }
                   })
               .setNegativeButton(mContext.getString(R.string.infonet_readlater), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            newsPending=0;
                            dialog.cancel();
                       }
                   });            
        AlertDialog toastDlg = builder.create();
        toastDlg.show();        
    }
    
    
   /**
    * File layout is ten ints (version, appID, newsID, broadID, interval, newsPending, newsTStamp,
    * toast length, startupCount, isFirstStart) followed by that many two-byte chars. A missing
    * file makes openFileInput throw, and the catch writes a fresh file from the current fields; on
    * a read error part way through, fields already read keep their new values.
    */
   private void readConf() {
        try
        {
        int readVer = FORMAT_VER;
            // FILE
        ByteBuffer ibb = ByteBuffer.allocate(Math.max(FILE_SIZE, (int) mContext.getFileStreamPath("infonet").length()));
        // writeNewConf uses the same native order, so the ints read back as they were written on
        // this device.
        ibb.order(ByteOrder.nativeOrder());
        FileInputStream fis = mContext.openFileInput("infonet");
        // One read into a buffer at least as large as the file; the position is reset before
        // parsing because the read fills the backing array directly.
        fis.read(ibb.array()); 
        fis.close();        
        ibb.position(0);                
    
        formatVer = ibb.getInt();
        if (readVer  != formatVer) {
            formatVer = readVer;
            writeNewConf();
        } else {
            appID = ibb.getInt();
            newsID = ibb.getInt();
            broadID = ibb.getInt();
            interval = ibb.getInt();
            newsPending = ibb.getInt();            
            newsTStamp = ibb.getInt();
            newsToastSize = ibb.getInt();
            // Counts this launch; the incremented value is written back only when writeNewConf
            // runs.
            startupCount = ibb.getInt()+1;
            isFirstStart = ibb.getInt();
           
            // A stored length larger than the remaining buffer makes getChar throw, which falls
            // into the catch and rewrites the file.
            newsToast = new char[newsToastSize];
            for (int i = 0; i < newsToastSize; i++)
            {
                newsToast[i] = ibb.getChar();
            }
        }
        }
        catch(Exception e)
        {
            formatVer = FORMAT_VER;
            writeNewConf();
        }
    }

    /**
     * Writes the whole buffer, zero padding included, replacing the file; write errors are
     * ignored. Size example: 40 header bytes (10 ints x 4) plus 2 per char, so 300 chars give 640
     * and round up to 1024 bytes, while 600 chars give 1240.
     */
    private void writeNewConf()
    {
        // Keeps the stored length field equal to the array actually written, so readConf reads
        // back exactly these chars.
        newsToastSize = newsToast.length;

        ByteBuffer obb = ByteBuffer.allocate(Math.max(FILE_SIZE, 40 + 2 * newsToast.length));
        obb.order(ByteOrder.nativeOrder());
        obb.position(0);
                    
        obb.putInt(formatVer);

        obb.putInt(appID);
        obb.putInt(newsID);
        obb.putInt(broadID);			
        obb.putInt(interval);
        obb.putInt(newsPending);
        obb.putInt(newsTStamp);
        obb.putInt(newsToastSize);
        obb.putInt(startupCount);
        obb.putInt(isFirstStart);
        
        for (int i = 0; i < newsToast.length; i++)
        {
            obb.putChar(newsToast[i]);
        }

        try {                        
            BufferedOutputStream fos = new BufferedOutputStream(mContext.openFileOutput("infonet", Context.MODE_PRIVATE));
            fos.write(obb.array());
            fos.flush();                
            fos.close();
        } catch (Exception e) {
        }
    }

   /** Проверка новостей
    * 
    */
   public void checkNews()
    {
        // On the first start only the host's dialog runs and the flag drops to 0 in memory. Later
        // starts fetch news when more than interval seconds have passed: with newsTStamp 1000,
        // interval 86400 and now 90000, 89000 > 86400 so a check runs; otherwise any pending news
        // is shown.
        if (isFirstStart ==0)
        {
                int currTime = (int)(System.currentTimeMillis()/1000);
                if ( (currTime - newsTStamp) > interval)
                {                    
                    new NewsCheckerTask().execute(0);
                }
                else showNewsDlg();
        }
        else //Первый запуск!
        {
            callbacks.showFirstStartDialog();            
            isFirstStart = 0;            
        }
    }   

   /**
    * Shows the WebView with the news page for the current ids, then runs a mode 1 check, whose
    * reply is tagged so onPostExecute marks the news as read.
    */
   public void openInfonet()
   {       
       callbacks.onOpenInfonet();
       browser.setVisibility(View.VISIBLE);
       browser.loadUrl("http://games.example/infonet/io.php?&mode=3&nid="+newsID+"&bid="+broadID+"&pid="+package_id+"&aid="+appID+"&sal=SALT_PLACEHOLDER&did="+devID);
       new NewsCheckerTask().execute(1);       
   }
  
   /** Вызов Топ20.
    * 
    */   
   public void openTop(String url)
   {
       callbacks.onOpenInfonet();
       browser.setVisibility(View.VISIBLE);
       // Appends its own query string beginning with ?, so the given url is expected without one.
       browser.loadUrl(url+"?sal=SALT_PLACEHOLDER&did="+devID);
   }

    /**
     * The only public way to persist state changed since loading, such as newsPending,
     * isFirstStart, the ids and startupCount.
     */
    public void saveNews() {        
        writeNewConf(); 
    } 
    
    /**
     * Отсылает результат
     * name_country - имя и страна (пр, #1S#) 
      * time - количество времени затраченное на решение
      * score - количество правильно решённых примеров
      * geomName - геометрия
    */
   public void sendResults(char[] name_country, int time, int score, String geomName)
   {
       // Builds the payload name;geometry;time;score, e.g. #1S#, Turtle, 120, 45 give
       // #1S#;Turtle;120;45. Element 0 is the URL and element 1 the payload, the order
       // PostTopDataTask reads them in.
       String user = new String(name_country);
       user +=  ";" + geomName + ";" + time + ";" + score;
       String msg[] = new String[2];
       msg[0] = "http://games.example/infonet/top/mahjong.php"; 
       msg[1] = user;
       new PostTopDataTask().execute(msg);
       Logv("InfoNet", "Post Top20 results");
   }   
   
  
   /**
    * Returns true when the back key was used here: first to step back in page history, then, with
    * no history left and the view visible, to clear and hide the WebView and tell the host it
    * closed.
    */
   public boolean processOnKeyDown(int keyCode, KeyEvent event) {
       boolean proc = false;
       if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack()) {
           browser.goBack();
           proc=true;
       }
       else {
           if (keyCode == KeyEvent.KEYCODE_BACK && !browser.canGoBack() && 
                browser.getVisibility() == View.VISIBLE) {
               browser.clearView();
               browser.clearHistory();
               browser.clearCache(false);
               browser.clearCache(true);
               browser.setVisibility(View.GONE);
               proc = true;
               callbacks.onCloseInfonet();               
               Logv("InfoNet", "clearCache");
               System.gc();
           }
       }
       return proc;
   }

   /**
    * The Integer argument is the mode: 0 for a timed check from checkNews, 1 after openInfonet.
    * Any failure returns null, so onPostExecute's first contains call throws into its catch and no
    * field changes.
    */
   private class NewsCheckerTask extends AsyncTask<Integer, Void, String> {
       protected String doInBackground(Integer... modes) {
           int  mass[] = new int[2];
           // Called on the background thread, so the host's getAdsCounters must be safe to call
           // off the UI thread.
           callbacks.getAdsCounters(mass);
           
           Logv("InfoNet", "MobFox cnt:"+mass[0]+" MobClix cnt:"+mass[1]);
           
           HttpClient client;
           HttpGet    getMethod;
           // http GET metod
           client = new DefaultHttpClient();
           getMethod = new HttpGet();
            
           String request;
           // Set request URL            
           request = "http://games.example/infonet/io.php?mode=1&nid="+newsID+"&bid="+broadID+"&pid="+package_id+
                     "&aid="+appID+"&sal=SALT_PLACEHOLDER&sc="+startupCount+"&did="+devID+"&mf="+mass[0]+"&mc="+mass[1];
           try { 
               getMethod.setURI(new URI(request));
               // Execute query and save responce
               HttpResponse getResponse = client.execute(getMethod);               
               // Get data from server - responce
               BufferedReader BR = new BufferedReader(new InputStreamReader(getResponse.getEntity().getContent()));
               StringBuilder SB = new StringBuilder();
               String line = null;
               try {
                   while ((line = BR.readLine()) != null) {
                       // Lines are appended without separators, so the reply is treated as one
                       // colon-separated string.
                       SB.append(line);
                   }
                   BR.close();
               } catch (Exception e) {
                   return null;
               }
               try {
                    
                    String result = SB.toString();                        
                    // Marks mode 1 replies so onPostExecute takes the read branch instead of the
                    // new-news branch.
                    if (modes[0] == 1) {
                        result += "isRead";
                    }
                    Logv("InfoNet", "News query response:" + result);
                    return result;                            
               } catch (Exception e) {
                   Logv("InfoNet", "Error" + e.toString());
               }
           } catch (Exception e) {
                   Logv("InfoNet", "Error" + e.toString());                       
           } finally {
               // Shuts down this task's own client each time, since a new DefaultHttpClient is
               // made per request.
               client.getConnectionManager().shutdown();
           }
           return null;
       }
       
       protected void onProgressUpdate(Void... progress) {
           
       }
           
       /**
        * Reply example RET:5:7:Hello:3:0:86400 gives broadcast 5, news 7, text Hello, app 3, zero
        * new answers and an interval of 86400. isRead is tested first, so a mode 1 reply never
        * shows the news dialog.
        */
       protected void onPostExecute(String result) {
           try
           {                
               /* формат ответа:
                *   RET:bID:nID:Новость:aID:новых писем:интервал проверки:...
                */
               if (result.contains("isRead"))
               {                   
                   String[] parts = result.split(":");                       
                   newsPending = 0;
                   broadID = Integer.parseInt(parts[1]);                        
                   newsID = Integer.parseInt(parts[2]);
                   appID = Integer.parseInt(parts[4]);
                   int adspars = Integer.parseInt(parts[6]);
                   Logv("InfoNet", "News reading, broadID:"+broadID+" newsID:"+newsID);
                   NewsCheckerOnPostExecuteEx(parts, false);
               }
               else if (result.contains("RET"))
               {
                   String[] parts = result.split(":");                       
                   int bID = Integer.parseInt(parts[1]); 
                   int nID = Integer.parseInt(parts[2]);
                   // Only ids that differ from the stored ones make news pending; matching ids
                   // still refresh the interval and host parameters below.
                   if (bID != broadID || nID != newsID)
                   {
                       newsPending = 1;                            
                       newsToast = parts[3].toCharArray();
                       appID = Integer.parseInt(parts[4]);
                       int adspars = Integer.parseInt(parts[6]);
                       showNewsDlg();                            
                       Logv("InfoNet", "News received!");
                   }
                   NewsCheckerOnPostExecuteEx(parts, true);
               }
           }
           catch (Exception e)
           {
               Logv("InfoNet", "Exception" + e.toString());
           }
       }            
   }
   
   /**
    * Posts six UTF-8 form fields with the feedback text as msg, then shows the server's reply text
    * as a toast on the UI thread.
    */
   private class PostFeedbackTask extends AsyncTask<String, Void, String> {
       protected String doInBackground(String... msg) {
           HttpClient client;
           HttpPost    postMethod;
           // http POST method
           client = new DefaultHttpClient();
           postMethod = new HttpPost();

          
           try
           {
                postMethod.setURI(new URI("http://games.example/infonet/fdb_put.php"));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair("pid", package_id));
                nameValuePairs.add(new BasicNameValuePair("aid", ""+appID));
                nameValuePairs.add(new BasicNameValuePair("sal", "SALT_PLACEHOLDER"));
                nameValuePairs.add(new BasicNameValuePair("did", devID));
                nameValuePairs.add(new BasicNameValuePair("devInfo", getDevInfo()));
                nameValuePairs.add(new BasicNameValuePair("msg", msg[0]));
                
                postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));                                
                HttpResponse getResponse = client.execute(postMethod);
                // Get data from server - responce
                BufferedReader BR = new BufferedReader(new InputStreamReader(getResponse.getEntity().getContent()));
                StringBuilder SB = new StringBuilder();
                String line = null;
                try {
                    while ((line = BR.readLine()) != null) {
                        SB.append(line);
                    }
                    BR.close();
                } catch (Exception e) {
                    return null;
                }
                try {
                     String result = SB.toString();
                     return result;                            
                } catch (Exception e) {
                    
                }
           }
           catch(Exception e)
           {
           }
           finally
           {
               client.getConnectionManager().shutdown();
           }
           return null;
       }

       
       protected void onProgressUpdate(Void... progress) {
           
       }
           
       protected void onPostExecute(String result) 
       {
           try
           {
               Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
           }
           catch(Exception e)
           {
               Logv("InfoNet","Exception" + e.toString());
           }
           // Outside the try, so the spinner from sendFeedback is dismissed even when the toast
           // fails.
           sendfdbWait.dismiss();
       }            
   }    
    
   /**
    * Same form as PostFeedbackTask plus a ver field, posted to the URL in msg[0] with the score
    * line from sendResults as msg.
    */
   private class PostTopDataTask extends AsyncTask<String, Void, String> {
       protected String doInBackground(String... msg) {
           HttpClient client;
           HttpPost    postMethod;
           // http POST method
           client = new DefaultHttpClient();
           postMethod = new HttpPost();
           
           try
           {
                postMethod.setURI(new URI(msg[0]));

                
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair("pid", package_id));
                nameValuePairs.add(new BasicNameValuePair("aid", ""+appID));
                nameValuePairs.add(new BasicNameValuePair("sal", "SALT_PLACEHOLDER"));
                nameValuePairs.add(new BasicNameValuePair("did", devID));
                nameValuePairs.add(new BasicNameValuePair("devInfo", getDevInfo()));                
                nameValuePairs.add(new BasicNameValuePair("msg", msg[1]));
                nameValuePairs.add(new BasicNameValuePair("ver", "11"));                                
                 
                postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));                                
                HttpResponse getResponse = client.execute(postMethod);
                // Get data from server - responce
                BufferedReader BR = new BufferedReader(new InputStreamReader(getResponse.getEntity().getContent()));
                StringBuilder SB = new StringBuilder();
                String line = null;
                try {
                    while ((line = BR.readLine()) != null) {
                        SB.append(line);
                    }
                    BR.close();
                } catch (Exception e) {
                    return null;
                }
                try {
                     String result = SB.toString();                        
                     return result;                            
                } catch (Exception e) {
                    
                }
           }
           catch(Exception e)
           {
           }
           finally
           {
               client.getConnectionManager().shutdown();
           }
           return null;
       }

       
       protected void onProgressUpdate(Void... progress) {
           
       }
           
       protected void onPostExecute(String result) {
           try
           {
               Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
           }
           catch(Exception e)
           {
               Logv("InfoNet", "Exception" + e.toString());
           }
       }            
   }    
   
    /**
     * Decides where links go and keeps a single loading spinner in step with page loads.
     */
    private class InfonetWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the news server's pages load here, where IAndroid is; other links open outside
            if (url.startsWith("market://") || !"games.example".equals(Uri.parse(url).getHost())) { 
                Intent market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(market_intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
       
       @Override
       public void onPageFinished(WebView view, String url) {
           loadingWait.dismiss();
       }
       
       @Override
       public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Dismisses any earlier spinner first so only one is on screen; onPageFinished and
            // onReceivedError dismiss the one shown here.
            if (loadingWait != null) loadingWait.dismiss();
            loadingWait = ProgressDialog.show(mContext, "", mContext.getString(R.string.infonet_notice), true,
                       true);
       }
       @Override
       public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
           loadingWait.dismiss();
       }
   }
}
