/*
 * A started and bound Android service that keeps an XMPP session and a repeating location ping
 * running, and turns chat messages from the server into notifications, toasts, broadcasts and
 * balance refreshes. onCreate binds to ICardDataProvider and keeps that instance in icardService,
 * which the ping, the message handlers and the two listeners all use. Each onStartCommand starts
 * an AsyncTask that connects with the intent's extras and replaces the scheduler. The scheduler
 * posts a location update every 120 seconds and retries the connection while xmppFailed is set.
 * Incoming message bodies are matched without regard to case, and most of them end in
 * showPendingTransactions, which posts one notification under a fixed id.
 */
package com.android.cashww.icard.webservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.cashww.icard.App;
import com.android.cashww.icard.ICardDataProvider;
import com.android.cashww.icard.NoticesActivity;
import com.android.cashww.icard.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.branoren.cashww.cashicard.R;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class ICardObserver extends Service{
	private static final String TAG = ICardObserver.class.getName();
	public static final String GC_REFRESH = "com.android.cashww.icard.GC_REFRESH";
	Context context;

    /**
     * Set by the pending-transactions listener to the last transaction it accepted automatically
     * (status "7"). Nothing in this class reads them back.
     */
    String transactionValue;
    String transactionId;
    
	public String getTransactionValue() {
		return transactionValue;
	}

	public void setTransactionValue(String transactionValue) {
		this.transactionValue = transactionValue;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new ServiceBinder();
    
    @Override
    public IBinder onBind(Intent intent) {
		return mBinder;
	}
    
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// The connect runs off the main thread. A null intent, which a sticky restart can deliver,
    	// makes the task skip the connect entirely.
    	new InitXMPPTask().execute(intent);
    	// Read again on every start, so the ping always uses the uid that was current at the
    	// latest start.
    	userid=App.getUid();
    	// a new start replaces the pings and the connection of the one before
    	if(scheduler!=null){
    		scheduler.shutdown();
    	}
    	// Cleared so that the new scheduler does not retry until an attempt actually fails.
    	xmppFailed=false;
    	scheduler= Executors.newSingleThreadScheduledExecutor();
    	// Initial delay 0 and period 120 seconds: the first ping fires at once, then every two
    	// minutes, all on the scheduler's single thread.
    	scheduler.scheduleAtFixedRate
    	(new Runnable(){
    	public void run(){
    		Log.d("scheduler","scheduler called uid:"+userid);
    		// The location update is posted to the main-thread handler. Any exception is only
    		// printed, including the one raised while icardService is still null before the bind
    		// completes.
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						icardService.updateUserLocation(userid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
    		// a connection that could not be made is tried again at each ping
    		if(xmppFailed){
    			// This retry runs on the scheduler thread, so a slow connect delays the next tick;
    			// scheduleAtFixedRate never lets two runs overlap.
    			initXMPPClient(intent);
    		}
    	}}, 0, 120, TimeUnit.SECONDS);
        
        // START_STICKY makes the system recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }
    
    /**
     * handler is created in onCreate on the main thread, so anything posted here runs on the main
     * thread. onCreate always precedes onStartCommand, so handler is set by the time this is
     * called.
     */
    private void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}

	
    
    /**
     * getService has package access, so only classes in this package can obtain the service
     * instance from the binder.
     */
    public class ServiceBinder extends Binder {
    	ICardObserver getService() {
            return ICardObserver.this;
        }
    }
    
    
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	context=this;
        // A Handler built with no arguments attaches to the calling thread's looper, which here is
        // the main thread that runs onCreate.
        handler = new Handler ();
    	// Binding is asynchronous, so icardService stays null until onServiceConnected runs.
    	getApplicationContext().bindService(new Intent(getApplicationContext(), ICardDataProvider.class), cashServiceConnection, Context.BIND_AUTO_CREATE);    	
    }
    
    
    @Override
    public void onDestroy() {
    	// Unbinds only once a connection was made; any failure to unbind is ignored.
    	if(icardService!=null) {
	    	try {
	               getApplicationContext().unbindService(cashServiceConnection);
	    	} catch (Exception e){}
    	}
    	System.out.println("ICardObserver destroyed.");
    	if(xmppconnection!=null){
    		xmppconnection.disconnect();
    	}
    	scheduler.shutdown();
    	super.onDestroy();
    }

    /**
     * Class for interacting with the main interface of the service.
     */
    protected ICardDataProvider icardService = null;
    
    /**
     * Keeps icardService in step with the provider: it is set on connect and cleared on
     * disconnect.
     */
    protected ServiceConnection cashServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,IBinder service) {
        	icardService = ((ICardDataProvider.ICardMyBinder)service).getService();
        }
        public void onServiceDisconnected(ComponentName className) {
        	icardService = null;
        }
    };
    
    private static final int HELLO_ID = 1;
    private XMPPConnection xmppconnection=null;
    /**
     * volatile because it is written by the AsyncTask and scheduler threads and read by the
     * scheduler thread.
     */
    private volatile boolean xmppFailed=false;
	private ChatManager chatmanager;
	/**
	 * Replaced each time a chat is created, so it holds only the latest chat.
	 */
	protected Chat newChat;
	private Handler handler;
	
	class InitXMPPTask extends AsyncTask<Intent, Void, Void>{

		@Override
		protected Void doInBackground(Intent... intent) {
			if(intent[0]!=null){
				initXMPPClient(intent[0]);
			}
			return null;
		}
		
		
	}
	
    /**
     * Builds the connection from intent extras, with the port defaulting to 5222, and replaces any
     * earlier connection. It then connects, logs in (registering the account first if login fails)
     * and attaches the chat and connection listeners. Any exception sets xmppFailed, and the
     * scheduler retries on its next tick. It runs only on background threads, because connect and
     * login block.
     */
    protected void initXMPPClient(Intent intent) {
    	
    	String uid=intent.getStringExtra("uid"); 
    	String sid=intent.getStringExtra("sid");
    	String xmppService = intent.getStringExtra("xmppservice");
		String xmppServer = intent.getStringExtra("xmppserver");
		int xmppPort = intent.getIntExtra("xmppport", 5222);
    	String xmppPassword = intent.getStringExtra("xmppPassword");
    	
		ConnectionConfiguration connConfig = new ConnectionConfiguration(xmppServer, xmppPort);
		connConfig.setServiceName(xmppService);
		connConfig.setCompressionEnabled(false);
		connConfig.setSASLAuthenticationEnabled(true);
		// Self-signed certificates are refused, and the server chain is checked against the system
		// BKS trust store at the path below.
		connConfig.setSelfSignedCertificateEnabled(false);  
		connConfig.setReconnectionAllowed(true);
		connConfig.setTruststorePath("/system/etc/security/cacerts.bks");
		connConfig.setTruststoreType("bks");
		// The earlier connection is closed first, so at most one session stays open.
		if(xmppconnection!=null){
			xmppconnection.disconnect();
		}
		xmppconnection = new XMPPConnection(connConfig);
		// Cleared before the attempt; only an exception in the catch blocks below sets it again.
		xmppFailed=false;
		
		try {
			xmppconnection.connect();
			Roster roster = xmppconnection.getRoster();
			// accept_all answers every presence subscription request automatically.
			roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
			AccountManager xmppmanager = xmppconnection.getAccountManager();
			
			// If login fails, try to register the account and log in again
			try { 
				// uid is the user name, xmppPassword the password and sid the resource.
				xmppconnection.login(uid, xmppPassword, sid);
			} catch (Exception e) {
				// Registration is attempted only when the server supports in-band account
				// creation, and it uses a fresh connection. If the second login also fails, its
				// exception reaches the outer catch and marks the attempt as failed.
				if(xmppmanager.supportsAccountCreation()){
					xmppconnection.disconnect();
					xmppconnection=new XMPPConnection(connConfig);
					xmppconnection.connect();
					xmppmanager = xmppconnection.getAccountManager();
					Roster r = xmppconnection.getRoster();
					r.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
					xmppmanager.createAccount(uid, xmppPassword);
				}
				xmppconnection.login(uid, xmppPassword, sid);
			}
			chatmanager = xmppconnection.getChatManager();
			chatmanager.addChatListener(new ChatManagerListener() {
		        @Override
		        public void chatCreated(final Chat chat, final boolean createdLocally) {
		          // The latest chat replaces newChat, and each new chat gets its own message
		          // listener.
		          newChat=chat;
		          newChat.addMessageListener(new MessageListener() {
		          @Override
		            public void processMessage(final Chat chat, final Message message) {
		              // the app's messages carry a body (a chat state or typing notice carries none)
		              if(message.getBody() == null){
		            	  return;
		              }
		              Log.v(":::::::::::XMPP Received::::::::::", message.getBody());
		              
		              // Bodies are compared with equalsIgnoreCase, so "@REFRESH_GC" also matches.
		              // The listener runs on the library's thread, which is why work that touches
		              // the UI is posted to handler.
		              if(message.getBody().equalsIgnoreCase("@refresh_gc")){
						System.out.println("Redeemed gc - need to update bottom row");
						handler.post(new Runnable() {
							@Override
							public void run() {
								broadcastIntent();
								Toast.makeText(getApplicationContext(), "Giftcard redeemed.", Toast.LENGTH_SHORT).show();
							}
						});
		              }else{
		            	  if(message.getBody().equalsIgnoreCase("joinnowsuggestion@")){
		            		  System.out.println("joinnowsuggestion@qqqqqqqqqqqqqqqqqqqqqqqqqqqq");
		            		  // its Toast needs the main thread
		            		  handler.post(new Runnable() {
		            			  @Override
		            			  public void run() {
		            				  showPendingTransactions("joinnowsuggestion@");
		            			  }
		            		  });
		            	  }
		            	  else if(message.getBody().equalsIgnoreCase("joinnowcontacted@")){
		            		  System.out.println("JOINNOW EMAILLLLLLLLLLLLLLLLLLLLLLL");
		            		  // Called directly on the listener thread. Unlike the
		            		  // joinnowsuggestion branch, this path shows no Toast.
		            		  showPendingTransactions("joinnowcontacted@");
		            	  }
			              else if (message.getBody().equalsIgnoreCase("@refresh_pending_transactions")) {
							// Asks the provider for pending transactions; the result arrives in
							// listener.
							getSayNameTransaction();
						} else if (message.getBody().equalsIgnoreCase("@refresh_transactions")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Refreshes the logged-in member's balance with this service
									// as context and with no listener.
									icardService.getUserBalance(ICardObserver.this, icardService.getLoggedInMember().getMemberUId(), null);
								}
							});
						} else if (message.getBody().equalsIgnoreCase("@sayname_transaction_completed")) {
							// The completion notice is posted first, and the balance refresh is
							// then queued on the main thread.
							showPendingTransactions(getApplicationContext().getString(R.string.sayname_transaction_completed));
							handler.post(new Runnable() {
								@Override
								public void run() {
									icardService.getUserBalance(ICardObserver.this, icardService.getLoggedInMember().getMemberUId(), null);
								}
							});
						} else if (message.getBody().equalsIgnoreCase("@received_coupon")) {
							showPendingTransactions(getApplicationContext().getString(R.string.received_coupon_xmpp));
						} else if (message.getBody().equalsIgnoreCase("@timed_out_transactions")) {
							showPendingTransactions(getApplicationContext().getString(R.string.time_out));
						} else if (message.getBody().equalsIgnoreCase("@accepted_coupon")) {
							showPendingTransactions(getApplicationContext().getString(R.string.accepted_coupon));
						} else if (message.getBody().equalsIgnoreCase("@rejected_coupon")) {
							showPendingTransactions(getApplicationContext().getString(R.string.rejected_coupon));
						}else if(message.getBody().equalsIgnoreCase("@refreshsellgiftcardrequest")){
							showPendingTransactions(getApplicationContext().getString(R.string.gift_card_xmpp));
						}else{
						// Any other body becomes the notification's title. A body of exactly
						// "back" also sends the user to the home screen.
						handler.post(new Runnable() {
							@Override
							public void run() {
								showPendingTransactions(message.getBody());
								if("back".equals(message.getBody())){
									Intent i = new Intent(Intent.ACTION_MAIN);
									i.addCategory(Intent.CATEGORY_HOME);
									i.addCategory(Intent.CATEGORY_DEFAULT);
									startActivity(i);
								}
							}
						});
		              }
		            }
		          }
		          });
		        }
		    });
			
			// These callbacks only log. Reconnection after a drop is left to the library
			// (setReconnectionAllowed above), and xmppFailed is not set here, so the scheduler
			// retries only failures raised inside initXMPPClient.
			xmppconnection.addConnectionListener(new ConnectionListener() {
				@Override
				public void reconnectionSuccessful() {
					System.out.println("reconnectionSuccessful");
				}
				
				@Override
				public void reconnectionFailed(Exception e) {
					System.out.println("reconnectionFailed");
				}
				
				@Override
				public void reconnectingIn(int seconds) {
					System.out.println("reconnectingIn");
				}
				
				@Override
				public void connectionClosedOnError(Exception e) {
					System.out.println("connectionClosedOnError");
				}
				
				@Override
				public void connectionClosed() {
					System.out.println("connectionClosed");
				}
			});
		  
		} catch (XMPPException e) {
			e.printStackTrace();
			xmppFailed=true;
		} catch (Exception ex) {
			ex.printStackTrace();
			xmppFailed=true;
		}
	}
    private ScheduledExecutorService scheduler;

	/**
	 * Handles each pending transaction in turn. Status "7" is accepted right away and its value
	 * and id are recorded; any other status posts the refresh notice. For example, statuses "7",
	 * "2", "3" give one acceptance and two notices, and because the notification id is fixed only
	 * one notice stays visible.
	 */
	private final ICardDataProvider.PendingTransactionsListener listener = new ICardDataProvider.PendingTransactionsListener() {
		
		@Override
		public void transactions(ArrayList<PendingTransaction> transactions, MoneyRequestList pendingReq) {
			if (transactions != null) {
				for (int i = 0; i < transactions.size(); i++) {
					PendingTransaction pt = transactions.get(i);
					if (pt.getTransactionToStatus().equals("7")) {
						setTransactionValue(pt.getTransactionValue());
						setTransactionId(pt.getTransactionId());
						icardService.acceptTransaction(ICardObserver.this, pt.getTransactionId(), updateListener);
					} else {
						showPendingTransactions(getApplicationContext().getString(R.string.refresh_pending_transactions));
					}
				}
			}
		}
		
		@Override
		public void sessionHasExpired() {
		}

	};
	
	/**
	 * Stores the balance string returned after an acceptance on the logged-in member.
	 */
	private final ICardDataProvider.UpdateBalanceListener updateListener = new ICardDataProvider.UpdateBalanceListener() {

		@Override
		public void updateBalance(String balance) {
			icardService.getLoggedInMember().setBalance(balance);
		}
		
		@Override
		public void sessionHasExpired() {
			
		}
	};
	
	private void getSayNameTransaction(){
		icardService.getPendingTrans(this, listener);
	}
	
	static String sessionId;
	String address;
	String userid;
	
	/**
	 * Messages carrying this marker are split on it, and the text after the first marker becomes
	 * the title. For example, "xjn_mu_bonus@Bonus" gives "Bonus".
	 */
	private static final String JOINNOW_BONUS_MESSAGE_SEPARATOR = "jn_mu_bonus@";
    /**
     * First picks the activity to open: the boarding-pass page if the value contains
     * "boardingpassww@", otherwise Validate. Join-now values override this with NoticesActivity.
     * Known resource strings add a boolean extra and a set title, and any other value is used as
     * the title itself. Each call replaces the previous notification.
     */
    private void showPendingTransactions(String value) {
    	System.out.println("whyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy");
    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

    	// Set the icon, scrolling text and timestamp
    	CharSequence tickerText = "iCard notification";
    	long when = System.currentTimeMillis();
    	Intent notificationIntent;
    	if(value.contains("boardingpassww@")){
    		notificationIntent= new Intent(getApplicationContext(), BoardingpassDetailsPage.class);
    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		notificationIntent.putExtra("boardingpass", value);	
    	}else{
			notificationIntent = new Intent(getApplicationContext(),Validate.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	}
    	if(value.contains("joinnowsuggestion@")){
    		notificationIntent= new Intent(getApplicationContext(), NoticesActivity.class);
    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		// showMessage is called only when the foreground task's top activity belongs to this
    		// app. Otherwise only the notification appears.
    		ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    		// list of apps
    		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

    		// task top; none while the app has no task of its own
    		ActivityManager.RunningTaskInfo componentInfo = taskInfo.isEmpty() ? null : taskInfo.get(0);


    		// package activity info
    		ComponentName info = componentInfo == null ? null : componentInfo.topActivity;

    		// package name
    		String packageName = info == null ? "" : info.getPackageName();
    		
    		// the app's package is the manifest's, not the Java package's
    		if(packageName.equalsIgnoreCase(getPackageName())){
    			showMessage("ABCCCCCC",value);
    		}
    		// This Toast appears whether or not the app is in front, which is why the caller posts
    		// this value to the main thread.
    		Toast.makeText(getApplicationContext(), "Merchant contact by CASH underway", Toast.LENGTH_LONG).show();
    	}else if(value.contains("joinnowcontacted@")){
    		notificationIntent= new Intent(getApplicationContext(), NoticesActivity.class);
    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    		// list of apps
    		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

    		// task top; none while the app has no task of its own
    		ActivityManager.RunningTaskInfo componentInfo = taskInfo.isEmpty() ? null : taskInfo.get(0);


    		// package activity info
    		ComponentName info = componentInfo == null ? null : componentInfo.topActivity;

    		// package name
    		String packageName = info == null ? "" : info.getPackageName();
    		
    		if(packageName.equalsIgnoreCase(getPackageName())){
    			showMessage("ABCCCCCC",value);
    		}
    	}else if(value.contains(JOINNOW_BONUS_MESSAGE_SEPARATOR)){
    		notificationIntent= new Intent(getApplicationContext(), NoticesActivity.class);
    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    		// list of apps
    		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

    		// task top; none while the app has no task of its own
    		ActivityManager.RunningTaskInfo componentInfo = taskInfo.isEmpty() ? null : taskInfo.get(0);


    		// package activity info
    		ComponentName info = componentInfo == null ? null : componentInfo.topActivity;

    		// package name
    		String packageName = info == null ? "" : info.getPackageName();
    		
    		if(packageName.equalsIgnoreCase(getPackageName())){
    			showMessage("ABCCCCCC",value);
    		}
    	}
    	else if(value.equals(getApplicationContext().getString(R.string.refresh_pending_transactions))){
    		notificationIntent.putExtra("refresh_pending_transactions", true);
    	}else if(value.equals(getApplicationContext().getString(R.string.sayname_transaction_completed))){
    		notificationIntent.putExtra("sayname_transaction_completed", true);
    	}else if(value.equals(getApplicationContext().getString(R.string.received_coupon_xmpp))){
    		notificationIntent.putExtra("received_coupon", true);
    	}else if(value.equals(getApplicationContext().getString(R.string.gift_card_xmpp))){
    		notificationIntent.putExtra("received_gift_card", true);
    	}
		// Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent only once.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,PendingIntent.FLAG_ONE_SHOT);


    	// Compose the message

    	int icon = R.drawable.icon;
    	Notification notification = new Notification(icon, tickerText, when);
    	// Auto-cancel removes the notification when it is tapped; the defaults add vibration,
    	// lights and sound.
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	notification.defaults |= Notification.DEFAULT_VIBRATE;
    	notification.defaults |= Notification.DEFAULT_LIGHTS;
    	notification.defaults |= Notification.DEFAULT_SOUND;

    	// The title and text here are used only for the refresh-pending-transactions value.
    	String contentTitle="New transaction incoming!";
    	String contentText = "Click to proceed";
    	if(value.equals(getApplicationContext().getString(R.string.refresh_pending_transactions))){
    		notification.setLatestEventInfo(getApplicationContext(), contentTitle, contentText, contentIntent);
    	}else if(value.equals(getApplicationContext().getString(R.string.sayname_transaction_completed))){
    		notification.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.sayname_transaction_occurred), "", contentIntent);
    	}else if(value.equals(getApplicationContext().getString(R.string.received_coupon_xmpp))){
    		notification.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.received_coupon), "", contentIntent);
    	}else if(value.equals(getApplicationContext().getString(R.string.gift_card_xmpp))){
    		notification.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.gift_card_received), "", contentIntent);
    	}else{
    		// Join-now values are shown as "JoinNow", and bonus values show only the text after
    		// the marker.
    		if (value.contains("joinnowsuggestion@"))
    			value = "JoinNow";
    		if (value.contains("joinnowcontacted@"))
    			value = "JoinNow";
    		if (value.contains(JOINNOW_BONUS_MESSAGE_SEPARATOR)) {
    			String[] split = value.split(JOINNOW_BONUS_MESSAGE_SEPARATOR);
    			value = split[1];
    		}
    		notification.setLatestEventInfo(getApplicationContext(), value, "", contentIntent);
    	}

    	// The fixed id makes every new notification replace the one before it.
    	final int NOTIFICATION_ID = 2;
    	// Send the notification.
    	mNotificationManager.notify(NOTIFICATION_ID, notification);
    	
    }
    
    /**
     * Sends an implicit broadcast with only the GC_REFRESH action and no extras.
     */
    public void broadcastIntent() {
    	Intent intent = new Intent();
        intent.setAction(GC_REFRESH);
        sendBroadcast(intent);
        Log.i(TAG, "REFRESH_GC broad casted.");
    }
    
    /**
     * Opens AlertclassNotifcation with the text in the "msg" extra. FLAG_ACTIVITY_NEW_TASK is
     * needed because a service has no task of its own to start an activity from.
     */
    public void showMessage(String title,String msg)
	{
		Intent i = new Intent(getApplicationContext(), AlertclassNotifcation.class);
		i.putExtra("msg", msg);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
