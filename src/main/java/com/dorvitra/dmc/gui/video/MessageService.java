/*
 * Background service that, once created, waits 30 seconds on its own thread, fetches a short text
 * from a fixed web address and posts it as a notification only when the text carries a number
 * higher than the one kept in the default shared preferences. onCreate builds a notification
 * template and a pending intent that opens MainActivity. The thread copies the template's icon,
 * ticker and defaults into a Builder-made notification. The accepted number is saved under
 * "ad_int", so the same message is not shown again. Destroying the service ends the whole app
 * process.
 */
package com.dorvitra.dmc.gui.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.MainActivity;
import com.dorvitra.dmc.utility.UpdateUtil;

public class MessageService extends Service {
    private MessageThread messageThread = null;
    private Intent messageIntent = null;
    private PendingIntent messagePendingIntent = null;
    /**
     * Last accepted message number read from preferences; 100 is used when nothing is stored yet.
     */
    private int oldadi = 100;
    /**
     * A fixed id means a later notify with it replaces the earlier notification instead of adding
     * another.
     */
    private int messageNotificationID = 1000;
    private Notification messageNotification = null;
    private NotificationManager messageNotificatioManager = null;

    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        // 定义消息通知
        messageNotification = new Notification();
        messageNotification.icon = R.drawable.favicon;//图标
        messageNotification.tickerText = getString(R.string.VseeMessage);//提示
        messageNotification.defaults = Notification.DEFAULT_SOUND;//这里使用默认声音
        // 关联PendingIntent
        messageNotificatioManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        messageIntent = new Intent(Intent.ACTION_MAIN);  
        messageIntent.setClass(this, MainActivity.class);  
        messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);                    
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
        messagePendingIntent = PendingIntent.getActivity(this, 0,messageIntent, 0);
        // 实例化消息线程,延时30秒后取一次消息
        messageThread = new MessageThread();
        messageThread.start();
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // Exiting here ends the whole process, not just this service, and the super call below
        // does not get to run.
        System.exit(0);
        super.onDestroy();
    }

    class MessageThread extends Thread {
        @Override
        public void run() {
            try {
                String mess = null;
                // The thread fetches once after the delay and then ends; there is no repeat loop.
                Thread.sleep(30000);
                mess = getServerMessage();
                
                // Null or empty means there is no new message to show.
                if(mess != null && !"".equals(mess)){
                    messageNotification = new Notification.Builder(MessageService.this)
                            .setSmallIcon(messageNotification.icon).setTicker(messageNotification.tickerText)
                            .setDefaults(messageNotification.defaults).setContentTitle(getString(R.string.VseeMessage))
                            .setContentText(mess).setContentIntent(messagePendingIntent).build();
                    messageNotificatioManager.notify(messageNotificationID,messageNotification);                       
                }
                
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Expects text shaped like "V...|N"; for example "Vhello|105" with 100 stored gives i = 6 and
     * adi = 105, which is above 100, so 105 is saved and "Vhello" (leading V kept) is returned.
     * Without "|", indexOf gives -1, the whole text reaches parseInt and it throws to the caller.
     */
    public String getServerMessage(){
    	String message = null;
    	int adi;
    	SharedPreferences PREF = PreferenceManager.getDefaultSharedPreferences(this);
    	if(PREF != null)
    		oldadi = PREF.getInt("ad_int", 100);
    	else
    		oldadi = 100;

    	
    	try{
    		message = UpdateUtil.getWeb("http://www.vendor.example/resources/app/ad.txt");
    	}catch(Exception e){
    		// A failed download yields no message.
    		return null;
    	}
    
      	if(message.startsWith("V")){
    		int i = message.indexOf("|");
    		adi = Integer.parseInt(message.substring(i+1));
    		// Only a strictly larger number counts, so a message repeating the stored number is
    		// dropped.
    		if(adi > oldadi){
    			SharedPreferences.Editor editor = PREF.edit();
    			editor.putInt("ad_int", adi);
    			// commit writes synchronously, so the new number is stored before the message is
    			// returned.
    			editor.commit();
    			message = message.substring(0, i);
    		}else{
    			message = null;
    		}
    	}else {
    		message = null;
    	}
		
    	return message;
    }

	
}
